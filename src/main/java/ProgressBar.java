/*
 * A slider widget that keeps a value between minValue and maxValue, steps it with direction codes
 * 3 and 4, and draws it as a percentage above a track with a marker. For a non-negative kind, the
 * value is read from and written to HG through getValue and setValue, and the value field keeps a
 * copy of the last value set. For a negative kind, the value field alone holds it. Kinds 4 and 5
 * are linked: changing one resets the first ProgressBar of the other kind to its minimum.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
    private byte kind;
    private int minValue;
    private int maxValue;
    private int step;
    private int value;

    private ProgressBar() {
    }

    /**
     * When divisions is not zero, the step is (max-min)/divisions, with integer division; for
     * example, 0 to 100 in 10 divisions gives a step of 10. When divisions is zero, the value
     * argument itself becomes the step, and the value field starts at 0.
     */
    public ProgressBar(byte kind, int minValue, int maxValue, int value, int divisions) {
        active = true;
        if (divisions != 0) {
            value = (maxValue - minValue) / divisions;
        }
        this.kind = kind;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = value;
    }

    /**
     * Two text lines plus a 5-pixel gap, matching the percentage line and the bar drawn by draw.
     */
    public final void updateSize() {
        height = Resources.lineHeight(0);
        height += 5;
        height += Resources.lineHeight(0);
    }

    /**
     * Any direction other than 3 or 4 changes nothing. Stepping is clamped to the range; for
     * example, 90 plus a step of 30 with a maximum of 100 gives 100. The method always returns
     * false.
     */
    public final boolean adjust(int direction) {
        int oldValue;
        int newValue = oldValue = kind >= 0 ? HG.getValue(kind) : value;

        switch (direction) {
            case 3:
                if ((newValue -= step) < minValue) {
                    newValue = minValue;
                }
                break;
            case 4:
                if ((newValue += step) > maxValue) {
                    newValue = maxValue;
                }
                break;

        }
        if (oldValue != newValue) {
            // Clamps again, so a starting value already outside the range is brought back inside.
            int clamped = newValue;
            if (clamped > maxValue) {
                clamped = maxValue;
            }
            if (clamped < minValue) {
                clamped = minValue;
            }
            value = clamped;
            if (kind >= 0) {
                HG.setValue(kind, clamped);
                int otherKind = -1;
                switch (kind) {
                    case 4:
                        otherKind = 5;
                        Resources.setKindMode(kind, !renderer.isEnabled(0) ? 2 : 1);
                        break;
                    case 5:
                        otherKind = 4;
                        Resources.clearFocus();
                        Resources.setKindMode(kind, 12);
                        break;
                }
                if (otherKind != -1) {
                    // Only the first matching bar is reset, and the method returns right after it.
                    for (int i = 0; i < renderer.count; i++) {
                        if (renderer.get(i) instanceof ProgressBar) {
                            ProgressBar other = (ProgressBar) renderer.get(i);
                            if (other.kind == otherKind) {
                                HG.setValue(other.kind, other.minValue);
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public final void draw(Graphics g) {
        ScreenState.labelY = ScreenState.contentY;
        // Assumes maxValue is above minValue; the percentage uses integer division.
        int percent = ((kind >= 0 ? HG.getValue(kind) : value) - minValue) * 100 / (maxValue - minValue);
        renderer.drawText(g, percent + "%", 0, 17, isSelected() ? 1 : 0, isSelected() ? Resources.metric(19) : Resources.metric(16), Resources.metric(20), ScreenState.labelY);
        ScreenState.contentY += Resources.lineHeight(0);
        int barHeight = Resources.lineHeight(0);
        g.setColor(Resources.metric(22));
        g.fillRect(renderer.x, ScreenState.contentY + (barHeight / 2) - 1, renderer.width, 2);
        g.setColor(Resources.metric(21));
        g.fillRect(renderer.x, ScreenState.contentY, 2, barHeight);
        g.fillRect(renderer.right - 2, ScreenState.contentY, 2, barHeight);
        // The marker is 4 pixels wide and centred on the filled width. For example, a width of 100
        // at 37 percent puts it from x+35 to x+39.
        int filled = renderer.width * percent / 100;
        g.setColor(Resources.metric(23));
        g.fillRect(renderer.x + filled - 2, ScreenState.contentY, 4, barHeight);
    }
}
