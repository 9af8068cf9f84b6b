/*
 * A text widget that wraps its string to the renderer width, sizes its height from the number of
 * wrapped lines, and draws the lines through the renderer, at a fixed point once setPosition has
 * been called. The constructors lead to the (String, align, fontStyle) form with defaults of align
 * 4 and font style 1. The ones that take an id fetch the string through Resources.getString.
 */
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget {
    public String text;
    protected String[] lines;
    protected byte align;
    protected byte fontStyle;

    protected byte positioned = 0;
    protected int textX = Resources.metric(14);
    protected int textY = 0;

    public TextLabel() {
    }

    /**
     * Passes on align 4 and font style 1, whatever align is given.
     */
    public TextLabel(int labelId, byte align) {
        this(labelId);
    }

    private TextLabel(int labelId) {
        this(labelId, 4, 1);
    }

    public TextLabel(int labelId, int align, int fontStyle) {
        this(Resources.getString(labelId), align, fontStyle);
    }

    public TextLabel(String text) {
        this(text, 4);
    }

    public TextLabel(String text, int align) {
        this(text, align, 1);
    }

    public TextLabel(String text, int align, int fontStyle) {
        this.text = text;
        this.align = (byte) align;
        this.fontStyle = (byte) fontStyle;
    }

    /**
     * Sets the positioned flag to 1 so that drawLines uses textX and textY.
     */
    public final void setPosition(int x, int y) {
        positioned = 1;
        textX = x;
        textY = y;
    }

    /**
     * Must run before draw, because lines stays null until it does.
     */
    public void updateSize() {
        lines = Resources.wrapText(text, Resources.font(fontStyle), renderer.width);
        height = lines.length * Resources.lineHeight(fontStyle);
    }

    public void draw(Graphics g) {
        renderer.drawLines(g, lines, fontStyle, align, positioned, textX, textY);
    }
}
