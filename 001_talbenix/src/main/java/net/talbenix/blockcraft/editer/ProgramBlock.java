/*
 * Builds the Swing panels for a visual block editor and turns each block into a line of C-like
 * source. Each block is a row of labels and slots described by a string array: "$$" slots hold a
 * nested value block, "$N" slots hold an N-column text field checked by a regex, and any other
 * string is shown as text. Each subclass's getCode reads its slots through getValue, which returns
 * a field's text or the nested block's own code, so expressions nest into longer strings. Dragging
 * uses dropBlock to find or fill a value slot and pickBlock to take a block back out, restoring
 * the plain value block it displaced. Text edits flow into onSetValue, which the function blocks
 * override to rebuild their slots and keep the editer's function table in step.
 */
package net.talbenix.blockcraft.editer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Base for every block: it owns one panel laid out left to right, plus slot arrays that setLabels
 * rebuilds whenever the layout changes.
 */
public abstract class ProgramBlock {

    /**
     * Rows are at least 30 pixels high, and each indent level shifts a block 40 pixels right; see
     * setBounds.
     */
    private static final int LINE_HEIGHT = 30;
    private static final int INDENT_WIDTH = 40;

    private static final Color COLOR_MOVE = Color.decode("#4c97ff");//青系
    private static final Color COLOR_EVENT = Color.decode("#ffbf00");//黄系
    private static final Color COLOR_CTRL = Color.decode("#ffab19");//オレンジ系
    private static final Color COLOR_GET = Color.decode("#5cb1d6");//青緑系
    private static final Color COLOR_MATH = Color.decode("#59c059");//緑系
    private static final Color COLOR_VAR = Color.decode("#ff8c1a");
    private static final Color COLOR_ARY = Color.decode("#ff661a");
    private static final Color COLOR_FUNC = Color.decode("#ff6680");
    private static final Color COLOR_INPUT = Color.decode("#eaeaea");
    /**
     * Background shown whenever a field's text fails its pattern.
     */
    private static final Color COLOR_INPUT_ERROR = Color.decode("#ffa0b0");
    /**
     * Highlight put on a value field by setDropPoint while a block hovers over it.
     */
    private static final Color COLOR_DROP = Color.decode("#6caeff");

    private int indent = 0;

    protected final Editer editer;
    private final JPanel panel;
    /**
     * Parallel arrays indexed by slot number. For each slot exactly one of fields[i] and blocks[i]
     * is non-null: a text field for "$N" labels, a nested block for "$$" labels. oldValues[i]
     * keeps the value block that a dropped compound block displaced.
     */
    private JPanel[] slots;
    private JTextField[] fields;
    private ProgramBlock[] blocks;
    private ValueBlock[] oldValues;

    private final Color color;
    /**
     * hasValue decides whether this block may be dropped into another block's value slot; isExpr
     * decides whether getCodeAsSentence ends the code with a semicolon.
     */
    private final boolean hasValue;
    private final boolean isExpr;

    /**
     * Shortcut for a bordered block that has a value and counts as an expression.
     */
    public ProgramBlock(Color color, int indent, Editer editer, String[] defaultLabels) {
        this(color, indent, editer, defaultLabels, true);
    }

    public ProgramBlock(Color color, int indent, Editer editer, String[] defaultLabels, boolean isSentence) {
        this(color, indent, editer, defaultLabels, isSentence, true, true);//値を持つ、文がある
    }

    /**
     * Bordered block with explicit hasValue and isExpr; statement blocks pass false for hasValue
     * so dropBlock never puts them into value slots.
     */
    public ProgramBlock(Color color, int indent, Editer editer, String[] defaultLabels, boolean hasValue, boolean isExpr) {
        this(color, indent, editer, defaultLabels, true, hasValue, isExpr);
    }

