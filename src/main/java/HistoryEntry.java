/*
 * A square with a path; undo returns a die to the last entry's square.
 */
import java.util.Vector;

public final class HistoryEntry {
    public Position position;
    public Vector path;

    public HistoryEntry(Position position, Vector path) {
        this.position = position;
        this.path = path;
    }
}
