/*
 * Starts a GameServer on a free port in a daemon thread and talks to it first as a player and then
 * as a camera. A player sends the machine text and the program text as serialized strings and gets
 * one status string for each. Then, each frame, the player sends a key-state long and reads an int
 * flag (1 means a serialized ModelHost follows), one vector, and coordinate-system updates ended
 * by id -1. A machine that does not compile is answered with its parse message, and the connection
 * is closed.
 */
package net.talbenix.blockcraft.display_lwjgl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.game.ModelHost;
import net.talbenix.blockcraft.model.CoordinateSystem;
import net.talbenix.blockcraft.system.Game;
import net.talbenix.blockcraft.system.Main;
import net.talbenix.blockcraft.system.server.GameServer;

class ClientServerTest {

	private static GameServer server;
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		// Binding port 0 lets the system choose a free port; the socket is closed again so the
		// server can take that number.
		try(ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The map has to be set before the server is built; RoboConMapA1 loads no machines,
		// according to MapObjectsTest.
		Main.mapName = "RoboConMapA1";
		server = new GameServer(port);
		Thread frames = new Thread(server);
		// As a daemon, the server thread does not keep the JVM alive after the tests finish.
		frames.setDaemon(true);
		frames.start();
	}

	@Test
	void aPlayerIsAnsweredThenReceivesTheWorldWithItsMachineAndCoordinateUpdates() throws Exception {
		try(Socket refused = new Socket("localhost", port)) {
			ObjectInputStream ois = new ObjectInputStream(refused.getInputStream());
			ObjectOutputStream oos = new ObjectOutputStream(refused.getOutputStream());
			oos.writeObject("{ NormalBlock(11 }");
			oos.writeObject("float main() {}");
			oos.flush();
			// Column 18 is the "}" that stands where a "," was expected after "11".
			assertEquals("Parse error\n\",\" not found\nat row 1, col 18\n{ NormalBlock(11 }", ois.readObject());
			// then the server hangs up, so the refused client does not wait for a game
			refused.setSoTimeout(200);
			// The 200 ms timeout makes a server that keeps the line open fail this check quickly
			// instead of hanging it.
			assertThrows(EOFException.class, ois::readInt);
		}

		long machines = countMachines(server.getModelHost());
		try(Socket socket = new Socket("localhost", port)) {
			// the order ClientMode keeps: machine text, program text, then a key state per frame
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			oos.writeObject(Game.loadFile("machine/sample.bcm"));
			oos.writeObject(Game.loadFile("machine/sample.bcp"));
			oos.flush();
			assertEquals("Machine : OK", ois.readObject());
			assertEquals("Program : OK", ois.readObject());

			ModelHost world = null;
			int updates = 0;
			// Up to 500 frames, stopping once the world has arrived and at least one coordinate
			// update has been read.
			for(int frame = 0; frame < 500 && (world == null || updates == 0); frame++) {
				oos.writeLong(0L);
				oos.flush();
				if(ois.readInt() == 1)
					world = (ModelHost) ois.readObject();
				// The vector is read only to keep the stream in step with the next fields.
				MutVector.getNew().read(ois);
				for(int id = ois.readInt(); id != -1; id = ois.readInt()) {
					new CoordinateSystem(id).read(ois);
					updates++;
				}
			}
			assertNotNull(world);
			// the refused player never joined: only this one was added
			assertEquals(machines + 1, countMachines(world));
			assertTrue(updates > 0);
		}
	}

	@Test
	void theCameraIsAcceptedAndShowsTheWorld() throws Exception {
		Main.mode = Main.Mode.CAMERA;
		Main.address = "localhost";
		Main.port = port;
		// Main's static fields point the display at this server in camera mode; frames are polled
		// every 20 ms until vertices appear.
		GameDisplay display = new GameDisplay(null);
		for(int frame = 0; frame < 500 && display.getMainDrawData().getVertexNum() == 0; frame++) {
			Thread.sleep(20);
			display.frame();
		}
		assertTrue(display.getMainDrawData().getVertexNum() > 0);
	}

	private static long countMachines(ModelHost host) {
		return host.getAllChildren().stream().filter(m -> m instanceof Machine).count();
	}
}