    /**
     * setLabels runs inside this constructor, before any subclass field initializers have run.
     */
    public ProgramBlock(Color color, int indent, Editer editer, String[] defaultLabels, boolean isSentence, boolean hasValue, boolean isExpr) {
        panel = new JPanel();
        this.color = color;
        this.indent = indent;
        this.hasValue = hasValue;
        this.isExpr = isExpr;
        this.editer = editer;

        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.setBackground(color);

        // Only sentence blocks get a border; nested value blocks pass isSentence false.
        if (isSentence) {
            panel.setBorder(new LineBorder(Color.DARK_GRAY, 1, true));
        }

        // Blocks built with a null editer, such as value blocks and the main and end-of-main
        // blocks, receive no mouse events through the editer.
        if (editer != null) {
            panel.addMouseListener(editer);
            panel.addMouseMotionListener(editer);
        }

        setLabels(defaultLabels);
    }

    /**
     * Rebuilds the whole panel from a label array and replaces all four slot arrays, so every
     * earlier field text and nested block is lost; callers that change the layout later must set
     * the values again.
     */
    protected void setLabels(String[] defaultLabels) {
        panel.removeAll();

        // The first pass counts "$" labels to size the arrays; a "$$" label counts as one slot.
        int count = 0;
        for (String label : defaultLabels) {
            if (label.startsWith("$")) count++;
        }

        slots = new JPanel[count];
        fields = new JTextField[count];
        blocks = new ProgramBlock[count];
        oldValues = new ValueBlock[count];

        int c = 0;
        for (String label : defaultLabels) {
            if (label.startsWith("$")) {
                JPanel slot = new JPanel();
                slot.setBackground(color);
                slots[c] = slot;
                panel.add(slot);

                if (label.startsWith("$$")) {
                    blocks[c] = new ValueBlock(color, this, c);
                    slot.add(blocks[c].getComponent());

                } else {
                    // The text after "$" must be an integer giving the field width in columns, so
                    // "$8" makes an 8-column field; any other text there throws
                    // NumberFormatException.
                    fields[c] = new JTextField(Integer.parseInt(label.substring(1)));

                    // Width 4 marks a numeric field: white when the text is a number such as
                    // "-1.5e3", error color otherwise.
                    if (Integer.parseInt(label.substring(1)) == 4) {//setFieldCheckの引数を変える
                        fields[c].setHorizontalAlignment(JTextField.CENTER);
                        setFieldCheck(c, Color.WHITE, "[+-]?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?");//基本的な数値のチェック

                    } else if (Integer.parseInt(label.substring(1)) == 2) {//整数の入力欄
                        // Width 2 accepts digits only, as used for an argument count.
                        setFieldCheck(c, COLOR_INPUT, "\\d+");//整数かチェック

                    } else {
                        // Any other width holds an identifier. With a negative indent the pattern
                        // also accepts empty text and the field starts in the normal color;
                        // otherwise the empty field starts in the error color, because no document
                        // event has run the check yet.
                        setFieldCheck(c, COLOR_INPUT, (indent < 0 ? "([a-zA-Z_][a-zA-Z_0-9]*)?" : "[a-zA-Z_][a-zA-Z_0-9]*"));//変数名をチェック

                        if (indent < 0) {
                            fields[c].setBackground(COLOR_INPUT);
                        } else {
                            fields[c].setBackground(COLOR_INPUT_ERROR);
                        }
                    }

                    slot.add(fields[c]);
                }

                c++;

            } else {
                // Plain labels get a space on each side, so an empty label still leaves a small
                // colored bar.
                JLabel l = new JLabel(" " + label + " ");
                l.setForeground(Color.WHITE);
                // Text is drawn 10 percent larger than the default font size.
                l.setFont(l.getFont().deriveFont(l.getFont().getSize() * 1.1f));
                panel.add(l);
            }
        }

        if (editer != null) {
            editer.repaint();
        }
    }

