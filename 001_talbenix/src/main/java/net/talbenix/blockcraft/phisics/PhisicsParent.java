/*
 * Runs one physics step for all registered WorldObjects. Each movable object first gets gravity
 * and a physics update. Every relevant pair is then touch-tested, and each contact becomes a
 * constraint with a target separating speed. These constraints are stored in a shared map under
 * both orderings. Next, each movable object repeatedly applies a normal-plus-friction force for
 * its worst unmet contact per partner, until no contact needs correction. A final pass moves every
 * movable object.
 */
package net.talbenix.blockcraft.phisics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.model.TouchInfo;

public class PhisicsParent {
	/**
	 * Map key = INDEX_NUM * idA + idB. For example, ids 2 and 5 give 65539, and 5 and 2 give
	 * 163837. Keys stay distinct only while ids are below INDEX_NUM and the product fits in an
	 * int.
	 */
	private static final int INDEX_NUM = Short.MAX_VALUE;

	// constants
	private static final double g = -0.0078;
	private static final Vector GRAVITY_FORCE
			= MutVector.getNew().set(Vector.Y_AXIS).resize(g);
	/**
	 * This scales the closing speed into the target separating speed in compute.
	 */
	private static final double e = 0.5;
	/**
	 * A contact whose normal speed difference exceeds this is treated as already separating and is
	 * skipped. It also caps depth at 150 times this value, which is 0.75.
	 */
	private static final double MIN_LEAVE = 0.005;
	/**
	 * kinetic friction rate
	 */
	private static final double friction = 0.4;
	/**
	 * static friction rate
	 */
	private static final double friction_s = 0.9;
	private static final double MIN_MOVE = 0.25;
	/**
	 * This is the base of the dead band for remaining speed error; it widens with each correction
	 * round.
	 */
	private static final double E_SIZE = 0.0025;
	private List<WorldObject> objectList = new ArrayList<>();

	/**
	 * is_static holds when the tangential relative move was below MIN_MOVE, and it chooses static
	 * over kinetic friction.
	 */
	private static class TouchConstraint {
		final TouchTestResult r;
		final boolean is_static;
		final double dv_objective;

		TouchConstraint(TouchTestResult r, boolean is_static,
				double dv_objective) {
			this.r = r;
			this.is_static = is_static;
			this.dv_objective = dv_objective;
		}

		TouchConstraint rev() {
			return new TouchConstraint(r.getRevClone(), is_static,
					dv_objective);
		}
	}

