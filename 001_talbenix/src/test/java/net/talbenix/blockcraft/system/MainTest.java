/*
 * Runs Main.main with argument lists that start nothing and captures standard output to check the
 * message each one prints.
 */
package net.talbenix.blockcraft.system;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTest {

	@Test
	void argumentsThatStartNothingSaySo() {
		assertTrue(run().startsWith("usage:"));
		assertTrue(run("-m").startsWith("usage:"));
		assertEquals("machine is not selected\n", run("-m", "play"));
		assertEquals("unknown mode: 'fly'\n", run("-m", "fly"));
		assertEquals("unknown option: '-x'\n", run("-x", "1"));
	}

	private static String run(String... args) {
		// Resetting Main's static fields stops one run's parsed mode or file from carrying into
		// the next run.
		Main.mode = null;
		Main.fileName = null;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main(args);
		} finally {
			// The finally block restores the real output even if main throws.
			System.setOut(out);
		}
		return buffer.toString();
	}
}