    /**
     * Attaches a listener that reruns the regex on every insert, remove or attribute change,
     * recolors the field, then passes the new text to onSetValue. One setText replaces text by a
     * remove and an insert, so it can reach onSetValue more than once; the function blocks guard
     * against this with setFlag.
     */
    protected void setFieldCheck(int num, Color color, String regex) {
        fields[num].getDocument().addDocumentListener(new DocumentListener() {
            private void check() {
                // matches requires the whole text to fit the pattern, not just a part of it.
                if (fields[num].getText().matches(regex)) {
                    fields[num].setBackground(color);
                } else {
                    fields[num].setBackground(COLOR_INPUT_ERROR);
                }
                onSetValue(num, fields[num].getText());
            }

            public void insertUpdate(DocumentEvent e) {
                check();
            }

            public void removeUpdate(DocumentEvent e) {
                check();
            }

            public void changedUpdate(DocumentEvent e) {
                check();
            }
        });
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int i) {
        indent = i;
    }

    /**
     * Places the block at row y with x = 5 + indent * 40, using the preferred size but at least
     * 100 by 30. For indent 2 the block starts at x = 85.
     */
    public void setBounds(int y) {
        int w = Math.max(getComponent().getPreferredSize().width, 100);
        int h = Math.max(getComponent().getPreferredSize().height, LINE_HEIGHT);
        getComponent().setBounds(5 + indent * INDENT_WIDTH, y, w, h);
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Finds the value slot under point p for block b and returns the value block that b lands on.
     * It returns null when b has no value, p is not on a slot, or the slot is a text field. If the
     * slot holds a compound block, p is converted into that block's coordinates and the search
     * recurses, so b can land in a deeply nested slot.
     */
    public ValueBlock dropBlock(Point p, ProgramBlock b, boolean dropping) {
        Component comp = panel.getComponentAt(p);

        if (!b.hasValue) return null;

        // getComponentAt gives the panel itself when p hits no child; only child JPanels are
        // slots, so labels are skipped.
        if (comp != null && comp != panel && comp instanceof JPanel) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == comp) {
                    if (fields[i] != null) return null;

                    if (blocks[i] instanceof ValueBlock) {
                        ValueBlock vb = (ValueBlock) blocks[i];
                        // With dropping false this only finds the target, so the caller can
                        // highlight it. Nothing is changed.
                        if (dropping) setValue(i, b);
                        return vb;
                    } else {
                        Point p2 = SwingUtilities.convertPoint(panel, p, blocks[i].getComponent());
                        return blocks[i].dropBlock(p2, b, dropping);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Puts back the value block saved when a compound block went into slot i; setValue copies its
     * number into a fresh value block.
     */
    public void pickBlock(int i) {
        setValue(i, oldValues[i]);
    }

    /**
     * Searches the slots depth first for the block whose panel is comp. On a hit that block leaves
     * its slot, the saved value block is put back, and a MoveHistory holding the block, -1 and
     * that value block is returned; null means comp is nowhere inside this block.
     */
    public EditHistory.MoveHistory pickBlock(Component comp) {
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] != null) {
                if (blocks[i].getComponent() == comp) {
                    ProgramBlock pb = blocks[i];
                    setValue(i, oldValues[i]);
                    return new EditHistory.MoveHistory(new ProgramBlock[] {pb}, -1, oldValues[i]);
                }

                EditHistory.MoveHistory mov2 = blocks[i].pickBlock(comp);
                if (mov2 != null) return mov2;
            }
        }

        return null;
    }

    /**
     * Colors the first text field, so it applies only to blocks whose slot 0 is a numeric field,
     * such as a value block. Clearing the highlight reruns the same number pattern used for
     * width-4 fields.
     */
    public void setDropPoint(boolean b) {
        if (b) {
            fields[0].setBackground(COLOR_DROP);
        } else {
            if (fields[0].getText().matches("[+-]?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?")) {
                fields[0].setBackground(Color.WHITE);
            } else {
                fields[0].setBackground(COLOR_INPUT_ERROR);
            }
        }
    }

