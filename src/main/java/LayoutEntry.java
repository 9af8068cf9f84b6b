public final class LayoutEntry {
    int order;
    TextRenderer textLayout;

    public LayoutEntry(int order, TextRenderer textLayout) {
        this.order = order;
        this.textLayout = textLayout;
    }
}
