/*
 * A rotary joint whose axis passes through (1,1,2) along local Z of this block. keepConnection
 * ties the child to that axis. Its first call stores the axis and this block's X axis in child
 * coordinates. Each call then keeps only the child's spin about the axis, turns its axis back in
 * line, adds motor torque when plus is set and moves the child so both fix points meet. setValue
 * sets the drive that keepConnection reads, and getValue reports the child's turn.
 */
package net.talbenix.blockcraft.game.parts;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.model.model.BoxShape;
import net.talbenix.blockcraft.phisics.Connection;
import net.talbenix.blockcraft.phisics.Force;
import net.talbenix.blockcraft.phisics.WorldObject;

public class MotorBlock extends ConnectionBlock {
  
  /**
   * Requested voltage is clamped to ±80 and the computed drive to ±100, which POWER_RATE scales to
   * ±120.
   */
  private static final double VOLTAGE_CAP = 80;
  private static final double VOLTAGE_CAP2 = 100;
  private static final double VISCOSITY = 85d;
  private static final double POWER_RATE = 1.2d;
  
  private static final float[] SHAPE = {0,2,0,
                                       2,2,0,
                                       2,2,2,
                                       0,2,2,
                                       0,0,0,
                                       2,0,0,
                                       2,0,2,
                                       0,0,2};

  private static final Vector FIX_POS_PARENT_L = MutVector.getNew().set(1, 1, 2);
  private static final Vector FIX_VEC_PARENT_L = Vector.Z_AXIS;
  private Vector fixPosChildL;
  private Vector fixVecChildL;
  private Vector childXAxisL;
  private final MutVector fixPosParentG = MutVector.getNew();
  private final MutVector fixVecParentG = MutVector.getNew();
  private final MutVector fixPosChildG = MutVector.getNew();
  private final MutVector fixVecChildG = MutVector.getNew();
  private final MutVector childXAxisG = MutVector.getNew();
  private final MutVector parentXAxisG = MutVector.getNew();
  private final MutVector parentYAxisG = MutVector.getNew();
  private double rotateSizeOld = 0;
  private double rotateSizeOldOld = 0;
  private double voltage = 0;
  
  public MotorBlock(Machine root, String ident, WorldObject parent, WorldObject child) {
    super(root, ident, parent, child);
    shape = new BoxShape(SHAPE, 0, 1);
    ((BoxShape)shape).setTex(4, 1, 7);
    ((BoxShape)shape).setTex(5, 1, 7);
    gCenterLocal = MutVector.getNew().set(1,1,1);
    setBoxTensor(2, 2, 2, getWeight());
  }
  
  @Override
  public int getWeight() {
    return 5;
  }

  @Override
  public int getEndurance() {
    return 4;
  }
  @Override
  public void selected(int texNum) {
    for (int i = 0; i < 12; i++) {
      ((BoxShape)shape).setTex(i, texNum, 1);
    }
    ((BoxShape)shape).setTex(4, 1, 7);
    ((BoxShape)shape).setTex(5, 1, 7);
  }

  @Override
  public SplitedTorqueForce splitForce(Force force) {
    MutVector forcePointInChild = MutVector.getNew().set(child.getCenter());
    MutVector forcePower = MutVector.getNew().set(force.getForce());
    // Offset to the force point with its axial part removed. Only the force component orthogonal
    // to this offset and to the axis can turn the child, and a zero offset drops the force.
    MutVector orthoRadius = MutVector.getNew().set(fixPosParentG, force.getPoint()).toOrthogonal(fixVecParentG);
    if (orthoRadius.getSize() > 0) {
      forcePower.toOrthogonal(orthoRadius).toOrthogonal(fixVecParentG);
    } else {forcePower.set(Vector.ZERO);}
    MutVector addTorque = MutVector.Cross(orthoRadius, forcePower);
    if (addTorque.getSize() > 0) {
      orthoRadius.set(fixPosParentG, child.getCenter()).toOrthogonal(fixVecParentG);
      // Caps the passed force at child radius times torque size times child weight, divided by the
      // child's moment about that torque.
      double cap = (orthoRadius.getSize()*addTorque.getSize()*child.getWeight())/
          child.getMoment(child.getCenter(), addTorque);
      if (cap < forcePower.getSize()) {
        forcePower.resize(cap);
      }
    } else addTorque = null;
    MutVector reactTorque = null;
    if (addTorque != null) reactTorque = MutVector.getNew().set(addTorque).reverse();
    return new Connection.SplitedTorqueForce(force,
        new Force(forcePointInChild, forcePower), reactTorque, addTorque);
  }
  
