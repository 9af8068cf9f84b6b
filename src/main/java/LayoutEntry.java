/**
 * Pairs an integer order with a TextRenderer, both set in the constructor.
 */
public final class LayoutEntry {
    int order;
    TextRenderer level;

    public LayoutEntry(int order, TextRenderer level) {
        this.order = order;
        this.level = level;
    }
}
