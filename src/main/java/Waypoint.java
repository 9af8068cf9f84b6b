/**
 * A grid point with a direction, built from a Position or from coordinates with dir left 0.
 */
public final class Waypoint {
    public int x;
    public int y;
    public int dir;

    public Waypoint(Position position, int dir) {
        this(position.x, position.y);
        this.dir = dir;
    }

    public Waypoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
