/*
 * Models a movable node in a hierarchy of physics bodies, built on ModelGroup, that collects
 * forces and torques and turns them into buffered translation and rotation velocities. addForce
 * and addTorque either queue work locally or, when the parent is a WorldObject, let the Connection
 * split it into a parent share and a child share. computePhisics drains the queues into moveBufG
 * and rotationBufG, recursing into child WorldObjects, and computeMove then copies the buffers
 * into moveG and rotationG and applies them to the model unless activity has decayed. getMove and
 * getNewMove report how far a point moves, adding in the parent's motion, so computePhisics is
 * expected to run before computeMove in each step.
 */
package net.talbenix.blockcraft.phisics;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.blockcraft.amount.Matrix;
import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.parts.ConnectionBlock;
import net.talbenix.blockcraft.game.parts.MotorBlock;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.ModelGroup;

public class WorldObject extends ModelGroup implements GravityCenter{

	private static final long serialVersionUID = 5786049222518858944L;
	
	/**
	 * Scales the translation passed to moveL and the angle passed to rotateL in computeMove.
	 */
	public static final double SPEED_RATE = 0.6;
	/**
	 * Translation and rotation sizes are divided by these two thresholds to score activity, so a
	 * move of size 0.015 scores 2.
	 */
	private static final double MIN_MOVE = 0.0075;
	private static final double MIN_ROTATION = 0.0039;
	/**
	 * Default connection whose keepConnection does nothing.
	 */
	private static final Connection DIRECT_CONNECTION = new Connection() {
		
		@Override
		public void keepConnection(boolean keepActive) {}
	};
	
	/**
	 * weight includes inherited contributions; singleWeight counts only non-inherited ones and
	 * drives the gravity force in addWeightForce.
	 */
	private transient int weight = 0;
	private transient int singleWeight = 0;
	private transient boolean canMove = false;
	private final transient boolean isDecorative;
	/**
	 * A value of 0 or more is this object's own activity score, and -1 (set by setConnection)
	 * means activity is forwarded to the parent.
	 */
	private transient double active = 0;
	
	protected transient MutVector gCenterGlobal = MutVector.getNew();
	
	private transient Connection connection = DIRECT_CONNECTION;
	
	/**
	 * The G vectors hold the velocity applied this step, the BufG vectors accumulate the next one,
	 * and mbG and rbG hold snapshots for resetToBufState.
	 */
	private transient MutVector moveG = MutVector.getNew().set(Vector.ZERO);
	private transient MutVector moveBufG = MutVector.getNew().set(Vector.ZERO);
	private transient MutVector rotationG = MutVector.getNew().set(Vector.ZERO);
	private transient MutVector rotationBufG = MutVector.getNew().set(Vector.ZERO);
	private transient MutVector rbG = MutVector.getNew();
	private transient MutVector mbG = MutVector.getNew();
	
	/**
	 * Created only by setCanMove(true), and addForce and addTorque return early while canMove is
	 * false.
	 */
	private transient List<Force> forceListG;
	private transient List<MutVector> torqueListG;
	
	private transient MutVector accelerationG = MutVector.getNew();
	private transient MutVector forceMomentG = MutVector.getNew();

	public WorldObject() {
		this(true,false);
	}
	
	public WorldObject(boolean isVisible, boolean decorative) {
		super(isVisible);
		isDecorative = decorative;
	}

	/**
	 * Marking activity as -1 makes computeMove forward this object's activity to its parent from
	 * now on.
	 */
	public void setConnection(final Connection connection){
		this.connection = connection;
		active = -1;
	}
	
	public void stopMotion(){
		moveG.set(0,0,0);
		moveBufG.set(0,0,0);
		rotationG.set(0,0,0);
		rotationBufG.set(0,0,0);
	}
	
	protected void setCanMove(boolean canMove) {
		this.canMove = canMove;
		if(this.canMove){
			// Each call with true replaces the lists, so any forces or torques still queued are
			// dropped.
			forceListG = new ArrayList<Force>();
			torqueListG = new ArrayList<MutVector>();
		}
	}

	public boolean canMove(){
		return canMove;
	}
	
	protected void resetWeight(){
		weight = 0;
		singleWeight = 0;
	}
	
	protected void addWeight(int weight,boolean inherit){
		this.weight += weight;
		if(!inherit){
			singleWeight += weight;
		}
	}
	
	public int getWeight(){
		return weight;
	}
	
	public int getSingleWeight(){
		return singleWeight;
	}
	
	public Vector getSingleCenter(){
		return getCenter();
	}
	
