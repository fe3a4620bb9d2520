/*
 * Label that asks for its text's length as width and three rows as height, and draws the text
 * along the top row of its rectangle, filling every other cell with '#'.
 */
package net.talbenix.ui.test;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;

public class TextLabel extends Component {

    private String text;
    public TextLabel(DisplayInfo display, String text) {
        super(display);
        this.text = text;
    }

    @Override
    protected int preferredWidth() {
        return this.text.length();
    }

    @Override
    protected int preferredHeight() {
        return 3;
    }

    @Override
    protected void draw(int x, int y, int width, int height) {
        for(int i = 0; i < width; i++) {
            for(int j = 0; j < height; j++) {
                // Text longer than the width is cut off, and cells past the text's end in row 0
                // get '#'.
                if ( j == 0 && i < text.length() ) {
                    ((TextDisplay )getDisplay()).display[x + i][y + j] = text.charAt(i);
                } else {
                    ((TextDisplay )getDisplay()).display[x + i][y + j] = '#';
                }
            }
        }
    }
}
