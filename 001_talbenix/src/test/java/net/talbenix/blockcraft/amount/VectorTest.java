package net.talbenix.blockcraft.amount;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VectorTest {

	@Test
	void oppositeVectorsAreHalfATurnApart() {
		// rounding puts the cosine of these two just below -1
		MutVector v = MutVector.getNew().set(0.3, 0.7, 1.1);
		assertEquals(Math.PI, Vector.angle(v, MutVector.getNew().set(v).reverse()), 1e-9);
	}

	@Test
	void aTurnAboutACenterOffTheOriginKeepsTheLengthRight() {
		// (1,0,0) half a turn about (1,1,0) lands on (1,2,0), further from the origin
		MutVector p = MutVector.getNew().set(1, 0, 0).rotate(MutVector.getNew().set(1, 1, 0), Vector.Z_AXIS, Math.PI);
		assertEquals(MutVector.getNew().set(1, 2, 0), p);
		assertEquals(MutVector.getNew().set(1, 2, 0).resize(1), p.resize(1));
	}
}