	public void addForce(final Force force){
		if(!canMove) return;
		// Forces of zero size are ignored; otherwise the connection divides a force between the
		// parent and this child.
		if(!(force.getForce().getSize()>0)) return;
		ModelGroup parent = this.getParent();
		if(parent != null && parent instanceof WorldObject){
			Connection.SplitedTorqueForce splitedForce = connection.splitForce(force);
			addSplitedTorqueForce((WorldObject)parent,splitedForce);
		}else{
			addForceSub(force);
		}
	}
	
	private void addForceSub(final Force force){
		synchronized (forceListG) {
			forceListG.add(force);
		}
	}
	
	public void addTorque(final MutVector torque){
		if(!canMove) return;
		if(!(torque.getSize()>0)) return;
		ModelGroup parent = this.getParent();
		if(parent != null && parent instanceof WorldObject){
			Connection.SplitedTorqueForce splited = connection.splitTorque(torque);
			addSplitedTorqueForce((WorldObject)parent, splited);
		}else{
			addTorqueSub(torque);
		}
	}
	
	private void addTorqueSub(final MutVector torque){
		synchronized (torqueListG) {
			torqueListG.add(torque);
		}
	}
	
	/**
	 * Parent shares go through the parent's public add methods, so they can be split again further
	 * up the chain, while child shares are queued here directly.
	 */
	private void addSplitedTorqueForce(WorldObject parent,Connection.SplitedTorqueForce splited){
		if(splited.pForce != null) parent.addForce(splited.pForce);
		if(splited.cForce != null) addForceSub(splited.cForce);
		if(splited.pTorque != null) parent.addTorque(splited.pTorque);
		if(splited.cTorque != null) addTorqueSub(splited.cTorque);
	}
	
	/**
	 * Gravity scales the given vector by singleWeight, so size 9.8 and singleWeight 3 give 29.4
	 * applied at getSingleCenter, and then each child WorldObject adds its own weight.
	 */
	public void addWeightForce(Vector force){
		if(getSingleWeight()>0){
			MutVector weightForce = MutVector.getNew().set(force).resize(force.getSize()*getSingleWeight());
			addForce(new Force(MutVector.getNew().set(getSingleCenter()), weightForce));
		}
		
		this.getAllChildren().stream().forEach(m -> {if(m instanceof WorldObject)((WorldObject)m).addWeightForce(force);});
	}
	
	public void setMoveBuf(Vector move){
		moveBufG.set(move);
	}
	
	public MutVector getMoveBuf(MutVector move){
		return move.set(moveBufG);
	}
	
	public void setRotationBuf(Vector rotation){
		rotationBufG.set(rotation);
	}
	
	public MutVector getRotationBuf(MutVector rotation){
		return rotation.set(rotationBufG);
	}
	
	public void setBufState(){
		// Children are snapshotted before this object, and resetToBufState restores them in the
		// same order.
		getAllChildren().parallelStream().forEach(m -> {if(m instanceof WorldObject)((WorldObject)m).setBufState();});
		mbG.set(moveBufG);
		rbG.set(rotationBufG);
	}
	
	public void resetToBufState(){
		getAllChildren().parallelStream().forEach(m -> {if(m instanceof WorldObject)((WorldObject)m).resetToBufState();});
		moveBufG.set(mbG);
		rotationBufG.set(rbG);
	}
	
	/**
	 * Sums the queued forces into a translation change (total force / weight) and a rotation
	 * change (sum of lever arm × force, scaled by the moment). It also scales each queued torque
	 * by the moment and adds both results to the buffers. It then recurses into children and
	 * finally asks the connection to keep itself.
	 */
	public synchronized boolean computePhisics(boolean keepConnection){
		if(!canMove) return false;
		accelerationG.set(Vector.ZERO);
		forceMomentG.set(Vector.ZERO);
		synchronized (forceListG) {
			if(!forceListG.isEmpty()){
				MutVector d = MutVector.getNew();
				for (Force force : forceListG) {
					accelerationG.add(force.getForce());
					d.set(getCenter(), force.getPoint());
					MutVector moment = MutVector.Cross(d, force.getForce());
					forceMomentG.add(moment);
					moment.recycle();
					// Queued forces are recycled here, so callers must not reuse a Force after
					// passing it to addForce.
					force.recycle();
				}
				// Only the length is rescaled, so two forces of (1,0,0) with weight 4 give an
				// acceleration of size 0.5 along x.
				accelerationG.resize(accelerationG.getSize()/getWeight());
				if(forceMomentG.getSize()>0){
					// The moment is taken about getMomentCenter, which is a motor's connection
					// point when the connection is a MotorBlock.
					forceMomentG.resize(forceMomentG.getSize()/getMoment(getMomentCenter(),forceMomentG));
				}
				forceListG.clear();
				d.recycle();
			}
		}
		synchronized (torqueListG) {
			if(!torqueListG.isEmpty()){
				for (MutVector torque: torqueListG) {
					torque.resize(torque.getSize()/getMoment(getMomentCenter(),torque));
					forceMomentG.add(torque);
					torque.recycle();
				}
				torqueListG.clear();
			}
		}
		synchronized (moveBufG) {
			moveBufG.add(accelerationG);
		}
		synchronized (rotationBufG) {
			rotationBufG.add(forceMomentG);
		}
		getAllChildren().stream().forEach(m -> {if(m!= null && m instanceof WorldObject)((WorldObject)m).computePhisics(keepConnection);});
		connection.keepConnection(keepConnection);
		return true;
	}
	
