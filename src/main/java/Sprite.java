/**
 * A square of the board with a face number, shown highlighted when set.
 */
public final class Sprite {
    public Position position;
    public boolean highlighted;
    /**
     * The orientation number of a die's start, a cell of GameController.exitTable.
     */
    public int face;

    public Sprite(int x, int y, int face) {
        this.position = new Position(x, y);
        this.face = face;
    }
}
