/*
 * Keeps an ordered list of program blocks shown in a null-layout Swing panel and turns that list
 * into indented source text. Each block's indent is computed from the block before it when the
 * block is inserted, and setBounds must run after list changes to restack the rows. Dragging works
 * in steps: pickBlock removes a block, along with its linked partners and everything between them,
 * and returns a MoveHistory. dragBlock previews a target repeatedly, and dropBlock inserts the
 * blocks and fills in the history's destination.
 */
package net.talbenix.blockcraft.editer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProgramView {
	
	private final JPanel panel = new JPanel();
	private final List<ProgramBlock> list = new ArrayList<>();
	/**
	 * Cyclic links between paired blocks, such as a block and its end block; addLink(a, b, c) maps
	 * a to b, b to c and c to a.
	 */
	private final Map<ProgramBlock, ProgramBlock> linkMap = new HashMap<>();
	private final boolean isOverlay;
	private ProgramBlock dropBlock = null;
	private int dropIndex = -1;
	
	public ProgramView(boolean overlay) {
		isOverlay = overlay;
		panel.setLayout(null);
		panel.setOpaque(false);
	}
	
	public JComponent getView() {
		return panel;
	}
	
	public void addBlock(ProgramBlock block) {
		addBlock(list.size(), block);
	}
	
	private void addBlock(int index, ProgramBlock block) {
		block.setIndent(getIndent(index, block));
		list.add(index, block);
		panel.add(block.getComponent());
	}

	public void addBlocks(int index, ProgramBlock[] pickBlock) {
		for(int i = 0; i < pickBlock.length; i++) {
			addBlock(index + i, pickBlock[i]);
		}
	}

	public void addLink(ProgramBlock... blocks) {
		for(int i = 0; i < blocks.length; i++) {
			linkMap.put(blocks[i], blocks[(i + 1) % blocks.length]);
		}
	}

	/**
	 * The indent comes from the block before the insertion point: one deeper after an opening
	 * block, the same otherwise, and one shallower if the new block closes or continues a
	 * structure. Example: after an IfBlock at indent 1, a plain block gets 2 and an EndIfBlock
	 * gets 1.
	 */
	private int getIndent(int index, ProgramBlock block) {
		int indent = 0;
		if(index > 0) {
			ProgramBlock prevBlock = list.get(index - 1);
			if(prevBlock instanceof ProgramBlock.FuncDecBlock
					|| prevBlock instanceof ProgramBlock.MainBlock
					|| prevBlock instanceof ProgramBlock.IfBlock
					|| prevBlock instanceof ProgramBlock.ElseBlock
					|| prevBlock instanceof ProgramBlock.WhileBlock) {
				indent = prevBlock.getIndent() + 1;
			} else {
				indent = prevBlock.getIndent();
			}
		}
		if(block instanceof ProgramBlock.EndFuncBlock
				|| block instanceof ProgramBlock.EndMainBlock
				|| block instanceof ProgramBlock.EndIfBlock
				|| block instanceof ProgramBlock.EndWhileBlock
				|| block instanceof ProgramBlock.ElseBlock) {
			indent--;
		}
		return indent;
	}
	
	public ProgramBlock[] pickBlock(int from, int to) {
		ProgramBlock[] blocks = list.subList(from, to).toArray(new ProgramBlock[to - from]);
		list.removeAll(list.subList(from, to));
		for(ProgramBlock block : blocks) {
			panel.remove(block.getComponent());
		}
		setBounds();
		return blocks;
	}

	public EditHistory.MoveHistory pickBlock(Component component) {
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).getComponent() == component) {
				int from = i;
				int to = i;
				// Follows the link cycle back to the start, widening from..to to cover every
				// linked block, so picking an opening block also takes its end and all blocks
				// between them.
				if(linkMap.containsKey(list.get(i))) {
					int j = i;
					do {
						from = Math.min(from, j);
						to = Math.max(to, j);
						j = list.indexOf(linkMap.get(list.get(j)));
					} while(j != i);
				}
				to++;
				return new EditHistory.MoveHistory(pickBlock(from, to), from, null);
			} else {
				// This row is not the component itself, so the row looks for it among its own
				// inner blocks.
				EditHistory.MoveHistory h = list.get(i).pickBlock(component);
				if(h != null) {
					setBounds();
					return h;
				}
			}
		}
		return null;
	}

	public void dragBlock(int x, int y, ProgramBlock[] pickBlock) {
		dropBlock(x, y, pickBlock, false, null);
	}

	public boolean dropBlock(int x, int y, ProgramBlock[] pickBlock, EditHistory.MoveHistory h) {
		return dropBlock(x, y, pickBlock, true, h);
	}

	private boolean dropBlock(int x, int y, ProgramBlock[] pickBlock, boolean commit, EditHistory.MoveHistory h) {
		// Clears the previous preview highlight and gap before the new target is worked out.
		if(dropBlock != null) {
			dropBlock.setDropPoint(false);
			dropBlock = null;
		}
		dropIndex = -1;
		Point p = new Point(x, y);
		SwingUtilities.convertPointFromScreen(p, panel);
		Component component = panel.getComponentAt(p);
		if(component == null) {
			return false;
		}
		// Empty panel area: insert after the last row whose bottom is at or above the pointer, or
		// at 0 if there is none.
		if(component == panel) {
			int index = -1;
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).getComponent().getY() + list.get(i).getComponent().getHeight() <= p.y) {
					index = i;
				}
			}
			index++;
			if(!dropBlockTo(index, pickBlock, commit)) {
				return false;
			}
			if(!commit) {
				dropIndex = index;
			} else {
				h.setToIndex(index);
			}
			setBounds();
			return true;
		}
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).getComponent() == component) {
				SwingUtilities.convertPointToScreen(p, panel);
				SwingUtilities.convertPointFromScreen(p, component);
				ProgramBlock.ValueBlock valueBlock = list.get(i).dropBlock(p, pickBlock[0], commit);
				if(pickBlock.length != 1 || valueBlock == null) {
					// The upper half of the row inserts before it and the lower half after it:
					// with height 20, y=5 gives (10-1)/20=0 and y=15 gives 29/20=1.
					int index = i + (2 * p.y - 1) / component.getHeight();
					if(!dropBlockTo(index, pickBlock, commit)) {
						return false;
					}
					if(!commit) {
						dropIndex = index;
					} else {
						h.setToIndex(index);
					}
				} else {
					if(!commit) {
						dropBlock = valueBlock;
						dropBlock.setDropPoint(true);
					} else {
						h.setToBlock(valueBlock);
					}
				}
				setBounds();
				return true;
			}
		}
		return false;
	}

	/**
	 * Only function declarations and variable declarations may sit at indent 0, and function
	 * declarations may sit nowhere else; without commit this is only a check.
	 */
	private boolean dropBlockTo(int index, ProgramBlock[] pickBlock, boolean commit) {
		if(pickBlock[0] instanceof ProgramBlock.FuncDecBlock
				&& getIndent(index, pickBlock[0]) > 0) {
			return false;
		}
		if(getIndent(index, pickBlock[0]) == 0
				&& !(pickBlock[0] instanceof ProgramBlock.FuncDecBlock)
				&& !(pickBlock[0] instanceof ProgramBlock.VarDecBlock)
				&& !(pickBlock[0] instanceof ProgramBlock.VarDecSetBlock)) {
			return false;
		}
		if(!commit) {
			return true;
		} else {
			for(int i = 0; i < pickBlock.length; i++) {
				pickBlock[i].setIndent(getIndent(index, pickBlock[i]));
				addBlock(index++, pickBlock[i]);
			}
			return true;
		}
	}

	public void setBounds() {
		int y = 0;
		int w = 0;
		for(int i = 0; i < list.size(); i++) {
			ProgramBlock block = list.get(i);
			if(!isOverlay && (block instanceof ProgramBlock.FuncDecBlock
					|| block instanceof ProgramBlock.MainBlock)) {
				// Outside overlay mode, each function or main block gets a 40 px gap above it, and
				// the preview drop index gets a 5 px gap.
				y += 40;
			}
			if(i == dropIndex) {
				y += 5;
			}
			block.setBounds(y);
			y += block.getComponent().getHeight();
			w = Math.max(w, block.getComponent().getX() + block.getComponent().getWidth());
		}
		panel.setPreferredSize(new Dimension(w + 5, y + 30));
		panel.revalidate();
	}

	public void clear() {
		panel.removeAll();
		panel.revalidate();
		list.clear();
	}
	
	public String makeCode() {
		StringBuilder b = new StringBuilder();
		for(ProgramBlock block : list) {
			for(int i = 0; i < block.getIndent(); i++) {
				b.append('\t');
			}
			b.append(block.getCodeAsSentence());
			b.append('\n');
		}
		return b.toString();
	}
}
