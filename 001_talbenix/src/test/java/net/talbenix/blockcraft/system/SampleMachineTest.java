/*
 * Loads the sample machine and program, checks that MachineChecker accepts the machine, then runs
 * ten frames with no key and ten with W held. The value of block 1 stays within 0.05 of 0 without
 * a key and goes above 0.5 with W.
 */
package net.talbenix.blockcraft.system;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.talbenix.blockcraft.compiler.MachineCompiler;
import net.talbenix.blockcraft.compiler.Program;
import net.talbenix.blockcraft.compiler.ProgramCompiler;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.phisics.PhisicsParent;

class SampleMachineTest {

	@Test
	void theCheckerAcceptsTheSampleAndItsProgramTurnsTheMotorWhileWIsHeld() throws Exception {
		Machine machine = MachineCompiler.compile(Game.loadFile("machine/sample.bcm"));
		MachineChecker checker = new MachineChecker(machine);
		assertTrue(checker.check(), checker.getMessage());

		assertEquals(0, motorAngleAfterTenFrames(0L), 0.05);
		assertTrue(motorAngleAfterTenFrames(OperationEvent.setKey(0L, GLFW.GLFW_KEY_W, true)) > 0.5);
	}

	/**
	 * Runs the sample as the server does: the program with the key state, then a physics step.
	 */
	private static double motorAngleAfterTenFrames(long keyState) throws Exception {
		Machine machine = MachineCompiler.compile(Game.loadFile("machine/sample.bcm"));
		Program program = ProgramCompiler.compile(Game.loadFile("machine/sample.bcp"));
		program.setMachine(machine);
		machine.setKeyOperation(program);
		PhisicsParent phisics = new PhisicsParent();
		phisics.addObject(machine);
		for(int i = 0; i < 10; i++) {
			// The same key state goes in every frame, so W counts as held for all ten frames.
			machine.keyOperation(keyState, true);
			machine.confirmCoordinate();
			machine.setBound();
			phisics.compute();
		}
		// Block number 1's value is read as the motor angle, following the method's name.
		return machine.getBlockValue(1);
	}
}
