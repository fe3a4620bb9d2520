/*
 * Runs a Swing window for editing block programs: a palette of sample blocks on the left, and an
 * editor pane holding the program as a list of indented blocks. Mouse presses start a drag. A
 * palette drag builds fresh blocks through a maker, and an editor drag lifts blocks out of the
 * view. While the drag lasts, the blocks follow the cursor in an overlay view and the editor
 * auto-scrolls near its edges. On release the blocks are dropped into the view, and the move is
 * pushed onto an undo stack that undo and redo replay in opposite directions. Loading compiles
 * source text into a node tree and rebuilds it as blocks. Saving turns the blocks back into code
 * and compiles it before writing, so a program that fails to compile is never written.
 */
package net.talbenix.blockcraft.editer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.talbenix.blockcraft.compiler.CompileException;
import net.talbenix.blockcraft.compiler.ProgramCompiler;
import net.talbenix.blockcraft.compiler.ProgramNode;
import net.talbenix.blockcraft.editer.EditHistory.MoveHistory;
import net.talbenix.blockcraft.editer.ProgramBlock.*;
import net.talbenix.blockcraft.system.Game;

/**
 * Acts as the mouse listener for drags and owns all editor state: the two views, the
 * function-signature table, the palette makers and the undo and redo stacks.
 */
public class Editer implements MouseListener, MouseMotionListener{
	private final JFrame frame = new JFrame("BlockCraft Program Editer");
	/**
	 * The view built with false shows the program being edited. The one built with true holds only
	 * the blocks currently being dragged and is placed over everything while a drag lasts.
	 */
	private final ProgramView view = new ProgramView(false), overlayView = new ProgramView(true);
	private final JPanel basePanel = new JPanel(), topPanel = new JPanel();
	private final JScrollPane editerPane;
	private final JComponent editer, palette;
	private final Timer scroller;
	/**
	 * Set by dragging and reset by dragEnd. It is read every timer tick by scroller as the
	 * per-tick scroll offset, so a non-zero value keeps the editor scrolling even when the mouse
	 * does not move.
	 */
	private Point move = new Point(0, 0); // editerをドラッグしたときのスクロール方向
	/**
	 * Its empty name keeps putFunction from ever storing it. Lookups of unknown names get this
	 * object instead of null.
	 */
	private static final FunctionInfo FUNCTION_NOT_FOUND = new FunctionInfo("", ""); // マップから取り出すとき、取り出すものが存在しない場合に入れるデフォルト値
	/**
	 * Keyed by function name. Filled with the built-in signatures in the constructor, and an entry
	 * is removed when a function declaration is dragged out of the editor and not dropped back.
	 */
	private final Map<String, FunctionInfo> functions = new HashMap<>(); // 関数のシグネチャをまとめて管理する
	// ブロックをドラッグしているときだけ使う変数
	private boolean fromPalette = false; // ドラッグしているブロックがパレットからか、Editerからか
	/**
	 * Non-null only between a successful dragStart and dragEnd. dragging and dragEnd use the null
	 * check to ignore releases and motion that did not start a drag.
	 */
	private ProgramBlock[] draggedBlocks = null; // ドラッグしているブロック
	/**
	 * The move record for the current drag. It is handed to dropBlock and then pushed onto hist
	 * when the drag ends.
	 */
	private EditHistory.MoveHistory moving = null;
	// パレットからドラッグするブロックを作るためのメソッドを管理
	private Map<Component, BlockMaker> makers = new HashMap<>();
	// アンドゥ用
	private List<EditHistory> hist = new ArrayList<>();
	/**
	 * Gets each entry that undo takes from hist. addHist clears it, so any new edit makes the
	 * undone steps unreachable by redo.
	 */
	private List<EditHistory> redoHist = new ArrayList<>();
	// セーブするファイルの名前
	private String fileName = "test.bcp";

