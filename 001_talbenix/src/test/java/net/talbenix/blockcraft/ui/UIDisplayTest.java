/*
 * Lays out a 400 by 300 UIDisplay with a label in the bottom-right place and checks that draw
 * leaves exactly that label's model, at the expected corner.
 */
package net.talbenix.blockcraft.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.ui.layout.NinePlaceLayout;

class UIDisplayTest {

	@Test
	void drawHoldsTheLabelsOfThisFrameWhereTheLayoutPutThem() {
		UIDisplay display = new UIDisplay();
		display.setSize(400, 300);
		NinePlaceLayout root = new NinePlaceLayout(display);
		display.setLayout(root);
		Label label = new Label(display, 30);
		label.setText("abc");
		root.add(label, NinePlaceLayout.Place.BOTTOM_RIGHT);

		display.draw();
		assertEquals(1, display.getModel().getAllChildren().size());
		MutVector place = MutVector.getNew();
		display.getModel().getAllChildren().get(0).LocalToParentCoord(place, Vector.ZERO);
		// three characters of 20 wide at the right edge, 30 high at the bottom; y grows upward
		assertEquals(MutVector.getNew().set(340, -270, 0), place);

		root.remove(label);
		// Removing the label and drawing again leaves no model behind, because draw clears the
		// host first.
		display.draw();
		assertTrue(display.getModel().getAllChildren().isEmpty());
	}
}
