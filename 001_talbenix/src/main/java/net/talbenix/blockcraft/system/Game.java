/*
 * Bridges the display and the active game mode. The constructor picks the mode from Main.mode.
 * Display callbacks update a key bitmask or go to the mode, and mouse movement and scrolling are
 * dropped while the menu is open. frame() toggles the menu on Escape, runs the mode's frame step,
 * and rebuilds draw data from the mode's models. It then clears the keys listed in resetKeys.
 */
package net.talbenix.blockcraft.system;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.display_lwjgl.GameDisplay;
import net.talbenix.blockcraft.system.OperationEvent.Action;
import net.talbenix.blockcraft.system.OperationEvent.KeyCode;
import net.talbenix.blockcraft.test.TouchTestMode;

/**
 * Mainとdisplayの通信および、操作をゲームモードに伝えることをするクラスです。
 */
public class Game {
	
	private GameDisplay display;
	
	/**
	 * One bit per key, packed and read through OperationEvent.
	 */
	private long keyState = 0L;
	private boolean isInMenu = false;
	
	private GameMode mode;
	
	/**
	 * Keys cleared after every frame, so each press is seen for one frame; keyInit always adds
	 * Escape.
	 */
	private KeyCode[] resetKeys = new KeyCode[0];
	
	public Game(GameDisplay target) {
		display = target;
		// PROGRAM and SERVER fall through to the error exit with status 1.
		switch(Main.mode) {
			case PLAY :
			case JOIN :
				mode = new ClientMode(this);
				break;
			case EDIT :
				mode = new EditMode(this);
				break;
			case CAMERA :
				mode = new CameraClientMode(this);
				break;
			case TEST :
				mode = new TouchTestMode(this);
				break;
			case PROGRAM :
			case SERVER :
			default :
				System.out.println("error: unknown mode");
				System.exit(1);
		}
	}
	
	/**
	 * 毎フレーム呼び出されるべきメソッドです。
	 * メニューの切り替え、ゲームモードの処理、描画データの更新をします。
	 */
	public void frame() {
		// Escape's bit is cleared at the end of every frame, so each press event toggles the menu
		// once rather than every frame while held.
		if(getKeyState(KeyCode.KEY_ESCAPE)) {
			if(isInMenu) {
				isInMenu = false;
				display.showPointer(false);
			}
			else {
				isInMenu = true;
				display.showPointer(true);
			}
		}
		mode.onFrame();
		display.resetDrawData();
		mode.putDrawData(display.getMainDrawData(), display.getUIDrawData());
		// Cleared only after the mode has run, so the mode still sees this frame's presses of
		// these keys.
		for(KeyCode kc : resetKeys)
			keyState = OperationEvent.setKey(keyState, kc.code, false);
	}
	
	void setCamera(Vector pos, Vector dir) {
		display.setMainCamera(pos, dir);
	}
	
	void showPointer(boolean show) {
		display.showPointer(show);
	}
	
	/**
	 * ゲームモードが呼び出すメソッドです。使うキーの一覧をセットします。
	 * KEY_ESCAPEがデフォルトで登録されています。
	 */
	void keyInit(KeyCode[] codes) {
		// Copies the mode's list into an array one longer and appends KEY_ESCAPE; for example,
		// [KEY_E] becomes [KEY_E, KEY_ESCAPE]. Repeated codes are kept.
		KeyCode[] old = codes;
		codes = new KeyCode[old.length+1];
		for(int i=0; i<old.length; ++i)
			codes[i] = old[i];
		codes[old.length] = KeyCode.KEY_ESCAPE;
		resetKeys = codes;
	}
	
	boolean getKeyState(KeyCode key) {
		return OperationEvent.isPressed(keyState, key);
	}
	
	long getFullKeyState() {return keyState;}
	
	public void sizeChanged(int width, int height) {
		mode.onSizeChanged(width, height);
	}
	
	public void keyEvent(boolean pressed, int keyCode) {
		keyState = OperationEvent.setKey(keyState, keyCode, pressed);
	}
	
	public void mouseMove(float x, float y) {
		if(!isInMenu)
			mode.onMouseMove(x, y);
	}
	
	public void mouseScroll(double amount) {
		if(!isInMenu)
			mode.onMouseScroll(amount);
	}
	
	public void mouseAction(int button, Action action) {
		mode.onMouseAction(button, action);
	}
	
	boolean isInMenu() {
		return isInMenu;
	}
	
	/**
	 * 汎用のメソッドです。入力ストリームからUTF-8の文字列を作ります。
	 */
	public static String loadFromStream(InputStream in) {
		// readLine drops line endings and each line gets \n back, so CRLF input comes out with \n
		// and any non-empty result ends in \n. On an IOException the text read so far is returned.
		StringBuilder sb = new StringBuilder();
		try(BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))){
			String line;
			while((line=br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * 汎用のメソッドです。ファイルからUTF-8の文字列を作ります。
	 */
	public static String loadFile(String fileName) throws FileNotFoundException {
		// A missing file throws before any reading; otherwise loadFromStream closes the stream.
		return loadFromStream(new FileInputStream(new File(fileName)));
	}
	
	/**
	 * 汎用のメソッドです。文字列をファイルに書き込みます。書けなかったときはfalseを返します。
	 */
	public static boolean writeFile(String fileName, String str) {
		File file  = new File(fileName);
		// Overwrites any existing file; any exception is printed and reported as false.
		try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
			bw.write(str);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
