/*
 * Collects triangle geometry for one draw pass in flat arrays: positions, per-vertex normals,
 * texture coordinates, per-corner repeat coordinates and a triangle index list. A caller calls
 * setVertexFirst, adds a shape's vertices with addVertex, and then adds triangles whose indices
 * count from that first vertex. addTriangle reads the stored positions to compute the face normal,
 * so a triangle's vertices must be added before it. GameDisplay copies the filled part of each
 * array into NIO buffers through the set*ToBuffer methods, and reset rewinds the counters so the
 * arrays can be refilled.
 */
package net.talbenix.blockcraft.display_lwjgl;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;

/**
 * 描画用のデータ。
 */
public class DrawData {
    /**
     * Three floats per vertex, in the same slots as normal; texture and textureRepeat use two
     * floats per vertex at the same vertex number.
     */
    private float[] vertex;
    private float[] normal;
    private float[] texture;
    private float[] textureRepeat;
    private int[] index;

    /**
     * Counts vertices, not floats; the next addVertex writes at slot vertexNum * 3.
     */
    private int vertexNum;
    private int indexNum;
    /**
     * Offset added to every index passed to addTriangle, so a shape's triangles can number its
     * vertices from 0.
     */
    private int firstVertex;

    /**
     * The argument is the capacity both for vertices and for index entries; adding past it throws
     * ArrayIndexOutOfBoundsException.
     */
    DrawData(int index_num) {
        vertex = new float[index_num * 3];
        normal = new float[index_num * 3];
        texture = new float[index_num * 2];
        textureRepeat = new float[index_num * 2];
        index = new int[index_num];
    }

    /**
     * 描画データを削除する。
     */
    public void reset() {
        // Only the counters are rewound; old array contents stay and are overwritten by later
        // adds.
        vertexNum = 0;
        indexNum = 0;
        firstVertex = 0;
    }

    /**
     * 新しく追加する三角形のインデックスの基準点を現在の頂点数に設定する。
     */
    public void setVertexFirst() {
        // Call before adding a shape's vertices, e.g. with 8 vertices stored this sets 8, and a
        // later addTriangle(0, 1, 2) uses vertices 8, 9 and 10.
        this.firstVertex = vertexNum;
    }

    /**
     * 描画用の三角形を追加する。
     *
     * @param index1 三角形を構成する頂点の番号
     * @param index2 三角形を構成する頂点の番号
     * @param index3 三角形を構成する頂点の番号
     * @param tex_u テクスチャの座標
     * @param tex_v
     * @param tex_ratio テクスチャの繰り返し
     * @param tex_height
     * @param frameClockwise 表裏反転
     */
    public void addTriangle(int index1, int index2, int index3,
                            float tex_u, float tex_v, float tex_ratio, float tex_height,
                            boolean frameClockwise) {
        int i1 = index1 + firstVertex;
        int i2 = index2 + firstVertex;
        int i3 = index3 + firstVertex;

        MutVector v1 = MutVector.getNew();
        MutVector v2 = MutVector.getNew();
        // Edges from the second corner to the first and third corners; their cross product is
        // perpendicular to the face, and its direction depends on corner order.
        v2.set(vertex[i1 * 3] - vertex[i2 * 3], vertex[i1 * 3 + 1] - vertex[i2 * 3 + 1], vertex[i1 * 3 + 2] - vertex[i2 * 3 + 2]);
        v1.set(vertex[i3 * 3] - vertex[i2 * 3], vertex[i3 * 3 + 1] - vertex[i2 * 3 + 1], vertex[i3 * 3 + 2] - vertex[i2 * 3 + 2]);
        MutVector n = MutVector.Cross(v1, v2);
        n.resize(1);

        // Every corner gets the face normal, so a vertex shared with a later triangle keeps that
        // later triangle's normal.
        normal[i1 * 3] = (float) n.getX(); normal[i1 * 3 + 1] = (float) n.getY(); normal[i1 * 3 + 2] = (float) -n.getZ();
        normal[i2 * 3] = (float) n.getX(); normal[i2 * 3 + 1] = (float) n.getY(); normal[i2 * 3 + 2] = (float) -n.getZ();
        normal[i3 * 3] = (float) n.getX(); normal[i3 * 3 + 1] = (float) n.getY(); normal[i3 * 3 + 2] = (float) -n.getZ();

        // All three corners share one (tex_u, tex_v) pair.
        texture[i1 * 2] = tex_u; texture[i1 * 2 + 1] = tex_v;
        texture[i2 * 2] = tex_u; texture[i2 * 2 + 1] = tex_v;
        texture[i3 * 2] = tex_u; texture[i3 * 2 + 1] = tex_v;
        // With frameClockwise the corners get (0,0), (0,h), (r,h), otherwise (r,h), (r,0), (0,0),
        // where r is tex_ratio and h is tex_height.
        textureRepeat[i1 * 2] = (frameClockwise ? 0 : 1) * tex_ratio; textureRepeat[i1 * 2 + 1] = (frameClockwise ? 0 : 1) * tex_height;
        textureRepeat[i2 * 2] = (frameClockwise ? 0 : 1) * tex_ratio; textureRepeat[i2 * 2 + 1] = (frameClockwise ? 1 : 0) * tex_height;
        textureRepeat[i3 * 2] = (frameClockwise ? 1 : 0) * tex_ratio; textureRepeat[i3 * 2 + 1] = (frameClockwise ? 1 : 0) * tex_height;
        index[indexNum] = i1;
        index[indexNum + 1] = i2;
        index[indexNum + 2] = i3;
        indexNum += 3;

        v2.recycle();
        v1.recycle();
        n.recycle();
    }

    /**
     * 頂点座標を追加する。
     *
     * @param vec 頂点座標
     */
    public void addVertex(Vector vec) {
        // Z is stored negated, and GLMain and GameDisplay negate Z in the same way for the light,
        // camera and look-at points.
        vertex[vertexNum * 3] = (float)vec.getX();
        vertex[vertexNum * 3 + 1] = (float)vec.getY();
        vertex[vertexNum * 3 + 2] = (float)-vec.getZ();
        vertexNum++;
    }

    /**
     * 頂点座標数を取得する
     *
     * @return 頂点数
     */
    public int getVertexNum() {
        // Returns a float count, three per vertex, e.g. 4 vertices give 12.
        return vertexNum * 3;
    }

    /**
     * インデックス数を取得する
     *
     * @return インデックス数
     */
    public int getIndexNum() {
        return indexNum;
    }

    void setVertexToBuffer(FloatBuffer buf) {
        // Copies only the filled prefix and advances the buffer's position, so the buffer needs
        // that much room left and must be flipped before use.
        buf.put(vertex, 0, vertexNum * 3);
    }

    void setNormalToBuffer(FloatBuffer buf) {
        buf.put(normal, 0, vertexNum * 3);
    }

    void setIndexToBuffer(IntBuffer buf) {
        buf.put(index, 0, indexNum);
    }

    void setTextureToBuffer(FloatBuffer buf) {
        buf.put(texture, 0, vertexNum * 2);
    }

    void setTextureRepeatToBuffer(FloatBuffer buf) {
        buf.put(textureRepeat, 0, vertexNum * 2);
    }
}
