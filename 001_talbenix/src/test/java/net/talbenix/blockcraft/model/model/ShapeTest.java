/*
 * Builds shapes directly, calls confirmCoordinate before reading getFacesArray, and checks the
 * vertex positions geometrically.
 */
package net.talbenix.blockcraft.model.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;

class ShapeTest {

	@Test
	void everySideOfACylinderLiesOnItsRing() {
		// The anonymous subclass supplies getTexCoords, and its null return is enough for reading
		// vertices.
		CylinderShape cylinder = new CylinderShape(1f, 2f) {
			private static final long serialVersionUID = 1L;

			@Override
			protected int[] getTexCoords() {
				return null;
			}
		};
		cylinder.confirmCoordinate();
		Vector[] faces = cylinder.getFacesArray();
		// triangles 16 to 31 are the sides
		for(int i = 16 * 3; i < faces.length; i++)
			assertEquals(2, Math.hypot(faces[i].getX(), faces[i].getY()), 1e-6, "vertex " + i);
	}

	@Test
	void aPolygonStandsSquareToAnAxisThatIsNotOfUnitLength() {
		Vector axis = MutVector.getNew().set(1, 1, 0);
		PolygonShape polygon = new PolygonShape(Vector.ZERO, axis, 1);
		polygon.confirmCoordinate();
		Vector[] face = polygon.getFacesArray();
		// the corners lie in the plane square to the axis, one width back from the point
		MutVector base = MutVector.getNew().set(face[0]).add(axis, -1);
		assertEquals(0, Vector.Dot(MutVector.getNew().set(base, face[1]), axis), 1e-9);
		assertEquals(0, Vector.Dot(MutVector.getNew().set(base, face[2]), axis), 1e-9);
	}
}
