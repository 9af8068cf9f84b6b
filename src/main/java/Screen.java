import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of widgets laid out top to bottom in the area of ScreenState; the focus is on one
 * active widget.
 */
public final class Screen {
    public int x;
    public int width;
    public int right;
    public int count;
    public GameController controller;
    /**
     * Stays -1 until an active widget is added; only the first active widget added takes the
     * focus.
     */
    int focus = -1;
    private int top;
    private Vector items = new Vector();

    public Screen() {
        x = ScreenState.x;
        width = ScreenState.width;
        right = x + width;
        top = ScreenState.contentY;
        controller = Game.controller;
    }

    final void add(Widget widget) {
        widget.renderer = this;
        widget.updateSize();
        items.addElement(widget);
        count++;
        if (focus < 0 && widget.active) {
            focus = count - 1;
        }
    }

    public final Widget get(int i) {
        return (Widget) items.elementAt(i);
    }

    public final boolean isEnabled(int i) {
        return get(i).active;
    }

    /**
     * Up (1) and down (2) move the focus to the active widget before or after; left (3) and right
     * (4) adjust the focused one.
     */
    final void handleKey(int key) {
        if (key == 3 || key == 4) {
            get(focus).adjust(key);
        } else if (key == 1 || key == 2) {
            int step = key == 1 ? -1 : 1;
            // Stops at either end without wrapping; if no active widget lies that way, the focus
            // stays where it is.
            for (int i = focus + step; i >= 0 && i < count; i += step) {
                if (isEnabled(i)) {
                    focus = i;
                    return;
                }
            }
        }
    }

    final void draw(Graphics g) {
        // Layout restarts from the top saved at construction, since drawing moves the shared
        // ScreenState.contentY down.
        ScreenState.contentY = top;
        for (int i = 0; i < count; i++) {
            int y = ScreenState.contentY;
            get(i).draw(g);
            // Each widget goes below the last with a 4-pixel gap: heights 10 and 12 from top 20
            // put widgets at 20 and 34.
            ScreenState.contentY = y + get(i).height + 4;
        }
    }

    /**
     * Selected text is drawn with a frame around it.
     */
    public final void drawText(Graphics g, String text, int style, int anchor, int selected, int colour, int x, int y) {
        Font font = Resources.font(style);
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
        if (selected != 0) {
            // The frame reaches 3 pixels left of the text, 2 right of it and 1 above.
            g.drawRect(Resources.left(x, font.stringWidth(text), anchor) - 3, y - 1, font.stringWidth(text) + 5, font.getHeight() + 1);
        }
    }

    /**
     * Lines that are not positioned start at this screen's x plus x, at ScreenState.contentY.
     */
    public final void drawLines(Graphics g, String[] lines, int style, int align, int positioned, int x, int y) {
        if (positioned == 0) {
            // For unpositioned lines, x is an offset from the anchor: the centre, right edge or
            // left edge of this screen.
            x += align == Graphics.HCENTER ? this.x + width / 2 : align == Graphics.RIGHT ? right : this.x;
            y = ScreenState.contentY;
        }
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], style, align | Graphics.TOP, 0, Resources.metric(16), x, y + i * Resources.lineHeight(style));
        }
    }
}
