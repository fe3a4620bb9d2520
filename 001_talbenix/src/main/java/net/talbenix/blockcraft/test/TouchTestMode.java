/*
 * Interactive test scene in which a box and a text model sit in the main model, and each frame the
 * text model's touchTest against the main model is shown as vector shapes. onFrame applies the
 * camera and derives horizontal move axes from the view direction. It then applies held keys to
 * move or turn the text model and to fly the camera, rebuilds the vector group, and refreshes
 * coordinates and bounds. Mouse movement turns the shared cameraAxis, which the next frame reads.
 */
package net.talbenix.blockcraft.test;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.ModelHost;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.Shape;
import net.talbenix.blockcraft.model.TouchInfo;
import net.talbenix.blockcraft.model.model.BoxShape;
import net.talbenix.blockcraft.model.model.TextGroup;
import net.talbenix.blockcraft.model.model.VectorShape;
import net.talbenix.blockcraft.system.Game;
import net.talbenix.blockcraft.system.GameMode;
import net.talbenix.blockcraft.system.OperationEvent;

public class TouchTestMode extends GameMode {

    /**
     * Camera position, changed only by the W/A/S/D, space and left-shift branches of keyOperation.
     */
    private final MutVector camera = MutVector.getNew().set(0.0, 10.0, -15.0);
    /**
     * View direction passed to setCamera; onMouseMove rotates it and onFrame reads its X and Z to
     * build the move axes.
     */
    private final MutVector cameraAxis = MutVector.getNew().set(0.0, 0.0, 1.0);
    /**
     * Scratch vector, overwritten on each vertical mouse move with the pitch rotation axis.
     */
    private final MutVector cameraAxis_axis = MutVector.getNew().set(0.0, 0.0, 0.0);
    
    /**
     * Unit horizontal forward and sideways directions, recomputed each frame from cameraAxis so
     * W/S and A/D follow the current facing without changing height.
     */
    private final MutVector moveAxisFront = MutVector.getNew().set(0.0, 0.0, 1.0); // 前方向
    private final MutVector moveAxisSide = MutVector.getNew().set(1.0, 0.0, 0.0); // 横方向
    
    /**
     * Text model that keyOperation moves and turns and whose touchTest results are drawn.
     */
    private Model shape;
    
    /**
     * Group holding the touch vectors; updateTestModel replaces it with a new object every frame
     * instead of clearing it.
     */
    private ModelHost tsModel = new ModelHost();

    public TouchTestMode(Game game) {
        super(game);
        // mainModel must exist before init adds models to it.
        this.mainModel = new ModelHost();
        init();
    }

    private void init() {
        Shape shape = new BoxShape(32.0f, 16.0f, 8.0f, 2, 1); // サイズ
        shape.moveP(Vector.Z_AXIS, 8.0);
        shape.moveP(Vector.X_AXIS, -12.0);
        this.mainModel.addModels(shape);
        
        this.shape = new TextGroup("test\u30c6\u30b9\u30c8\u3066\u3059\u3068", 1.0f);
        this.mainModel.addModels(this.shape);
        // tsModel is added last and is swapped out every frame by updateTestModel.
        this.mainModel.addModels(tsModel);
    }
    
    private void updateTestModel() {
        // The old vector group is taken out of mainModel before touchTest runs, so last frame's
        // shapes are not in mainModel during the test; the new group is added back afterwards.
        this.mainModel.removeModel(tsModel);
        tsModel = new ModelHost();
        // One VectorShape per TouchInfo, built from its position and vector; no touches leaves the
        // group empty.
        for (TouchInfo info : shape.touchTest(mainModel)) {
            tsModel.addModels(new VectorShape(info.getPos(), info.getVec(), 1.0));
        }
        this.mainModel.addModels(tsModel);
    }
    
    /**
     * Runs once per frame, so every step is a per-frame rate: arrows move the text model 0.2 along
     * Z or X, right shift and right control turn it 0.05 about Y in opposite directions, W/S move
     * the camera 0.45 and A/D 0.3 along the derived axes, and space or left shift raise or lower
     * it 0.3.
     */
    private void keyOperation() {
        if (this.getKeyState(OperationEvent.KeyCode.KEY_UP)) {
            shape.moveP(Vector.Z_AXIS, 0.2);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_DOWN)) {
            shape.moveP(Vector.Z_AXIS, -0.2);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_RIGHT)) {
            shape.moveP(Vector.X_AXIS, 0.2);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_LEFT)) {
            shape.moveP(Vector.X_AXIS, -0.2);
        }
        
        if (this.getKeyState(OperationEvent.KeyCode.KEY_RIGHT_SHIFT)) {
            shape.rotateL(Vector.ZERO, Vector.Y_AXIS, -0.05);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_RIGHT_CONTROL)) {
            shape.rotateL(Vector.ZERO, Vector.Y_AXIS, 0.05);
        }
        
        if (this.getKeyState(OperationEvent.KeyCode.KEY_W)) {
            camera.add(moveAxisFront, 0.45f);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_A)) {
            camera.add(moveAxisSide, -0.3f);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_S)) {
            camera.add(moveAxisFront, -0.45f);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_D)) {
            camera.add(moveAxisSide, 0.3f);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_SPACE)) {
            camera.add(Vector.Y_AXIS, 0.3f);
        }
        if (this.getKeyState(OperationEvent.KeyCode.KEY_LEFT_SHIFT)) {
            camera.add(Vector.Y_AXIS, -0.3f);
        }
    }
    
    @Override
    protected void onFrame() {
        this.setCamera(camera, cameraAxis);
        
        // Only X and Z are used, so looking up or down does not tilt movement; resize makes the
        // axis unit length, e.g. view (3, 5, 4) gives front (0.6, 0, 0.8).
        double x = cameraAxis.getX();
        double z = cameraAxis.getZ();
        moveAxisFront.set(x, 0.0, z);
        moveAxisFront.resize(1.0);
        
        // The side axis is the forward axis turned a quarter turn about Y, so it stays horizontal
        // and perpendicular to it.
        moveAxisSide.set(moveAxisFront);
        moveAxisSide.rotate(Vector.Y_AXIS, Math.PI / 2.0);

        // The axes are refreshed before the keys are applied, so movement follows this frame's
        // facing; the vectors are rebuilt after the text model has moved.
        this.keyOperation();
        this.updateTestModel();
        this.mainModel.confirmCoordinate();
        this.mainModel.setBound();
    }

    @Override
    protected void onMouseMove(float dx, float dy) {
        // Horizontal motion yaws the view about Y by dx / 500 radians, e.g. dx = 50 turns it 0.1
        // rad.
        if (dx != 0.0f) {
            cameraAxis.rotate(Vector.Y_AXIS, dx / 500.0f);
        }
        if (dy != 0.0f) {
            // Vertical motion pitches the view about the horizontal axis perpendicular to it,
            // which is found by projecting cameraAxis onto XZ and turning that projection a
            // quarter turn about Y.
            cameraAxis_axis.set(cameraAxis.getX(), 0.0, cameraAxis.getZ());
            cameraAxis_axis.rotate(Vector.Y_AXIS, Math.PI / 2.0);
            cameraAxis.rotate(cameraAxis_axis, dy / 500.0f);
        }
    }

    @Override
    protected void onMouseScroll(double delta) {}

    @Override
    protected void onMouseAction(int button, OperationEvent.Action action) {}

}
