/*
 * Holds one node of a parsed program tree and interprets it by walking the tree: run evaluates a
 * node and stores its numeric result in value, with booleans as 1 and 0. Scopes are the nodes
 * themselves: any node can own variables and functions, and lookups climb the parent links,
 * memoising the owner they find in per-node caches. setMachine must run before run: it registers
 * the built-in functions, the __DELAY counter, block and key-code constants, and then the
 * program's top-level declarations. A user function is called by cloning its declaration under the
 * declaring scope, binding the arguments as its variables, and catching its result through
 * setReturn. Built-ins forward to the Machine for block values, keys, movement and colour.
 */
package net.talbenix.blockcraft.compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.game.parts.FunctionalBlock;
import net.talbenix.blockcraft.system.OperationEvent;

/**
 * プログラムの構文木
 *
 *
 */
public class ProgramNode implements Cloneable {

	/**
	 * 構文木のノードの種類
	 *
	 *
	 */
	public static enum Kind {
		/**
		 * プログラム全記述（子はブロックまたは函数宣言）
		 */
		ND_PROG,
		/**
		 * 加算（子は2つ）
		 */
		ND_ADD,
		/**
		 * 減算（子は2つ）
		 */
		ND_SUB,
		/**
		 * 乗算（子は2つ）
		 */
		ND_MUL,
		/**
		 * 除算（子は2つ）
		 */
		ND_DIV,
		/**
		 * 論理和（子は2つ、左はbool）
		 */
		ND_OR,
		/**
		 * 論理積（子は2つ、左はbool）
		 */
		ND_AND,
		/**
		 * 否定（子は1つ、bool）
		 */
		ND_NOT,
		/**
		 * equal（子は2つ）
		 */
		ND_EQ,
		/**
		 * not equal（子は2つ）
		 */
		ND_NEQ,
		/**
		 * less（子は2つ）
		 */
		ND_LS,
		/**
		 * less or equal（子は2つ）
		 */
		ND_LSE,
		/**
		 * 代入（子は2つ、右はnumber）
		 */
		ND_SET,
		/**
		 * ブロック
		 */
		ND_BLOCK,
		/**
		 * 変数（子は0、の予定）
		 */
		ND_VAR,
		/**
		 * 変数（配列）（子は0つか1つ/添字）
		 */
		ND_ARY,
		/**
		 * 函数の呼び出し（子は引数）
		 */
		ND_FUN,
		/**
		 * 函数定義
		 */
		ND_FUN_DEC,
		/**
		 * 変数定義
		 */
		ND_VAR_DEC,
		/**
		 * 変数定義+代入
		 */
		ND_VAR_DEC_SET,
		/**
		 * 配列定義
		 */
		ND_ARY_DEC,
		/**
		 * 返り
		 */
		ND_RETURN,
		/**
		 * 条件（子は2つか3つ）
		 */
		ND_IF,
		/**
		 * ループ（子は2つ）
		 */
		ND_WHILE,
		/**
		 * 数値（子は0）
		 */
		ND_NUM
	};

	/** ε */
	private static final double E_RANGE = 1E-2f;

	/**
	 * Node type, fixed at construction; run and print dispatch on it.
	 */
	private final Kind kind;
	/**
	 * Stays null when a node has no children, so every walk checks for null first; for ND_FUN_DEC
	 * the last child is the body and the ones before it declare the parameters.
	 */
	private List<ProgramNode> children = null;
	/**
	 * Enclosing node, linked by setParent; name, function and return lookups climb through it, and
	 * the root has none.
	 */
	private ProgramNode parent;
	/**
	 * Numeric result of this node's latest run; for ND_NUM it is the literal itself, and for a
	 * cloned ND_FUN_DEC it carries the return value.
	 */
	private double value;
	/**
	 * Source text of a number literal, used only when printing the tree; clone does not carry it
	 * over.
	 */
	private String valueStr = null;
	private String ident;

