/*
 * A 2x2x2 box that measures light along its local minus Z direction. getValue turns that axis and
 * a start point into world coordinates, casts a ray into the machine's world and divides the gray
 * of the hit face by the squared distance plus one. A gray of 1 at distance 1 reads 0.25, and a
 * miss reads 0.
 */
package net.talbenix.blockcraft.game.parts;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.model.RayCast;
import net.talbenix.blockcraft.model.model.BoxShape;

public class LightSensorBlock extends FunctionalBlock {
  
  private static final float[] SHAPE = {0,2,0,
                                        2,2,0,
                                        2,2,2,
                                        0,2,2,
                                        0,0,0,
                                        2,0,0,
                                        2,0,2,
                                        0,0,2};
  
  private final Machine machine;
  private final Vector posLocal;
  private final MutVector pos = MutVector.getNew();
  private final MutVector axis = MutVector.getNew();
  
  public LightSensorBlock(Machine machine, String ident) {
    super(ident);
    this.machine = machine;
    shape = new BoxShape(SHAPE, 0, 1);
    ((BoxShape)shape).setTex(4, 1, 5);
    ((BoxShape)shape).setTex(5, 1, 5);
    gCenterLocal = MutVector.getNew().set(1,1,1);
    setBoxTensor(2, 2, 2, getWeight());
    // The start point is (1,1,-0.01), just past the z=0 face the ray leaves through.
    posLocal = MutVector.getNew().set(gCenterLocal).add(Vector.Z_AXIS, -1.01);
  }
  
  @Override
  public int getWeight() {
    return 6;
  }

  @Override
  public int getEndurance() {
    return 4;
  }
  @Override
  public void selected(int texNum) {
    // All twelve triangles get the selection texture, then triangles 4 and 5 are set back so they
    // keep their own texture.
    for (int i = 0; i < 12; i++) {
      ((BoxShape)shape).setTex(i, texNum, 1);
    }
    ((BoxShape)shape).setTex(4, 1, 5);
    ((BoxShape)shape).setTex(5, 1, 5);
  }
  
  @Override
  public double getValue() {
    shape.LocalToGlobal(axis, Vector.Z_AXIS);
    axis.reverse();
    shape.LocalToGlobalCoord(pos, posLocal);
    RayCast.CastResult cr = new RayCast(pos, axis).cast(machine.getWorld());
    if (cr == null) return 0;
    return cr.shape.getFaceGray(cr.faceIndex)/((cr.dist + 1)*(cr.dist + 1));
  }
  
}
