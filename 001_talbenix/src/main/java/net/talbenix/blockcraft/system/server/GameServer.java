/*
 * Builds a world from the map chosen by Main.mapName and registers its models with a ModelHost and
 * a physics parent. It then accepts players on a background thread. Each accepted PlayerConnection
 * is queued in playerUpdate and later moved into players by the frame loop, which also gives it a
 * camera slot and its own sending thread. run repeats frame forever: five physics steps, applying
 * each player's keys, copying camera centres and changed coordinate systems into syncObj, then
 * sleeping out the rest of about 16 ms. syncObj is the state shared with the player threads, which
 * read it through getCSAndCamera under the same lock.
 */
package net.talbenix.blockcraft.system.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.talbenix.blockcraft.AdventureMap1;
import net.talbenix.blockcraft.MapBuilder;
import net.talbenix.blockcraft.MiniRoboConMap;
import net.talbenix.blockcraft.RoboConMapA1;
import net.talbenix.blockcraft.RoboConMapA2;
import net.talbenix.blockcraft.RoboConMapA3;
import net.talbenix.blockcraft.TutorialMap;
import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.compiler.CompileException;
import net.talbenix.blockcraft.game.ModelHost;
import net.talbenix.blockcraft.game.Parts;
import net.talbenix.blockcraft.model.CoordinateSystem;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.ModelGroup;
import net.talbenix.blockcraft.phisics.PhisicsParent;
import net.talbenix.blockcraft.phisics.WorldObject;
import net.talbenix.blockcraft.system.Main;

/**
 * サーバーの根幹の部分，この部分からプレイヤーの接続を受け付けるsocketを作成
 */
public class GameServer implements Runnable{
	/**
	 * 1フレームあたりの物理演算の回数
	 */
	public static final int FRAME_NUM = 5;
	private final int port;
	private final MapBuilder mapBuilder;
	private final WorldObject world;

	/**
	 * Holds the copies of coordinate systems sent to clients and one camera position per player
	 * id; every access to these lists happens while holding this object's lock.
	 */
	private static class CoordinateSystemAndCamera{
		private final List<CoordinateSystem> csList = new ArrayList<>();
		private final List<MutVector> cameras = new ArrayList<>();
	}
	/**
	 * Hand-off between the accepting thread and the frame loop: newPlayer collects joined
	 * connections, and updated tells frame that a join or a disconnect is pending.
	 */
	private static class PlayerUpdate{
		private volatile boolean updated = false;
		private final List<PlayerConnection> newPlayer = new ArrayList<>();
	}

	private final ModelHost mh = new ModelHost();
	private final PhisicsParent phisics = new PhisicsParent();
	private final CoordinateSystemAndCamera syncObj = new CoordinateSystemAndCamera();
	private final PlayerUpdate playerUpdate = new PlayerUpdate();

	/**
	 * Indexed by player id; a disconnected player's slot is set to null rather than removed, so
	 * later players keep their positions, matching the cameras list.
	 */
	private final List<PlayerConnection> players = new ArrayList<>();

	public GameServer(int port) {
		this.port = port;

		// An unknown map name falls back to the tutorial map; the names do not match the classes
		// one to one, for example RoboConMap0 builds RoboConMapA2.
		switch(Main.mapName) {
		case "TutorialMap" : mapBuilder = new TutorialMap(); break;
		case "TestMap1" : mapBuilder = new AdventureMap1(); break;
		case "RoboConMap0" : mapBuilder = new RoboConMapA2(); break;
		case "RoboConMap1" : mapBuilder = new RoboConMapA3(); break;
		case "MiniRoboConMap" : mapBuilder = new MiniRoboConMap(); break;
		case "RoboConMapA1" : mapBuilder = new RoboConMapA1(); break;
		default : mapBuilder = new TutorialMap(); break;
		}
		world = mapBuilder.make();

		init();
	}

