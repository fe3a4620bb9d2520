/*
 * Client game mode that talks to the server over one socket with Java object streams. The
 * constructor connects and sends the machine, then starts a thread that calls receive() forever.
 * Each call sends the key bitmask, reads a new model tree when flagged, and then reads the machine
 * center and per-model coordinate systems. The render thread's onFrame places a chase camera
 * behind the machine center. The receive thread replaces mainModel, the map and the center, and
 * onFrame reads them, inside blocks synchronized on machineCenter.
 */
package net.talbenix.blockcraft.system;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.ModelHost;
import net.talbenix.blockcraft.model.CoordinateSystem;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.ModelGroup;
import net.talbenix.blockcraft.system.OperationEvent.Action;

/**
 * クライアント側のゲームモードです。サーバとモデルやゲームの情報を同期して、コマンドを送ります。
 *
 */
public class ClientMode extends GameMode {
	
	private Socket socket;
	private ObjectInputStream ois;
	private ObjectOutputStream oos;
	
	/**
	 * Also the lock shared by both threads; machineCenterBuf is filled from the stream outside the
	 * lock and then copied in, so the lock is not held during network reads.
	 */
	private MutVector machineCenter = MutVector.getNew().set(0d, 0d, -5d);
	private MutVector machineCenterBuf = MutVector.getNew().set(0d, 0d, -5d);
	private MutVector camera = MutVector.getNew().set(0d, 0d, -5d);
	protected MutVector cameraAxis = MutVector.getNew().set(0d, 0d, 1d);
	private MutVector cameraAxis_axis = MutVector.getNew().set(0d, 0d, 0d);
	/**
	 * Distance of the camera behind the machine center, kept within 15 to 50 by onMouseScroll.
	 */
	private float cameraDist = 30f;
	
	/**
	 * Lookup from model id to model, rebuilt from scratch whenever a new model tree arrives.
	 */
	private final Map<Integer, Model> modelMap = new HashMap<Integer, Model>();
	private final List<CoordinateSystem> csList = new ArrayList<CoordinateSystem>();
	
	public ClientMode(Game game) {
		super(game);
		//リモートに接続
		System.out.println("client start");
		try {
			socket = new Socket(Main.address, Main.port);
			// Disables Nagle's algorithm so the small per-cycle key-state messages go out at once
			// instead of being batched.
			socket.setTcpNoDelay(true);
			// Creating an ObjectInputStream blocks until the peer's stream header arrives, so this
			// order needs the server to set up its output stream first.
			ois = new ObjectInputStream(socket.getInputStream());
			// Only the game's own classes and the ArrayList (with its Object[] store) that holds model
			// children can be deserialized; every other class is rejected.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("net.talbenix.blockcraft.**;java.util.ArrayList;java.lang.Object;!*"));
			oos = new ObjectOutputStream(socket.getOutputStream());
			System.out.println("connected to " + socket.getInetAddress());
			sendMachine(ois, oos);
		} catch (IOException | ClassNotFoundException e) {
			System.out.println("Failed to connect.");
			System.exit(0);
		}
		// An empty model host lets onFrame and drawing run before the first tree arrives.
		mainModel = new ModelHost();
		 // The loop never returns by itself; receive ends the program with System.exit on an I/O
		 // error.
		 new Thread(() -> {
			while(true) {
				receive();
			}
		}).start();
	}
	
	/**
	 * Sends the .bcm and .bcp files named by Main.fileName as strings, then reads two String
	 * replies and prints each. The first reply not ending in "OK" goes to stderr and ends the
	 * exchange. A missing file throws FileNotFoundException, which the constructor handles as a
	 * failed connection.
	 */
	protected void sendMachine(ObjectInputStream ois, ObjectOutputStream oos) throws FileNotFoundException, IOException, ClassNotFoundException {
		
		oos.writeObject(Game.loadFile(Main.fileName + ".bcm"));
		oos.writeObject(Game.loadFile(Main.fileName + ".bcp"));
		oos.flush();
		
		for(int i=0; i<2; ++i) {
			String reply = (String) ois.readObject();
			if(!reply.endsWith("OK")) {
				System.err.println(reply);
				return;
			}
			System.out.println(reply);
		}
	}
	
