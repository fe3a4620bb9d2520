/*
 * A recursive descent parser for nested block lists of the form "{ Kind(arg, v, v, v, v) ... }".
 * Each block is built, oriented by the first three vectors, moved by the fourth and added to the
 * current Parts. A MotorBlock opens a child Parts parsed from the braces that follow it.
 * Functional blocks and child groups are registered with the shared Machine as soon as they are
 * created.
 */
package net.talbenix.blockcraft.compiler;

import java.util.List;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.game.Parts;
import net.talbenix.blockcraft.game.parts.Block;
import net.talbenix.blockcraft.game.parts.ConnectionBlock;
import net.talbenix.blockcraft.game.parts.FunctionalBlock;
import net.talbenix.blockcraft.game.parts.LightSensorBlock;
import net.talbenix.blockcraft.game.parts.MotorBlock;
import net.talbenix.blockcraft.game.parts.NormalBlock;

class MachineParser extends Parser {
	private final Machine machine;
	private MachineParser(List<Token> tokens, Machine machine) {
		super(tokens);
		this.machine = machine;
	}
	
	static void parse(List<Token> tokens, Machine machine) throws CompileException {
		Parts p = new Parts();
		p.setActive(-1);
		new MachineParser(tokens, machine).parts(p);
		machine.addParts(p);
		machine.addAllParts(p);
	}
	/**
	 * The loop ends at the first token that is not a known block word, and that token must be "}";
	 * an empty "{}" is accepted.
	 */
	private void parts(Parts p) throws CompileException {
		expect("{");
		while (true) {
			final Block b;
			Parts ps = null;
			if (consumeWord("NormalBlock")) {
				expect("(");
				// The numeric argument is truncated to an int.
				b = new NormalBlock((int)expectNumber());
			} else if (consumeWord("MotorBlock")) {
				expect("(");
				// A motor takes its identifier, the outer group p and a new child group ps, and ps
				// keeps the motor as its connection.
				ps = new Parts();
				final FunctionalBlock fb;
				b = fb = new MotorBlock(machine, expectIdent(), p, ps);
				ps.setConnection((ConnectionBlock)b);
				machine.addFunctionalBlocks(fb);
				machine.addAllParts(ps);
			} else if (consumeWord("LightSensorBlock")) {
				expect("(");
				final FunctionalBlock fb;
				b = fb = new LightSensorBlock(machine, expectIdent());
				machine.addFunctionalBlocks(fb);
			} else {
				break;
			}
			// Four vectors follow the argument; the first three go to setRotation and the fourth
			// to moveP.
			MutVector[] vs = new MutVector[4];
			for (int i=0; i<vs.length; ++i) {
				expect(",");
				vs[i] = vector();
			}
			expect(")");
			b.shape.setRotation(vs[0], vs[1], vs[2]);
			b.shape.moveP(vs[3]);
			for (int i=0; i<vs.length; ++i) {
				vs[i].recycle();
			}
			p.addBlocks(b);
			// The motor's child group must follow its closing ")" in braces. It is parsed
			// recursively and nested under p, as in "{ MotorBlock(m, v, v, v, v) {
			// NormalBlock(...) } }".
			if (ps != null) {
				parts(ps);
				p.addParts(ps);
			}
		}
		expect("}");
	}
	/**
	 * A leading "-" token is consumed and the following number negated, so "(1,-2,3)" yields
	 * (1,-2,3).
	 */
	private MutVector vector() throws CompileException {
		expect("(");
		double x, y, z;
		if (consume("-")) {
			x = -expectNumber();
		} else {
			x = expectNumber();
		}
		expect(",");
		if (consume("-")) {
			y = -expectNumber();
		} else {
			y = expectNumber();
		}
		expect(",");
		if (consume("-")) {
			z = -expectNumber();
		} else {
			z = expectNumber();
		}
		expect(")");
		return MutVector.getNew().set(x, y, z);
	}
}
