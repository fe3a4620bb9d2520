/*
 * Serves as the game UI's DisplayInfo: layouts read its size and its scale of 1, and labels hand
 * their models back through draw(Model). setSize and setLayout must come before draw(), which
 * empties the ModelHost, lays the root out over the whole screen and lets it draw, so that the
 * host holds only this frame's label models.
 */
package net.talbenix.blockcraft.ui;

import net.talbenix.blockcraft.game.ModelHost;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

/**
 * ゲーム内UIの画面です。大きさはレイアウト上の単位で、UIカメラがそのまま映すので倍率は1です。
 * draw()のたびに、そのフレームで描かれたラベルのモデルだけがgetModel()のグループに入ります。
 */
public class UIDisplay implements DisplayInfo {

	private final ModelHost model = new ModelHost();
	private int width, height;
	private Layout layout;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public double getScale() {
		return 1;
	}

	public ModelHost getModel() {
		return model;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	/**
	 * 前のフレームのモデルを外し、ルートのレイアウトを画面全体に配置して描きます。
	 */
	public void draw() {
		// Emptying first means a label that was removed from the layout leaves no model behind on
		// the next frame.
		model.clearChildren();
		layout.setRect(0, 0, width, height);
		layout.callDraw();
	}

	/**
	 * ラベルが呼び出します。このフレームに描くモデルを加えます。
	 */
	public void draw(Model labelModel) {
		model.addModels(labelModel);
	}
}
