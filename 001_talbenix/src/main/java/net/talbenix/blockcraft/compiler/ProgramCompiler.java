/*
 * Tokenizes the source, parses it into a ProgramNode tree, sets the root's parent to null and
 * wraps the tree in a Program.
 */
package net.talbenix.blockcraft.compiler;

import java.util.List;

public class ProgramCompiler {
	public static Program compile(String str) throws CompileException {
		List<Token> ts = Tokenizer.tokenize(str);
		ProgramNode program = ProgramParser.parse(ts);
		program.setParent(null);
		return new Program(program);
	}
}
