/*
 * Uses only inherited behaviour: every child fills the whole inner region, and the size is the
 * largest child's.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class FrameLayout extends Layout {
	
	public FrameLayout(DisplayInfo display) {
		super(display);
	}
}
