/*
 * Reports twice its children's largest preferred size. After the inherited placement, it puts
 * every child at its own preferred size with its top-left corner at the centre of the inner
 * region.
 */
package net.talbenix.blockcraft.ui;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class AlignCornerLayout extends Layout {

    public AlignCornerLayout(DisplayInfo displayInfo) {
        super(displayInfo);
    }
    
    @Override
    public int preferredWidth() {
        return super.preferredWidth() * 2;
    }

    @Override
    public int preferredHeight() {
        return super.preferredHeight() * 2;
    }
    
    @Override
    public void layout(int x, int y, int width, int height) {
        // The loop below overwrites the inherited placement; e.g. region (0, 0, 200, 100) puts
        // each child's corner at (100, 50).
        super.layout(x, y, width, height);
        this.forEach((component) -> {
            component.setRect(x + width / 2, y + height / 2, component.getPreferredWidth(), component.getPreferredHeight());
        });
    }
}
