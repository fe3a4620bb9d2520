/*
 * Splits source text into a list of Tokens by moving one cursor from left to right. Each step
 * skips a comment or whitespace, or else tries operators, then numbers, then identifiers, and
 * throws CompileException if none match. A TK_EOF token always ends the list.
 */
package net.talbenix.blockcraft.compiler;

import java.util.ArrayList;
import java.util.List;

class Tokenizer {
    /**
     * Two-character operators come before their one-character prefixes because the first match
     * wins; otherwise "<=" would split into "<" and "=".
     */
    private static final String[] RESERVED = { "<=", ">=", "==", "!=", "&&", "||", "*", "/", "%", "+", "-", "<", ">", "!", "=", ";", ",", ":", "(", ")", "{", "}", "[", "]" };

    private final String source;
    private int point = 0;

    private final List<Token> list = new ArrayList<>();

    private Tokenizer(String source) {
        // The appended space is a sentinel: the number and identifier scanners read the character
        // after a token with no bounds check, and this space stops them. For example, "ab" becomes
        // "ab " and scanning ends at index 2.
        this.source = source + " ";
    }

    static List<Token> tokenize(String source) throws CompileException {
        return new Tokenizer(source).tokenize();
    }

    private List<Token> tokenize() throws CompileException {
        while (point < source.length()) {
            // A comment opener needs two characters, so this check is skipped on the final
            // character.
            if (point + 1 < source.length()) {
                if (source.startsWith("//", point)) {
                    // The cursor stops on the newline, which the whitespace branch then skips; if
                    // there is no newline, the rest of the source is dropped.
                    point = source.indexOf('\n', point + 2);
                    if (point < 0) {
                        point = source.length();
                        continue;
                    }
                } else if (source.startsWith("/*", point)) {
                    // An unclosed block comment swallows the rest of the source without raising an
                    // error.
                    point = source.indexOf("*/", point + 2);
                    if (point < 0) {
                        point = source.length();
                        continue;
                    }
                    point += 2;
                    // Another comment may follow at once, so the checks start over.
                    continue;
                }
            }
            char r = source.charAt(point);
            // Only space, newline and tab count as whitespace; any other character must start a
            // token or an error is raised.
            if (r == ' ' || r == '\n' || r == '\t') {
                point++;
            } else if (tokenizeReserved()) {
            } else if (tokenizeNumber()) {
            } else if (tokenizeIdentifier()) {
            } else {
                throw new CompileException("Tokenize error\n" + "Character '" + source.charAt(point) + "' cannot tokenize", point);
            }
        }
        // The EOF position is the last index of the unpadded text: for "a+b" the padded length is
        // 4, which gives 2.
        list.add(new Token(Token.Kind.TK_EOF, "", source.length() - 2));
        return list;
    }

    private boolean tokenizeReserved() {
        for (int idx = 0; idx < RESERVED.length; idx++) {
            if (source.startsWith(RESERVED[idx], point)) {
                list.add(new Token(Token.Kind.TK_RESERVED, RESERVED[idx], point));
                point += RESERVED[idx].length();
                return true;
            }
        }
        return false;
    }

    /**
     * Reads digits with at most one fractional part, and the dot must be followed by a digit. So
     * "3." returns false without moving the cursor, and tokenizing then fails at the '3'.
     */
    private boolean tokenizeNumber() {
        if (!Character.isDigit(source.charAt(point))) return false;
        int p = point;
        while (Character.isDigit(source.charAt(p))) p++;
        if (source.charAt(p) == '.') {
            p++;
            if (!Character.isDigit(source.charAt(p))) return false;
            while (Character.isDigit(source.charAt(p))) p++;
        }
        String s = source.substring(point, p);
        // The text is parsed as a float, so the stored value has float precision even though Token
        // keeps a double.
        list.add(new Token(Token.Kind.TK_NUM, s, point, Float.parseFloat(s)));
        point = p;
        return true;
    }

    /**
     * Identifiers start with an ASCII letter or underscore and go on with letters, digits or
     * underscores. Keywords such as if and while also come out here as TK_IDENT.
     */
    private boolean tokenizeIdentifier() {
        if ('a' <= source.charAt(point) && source.charAt(point) <= 'z'
                || 'A' <= source.charAt(point) && source.charAt(point) <= 'Z'
                || source.charAt(point) == '_') {
            int p = point;
            while ('a' <= source.charAt(p) && source.charAt(p) <= 'z'
                    || 'A' <= source.charAt(p) && source.charAt(p) <= 'Z'
                    || Character.isDigit(source.charAt(p)) || source.charAt(p) == '_') {
                p++;
            }
            list.add(new Token(Token.Kind.TK_IDENT, source.substring(point, p), point));
            point = p;
            return true;
        }
        return false;
    }

}
