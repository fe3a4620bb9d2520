/*
 * Builds a box-like shape from eight corner points, given directly or centred from three side
 * lengths. Static tables map 32 vertex slots onto the corners in groups of four, and list 16
 * triangles over those slots, two per group. init must run before initDefaultTex, which measures
 * triangle edges from vertex_local to fill one five-int texture record per triangle.
 */
package net.talbenix.blockcraft.model.model;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.model.Shape;

public class BoxShape extends Shape {

	private static final long serialVersionUID = -1890337205051175548L;
	private static final int VERTEX_NUM = 8;
	private static final int FACES_NUM = 16;
	private static final int VERTEX_MAP_NUM = 32;
	private static final int[] VERTEX_MAP;
	private static final int[] FACES;

	static {

		// Slots 4k to 4k+3 hold one quad's corners, and the unset slots 0, 8, 16 and 24 map to
		// corner 0. With the size constructor's corner order, groups 6 and 7 (corners 0,1,6,7 and
		// 4,5,2,3) join opposite edges and cut through the box.
		VERTEX_MAP = new int[VERTEX_MAP_NUM];
		VERTEX_MAP[1] = 1;
		VERTEX_MAP[2] = 2;
		VERTEX_MAP[3] = 3;
		VERTEX_MAP[4] = 4;
		VERTEX_MAP[5] = 5;
		VERTEX_MAP[6] = 6;
		VERTEX_MAP[7] = 7;
		VERTEX_MAP[9] = 4;
		VERTEX_MAP[10] = 5;
		VERTEX_MAP[11] = 1;
		VERTEX_MAP[12] = 2;
		VERTEX_MAP[13] = 6;
		VERTEX_MAP[14] = 7;
		VERTEX_MAP[15] = 3;
		VERTEX_MAP[17] = 3;
		VERTEX_MAP[18] = 7;
		VERTEX_MAP[19] = 4;
		VERTEX_MAP[20] = 1;
		VERTEX_MAP[21] = 5;
		VERTEX_MAP[22] = 6;
		VERTEX_MAP[23] = 2;
		VERTEX_MAP[25] = 1;
		VERTEX_MAP[26] = 6;
		VERTEX_MAP[27] = 7;
		VERTEX_MAP[28] = 4;
		VERTEX_MAP[29] = 5;
		VERTEX_MAP[30] = 2;
		VERTEX_MAP[31] = 3;

		// Most quads split as (a, a+1, a+2) and (a+2, a+3, a), but group 1 uses (a, a+3, a+2) and
		// (a+2, a+1, a). The groups appear in the order 0, 1, 2, 5, 3, 4, 6, 7.
		FACES = new int[FACES_NUM * 3];
		FACES[1] = 1;
		FACES[2] = 2;

		FACES[3] = 2;
		FACES[4] = 3;

		FACES[6] = 4;
		FACES[7] = 7;
		FACES[8] = 6;

		FACES[9] = 6;
		FACES[10] = 5;
		FACES[11] = 4;

		FACES[12] = 8;
		FACES[13] = 9;
		FACES[14] = 10;

		FACES[15] = 10;
		FACES[16] = 11;
		FACES[17] = 8;

		FACES[18] = 20;
		FACES[19] = 21;
		FACES[20] = 22;

		FACES[21] = 22;
		FACES[22] = 23;
		FACES[23] = 20;

		FACES[24] = 12;
		FACES[25] = 13;
		FACES[26] = 14;

		FACES[27] = 14;
		FACES[28] = 15;
		FACES[29] = 12;

		FACES[30] = 16;
		FACES[31] = 17;
		FACES[32] = 18;

		FACES[33] = 18;
		FACES[34] = 19;
		FACES[35] = 16;

		FACES[36] = 24;
		FACES[37] = 25;
		FACES[38] = 26;

		FACES[39] = 26;
		FACES[40] = 27;
		FACES[41] = 24;

		FACES[42] = 28;
		FACES[43] = 29;
		FACES[44] = 30;

		FACES[45] = 30;
		FACES[46] = 31;
		FACES[47] = 28;

	}

	/**
	 * Holds five ints per triangle: texture x and y, then the height, the width and the 0/1 flag.
	 */
	private int[] tex;

	/**
	 * @param coord like this : x1, y1, z1, x2, y2, z2, ...
	 */
	public BoxShape(float[] coord, int commonTexX, int commonTexY) {
		super(VERTEX_NUM);
		this.init(coord);
		this.initDefaultTex(commonTexX, commonTexY);
	}

	public BoxShape(float x_len, float y_len, float z_len, int commonTexX, int commonTexY) {

		this(new float[]{
				-x_len / 2f, y_len / 2f, -z_len / 2f,
				x_len / 2f, y_len / 2f, -z_len / 2f,
				x_len / 2f, y_len / 2f, z_len / 2f,
				-x_len / 2f, y_len / 2f, z_len / 2f,
				-x_len / 2f, -y_len / 2f, -z_len / 2f,
				x_len / 2f, -y_len / 2f, -z_len / 2f,
				x_len / 2f, -y_len / 2f, z_len / 2f,
				-x_len / 2f, -y_len / 2f, z_len / 2f
		}, commonTexX, commonTexY);
	}

	/**
	 * faceIndex counts triangles 0–15, so a quad's two halves are set separately. Only the first
	 * two ints of the record change.
	 */
	public void setTex(int faceIndex, int texX, int texY) {

		tex[faceIndex * 5] = texX;
		tex[faceIndex * 5 + 1] = texY;
	}

	private void init(float coord[]) {

		vertex_local = new MutVector[VERTEX_NUM];

		for(int i = 0; i < VERTEX_NUM; i++)
			vertex_local[i] = MutVector.getNew().set(coord[i * 3], coord[i * 3 + 1], coord[i * 3 + 2]);

	}

	private void initDefaultTex(int commonTexX, int commonTexY) {

		tex = new int[FACES_NUM * 5];
		final MutVector v = MutVector.getNew();

		for(int i = 0; i < FACES_NUM; i++) {

			// width is the first-to-second edge length and height the second-to-third, rounded
			// half up. For example, triangle 0 of a size-built box with x_len 4 gets width 4.
			int width = (int) (v.set(vertex_local[VERTEX_MAP[FACES[i * 3]]], vertex_local[VERTEX_MAP[FACES[i * 3 + 1]]]).getSize() + .5f);
			int height = (int) (v.set(vertex_local[VERTEX_MAP[FACES[i * 3 + 1]]], vertex_local[VERTEX_MAP[FACES[i * 3 + 2]]]).getSize() + .5f);

			tex[i * 5] = commonTexX;
			tex[i * 5 + 1] = commonTexY;
			tex[i * 5 + 2] = height;
			tex[i * 5 + 3] = width;
			//旋转角1或0
			tex[i * 5 + 4] = (i + 1) % 2;

		}

		v.recycle();


	}

	@Override
	public int getPointNum() {
		return VERTEX_NUM;
	}

	@Override
	public int[] getFaces() {
		return FACES;
	}

	@Override
	public int getFacesNum() {
		return FACES_NUM;
	}

	@Override
	public int getVertexNum() {
		return VERTEX_MAP_NUM;
	}

	@Override
	public int[] getVertexMap() {
		return VERTEX_MAP;
	}

	@Override
	public int[] getTexCoords() {

		return tex;
	}
}
