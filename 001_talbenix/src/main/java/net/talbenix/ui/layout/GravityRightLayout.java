/*
 * Places each child against the right edge at its preferred width and full height; e.g. x 0, width
 * 200 and child width 50 start the child at x 150.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityRightLayout extends Layout {
	
	public GravityRightLayout(DisplayInfo display) {
		super(display);
	}
	
	@Override
	public void layout(int x, int y, int width, int height) {
		// view最小要求サイズを用いて、regionの右側に配置
		// 高さはそのままにする。
		this.forEach((c) -> {
			int w = c.getPreferredWidth();
			c.setRect(x + width - w, y, w, height);
		});
	}
}