	/**
	 * Variables owned by this node as a scope, created lazily; values start at 0, and a block
	 * drops its map each time it runs.
	 */
	private Map<String, Double> variables = null;
	/**
	 * Functions declared in this node's scope, keyed by name; on the node setMachine ran on it
	 * also holds the built-in placeholders.
	 */
	private Map<String, ProgramNode> functions = null;
	/**
	 * Remembers, per name, which node owned a variable the last time this node looked it up, so
	 * later lookups skip the climb.
	 */
	private Map<String, ProgramNode> variableCache = null;
	/**
	 * Same as variableCache, but for function names resolved by callFunction.
	 */
	private Map<String, ProgramNode> functionCache = null;

	/**
	 * Set only on the node setMachine is called on, which is also where the built-ins are
	 * registered, so built-in calls run on a node that has it.
	 */
	private Machine machine;

	public String getValueStr() {
		return valueStr;
	}

	/**
	 * 構文木のノードを生成する
	 *
	 * @param kind ノードの種類
	 * @param children ノードの子
	 */
	ProgramNode(final Kind kind, final ProgramNode... children) {
		this.kind = kind;
		// With no children the list stays null rather than empty, which the null checks elsewhere
		// rely on.
		if(children.length > 0) {
			this.children = new ArrayList<>();
			for(final ProgramNode child : children) {
				this.children.add(child);
			}
		}
	}

	/**
	 * 構文木のノード(数)を生成する
	 *
	 * @param kind ノードの種類（ND_NUM等）
	 * @param value 種類に応じて値を設定する
	 * 数ノードなら数値を定義する
	 */
	ProgramNode(final Kind kind, final double value, final String valueStr) {
		// Delegates to the varargs constructor with no children, so the node starts as a leaf.
		this(kind);
		this.value = value;
		this.valueStr = valueStr;
	}

	/**
	 * clone uses this to rebuild a node with its name and current value.
	 */
	ProgramNode(final Kind kind, final String ident, final double value) {
		this(kind);
		this.value = value;
		this.ident = ident;
	}

	ProgramNode(final Kind kind, final String ident, final ProgramNode... children) {
		this(kind, children);
		this.ident = ident;
	}

	public Kind getKind() {
		return kind;
	}

	public List<ProgramNode> getChildren() {
		return children;
	}

	public String getIdent() {
		return ident;
	}

