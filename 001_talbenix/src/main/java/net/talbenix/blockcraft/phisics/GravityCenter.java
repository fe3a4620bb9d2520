/*
 * Gives access to a body's centre, integer weight and matrix, which computeCenter refreshes.
 */
package net.talbenix.blockcraft.phisics;

import net.talbenix.blockcraft.amount.Matrix;
import net.talbenix.blockcraft.amount.Vector;

public interface GravityCenter {
	void computeCenter();

	Vector getCenter();

	int getWeight();

	Matrix getTensor();
}
