/*
 * Routes children into nine placement slots built from nested layouts. Four gravity layouts
 * (right, left, top, bottom) and the centre slot are this layout's direct children, so each gets
 * the whole region. The RIGHT, LEFT, TOP and BOTTOM slots are centring layouts inside those four,
 * and the corner slots are left or right gravity layouts inside the top or bottom strip. add,
 * remove and clear act on the slots, not on the direct children.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

/**
 *
 * 「左」「右」の方向を画面左、右とした場合の以下の状態を記述する。
 *
 * <b>要素数9</b>
 *
 * 0-8の順にCENTER, RIGHT, LEFT, TOP, BOTTOM, TOP_RIGHT, TOP_LEFT,
 * BOTTOM_RIGHT, BOTTOM_LEFTとする。
 *
 */
public class NinePlaceLayout extends Layout {

    public static enum Place {

        CENTER, RIGHT, LEFT, TOP, BOTTOM, TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT;
    }

    /**
     * Slot layouts indexed by Place ordinal; the four outer gravity layouts are not stored here,
     * so remove and clear never reach them.
     */
    private final Layout[] layout = new Layout[Place.values().length];

    public NinePlaceLayout(DisplayInfo display) {
        super(display);
        Layout right = new GravityRightLayout(display);
        Layout left = new GravityLeftLayout(display);
        Layout top = new GravityTopLayout(display);
        Layout bottom = new GravityBottomLayout(display);
        
        layout[Place.CENTER.ordinal()] = new CenterLayout(display);
        layout[Place.RIGHT.ordinal()] = new CenterLayout(display);
        layout[Place.LEFT.ordinal()] = new CenterLayout(display);
        layout[Place.TOP.ordinal()] = new CenterLayout(display);
        layout[Place.BOTTOM.ordinal()] = new CenterLayout(display);
        layout[Place.TOP_RIGHT.ordinal()] = new GravityRightLayout(display);
        layout[Place.TOP_LEFT.ordinal()] = new GravityLeftLayout(display);
        layout[Place.BOTTOM_RIGHT.ordinal()] = new GravityRightLayout(display);
        layout[Place.BOTTOM_LEFT.ordinal()] = new GravityLeftLayout(display);
        
        // super.add is used because this class's add redirects to the CENTER slot.
        super.add(right);
        super.add(left);
        super.add(top);
        super.add(bottom);
        super.add(layout[Place.CENTER.ordinal()]);
        right.add(layout[Place.RIGHT.ordinal()]);
        left.add(layout[Place.LEFT.ordinal()]);
        top.add(layout[Place.TOP.ordinal()]);
        bottom.add(layout[Place.BOTTOM.ordinal()]);
        // TOP_RIGHT is given its own preferred height along the top edge, and its children are
        // then pushed against the right edge; the bottom corners work the same way on the bottom
        // edge.
        top.add(layout[Place.TOP_RIGHT.ordinal()]);
        top.add(layout[Place.TOP_LEFT.ordinal()]);
        bottom.add(layout[Place.BOTTOM_RIGHT.ordinal()]);
        bottom.add(layout[Place.BOTTOM_LEFT.ordinal()]);
    }

    @Override
    public void add(Component c) {
        // A component added without a Place goes to the centre slot.
        this.add(c, Place.CENTER);
    }

    public void add(Component c, Place p) {
        layout[p.ordinal()].add(c);
    }
    
    @Override
    public void remove(Component c) {
        // The component is removed from whichever slot holds it.
        for (Layout ly : layout) {
            ly.remove(c);
        }
    }

    @Override
    public void clear() {
        for (Layout ly : layout) {
            ly.clear();
        }
    }

}
