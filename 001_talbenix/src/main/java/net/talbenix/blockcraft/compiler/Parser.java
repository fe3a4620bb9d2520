/*
 * A cursor over a token list in which point indexes the next token. The consume methods advance
 * only on a match and otherwise return false or null. The expect methods throw CompileException
 * with the current token's offset. Subclasses build their grammar from these calls.
 */
package net.talbenix.blockcraft.compiler;

import java.util.List;

import net.talbenix.blockcraft.compiler.Token.Kind;

abstract class Parser {
	private int point = 0;
	private final List<Token> tokens;

	
	protected Parser(List<Token> tokens) {
		this.tokens = tokens;
	}

	/**
	 * Moves the cursor back i tokens so that a subclass can re-read tokens it has already
	 * consumed.
	 */
	void pointBack(int i) {
		point -= i;
	}
	
	/**
	 * Compares only the token text, not its kind, so it matches symbols and words alike.
	 */
	boolean consume(String str) {
		if (!(point < tokens.size() && tokens.get(point).str.equals(str))) return false;
		++point;
		return true;
	}
	
	String consumeIdent() {
		if (!(point < tokens.size() && tokens.get(point).kind == Kind.TK_IDENT)) return null;
		return tokens.get(point++).str; 
	}
	boolean consumeWord(String str) {
		if (!(point < tokens.size() && tokens.get(point).kind == Kind.TK_IDENT
				&& tokens.get(point).str.equals(str))) return false;
		++point;
		return true;
	}
	/**
	 * Only "float" counts as a type, and any other identifier is left unconsumed.
	 */
	String consumeType() {
		if (!(point < tokens.size() && tokens.get(point).kind == Kind.TK_IDENT)) return null;
		String t = tokens.get(point).str;
		if (!t.equals("float")) return null;
		++point;
		return t;
	}
	String consumeNumber() {
		if (!(point < tokens.size() && tokens.get(point).kind == Kind.TK_NUM)) return null;
		return tokens.get(point++).str;
	}
	
	/**
	 * Reads the offset from tokens.get(point), so a token must exist at point, such as the EOF
	 * token that isEnd checks.
	 */
	void expect(String str) throws CompileException {
		if (!consume(str)) {
			throw new CompileException(
					"Parse error\n\"" + str + "\" not found", tokens.get(point).at);
		}
	}
	
	/**
	 * Returns the token's parsed value val, whereas expectNumberAsString returns the raw text.
	 */
	double expectNumber() throws CompileException {
		if (!(tokens.get(point).kind == Kind.TK_NUM)) {
			throw new CompileException("Parse error\nValue not found", tokens.get(point).at);
		}
		return tokens.get(point++).val;
	}

	String expectNumberAsString() throws CompileException {
		if (tokens.get(point).kind != Kind.TK_NUM) {
			throw new CompileException("Parse error\nValue not found", tokens.get(point).at);
		}
		return tokens.get(point++).str;
	}

	String expectIdent() throws CompileException {
		String ident = consumeIdent();
		if (ident == null) {
			throw new CompileException("Parse error\nIdentity not found", tokens.get(point).at);
		}
		return ident;
	}
	
	/**
	 * Reports a missing identifier and an identifier other than "float" as separate errors.
	 */
	String expectType() throws CompileException {
		String ident = consumeIdent();
		if (ident == null) {
			throw new CompileException("Parse error\nType not found", tokens.get(point).at);
		}
		if (!ident.equals("float")) {
			throw new CompileException("Parse error\nUnknown type", tokens.get(point).at);
		}
		return ident;
	}
	
	boolean isEnd() {
		if (tokens.get(point).kind != Kind.TK_EOF)
			return false;
		return true;
	}
}
