/*
 * Checks key state along two paths: Game.keyEvent updating the game's packed state, and a
 * program's key() reading the long passed to Machine.keyOperation.
 */
package net.talbenix.blockcraft.system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.compiler.MachineCompiler;
import net.talbenix.blockcraft.compiler.Program;
import net.talbenix.blockcraft.compiler.ProgramCompiler;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.system.OperationEvent.KeyCode;

class KeyStateTest {

	@Test
	void gameKeepsPressedKeysAndIgnoresUnknownCodes() {
		Main.mode = Main.Mode.EDIT;
		Main.fileName = "machine/no_such_machine";
		Game game = new Game(null);

		game.keyEvent(true, GLFW.GLFW_KEY_W);
		assertTrue(game.getKeyState(KeyCode.KEY_W));
		assertFalse(game.getKeyState(KeyCode.KEY_S));

		long state = game.getFullKeyState();
		// F12 has no KeyCode constant, so the state stays exactly as it was.
		game.keyEvent(true, GLFW.GLFW_KEY_F12);
		assertEquals(state, game.getFullKeyState());

		game.keyEvent(false, GLFW.GLFW_KEY_W);
		assertFalse(game.getKeyState(KeyCode.KEY_W));
	}

	@Test
	void programKeyReadsTheMachineKeyState() throws Exception {
		Machine machine = MachineCompiler.compile("{}");
		Program program = ProgramCompiler.compile("float main() { if(key(KEY_W)) __moveTo(1, 2, 3); }");
		program.setMachine(machine);
		machine.setKeyOperation(program);
		MutVector place = MutVector.getNew();

		// Only S is held, so key(KEY_W) is false, __moveTo is never called and the machine stays
		// at x 0.
		machine.keyOperation(OperationEvent.setKey(0L, GLFW.GLFW_KEY_S, true), true);
		machine.LocalToParentCoord(place, Vector.ZERO);
		assertEquals(0, place.getX());

		// Each state is built from 0L, so here W alone is held and the program moves the machine
		// to (1,2,3).
		machine.keyOperation(OperationEvent.setKey(0L, GLFW.GLFW_KEY_W, true), true);
		machine.LocalToParentCoord(place, Vector.ZERO);
		assertEquals(MutVector.getNew().set(1, 2, 3), place);
	}
}