	/**
	 * Builds the window and the views, but nothing is visible and the scroll timer does not run
	 * until show is called.
	 */
	public Editer(){
		// フレーム設定
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// This size only applies when the window is taken out of the maximized state set on the
		// next line.
		frame.setSize(1000, 700);
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frame.setResizable(true);

		basePanel.setLayout(new OverlayLayout(basePanel));

		RelativeLayout topLayout = new RelativeLayout();
		topPanel.setLayout(topLayout);

		// パレット
		palette = makePalette();
		// The fixed 410-pixel preferred width sets the palette column width. The zero height
		// leaves the height to the layout.
		JScrollPane pane = new JScrollPane(palette, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.getVerticalScrollBar().setUnitIncrement(20);
		pane.setPreferredSize(new Dimension(410, 0));

		// editerPane
		editer = view.getView();
		editerPane = new JScrollPane(editer, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		editerPane.getVerticalScrollBar().setUnitIncrement(20);

		topLayout.alignTop(pane, topPanel, 5);
		topLayout.alignBottom(pane, topPanel, 5);
		topLayout.alignLeft(pane, topPanel, 5);

		topLayout.followToRight(editerPane, pane, 15);
		topLayout.alignRight(editerPane, topPanel, 5);

		topPanel.add(pane);
		topPanel.add(editerPane);

		basePanel.add(topPanel);

		frame.add(basePanel);

		makeMenu();

		// Every 15 ms, shifts the editor's viewport position by move and scrolls to that
		// rectangle. scrollRectToVisible clamps the result to the view, so scrolling stops at the
		// top and bottom of the program.
		scroller = new Timer(15, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Container parent = SwingUtilities.getAncestorOfClass(JViewport.class, editer);
				if(parent instanceof JViewport){
					JViewport viewport = (JViewport) parent;
					Point newPoint = viewport.getViewPosition();
					newPoint.translate(move.x, move.y);
					editer.scrollRectToVisible(new Rectangle(newPoint, viewport.getSize()));
					frame.repaint();
				}
			}
		});

		// defaultのシグネチャ
		putFunction(new FunctionInfo("set", "addr", "value"));
		putFunction(new FunctionInfo("get", "addr"));
		putFunction(new FunctionInfo("key", "number"));
		putFunction(new FunctionInfo("keyDown", "number"));
		putFunction(new FunctionInfo("print", "arg1", "arg2", "arg3"));
		putFunction(new FunctionInfo("delay", "time"));
		putFunction(new FunctionInfo("__moveTo", "x", "y", "z"));
		putFunction(new FunctionInfo("__setRestartTo", "x", "y", "z"));
		putFunction(new FunctionInfo("__setColor", "color"));
		putFunction(new FunctionInfo("sin", "rad"));
		putFunction(new FunctionInfo("cos", "rad"));
		putFunction(new FunctionInfo("tan", "rad"));
		putFunction(new FunctionInfo("asin", "v"));
		putFunction(new FunctionInfo("acos", "v"));
		putFunction(new FunctionInfo("atan", "v"));
		putFunction(new FunctionInfo("sqrt", "v"));
		putFunction(new FunctionInfo("exp", "v"));
	}

	/**
	 * A failed load only logs the error. The window still opens on an empty or partial program,
	 * and fileName keeps its previous value, so a later save writes to that earlier name.
	 */
	public void show(String fileName) {
		try {
			this.loadProgram(Game.loadFile(fileName));
			this.fileName = fileName;
		} catch(CompileException | FileNotFoundException e) {
			System.err.println("ファイルの読み込みに失敗しました");
		}
		frame.setVisible(true);
		scroller.start();
	}

