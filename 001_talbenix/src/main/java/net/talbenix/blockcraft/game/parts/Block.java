/*
 * Base for blocks that act as gravity centers. Each subclass fills shape, gCenterLocal and tensor.
 * computeCenter refreshes the reused global center that getCenter hands out, so it must run after
 * every move.
 */
package net.talbenix.blockcraft.game.parts;

import net.talbenix.blockcraft.amount.Matrix;
import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.model.Shape;
import net.talbenix.blockcraft.phisics.GravityCenter;

public abstract class Block implements GravityCenter{
  public Shape shape;
  protected Matrix tensor;
  protected Vector gCenterLocal;
  private MutVector gCenterGlobal = MutVector.getNew();
  
  public abstract int getEndurance();
  public abstract void selected(int texNum);

  /**
   * Diagonal inertia of a solid box with sides x, y, z and mass w: sides 2, 2, 2 and mass 6 give
   * 8*6/12 = 4 per entry.
   */
  protected void setBoxTensor(double x, double y, double z, double w) {
    tensor = new Matrix((y * y + z * z) * w / 12, 0, 0, 0, (z * z + x * x) * w / 12, 0, 0, 0, (x * x + y * y) * w / 12);
  }
  
  @Override
  public void computeCenter() {
    shape.LocalToGlobalCoord(gCenterGlobal, gCenterLocal);
  }
  
  @Override
  public Vector getCenter() {
    return gCenterGlobal;
  }
  
  @Override
  public Matrix getTensor() {
    Matrix mtr = shape.getRotationMatrix();
    return Matrix.product(Matrix.product(mtr, tensor), mtr.getTranspose());
  }
}
