/*
 * Copies the sample machine into a temporary folder and opens GameDisplay in edit mode on it. It
 * counts blocks by pressing F1 to save and then compiling the saved file again. Enter should add
 * one block, Z should take it away and Y should bring it back.
 */
package net.talbenix.blockcraft.display_lwjgl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.talbenix.blockcraft.compiler.MachineCompiler;
import net.talbenix.blockcraft.system.Game;
import net.talbenix.blockcraft.system.Main;

class EditModeTest {

	@Test
	void enterPlacesABlockZAndYUndoAndRedoItAndF1SavesTheMachine() throws Exception {
		Path dir = Files.createTempDirectory("edit");
		Files.copy(Path.of("machine/sample.bcm"), dir.resolve("m.bcm"));
		Main.mode = Main.Mode.EDIT;
		// The name has no extension; savedBlocks adds ".bcm" when it reads the file back.
		Main.fileName = dir.resolve("m").toString();
		GameDisplay display = new GameDisplay(null);
		int blocks = savedBlocks(display);

		press(display, GLFW.GLFW_KEY_ENTER);
		assertEquals(blocks + 1, savedBlocks(display));
		press(display, GLFW.GLFW_KEY_Z);
		assertEquals(blocks, savedBlocks(display));
		press(display, GLFW.GLFW_KEY_Y);
		assertEquals(blocks + 1, savedBlocks(display));
	}

	private static void press(GameDisplay display, int key) {
		display.keyEvent(key, GLFW.GLFW_PRESS);
		// A frame runs between press and release, so the display sees the key held for one frame.
		display.frame();
		display.keyEvent(key, GLFW.GLFW_RELEASE);
	}

	private static int savedBlocks(GameDisplay display) throws Exception {
		// Saving before each count makes the file reflect the latest edit.
		press(display, GLFW.GLFW_KEY_F1);
		return MachineCompiler.compile(Game.loadFile(Main.fileName + ".bcm")).countBlockNum();
	}
}
