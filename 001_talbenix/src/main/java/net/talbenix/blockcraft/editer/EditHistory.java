/*
 * Records one drag-and-drop move of program blocks: MoveHistory keeps the picked blocks and the
 * index they came from, and a setter fills in the destination later.
 */
package net.talbenix.blockcraft.editer;

public abstract class EditHistory {
	
	public static class MoveHistory extends EditHistory
	{
		private final int fromIndex;
		/**
		 * Stays -1, and toBlock stays null, until a committed drop sets one of them: either a row
		 * index or a value slot.
		 */
		private int toIndex = -1;
		private final ProgramBlock.ValueBlock fromBlock;
		private ProgramBlock.ValueBlock toBlock = null;
		private final ProgramBlock[] blocks;
		
		public MoveHistory(ProgramBlock[] pickBlock, int index,
				ProgramBlock.ValueBlock valueBlock) {
			blocks = pickBlock;
			fromIndex = index;
			fromBlock = valueBlock;
		}

		public void setToBlock(ProgramBlock.ValueBlock target) {
			toBlock = target;
		}

		public void setToIndex(int index) {
			toIndex = index;
		}

		public int getFromIndex() {
			return fromIndex;
		}

		public int getToIndex() {
			return toIndex;
		}
		
		public ProgramBlock.ValueBlock getFromBlock() {
			return fromBlock;
		}

		public ProgramBlock.ValueBlock getToBlock() {
			return toBlock;
		}

		public ProgramBlock[] getBlocks() {
			return blocks;
		}
	}
}
