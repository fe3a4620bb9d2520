/*
 * Turns the token list into a ProgramNode tree by recursive descent. program() reads top-level
 * declarations and stmt() reads statements. The chain expr, setCal, orCal, andCal, notCal, eqCal,
 * relCal, addCal, mulCal, unary, term sets operator precedence: each level calls the next tighter
 * one, so the deeper levels bind first. All methods share the one token stream given to the Parser
 * superclass, so each call moves through it and its caller resumes after what it consumed.
 */
package net.talbenix.blockcraft.compiler;

import static net.talbenix.blockcraft.compiler.ProgramNode.Kind.*;

import java.util.List;

class ProgramParser extends Parser {

    private ProgramParser(List<Token> tokens) {
        super(tokens);
    }

    /**
     * The constructor is private, so each parse builds a new parser for its token list and drops
     * it once program() returns.
     */
    static ProgramNode parse(List<Token> tokens) throws CompileException {
        return new ProgramParser(tokens).program();
    }

    /**
     * Each top-level item starts with a type and a name, and the next token picks the form. '('
     * starts a function declaration whose children are its ND_VAR_DEC parameters followed by one
     * body statement. '[' starts an array declaration holding its size expression. Otherwise it is
     * a variable with an optional initializer. For example, "int f(int a, int b) {...}" gives
     * ND_FUN_DEC f with children a, b and an ND_BLOCK.
     */
    ProgramNode program() throws CompileException {
        var prog = new ProgramNode(ND_PROG);
        while (!isEnd()) {
            expectType();
            String ident = expectIdent();
            if (consume("(")) {
                var fun_prog = new ProgramNode(ND_FUN_DEC, ident);
                prog.addChild(fun_prog);
                // The first parameter is optional, so "()" gives no parameters; after it, each
                // further parameter must follow a comma and start with a type.
                if (consumeType() != null) {
                    ident = expectIdent();
                    var var_prog = new ProgramNode(ND_VAR_DEC, ident);
                    fun_prog.addChild(var_prog);
                    while (consume(",")) {
                        expectType();
                        ident = expectIdent();
                        var_prog = new ProgramNode(ND_VAR_DEC, ident);
                        fun_prog.addChild(var_prog);
                    }
                }
                expect(")");
                // The body is always the last child, after every parameter, and is one statement,
                // usually a block.
                fun_prog.addChild(stmt());
            } else if (consume("[")) {
                var ary_prog = new ProgramNode(ND_ARY_DEC, ident);
                prog.addChild(ary_prog);
                ary_prog.addChild(expr());
                expect("]");
                expect(";");
            } else {
                if (consume("=")) {
                    prog.addChild(new ProgramNode(ND_VAR_DEC_SET, ident, expr()));
                } else {
                    prog.addChild(new ProgramNode(ND_VAR_DEC, ident));
                }
                expect(";");
            }
        }
        return prog;
    }

    /**
     * Chooses by the leading token: block, if, while, local declaration, or else an expression
     * statement ending in ';'. There is no return case here because term reads return as an
     * expression, so "return x;" comes through the last branch.
     */
    ProgramNode stmt() throws CompileException {
        if (consume("{")) {
            var prog = new ProgramNode(ND_BLOCK);
            // Reads statements until the closing brace; an empty block gives an ND_BLOCK with no
            // children.
            while (!consume("}")) {
                prog.addChild(stmt());
            }
            return prog;
        } else if (consumeWord("if")) {
            expect("(");
            var prog = new ProgramNode(ND_IF, expr());
            expect(")");
            prog.addChild(stmt());
            // An else goes to the innermost if still being parsed, so in "if (a) if (b) x; else
            // y;" the y belongs to the if on b.
            if (consumeWord("else")) {
                prog.addChild(stmt());
            }
            return prog;
        } else if (consumeWord("while")) {
            expect("(");
            var prog = new ProgramNode(ND_WHILE, expr());
            expect(")");
            prog.addChild(stmt());
            return prog;
        } else if (consumeType() != null) {
            ProgramNode prog;
            String ident = expectIdent();

            if (consume("[")) {
                prog = new ProgramNode(ND_ARY_DEC, ident);
                prog.addChild(expr());
                expect("]");
                expect(";");
            } else {
                if (consume("=")) {
                    prog = new ProgramNode(ND_VAR_DEC_SET, ident, expr());
                } else {
                    prog = new ProgramNode(ND_VAR_DEC, ident);
                }
                expect(";");
            }
            return prog;
        } else {
            ProgramNode prog = expr();
            expect(";");
            return prog;
        }
    }

    ProgramNode expr() throws CompileException {
        return setCal();
    }

