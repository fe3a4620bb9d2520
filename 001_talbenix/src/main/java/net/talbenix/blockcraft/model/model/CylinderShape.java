/*
 * Approximates a cylinder with a regular octagonal prism along z. Eighteen points are built: the
 * centre and ring of the lower cap at z = -length, and the ring and centre of the upper cap at z =
 * +length, so the height is twice length. Static tables list 32 triangles: a fan for each cap and
 * two per side quad, with the side quads using extra vertex slots that repeat ring points. The
 * class is abstract, so only subclasses are created.
 */
package net.talbenix.blockcraft.model.model;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.model.Shape;

//使用正八棱柱代替圆柱。
public abstract class CylinderShape extends Shape {

	private static final long serialVersionUID = -8178245656002577842L;

	public CylinderShape(float length, float radius) {
		super(VERTEX_NUM);
		this.init(length, radius);
	}

	private static final int VERTEX_NUM = 18;
	private static final int FACES_NUM = 32;
	private static final int VERTEX_MAP_NUM = 50;
	private static final int[] VERTEX_MAP;
	private static final int[] FACES;

	static {
		// Slots 0–17 are the points themselves. From slot 18, each group of four is one side quad;
		// for example, slots 18–21 map to 2, 1, 9, 10, and the last group wraps to 1, 8, 16, 9.
		VERTEX_MAP = new int[VERTEX_MAP_NUM];
		VERTEX_MAP[1] = 1;
		VERTEX_MAP[2] = 2;
		VERTEX_MAP[3] = 3;
		VERTEX_MAP[4] = 4;
		VERTEX_MAP[5] = 5;
		VERTEX_MAP[6] = 6;
		VERTEX_MAP[7] = 7;
		VERTEX_MAP[8] = 8;
		VERTEX_MAP[9] = 9;
		VERTEX_MAP[10] = 10;
		VERTEX_MAP[11] = 11;
		VERTEX_MAP[12] = 12;
		VERTEX_MAP[13] = 13;
		VERTEX_MAP[14] = 14;
		VERTEX_MAP[15] = 15;
		VERTEX_MAP[16] = 16;
		VERTEX_MAP[17] = 17;
		VERTEX_MAP[18] = 2;
		VERTEX_MAP[19] = 1;
		VERTEX_MAP[20] = 9;
		VERTEX_MAP[21] = 10;
		VERTEX_MAP[22] = 3;
		VERTEX_MAP[23] = 2;
		VERTEX_MAP[24] = 10;
		VERTEX_MAP[25] = 11;
		VERTEX_MAP[26] = 4;
		VERTEX_MAP[27] = 3;
		VERTEX_MAP[28] = 11;
		VERTEX_MAP[29] = 12;
		VERTEX_MAP[30] = 5;
		VERTEX_MAP[31] = 4;
		VERTEX_MAP[32] = 12;
		VERTEX_MAP[33] = 13;
		VERTEX_MAP[34] = 6;
		VERTEX_MAP[35] = 5;
		VERTEX_MAP[36] = 13;
		VERTEX_MAP[37] = 14;
		VERTEX_MAP[38] = 7;
		VERTEX_MAP[39] = 6;
		VERTEX_MAP[40] = 14;
		VERTEX_MAP[41] = 15;
		VERTEX_MAP[42] = 8;
		VERTEX_MAP[43] = 7;
		VERTEX_MAP[44] = 15;
		VERTEX_MAP[45] = 16;
		VERTEX_MAP[46] = 1;
		VERTEX_MAP[47] = 8;
		VERTEX_MAP[48] = 16;
		VERTEX_MAP[49] = 9;

		FACES = new int[FACES_NUM * 3];
		// This is the lower cap fan: each ring edge (k, k+1) is joined to centre point 0, wrapping
		// from 8 back to 1.
		FACES[0] = 1;
		FACES[1] = 2;
		FACES[3] = 2;
		FACES[4] = 3;
		FACES[6] = 3;
		FACES[7] = 4;
		FACES[9] = 4;
		FACES[10] = 5;
		FACES[12] = 5;
		FACES[13] = 6;
		FACES[15] = 6;
		FACES[16] = 7;
		FACES[18] = 7;
		FACES[19] = 8;
		FACES[21] = 8;
		FACES[22] = 1;

		// This is the upper cap fan around point 17, walking the ring backwards so its winding is
		// opposite to the lower cap's.
		FACES[24] = 16;
		FACES[25] = 15;
		FACES[26] = 17;
		FACES[27] = 15;
		FACES[28] = 14;
		FACES[29] = 17;
		FACES[30] = 14;
		FACES[31] = 13;
		FACES[32] = 17;
		FACES[33] = 13;
		FACES[34] = 12;
		FACES[35] = 17;
		FACES[36] = 12;
		FACES[37] = 11;
		FACES[38] = 17;
		FACES[39] = 11;
		FACES[40] = 10;
		FACES[41] = 17;
		FACES[42] = 10;
		FACES[43] = 9;
		FACES[44] = 17;
		FACES[45] = 9;
		FACES[46] = 16;
		FACES[47] = 17;

		// Side quads split as (a, a+1, a+2) and (a+2, a+3, a), for a = 18, 22, ..., 46.
		FACES[48] = 18;
		FACES[49] = 19;
		FACES[50] = 20;
		FACES[51] = 20;
		FACES[52] = 21;
		FACES[53] = 18;
		FACES[54] = 22;
		FACES[55] = 23;
		FACES[56] = 24;
		FACES[57] = 24;
		FACES[58] = 25;
		FACES[59] = 22;
		FACES[60] = 26;
		FACES[61] = 27;
		FACES[62] = 28;
		FACES[63] = 28;
		FACES[64] = 29;
		FACES[65] = 26;
		FACES[66] = 30;
		FACES[67] = 31;
		FACES[68] = 32;
		FACES[69] = 32;
		FACES[70] = 33;
		FACES[71] = 30;
		FACES[72] = 34;
		FACES[73] = 35;
		FACES[74] = 36;
		FACES[75] = 36;
		FACES[76] = 37;
		FACES[77] = 34;
		FACES[78] = 38;
		FACES[79] = 39;
		FACES[80] = 40;
		FACES[81] = 40;
		FACES[82] = 41;
		FACES[83] = 38;
		FACES[84] = 42;
		FACES[85] = 43;
		FACES[86] = 44;
		FACES[87] = 44;
		FACES[88] = 45;
		FACES[89] = 42;
		FACES[90] = 46;
		FACES[91] = 47;
		FACES[92] = 48;
		FACES[93] = 48;
		FACES[94] = 49;
		FACES[95] = 46;

	}

	private static final float[] SIN;
	private static final float[] COS;

	static {

		// These are the sine and cosine of i × 45° for i = 0..7, giving eight evenly spaced ring
		// directions that start on +x.
		SIN = new float[]{ 0f, 0.70710677f, 1f, 0.70710677f, 0, -.70710677f, -1f, -.70710677f };
		COS = new float[]{ 1f, 0.70710677f, 0f, -.70710677f, -1f, -.70710677f, 0f, .70710677f };
	}


	private void init(float length, float radius) {

		vertex_local = new MutVector[VERTEX_NUM];
		// For example, with radius 2, ring index 2 gives points 3 and 11 at (0, 2, ∓length).
		vertex_local[0] = MutVector.getNew().set(0, 0, -length);
		vertex_local[17] = MutVector.getNew().set(0, 0, length);
		for(int i = 0; i < 8; i++) {

			vertex_local[1 + i] = MutVector.getNew().set(radius * COS[i], radius * SIN[i], -length);
			vertex_local[9 + i] = MutVector.getNew().set(radius * COS[i], radius * SIN[i], length);
		}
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
}
