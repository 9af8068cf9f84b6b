/**
 * One level as read from the levels file, and while playing, the board: tiles (0 floor, 1 hole),
 * goals, player dice, aux dice and markers.
 */
public final class TextRenderer {
    public Size size = new Size(8, 6);
    /**
     * 48 cells cover the 8 by 6 board.
     */
    private Cell[] tiles = new Cell[48];

    public Sprite[] sprites = new Sprite[8];
    public int spriteCount;
    public Sprite[] starts = new Sprite[8];
    public int startCount;
    public Sprite[] paths = new Sprite[8];
    public int pathCount;
    public Sprite[] markers = new Sprite[8];
    public int markerCount;

    public int par;
    public int turn;

    public TextRenderer() {
        for (int i = 0; i < tiles.length; i++) {
            // Cell coordinates use a row width of 8, so index 19 is cell (3, 2).
            tiles[i] = new Cell(i % 8, i / 8);
        }
    }

    public final Cell tileAt(int x, int y) {
        // Rows run one after another: (3, 2) on the 8-wide board is index 19.
        return tiles[y * size.width + x];
    }

    public final void set(int x, int y, int type, int v) {
        tileAt(x, y).type = type;
    }
}
