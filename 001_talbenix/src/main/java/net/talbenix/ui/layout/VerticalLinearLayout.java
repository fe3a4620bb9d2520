/*
 * Stacks children top to bottom at their preferred heights and full width, separated by a
 * display-scaled margin, and reports the matching total height; width stays the widest child's.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class VerticalLinearLayout extends Layout {

    private int margin;

    public VerticalLinearLayout(DisplayInfo display, int margin) {
        super(display);
        this.margin = margin;
    }

    @Override
    protected int preferredHeight() {
        // Margin 3 at scale 1.5 truncates to 4; heights 20 and 10 then report 34, and the children
        // are placed at y + 0 and y + 24.
        int scaledMargin = (int) (margin * this.getDisplay().getScale());
        Int height = new Int();
        this.forEach((c) -> {
            height.value += c.getPreferredHeight() + scaledMargin;
        });
        return (height.value == 0) ? 0 : height.value - scaledMargin; // margin分は除外される
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        int scaledMargin = (int) (margin * this.getDisplay().getScale());
        Int heightSum = new Int();
        this.forEach((c) -> {
            c.setRect(x, y + heightSum.value, width, c.getPreferredHeight());
            heightSum.value += scaledMargin + c.getPreferredHeight();
        });
    }

    // ラムダ式の中から書き換えるための可変int
    private static class Int {

        int value = 0;
    }
}