	private void addToMap(Model model) {
		// Registers the model and, recursively, every child of a group; a repeated id keeps the
		// model registered last.
		modelMap.put(model.id, model);
		if(model instanceof ModelGroup)
			((ModelGroup) model).getAllChildren().stream().forEachOrdered(m -> addToMap(m));
	}
	
	/**
	 * サーバからのModelHostの受信処理をします。
	 */
	private void updateModelHost() throws IOException {
		
		ModelHost newModel = null;
		try {
			newModel = (ModelHost) ois.readObject();
		}
		catch (ClassNotFoundException e) {e.printStackTrace(); return;}
		
		// The tree is swapped in and relinked under the lock, so onFrame never confirms
		// coordinates on a half-linked tree. Parents are resolved by id: a model with parent id 3
		// gets the group stored under 3, and a negative id marks the root.
		synchronized(machineCenter) {
			mainModel = newModel;
			modelMap.clear();
			addToMap(newModel);
			modelMap.values().stream().forEach(m -> {
				if(m.getParentId() >= 0)
					m.setParent((ModelGroup) modelMap.get(m.getParentId()));});
		}
	}
	
	/**
	 * サーバからの情報を受信し、モデル同士の関係を整理します。
	 */
	private void receive() {
		// Each cycle keeps a fixed order that the server must mirror: key bitmask out, then an int
		// flag (1 means a ModelHost follows), the machine center, and id/coordinate-system pairs
		// ending with id -1.
		try {
			//サーバにコマンドを送る
			oos.writeLong(this.getFullKeyState());
			oos.flush();
			//ModelHostの受信があるかどうかチェック
			if(ois.readInt() == 1)
				updateModelHost();
			//machineModelの座標を受信
			machineCenterBuf.read(ois);
			//各要素の座標系を受信し、その順番通りにcsListに格納
			int id;
			for(id=ois.readInt(); id!=-1; id=ois.readInt()) {
				CoordinateSystem cs = new CoordinateSystem(id);
				cs.read(ois);
				csList.add(cs);
			}
			//座標の更新
			synchronized(machineCenter) {
				machineCenter.set(machineCenterBuf);
				// Coordinate systems whose id is not in the map are skipped.
				for(CoordinateSystem cs : csList)
					if(modelMap.containsKey(cs.getId()))
						modelMap.get(cs.getId()).setCoordinateSystem(cs);
			}
			csList.clear();
		}
		catch (IOException e) {
			System.out.println("disconnected from server");
			System.out.println(e.getLocalizedMessage());
			System.exit(-1);
		}
	}
	
	@Override
	protected void onFrame() {
		synchronized(machineCenter) {
			// The camera sits 5 above the center and cameraDist back along the view direction; for
			// example, center (0,0,-5), direction (0,0,1) and distance 30 give (0,5,-35).
			camera.set(machineCenter);
			camera.add(Vector.Y_AXIS, 5d);
			camera.add(cameraAxis, -cameraDist);
			setCamera(camera, cameraAxis);
			mainModel.confirmCoordinate();
		}
	}
	
	@Override
	protected void onMouseMove(float dx, float dy) {
		// Horizontal movement turns the view about Y by dx/500 radians, so 500 units is about one
		// radian.
		if(dx != 0f)
			cameraAxis.rotate(Vector.Y_AXIS, dx/500f);
		if(dy != 0f) {
			// Pitch stops once the view is within 0.99 of straight up or down and the movement
			// would push it further.
			if((cameraAxis.getY() < -0.99d && dy>0f) || (cameraAxis.getY() > 0.99d && dy<0f))
				return;
			// The pitch axis is the horizontal perpendicular to the view direction.
			cameraAxis_axis.set(cameraAxis.getX(), 0d, cameraAxis.getZ());
			cameraAxis_axis.rotate(Vector.Y_AXIS, Math.PI/2d);
			cameraAxis.rotate(cameraAxis_axis, dy/500f);
		}
	}
	
	@Override
	protected void onMouseScroll(double amount) {
		// Each scroll unit moves the camera 2 closer; for example, distance 30 with amount 1
		// becomes 28, and results outside 15 to 50 are clamped.
		cameraDist += -amount*2d;
		if(cameraDist < 15f)
			cameraDist = 15f;
		if(cameraDist > 50f)
			cameraDist = 50f;
	}
	
	@Override
	protected void onMouseAction(int button, Action action) {
	}
}
