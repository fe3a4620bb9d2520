/*
 * Serves as a fixed 100 by 50 grid of characters that acts as a DisplayInfo for layout tests; the
 * grid is indexed [x][y], starts as spaces, and print writes one line per y, top row first.
 */
package net.talbenix.ui.test;

import java.util.Arrays;

import net.talbenix.ui.core.DisplayInfo;

/**
 * レイアウトの試験用の文字の画面です。display[x][y]に書かれた文字をprintで出力します。
 */
public class TextDisplay implements DisplayInfo {

	private static final int WIDTH = 100, HEIGHT = 50;

	final char[][] display = new char[WIDTH][HEIGHT];

	public TextDisplay() {
		for(char[] column : display)
			Arrays.fill(column, ' ');
	}

	@Override
	public int getWidth() {
		return WIDTH;
	}

	@Override
	public int getHeight() {
		return HEIGHT;
	}

	@Override
	public double getScale() {
		return 1;
	}

	public void print() {
		for(int y = 0; y < HEIGHT; y++) {
			StringBuilder line = new StringBuilder();
			for(int x = 0; x < WIDTH; x++)
				line.append(display[x][y]);
			System.out.println(line);
		}
	}
}
