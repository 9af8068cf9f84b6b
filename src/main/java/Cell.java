import java.util.Vector;

public final class Cell {
    public int x;
    public int y;
    public int type;

    /**
     * Every self-avoiding path from a square, per square (y * 8 + x) and depth; emptied by reset.
     */
    private static Vector[][] cache = new Vector[48][6];

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final Position position() {
        return new Position(x, y);
    }

    /**
     * Every self-avoiding path of depth + 1 orthogonal steps from (x, y) that stays on the 8x6
     * board, each a Vector of Cells without the start. The result is cached and must not be
     * changed.
     */
    public static Vector reach(int depth, int x, int y) {
        // Slot y * 8 + x, so (3, 2) is slot 19; x must be 0..7, y 0..5 and depth 0..5.
        if (cache[y * 8 + x][depth] == null) {
            Vector chain = new Vector();
            boolean[] seen = new boolean[48];
            // The start counts as visited, so no path passes back through it.
            seen[y * 8 + x] = true;
            walk(chain, new Vector(), seen, depth + 1, x, y);
            cache[y * 8 + x][depth] = chain;
        }
        return cache[y * 8 + x][depth];
    }

    private static void walk(Vector chain, Vector path, boolean[] seen, int steps, int x, int y) {
        if (steps == 0) {
            // path is shared and undone by backtracking, so only a copy may be kept.
            Vector copy = new Vector(path.size());
            for (int i = 0; i < path.size(); i++) {
                copy.addElement(path.elementAt(i));
            }
            chain.addElement(copy);
            return;
        }
        // The first step has at most 4 ways on, and each later step at most 3, since the square
        // just left is seen.
        for (int direction = 0; direction < 4; direction++) {
            Position next = Unit.step(new Position(x, y), direction);
            if (next.x >= 0 && next.x < 8 && next.y >= 0 && next.y < 6 && !seen[next.y * 8 + next.x]) {
                seen[next.y * 8 + next.x] = true;
                path.addElement(new Cell(next.x, next.y));
                walk(chain, path, seen, steps - 1, next.x, next.y);
                // The undo runs in reverse so that sibling branches see the walk as it was before
                // this step.
                path.removeElementAt(path.size() - 1);
                seen[next.y * 8 + next.x] = false;
            }
        }
    }

    /**
     * The paths of chain whose first cell is (x, y), each without that cell.
     */
    public static Vector reach(Vector chain, int x, int y) {
        Vector result = new Vector();
        for (int i = 0; i < chain.size(); i++) {
            Vector path = (Vector) chain.elementAt(i);
            // Paths from reach have depth + 1 >= 1 cells, so the first cell always exists.
            Cell first = (Cell) path.elementAt(0);
            if (first.x == x && first.y == y) {
                Vector rest = new Vector(path.size() - 1);
                for (int j = 1; j < path.size(); j++) {
                    rest.addElement(path.elementAt(j));
                }
                result.addElement(rest);
            }
        }
        return result;
    }

    /**
     * The paths of chain none of whose cells is a hole or holds a unit.
     */
    public static Vector filterBlocked(Vector chain, Game2 game, int playerId) {
        Vector result = new Vector();
        for (int i = 0; i < chain.size(); i++) {
            Vector path = (Vector) chain.elementAt(i);
            boolean open = true;
            for (int j = 0; j < path.size() && open; j++) {
                Cell cell = (Cell) path.elementAt(j);
                // With no unit excepted, every unit blocks, including the one that moves.
                open = game.isFree(cell.x, cell.y, null);
            }
            if (open) {
                result.addElement(path);
            }
        }
        return result;
    }

    public static void reset() {
        // Cached Vectors handed out earlier stay as they were; only later calls rebuild.
        cache = new Vector[48][6];
    }
}
