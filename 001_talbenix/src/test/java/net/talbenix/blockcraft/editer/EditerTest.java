package net.talbenix.blockcraft.editer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import net.talbenix.blockcraft.compiler.ProgramCompiler;
import net.talbenix.blockcraft.compiler.ProgramNode;

class EditerTest {

	private static final String PROGRAM = "float stop() {\n\tset(MOTOR_0, 0);\n}\n"
			+ "float main() {\n"
			+ "\tfloat power = 0;\n"
			+ "\tif (key(KEY_W)) {\n\t\tpower = 30;\n\t} else {\n\t\tpower = -(power + 1);\n\t}\n"
			+ "\tset(MOTOR_0, power);\n"
			+ "\tprint(power);\n"
			+ "\tstop();\n"
			+ "}\n";

	@Test
	void saveWritesTheLoadedProgramAndRefusesCodeThatDoesNotCompile() throws Exception {
		Path file = Files.createTempFile("program", ".bcp");
		Files.writeString(file, PROGRAM);
		new Editer().show(file.toString());
		JFrame frame = (JFrame) Arrays.stream(Frame.getFrames())
				.filter(f -> f.getTitle().equals("BlockCraft Program Editer")).findFirst().get();
		JMenuItem save = frame.getJMenuBar().getMenu(0).getItem(0);

		save.doClick();
		String saved = Files.readString(file);
		// written by the editor: it spells the negation as a subtraction from 0
		assertTrue(saved.contains("power = (0 - (power + 1));"), saved);
		assertEquals(tree(ProgramCompiler.compile(PROGRAM).getTopNode()),
				tree(ProgramCompiler.compile(saved).getTopNode()));

		// a variable name that is no identifier: the warning comes and the file stays as it was
		components(frame).filter(c -> c instanceof JTextField && ((JTextField) c).getText().equals("power"))
				.findFirst().map(c -> (JTextField) c).get().setText("1power");
		Thread saver = new Thread(save::doClick);
		saver.start();
		Window warning = null;
		for(int i = 0; i < 250 && warning == null; i++) {
			Thread.sleep(20);
			warning = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
					.findFirst().orElse(null);
		}
		assertNotNull(warning);
		// a dispose that comes before the dialog's modal loop starts leaves the loop running, so it is repeated
		for(int i = 0; i < 250 && saver.isAlive(); i++) {
			warning.dispose();
			saver.join(20);
		}
		assertFalse(saver.isAlive());
		assertEquals(saved, Files.readString(file));

		// a negative argument count declares none, and a later count still adds its name fields;
		// each edit of the count rebuilds the block's fields, so the field is found again
		long fields = components(frame).filter(c -> c instanceof JTextField).count();
		countField(frame).getDocument().insertString(0, "-1", null);
		countField(frame).getDocument().remove(0, 1);
		assertEquals(fields + 10, components(frame).filter(c -> c instanceof JTextField).count());
	}

	private static JTextField countField(Container frame) {
		return components(frame).filter(c -> c instanceof JTextField && ((JTextField) c).getColumns() == 2)
				.findFirst().map(c -> (JTextField) c).get();
	}

	private static Stream<Component> components(Container container) {
		return Arrays.stream(container.getComponents()).flatMap(c -> c instanceof Container
				? Stream.concat(Stream.of(c), components((Container) c)) : Stream.of(c));
	}

	private static String tree(ProgramNode node) {
		StringBuilder text = new StringBuilder(node.getKind() + " " + node.getIdent() + " " + node.getValue() + " (");
		if(node.getChildren() != null)
			node.getChildren().forEach(child -> text.append(tree(child)));
		return text.append(")").toString();
	}
}
