/*
 * Lays out one TextShape per character in a row along x, each shifted charWidth × TextShape.ASPECT
 * from the last, and keeps the total row width truncated to an int.
 */
package net.talbenix.blockcraft.model.model;

import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.model.ModelGroup;

public class TextGroup extends ModelGroup {

	private final int width;
	
	public TextGroup(String str, float charWidth) {
		width = (int) (charWidth * TextShape.ASPECT * str.length());
		for(int i = 0 ; i < str.length(); i++) {
			TextShape shape = new TextShape(str.charAt(i), charWidth);
			shape.moveP(Vector.X_AXIS, charWidth * TextShape.ASPECT * i);
			addModels(shape);
		}
	}

	public int getWidth() {
		return width;
	}
}
