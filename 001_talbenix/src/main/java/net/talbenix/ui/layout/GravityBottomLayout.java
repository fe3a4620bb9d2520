/*
 * Places each child along the bottom edge at its preferred height and the full region width; e.g.
 * y 0, height 100 and child height 20 give top y 80.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityBottomLayout extends Layout {
	
	public GravityBottomLayout(DisplayInfo display) {
		super(display);
	}
	
	@Override
	public void layout(int x, int y, int width, int height) {
		// view最小要求サイズを用いて、regionの下部に配置
		// viewの最大幅はそのままにする。
		this.forEach((c) -> {
			int h = c.getPreferredHeight();
			c.setRect(x, y + height - h, width, h);
		});
	}
}
