/*
 * Runs the layout demo's main, captures its print of the 100 by 50 text display, and checks where
 * the three labels and the "#" rows land.
 */
package net.talbenix.ui.test;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LayoutDemoTest {

	@Test
	void printsTheThreeLabelsWhereTheLayoutsPutThem() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main();
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\n");
		// Each of the 50 rows prints one line, and split drops the final empty piece.
		assertEquals(50, lines.length);
		// the column is 18 wide and 13 high, centred in 100 x 50: left at 41, top at 18
		assertEquals(41, lines[18].indexOf("test"));
		assertEquals(41, lines[19].indexOf("####"));
		assertEquals(54, lines[23].indexOf("test2"));
		assertEquals(41, lines[28].indexOf("long long sentence"));
		assertEquals("##################", lines[30].trim());
	}
}
