/*
 * Builds a small component tree over one TextDisplay: a NinePlaceLayout root holding, at CENTER, a
 * VerticalLinearLayout of three gravity layouts that each wrap one TextLabel, then sizes the root,
 * draws it and prints the display.
 */
package net.talbenix.ui.test;

import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.GravityLeftLayout;
import net.talbenix.ui.layout.GravityRightLayout;
import net.talbenix.ui.layout.NinePlaceLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

public class Main {

    public static void main(String... args) {
        TextDisplay display = new TextDisplay();

        NinePlaceLayout root = new NinePlaceLayout(display);
        Layout layout = new VerticalLinearLayout(display, 2);
        Layout center = new GravityLeftLayout(display);
        TextLabel label = new TextLabel(display, "test");
        center.add(label);
        layout.add(center);
        // Reusing center and label is fine here because each earlier object was already added to
        // its parent.
        center = new GravityRightLayout(display);
        label = new TextLabel(display, "test2");
        center.add(label);
        layout.add(center);
        //長い文
        center = new GravityLeftLayout(display);
        label = new TextLabel(display, "long long sentence");
        center.add(label);
        layout.add(center);
        root.add(layout, NinePlaceLayout.Place.CENTER);

        root.setRect(0, 0, 100, 50);
        root.callDraw();
        display.print();
    }
}
