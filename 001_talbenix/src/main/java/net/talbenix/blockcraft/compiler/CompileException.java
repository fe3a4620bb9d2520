/*
 * A parse error carrying the character offset at. getDetailMessage turns that offset into a row
 * and column within the source text and appends the text of that source line.
 */
package net.talbenix.blockcraft.compiler;

public class CompileException extends Exception {
	private static final long serialVersionUID = -7191770397398568501L;
	private final int at;
	
	CompileException (String str, int at) {
		super(str);
		this.at = at;
	}

	/**
	 * Scans str up to at, counting newlines, and st ends at the start of the error's line. For
	 * example, "ab\ncd" with at 4 gives row 2 and col 2. str must be the text that was tokenized.
	 */
	public String getDetailMessage(String str) {
		int st = 0, row = 1, col = 1;
		for (int i=0; i<at ;) {
			if (str.charAt(i++) == '\n') {
				st = i;
				++row;
				col = 1;
			} else {
				++col;
			}
		}
		StringBuilder strb = new StringBuilder();
		strb.append(getMessage())
				.append("\nat row ")
				.append(row)
				.append(", col ")
				.append(col)
				.append("\n");
		int le = st;
		for (; le<str.length(); ++le) {
			if (str.charAt(le) == '\n') break;
			strb.append(str.charAt(le));
		}
		return strb.toString();
	}
}
