/*
 * Wraps SpringLayout.putConstraint in named relations between component edges. The align methods
 * pin an edge of c to the same edge of base, and the to methods pin it to the opposite edge.
 * Padding always counts as a positive gap, so its sign is flipped on SOUTH and EAST; for example,
 * alignRight(c, panel, 5) puts c's right edge 5 px inside the panel's right edge. The follow
 * methods place c beside base and also match the two cross-axis edges, so c takes base's width or
 * height.
 */
package net.talbenix.blockcraft.launcher;

import java.awt.Component;

import javax.swing.SpringLayout;

public class RelativeLayout extends SpringLayout {
	public void alignTop(Component c, Component base, int padding){
		putConstraint(NORTH, c, padding, NORTH, base);
	}

	public void alignBottom(Component c, Component base, int padding){
		putConstraint(SOUTH, c, -padding, SOUTH, base);
	}

	public void alignRight(Component c, Component base, int padding){
		putConstraint(EAST, c, -padding, EAST, base);
	}

	public void alignLeft(Component c, Component base, int padding){
		putConstraint(WEST, c, padding, WEST, base);
	}

	/**
	 * For example, toTopOf(c, b, 5) ends c 5 px above b's top edge.
	 */
	public void toTopOf(Component c, Component base, int padding){
		putConstraint(SOUTH, c, -padding, NORTH, base);
	}

	public void toBottomOf(Component c, Component base, int padding){
		putConstraint(NORTH, c, padding, SOUTH, base);
	}

	public void toRightOf(Component c, Component base, int padding){
		putConstraint(WEST, c, padding, EAST, base);
	}

	public void toLeftOf(Component c, Component base, int padding){
		putConstraint(EAST, c, -padding, WEST, base);
	}

	public void followToTop(Component c, Component base, int padding){
		toTopOf(c, base, padding);
		alignRight(c, base, 0);
		alignLeft(c, base, 0);
	}

	public void followToBottom(Component c, Component base, int padding){
		toBottomOf(c, base, padding);
		alignRight(c, base, 0);
		alignLeft(c, base, 0);
	}

	public void followToRight(Component c, Component base, int padding){
		toRightOf(c, base, padding);
		alignTop(c, base, 0);
		alignBottom(c, base, 0);
	}

	public void followToLeft(Component c, Component base, int padding){
		toLeftOf(c, base, padding);
		alignTop(c, base, 0);
		alignBottom(c, base, 0);
	}
}
