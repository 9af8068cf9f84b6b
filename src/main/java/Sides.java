/**
 * The six faces of a die by direction, each created with the object.
 */
public final class Sides {
    public Side north = new Side();
    public Side south = new Side();
    public Side east = new Side();
    public Side west = new Side();
    public Side up = new Side();
    public Side down = new Side();
}
