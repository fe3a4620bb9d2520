/*
 * Compiles small machines from block text and checks MachineChecker's message for each one.
 */
package net.talbenix.blockcraft.system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.talbenix.blockcraft.compiler.MachineCompiler;

class MachineCheckerTest {

	private static final String AXES = "(1, 0, 0), (0, 1, 0), (0, 0, 1)";

	@Test
	void reportsBlocksOutOfRangeInterferingOrFloating() throws Exception {
		// Blocks at x 0 and 2 are accepted but x 0 and 3 are floating; y -2 and x 35 are out of
		// range; a first argument of 12 instead of 11 at 0 interferes with the block at 2.
		assertEquals("", check("NormalBlock(11, " + AXES + ", (0, 0, 0)) NormalBlock(11, " + AXES + ", (2, 0, 0))"));
		assertEquals("out of range", check("NormalBlock(11, " + AXES + ", (0, -2, 0))"));
		assertEquals("out of range", check("NormalBlock(11, " + AXES + ", (35, 0, 0))"));
		assertEquals("block interfere", check("NormalBlock(12, " + AXES + ", (0, 0, 0)) NormalBlock(11, " + AXES + ", (2, 0, 0))"));
		assertEquals("floating block", check("NormalBlock(11, " + AXES + ", (0, 0, 0)) NormalBlock(11, " + AXES + ", (3, 0, 0))"));
	}

	private static String check(String blocks) throws Exception {
		MachineChecker checker = new MachineChecker(MachineCompiler.compile("{ " + blocks + " }"));
		boolean accepted = checker.check();
		// Enforces that check() returns true exactly when the message is empty.
		assertEquals(accepted, checker.getMessage().isEmpty());
		return checker.getMessage();
	}
}
