/*
 * Lifts a contact between two models up to the WorldObjects that own them, so forces act on whole
 * bodies. Every factory copies pos and vec into new MutVectors instead of sharing them.
 */
package net.talbenix.blockcraft.phisics;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.TouchInfo;

public class TouchTestResult extends TouchInfo {
	@Override
	public WorldObject getParentA() { return (WorldObject) super.getParentA(); }

	@Override
	public WorldObject getParentB() { return (WorldObject) super.getParentB(); }

	TouchTestResult(final MutVector pos,
			final MutVector vec, final WorldObject parent_a,
			final WorldObject parent_b) {
		super(pos, vec, parent_a, parent_b);
	}

	/**
	 * Walks up getParent from each side until it reaches a WorldObject, so a contact on a sub-part
	 * is charged to its owning body.
	 */
	static TouchTestResult getResult(TouchInfo r) {
		Model a = r.getParentA();
		while (!(a instanceof WorldObject)) {
			a = a.getParent();
		}
		Model b = r.getParentB();
		while (!(b instanceof WorldObject)) {
			b = b.getParent();
		}
		return new TouchTestResult(MutVector.getNew().set(r.getPos()),
				MutVector.getNew().set(r.getVec()), (WorldObject) a,
				(WorldObject) b);
	}

	/**
	 * This is a probe force at the contact point along the contact vector. PhisicsParent passes it
	 * to getFakeWeight.
	 */
	public Force getAsForce() {
		return new Force(MutVector.getNew().set(getPos()),
				MutVector.getNew().set(getVec()));
	}

	/**
	 * Swaps the parents and flips vec, so the same contact reads from B's side, as the reversed
	 * constraint lists require.
	 */
	public TouchTestResult getRevClone() {
		return new TouchTestResult(MutVector.getNew().set(this.getPos()),
				MutVector.getNew().set(this.getVec()).reverse(),
				this.getParentB(), this.getParentA());
	}

	@Override
	public TouchTestResult clone() {
		return new TouchTestResult(MutVector.getNew().set(this.getPos()),
				MutVector.getNew().set(this.getVec()), this.getParentA(),
				this.getParentB());
	}
}
