package net.talbenix.blockcraft.display_lwjgl;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.talbenix.blockcraft.system.Main;

class TouchTestModeTest {

	@Test
	void testModeMovesTheTextWithTheArrowKeysAndMarksWhereItTouchesTheBox() {
		Main.mode = Main.Mode.TEST;
		GameDisplay display = new GameDisplay(null);
		display.frame();
		display.frame();
		int apart = display.getMainDrawData().getVertexNum();

		display.keyEvent(GLFW.GLFW_KEY_UP, GLFW.GLFW_PRESS);
		display.frame();
		display.setDrawData(true);
		// the box's 32 vertices come first, then the text, whose first corner started at the origin
		// and has moved 0.2 forward (stored with Z negated)
		assertEquals(-0.2f, display.getVertexBuffer().get(32 * 3 + 2), 1e-6);

		// 39 more steps take the text to the middle of the box (Z 4 to 12), where it crosses the
		// box's side and touch markers are added
		for(int i = 0; i < 39; i++)
			display.frame();
		assertTrue(display.getMainDrawData().getVertexNum() > apart);
	}
}
