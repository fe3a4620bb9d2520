/*
 * Entry point that reads options as flag and value pairs into static settings, which Game and
 * ClientMode read. It then starts what the mode needs: a server thread for play and server, the
 * display loop for the graphical modes, and the program editor for program. Play runs both the
 * server and a client in this process.
 */
package net.talbenix.blockcraft.system;

import net.talbenix.blockcraft.display_lwjgl.GLMain;
import net.talbenix.blockcraft.editer.Editer;
import net.talbenix.blockcraft.system.server.GameServer;

public class Main {
	public static enum Mode{PLAY, JOIN, EDIT, PROGRAM, SERVER, CAMERA, TEST};
	
	public static String address = "localhost";
	public static int port = 51225;
	public static Mode mode = null;
	public static String fileName = null;
	public static String mapName = "TutorialMap";
	
	public static void main(String[] args) {
		// Every option takes one value, so the count must be even; for example, "-m play -f car"
		// is four arguments.
		if(args.length < 2 || args.length % 2 != 0) {
			System.out.print("usage:\n -m       mode select\n          [play, join, edit, program, server, camera, test]\n -a       address\n -p       port\n -f       machine name\n");
			return;
		}
		int argp = 0;
		while(argp < args.length) {
			switch(args[argp]) {
				case "-a" :
					address = args[++argp];
					break;
				case "-p" :
					port = Integer.parseInt(args[++argp]);
					break;
				case "-m" :
					// An unknown mode name stops startup; setMode has already printed the reason.
					if(setMode(args[++argp]))
						break;
					else
						return;
				case "-f" :
					fileName = args[++argp];
					break;
				case "-map" :
					mapName = args[++argp];
					break;
				default :
					System.out.println("unknown option: '" + args[argp]+"'");
					return;
			}
			// Steps past the value; each case already moved argp onto it.
			++argp;
		}
		if(mode == null) {
			System.out.println("mode is not selected");
			return;
		}
		// These modes load machine files named by -f; camera, test and server run without one.
		if((mode == Mode.PLAY || mode == Mode.JOIN || mode == Mode.EDIT || mode == Mode.PROGRAM) && fileName == null) {
			System.out.println("machine is not selected");
			return;
		}
		if(mode == Mode.PLAY || mode == Mode.SERVER) {
			// The server gets its own thread, started before the display loop, so a play client in
			// this process can connect to it.
			Thread server = new Thread(new GameServer(port));
			server.start();
		}
		if(mode == Mode.PLAY || mode == Mode.JOIN || mode == Mode.EDIT || mode == Mode.CAMERA || mode == Mode.TEST)
			GLMain.runLoop();
		if(mode == Mode.PROGRAM)
				new Editer().show(fileName+".bcp");
	}
	
	/**
	 * Matches lowercase mode names exactly; on false the caller ends main.
	 */
	private static boolean setMode(String str) {
		switch(str){
			case "play" :
				mode = Mode.PLAY;
				return true;
			case "join" :
				mode = Mode.JOIN;
				return true;
			case "edit" :
				mode = Mode.EDIT;
				return true;
			case "program" :
				mode = Mode.PROGRAM;
				return true;
			case "server" :
				mode = Mode.SERVER;
				return true;
			case "camera" :
				mode = Mode.CAMERA;
				return true;
			case "test" :
				mode = Mode.TEST;
				return true;
			default :
				System.out.println("unknown mode: '" + str +"'");
				return false;
		}
	}
}