	public void computeMove(){
		if(!canMove) return;
		
		// Children are moved before this object.
		getAllChildren().parallelStream().forEach(child -> {if(child instanceof WorldObject)((WorldObject)child).computeMove();});
		
		moveG.set(moveBufG);
		rotationG.set(rotationBufG);
		
		// objects without a connection track their own activity, connected ones pass it up to the parent
		if(active>=0){
			// Example: a score of 2 decays to 0.85*2-0.75 = 0.95, and with no further motion to
			// 0.0575, which is below 0.5, so the else branch clears all velocities.
			active += moveG.getSize()/MIN_MOVE + rotationG.getSize()/MIN_ROTATION;
			if(active>50)active = 50;
			if(active>0)active = 0.85*active - 0.75;
			if(active<0)active = 0;
		}else{
			addActive(moveG.getSize()/MIN_MOVE + rotationG.getSize()/MIN_ROTATION);
		}
		
		// Forwarded objects (active -1) always move; otherwise motion is applied only while the
		// score exceeds 0.5.
		if(active<0||active>0.5){
			MutVector move = MutVector.getNew();
			GlobalToLocal(move, moveG);
			moveL(move,SPEED_RATE);
			MutVector center = MutVector.getNew();
			GlobalToLocalCoord(center,this.getCenter());
			// The move vector is reused to hold the rotation axis in local space, and the rotation
			// angle is the axis length times SPEED_RATE.
			GlobalToLocal(move, rotationG);
			rotateL(center, move, move.getSize()*SPEED_RATE);
			center.recycle();
		}else{
			moveG.set(0, 0, 0);
			rotationG.set(0, 0, 0);	
			moveBufG.set(0, 0, 0);
			rotationBufG.set(0, 0, 0);
		}
	}
	
	/**
	 * Walks up the parent chain, scaling by 0.75 at each forwarding level, until it reaches an
	 * object that keeps its own score.
	 */
	private synchronized void addActive(double active){
		if(this.active>=0){
			setActive(getActive()+active);
		}else{
			((WorldObject)getParent()).addActive(active*0.75);
		}
	}
	
	public double getActive() {
		return active;
	}

	public void setActive(double active) {
		this.active = active;
	}

	public MutVector getMove(Vector point){
		return getMove(point, moveG,rotationG,false);
	}
	
	public MutVector getNewMove(Vector point){
		synchronized (moveBufG) {
			synchronized (rotationBufG) {				
				return getMove(point, moveBufG,rotationBufG,true);
			}
		}
	}
	
	/**
	 * Rotates the point about gCenterGlobal by the rotation length, subtracts the original point
	 * to get the rotational displacement, and adds the translation and the parent's displacement
	 * computed the same way.
	 */
	private MutVector getMove(Vector point,Vector move,Vector rotation, boolean withParent){
		MutVector resultMove = MutVector.getNew();
		if(!canMove) {
			resultMove.set(Vector.ZERO);
			return resultMove;
		}
		resultMove.set(point);
		resultMove.rotate(gCenterGlobal, rotation, rotation.getSize());
		resultMove.add(point, -1);
		resultMove.add(move);
		ModelGroup parent = getParent();
		if(parent != null && parent instanceof WorldObject){
			MutVector parentMove;
			// getNewMove locks the buffers of each ancestor in turn while reading them.
			if(withParent){
				parentMove = ((WorldObject)parent).getNewMove(point);
			}else{
				parentMove = ((WorldObject)parent).getMove(point);
			}
			resultMove.add(parentMove);
		}
		
		return resultMove;
	}

