/*
 * Places each child against the left edge at its preferred width and the full region height;
 * several children overlap rather than stack.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityLeftLayout extends Layout {
	
	public GravityLeftLayout(DisplayInfo display) {
		super(display);
	}
	
	@Override
	public void layout(int x, int y, int width, int height) {
		// view最小要求サイズを用いて、regionの左側に配置
		// 高さはそのままにする。
		this.forEach((c) -> {
			int w = c.getPreferredWidth();
			c.setRect(x, y, w, height);
		});
	}
}
