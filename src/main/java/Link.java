/**
 * The cursor: the unit it rides with and its own square.
 */
public final class Link {
    public Unit unit;
    /**
     * This is a copy, so moving the cursor leaves the die's square alone.
     */
    public Position position;

    public Link(Unit unit, Position position) {
        this.unit = unit;
        this.position = position;
    }
}
