/*
 * Centres each child at its preferred size; e.g. width 100 and a child 30 wide give x + 35 through
 * integer division, and a child larger than the region gets a negative offset.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class CenterLayout extends Layout {

    public CenterLayout(DisplayInfo display) {
        super(display);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        // view最小要求サイズを用いてregionの中央にviewを配置
        this.forEach((c) -> {
            int w = c.getPreferredWidth();
            int h = c.getPreferredHeight();
            c.setRect(x + (width - w) / 2, y + (height - h) / 2, w, h);
        });
    }
}