	public void addChild(Model child) {
		addModels(child);
	}

	@Override
	public void computeCenter(){
		if(!canMove) return;
		getAllChildren().parallelStream().forEach(model ->{if(model instanceof WorldObject) ((WorldObject)model).computeCenter();});
	}

	@Override
	public Vector getCenter() {
		return gCenterGlobal;
	}

	/**
	 * Default moment of inertia is the total weight, or 1 when the weight is 0.
	 */
	protected double getMomentSub(Vector center, Vector axis) {
		return weight>0?weight:1f;
	}

	public Vector getMomentCenter(){
		if(connection instanceof MotorBlock){
			return ((MotorBlock)connection).getConnectionPoint();
		}else{
			return getCenter();
		}
	}
	
	public final double getMoment(Vector center, Vector axis){
		MutVector nAxis = MutVector.getNew().set(axis).resize(1);
		double J = getMomentSub(center,nAxis);
		nAxis.recycle();
		if(connection instanceof MotorBlock){
			// A motor connection adds a fixed 250 to the moment.
			J+=250;
		}
		return J;
	}

	/**
	 * Effective mass felt by a force: weight*J/(J + weight*|d|*|n|), where n = d × unit force, so
	 * weight 10, J 20 and |d| = |n| = 2 give 200/60 ≈ 3.33. A zero force returns the full weight.
	 */
	private double getFakeWeightSub(Force force){
		if(force.getForce().getSize()==0){
			return getWeight();
		}
		MutVector d = MutVector.getNew().set(getMomentCenter(),force.getPoint());
		MutVector n = MutVector.Cross(d, MutVector.getNew().set(force.getForce()).resize(1));
		double weight = getWeight();
		double moment = getMoment(getMomentCenter(), n);
		return (weight*moment)/(moment+weight*d.getSize()*n.getSize());
	}
	
	/**
	 * Gives the moment divided by the torque size times the part of the lever arm orthogonal to
	 * the torque.
	 */
	private double getFakeWeightByTorque(Vector torque, Vector position){
		MutVector d = MutVector.getNew().set(getMomentCenter(), position).toOrthogonal(torque);
		double moment = getMoment(getMomentCenter(), torque);
		return moment/(torque.getSize()*d.getSize());
	}
	
	/**
	 * With a WorldObject parent, the split parts are weighed separately: the parent share
	 * recursively, and the child force and torque shares locally. The results are then combined.
	 */
	public double getFakeWeight(Force force){
		if(getParent() != null && getParent() instanceof WorldObject){
			Connection.SplitedTorqueForce splitedForce = connection.splitForce(force);
			double pW = splitedForce.pForce == null ? 0 :((WorldObject)getParent()).getFakeWeight(splitedForce.pForce);
			double cW = splitedForce.cForce == null ? 0 : getFakeWeightSub(splitedForce.cForce);
			double tW = splitedForce.cTorque == null ? 0 : getFakeWeightByTorque(splitedForce.cTorque,force.getPoint());
			
			// partial weights are combined like resistors in parallel
			if(cW != 0 && tW != 0){
				cW = (cW*tW)/(cW+tW);
			}else{
				if(tW !=0)cW = tW;
			}
			
			if(pW == 0 && cW == 0) System.err.println("Weight is 0");
			
			// A zero partial weight means that path is absent, so the other path is returned
			// unchanged.
			if(pW == 0){
				return cW;
			}else if(cW == 0){
				return pW;
			}else{				
				double weight = (pW*cW)/(pW+cW);
				if(weight < 0){
	    			throw new RuntimeException();
	    		}
				return weight;
			}
		}else{
			return getFakeWeightSub(force);
		}
	}
	
	protected String getConnectionIdent(){
		if(connection instanceof ConnectionBlock){
			return ((ConnectionBlock)connection).getIdent();
		}else{
			return null;
		}
	}
	
	public boolean hasCollider(){
		return !isDecorative;
	}
	
	/**
	 * Two WorldObjects are equal when their id fields match, whatever their state.
	 */
	public boolean equals(Object o){
		if(o instanceof WorldObject){
			if(((WorldObject)o).id ==  id){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public String toString(){
		if(connection instanceof ConnectionBlock){
			return ((ConnectionBlock)connection).getIdent();
		}else{
			return "WorldObject";
		}
	}

	@Override
	public Matrix getTensor() {
		return new Matrix(0,0,0,0,0,0,0,0,0);
	}
}
