/*
 * Wraps a parsed ProgramNode tree as a Runnable. setMachine passes the machine to the top node,
 * and run executes the tree, printing any ProgramException message to standard output instead of
 * propagating it.
 */
package net.talbenix.blockcraft.compiler;

import net.talbenix.blockcraft.game.Machine;

public class Program implements Runnable {
	private final ProgramNode program;
	
	public static class ProgramException extends Exception {
		private static final long serialVersionUID = -1532146638347452948L;
		public ProgramException(String message) {
			super(message);
		}
	}
	
	public ProgramNode getTopNode() {
		return program;
	}
	
	/**
	 * Package-private, so Programs are created by ProgramCompiler.
	 */
	Program(ProgramNode program) {
		this.program = program;
	}
	
	public void setMachine(Machine machine) {
		program.setMachine(machine);
	}
	
	@Override
	public void run() {
		try {
			program.run();
		} catch (ProgramException e) {
			System.out.println(e.getMessage());
		}
	}
}
