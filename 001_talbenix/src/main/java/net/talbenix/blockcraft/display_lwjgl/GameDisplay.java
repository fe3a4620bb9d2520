/*
 * Connects the game logic to the renderer. It creates the Game, forwards window, key, mouse and
 * scroll events to it, and holds two DrawData sets that the game fills, one for the world and one
 * for the UI. Before each of GLMain's two draws, setDrawData picks one set, aims the camera and
 * light for it and copies its arrays into shared NIO buffers, which GLMain then uploads. The NIO
 * buffers and each DrawData are sized from INDEX_SIZE, so one set's filled data always fits.
 */
package net.talbenix.blockcraft.display_lwjgl;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.system.Game;
import net.talbenix.blockcraft.system.OperationEvent;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

/**
 * ゲームのディスプレイ用オブジェクト。
 */
public class GameDisplay {
    private static final boolean SHOW_FPS = false;
    /**
     * Capacity of each DrawData, counted both in vertices and in index entries.
     */
    private static final int INDEX_SIZE = 100000;

    /** game object */
    private final Game game;
    private final GLMain main;

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer normalBuffer;
    private final FloatBuffer texcoordBuffer;
    private final FloatBuffer texcoordRepeatBuffer;
    private final IntBuffer indexBuffer;
    /**
     * Reused direct buffer that getModelView fills with the current matrix on each call.
     */
    private final FloatBuffer modelViewBuffer = BufferUtils.createFloatBuffer(16);

    /** Part of the camera. */
    private final Matrix4f matModelView;
    private final MutVector look = MutVector.getNew();
    /**
     * The light sits at this fixed offset from the active camera, e.g. a camera at (0, 0, 0) puts
     * it at (2000, 8000, -4000).
     */
    private final Vector light_relative = MutVector.getNew().set(2000, 8000, -4000);
    private final MutVector light = MutVector.getNew().set(0, 0, 0);
    private final MutVector cameraPos = MutVector.getNew();

    /** Objects to be drawn */
    private final DrawData mainDrawData = new DrawData(INDEX_SIZE);
    private final MutVector mainCameraPos = MutVector.getNew();
    private final MutVector mainCameraAxis = MutVector.getNew();

    private final DrawData uiDrawData = new DrawData(INDEX_SIZE);
    /**
     * The UI camera is fixed, so UI geometry is placed in a space that never moves with the world
     * camera.
     */
    private final Vector uiCameraPos = MutVector.getNew().set(0, 0, -785);
    private final Vector uiCameraAxis = MutVector.getNew().set(0,0, 1);

    /**
     * The set chosen by the latest setDrawData; getVertexNum and getIndexNum read from it.
     */
    private DrawData drawData;

    private long time = System.nanoTime();
    private long frameCount = 0;

    GameDisplay(GLMain main) {
        // Float capacities follow DrawData: three per vertex for positions and normals, two per
        // vertex for both texture coordinate sets.
        vertexBuffer = BufferUtils.createFloatBuffer(INDEX_SIZE * 3);
        normalBuffer = BufferUtils.createFloatBuffer(INDEX_SIZE * 3);
        texcoordBuffer = BufferUtils.createFloatBuffer(INDEX_SIZE * 2);
        texcoordRepeatBuffer = BufferUtils.createFloatBuffer(INDEX_SIZE * 2);
        indexBuffer = BufferUtils.createIntBuffer(INDEX_SIZE);
        matModelView = new Matrix4f().lookAt(100, 100, 200, 0, 0, 0, 0, 1, 0).scale(25);
        light.add(light_relative);

        // Game receives this object and is created before main is assigned, so main is still null
        // until the constructor returns.
        game = new Game(this);

        this.main = main;
    }

    /** Update frame. */
    void frame() {
        game.frame();
    }

    /**
     * 描画用データを削除する。
     */
    public void resetDrawData() {
        mainDrawData.reset();
        uiDrawData.reset();
    }

    /**
     * ゲームの描画処理を行うクラス、シーンから使用する。
     *
     * @return ゲームの描画データを追加するクラス
     */
    public DrawData getMainDrawData() {
        return mainDrawData;
    }

    /**
     * UI 用の描画処理を行うクラス、シーンから使用する。
     *
     * @return UI の描画データを追加するクラス
     */
    public DrawData getUIDrawData() {
        return uiDrawData;
    }

