/*
 * Lays children out left to right at their preferred widths and full height, with a display-scaled
 * margin between neighbours, and reports the matching total width.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class HorizontalLinearLayout extends Layout {

    private int margin;

    public HorizontalLinearLayout(DisplayInfo display, int margin) {
        super(display);
        this.margin = margin;
    }

    @Override
    protected int preferredWidth() {
        // The scaled margin truncates to int; e.g. margin 5 at scale 2 is 10, so widths 30 and 40
        // sum to 90 and report 80, and layout places them at x + 0 and x + 40.
        int scaledMargin = (int) (margin * this.getDisplay().getScale());
        Int width = new Int();
        this.forEach((c) -> {
            width.value += c.getPreferredWidth() + scaledMargin;
        });
        return (width.value == 0) ? 0 : width.value - scaledMargin; // margin分は除外される
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        int scaledMargin = (int) (margin * this.getDisplay().getScale());
        Int widthSum = new Int();
        this.forEach((c) -> {
            c.setRect(x + widthSum.value, y, c.getPreferredWidth(), height);
            widthSum.value += scaledMargin + c.getPreferredWidth();
        });
    }

    // ラムダ式の中から書き換えるための可変int
    private static class Int {

        int value = 0;
    }
}