    /**
     * Fills slot num with block b. A value or number block is not placed itself: its slot-0 text
     * is copied into a new value block in this block's color, and oldValues is left alone. Any
     * other block is placed as is, and the block it replaces is cast to ValueBlock and kept in
     * oldValues, so the slot must hold a value block at that moment, which dropBlock checks before
     * calling.
     */
    public void setValue(int num, ProgramBlock b) {
        if (b instanceof ValueBlock || b instanceof NumBlock) {
            ValueBlock vb;

            //新しい数値ブロックに値を写す
            vb =new ValueBlock(color, this, num);
            vb.setValue(0, b.getValue(0));

            // Clearing the slot first keeps exactly one component in it.
            slots[num].removeAll();
            slots[num].add(vb.getComponent());
            blocks[num] = vb;

        } else {
            slots[num].removeAll();
            // Adding b's panel here takes it out of any container that held it before.
            slots[num].add(b.getComponent());
            oldValues[num] = (ValueBlock)blocks[num];
            blocks[num] = b;
        }
    }

    /**
     * Writes value into slot num: a text field gets the text and the focus, while a nested block
     * gets it in its own slot 0. onSetValue then runs again even when the field listener has
     * already called it.
     */
    public final void setValue(int num, String value) {
        if (fields[num] != null) {
            fields[num].setText(value);
            fields[num].grabFocus();
        } else {
            blocks[num].setValue(0, value);
        }

        onSetValue(num, value);
    }

    /**
     * Hook called with the slot number and new text after field changes; the base version does
     * nothing.
     */
    protected void onSetValue(int num, String value) {}

    /**
     * Returns a field's raw text or the nested block's code, so nesting builds up: an add block
     * holding 1.0 and a multiply block of 2.0 and 3.0 gives "(1.0 + (2.0 * 3.0))".
     */
    public String getValue(int ind) {
        if (fields[ind] != null) return fields[ind].getText();
        else return blocks[ind].getCode();
    }

    public abstract String getCode();//下でoverrideされる

    /**
     * For example, a motor-set block becomes "set(m, 1.0);" while an if block stays "if (x) {".
     */
    public String getCodeAsSentence() {//isExprなら文末に;をつける
        return getCode() + (isExpr ? ";" : "");
    }

    public static class ValueBlock extends ProgramBlock {//数値を直接書き込めるブロック

        private final ProgramBlock parentBlock;//親のブロック
        private final int parentSlot;//親ブロックの中のスロット番号

        /**
         * A nested numeric slot with one 4-column field, no border and no editer, which starts at
         * "0.0".
         */
        public ValueBlock(Color color, ProgramBlock parent, int slot) {
            super(color, 0, null, new String[] {"$4"}, false);//親の色を引き継ぐ
            parentBlock = parent;
            parentSlot = slot;

            setValue(0, "0.0");//floatなので
        }

        public ProgramBlock getParentBlock() {
            return parentBlock;
        }

        public int getParentSlot() {
            return parentSlot;
        }

        @Override
        public String getCode() {//入力された数値をそのまま返す
            return getValue(0);
        }
    }

    /**
     * Opens the program's main function; it is built with a null editer, with hasValue and isExpr
     * false.
     */
    public static class MainBlock extends ProgramBlock {

        public MainBlock(int indent, Editer editer) {
            super(COLOR_EVENT, indent, null, new String[] {"プログラムが呼ばれたとき"}, false, false);
        }

        @Override
        public void setBounds(int y) {
            int w = Math.max(getComponent().getPreferredSize().width, 200);
            int h = Math.max(getComponent().getPreferredSize().height, LINE_HEIGHT + 15);
            getComponent().setBounds(5 + getIndent() * INDENT_WIDTH, y, w, h);
        }

        @Override
        public String getCode() {
            return "float main() {";
        }
    }

    public static class EndMainBlock extends ProgramBlock {

