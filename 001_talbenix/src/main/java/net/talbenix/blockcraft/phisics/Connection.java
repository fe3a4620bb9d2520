/*
 * Describes a joint that can split a force or torque between its two sides, p and c. By default,
 * everything goes to the p side and the c fields stay null.
 */
package net.talbenix.blockcraft.phisics;

import net.talbenix.blockcraft.amount.MutVector;

public interface Connection {
	public class SplitedTorqueForce {
		public final MutVector pTorque;
		public final MutVector cTorque;
		public final Force pForce;
		public final Force cForce;

		public SplitedTorqueForce(Force pForce, Force cForce, MutVector pTorque,
				MutVector cTorque) {
			this.pForce = pForce;
			this.cForce = cForce;
			this.pTorque = pTorque;
			this.cTorque = cTorque;
		}
	}

	/**
	 * The whole force goes to pForce; callers must expect null in cForce and both torques.
	 */
	default SplitedTorqueForce splitForce(Force force) {
		return new SplitedTorqueForce(force, null, null, null);
	}

	default SplitedTorqueForce splitTorque(MutVector torque) {
		return new SplitedTorqueForce(null, null, torque, null);
	}

	void keepConnection(boolean b);
}