  @Override
  public SplitedTorqueForce splitTorque(MutVector torque) {
    // The part orthogonal to the axis takes the reaction slot used by splitForce, and the axial
    // part takes the added-torque slot.
    MutVector cutTorque = MutVector.getNew().set(torque).toOrthogonal(fixVecParentG);
    return new Connection.SplitedTorqueForce(null, null, cutTorque, torque.toParallel(fixVecParentG));
  }
  
  @Override
  public void keepConnection(boolean plus) {
    shape.LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
    shape.LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
    // The first call freezes the current pose as the joint's relation, so parent and child must
    // already sit joined at that moment.
    if (fixVecChildL == null || fixPosChildL == null) {
      MutVector tempV = MutVector.getNew();
      MutVector tempV1 = MutVector.getNew();
      child.GlobalToLocalCoord(tempV, fixPosParentG);
      child.GlobalToLocal(tempV1, fixVecParentG);
      fixPosChildL = tempV;
      fixVecChildL = tempV1;
      shape.LocalToGlobal(parentXAxisG, Vector.X_AXIS);
      tempV1 = MutVector.getNew();
      child.GlobalToLocal(tempV1, parentXAxisG);
      childXAxisL = tempV1;
    }
    child.LocalToGlobalCoord(fixPosChildG, fixPosChildL);
    child.LocalToGlobal(fixVecChildG, fixVecChildL);
    MutVector vb = child.getMoveBuf(MutVector.getNew());
    MutVector wb = child.getRotationBuf(MutVector.getNew());
    // Keeps only the spin about the axis, then subtracts the cross product of both axes to turn a
    // tilted child axis back.
    double rotateSize =  Vector.Dot(wb, fixVecParentG);
    wb.set(fixVecParentG);
    wb.resize(rotateSize);
    wb.add(MutVector.Cross(fixVecParentG, fixVecChildG), -1);
    child.setRotationBuf(wb);
    if (plus) {
      MutVector torque = MutVector.getNew().set(fixVecParentG);
      // Drive is voltage minus 125 times spin, or minus spin when voltage is 0, less VISCOSITY
      // times the gap from a 4:1 weighted past spin. Voltage 80, spin 0.5 and steady history give
      // 17.5, so torque 21.
      double zInput = ((voltage != 0)?(voltage - rotateSize*125):(0 - rotateSize)) - VISCOSITY*(rotateSize - (rotateSizeOld*4 + rotateSizeOldOld)/5);
      rotateSizeOldOld = rotateSizeOld;
      rotateSizeOld = rotateSize;
      if (zInput < -VOLTAGE_CAP2) zInput = -VOLTAGE_CAP2;
      if (zInput > VOLTAGE_CAP2) zInput = VOLTAGE_CAP2;
      torque.resize(zInput*POWER_RATE);
      parent.addTorque(MutVector.getNew().set(torque).reverse());
      child.addTorque(torque);
    }
    // Rotates the child fix point by this step's spin about the child center, then sets the
    // child's move to the remaining gap to the parent fix point.
    MutVector pos = MutVector.getNew().set(fixPosChildG);
    pos.rotate(child.getCenter(), wb, wb.getSize());
    vb.set(pos, fixPosParentG);
    child.setMoveBuf(vb);
  }
  
  /**
   * Angle from 0 to 2π, built from the child X axis's angles to this block's X and Y axes. Along
   * -Y those angles are π/2 and π, giving 2π - π/2 = 3π/2.
   */
  private double getValueSub() {
    shape.LocalToGlobal(parentXAxisG, Vector.X_AXIS);
    shape.LocalToGlobal(parentYAxisG, Vector.Y_AXIS);
    child.LocalToGlobal(childXAxisG, childXAxisL);
    double xValue = Vector.angle(parentXAxisG, childXAxisG);
    double yValue = Vector.angle(parentYAxisG, childXAxisG);
    double ret;
    if (xValue < Math.PI/2 && yValue < Math.PI/2) ret = xValue;
    else if(yValue < xValue) ret = yValue + Math.PI/2;
    else ret = 2*Math.PI - xValue;
    return ret;
  }
  
  @Override
  public double getValue() {
    double value = getValueSub();
    // Shifts values above π to negatives, so 3π/2 reads -π/2.
    return value > Math.PI?value - 2*Math.PI:value;
  }
  
  @Override
  public void setValue(double newVal) {
    if (newVal > VOLTAGE_CAP) voltage = VOLTAGE_CAP;
    else if(newVal < -VOLTAGE_CAP) voltage = -VOLTAGE_CAP;
    else voltage = newVal;
  }

  @Override
  public Vector getConnectionPoint() {
    return fixPosParentG;
  }
}
