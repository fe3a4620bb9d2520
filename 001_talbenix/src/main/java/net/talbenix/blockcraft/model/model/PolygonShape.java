/*
 * Builds a shape of five points: a given point and four points set around an axis. Static tables
 * pair these points into two triangles and two texture records, while getPointNum and getVertexNum
 * report 3 and getFacesNum reports 1.
 */
package net.talbenix.blockcraft.model.model;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.model.Shape;

public class PolygonShape extends Shape {

	private static final int[] VERTEX_MAP;
	private static final int[] FACES;
	private static final int[] TEX_COORDS;

	static {

		VERTEX_MAP = new int[6];
		VERTEX_MAP[1] = 1;
		VERTEX_MAP[2] = 2;
		VERTEX_MAP[4] = 3;
		VERTEX_MAP[5] = 4;

		// In point terms the tables give triangles (0, 1, 2) and (0, 3, 4). TEX_COORDS holds two
		// five-int records that differ only in their second value.
		FACES = new int[6];
		FACES[1] = 1;
		FACES[2] = 2;
		FACES[3] = 3;
		FACES[4] = 4;
		FACES[5] = 5;

		TEX_COORDS = new int[10];
		TEX_COORDS[2] = 1;
		TEX_COORDS[3] = 1;
		TEX_COORDS[4] = 1;
		TEX_COORDS[6] = 4;
		TEX_COORDS[7] = 1;
		TEX_COORDS[8] = 1;
		TEX_COORDS[9] = 1;

	}


	/**
	 *
	 * @param point 任意点
	 * @param axis 两定点的向量
	 * @param width 宽度的一半
	 */
	public PolygonShape(Vector point, Vector axis, double width) {
		super(3);

		// pos is point moved back by width along axis, and point 0 moves forward again by the same
		// amount.
		MutVector pos = MutVector.getNew().set(point).add(axis, - width);
		vertex_local = new MutVector[5];
		vertex_local[0] = MutVector.getNew().set(pos).add(axis, width);

		MutVector dir = MutVector.getNew().set(axis);

		//旋转轴
		dir.rotate(Vector.X_AXIS, Math.PI / 2);
		dir.rotate(Vector.Y_AXIS, Math.PI / 2);

		//设置为与中轴线同轴正交
		dir.add(axis, - Vector.Dot(dir, axis) / (axis.getSize() * axis.getSize()));

		dir.resize(2 * axis.getSize());
		dir.rotate(axis, Math.PI / 2);

		for(int i = 0; i < 4; i++) {

			// Steps i = 0..3 store to indices 1, 3, 2, 4 while dir turns 90° each step. So points
			// 1 and 2 are opposite each other about pos, as are points 3 and 4.
			vertex_local[1 + i % 2 * 2 + i / 2] = MutVector.getNew().set(pos).add(dir);
			dir.rotate(axis, Math.PI / 2);
		}
	}


	@Override
	protected int getPointNum() {
		return 3;
	}

	@Override
	protected int getFacesNum() {
		return 1;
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
		return 3;
	}

	@Override
	protected int[] getVertexMap() {
		return VERTEX_MAP;
	}
}
