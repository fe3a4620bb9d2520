/*
 * Names SpringLayout constraints by intent: each method pins one edge of the first component to an
 * edge of the second, offset by a margin. The align methods match the same edge inside the target,
 * and the to...Of methods put the component outside the target on that side. The follow methods
 * place a component beside the target and stretch it to the target's full width or height.
 */
package net.talbenix.blockcraft.editer;

import java.awt.Component;

import javax.swing.SpringLayout;

public class RelativeLayout extends SpringLayout {
	
	public void alignTop(Component from, Component to, int margin) {
		putConstraint(NORTH, from, margin, NORTH, to);
	}
	
	public void alignBottom(Component from, Component to, int margin) {
		// SpringLayout adds the offset to the second edge, so the margin is negated on the south
		// and east edges; this makes a positive margin leave space between the two edges in every
		// method.
		putConstraint(SOUTH, from, -margin, SOUTH, to);
	}
	
	public void alignRight(Component from, Component to, int margin) {
		putConstraint(EAST, from, -margin, EAST, to);
	}
	
	public void alignLeft(Component from, Component to, int margin) {
		putConstraint(WEST, from, margin, WEST, to);
	}
	
	public void toTopOf(Component from, Component to, int margin) {
		putConstraint(SOUTH, from, -margin, NORTH, to);
	}
	
	public void toBottomOf(Component from, Component to, int margin) {
		putConstraint(NORTH, from, margin, SOUTH, to);
	}
	
	public void toRightOf(Component from, Component to, int margin) {
		putConstraint(WEST, from, margin, EAST, to);
	}
	
	public void toLeftOf(Component from, Component to, int margin) {
		putConstraint(EAST, from, -margin, WEST, to);
	}
	
	public void followToTop(Component follower, Component target, int margin) {
		toTopOf(follower, target, margin);
		alignRight(follower, target, 0);
		alignLeft(follower, target, 0);
	}
	
	public void followToBottom(Component follower, Component target, int margin) {
		toBottomOf(follower, target, margin);
		alignRight(follower, target, 0);
		alignLeft(follower, target, 0);
	}
	
	public void followToRight(Component follower, Component target, int margin) {
		toRightOf(follower, target, margin);
		alignTop(follower, target, 0);
		alignBottom(follower, target, 0);
	}
	
	public void followToLeft(Component follower, Component target, int margin) {
		toLeftOf(follower, target, margin);
		alignTop(follower, target, 0);
		alignBottom(follower, target, 0);
	}

}