	/**
	 * Builds File > save (Ctrl+S) and Edit > undo (Ctrl+Z) and redo (Ctrl+Y). Each item only
	 * forwards to the matching private method.
	 */
	private void makeMenu() {
		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("File");
		bar.add(menu);

		JMenuItem item = new JMenuItem("save");
		menu.add(item);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		JMenu menu2 = new JMenu("Edit");
		bar.add(menu2);

		JMenuItem item2 = new JMenuItem("undo");
		menu2.add(item2);
		item2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
		item2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				undo();
			}
		});

		JMenuItem item3 = new JMenuItem("redo");
		menu2.add(item3);
		item3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
		item3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				redo();
			}
		});

		frame.setJMenuBar(bar);
	}

	/**
	 * Skips moves whose target and source are identical, such as a block picked up and dropped
	 * back in the same place, so they never take an undo step. Any recorded edit empties the redo
	 * stack.
	 */
	private void addHist(EditHistory history) {
		if(history instanceof MoveHistory) {
			MoveHistory tmp = (MoveHistory) history;
			if(tmp.getToBlock() == tmp.getFromBlock() && tmp.getToIndex() == tmp.getFromIndex()) return;
		}

		hist.add(history);
		redoHist.clear();
	}

	/**
	 * Reverses the newest move. It first removes the blocks from where they landed, then puts them
	 * back where they came from. Each side is either a list position (index zero or more) or a
	 * slot in a parent block (non-null block), and either may be absent. A palette drag has no
	 * source, so undoing it only removes the blocks.
	 */
	private void undo() {
		// undoするものがないとき
		if(hist.size() <= 0) return;

		EditHistory history = hist.remove(hist.size() - 1);
		// redoHistに移す
		redoHist.add(history);
		if(history instanceof MoveHistory) {
			MoveHistory h = (MoveHistory) history;

			// 移動先にブロックが挟まった→ブロックを取り出す
			if(h.getToIndex() >= 0)
				view.pickBlock(h.getToIndex(), h.getToIndex() + h.getBlocks().length);
			if(h.getToBlock() != null) {
				h.getToBlock().getParentBlock().pickBlock(h.getToBlock().getParentSlot());
			}

			// 移動元からブロックを抜いた→ブロックを戻す
			if(h.getFromIndex() >= 0) {
				view.addBlocks(h.getFromIndex(), h.getBlocks());
			}
			if(h.getFromBlock() != null) {
				// A slot holds a single block, so only the first block of the move is put back
				// into the parent's slot.
				h.getFromBlock().getParentBlock().setValue(h.getFromBlock().getParentSlot(), h.getBlocks()[0]);
			}

			repaint();
		}else {
			System.out.println("this type of undo is not implemented");
		}
	}

	/**
	 * Replays a move undone earlier, in the opposite direction to undo: it lifts the blocks from
	 * the source and then places them at the target. The entry goes back onto hist without going
	 * through addHist, so the redo stack is left intact.
	 */
	private void redo() {
		if(redoHist.size() <= 0 ) return;

		EditHistory history = redoHist.remove(redoHist.size() - 1);
		hist.add(history);
		if(history instanceof MoveHistory) {
			MoveHistory h = (MoveHistory) history;

			if(h.getFromIndex() >= 0)
				view.pickBlock(h.getFromIndex(), h.getFromIndex() + h.getBlocks().length);
			if(h.getFromBlock() != null)
				h.getFromBlock().getParentBlock().pickBlock(h.getFromBlock().getParentSlot());

			if(h.getToIndex() >= 0) {
				view.addBlocks(h.getToIndex(), h.getBlocks());
			}
			if(h.getToBlock() != null) {
				h.getToBlock().getParentBlock().setValue(h.getToBlock().getParentSlot(), h.getBlocks()[0]);
			}

			repaint();
		} else
			System.out.println("this type of redo is not implemented");
	}

	/**
	 * The compile result is not used. Compiling only checks the generated code, and a
	 * CompileException stops the write and shows a warning instead. A write that returns false
	 * gets its own warning.
	 */
	private void save() {
		String code = view.makeCode();
		try{
			ProgramCompiler.compile(code);
			if(!Game.writeFile(fileName, code))
				JOptionPane.showMessageDialog(frame, "保存できませんでした", "保存失敗", JOptionPane.WARNING_MESSAGE);
		} catch(CompileException e) {
			JOptionPane.showMessageDialog(frame, "エラーが残っているため保存できません", "保存失敗", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Rebuilds the view from source text. A null program leaves the view empty. A CompileException
	 * is thrown after clear has already run, so a bad program leaves the view empty.
	 */
	public void loadProgram(String prog) throws CompileException {
		view.clear();
		if(prog != null){
			addProgramBlocks(ProgramCompiler.compile(prog).getTopNode(), 0);
		}
		view.setBounds();
	}

	/**
	 * Layout is recomputed before the frame is revalidated and repainted, so block changes show up
	 * in the scroll extents.
	 */
	public void repaint() {
		view.setBounds();
		frame.revalidate();
		frame.repaint();
	}

	public void putFunction(FunctionInfo info) {
		if(info.getIdent().length() > 0)
			functions.put(info.getIdent(), info);
	}

	public void removeFunction(String ident) {
		functions.remove(ident);
	}

	/**
	 * Never returns null. A missing name yields the sentinel with an empty name.
	 */
	public FunctionInfo getFunctionInfo(String ident) {
		return functions.getOrDefault(ident, FUNCTION_NOT_FOUND);
	}

	/**
	 * A press on a palette component creates new blocks through that component's maker. Any other
	 * component is lifted out of the editor view, and the returned move record supplies both the
	 * blocks and the history entry. A palette component with no maker leaves draggedBlocks null,
	 * so no drag starts.
	 */
	private void dragStart(Component com) {
		if(com.getParent() == palette){ // paletteからのドラッグ
			BlockMaker maker = makers.get(com);
			if(maker != null){
				draggedBlocks = maker.make();
				// The -1 and null arguments give the same values that undo and redo test for as no
				// position and no parent, so undoing a palette drop only removes the blocks.
				moving = new MoveHistory(draggedBlocks, -1, null);
				fromPalette = true;
			}
		}else{ // editerからのドラッグ
			MoveHistory hist = view.pickBlock(com);
			draggedBlocks = hist.getBlocks();
			moving = hist;
			fromPalette = false;
		}

		if(draggedBlocks != null){ // ブロックがドラッグされていたとき
			// カーソルを設定
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// overlayviewにブロックを追加してrepaint
			overlayView.clear();
			// The overlay gets its own copy of the dragged list, built from the same block
			// objects, so it can be drawn apart from the editor.
			for (ProgramBlock b : draggedBlocks) {
				overlayView.addBlock(b);
			}
			overlayView.setBounds();
			// Removing topPanel and adding it again after the overlay gives the overlay the lower
			// child index. Swing paints lower indexes on top, so the dragged blocks draw above the
			// panels.
			basePanel.remove(topPanel);
			basePanel.add(overlayView.getView()); // OverlayLayoutだから下からオーダーされる
			basePanel.add(topPanel);
			repaint();
		}
	}

	/**
	 * Each motion event moves the overlay, updates the auto-scroll speed and lets the view show
	 * where the blocks would land.
	 */
	private void dragging(int screenX, int screenY) {
		if(draggedBlocks == null) return;

		// カーソルの近くにブロックをもってくる
		Point cursorPoint = new Point(screenX - 10, screenY);
		SwingUtilities.convertPointFromScreen(cursorPoint, basePanel);
		overlayView.getView().setLocation(cursorPoint);
		// scrollの設定
		Point p = new Point(screenX, screenY);
		SwingUtilities.convertPointFromScreen(p, editerPane);
		// Edge zones are the top and bottom sixths of the pane. Inside a zone the speed grows
		// linearly from 10 at the zone's inner edge to 25 at the pane edge. For example, with a
		// 600-pixel pane the limit is 100, so y = 40 gives -(10 + 60/100*15) = -19 pixels per tick
		// and y = 580 gives 10 + 80/100*15 = 22.
		double limit = (double)editerPane.getHeight() / 6;
		if(p.y < limit) {
			// Point.setLocation with doubles rounds to the nearest int. A pointer above the pane
			// gives a negative y, which pushes the speed past 25.
			move.setLocation(0, -(10 + (limit - p.y) / limit * 15));
		}else if(p.y > editerPane.getHeight() - limit) {
			move.setLocation(0, 10 + (limit - (editerPane.getHeight() - p.y)) / limit * 15);
		}else {
			move.setLocation(0, 0);
		}

		// ドラッグ処理
		view.dragBlock(screenX, screenY, draggedBlocks);
		view.setBounds();
		frame.repaint();
	}

	/**
	 * Stops the auto-scroll, takes the overlay off the screen, drops the blocks and records the
	 * move.
	 */
	private void dragEnd(int screenX, int screenY) {
		if(draggedBlocks == null) return; // ドラッグされているブロックがなければreturn

		// スクロール処理
		move.setLocation(0, 0);
		// overlayviewからブロックを取り出して描画
		basePanel.remove(overlayView.getView());

		// ブロックをドロップ
		if(view.dropBlock(screenX, screenY, draggedBlocks, moving)) {
			if(fromPalette) view.addLink(draggedBlocks);
		}else {
			// A function declaration lifted from the editor and not dropped back has its name
			// removed from the signature table, so calls no longer resolve its parameters.
			if(!fromPalette && draggedBlocks[0] instanceof FuncDecBlock)
				removeFunction(((FuncDecBlock)draggedBlocks[0]).getValue(0));
		}
		// The move is recorded whether or not the drop succeeded. A failed editor drop therefore
		// gives an undo step that restores the removed blocks.
		addHist(moving);

		// カーソルを戻す
		frame.setCursor(null);
		// Clearing this ends the drag, so later motion events are ignored until the next press.
		draggedBlocks = null;
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		dragging(e.getXOnScreen(), e.getYOnScreen());
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Only the left button drags. Calling dragging right after dragStart puts the overlay at
		// the cursor before the first motion event arrives.
		if(e.getButton() == MouseEvent.BUTTON1){
			dragStart(e.getComponent());
			dragging(e.getXOnScreen(), e.getYOnScreen());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1){
			dragEnd(e.getXOnScreen(), e.getYOnScreen());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	// --- P A L E T T E ---
	private JPanel makePalette() {
		RelativeLayout layout = new RelativeLayout();
		JPanel p = new JPanel();
		p.setLayout(layout);
		p.setPreferredSize(new Dimension(0, 1500));
		// set関数
		ProgramBlock fsetb = new FSetBlock(-1, this, "");
		layout.alignTop(fsetb.getComponent(), p, 15);
		p.add(fsetb.getComponent());
		// Each maker builds new blocks at indent 0 each time it is called. Any text typed into the
		// sample block's first field is copied into the new block, while the -1-indent sample
		// stays in the palette.
		makers.put(fsetb.getComponent(), () -> { return new ProgramBlock[]{new FSetBlock(0, Editer.this, fsetb.getValue(0))}; });

		// key関数
		ProgramBlock fkeyb = new FKeyBlock(-1, this, "");
		layout.toBottomOf(fkeyb.getComponent(), fsetb.getComponent(), 15);
		p.add(fkeyb.getComponent());
		makers.put(fkeyb.getComponent(), () -> { return new ProgramBlock[]{new FKeyBlock(0, Editer.this, fkeyb.getValue(0))}; });

		// keyDown関数
		ProgramBlock fkeydownb = new FKeyDownBlock(-1, this, "");
		layout.toBottomOf(fkeydownb.getComponent(), fkeyb.getComponent(), 15);
		p.add(fkeydownb.getComponent());
		makers.put(fkeydownb.getComponent(), () -> { return new ProgramBlock[]{new FKeyDownBlock(0, Editer.this, fkeydownb.getValue(0))}; });

		// get関数
		ProgramBlock fgetb = new FGetBlock(-1, this, "");
		layout.toBottomOf(fgetb.getComponent(), fkeydownb.getComponent(), 15);
		p.add(fgetb.getComponent());
		makers.put(fgetb.getComponent(), () -> { return new ProgramBlock[]{new FGetBlock(0, Editer.this, fgetb.getValue(0))}; });

		// if文(if)
		ProgramBlock ifb = new IfBlock(-1, this);
		layout.toBottomOf(ifb.getComponent(), fgetb.getComponent(), 15);
		p.add(ifb.getComponent());
		// The plain if entry yields the pair if and end-if, which dragEnd links together after a
		// successful drop.
		makers.put(ifb.getComponent(), () -> { return new ProgramBlock[]{new IfBlock(0, Editer.this), new EndIfBlock(0, Editer.this)}; });

		// if文(if-else)
		ProgramBlock ifb2 = new IfBlock(-1, this);
		layout.toBottomOf(ifb2.getComponent(), ifb.getComponent(), 15);
		p.add(ifb2.getComponent());
		makers.put(ifb2.getComponent(), () -> { return new ProgramBlock[]{new IfBlock(0, Editer.this), new ElseBlock(0, Editer.this), new EndIfBlock(0, Editer.this)}; });

		// else文
		ProgramBlock elseb = new ElseBlock(-1, this);
		// The zero gap places the else sample right under the if-else sample, so the two look like
		// one construct. Dragging it gives the same if, else and end-if triple as the if-else
		// entry.
		layout.toBottomOf(elseb.getComponent(), ifb2.getComponent(), 0);
		p.add(elseb.getComponent());
		makers.put(elseb.getComponent(), () -> { return new ProgramBlock[]{new IfBlock(0, Editer.this), new ElseBlock(0, Editer.this), new EndIfBlock(0, Editer.this)}; });

		// while文
		ProgramBlock whileb = new WhileBlock(-1, this);
		layout.toBottomOf(whileb.getComponent(), elseb.getComponent(), 15);
		p.add(whileb.getComponent());
		makers.put(whileb.getComponent(), () -> { return new ProgramBlock[]{new WhileBlock(0, Editer.this), new EndWhileBlock(0, Editer.this)}; });

		// plus
		ProgramBlock plusb = new AddBlock(-1, this);
		layout.toBottomOf(plusb.getComponent(), whileb.getComponent(), 15);
		p.add(plusb.getComponent());
		makers.put(plusb.getComponent(), () -> { return new ProgramBlock[]{new AddBlock(0, Editer.this)}; });

		// minus
		ProgramBlock minusb = new SubBlock(-1, this);
		layout.toBottomOf(minusb.getComponent(), plusb.getComponent(), 15);
		p.add(minusb.getComponent());
		makers.put(minusb.getComponent(), () -> { return new ProgramBlock[]{new SubBlock(0, Editer.this)}; });

		// multiplication
		ProgramBlock mulb = new MulBlock(-1, this);
		layout.toBottomOf(mulb.getComponent(), minusb.getComponent(), 15);
		p.add(mulb.getComponent());
		makers.put(mulb.getComponent(), () -> { return new ProgramBlock[]{new MulBlock(0, Editer.this)}; });

		// division
		ProgramBlock divb = new DivBlock(-1, this);
		layout.toBottomOf(divb.getComponent(), mulb.getComponent(), 15);
		p.add(divb.getComponent());
		makers.put(divb.getComponent(), () -> { return new ProgramBlock[]{new DivBlock(0, Editer.this)}; });

		// less than
		ProgramBlock ltb = new LowerBlock(-1, this);
		layout.toBottomOf(ltb.getComponent(), divb.getComponent(), 15);
		p.add(ltb.getComponent());
		makers.put(ltb.getComponent(), () -> { return new ProgramBlock[]{new LowerBlock(0, Editer.this)}; });

		// less than or equal
		ProgramBlock lteb = new LowerEqualBlock(-1, this);
		layout.toBottomOf(lteb.getComponent(), ltb.getComponent(), 15);
		p.add(lteb.getComponent());
		makers.put(lteb.getComponent(), () -> { return new ProgramBlock[]{new LowerEqualBlock(0, Editer.this)}; });

		// equal
		ProgramBlock eqb = new EqualBlock(-1, this);
		layout.toBottomOf(eqb.getComponent(), lteb.getComponent(), 15);
		p.add(eqb.getComponent());
		makers.put(eqb.getComponent(), () -> { return new ProgramBlock[]{new EqualBlock(0, Editer.this)}; });

		// not equal
		ProgramBlock neqb = new NotEqualBlock(-1, this);
		layout.toBottomOf(neqb.getComponent(), eqb.getComponent(), 15);
		p.add(neqb.getComponent());
		makers.put(neqb.getComponent(), () -> { return new ProgramBlock[]{new NotEqualBlock(0, Editer.this)}; });

		// and
		ProgramBlock andb = new AndBlock(-1, this);
		layout.toBottomOf(andb.getComponent(), neqb.getComponent(), 15);
		p.add(andb.getComponent());
		makers.put(andb.getComponent(), () -> { return new ProgramBlock[]{new AndBlock(0, Editer.this)}; });

		// or
		ProgramBlock orb = new OrBlock(-1, this);
		layout.toBottomOf(orb.getComponent(), andb.getComponent(), 15);
		p.add(orb.getComponent());
		makers.put(orb.getComponent(), () -> { return new ProgramBlock[]{new OrBlock(0, Editer.this)}; });

		// not
		ProgramBlock notb = new NotBlock(-1, this);
		layout.toBottomOf(notb.getComponent(), orb.getComponent(), 15);
		p.add(notb.getComponent());
		makers.put(notb.getComponent(), () -> { return new ProgramBlock[]{new NotBlock(0, Editer.this)}; });

		// varディクラレーションセット
		ProgramBlock vardsetb = new VarDecSetBlock(-1, this, "");
		layout.toBottomOf(vardsetb.getComponent(), notb.getComponent(), 15);
		p.add(vardsetb.getComponent());
		makers.put(vardsetb.getComponent(), () -> { return new ProgramBlock[]{new VarDecSetBlock(0, Editer.this, vardsetb.getValue(0))}; });

		// varセット
		ProgramBlock varsetb = new VarSetBlock(-1, this, "");
		layout.toBottomOf(varsetb.getComponent(), vardsetb.getComponent(), 15);
		p.add(varsetb.getComponent());
		makers.put(varsetb.getComponent(), () -> { return new ProgramBlock[]{new VarSetBlock(0, Editer.this, varsetb.getValue(0))}; });

		// varゲット
		ProgramBlock vargetb = new VarBlock(-1, this, "");
		layout.toBottomOf(vargetb.getComponent(), varsetb.getComponent(), 15);
		p.add(vargetb.getComponent());
		makers.put(vargetb.getComponent(), () -> { return new ProgramBlock[]{new VarBlock(0, Editer.this, vargetb.getValue(0))}; });

		// func define
		ProgramBlock fdefb = new FuncDecBlock(-1, this, "", "0");
		layout.toBottomOf(fdefb.getComponent(), vargetb.getComponent(), 15);
		p.add(fdefb.getComponent());
		// The new declaration copies both sample fields, the name and the parameter count text,
		// and comes with its closing end block.
		makers.put(fdefb.getComponent(), () -> { return new ProgramBlock[]{new FuncDecBlock(0, Editer.this, fdefb.getValue(0), fdefb.getValue(1)), new EndFuncBlock(0, Editer.this)}; });

		// func call
		ProgramBlock fcallb = new FuncCallBlock(-1, this, "");
		layout.toBottomOf(fcallb.getComponent(), fdefb.getComponent(), 15);
		p.add(fcallb.getComponent());
		makers.put(fcallb.getComponent(), () -> { return new ProgramBlock[]{new FuncCallBlock(0, Editer.this, fcallb.getValue(0))}; });

		// return
		ProgramBlock retb = new FuncReturnBlock(-1, this);
		layout.toBottomOf(retb.getComponent(), fcallb.getComponent(), 15);
		p.add(retb.getComponent());
		makers.put(retb.getComponent(), () -> { return new ProgramBlock[]{new FuncReturnBlock(0, Editer.this)}; });

		// The panel is fixed at 1500 pixels high, so its scroll pane can scroll to the lower
		// entries.
		return p;
	}

	// --- C O M P I L E ---

	private ProgramBlock getProgramBlock(ProgramNode node, int indent){
		ProgramBlock block = null;
		switch(node.getKind()){
		case ND_ADD:
			block = new AddBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_SUB:
			block = new SubBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_MUL:
			block = new MulBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_DIV:
			block = new DivBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_OR:
			block = new OrBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_AND:
			block = new AndBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_NOT:
			block = new NotBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			break;
		case ND_EQ:
			block = new EqualBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_NEQ:
			block = new NotEqualBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_LS:
			block = new LowerBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_LSE:
			block = new LowerEqualBlock(indent, Editer.this);
			block.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			break;
		case ND_SET:
			// An assignment to an array element keeps the index in slot 1 and the value in slot 2.
			// An assignment to a plain variable puts its value in slot 1. The target's name goes
			// to the constructor in both cases.
			if(node.getChildren().get(0).getKind() == ProgramNode.Kind.ND_ARY) {
				block = new ArySetBlock(indent, Editer.this, node.getChildren().get(0).getIdent());
				block.setValue(1, getProgramBlock(node.getChildren().get(0).getChildren().get(0), 0));
				block.setValue(2, getProgramBlock(node.getChildren().get(1), 0));
			}else {
				block = new VarSetBlock(indent, Editer.this, node.getChildren().get(0).getIdent());
				block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			}
			break;
		case ND_VAR:
			block = new VarBlock(indent, Editer.this, node.getIdent());
			break;
		case ND_ARY:
			block = new AryBlock(indent, Editer.this, node.getIdent());
			block.setValue(1, getProgramBlock(node.getChildren().get(0), 0));
			break;
		case ND_FUN:
			// set, get, key and keyDown get their dedicated blocks only when the first argument is
			// a plain variable, whose name the block takes. Only set keeps a further argument, in
			// slot 1. Any other first-argument kind becomes a generic call.
			if(node.getIdent().equals("set") && node.getChildren().get(0).getKind() == ProgramNode.Kind.ND_VAR) {
				block = new FSetBlock(indent, Editer.this, node.getChildren().get(0).getIdent());
				block.setValue(1, getProgramBlock(node.getChildren().get(1), 0));
			}else if(node.getIdent().equals("get") && node.getChildren().get(0).getKind() == ProgramNode.Kind.ND_VAR) {
				block = new FGetBlock(indent, Editer.this, node.getChildren().get(0).getIdent());
			}else if(node.getIdent().equals("key") && node.getChildren().get(0).getKind() == ProgramNode.Kind.ND_VAR) {
				block = new FKeyBlock(indent, Editer.this, node.getChildren().get(0).getIdent());
			}else if(node.getIdent().equals("keyDown") && node.getChildren().get(0).getKind() == ProgramNode.Kind.ND_VAR) {
				block = new FKeyDownBlock(indent, Editer.this, node.getChildren().get(0).getIdent());
			}else {
				// a call with no arguments has no children
				int argc = node.getChildren() == null ? 0 : node.getChildren().size();
				block = new FuncCallBlock(indent, Editer.this, node.getIdent(), argc);
				for(int i = 0; i < argc; i++){
					block.setValue(1 + i, getProgramBlock(node.getChildren().get(i), 0));
				}
			}
			break;
		case ND_NUM:
			block = new NumBlock(indent, Editer.this);
			block.setValue(0, String.valueOf(node.getValueStr()));
			break;
		default:
			block = new FreeBlock(0, this);
			break;
		}

		return block;
	}

	/**
	 * Flattens statement nodes into the view's block list in source order, with nesting shown only
	 * as the indent value. Each construct adds its opening block, then its body at indent + 1,
	 * then its closing block, and links the opening and closing blocks so they move as a unit.
	 * Expression statements fall through to getProgramBlock.
	 */
	private void addProgramBlocks(ProgramNode node, int indent){
		switch(node.getKind()){
		case ND_PROG:
		case ND_BLOCK:
			if(node.getChildren() != null){
				node.getChildren().stream().forEach(n -> {
					addProgramBlocks(n, indent);
				});
			}
			break;
		case ND_FUN_DEC:
			ProgramBlock f, fe;
			if(!node.getIdent().equals("main")){
				// The last child is the body and the others are parameters. For example, f(a, b)
				// has 3 children, so the declaration gets the count "2" with a and b in slots 2
				// and 3.
				f = new FuncDecBlock(0, Editer.this, node.getIdent(), String.valueOf(node.getChildren().size() - 1));
				for(int i = 0; i < node.getChildren().size() - 1; i++)
					f.setValue(2 + i, node.getChildren().get(i).getIdent());
				fe = new EndFuncBlock(0, this);
			}else{
				f = new MainBlock(0, this);
				fe = new EndMainBlock(0, this);
			}
			view.addBlock(f);
			// The declaration and end blocks are always at indent 0, while the body nests one
			// level below the indent passed in.
			addProgramBlocks(node.getChildren().get(node.getChildren().size() - 1), indent + 1);
			view.addBlock(fe);
			view.addLink(f, fe);
			break;
		case ND_VAR_DEC:
			view.addBlock(new VarDecBlock(indent, this, node.getIdent()));
			break;
		case ND_VAR_DEC_SET:
			ProgramBlock ds = new VarDecSetBlock(indent, this, node.getIdent());
			ds.setValue(1, getProgramBlock(node.getChildren().get(0), 0));
			view.addBlock(ds);
			break;
		case ND_ARY_DEC:
			ProgramBlock ad = new AryDecBlock(indent, this, node.getIdent());
			ad.setValue(1, getProgramBlock(node.getChildren().get(0), 0));
			view.addBlock(ad);
			break;
		case ND_RETURN:
			ProgramBlock ret = new FuncReturnBlock(indent, this);
			ret.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			view.addBlock(ret);
			break;
		case ND_IF:
			ProgramBlock iff = new IfBlock(indent, Editer.this);
			ProgramBlock ife = new EndIfBlock(indent, Editer.this);
			iff.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			view.addBlock(iff);
			addProgramBlocks(node.getChildren().get(1), indent + 1);
			// An if node has a condition, a then-body and an optional else-body. Three children
			// means an else branch, whose block sits between the two bodies and is linked with the
			// if and the end-if.
			if(node.getChildren().size() == 3){
				ProgramBlock els = new ElseBlock(indent, Editer.this);
				view.addBlock(els);
				addProgramBlocks(node.getChildren().get(2), indent + 1);
				view.addLink(iff, els, ife);
			}else{
				view.addLink(iff, ife);
			}
			view.addBlock(ife);
			break;
		case ND_WHILE:
			ProgramBlock ww = new WhileBlock(indent, Editer.this);
			ProgramBlock we = new EndWhileBlock(indent, Editer.this);
			ww.setValue(0, getProgramBlock(node.getChildren().get(0), 0));
			view.addBlock(ww);
			addProgramBlocks(node.getChildren().get(1), indent + 1);
			view.addBlock(we);
			view.addLink(ww, we);
			break;
		default:
			view.addBlock(getProgramBlock(node, indent));
			break;
		}
	}

	/**
	 * Supplies fresh blocks for one palette drag. The array holds a construct's blocks in list
	 * order, the opening block first and any closing blocks after it.
	 */
	private interface BlockMaker{
		ProgramBlock[] make();
	}
}