        public EndMainBlock(int indent, Editer editer) {
            // The empty label leaves a thin bar whose only job is to close the block.
            super(COLOR_EVENT, indent, null, new String[] {""}, false, false);
        }

        @Override
        public String getCode() {
            return "}";
        }
    }

    public static class FSetBlock extends ProgramBlock {

        /**
         * Emits set(name, value); hasValue false keeps it out of value slots, and isExpr true ends
         * it with a semicolon.
         */
        public FSetBlock(int indent, Editer editer, String name) {
            super(COLOR_MOVE, indent, editer, new String[] {"モーター", "$8", "に", "$$", "を設定"}, false, true);
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return "set(" + getValue(0) + ", " + getValue(1) + ")";
        }
    }

    public static class FGetBlock extends ProgramBlock {

        /**
         * Value block emitting get(name); the name field starts with the given name and is checked
         * as an identifier.
         */
        public FGetBlock(int indent, Editer editer, String name) {
            super(COLOR_GET, indent, editer, new String[] {"$8", "の状態"});
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return "get(" + getValue(0) + ")";
        }
    }

    public static class FKeyBlock extends ProgramBlock {

        public FKeyBlock(int indent, Editer editer, String name) {
            super(COLOR_GET, indent, editer, new String[] {"$8", "が押されている"});
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return "key(" + getValue(0) + ")";
        }
    }

    public static class FKeyDownBlock extends ProgramBlock {

        public FKeyDownBlock(int indent, Editer editer, String name) {
            super(COLOR_GET, indent, editer, new String[] {"$8", "が押されたとき"});
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return "keyDown(" + getValue(0) + ")";
        }
    }

    public static class VarBlock extends ProgramBlock {

        /**
         * Emits only the variable name, so it can sit in any value slot.
         */
        public VarBlock(int indent, Editer editer, String name) {
            super(COLOR_VAR, indent, editer, new String[] {"$8", "の値"});
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return getValue(0);
        }
    }

    public static class NumBlock extends ProgramBlock {

        /**
         * A standalone number block; when dropped into a slot, setValue copies its number into a
         * new value block rather than placing it.
         */
        public NumBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$4"});
            setValue(0, "0.0");
        }

