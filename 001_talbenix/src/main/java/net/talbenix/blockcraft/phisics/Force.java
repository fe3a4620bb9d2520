/*
 * Pairs a point of application with a force vector. The getters return the held mutable vectors
 * themselves, and recycle hands both of them back through MutVector.recycle.
 */
package net.talbenix.blockcraft.phisics;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;

public class Force {
	private final MutVector point, force;

	public Force(final MutVector point, final MutVector force) {
		this.point = point;
		this.force = force;
	}

	public Vector getPoint() {
		return point;
	}

	public Vector getForce() {
		return force;
	}

	public void recycle() {
		point.recycle();
		force.recycle();
	}
}