	/**
	 * Creates the list on first use, since nodes built without children hold null.
	 */
	void addChild(final ProgramNode child) {
		if(children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	void setValue(final double value) {
		// A NaN result, such as 0/0 in ND_DIV or sqrt of a negative number, is stored as 0;
		// infinities pass through unchanged.
		if(Double.isNaN(value)) {
			this.value = 0f; /// TODO: 常に0
		} else {
			this.value = value;
		}
	}

	public double getValue() {
		return value;
	}

	/**
	 * Points this node at its parent and re-links the whole subtree below it; callFunction relies
	 * on this after clone, which leaves parent links unset.
	 */
	void setParent(final ProgramNode parent) {
		this.parent = parent;
		if(children != null) {
			for(final ProgramNode child : children) {
				child.setParent(this);
			}
		}
	}

	/**
	 * The function entries made here are placeholders with no children, recognised by name in
	 * callFunction, and the variables live in this node so lookups from any descendant reach them.
	 */
	void setMachine(final Machine machine) {
		this.machine = machine;
		try {
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "set"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "get"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "key"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "keyDown"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "print"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "delay"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "__moveTo"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "__setRestartTo"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "__setColor"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "sin"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "cos"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "tan"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "asin"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "acos"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "atan"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "sqrt"));
			makeFunction(new ProgramNode(Kind.ND_FUN_DEC, "exp"));

			// Counter read at the start of every run; a positive value pauses execution.
			makeVariable("__DELAY");

			final List<FunctionalBlock> funBlocks = machine.getFunctionalBlocks();
			// Each block's ident becomes a variable holding its list index, e.g. the block at
			// index 2 gets value 2, so get and set can address it by name.
			for(int i = 1; i < funBlocks.size(); i++) {
				/// 入力ブロックは0なので無視
				makeVariable(funBlocks.get(i).getIdent());
				setVariable(funBlocks.get(i).getIdent(), i, null);
			}

			// Each key name becomes a variable holding its ordinal, which key and keyDown turn
			// back into a key code with toKeyCode.
			for(final OperationEvent.KeyCode code : OperationEvent.KeyCode.values()) {
				makeVariable(code.name());
				setVariable(code.name(), code.ordinal(), null);
			}

			// Runs the top-level children once, so function declarations register themselves and
			// global declarations create their variables; run then skips this because functions is
			// already non-null.
			runChildren();
		} catch(final Program.ProgramException e) {
			// Setup errors are printed rather than rethrown, so setMachine itself never throws
			// ProgramException.
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Evaluates this node and returns true when execution must stop unwinding upward, after a
	 * return statement or while a delay is pending; runChildren, blocks, if and while pass that
	 * true up.
	 */
	boolean run() throws Program.ProgramException {
		// While __DELAY is positive each non-root node returns true at once, so after delay() sets
		// it the next statement ends the current pass; the root only counts it down by 1/300 per
		// call, so delay(1) lets about 300 root runs pass before main starts again.
		final double delay = getVariable("__DELAY", null);
		if(delay > 0f) {
			if(kind == Kind.ND_PROG) {
				setVariable("__DELAY", delay - 1d / 300, null);
			}
			return true;
		}
		switch(kind) {
			// Each root run calls main afresh with no arguments through a synthetic call node, and
			// its result is discarded.
			case ND_PROG:
				if(functions == null) {
					runChildren();
				}
				callFunction(new ProgramNode(Kind.ND_FUN, "main"), null);
				break;
			case ND_ADD:
				// Evaluates both operands left to right, then combines their stored values.
				runChildren();
				setValue(children.get(0).getValue() + children.get(1).getValue());
				break;
			case ND_SUB:
				runChildren();
				setValue(children.get(0).getValue() - children.get(1).getValue());
				break;
			case ND_MUL:
				runChildren();
				setValue(children.get(0).getValue() * children.get(1).getValue());
				break;
			case ND_DIV:
				runChildren();
				setValue(children.get(0).getValue() / children.get(1).getValue());
				break;
			// Short-circuits: the right side runs only when the left is 0, and any non-zero
			// operand counts as true, e.g. 0 and 5 give 1.
			case ND_OR:
				children.get(0).run();
				if(children.get(0).getValue() != 0f) {
					setValue(1f);
				} else {
					children.get(1).run();
					if(children.get(1).getValue() != 0f) {
						setValue(1f);
					} else {
						setValue(0f);
					}
				}
				break;
			// Short-circuits: the right side runs only when the left is non-zero; the result is
			// always 1 or 0.
			case ND_AND:
				children.get(0).run();
				if(children.get(0).getValue() != 0f) {
					children.get(1).run();
					if(children.get(1).getValue() != 0f) {
						setValue(1f);
					} else {
						setValue(0f);
					}
				} else {
					setValue(0f);
				}
				break;
			case ND_NOT:
				runChildren();
				// Any non-zero operand becomes 0 and 0 becomes 1.
				setValue(children.get(0).getValue() == 0f ? 1f : 0f);
				break;
			case ND_EQ:
				runChildren();
				/// TODO: 四捨五入してから比較する
				setValue(children.get(0).getValue() == children.get(1).getValue() ? 1f : 0f);
				break;
			case ND_NEQ:
				runChildren();
				setValue(children.get(0).getValue() != children.get(1).getValue() ? 1f : 0f);
				break;
			case ND_LS:
				runChildren();
				// Comparisons yield 1 or 0, so they can feed if, while and the logical operators.
				setValue(children.get(0).getValue() < children.get(1).getValue() ? 1f : 0f);
				break;
			case ND_LSE:
				runChildren();
				setValue(children.get(0).getValue() <= children.get(1).getValue() ? 1f : 0f);
				break;
			case ND_SET:
				// Evaluating the target too means an ND_VAR target is read first, so assigning to
				// an undeclared name already fails in that lookup.
				runChildren();
				if(children.get(0).kind != Kind.ND_VAR && children.get(0).kind != Kind.ND_ARY) {
					throw new Program.ProgramException("Runtime error\nAssignment to non variable target");
				}
				// The assigned value also becomes this node's value, so an assignment can be used
				// as an expression.
				setValue(children.get(1).getValue());
				if(children.get(0).kind == Kind.ND_ARY) {
					// runChildren has already evaluated the index. Array elements are flat variables
					// named "ident[index]", with the index truncated to int, so a[2.7] writes "a[2]".
					// Assignment resolves the name starting from the parent.
					parent.setVariable(String.format("%s[%d]", children.get(0).ident, (int)children.get(0).children.get(0).getValue()), getValue(), null);
				} else {
					parent.setVariable(children.get(0).ident, getValue(), null);
				}
				break;
			case ND_BLOCK:
				/// 生存範囲
				this.variables = null;
				// Passes a return or pending-delay stop up to the enclosing node.
				if(runChildren()) {
					return true;
				}
				break;
			case ND_VAR:
				setValue(getVariable(ident, null));
				break;
			case ND_ARY:
				children.get(0).run();
				// The index is truncated to int, so a[1.9] reads the element named a[1]; an index
				// outside the declared size fails as an unknown variable.
				setValue(getVariable(String.format("%s[%d]", ident, (int)children.get(0).getValue()), null));
				break;
			case ND_FUN:
				runChildren();
				setValue(callFunction(this, null));
				break;
			case ND_FUN_DEC:
				// Running a declaration only registers it in the enclosing scope; the body runs
				// when the function is called.
				parent.makeFunction(this);
				break;
			case ND_VAR_DEC:
				// Declares the name in the enclosing node's scope, where a second declaration of
				// the same name throws.
				parent.makeVariable(ident);
				break;
			case ND_VAR_DEC_SET:
				// The variable is created before the initializer runs, so an initializer reading
				// the same name sees the fresh 0 rather than an outer one; x declared with x + 1
				// gets 1.
				parent.makeVariable(ident);
				runChildren();
				setValue(children.get(0).getValue());
				parent.setVariable(ident, getValue(), null);
				break;
			case ND_ARY_DEC:
				children.get(0).run();
				// The size is truncated, so a size of 2.9 creates a[0] and a[1], and a size of 0
				// or less creates nothing.
				final int size = (int) children.get(0).getValue();
				for(int i = 0; i < size; i++) {
					parent.makeVariable(String.format("%s[%d]", ident, i));
				}
				break;
			case ND_RETURN:
				runChildren();
				// Hands the value to the nearest enclosing function declaration via setReturn,
				// then returns true so the statements after it are skipped.
				parent.setReturn(children.get(0).getValue());
				return true;
			case ND_IF:
				// Returns the chosen branch's flag so a return inside it stops the enclosing code;
				// with no else branch a false condition just falls through.
				children.get(0).run();
				if(children.get(0).getValue() != 0f) {
					return children.get(1).run();
				}
				if(children.size() == 3) {
					return children.get(2).run();
				}
				break;
			case ND_WHILE:
				// The condition is re-evaluated after each pass of the body, and a true from the
				// body, a return or pending delay, leaves the loop.
				children.get(0).run();
				while(children.get(0).getValue() != 0f) {
					if(children.get(1).run()) {
						return true;
					}
					children.get(0).run();
				}
				break;
			case ND_NUM:
				/// すでに値が設定されている
				break;
			default:
				throw new Program.ProgramException("Runntime error\nUnkown code");
		}
		return false;
	}

	/**
	 * Runs the children in order and stops at the first that returns true, reporting true; a leaf
	 * reports false.
	 */
	private boolean runChildren() throws Program.ProgramException {
		if(children == null) {
			return false;
		}
		for(final ProgramNode child : children) {
			if(child.run()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the name at 0 in this node's own map; a duplicate here throws, but a child node may
	 * shadow a name an ancestor holds.
	 */
	private void makeVariable(final String ident) throws Program.ProgramException {
		if(this.variables == null) {
			this.variables = new HashMap<>();
		}
		if(this.variables.containsKey(ident)) {
			throw new Program.ProgramException("Runtime error\nVariable " + ident + " is already exist");
		}
		this.variables.put(ident, 0d);
	}

	/**
	 * Assigns to the nearest owner of the name. A lookup started here passes this node's
	 * variableCache upward and the owner records itself in it, so a node two levels below the
	 * owner climbs once and later writes go straight to the owner. An unknown name reaching the
	 * root throws.
	 */
	private void setVariable(final String ident, final double value, final Map<String, ProgramNode> cache) throws Program.ProgramException {
		if(this.variables != null && this.variables.containsKey(ident)) {
			if(cache != null) {
				cache.put(ident, this);
			}
			this.variables.put(ident, value);
		} else if(variableCache != null && variableCache.containsKey(ident)) {
			variableCache.get(ident).setVariable(ident, value, null);
		} else if(this.parent != null) {
			if(cache != null) {
				parent.setVariable(ident, value, cache);
			} else {
				if(variableCache == null) {
					variableCache = new HashMap<>();
				}
				parent.setVariable(ident ,value, variableCache);
			}
		} else {
			throw new Program.ProgramException("Runtime error\nVariable " + ident + " is not exist");
		}
	}

	/**
	 * Reads a name with the same search order and caching as setVariable.
	 */
	private double getVariable(final String ident, final Map<String, ProgramNode> cache) throws Program.ProgramException {
		if(variables != null && variables.containsKey(ident)) {
			if(cache != null) {
				cache.put(ident, this);
			}
			return variables.get(ident);
		} else if(variableCache != null && variableCache.containsKey(ident)) {
			// The cached owner is asked with no cache, so it searches from its own scope outward.
			return variableCache.get(ident).getVariable(ident, null);
		} else if(parent != null) {
			if(cache != null) {
				return parent.getVariable(ident, cache);
			} else {
				if(variableCache == null) {
					variableCache = new HashMap<>();
				}
				return parent.getVariable(ident, variableCache);
			}
		} else {
			throw new Program.ProgramException("Runtime error\nVariable " + ident + " is not exist");
		}
	}

	/**
	 * A later declaration with the same name replaces the earlier one in this scope.
	 */
	private void makeFunction(final ProgramNode fun) {
		if(functions == null) {
			functions = new HashMap<>();
		}
		functions.put(fun.ident, fun);
	}

	/**
	 * Resolves the callee by climbing scopes like getVariable, caching the owning node in
	 * functionCache. Arguments must already be evaluated, since their values are read from the
	 * call node's children.
	 */
	private double callFunction(final ProgramNode called, final Map<String, ProgramNode> cache) throws Program.ProgramException {
		if(functions != null && functions.containsKey(called.ident)) {
			if(cache != null) {
				cache.put(called.ident, this);
			}
			/// built in
			if(called.ident.equals("get")) {
				if(called.children == null || called.children.size() != 1) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				return machine.getBlockValue((int) called.children.get(0).getValue());
			} else if(called.ident.equals("set")) {
				if(called.children == null || called.children.size() != 2) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				machine.setBlockValue((int) called.children.get(0).getValue(), called.children.get(1).getValue());
				return 0f;
			} else if(called.ident.equals("key")) {
				if(called.children == null || called.children.size() != 1) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				// Turns the numeric argument back into a key code, matching the ordinals stored by
				// setMachine.
				final OperationEvent.KeyCode keyCode = OperationEvent.KeyCode.toKeyCode((int) called.children.get(0).getValue());
				return machine.getKeyState(keyCode) ? 1f : 0f;
			} else if(called.ident.equals("keyDown")) {
				if(called.children == null || called.children.size() != 1) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				final OperationEvent.KeyCode keyCode = OperationEvent.KeyCode.toKeyCode((int) called.children.get(0).getValue());
				return machine.getKeyDown(keyCode) ? 1f : 0f;
			} else if(called.ident.equals("print")) {
				// Takes one or more arguments and prints them comma separated on one line.
				if(called.children == null || called.children.size() == 0) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				System.out.print(called.children.get(0).getValue());
				for(int i = 1; i < called.children.size(); i++) {
					System.out.print(", " + called.children.get(i).getValue());
				}
				System.out.println();
				return 0f;
			} else if(called.ident.equals("delay")) {
				if(called.children == null || called.children.size() != 1) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				// Sets the pause counter that every run checks, writing it through normal variable
				// lookup.
				setVariable("__DELAY", called.children.get(0).getValue(), null);
				return 0f;
			} else if(called.ident.equals("__moveTo")) {
				if(called.children == null || called.children.size() != 3) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				machine.moveToP(MutVector.getNew()
						.set(called.children.get(0).getValue(), called.children.get(1).getValue(),
								called.children.get(2).getValue()));
				return 0f;
			} else if(called.ident.equals("__setRestartTo")) {
				if(called.children == null || called.children.size() != 3) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				machine.setFirstPlace(MutVector.getNew()
						.set(called.children.get(0).getValue(), called.children.get(1).getValue(),
								called.children.get(2).getValue()), Vector.ZERO);
				return 0f;
			} else if(called.ident.equals("__setColor")) {
				if(called.children == null || called.children.size() != 1) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				machine.setTexY((int) called.children.get(0).getValue());
				return 0f;
			/// lib math
			} else if(called.ident.equals("sin")
					|| called.ident.equals("cos")
					|| called.ident.equals("tan")
					|| called.ident.equals("asin")
					|| called.ident.equals("acos")
					|| called.ident.equals("atan")
					|| called.ident.equals("sqrt")
					|| called.ident.equals("exp")) {
				if(called.children == null || called.children.size() != 1) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				switch(called.ident) {
					case "sin":
						// Results are narrowed to float precision before returning.
						return (float) Math.sin(called.children.get(0).getValue());
					case "cos":
						return (float) Math.cos(called.children.get(0).getValue());
					case "tan":
						return (float) Math.tan(called.children.get(0).getValue());
					case "asin":
						// Inputs just outside [-1, 1] are clamped by range, larger ones throw.
						return (float) Math.asin(range(called.children.get(0).getValue(), -1d, 1d));
					case "acos":
						return (float) Math.acos(range(called.children.get(0).getValue(), -1d, 1d));
					case "atan":
						return (float) Math.atan(called.children.get(0).getValue());
					case "sqrt":
						return (float) Math.sqrt(called.children.get(0).getValue());
					case "exp":
						return (float) Math.exp(called.children.get(0).getValue());
				}
			}
			// A fresh copy per call gives each call its own parameter variables and return slot,
			// so a recursive call does not overwrite its caller's parameters; linking it under the
			// declaring scope makes its other names resolve there.
			final ProgramNode fun = functions.get(called.ident).clone();
			fun.setParent(this);
			// A function with two parameters has three children and needs exactly two arguments; a
			// declaration and a call that both have none skip the check.
			if(fun.children.size() > 1 || called.children != null) {
				if(called.children == null || fun.children.size() != called.children.size() + 1) {
					throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " : argument number is not same");
				}
				for(int i = 0; i < fun.children.size() - 1; i++) {
					// Running the parameter's declaration creates it in the clone's scope before
					// the argument value is stored.
					fun.children.get(i).run();
					/// fun.children.get(i) <- called.children.get(i)
					fun.setVariable(fun.children.get(i).ident, called.children.get(i).getValue(), null);
				}
			}
			// The body's stop flag is dropped; a return has already set the clone's value through
			// setReturn, otherwise the clone keeps the value copied from the declaration.
			fun.children.get(fun.children.size() - 1).run();
			return fun.getValue();
		} else if(functionCache != null && functionCache.containsKey(called.ident)) {
			// Asks the cached owner directly, which then searches from its own scope outward.
			return functionCache.get(called.ident).callFunction(called, null);
		} else if(parent != null) {
			if(cache != null) {
				return parent.callFunction(called, cache);
			} else {
				if(functionCache == null) {
					functionCache = new HashMap<>();
				}
				return parent.callFunction(called, functionCache);
			}
		} else {
			throw new Program.ProgramException("Runtime error\nFunction " + called.ident + " is not exist");
		}
	}

	/**
	 * xが[min, max]の範囲内かどうかを調べる
	 * 範囲内でないが範囲から|e|以内なら返す
	 * それ以外の場合例外を投げる
	 *
	 * @param x 調べる値
	 * @param min 下限
	 * @param max 上限
	 * @return 範囲内に収めた値
	 */
	private static double range(final double x, final double min, final double max) throws Program.ProgramException {
		// With [-1, 1], 1.005 returns 1 but 1.02 throws.
		if(x >= min && x <= max) {
			return x;
		}
		if(x > max && x < max + E_RANGE) {
			return max;
		}
		if(x < min && x > min - E_RANGE) {
			return min;
		}
		throw new Program.ProgramException("value " + x + " is out of range[" + min + ", " + max + "]");
	}

	/**
	 * Climbs to the nearest ND_FUN_DEC, which during a call is the clone, so the result lands
	 * where callFunction reads it.
	 */
	private void setReturn(final double val) throws Program.ProgramException {
		if(kind == Kind.ND_FUN_DEC) {
			setValue(val);
		} else {
			parent.setReturn(val);
		}
	}

	@Override
	protected ProgramNode clone() {
		// Deep copy of kind, ident, value and children only; parent links, scopes, caches,
		// valueStr and machine start empty, so callers must run setParent on the copy.
		final ProgramNode cloned = new ProgramNode(kind, ident, value);
		if(children != null) {
			for(final ProgramNode child : children) {
				cloned.addChild(child.clone());
			}
		}
		return cloned;
	}

	void print() {
		print(0);
	}

	/**
	 * Prints one node per line, indented by one bar per depth level; variables, calls and
	 * declarations show their names, and number literals show their source text.
	 */
	private void print(int depth) {
		for(int i = 0; i < depth; i++) {
			System.out.print("| ");
		}
		switch(kind) {
			case ND_PROG:
				System.out.println("ND_PROG");
				break;
			case ND_ADD:
				System.out.println("ND_ADD");
				break;
			case ND_SUB:
				System.out.println("ND_SUB");
				break;
			case ND_MUL:
				System.out.println("ND_MUL");
				break;
			case ND_DIV:
				System.out.println("ND_DIV");
				break;
			case ND_OR:
				System.out.println("ND_OR");
				break;
			case ND_AND:
				System.out.println("ND_AND");
				break;
			case ND_NOT:
				System.out.println("ND_NOT");
				break;
			case ND_EQ:
				System.out.println("ND_EQ");
				break;
			case ND_NEQ:
				System.out.println("ND_NEQ");
				break;
			case ND_LS:
				System.out.println("ND_LS");
				break;
			case ND_LSE:
				System.out.println("ND_LSE");
				break;
			case ND_SET:
				System.out.println("ND_SET");
				break;
			case ND_BLOCK:
				System.out.println("ND_BLOCK");
				break;
			case ND_VAR:
				System.out.println(ident);
				break;
			case ND_ARY:
				System.out.println(ident + "[]");
				break;
			case ND_FUN:
				System.out.println(ident + "()");
				break;
			case ND_FUN_DEC:
				System.out.println("fun : " + ident + "()");
				break;
			case ND_VAR_DEC:
				System.out.println("var : " + ident);
				break;
			case ND_VAR_DEC_SET:
				System.out.println("ND_VAR_DEC_SET");
				break;
			case ND_ARY_DEC:
				System.out.println("ary : " + ident + "[]");
				break;
			case ND_RETURN:
				System.out.println("ND_RETURN");
				break;
			case ND_IF:
				System.out.println("ND_IF");
				break;
			case ND_WHILE:
				System.out.println("ND_WHILE");
				break;
			case ND_NUM:
				System.out.println(valueStr);
				break;
			default:
				System.out.println("UNKNOWN");
				break;
		}
		if(children != null) {
			for(final ProgramNode child : children) {
				child.print(depth + 1);
			}
		}
	}

}