	private void init(){
		System.out.println("server init");
		mh.addModels(world);
		phisics.addObject(world);
		for(WorldObject wo : mapBuilder.makeObjects()){
			// Null entries from makeObjects are skipped.
			if(wo != null){
				mh.addModels(wo);
				phisics.addObject(wo);
			}
		}
		mh.confirmCoordinate();
		// Copies every Parts coordinate system into csList and clears each model's changed flag,
		// so updateCSList in later frames recopies only the systems that change again.
		addToCSList(mh);
		try {
			// If the port cannot be opened, the error is only printed and no accept thread starts,
			// but frames still run.
			ServerSocket server = new ServerSocket(port);
			(new Thread(()->waitPlayers(server))).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void run() {
		System.out.println("server run");
		while(true){
			frame();
		}
	}

	/**
	 * Walks the model tree depth first; only Parts get a copy in csList, but every model's changed
	 * flag is cleared, groups included.
	 */
	private void addToCSList(Model model){
		model.getCoordinateSystem().setChangedToFalse();
		synchronized (syncObj) {
			if(model instanceof Parts) {
				CoordinateSystem cs = new CoordinateSystem(-1);
				cs.set(model.getCoordinateSystem());
				syncObj.csList.add(cs);
			}
		}
		if(model instanceof ModelGroup){
			((ModelGroup)model).getAllChildren().stream().forEachOrdered(m -> addToCSList(m));
		}
	}

	private void waitPlayers(ServerSocket server){
		// nextId grows only on a successful join, so it equals the index the connection gets in
		// players and cameras.
		int nextId = 0;
		while(true){
			// acceptPlayer blocks until a client connects; a failed join returns null, and the
			// same id is offered to the next client.
			PlayerConnection pc = acceptPlayer(server, nextId);
			if(pc != null){
				nextId++;
				// updated is set under the lock; frame reads the volatile flag first without
				// locking and takes the lock only before updatePlayer.
				synchronized (playerUpdate) {
					playerUpdate.updated = true;
					playerUpdate.newPlayer.add(pc);
				}
			}
		}
	}

	/**
	 * プレイヤー(中身はMachine)を接続し，
	 * @param server 受付をするServerSocket
	 * @param id 作成するPlayerConnectionにつけるid
	 * @return プレイヤーが正常に接続できた場合はそのPlayerConnection，それ以外はnullが返される
	 */
	private PlayerConnection acceptPlayer(ServerSocket server, int id){
		PlayerConnection con;
		try {
			Socket socket = server.accept();
			con = new PlayerConnection(socket, this, id);
			// Places the machine at the map's start position and rotation and gives it the map's
			// restart points before it joins the world.
			con.getMachine().setFirstPlace(mapBuilder.getFirstPlace(), mapBuilder.getFirstRotate());
			con.getMachine().setRestartPlaces(mapBuilder.getRestartPlaces(), mapBuilder.getRestartRotates());
			con.getMachine().moveP(mapBuilder.getFirstPlace());
			con.getMachine().rotateP(mapBuilder.getFirstPlace(), mapBuilder.getFirstRotate(), mapBuilder.getFirstRotate().getSize());
		} catch (IOException e) {
			e.printStackTrace();
			con = null;
		} catch (CompileException e) {
			System.out.println("Not joined : compile error");
			con = null;
		}

		return con;
	}

	/**
	 * プレイヤーの接続状況を更新させるフラッグをセットする
	 */
	public void removePlayer(){
		// Only raises the flag; the next frame's updatePlayer finds the connections whose running
		// is false.
		synchronized (playerUpdate) {
			playerUpdate.updated = true;
		}
	}

	private void updatePlayer(){
		// Walks backwards and nulls slots instead of removing them, so the remaining players'
		// indexes still equal their ids and their camera slots.
		for(int i = players.size()-1 ; i >= 0 ; i--){
			if(players.get(i) != null && !players.get(i).isRunning()){
				synchronized (syncObj) {
					syncObj.cameras.set(i, null);
				}
				PlayerConnection pc = players.get(i);
				players.set(i, null);
				mh.removeModel(pc.getMachine());
				phisics.removeObject(pc.getMachine());
			}
		}

		// Each new player is linked to the shared ModelHost, added to csList and physics, and
		// given one operation step before it is appended; the append order matches the ids handed
		// out in waitPlayers.
		for(PlayerConnection conn : playerUpdate.newPlayer){
			conn.getMachine().setWorld(mh);
			mh.addModels(conn.getMachine());
			addToCSList(conn.getMachine());
			phisics.addObject(conn.getMachine());
			mh.confirmCoordinate();
			conn.machineOperation(true);
			players.add(conn);
			synchronized (syncObj) {
				syncObj.cameras.add(MutVector.getNew().set(conn.getMachine().getCenter()));
			}
			// The sending thread starts only after its camera slot exists, since its run reads
			// cameras.get(id) on every loop.
			new Thread(conn).start();
		}
		playerUpdate.newPlayer.clear();

		playerUpdate.updated = false;

		// Every player, old and new, is asked to resend the whole ModelHost; sendModelHost blocks
		// until that player's thread has written it or disconnected, so this call waits for all of
		// them.
		players.parallelStream().filter(p -> p != null).forEach(p -> p.sendModelHost());
	}

	public ModelHost getModelHost() {
		return mh;
	}

	/**
	 * Passes the shared list and this player's camera to f while the lock is held, so f has to
	 * copy what it needs before it returns.
	 */
	public void getCSAndCamera(BiConsumer<List<CoordinateSystem>, MutVector> f, int playerID){
		synchronized (syncObj) {
			f.accept(syncObj.csList, syncObj.cameras.get(playerID));
		}
	}

	private void updateCSList(Model model){
		if(model.getCoordinateSystem().isChanged()){
			// indexOf relies on CoordinateSystem equality to find the copy that matches this
			// model; an unmatched system gets a new copy appended.
			int index = syncObj.csList.indexOf(model.getCoordinateSystem());
			if(index < 0){
				index = syncObj.csList.size();
				syncObj.csList.add(new CoordinateSystem(-1));
			}
			syncObj.csList.get(index).set(model.getCoordinateSystem());
		}
		if(model instanceof ModelGroup){
			((ModelGroup)model).getAllChildren().stream().forEachOrdered(m -> updateCSList(m));
		}
	}

	private void frame(){
		// Deadline 16 ms after the start: if the work takes 10 ms the frame sleeps 6 ms, and if it
		// takes 20 ms sleep is -4 and the next frame starts at once.
		long framePassed = System.currentTimeMillis() + 16;
		for(int i = 0 ; i < FRAME_NUM ; i++) {
			mh.confirmCoordinate();
			mh.setBound();
			phisics.compute();
		}

		// Keys are applied once per frame, not once per physics step.
		players.parallelStream().filter(p -> p != null).forEach(p -> p.machineOperation(true));

		synchronized (syncObj) {
			for(int i = 0 ; i < syncObj.cameras.size() ; i++){
				if(syncObj.cameras.get(i) != null){
					// cameras and players share indexes, so a non-null camera slot has a player at
					// the same index.
					syncObj.cameras.get(i).set(players.get(i).getMachine().getCenter());
				}
			}
			updateCSList(mh);
		}

		if(playerUpdate.updated) {
			synchronized (playerUpdate) {
				updatePlayer();
			}
		}

		int sleep = (int)(framePassed - System.currentTimeMillis());
		if(sleep > 0){
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