        @Override
        public String getCode() {
            return getValue(0);
        }
    }

    public static class AddBlock extends ProgramBlock {

        /**
         * Binary operators wrap their result in parentheses, so nested blocks keep their order
         * without relying on precedence.
         */
        public AddBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "+", "$$"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " + " + getValue(1) + ")";
        }
    }

    public static class SubBlock extends ProgramBlock {

        public SubBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "-", "$$"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " - " + getValue(1) + ")";
        }
    }

    public static class MulBlock extends ProgramBlock {

        public MulBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "*", "$$"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " * " + getValue(1) + ")";
        }
    }

    public static class DivBlock extends ProgramBlock {

        public DivBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "/", "$$"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " / " + getValue(1) + ")";
        }
    }

    public static class OrBlock extends ProgramBlock {

        public OrBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "または", "$$"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " || " + getValue(1) + ")";
        }
    }

    public static class AndBlock extends ProgramBlock {

        public AndBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "かつ", "$$"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " && " + getValue(1) + ")";
        }
    }

    public static class EqualBlock extends ProgramBlock {

        public EqualBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "と", "$$", "が等しい"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " == " + getValue(1) + ")";
        }
    }

    public static class NotEqualBlock extends ProgramBlock {

        public NotEqualBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "と", "$$", "が等しくない"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " != " + getValue(1) + ")";
        }
    }

    public static class LowerBlock extends ProgramBlock {
        public LowerBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "が", "$$", "未満"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " < " + getValue(1) + ")";
        }
    }

    public static class LowerEqualBlock extends ProgramBlock {
        public LowerEqualBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "が", "$$", "以下"});
        }

        @Override
        public String getCode() {
            return "(" + getValue(0) + " <= " + getValue(1) + ")";
        }
    }

    public static class NotBlock extends ProgramBlock {

        /**
         * Adds no parentheses of its own: a nested comparison already brings them, while a plain
         * value gives "!0.0".
         */
        public NotBlock(int indent, Editer editer) {
            super(COLOR_MATH, indent, editer, new String[] {"$$", "ではない"});
        }

        @Override
        public String getCode() {
            return "!" + getValue(0);
        }
    }

    public static class IfBlock extends ProgramBlock {

        /**
         * Emits only the opening line; braces balance only when an end block, optionally after an
         * else block, follows.
         */
        public IfBlock(int indent, Editer editer) {
            super(COLOR_CTRL, indent, editer, new String[] {"もし", "$$", "なら"}, false, false);
        }

        @Override
        public String getCode() {
            return "if (" + getValue(0) + ") {";
        }
    }

    public static class EndIfBlock extends ProgramBlock {

        public EndIfBlock(int indent, Editer editer) {
            super(COLOR_CTRL, indent, editer, new String[] {""}, false, false);
        }

        @Override
        public String getCode() {
            return "}";
        }
    }

    public static class ElseBlock extends ProgramBlock {

        public ElseBlock(int indent, Editer editer) {
            super(COLOR_CTRL, indent, editer, new String[] {"でなければ"}, false, false);
        }

        @Override
        public String getCode() {
            return "} else {";
        }
    }

    public static class WhileBlock extends ProgramBlock {

        /**
         * Opens a loop that an end-while block closes.
         */
        public WhileBlock(int indent, Editer editer) {
            super(COLOR_CTRL, indent, editer, new String[] {"$$", "の間繰り返す"}, false, false);
        }

        @Override
        public String getCode() {
            return "while (" + getValue(0) + ") {";
        }
    }

    public static class EndWhileBlock extends ProgramBlock {

        public EndWhileBlock(int indent, Editer editer) {
            super(COLOR_CTRL, indent, editer, new String[] {""}, false, false);
        }

        @Override
        public String getCode() {
            return "}";
        }
    }

    public static class FuncReturnBlock extends ProgramBlock {
        public FuncReturnBlock(int indent, Editer editer) {
            // Becomes "return v;" once getCodeAsSentence adds the semicolon.
            super(COLOR_FUNC, indent, editer, new String[] {"$$", "を返して関数を終了"}, false, true);
        }

        @Override
        public String getCode() {
            return "return " + getValue(0);
        }
    }

    public static class EndFuncBlock extends ProgramBlock {

        public EndFuncBlock(int indent, Editer editer) {
            super(COLOR_FUNC, indent, editer, new String[] {""}, false, false);
        }

        @Override
        public String getCode() {
            return "}";
        }
    }

    /**
     * Declaration whose argument-count field reshapes the block: slot 0 is the name, slot 1 the
     * count, and the slots from 2 on hold one name field per argument.
     */
    public static class FuncDecBlock extends ProgramBlock {//引数の変動

        /**
         * setFlag turns away re-entry while onSetValue itself writes values; oldIdent is the name
         * last registered with the editer, so a rename can remove the old entry.
         */
        private boolean setFlag = false;
        private String oldIdent = "";

        public FuncDecBlock(int indent, Editer editer, String name, String argCount) {
            super(COLOR_FUNC, indent, editer, new String[] {"関数", "$8", "を", "$2", "個の引数で宣言"}, false, false);
            setValue(0, name);
            setValue(1, argCount);
        }

        @Override
        public void setBounds(int y) {
            int w = Math.max(getComponent().getPreferredSize().width, 200);
            int h = Math.max(getComponent().getPreferredSize().height, LINE_HEIGHT + 15);
            getComponent().setBounds(5 + getIndent() * INDENT_WIDTH, y, w, h);
        }

        @Override
        public void onSetValue(int num, String value) {
            if (setFlag) return;
            setFlag = true;

            if (num == 0) {
                editer.removeFunction(oldIdent);
            } else if (num == 1) {
                String ident = getValue(0);
                //引数の数を設定したとき
                try {
                    // For count 2 the labels gain two "$6" entries, so slots 2 and 3 become
                    // 6-column argument-name fields.
                    int c = Integer.parseInt(value);
                    if (c > 0) {
                        List<String> list = new ArrayList<String>();//ラベル追加
                        list.add("関数");
                        list.add("$8");
                        list.add("を");
                        list.add("$2");
                        list.add("個の引数");
                        for (int i = 0; i < c; i++) {
                            list.add("$6");
                        }
                        list.add("で宣言");

                        setLabels(list.toArray(new String[0]));//引数変更したのをラベルに反映

                    } else {
                        setLabels(new String[]{"関数", "$8", "を", "$2", "個の引数で宣言"});
                    }
                } catch (NumberFormatException e) {
                    setLabels(new String[] {"関数", "$8", "を", "$2", "個の引数で宣言" });
                }

                setValue(0, ident);//ラベル再生成で消えた値を戻す
                // Re-setting the count reaches onSetValue again through the field listener, which
                // setFlag turns away.
                setValue(num, value);
            }

            int n = 0;
            try {
                // An unparsable or negative count registers the function with no arguments.
                n = Integer.parseInt(getValue(1));
            } catch (NumberFormatException e) {
            }

            // Reads argument names from slots 2 to n+1; for count 2 and names a and b it registers
            // the function with {a, b}.
            String[] arg = new String[Math.max(n, 0)];
            for (int i = 0; i < n; i++) {
                arg[i] = getValue(2 + i);
            }

            editer.putFunction(new FunctionInfo(getValue(0), arg));
            oldIdent = getValue(0);
            setFlag = false;
        }

        @Override
        public String getCode() {
            // For name f, count 2 and arguments a and b this builds "float f(float a, float b) {";
            // the count is trimmed before parsing here, and a bad count gives "float f() {".
            String arg = "";
            try {
                int n = Integer.parseInt(getValue(1).trim());
                if (n > 0) {
                    arg = "float " + getValue(2);
                    for (int i = 1; i < n; i++) {
                        arg += ", float " + getValue(2 + i);
                    }
                }
            } catch (NumberFormatException e) {
            }

            return "float " + getValue(0) + "(" + arg + ") {";
        }
    }

    /**
     * Slot 0 is the function name, and slots 1 and up take one value block per argument. The
     * loader gives the call's own argument count; a name typed or dropped takes the count from
     * the editer's registered FunctionInfo.
     */
    public static class FuncCallBlock extends ProgramBlock {//引数の変動

        /**
         * Set while the constructor or onSetValue is changing slots, so writing the name does not
         * trigger another lookup.
         */
        private boolean setFlag = false;

        /**
         * Builds the argument slots straight from argc and keeps setFlag set, so onSetValue does
         * not look the name up in the editer.
         */
        public FuncCallBlock(int indent, Editer editer, String name, int argc) {
            super(COLOR_FUNC, indent, editer, new String[] {"関数", "$8", "を引数", "$$", "で呼ぶ"});//引数の数のスロット挟む
            setFlag = true;
            setArgNum(argc);
            setValue(0, name);
            setFlag = false;
        }

        /**
         * Starts with one argument slot; setting the name then runs onSetValue, which takes the
         * argument count from the editer and rebuilds the slots.
         */
        public FuncCallBlock(int indent, Editer editer, String name) {
            super(COLOR_FUNC, indent, editer, new String[] {"関数", "$8", "を引数", "$$", "で呼ぶ"});//引数の数のスロット挟む
            setValue(0, name);
        }

        /**
         * Puts argc value slots between the labels; with argc 0 or less the block reads as a call
         * with no argument slots.
         */
        private void setArgNum(int argc) {
            if (argc > 0) {
                List<String> list = new ArrayList<String>();//ラベル追加
                list.add("関数");
                list.add("$8");
                list.add("を引数");
                for (int i = 0; i < argc; i++) {
                    list.add("$$");
                }
                list.add("で呼ぶ");

                setLabels(list.toArray(new String[0]));//引数変更したのをラベルに反映

            } else {
                setLabels(new String[] {"関数", "$8", "を呼ぶ" });
            }
        }

        @Override
        public void onSetValue(int num, String value) {
            if (setFlag) return;//この処理中の再入を防ぐ
            setFlag = true;

            if (num == 0) {
                int argc = editer.getFunctionInfo(value).getArgs().length;
                setArgNum(argc);
                setValue(num, value);
                editer.repaint();
            }

            setFlag = false;
        }

        @Override
        public String getCode() {
            String arg = "";
            // One argument for each slot after the name. For "f" with two arguments this gives
            // "f(x, y)".
            int n = super.fields.length - 1;
            if (n > 0) {
                arg = getValue(1);
                for (int i = 1; i < n; i++) {
                    arg += ", " + getValue(1 + i);
                }
            }
            return getValue(0) + "(" + arg + ")";
        }
    }

    public static class AryBlock extends ProgramBlock {

        /**
         * Emits an element read such as "a[(i + 1.0)]".
         */
        public AryBlock(int indent, Editer editer, String name) {
            super(COLOR_ARY, indent, editer, new String[] {"$8", "の", "$$", "番目の値"});
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return getValue(0) + "[" + getValue(1) + "]";
        }
    }

    public static class ArySetBlock extends ProgramBlock {

        public ArySetBlock(int indent, Editer editer, String name) {
            super(COLOR_ARY, indent, editer, new String[] {"$8", "の", "$$", "番目の値を", "$$", "に設定"});
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return getValue(0) + "[" + getValue(1) + "] = " + getValue(2);
        }
    }

    public static class AryDecBlock extends ProgramBlock {

        public AryDecBlock(int indent, Editer editer, String name) {
            // Declares "float a[n]", taking the size from a value slot that starts at "0.0".
            super(COLOR_ARY, indent, editer, new String[] {"配列", "$8", "を要素数", "$$", "個で作成"}, false, true);
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return "float " + getValue(0) + "[" + getValue(1) + "]";
        }
    }

    public static class VarSetBlock extends ProgramBlock {

        /**
         * Uses the short constructor, so it keeps hasValue true and may also be dropped into a
         * value slot, where it emits "x = v" as an expression.
         */
        public VarSetBlock(int indent, Editer editer, String name) {
            super(COLOR_VAR, indent, editer, new String[] {"$8", "の値を", "$$", "に設定"});
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return getValue(0) + " = " + getValue(1);
        }
    }

    public static class VarDecBlock extends ProgramBlock {

        /**
         * Emits "float x", which becomes "float x;" as a sentence since isExpr is true.
         */
        public VarDecBlock(int indent, Editer editer, String name) {
            super(COLOR_VAR, indent, editer, new String[] {"変数", "$8", "を作成"}, false, true);
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return "float " + getValue(0);
        }
    }

    public static class VarDecSetBlock extends ProgramBlock {

        public VarDecSetBlock(int indent, Editer editer, String name) {
            super(COLOR_VAR, indent, editer, new String[] {"変数", "$8", "を作成し、値に", "$$", "を設定"}, false, true);
            setValue(0, name);
        }

        @Override
        public String getCode() {
            return "float " + getValue(0) + " = " + getValue(1);
        }
    }

    public static class FreeBlock extends ProgramBlock {

        /**
         * Free-form line: "$40" gives a 40-column field which, being neither width 4 nor 2, is
         * checked with the identifier pattern, yet getCode passes its text through unchanged.
         */
        public FreeBlock(int indent, Editer editer) {
            super(Color.LIGHT_GRAY, indent, editer, new String[] {"", "$40", ""});
        }

        @Override
        public String getCode() {
            return getValue(0);
        }
    }

}
