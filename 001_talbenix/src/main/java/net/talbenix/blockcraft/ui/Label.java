/*
 * Text component that keeps a TextGroup built from its text and its font size times the display
 * scale. The model is rebuilt whenever either value changes and is drawn at the corner of the
 * assigned rectangle through the UIDisplay.
 */
package net.talbenix.blockcraft.ui;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.model.model.TextGroup;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;

public class Label extends Component {

    private int fontSize;
    /**
     * Starts as "-" so the constructor's setText("") differs and builds the first model; if the
     * start value were equal, model would stay null and preferredWidth would fail.
     */
    private String text = "-";
    private TextGroup model;

    public Label(DisplayInfo displayinfo, int fontsize) {
        super(displayinfo);
        this.fontSize = fontsize;
        this.setText("");
    }

    public void setText(String text) {
        // Equal text keeps the existing model.
        if (!this.text.equals(text)) {
            this.text = text;
            this.model = new TextGroup(text, (float) (this.fontSize * this.getDisplay().getScale()));
        }
    }

    public void setFontSize(int size) {
        this.fontSize = size;
        this.model = new TextGroup(this.text, (float) (this.fontSize * this.getDisplay().getScale()));
    }

    @Override
    protected int preferredWidth() {
        return model.getWidth();
    }

    @Override
    protected int preferredHeight() {
        return fontSize;
    }

    @Override
    protected void draw(int x, int y, int width, int height) {
        // y is negated before the model is moved; the cast requires the display to be a UIDisplay.
        model.moveToP(MutVector.getNew().set(x, -y, 0.0));
        ((UIDisplay) this.getDisplay()).draw(model);
    }
}
