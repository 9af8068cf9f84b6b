import javax.microedition.lcdui.Graphics;

/**
 * An item of a Screen: renderer is the screen it stands on, active items take the focus.
 */
public class Widget {
    public Screen renderer;
    public boolean active;
    public int height;
    public int span;

    public boolean isSelected() {
        // False while no widget on the screen has taken the focus, since focus is then -1.
        return renderer.focus >= 0 && renderer.get(renderer.focus) == this;
    }

    public void updateSize() {
    }

    public void draw(Graphics g) {
    }

    /**
     * The base widget takes no adjustment and reports false.
     */
    public boolean adjust(int direction) {
        return false;
    }
}