    void setDrawData(boolean main) {
        // True picks the world set with the camera the game set through setMainCamera; false picks
        // the UI set with its fixed camera.
        if (main) {
            drawData = mainDrawData;
            this.setCamera(mainCameraPos, mainCameraAxis);
        } else {
            drawData = uiDrawData;
            this.setCamera(uiCameraPos, uiCameraAxis);
        }
        // Copying must follow the camera setup in this call and come before GLMain's upload for
        // the same pass.
        this.putDrawData();
    }

    private void putDrawData() {
        // clear rewinds position to 0 and limit to capacity, each put then writes the filled
        // prefix, and flip sets the limit to what was written, so the upload sends only this
        // pass's data.
        vertexBuffer.clear();
        normalBuffer.clear();
        texcoordBuffer.clear();
        texcoordRepeatBuffer.clear();
        indexBuffer.clear();

        drawData.setVertexToBuffer(vertexBuffer);
        vertexBuffer.flip();
        drawData.setNormalToBuffer(normalBuffer);
        normalBuffer.flip();
        drawData.setTextureToBuffer(texcoordBuffer);
        texcoordBuffer.flip();
        drawData.setTextureRepeatToBuffer(texcoordRepeatBuffer);
        texcoordRepeatBuffer.flip();
        drawData.setIndexToBuffer(indexBuffer);
        indexBuffer.flip();
    }

    int getVertexNum() {
        // Returns a float count, three per vertex, taken from the set in drawData.
        return drawData.getVertexNum();
    }

    int getIndexNum() {
        return drawData.getIndexNum();
    }

    FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    FloatBuffer getNormalBuffer() {
        return normalBuffer;
    }

    FloatBuffer getTexCoordBuffer() {
        return texcoordBuffer;
    }

    FloatBuffer getTexCoordRepeatBuffer() {
        return texcoordRepeatBuffer;
    }

    IntBuffer getIndexBuffer() {
        return indexBuffer;
    }

    /**
     * メインカメラの向き、座標を変更する。
     *
     * @param pos カメラのワールド座標
     * @param look 見ている方向, 長さは影響されない
     */
    public void setMainCamera(Vector pos, Vector look) {
        mainCameraPos.set(pos);
        mainCameraAxis.set(look);
    }

    private void setCamera(Vector pos, Vector look) {
        cameraPos.set(pos);
        // The look-at target is built from pos and the direction by add(look, 100).
        this.look.set(pos);
        this.look.add(look, 100);
        // setLookAt replaces the whole matrix, so the constructor's starting matrix and scale are
        // gone after the first pass; Z values are negated as in DrawData.addVertex.
        matModelView.setLookAt(
                (float)pos.getX(), (float)pos.getY(), (float)-pos.getZ(),
                (float)this.look.getX(), (float)this.look.getY(), (float)-this.look.getZ(),
                0, 1, 0);
        // Moves the light with the camera so that it keeps the same offset from the viewer.
        light.set(pos);
        light.add(light_relative);
    }

    Vector getLightPos() {
        return light;
    }

    FloatBuffer getModelView() {
        // The matrix goes into the shared modelViewBuffer, which is overwritten on the next call.
        return matModelView.get(modelViewBuffer);
    }

    Vector getCameraPos() {
        return cameraPos;
    }

    /**
     * カーソルの表示を変更する。
     *
     * @param flag カーソルを表示する
     */
    public void showPointer(boolean flag) {
        main.showPointer(flag);
    }

    void sizeChanged(int width, int height) {
        game.sizeChanged(width, height);
    }

    void mouseMove(float x, float y) {
        game.mouseMove(x, y);
    }

    void keyEvent(int key, int action) {
        // Key repeats count as presses, so a held key keeps reporting down; any other action is
        // ignored.
        if (action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT) {
            game.keyEvent(true, key);
        } else if (action == GLFW.GLFW_RELEASE) {
            game.keyEvent(false, key);
        }
    }

    void mouseScroll(double offset) {
        game.mouseScroll(offset);
    }

    void mouseAction(int button, int action) {
        // Only press and release are passed on; any other action code is dropped.
        if (action == GLFW.GLFW_PRESS) {
            game.mouseAction(button, OperationEvent.Action.PRESS);
        } else if (action == GLFW.GLFW_RELEASE) {
            game.mouseAction(button, OperationEvent.Action.RELEASE);
        }
    }
}
