package net.talbenix.blockcraft.game.parts;

import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.phisics.Connection;
import net.talbenix.blockcraft.phisics.WorldObject;

/**Abstract class for connection it may change 'height' or translate 
 * <B>child</B>. It must be controlled by <B>parent</B>.*/
public abstract class ConnectionBlock extends FunctionalBlock implements Connection {
  
  /**
   * Root, parent and child are fixed at construction; a connection cannot be moved to other
   * objects.
   */
  protected final Machine root;
  protected final WorldObject parent;
  protected final WorldObject child;
  
  public ConnectionBlock(Machine root, String ident, WorldObject parent, WorldObject child) {
    super(ident);
    this.root = root;
    this.parent = parent;
    this.child = child;
  }
  
  /**Returns the connected <B>child</B> object. */
  public WorldObject getChild() {
    // The same instance passed to the constructor.
    return child;
  }

  /**Returns connection point where child is connected. The point moves if the parent rotate.*/
  public abstract Vector getConnectionPoint();

}
