/*
 * Base class for game modes. The constructor stores the Game and registers the default key list.
 * Subclasses supply the frame step and mouse handlers, and they reach the camera, menu flag and
 * key state through helpers that delegate to Game. putDrawData draws mainModel, which subclasses
 * must assign, and then the UI model.
 */
package net.talbenix.blockcraft.system;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.display_lwjgl.DrawData;
import net.talbenix.blockcraft.game.ModelHost;
import net.talbenix.blockcraft.system.OperationEvent.Action;
import net.talbenix.blockcraft.system.OperationEvent.KeyCode;
import net.talbenix.blockcraft.ui.UIDisplay;

/**
 * ゲームのモードを規定するクラスです。
 *
 */
public abstract class GameMode {
	
	private Game game;
	
	protected ModelHost mainModel;
	protected final ModelHost uiModel = new ModelHost();
	
	protected final UIDisplay uiDisplay = new UIDisplay();
	
	protected GameMode(Game game) {
		this.game = game;
		// With no codes, only Escape is reset each frame; a subclass may call keyInit again with
		// its own keys.
		keyInit();
	}
	
	protected abstract void onFrame();
	
	protected void onSizeChanged(int width, int height) {
		
		// UI height is fixed at 1000 units and width follows the aspect ratio; for example,
		// 1920x1080 gives 1777 by integer division. A zero size skips the division by a zero
		// height.
		if(width > 0 && height > 0)
			uiDisplay.setSize(width*1000/height, 1000);
		else
			uiDisplay.setSize(0, 0);
		// Shifts the UI model left by half the width and up by half the height.
		uiDisplay.getModel().moveToP(MutVector.getNew().set(-uiDisplay.getWidth()/2, uiDisplay.getHeight()/2, 0d));
	}
	
	/**
	 * マウスの移動量が通知されます。
	 */
	protected abstract void onMouseMove(float x, float y);
	
	/**
	 * マウスホイールのイベントが通知されます。
	 */
	protected abstract void onMouseScroll(double amount);
	
	/**
	 * マウスボタンのイベントが通知されます。
	 */
	protected abstract void onMouseAction(int button, Action action);
	
	protected boolean isInMenu() {
		return game.isInMenu();
	}
	
	protected void setCamera(Vector p, Vector a) {
		game.setCamera(p, a);
	}
	
	/**
	 * 使用するキーコードを登録します。KEY_ESCAPEはデフォルトで登録されています。
	 */
	protected void keyInit(KeyCode... codes) {
		game.keyInit(codes);
	}
	
	/**
	 * キーコードの現在のステータスを返します。
	 */
	public boolean getKeyState(KeyCode kc) {
		return game.getKeyState(kc);
	}
	
	/**
	 * 64ビットの整数にキーの状態を詰めて返します。
	 */
	protected long getFullKeyState() {
		return game.getFullKeyState();
	}
	
	void putDrawData(DrawData dd, DrawData uiDD) {
		mainModel.putDrawData(dd);
		uiModel.putDrawData(uiDD);
	}
	
}
