/*
 * Free-flying camera client that connects like its parent but sends an empty machine "{}" and a
 * program with an empty main, then discards the server's two replies without checking them. Each
 * frame it first runs the parent's frame step, then moves its own camera point with W/A/S/D, Space
 * and Left Shift along axes built from the view direction.
 */
package net.talbenix.blockcraft.system;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.system.OperationEvent.KeyCode;

public class CameraClientMode extends ClientMode {
	
	/**
	 * Distance moved per frame while a key is held: 4 forward or back, 3 sideways or vertically.
	 */
	private static final double MOVE_SPEED_F = 4d, MOVE_SPEED_S = MOVE_SPEED_F*0.75d;
	
	/**
	 * Own camera point, starting at the origin; the parent's camera field is private and is
	 * recomputed from the machine center each frame.
	 */
	private final MutVector camera = MutVector.getNew().set(Vector.ZERO);
	
	private final MutVector moveAxisFront = MutVector.getNew().set(0, 0, 1);
	private final MutVector moveAxisSide = MutVector.getNew().set(1, 0, 0);
	
	public CameraClientMode(Game game) {
		
		super(game);
		
	}
	
	@Override
	protected void sendMachine(ObjectInputStream ois, ObjectOutputStream oos) throws FileNotFoundException, IOException, ClassNotFoundException {
		
		oos.writeObject("{}");
		oos.writeObject("float main(){}");
		oos.flush();
		
		//サーバからの返答は読み捨てる
		for(int i=0; i<2; ++i) {
			ois.readObject();
		}
	}
	
	@Override
	protected void onFrame() {
		
		super.onFrame();
		
		double x = cameraAxis.getX();
		double z = cameraAxis.getZ();
		// The view direction is flattened onto the horizontal plane, so W and S never change
		// height; only Space and Shift do.
		moveAxisFront.set(x, 0d, z);
		moveAxisFront.resize(1d);
		moveAxisSide.set(moveAxisFront);
		// The side axis is the front axis turned a quarter turn about Y.
		moveAxisSide.rotate(Vector.Y_AXIS, Math.PI/2d);
		
		if(getKeyState(KeyCode.KEY_W))
			camera.add(moveAxisFront, MOVE_SPEED_F);
		if(getKeyState(KeyCode.KEY_A))
			camera.add(moveAxisSide, -MOVE_SPEED_S);
		if(getKeyState(KeyCode.KEY_S))
			camera.add(moveAxisFront, -MOVE_SPEED_F);
		if(getKeyState(KeyCode.KEY_D))
			camera.add(moveAxisSide, MOVE_SPEED_S);
		if(getKeyState(KeyCode.KEY_SPACE))
			camera.add(Vector.Y_AXIS, MOVE_SPEED_S);
		if(getKeyState(KeyCode.KEY_LEFT_SHIFT))
			camera.add(Vector.Y_AXIS, -MOVE_SPEED_S);
		
		// Called after super.onFrame, so this position replaces the chase camera that the parent
		// set.
		setCamera(camera, cameraAxis);
	}
	
}
