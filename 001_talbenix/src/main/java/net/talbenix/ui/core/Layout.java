/*
 * Component that owns a list of children. setRect strips its own padding and passes the inner
 * rectangle to layout, which subclasses override to place children; by default each child gets the
 * whole inner rectangle. Preferred size is the largest child's, and drawing calls each child's
 * callDraw with the rectangle layout gave it.
 */
package net.talbenix.ui.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class Layout extends Component {
	
	private final List<Component> children = new ArrayList<>();
	
	protected Layout(DisplayInfo display) {
		super(display);
	}
	
	public void add(Component c) {
		this.children.add(c);
	}
	
	public void remove(Component c) {
		this.children.remove(c);
	}
	
	public void clear() {
		this.children.clear();
	}
	
	public void forEach(Consumer<Component> consumer) {
		children.stream().forEach(consumer);
	}
	
	@Override
	protected void draw(int x, int y, int width, int height) {
		this.forEach((c) -> {
			c.callDraw();
		});
	}
	
	@Override
	protected int preferredWidth() {
		// An empty layout reports 0.
		Int width = new Int();
		this.forEach((c) -> {
			if (width.value < c.getPreferredWidth()) {
				width.value = c.getPreferredWidth();
			}
		});
		return width.value;
	}
	
	@Override
	protected int preferredHeight() {
		Int height = new Int();
		this.forEach((c) -> {
			if (height.value < c.getPreferredHeight()) {
				height.value = c.getPreferredHeight();
			}
		});
		return height.value;
	}
	
	@Override
	public final void setRect(int x, int y, int width, int height) {
		super.setRect(x, y, width, height);
		this.layout(this.rectX, this.rectY, this.rectWidth, this.rectHeight);
	}
	
	protected void layout(int x, int y, int width, int height) {
		this.forEach((c) -> {
			c.setRect(x, y, width, height);
		});
	}
	
	// ラムダ式の中から書き換えるための可変int
	private static class Int {
		
		int value = 0;
	}
}