	public void compute() {
		// compute weight force and gravity power.
		objectList.parallelStream().filter((WorldObject o) -> {
			return o.canMove();
		}).forEach((WorldObject o) -> {
			o.computeCenter();
			o.addWeightForce(GRAVITY_FORCE);
			o.computePhisics(true);
		});
		// collision reaction
		Collections.shuffle(objectList);
		final Map<Integer, List<TouchConstraint>> maps = new HashMap<>();
		objectList.parallelStream().filter((WorldObject o) -> {
			return o.canMove();
		}).forEach((object) -> {
			objectList.parallelStream().filter((WorldObject o) -> {
				// Each movable pair is tested once, with the lower id as object. Each object is
				// also tested against itself, and against every fixed object regardless of id.
				return object.id <= o.id || !o.canMove();
			}).forEach((db) -> {
				final List<TouchInfo> list_info = object.touchTest(db);
				List<TouchConstraint> result = null,res_rev = null;
				if (!list_info.isEmpty()) {
					result = new ArrayList<>(list_info.size());
					res_rev = new ArrayList<>(list_info.size());
					if(db.canMove() && object != db){
						synchronized(object){
							synchronized(db){
								// Both partners take the average activity, truncated. For example,
								// 10 and 3 give 6.
								final int active=(int)((object.getActive()
										+ db.getActive()) / 2.);
								object.setActive(active);
								db.setActive(active);
							}
						}
					}
					for(TouchInfo t:list_info){
						TouchTestResult tr=TouchTestResult.getResult(t);
						double depth = tr.getVec().getSize();
						// if object == db, they are understood as single object.
						if(object == db){
							// Shallow self-contacts are ignored. Depths between 0.025 and 0.05 are
							// remapped to start from zero, so 0.04 becomes 0.03.
							if(depth < 0.025)continue;
							if(depth < 0.05){
								depth = (depth - 0.025) * 2;
							}
						}
						if(depth > MIN_LEAVE * 150)depth = MIN_LEAVE * 150;
						// A unit normal makes each Dot below a speed along the contact direction.
						tr.resize(1); // set 1 for manually control
						// of resize.
						final Vector v = tr.getVec();
						final MutVector vva = tr.getParentA()
								.getMove(tr.getPos());
						final MutVector vvb = tr.getParentB()
								.getMove(tr.getPos());
						final double dva = Vector.Dot(vva, v);
						final double dvb = Vector.Dot(vvb, v);
						// already leaving each other (based on relative speed)
						if (dva - dvb > MIN_LEAVE)
							continue;
						// The target is the rebound speed, but at least the penalty speed for the
						// depth, doubled for self-contact. For example, a depth of 0.1 gives 0.045
						// + 0.003 = 0.048.
						double dv_objective = e * (dvb - dva); // move
						// away from each parts
						if (dv_objective < getPenaltySpeed(depth) * 
								(object == db ? 2 : 1)) {
							dv_objective = getPenaltySpeed(depth) * 
									(object == db ? 2 : 1);
						}
						// When the sideways relative move is below MIN_MOVE, static friction is
						// chosen later.
						final MutVector tan_a = MutVector.getNew().set(vva, vvb)
								.toOrthogonal(v);
						final TouchConstraint tc =
								new TouchConstraint(tr, tan_a.getSize() < MIN_MOVE, dv_objective);
						result.add(tc);
						res_rev.add(tc.rev());
					}
					if(result.isEmpty()){
						result = null;
						res_rev = null;
					}
				}
				synchronized (maps) {
					// A null value stands for "no usable contact", so the solve loop skips that
					// pair. The reversed list lets the partner look up the same contacts from its
					// own side.
					maps.put(INDEX_NUM * object.id + db.id, result);
					maps.put(INDEX_NUM * db.id + object.id, res_rev);
				}
			});
		});
		objectList.parallelStream().filter((WorldObject o) -> {
			return o.canMove();
		}).forEach((object) -> {
			// A holder is needed because lambdas capture only effectively final locals. corrected
			// is only ever set true inside the parallel loop.
			final Bool corrected = new Bool();
			corrected.set(true);
			int index = 0;
			// One round lets each partner correct its single worst contact. The loop repeats while
			// any partner needed a correction.
			while (corrected.value()) {
				corrected.set(false);
				index++;
				final int index2 = index;
				objectList.parallelStream().forEach((db) -> {
					List<TouchConstraint> constraints;
					synchronized (maps) {
						constraints = maps.get(INDEX_NUM * object.id + db.id);
					}
					if (constraints != null) {
						// multi-thread in progress, should be carefull.
						class TouchBuf{
							TouchConstraint result = null;
							double maxValue = 0.0;
							MutVector mVAN = null, mVBN = null;
						}
						final TouchBuf buf = new TouchBuf();
						constraints.parallelStream().forEach((t) -> {
							final Vector v = t.r.getVec();
							double dv_objective = t.dv_objective;
							final MutVector mVA_asNew
									= t.r.getParentA().getNewMove(t.r.getPos());
							final MutVector mVB_asNew
									= t.r.getParentB().getNewMove(t.r.getPos());
							final double dva = Vector.Dot(mVA_asNew, v);
							final double dvb = Vector.Dot(mVB_asNew, v);
							dv_objective -= (dva - dvb);
							// The tolerance widens each round: round 1 gives 0.015 and round 10
							// gives 0.0375. This lets residuals settle to zero.
							final double tolerance = E_SIZE * (5 + index2);
							if (-tolerance < dv_objective && dv_objective < tolerance) {
								dv_objective = 0;
							}
							synchronized (buf) {
								if (abs(buf.maxValue) < abs(dv_objective)) {
									buf.maxValue = dv_objective;
									buf.result = t;
									buf.mVAN = mVA_asNew;
									buf.mVBN = mVB_asNew;
								}
							}
						});
						final double dv_objective = buf.maxValue;
						if (dv_objective == 0 || buf.result == null)
							return;
						corrected.set(true);
						final TouchConstraint constraint = buf.result;
						MutVector force = MutVector.getNew()
								.set(constraint.r.getVec());
						double strength;
						if (constraint.r.getParentB().canMove()) {
							// With both sides movable, the speed change is scaled by the combined
							// fake weight 1/(1/ma + 1/mb). Against a fixed body, only A's fake
							// weight is used.
							strength = dv_objective / (1. / constraint.r.getParentA()
									.getFakeWeight(constraint.r.getAsForce())
									+ 1. / constraint.r.getParentB()
									.getFakeWeight(constraint.r.getAsForce()));
						} else {
							strength = dv_objective *
									constraint.r.getParentA().
									getFakeWeight(constraint.r.getAsForce());
						}

						// resize by index prevent over control
						if (index2 < 3) {
							strength *= 1.1;
						} else if (index2 < 10) {
							strength *= 0.9;
						}
						else if (index2 < 15) {
							strength *= 0.55;
						} else if (index2 < 20) {
							strength *= 0.2;
						} else {
							strength *= 0.05;
						}
						force.resize(strength);

						// tangential part of the relative move
						MutVector ortho
								= MutVector.getNew().set(buf.mVAN,buf.mVBN).
								toOrthogonal(constraint.r.getVec());
						final Force f = new Force(MutVector.getNew().set(
								constraint.r.getPos()), ortho);
						// This is the sideways push that would cancel the tangential slide. It is
						// then capped at the friction rate times the normal push.
						double strength_ortho_max
								= ortho.getSize()
								* (constraint.r.getParentB().canMove()
										? (1. / (1. / constraint.r.getParentA()
												.getFakeWeight(f) + 1. /
												constraint.r.getParentB()
														.getFakeWeight(f))) :
												constraint.r.getParentA()
														.getFakeWeight(f));
						// The cap uses the size of the normal push, whatever its sign.
						if (strength < 0.)strength = -strength;
						if (constraint.is_static) {
							if (strength_ortho_max > strength * friction_s) {
								strength_ortho_max = strength * friction_s;
							}
						} else {
							if (strength_ortho_max > strength * friction) {
								strength_ortho_max = strength * friction;
							}
						}
						ortho.resize(strength_ortho_max * 1.01);
						force.add(ortho);
						// Equal and opposite pushes go to both movable bodies; a fixed partner
						// receives nothing.
						if (constraint.r.getParentB().canMove()) {
							constraint.r.getParentA().addForce(
									new Force(MutVector.
											getNew().set(constraint.r.getPos()),
											MutVector.getNew().set(force)));
							constraint.r.getParentB().addForce(new
									Force(MutVector.
											getNew().set(constraint.r.getPos()),
											force.reverse()));
						} else
							constraint.r.getParentA().addForce(new
									Force(MutVector.
											getNew().set(constraint.r.getPos()),
											force));
					}
				});// force computed.
				// Three physics updates follow each round, before the loop checks corrected again.
				for (int i = 0; i < 3; i++)
					object.computePhisics(false);
			}
		});
		// Positions change only after every object's contact solving has finished.
		objectList.parallelStream().filter((WorldObject o) -> {
			return o.canMove();
		}).forEach((object) -> {
			object.computeMove();
		});
	}

	private static double abs(double i) { return i > 0 ? i : -i; }

	private static class Bool {
		private boolean b;

		void set(boolean f) { b = f; }

		boolean value() { return b; }
	}

	/**
	 * This is a speed that grows with penetration. For example, a depth of 0.5 gives 0.225 + 0.075
	 * = 0.3.
	 */
	private static double getPenaltySpeed(double depth) {
		return depth * 0.45 + depth * depth * 0.30;
	}

	/**
	 * The centre and physics are computed before an object joins the list, so its first step
	 * starts from valid values.
	 */
	public void addObject(WorldObject... objects) {
		for (WorldObject o : objects) {
			o.computeCenter();
			o.computePhisics(false);
			objectList.add(o);
		}
	}

	public void removeObject(WorldObject... objects) {
		for (WorldObject o : objects) {
			objectList.remove(o);
		}
	}

	public void addObject(List<WorldObject> objects) {
		for (WorldObject o : objects) {
			o.computeCenter();
			o.computePhisics(false);
			objectList.add(o);
		}
	}

	public void removeObject(List<WorldObject> objects) {
		objectList.removeAll(objects);
	}
}