    /**
     * Assignment groups to the right: "a = b = c" becomes ND_SET(a, ND_SET(b, c)).
     */
    ProgramNode setCal() throws CompileException {
        var prog = orCal();
        if (consume("=")) {
            prog = new ProgramNode(ND_SET, prog, setCal());
        }
        return prog;
    }

    ProgramNode orCal() throws CompileException {
        var prog = andCal();
        // Looping groups chains to the left: "a || b || c" becomes ND_OR(ND_OR(a, b), c), and
        // eqCal, addCal and mulCal group the same way.
        while (consume("||")) {
            prog = new ProgramNode(ND_OR, prog, andCal());
        }
        return prog;
    }

    ProgramNode andCal() throws CompileException {
        var prog = notCal();
        while (consume("&&")) {
            prog = new ProgramNode(ND_AND, prog, notCal());
        }
        return prog;
    }

    ProgramNode notCal() throws CompileException {
        // One '!' covers a whole equality, so "!a == b" gives ND_NOT(ND_EQ(a, b)).
        if (consume("!")) {
            return new ProgramNode(ND_NOT, eqCal());
        } else {
            return eqCal();
        }
    }

    ProgramNode eqCal() throws CompileException {
        var prog = relCal();
        while (true) {
            if (consume("==")) {
                prog = new ProgramNode(ND_EQ, prog, relCal());
            } else if (consume("!=")) {
                prog = new ProgramNode(ND_NEQ, prog, relCal());
            } else {
                return prog;
            }
        }
    }

    ProgramNode relCal() throws CompileException {
        var prog = addCal();
        while (true) {
            if (consume("<")) {
                prog = new ProgramNode(ND_LS, prog, addCal());
            } else if (consume("<=")) {
                prog = new ProgramNode(ND_LSE, prog, addCal());
            } else if (consume(">")) {
                prog = new ProgramNode(ND_LS, addCal(), prog);
            } else if (consume(">=")) {
                prog = new ProgramNode(ND_LSE, addCal(), prog);
            } else {
                return prog;
            }
        }
    }

    ProgramNode addCal() throws CompileException {
        var prog = mulCal();
        while (true) {
            if (consume("+")) {
                prog = new ProgramNode(ND_ADD, prog, mulCal());
            } else if (consume("-")) {
                prog = new ProgramNode(ND_SUB, prog, mulCal());
            } else {
                return prog;
            }
        }
    }

    /**
     * Binds tighter than addCal, so "1 + 2 * 3" becomes ND_ADD(1, ND_MUL(2, 3)).
     */
    ProgramNode mulCal() throws CompileException {
        var prog = unary();
        while (true) {
            if (consume("*")) {
                prog = new ProgramNode(ND_MUL, prog, unary());
            } else if (consume("/")) {
                prog = new ProgramNode(ND_DIV, prog, unary());
            } else {
                return prog;
            }
        }
    }

    ProgramNode unary() throws CompileException {
        // A minus right before a number literal folds into it: "-5" gives ND_NUM -5.0 with text
        // "-5". Any other operand becomes a subtraction from zero, so "-x" gives ND_SUB(ND_NUM 0,
        // x).
        if (consume("-")) {
            String num;
            if ((num = consumeNumber()) != null) {
                return new ProgramNode(ND_NUM, Double.parseDouble("-" + num), "-" + num);
            }
            return new ProgramNode(ND_SUB, new ProgramNode(ND_NUM, 0.0, "0"), term());
        }
        // A leading '+' is dropped if present, and the term is read either way.
        consume("+");
        return term();
    }

    ProgramNode term() throws CompileException {
        // Parentheses restart at expr, so any expression, assignment included, can be nested.
        if (consume("(")) {
            var prog = expr();
            expect(")");
            return prog;
        }

        String ident;
        if ((ident = consumeIdent()) != null) {
            ProgramNode prog;
            // return is recognised as an identifier with that text and wraps the expression after
            // it in ND_RETURN.
            if (ident.equals("return")) {
                return new ProgramNode(ND_RETURN, expr());
            } else if (consume("(")) {
                prog = new ProgramNode(ND_FUN, ident);
                if (!consume(")")) {
                    do {
                        prog.addChild(expr());
                    } while (consume(","));
                    expect(")");
                }
            } else if (consume("[")) {
                prog = new ProgramNode(ND_ARY, ident);
                prog.addChild(expr());
                expect("]");
            } else {
                prog = new ProgramNode(ND_VAR, ident);
            }
            return prog;
        }
        // Anything else is read as a number literal; the node keeps both the parsed double and the
        // text, so "2.50" gives 2.5 and "2.50".
        String num = expectNumberAsString();
        return new ProgramNode(ND_NUM, Double.parseDouble(num), num);
    }

}
