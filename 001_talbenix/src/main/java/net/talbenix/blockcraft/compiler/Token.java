/*
 * Holds one lexical unit from Tokenizer: its kind, text and start position, plus a value for
 * numbers.
 */
package net.talbenix.blockcraft.compiler;

class Token {
    enum Kind {
        TK_RESERVED, // 記号
        TK_NUM, // 整数，または小数
        TK_IDENT, // 識別子
        TK_EOF, // 入力の終わりを表すトークン
    }

    final Kind kind;

    /**
     * Set only by the constructor taking a float, so it has float precision, and it is 0 for
     * tokens made by the other constructor.
     */
    final double val;
    final String str;
    /**
     * Character index in the source where the token starts.
     */
    final int at;

    Token(Kind kind, String str, int at) {
        this.kind = kind;
        this.str = str;
        this.at = at;
        this.val = 0;
    }

    Token(Kind kind, String str, int at, float val) {
        this.kind = kind;
        this.str = str;
        this.at = at;
        this.val = val;
    }

    @Override
    public String toString() {
        // Gives a debug form such as "NUM : 12.5 12.5"; TK_EOF falls to the default case.
        return switch (kind) {
            case TK_RESERVED -> "RESERVED : " + str;
            case TK_NUM -> "NUM : " + str + " " + val;
            case TK_IDENT -> "IDENT : " + str;
            default -> "UNKNOWN : " + str;
        };
    }
}
