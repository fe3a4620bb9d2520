/*
 * Base class for leaf models built from triangles: subclasses supply local vertices, triangle
 * index lists, per-face texture data and a map from drawn vertices to vertex slots.
 * confirmCoordinate converts the local vertices to global ones, and setBound, getFacesArray,
 * drawing and ray casting all read those global vertices. Touch tests skip the shape itself, go
 * straight to TouchTester for another Shape, and otherwise descend into a group's children.
 */
package net.talbenix.blockcraft.model;

import java.util.List;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.display_lwjgl.DrawData;

public abstract class Shape extends Model {
    private static final long serialVersionUID = -336501426160647615L;

    private final static double[][] TEX_GRAY = {
            {255, 128, 140, 140, 140, 230, 153, 248},
            {255, 128, 140, 140, 140, 230, 153, 248},
            {153, 76, 64, 108, 64, 116, 91, 128},
            {153, 76, 64, 108, 64, 116, 91, 128}
    };

    /**
     * Sized by the constructor's vertexNum; the subclass fills vertex_local, and confirmCoordinate
     * transforms its first getPointNum entries into this array.
     */
    private final MutVector[] vertex_global;
    protected MutVector[] vertex_local;

    public Shape(int vertexNum) {
        super();
        vertex_global = new MutVector[vertexNum];
        for (int i = 0; i < vertexNum; ++i) {
            vertex_global[i] = MutVector.getNew();
        }
    }

    protected abstract int getPointNum();

    protected abstract int getFacesNum();

    /**
     * Three indices per face, numbering drawn vertices, which getVertexMap turns into
     * vertex_global slots.
     */
    protected abstract int[] getFaces();

    //面ごとに5要素です
    protected abstract int[] getTexCoords();

    //描画する頂点の数です
    protected abstract int getVertexNum();

    //描画頂点の番号から vertex_global の添字への対応です
    protected abstract int[] getVertexMap();

    protected final Vector[] getVertexGlobal() {
        return vertex_global;
    }

    public double getFaceGray(int index) {
        // The first two of a face's five entries pick the TEX_GRAY row and column; face 2 reads
        // texCoords[10] and texCoords[11]. A shape without texture data yields 0.
        int[] texCoords = getTexCoords();
        if (texCoords == null)
            return 0;
        return TEX_GRAY[texCoords[index * 5]][texCoords[index * 5 + 1]];
    }

    public Vector[] getFacesArray() {
        final int[] facesBuffer = getFaces();
        final int faceNum = getFacesNum();
        final int[] vertexMap = getVertexMap();

        // Three slots per face: face i fills resultArr[3i] to resultArr[3i+2] with shared
        // vertex_global objects rather than copies.
        Vector[] resultArr = new Vector[faceNum * 3];
        for (int i = 0; i < faceNum; ++i) {
            resultArr[i * 3] = vertex_global[vertexMap[facesBuffer[i * 3]]];
            resultArr[i * 3 + 1] = vertex_global[vertexMap[facesBuffer[i * 3 + 1]]];
            resultArr[i * 3 + 2] = vertex_global[vertexMap[facesBuffer[i * 3 + 2]]];
        }
        return resultArr;
    }

    @Override
    public void putDrawData(DrawData data) {
        // Called before any vertex is added, so the triangle indices below count from this shape's
        // first vertex.
        data.setVertexFirst();

        final int[] facesBuffer = getFaces();
        final int faceNum = getFacesNum();
        final int[] vertexMap = getVertexMap();
        final int vertexNum = getVertexNum();
        final int[] texcoord = getTexCoords();

        for (int i = 0; i < vertexNum; ++i)
            data.addVertex(getVertexGlobal()[vertexMap[i]]);
        for (int i = 0; i < faceNum; ++i)
            data.addTriangle(facesBuffer[i * 3], facesBuffer[i * 3 + 1], facesBuffer[i * 3 + 2],
                    texcoord[i * 5], texcoord[i * 5 + 1],
                    texcoord[i * 5 + 2], texcoord[i * 5 + 3],
                    texcoord[i * 5 + 4] == 1);
    }

    @Override
    public void confirmCoordinate() {
        confirmGlobal();
        for (int i = 0; i < getPointNum(); ++i)
            LocalToGlobalCoord(vertex_global[i], vertex_local[i]);
    }

    @Override
    public void setBound() {
        bound.reset();
        // Covers every slot of vertex_global, including slots past getPointNum that
        // confirmCoordinate does not update.
        for (Vector vec : vertex_global)
            bound.set(vec);
    }

    @Override
    protected final void onTouchTest(Model another, List<TouchInfo> list) {
        // A shape never touches itself, which lets onShapeTouchTest assume another != this.
        if (another == this)
            return;

        if (another instanceof Shape)
            onShapeTouchTest((Shape) another, list);
        else if (another.hasCollider()) {
            ((ModelGroup) another).getAllChildren().stream()
                    .forEach(model -> touchTest(model, list));
        }
    }

    //shape != this が保証された状態で呼ばれます.
    protected void onShapeTouchTest(Shape another, List<TouchInfo> list) {
        TouchTester.testShape(this, another, list);
    }

}
