/*
 * Handles one client. The constructor reads a machine text and a program text, compiles both and
 * replies with status strings. On a compile error it refuses the player by closing the socket and
 * rethrowing. run, on its own thread, loops about every 16 ms: it copies the server's shared
 * coordinate systems and this player's camera, reads the client's key state, and writes one frame.
 * The server's frame loop applies keyState through machineOperation and requests a full ModelHost
 * resend with sendModelHost, which waits on a flag that run clears.
 */
package net.talbenix.blockcraft.system.server;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.compiler.CompileException;
import net.talbenix.blockcraft.compiler.MachineCompiler;
import net.talbenix.blockcraft.compiler.Program;
import net.talbenix.blockcraft.compiler.ProgramCompiler;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.model.CoordinateSystem;
import net.talbenix.blockcraft.system.MachineChecker;

/**
 * サーバー側の，プレイヤーとの通信の窓口にあたる部分，と同時にプレイヤーが動かすMachine
 */
public class PlayerConnection implements Runnable {

	private final GameServer server;
	private final Socket socket;
	private final ObjectInputStream ois;
	private final ObjectOutputStream oos;
	private final MutVector camera = MutVector.getNew();
	private final Machine machine;
	private final int id;

	/**
	 * Private copies of the server's coordinate systems; each copy's changed flag decides whether
	 * it is sent, and the flag is cleared after sending.
	 */
	private final List<CoordinateSystem> csList = new ArrayList<>();

	/**
	 * Last key bits read from the client, written by run and read on the server's frame thread.
	 */
	private volatile long keyState = 0;
	private volatile boolean running = true;
	private volatile boolean sendModelHost = false;

	public PlayerConnection(Socket socket, GameServer server, int id) throws IOException, CompileException {
		this.server = server;
		this.id = id;
		this.socket = socket;
		// Turns off Nagle's algorithm so the small per-frame messages are sent without delay.
		socket.setTcpNoDelay(true);
		// The output stream is created before the input stream, because ObjectInputStream's
		// constructor waits for the peer's stream header.
		this.oos = new ObjectOutputStream(socket.getOutputStream());
		this.ois = new ObjectInputStream(socket.getInputStream());
		// Only String objects may be deserialized; the filter rejects every other class.
		this.ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));

		System.out.println("connected from " + socket.getInetAddress());

		// Machineの作成
		String machineText = null;
		String programText = null;
		try {
			machineText = (String)ois.readObject();
			programText = (String)ois.readObject();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			machine = MachineCompiler.compile(machineText);
		} catch (CompileException e) {
			// The error detail is sent to the client before rethrowing, so the client learns why
			// it was refused. Closing the socket then ends the client's wait for the game.
			oos.writeObject(e.getDetailMessage(machineText));
			socket.close();
			throw e;
		}
		MachineChecker mc = new MachineChecker(machine);
		// A failed check is only a warning; the player still joins.
		if(mc.check())
			oos.writeObject("Machine : OK");
		else
			oos.writeObject("Machine : !!- Warning: " + mc.getMessage() + " -!! OK");
		try {
			Program prog = ProgramCompiler.compile(programText);
			prog.setMachine(machine);
			machine.setKeyOperation(prog);
		} catch (CompileException e){
			oos.writeObject(e.getDetailMessage(programText));
			socket.close();
			throw e;
		}
		oos.writeObject("Program : OK");

		oos.flush();
	}

	public int getID(){
		return id;
	}

	public Machine getMachine(){
		return machine;
	}

	public void machineOperation(boolean involveQueue){
		machine.keyOperation(keyState, involveQueue);
	}

	public boolean isRunning(){
		return running;
	}

	/**
	 * Waits until run has written the ModelHost. If the connection ends, run clears running and
	 * this returns.
	 */
	public void sendModelHost(){
		if(!running)
			return;
		sendModelHost = true;
		while(sendModelHost && running){
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		while(running){
			long framePassed = System.currentTimeMillis() + 16;
			server.getCSAndCamera(
					(lis, c) -> {
						for(CoordinateSystem cin : lis){
							// Matches by CoordinateSystem equality; unseen ones get a new copy
							// appended, so the list only grows.
							int index = csList.indexOf(cin);
							if(index < 0){
								index = csList.size();
								csList.add(new CoordinateSystem(-1));
							}
							csList.get(index).set(cin);
						}
						camera.set(c);
					}
			, id);
			try {
				// Blocks until the client sends its key state, so the client's messages pace this
				// loop.
				keyState = ois.readLong();
				// Frame layout: an int flag (1 followed by the ModelHost, or 0), then the camera,
				// then an id and data for each changed coordinate system, ended by -1.
				if(sendModelHost){
					oos.writeInt(1);
					oos.writeObject(server.getModelHost());
					sendModelHost = false;
				}
				else
					oos.writeInt(0);
				synchronized (camera) {
					camera.write(oos);
				}

				for(CoordinateSystem cs : csList){
					if(cs.isChanged()){
						oos.writeInt(cs.getId());
						cs.write(oos);
						cs.setChangedToFalse();
					}
				}
				oos.writeInt(-1);

				oos.flush();
				// reset clears the stream's record of written objects, so a later ModelHost is
				// written in full again instead of as a back reference.
				oos.reset();
			} catch (IOException e) {
				break;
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
		// Clearing both flags releases a frame thread waiting in sendModelHost; removePlayer then
		// lets the next frame drop this player.
		running = false;
		sendModelHost = false;
		try {
			socket.close();
		} catch (IOException e) {}
		System.out.println("player" + id + " disconnected");
		server.removePlayer();
	}
}
