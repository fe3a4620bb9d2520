/*
 * Compiles small programs, attaches each one to a machine and runs it through
 * Machine.keyOperation, then reads the results from where __moveTo put the machine's origin.
 * runOnce covers the plain cases with an empty machine and a single run. Other tests drive the
 * sample machine through physics steps, repeat runs to measure delay, or check compile error
 * messages.
 */
package net.talbenix.blockcraft.compiler;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.phisics.PhisicsParent;
import net.talbenix.blockcraft.system.Game;

/**
 * Each program reports its results through __moveTo, which places the machine.
 */
class ProgramTest {

	@Test
	void arithmeticAndComparisons() throws Exception {
		// x is 1+6-2 = 5; y is 1+2+4+0+16+0 = 23; z is 0+2+4+2.5-2.5 = 6, so (0 || 2) must give 1,
		// not 2.
		assertEquals(place(5, 23, 6), runOnce("float main() { __moveTo(1 + 2 * 3 - 4 / 2, "
				+ "(2 < 3) + (3 <= 3) * 2 + (3 > 2) * 4 + (2 >= 3) * 8 + (1 == 1) * 16 + (1 != 1) * 32, "
				+ "(1 && 0) + (0 || 2) * 2 + (!0) * 4 - -2.5 + -(2.5)); }"));
	}

	@Test
	void ifElseAndLoops() throws Exception {
		// a takes the then branch (1), b the else branch (2), and s sums 1 to 5 = 15.
		assertEquals(place(1, 2, 15), runOnce("float main() {\n"
				+ "\tfloat a = 0;\n\tif (1 < 2) a = 1; else a = 2;\n"
				+ "\tfloat b = 0;\n\tif (2 < 1) { b = 1; } else { b = 2; }\n"
				+ "\tfloat i = 0;\n\tfloat s = 0;\n\twhile (i < 5) { i = i + 1; s = s + i; }\n"
				+ "\t__moveTo(a, b, s);\n}"));
	}

	@Test
	void functionsTakeArgumentsAndReturnValues() throws Exception {
		// add gives 5, recursive fact(5) gives 120, and main reads the global g = 7.
		assertEquals(place(5, 120, 7), runOnce("float g = 7;\n"
				+ "float add(float a, float b) { return a + b; }\n"
				+ "float fact(float n) { if (n <= 1) return 1; return n * fact(n - 1); }\n"
				+ "float main() { __moveTo(add(2, 3), fact(5), g); }"));
	}

	@Test
	void aNegativeBlockNumberNegatesTheValueThatSetAndGetCarry() throws Exception {
		Machine machine = MachineCompiler.compile(Game.loadFile("machine/sample.bcm"));
		Program program = ProgramCompiler.compile(
				"float main() { set(-MOTOR_0, 30); __moveTo(get(MOTOR_0), get(-MOTOR_0), 0); }");
		program.setMachine(machine);
		machine.setKeyOperation(program);
		PhisicsParent phisics = new PhisicsParent();
		phisics.addObject(machine);
		// Each frame runs the program, updates coordinates and bounds, then takes a physics step,
		// so the motor turns between runs.
		for(int i = 0; i < 10; i++) {
			machine.keyOperation(0L, true);
			machine.confirmCoordinate();
			machine.setBound();
			phisics.compute();
		}
		// One more run lets __moveTo report the angle after the last physics step.
		machine.keyOperation(0L, true);
		// set(-MOTOR_0, 30) drives the motor backward, and get(-MOTOR_0) reads the angle negated
		MutVector place = place(machine);
		// A backward-driven motor reads negative through get(MOTOR_0), and get(-MOTOR_0) gives the
		// same angle negated.
		assertTrue(place.getX() < -0.3, place.toString());
		assertEquals(-place.getX(), place.getY(), 1e-9);
	}

	@Test
	void delayPausesTheProgramForAboutThreeHundredRunsASecond() throws Exception {
		Machine machine = MachineCompiler.compile("{}");
		Program program = ProgramCompiler.compile(
				"float n = 0;\nfloat main() { n = n + 1; __moveTo(n, 0, 0); delay(1); }");
		program.setMachine(machine);
		machine.setKeyOperation(program);
		// The first run sets n to 1 and then calls delay(1); n still being 1 after 300 runs, and 2
		// within 5 more, puts the pause between 300 and 304 runs.
		for(int i = 0; i < 300; i++)
			machine.keyOperation(0L, true);
		assertEquals(1, place(machine).getX());
		for(int i = 0; i < 5; i++)
			machine.keyOperation(0L, true);
		assertEquals(2, place(machine).getX());
	}

	@Test
	void aCompileErrorNamesItsPlace() {
		String source = "float main() {\n\tfloat a = ;\n}";
		CompileException e = assertThrows(CompileException.class, () -> ProgramCompiler.compile(source));
		// Column 12 counts the tab as one column: tab, "float", space, "a", space, "=", space put
		// the ";" at column 12.
		assertEquals("Parse error\nValue not found\nat row 2, col 12\n\tfloat a = ;", e.getDetailMessage(source));
		// An unknown character such as "#" also fails to compile.
		assertThrows(CompileException.class, () -> ProgramCompiler.compile("float main() { # }"));
	}

	private static MutVector runOnce(String source) throws Exception {
		Machine machine = MachineCompiler.compile("{}");
		Program program = ProgramCompiler.compile(source);
		program.setMachine(machine);
		machine.setKeyOperation(program);
		machine.keyOperation(0L, true);
		return place(machine);
	}

	private static MutVector place(Machine machine) {
		MutVector place = MutVector.getNew();
		// Maps the local origin into parent coordinates, which is where __moveTo put the machine.
		machine.LocalToParentCoord(place, Vector.ZERO);
		return place;
	}

	private static MutVector place(double x, double y, double z) {
		return MutVector.getNew().set(x, y, z);
	}
}
