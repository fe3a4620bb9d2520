/*
 * Turns source text into a Machine by tokenizing it, then letting MachineParser fill a new
 * Machine; either stage can throw CompileException.
 */
package net.talbenix.blockcraft.compiler;

import java.util.List;

import net.talbenix.blockcraft.game.Machine;

public class MachineCompiler {
	public static Machine compile(String str) throws CompileException {
		List<Token> ts = Tokenizer.tokenize(str);
		Machine machine = new Machine();
		MachineParser.parse(ts, machine);
		return machine;
	}
}
