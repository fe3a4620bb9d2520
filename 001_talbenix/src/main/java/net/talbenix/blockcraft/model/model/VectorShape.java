/*
 * Builds a small pointed marker as five points: a tip at start_point and four base corners around
 * a point behind it along normal. The base corners come from one vector perpendicular to normal,
 * turned a quarter turn at a time. The fixed index tables pair the tip with each pair of opposite
 * corners.
 */
package net.talbenix.blockcraft.model.model;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.model.Shape;

public class VectorShape extends Shape {
	/**
	 * VERTEX_MAP becomes {0,1,2,0,3,4}, so each group of three pairs point 0 with one pair of
	 * opposite base corners.
	 */
	private static final int[] VERTEX_MAP = new int[6];
	private static final int[] FACES = new int[6];
	private static final int[] TEX_COORDS = new int[5 * 2];
	static {
		VERTEX_MAP[1] = 1;
		VERTEX_MAP[2] = 2;
		VERTEX_MAP[4] = 3;
		VERTEX_MAP[5] = 4;
		FACES[1] = 1;
		FACES[2] = 2;
		FACES[3] = 3;
		FACES[4] = 4;
		FACES[5] = 5;
		TEX_COORDS[1] = 2;
		TEX_COORDS[2] = 1;
		TEX_COORDS[3] = 1;
		TEX_COORDS[4] = 1;
		TEX_COORDS[6] = 4;
		TEX_COORDS[7] = 1;
		TEX_COORDS[8] = 1;
		TEX_COORDS[9] = 1;
	}

	public VectorShape(Vector start_point, Vector normal, double radius) {
		super(5);
		// The base centre lies radius * |normal| behind the tip, because normal is not normalised
		// here.
		MutVector baseCenter = MutVector.getNew().set(start_point)
				.add(normal, -radius);
		vertex_local = new MutVector[5];
		vertex_local[0] = MutVector.getNew().set(start_point);
		MutVector tmp = MutVector.getNew().set(normal);
		tmp.rotate(Vector.X_AXIS, Math.PI / 2);
		tmp.rotate(Vector.Y_AXIS, Math.PI / 2);
		// Subtracting normal * dot / |normal|² removes the part along normal, which leaves tmp
		// perpendicular to it.
		tmp.add(normal, -Vector.Dot(tmp, normal) / (normal.getSize() * normal.getSize()));
		tmp.resize(0.5 * normal.getSize() * radius);// normal ortho vector
		// Slot 1 + (i%2)*2 + i/2 sends the corners at 0°, 90°, 180° and 270° to slots 1, 3, 2 and
		// 4. As a result, slots 1 and 2 are opposite each other, and so are slots 3 and 4.
		for (int i = 0; i < 4; i++) {
			vertex_local[1 + (i % 2) * 2 + i / 2]
					= MutVector.getNew().set(baseCenter).add(tmp);
			tmp.rotate(normal, Math.PI / 2.);
		}
	}

	@Override
	protected int getPointNum() {
		return 5;
	}

	@Override
	protected int getFacesNum() {
		return 2;
	}

	@Override
	protected int[] getFaces() {
		return FACES;
	}

	@Override
	protected int[] getTexCoords() {
		return TEX_COORDS;
	}

	@Override
	protected int getVertexNum() {
		return 6;
	}

	@Override
	protected int[] getVertexMap() {
		return VERTEX_MAP;
	}
}
