/*
 * Holds an identifier and its argument names; the varargs array is stored and returned as given.
 */
package net.talbenix.blockcraft.editer;

public class FunctionInfo {
	
	private final String ident;
	private final String[] args;
	
	public FunctionInfo(String ident, String... args) {
		this.ident = ident;
		this.args = args;
	}
	
	public String getIdent() {
		return ident;
	}
	
	public String[] getArgs() {
		return args;
	}

}
