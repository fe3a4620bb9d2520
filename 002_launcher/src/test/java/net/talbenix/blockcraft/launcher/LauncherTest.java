/*
 * Writes machine/rover.bcm under the working folder, opens the Launcher window, and searches its
 * whole component tree. The machine is listed by name, and pressing the host start button with
 * none selected asks for a machine in the log.
 */
package net.talbenix.blockcraft.launcher;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LauncherTest {

	@Test
	void listsTheMachineFolderAndAsksForAMachineBeforeHosting() throws Exception {
		// the working folder is the module's target folder
		File machines = new File("machine");
		machines.mkdirs();
		Files.writeString(new File(machines, "rover.bcm").toPath(), "{}");
		new Launcher("java");
		Frame frame = Arrays.stream(Frame.getFrames())
				.filter(f -> f.getTitle().equals("BlockCraft Launcher")).findFirst().get();

		// The listing shows the file without its ".bcm" extension.
		assertTrue(components(frame).anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().equals("rover")));

		// The button reads "Start (Host)"; clicking it with no machine selected should only write
		// a prompt to the log.
		components(frame).filter(c -> c instanceof JButton && ((JButton) c).getText().equals("開始(ホスト)"))
				.findFirst().map(c -> (JButton) c).get().doClick();
		// the log is written on the event thread
		SwingUtilities.invokeAndWait(() -> {});
		JTextArea log = components(frame).filter(c -> c instanceof JTextArea).map(c -> (JTextArea) c).findFirst().get();
		// The prompt asks the user to select a machine, followed by a newline.
		assertEquals("機体を選択してください。\n", log.getText());
	}

	private static Stream<Component> components(Container container) {
		// Walks depth first, listing each container before its children, so nested panels are
		// searched too.
		return Arrays.stream(container.getComponents()).flatMap(c -> c instanceof Container
				? Stream.concat(Stream.of(c), components((Container) c)) : Stream.of(c));
	}
}
