/*
 * Builds a flat quad that shows one character, and finds that character's cell in a texture atlas
 * by searching the CHARS rows. The constructor sets four corners in local space, running height
 * downward and height * ASPECT to the right from the origin. It also stores one atlas rectangle
 * per triangle in tex. putDrawData then writes the global corners in VERTEX_MAP order and emits
 * each triangle from FACES together with its five tex values.
 */
package net.talbenix.blockcraft.model.model;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.display_lwjgl.DrawData;
import net.talbenix.blockcraft.model.Shape;

public class TextShape extends Shape {
	private static final long serialVersionUID = -6348681656825310195L;
	private static final int VERTEX_NUM = 4;
	private static final int FACES_NUM = 2;
	private static final int VERTEX_MAP_NUM = 4;
	private static final int[] VERTEX_MAP = new int[VERTEX_MAP_NUM];
	/**
	 * VERTEX_NUM / 2 * 3 = 6 indices, three for each of the two triangles.
	 */
	private static final int[] FACES = new int[VERTEX_NUM / 2 * 3];
	public static final float ASPECT = 2.f / 3.f;// text width per height.
	private static final String[] CHARS
			= new String[] { "0123456789 :;_!?+-.,    &@",
					"abcdefghijklmnopqrstuvwxyz",
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ",
					"アイウエオカキクケコサシスセソタチツテトナニヌネノ　",
					"ハヒフヘホマミムメモヤユヨラリルレロワヲン゜゛、。ー",
					"あいうえおかきくけこさしすせそたちつてとなにぬねの",
					"はひふへほまみむめもやゆよらりるれろわをん" };
	private static final float TEX_START_X = 6.f;
	private static final float TEX_START_Y = 0.f;
	private static final float TEX_WIDTH = 0.0625f;
	private static final float TEX_HEIGHT = 0.09375f;
	// per face: tex_start_x, tex_start_y, tex_width, tex_height, flag
	private final float[] tex;
	static {
		// Unset entries stay 0, so VERTEX_MAP is {0,1,2,3} and FACES is {0,1,2, 2,3,0}: two
		// triangles that share the corner 0 to corner 2 diagonal.
		VERTEX_MAP[1] = 1;
		VERTEX_MAP[2] = 2;
		VERTEX_MAP[3] = 3;
		FACES[1] = 1;
		FACES[2] = 2;
		FACES[3] = 2;
		FACES[4] = 3;
	}

	public TextShape(char c,float height) {
		super(VERTEX_NUM);
		vertex_local = new MutVector[] {
				MutVector.getNew().set(0, 0, 0),
				MutVector.getNew().set(0, -height, 0),
				MutVector.getNew().set(height * ASPECT,
					-height, 0),
				MutVector.getNew().set(height * ASPECT,
					0, 0)
		};
		// These are the defaults for a character found in no row, so it falls back to column 23 of
		// row 0.
		int w_idx = 23,h_idx = 0;
		// The labelled break stops at the first match, so a character that appears in several rows
		// takes the earliest row.
		search:
		for(int j = 0;j < CHARS.length;j++)
			for(int i = 0;i < CHARS[j].length();i++)
				if(CHARS[j].charAt(i) == c){
					w_idx = i;
					h_idx = j;
					break search;
				}
		// Each cell is inset by 1% of its size on every side, so the start is at index + 0.01 and
		// the span is 0.98 of a cell. For example, w_idx 2 and h_idx 1 give x = 6 + 0.0625 * 2.01
		// = 6.125625 and y = 0.09375 * 1.01 = 0.0946875. Both faces share the rectangle and differ
		// only in the last flag, 1 then 0.
		tex = new float[] {
				TEX_START_X + TEX_WIDTH * (w_idx + 0.01f),
				TEX_START_Y + TEX_HEIGHT * (h_idx + 0.01f),
				TEX_WIDTH - 0.02f * TEX_WIDTH, 
				TEX_HEIGHT -  0.02f * TEX_HEIGHT,1.f,
				
				TEX_START_X + TEX_WIDTH * (w_idx + 0.01f),
				TEX_START_Y + TEX_HEIGHT * (h_idx + 0.01f),
				TEX_WIDTH - 0.02f * TEX_WIDTH, 
				TEX_HEIGHT -  0.02f * TEX_HEIGHT,0.f
		};
	}

	@Override
	protected int getPointNum() {
		return VERTEX_NUM;
	}

	@Override
	protected int getFacesNum() {
		return FACES_NUM;
	}

	@Override
	protected int[] getFaces() {
		return FACES;
	}

	@Override
	protected int[] getTexCoords() {
		// There are no index texture coordinates; putDrawData reads atlas placement from tex
		// instead.
		return null;
	}

	@Override
	protected int getVertexNum() {
		return VERTEX_MAP_NUM;
	}

	@Override
	protected int[] getVertexMap() {
		return VERTEX_MAP;
	}

	@Override
	public void putDrawData(DrawData out_buf) {
		// Vertices are added before triangles, so the face indices refer to the order in which the
		// corners were just added. Face i reads tex[i*5 .. i*5+4], and its flag becomes the
		// boolean passed to addTriangle.
		out_buf.setVertexFirst();
		final int[] face_map = getFaces();
		final int facesNum = this.getFacesNum();
		final int[] vertex_map = getVertexMap();
		final int vertexNum = this.getVertexNum();
		for (int i = 0; i < vertexNum; i++) {
			out_buf.addVertex(getVertexGlobal()[vertex_map[i]]);
		}
		for (int i = 0; i < facesNum; i++) {
			out_buf.addTriangle(face_map[i * 3], face_map[i * 3 + 1],
					face_map[i * 3 + 2],
					tex[i * 5],tex[i * 5 + 1], tex[i * 5 + 2],
					tex[i * 5 + 3], tex[i * 5 + 4] == 1.f);
		}
	}
}
