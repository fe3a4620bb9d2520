/*
 * Builds a Swing window that launches the game jar as a child process in host, join, edit or
 * program mode for a machine picked from the machine directory. The constructor places every
 * control with RelativeLayout constraints, then loadProfiles scans for .bcm files and calls
 * addProfile for each; addProfile appends a row to the scrolling list, chained under lastAdded.
 * Button handlers format a command line and pass it to exec, which runs the command and streams
 * the child's output and error into the log through printer. Call show after construction to
 * display the frame.
 */
package net.talbenix.blockcraft.launcher;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class Launcher {
	/**
	 * Command that starts every launched process; Main passes its first argument here, or "java"
	 * when there is none.
	 */
	private final String JAVA_CMD;
	private final JFrame frame = new JFrame("BlockCraft Launcher");
	private final JTextArea textArea = new JTextArea();
	private final JPanel panel = new JPanel();
	/**
	 * Holds the stacked machine rows inside panel; addProfile adds constraints to it for each new
	 * row.
	 */
	private final RelativeLayout layout = new RelativeLayout();
	private final JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	private final JScrollPane textScroll = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	/**
	 * The join target, either "host" or "host:port"; the port part is split off in the join
	 * handler.
	 */
	private final JTextField addrField = new JTextField(25);
	/**
	 * Name of the selected machine; the host and join actions refuse to run while it is empty, and
	 * pass it as machine/<name>.
	 */
	private final JTextField machineField = new JTextField(20);
	/**
	 * Appends one line to the log and scrolls to the end so the newest output stays visible. It is
	 * called from event handlers and from the stream reader threads in exec, so the work is done
	 * on the event thread, one whole line at a time.
	 */
	private final Consumer<String> printer = (txt) -> SwingUtilities.invokeLater(() -> {
		textArea.append(txt);
		textArea.append("\n");
		textArea.repaint();
		JScrollBar scrollBar = textScroll.getVerticalScrollBar();
		scrollBar.setValue(scrollBar.getMaximum());
	});
	/**
	 * Bottom edge of the machine list. Each new row is anchored below it, then this is replaced by
	 * that row's separator, so rows stack in the order they are added.
	 */
	private Component lastAdded;
	/**
	 * Either empty or the flag with a trailing space, so "%s %s-jar" yields "java -jar" or "java
	 * -XstartOnFirstThread -jar" with no doubled space.
	 */
	private final String glArg;
	
	Launcher(final String javaCmd){
		JAVA_CMD = javaCmd;
		if(System.getProperty("os.name").toLowerCase().startsWith("mac")){
			glArg = "-XstartOnFirstThread ";
		}else{
			glArg = "";
		}
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1000, 700);
		frame.setResizable(true);
		RelativeLayout topLayout = new RelativeLayout();
		JPanel topPanel = new JPanel();
		topPanel.setLayout(topLayout);
		
		panel.setLayout(layout);
		// The list starts with a separator 1 px from the top, and the panel's minimum height is
		// that separator plus 10 px; addProfile grows this height for each row.
		lastAdded = new JSeparator();
		layout.alignTop(lastAdded, panel, 1);
		layout.alignLeft(lastAdded, panel, 5);
		layout.alignRight(lastAdded, panel, 5);
		panel.add(lastAdded);
		panel.setMinimumSize(new Dimension(0, lastAdded.getMinimumSize().height + 10));
		
		// Map names offered when hosting; the selected item is passed to the game as the -map
		// value.
		final DefaultComboBoxModel<String> mapComboModel = new DefaultComboBoxModel<>(new String[]{
			"TutorialMap",
			"RoboConMap1",
			"RoboConMap0",  
			"TestMap1", 
			"MiniRoboConMap",
			"RoboConMapA1"
		});
		JComboBox<String> mapCombo = new JComboBox<>(mapComboModel);
		JSeparator sep = new JSeparator();
		JLabel logAreaLabel = new JLabel("ログ");
		JLabel machineAreaLabel = new JLabel("機体一覧");
		
		textArea.setColumns(45);
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		
		JButton joinButton = new JButton("参加(ゲスト)");
		joinButton.setToolTipText("既存のワールドに参加します。オンラインプレイのときや複数の機体を使いたい場合はこちらです。");
		joinButton.addActionListener((evt) -> {
			if(machineField.getText().equals("")){
				printer.accept("機体を選択してください。");
				return;
			}
			// "host:port" overrides the default port
			String addr = addrField.getText();
			String port = "51225";
			// The address is split at the first colon, so "server:6000" gives addr "server" and
			// port "6000"; without a colon the port stays 51225.
			if(addr.indexOf(':') >= 0){
				port = addr.substring(addr.indexOf(':') + 1);
				addr = addr.substring(0, addr.indexOf(':'));
			}
			// With default settings on a non-mac system this runs "java -jar blockcraft.jar -m
			// join -a localhost -p 51225 -f machine/<name>".
			exec(String.format("%s %s-jar blockcraft.jar -m join -a %s -p %s -f machine/%s", JAVA_CMD, glArg, addr, port, machineField.getText()));
		});
		JButton hostButton = new JButton("開始(ホスト)");
		hostButton.setToolTipText("新しいワールドをホストします。シングルプレイとマルチプレイのホストはこちらです。");
		hostButton.addActionListener((evt) -> {
			if(machineField.getText().equals("")){
				printer.accept("機体を選択してください。");
				return;
			}
			exec(String.format("%s %s-jar blockcraft.jar -m play -map %s -f machine/%s", JAVA_CMD, glArg, mapComboModel.getSelectedItem(), machineField.getText()));
		});
		addrField.setText("localhost");
		JLabel addrLabel = new JLabel("接続先:");
		JLabel machineLabel = new JLabel("選択中の機体:");
		JLabel mapLabel = new JLabel("マップ選択:");
		JTextField newProfileField = new JTextField(20);
		newProfileField.setToolTipText("新しい機体名を入力します。");
		JButton newProfileButton = new JButton("機体作成");
		newProfileButton.addActionListener((evt)->{
			// An empty name is ignored. This only adds a row to the list; no file is written until
			// a row's program button is used.
			if(newProfileField.getText().length() > 0) addProfile(newProfileField.getText());
		});
		JButton logClearButton = new JButton("ログ消去");
		logClearButton.addActionListener((evt)->textArea.setText(""));
		
		// The host and join buttons form a column at the top right, and the join button takes the
		// host button's width. Each label takes the top and bottom of the button in its row, so
		// the two rows line up.
		topLayout.alignTop(hostButton, topPanel, 5);
		topLayout.alignRight(hostButton, topPanel, 5);
		topLayout.followToBottom(joinButton, hostButton, 5);
		
		topLayout.alignLeft(machineLabel, topPanel, 5);
		topLayout.alignTop(machineLabel, hostButton, 0);
		topLayout.alignBottom(machineLabel, hostButton, 0);
		topLayout.followToRight(machineField, machineLabel, 5);

		topLayout.alignLeft(addrLabel, topPanel, 5);
		topLayout.alignTop(addrLabel, joinButton, 0);
		topLayout.alignBottom(addrLabel, joinButton, 0);
		// The address field shares the machine field's left edge, so both fields start in the same
		// column.
		topLayout.alignLeft(addrField, machineField, 0);
		topLayout.alignTop(addrField, addrLabel, 0);
		topLayout.alignBottom(addrField, addrLabel, 0);
		
		topLayout.toRightOf(mapLabel, addrField, 10);
		topLayout.alignTop(mapLabel, machineLabel, 0);
		topLayout.alignBottom(mapLabel, machineLabel, 0);
		topLayout.followToRight(mapCombo, mapLabel, 5);
		
		topLayout.alignBottom(newProfileField, topPanel, 5);
		topLayout.alignLeft(newProfileField, topPanel, 15);
		topLayout.alignTop(newProfileField, newProfileButton, 0);
		topLayout.alignBottom(newProfileButton, topPanel, 5);
		topLayout.toRightOf(newProfileButton, newProfileField, 5);

		topLayout.alignBottom(logClearButton, topPanel, 5);
		topLayout.alignRight(logClearButton, topPanel, 5);
		topLayout.alignTop(logClearButton, newProfileButton, 0);

		topLayout.toBottomOf(sep, joinButton, 3);
		topLayout.alignLeft(sep, topPanel, 5);
		topLayout.alignRight(sep, topPanel, 5);
		
		topLayout.toBottomOf(logAreaLabel, sep, 3);
		topLayout.alignLeft(logAreaLabel, textScroll, 5);
		topLayout.toBottomOf(machineAreaLabel, sep, 3);
		topLayout.alignLeft(machineAreaLabel, scrollPane, 5);
		
		// The log spans from under its label down to just above the bottom row of buttons, against
		// the right edge, and its width comes from its preferred size. The machine list then takes
		// the same height and fills the remaining width from 10 px in on the left.
		topLayout.toBottomOf(textScroll, logAreaLabel, 5);
		topLayout.toTopOf(textScroll, newProfileButton, 5);
		topLayout.alignRight(textScroll, topPanel, 0);
		
		topLayout.followToLeft(scrollPane, textScroll, 10);
		topLayout.alignLeft(scrollPane, topPanel, 10);
		topPanel.add(hostButton);
		topPanel.add(joinButton);
		topPanel.add(addrLabel);
		topPanel.add(addrField);
		topPanel.add(machineLabel);
		topPanel.add(machineField);
		topPanel.add(mapLabel);
		topPanel.add(mapCombo);
		topPanel.add(sep);
		topPanel.add(machineAreaLabel);
		topPanel.add(scrollPane);
		topPanel.add(logAreaLabel);
		topPanel.add(textScroll);
		topPanel.add(logClearButton);
		topPanel.add(newProfileField);
		topPanel.add(newProfileButton);
		frame.add(topPanel);
		
		// Runs last, after panel and lastAdded are set up, because each addProfile call chains
		// onto them.
		loadProfiles();
	}
	
	/**
	 * Echoes the command to the log with a leading ">", then starts it with Runtime.exec, which
	 * splits the string on whitespace. Two threads read stdout and stderr so that neither pipe
	 * fills and stalls the child, and their lines may interleave in the log. exec does not wait
	 * for the process, so the launcher stays usable. If the process cannot start, the IOException
	 * message is logged instead.
	 */
	private void exec(final String cmd){
		try{
			printer.accept("\u003e " + cmd);
			Process p = Runtime.getRuntime().exec(cmd);
			new Thread(() -> {
				try(Scanner s = new Scanner(new BufferedInputStream(p.getInputStream()))){
					while(s.hasNext()) printer.accept(s.nextLine());
				}
			}).start();
			new Thread(() -> {
				try(Scanner s = new Scanner(new BufferedInputStream(p.getErrorStream()))){
					while(s.hasNext()) printer.accept(s.nextLine());
				}
			}).start();
		}catch(IOException ex){
			printer.accept(ex.getLocalizedMessage());
		}
	}
	
	void show(){
		frame.setVisible(true);
	}
	
	/**
	 * A missing machine directory is only logged, leaving the list empty. Each ".bcm" file name
	 * loses its last four characters, so "Robo.bcm" becomes the row "Robo".
	 */
	private void loadProfiles(){
		File dir = new File("machine");
		if(!(dir.exists() && dir.isDirectory())){
			printer.accept("machine dir not found.");
			return;
		}
		for(File f : dir.listFiles((file) -> file.getName().endsWith(".bcm"))){
			addProfile(f.getName().substring(0, f.getName().length() - 4));
		}
	}
	
	/**
	 * Adds one list row with the name and the select, program and edit buttons. select only copies
	 * the name into machineField. program first creates machine/<name>.bcp with an empty main
	 * function if it does not exist, and stops with a log message if that fails.
	 */
	private void addProfile(final String machineName){
		JLabel name = new JLabel(machineName);
		JButton edit = new JButton("edit");
		JButton program = new JButton("program");
		JButton select = new JButton("select");
		edit.addActionListener((evt) -> {
			exec(String.format("%s %s-jar blockcraft.jar -m edit -f machine/%s", JAVA_CMD, glArg, machineName));
		});
		program.addActionListener((evt) -> {
			File file = new File("machine/" + machineName + ".bcp");
			if(!file.exists()){
				try{
					file.createNewFile();
					Main.writeFile(file, "\nfloat main() {\n\n}\n");
				}catch(IOException ex){
					printer.accept("cannot make program file.");
					printer.accept(ex.getLocalizedMessage());
					return;
				}
			}
			exec(String.format("%s -jar blockcraft.jar -m program -f machine/%s", JAVA_CMD, machineName));
		});
		select.addActionListener((evt) -> {
			machineField.setText(machineName);
		});
		
		JSeparator sep = new JSeparator();
		// The row's separator sits 3 px under select, and edit is right-aligned to it. program and
		// select follow leftward from edit, sharing its top and bottom, and the name label fills
		// the space left of select.
		layout.toBottomOf(sep, select, 3);
		layout.alignLeft(sep, panel, 5);
		layout.alignRight(sep, panel, 5);

		layout.toBottomOf(name, lastAdded, 3);
		layout.alignLeft(name, lastAdded, 10);
		layout.toLeftOf(name, select, 10);
		layout.alignBottom(name, select, 0);
		
		layout.alignRight(edit, sep, 5);
		layout.toBottomOf(edit, lastAdded, 2);

		layout.followToLeft(program, edit, 5);
		layout.followToLeft(select, program, 10);

		lastAdded = sep;
		panel.add(sep);
		panel.add(name);
		panel.add(program);
		panel.add(edit);
		panel.add(select);
		// Each row adds select's height, twice the separator height and 7 px; with a 25 px button
		// and a 2 px separator that is 36 px. Minimum and preferred size are set equal so the
		// scroll pane sees the taller panel once validate re-lays it out.
		int height = select.getMinimumSize().height + sep.getMinimumSize().height * 2 + 7;
		panel.setMinimumSize(new Dimension(0, panel.getMinimumSize().height + height));
		panel.setPreferredSize(panel.getMinimumSize());
		scrollPane.validate();
	}
}
