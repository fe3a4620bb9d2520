/*
 * Places each child along the top edge at its preferred height and the full region width; several
 * children overlap at the same y.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityTopLayout extends Layout {
	
	public GravityTopLayout(DisplayInfo display) {
		super(display);
	}
	
	@Override
	public void layout(int x, int y, int width, int height) {
		// view最小要求サイズを用いて、regionの上部に配置
		// viewの最大幅はそのままにする。
		this.forEach((c) -> {
			int h = c.getPreferredHeight();
			c.setRect(x, y, width, h);
		});
	}
}
