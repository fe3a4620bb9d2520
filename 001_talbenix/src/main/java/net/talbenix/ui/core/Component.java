/*
 * Base of the UI tree: a component reports a preferred size plus its padding and receives a
 * rectangle through setRect, which strips the padding and stores the inner rectangle. callDraw
 * later hands that stored rectangle to the subclass's draw, so setRect must run first or draw
 * receives zeros.
 */
package net.talbenix.ui.core;

public abstract class Component {
	
	private final DisplayInfo display;
	/**
	 * Package-visible so Layout.setRect can read the inner rectangle after the padding is removed.
	 */
	int rectX, rectY, rectWidth, rectHeight; // Layout#setRect(int, int, int, int)によって実際に設定された矩形、drawに渡される
	private int paddingLeft, paddingRight, paddingTop, paddingBottom;
	
	protected Component(DisplayInfo display) {
		this.display = display;
	}
	
	protected final DisplayInfo getDisplay() {
		return display;
	}
	
	protected abstract int preferredWidth();
	protected abstract int preferredHeight();
	
	public final int getPreferredWidth() {
		return this.preferredWidth() + (paddingLeft + paddingRight);
	}
	
	public final int getPreferredHeight() {
		return this.preferredHeight() + (paddingTop + paddingBottom);
	}
	
	public void setPadding(int padding) {
		this.paddingLeft = padding;
		this.paddingRight = padding;
		this.paddingTop = padding;
		this.paddingBottom = padding;
	}
	
	/**
	 *
	 * 配置される矩形境界を設定する。
	 *
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setRect(int x, int y, int width, int height) {
		// With padding 4, rect (10, 20, 100, 50) is stored as (14, 24, 92, 42); padding larger
		// than half a side gives a negative width or height.
		this.rectX = x + paddingLeft;
		this.rectY = y + paddingTop;
		this.rectWidth = width - (paddingLeft + paddingRight);
		this.rectHeight = height - (paddingTop + paddingBottom);
	}
	
	public final void callDraw() {
		this.draw(rectX, rectY, rectWidth, rectHeight);
	}
	
	/**
	 * 自身の矩形特性を設定されている場合、その値が使用されることを保証する。
	 *
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	protected abstract void draw(int x, int y, int width, int height);
}
