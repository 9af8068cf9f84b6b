/*
 * A board piece with six sides that rolls one cell at a time and keeps per-turn undo history. Side
 * indices pair as i and 5 - i, so the constructor fills opposite sides from two indices and a link
 * table. prepareTurn or recalcMoves derives the step budget from the north side and the reachable
 * cells; move rolls the piece in phase 0 (forward, recording each origin) or phase 1 (back,
 * restoring the saved move chain), and advanceCounter counts the budget down or up. Animations are
 * started on the view and report back through one stored callback.
 */
import java.util.Vector;

public final class Unit {

    private Game2 game;
    /**
     * Current assignment of the six Side objects to directions; rolling moves the objects between
     * directions rather than changing their indices.
     */
    public Sides sides;
    public int playerId;
    public boolean locked;
    public boolean noMoves;
    public Position position;
    /**
     * Steps left this turn: north.index + 1 at turn start, one less per forward step and one more
     * per backward step; reaching 0 ends the turn.
     */
    private int stepsLeft;
    /**
     * Groups of cells reachable from the current position, as returned by Cell.reach and filtered
     * for blocking.
     */
    public Vector moveChain;
    /**
     * Distinct cells of all moveChain groups, compared by coordinates.
     */
    public Vector reachable;
    /**
     * One Vector per turn, each holding a HistoryEntry for every forward step; at most ten turns
     * are kept.
     */
    private Vector history;
    public Vector trail;

    public ActionController view;

    /**
     * Either flag makes release roll back the latest turn.
     */
    private boolean pendingUndo;
    private boolean pendingDone;
    private Callback callback;
    private boolean active;
    /**
     * 0 while moving forward (set by showPath), 1 while stepping back (set by tryMoveTo); move and
     * advanceCounter branch on it.
     */
    private int phase;

    /**
     * Read with the north index as row and the east index as column to give the up index; -1 where
     * the pair is equal or sums to 5.
     */
    private static int[][] sideLink = {
        { -1,  2,  4,  1,  3, -1 },
        {  3, -1,  0,  5, -1,  2 },
        {  1,  5, -1, -1,  0,  4 },
        {  4,  0, -1, -1,  5,  1 },
        {  2, -1,  5,  0, -1,  3 },
        { -1,  3,  1,  4,  2, -1 }
    };

    /**
     * Initial open flag for a side, indexed by its own index and a neighbouring side's index as
     * the constructor pairs them.
     */
    private static boolean[][] sideOpen = {
        { false, false, false, false, false, false },
        {  true, false, false, false, false,  true },
        {  true, false, false, false, false,  true },
        { false, false, false, false, false, false },
        { false, false, false, false, false, false },
        { false,  true, false, false,  true, false }
    };

    public Unit(Game2 game, int playerId, int col, int row) {
        this.playerId = playerId;
        this.game = game;
        this.history = new Vector(10);
        this.trail = new Vector();
        this.sides = new Sides();
        // GameController.loadLevel replaces this view for main units.
        this.view = new ActionController(this);

        // Precondition: col and row in 0..5, not equal and not summing to 5; otherwise the up
        // index is -1 and the open lookup throws ArrayIndexOutOfBoundsException. Example: col 0,
        // row 1 gives north 0, south 5, east 1, west 4, up 2, down 3.
        this.sides.north.index = col;
        this.sides.south.index = 5 - col;
        this.sides.east.index = row;
        this.sides.west.index = 5 - row;
        this.sides.up.index = sideLink[col][row];
        this.sides.down.index = 5 - sideLink[col][row];
        // Each side's open flag is looked up with a neighbouring side's index as the column.
        this.sides.north.open = sideOpen[this.sides.north.index][this.sides.east.index];
        this.sides.south.open = sideOpen[this.sides.south.index][this.sides.west.index];
        this.sides.east.open = sideOpen[this.sides.east.index][this.sides.south.index];
        this.sides.west.open = sideOpen[this.sides.west.index][this.sides.north.index];
        this.sides.down.open = sideOpen[this.sides.down.index][this.sides.east.index];
        this.sides.up.open = sideOpen[this.sides.up.index][this.sides.east.index];
    }

    public final Vector currentPath() {
        // Returns the step list of the current turn, or null when no turn is active.
        if (this.active) {
            return (Vector) this.history.lastElement();
        }
        return null;
    }

    /**
     * Directions are 0 = +x, 1 = -x, 2 = +y, 3 = -y. Rolling along x cycles north, east, south,
     * west and flips the open flags of up and down; rolling along y cycles north, down, south, up
     * and flips east and west. Direction 1 undoes 0 and 3 undoes 2, sides and flags included; any
     * other value changes nothing.
     */
    private void applyRotation(int rotation) {
        switch (rotation) {
            case 0:
                Side temp = this.sides.north;
                this.sides.north = this.sides.east;
                this.sides.east = this.sides.south;
                this.sides.south = this.sides.west;
                this.sides.west = temp;
                Side down = this.sides.down;
                down.open = !down.open;
                Side up = this.sides.up;
                up.open = !up.open;
                // Position is changed in place, so any object sharing this Position moves too; the
                // link position follows only for player 1's linked unit.
                this.position.x++;
                if (this.playerId == 1 && this == this.game.link.unit) {
                    this.game.link.position.x++;
                }
                return;
            case 1:
                Side temp2 = this.sides.north;
                this.sides.north = this.sides.west;
                this.sides.west = this.sides.south;
                this.sides.south = this.sides.east;
                this.sides.east = temp2;
                Side down2 = this.sides.down;
                down2.open = !down2.open;
                Side up2 = this.sides.up;
                up2.open = !up2.open;
                this.position.x--;
                if (this.playerId == 1 && this == this.game.link.unit) {
                    this.game.link.position.x--;
                }
                return;
            case 2:
                Side temp3 = this.sides.north;
                this.sides.north = this.sides.down;
                this.sides.down = this.sides.south;
                this.sides.south = this.sides.up;
                this.sides.up = temp3;
                Side east = this.sides.east;
                east.open = !east.open;
                Side west = this.sides.west;
                west.open = !west.open;
                this.position.y++;
                if (this.playerId == 1 && this == this.game.link.unit) {
                    this.game.link.position.y++;
                }
                return;
            case 3:
                Side temp4 = this.sides.north;
                this.sides.north = this.sides.up;
                this.sides.up = this.sides.south;
                this.sides.south = this.sides.down;
                this.sides.down = temp4;
                Side east2 = this.sides.east;
                east2.open = !east2.open;
                Side west2 = this.sides.west;
                west2.open = !west2.open;
                this.position.y--;
                if (this.playerId == 1 && this == this.game.link.unit) {
                    this.game.link.position.y--;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Flattens all moveChain groups into one list, keeping the first cell seen for each coordinate
     * pair; the check is quadratic in the number of cells.
     */
    private void computeReachable() {
        this.reachable = null;

        Vector result = new Vector();

        for (short i = 0; i < this.moveChain.size(); i++) {
            Vector group = (Vector) this.moveChain.elementAt(i);

            for (short j = 0; j < group.size(); j++) {
                if (!containsCell((Cell) group.elementAt(j), result)) {
                    result.addElement(group.elementAt(j));
                }
            }
        }
        this.reachable = result;
    }

    /**
     * Compares by coordinates, not identity, so equal cells from different groups count as one.
     */
    private static boolean containsCell(Cell target, Vector collection) {
        for (short i = 0; i < collection.size(); i++) {
            Cell entry;
            if ((entry = (Cell) collection.elementAt(i)).x == target.x && entry.y == target.y) {
                return true;
            }
        }
        return false;
    }

    public final void prepareTurn() {
        if (!this.locked) {
            this.trail.removeAllElements();
            this.trail.addElement(new Waypoint(this.position, 7));
            // Older turns are dropped from the front until nine remain, so with the new turn at
            // most ten are kept.
            while (this.history.size() > 9) {
                this.history.removeElement(this.history.firstElement());
            }
            this.history.addElement(new Vector(6));
            // Budget is north index plus one, e.g. north index 2 gives 3 steps; Cell.reach gets
            // the budget minus one.
            this.stepsLeft = this.sides.north.index + 1;
            this.moveChain = Cell.reach(this.stepsLeft - 1, this.position.x, this.position.y);
            this.moveChain = Cell.filterBlocked(this.moveChain, this.game, this.playerId);
            this.computeReachable();
            // Active only once the chain and reachable set are ready; currentPath and tryMoveTo
            // check this flag.
            this.active = true;
        }
    }

    /**
     * Returns the prefix of the first group containing (x, y), up to and including that cell, or
     * null when no group has it. Example: group [A, B, C] and target B give [A, B].
     */
    public final Vector findPathTo(int x, int y) {
        Vector path = new Vector();

        for (int i = 0; i < this.moveChain.size(); i++) {
            boolean found = false;
            Vector group = (Vector) this.moveChain.elementAt(i);

            for (int j = 0; j < group.size(); j++) {
                Cell cell = (Cell) group.elementAt(j);
                path.addElement(cell);
                if (cell.x == x && cell.y == y) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            path.removeAllElements();
        }

        if (path.size() == 0) {
            return null;
        }
        return path;
    }

    public final void showPath(Vector path) {
        // Forward phase is set even when the path is null or empty and nothing is shown.
        this.phase = 0;
        if (path == null || path.size() <= 0) {
            return;
        }
        if (this.view != null) {
            this.view.setPath(path);
        }
    }

    /**
     * Enters the backward phase and walks the current turn's steps newest first, collecting each
     * step's origin until one equals (x, y); e.g. origins P0, P1, P2 and target P0 give [P2, P1,
     * P0]. Returns true only when found and a view exists; an inactive unit returns false without
     * changing phase.
     */
    public final boolean tryMoveTo(int x, int y) {
        if (!this.active) {
            return false;
        } else {
            this.phase = 1;

            Vector moves = (Vector) this.history.lastElement();
            Vector path = new Vector();
            boolean found = false;

            for (int i = moves.size() - 1; i >= 0; i--) {
                HistoryEntry entry = (HistoryEntry) moves.elementAt(i);
                Position pos = entry.position;

                path.addElement(new Cell(pos.x, pos.y));

                if (pos.x == x && pos.y == y) {
                    found = true;
                    break;
                }
            }

            if (found && this.view != null) {
                this.view.setPath(path);
                return true;
            }
            return false;
        }
    }

    /**
     * With any turn history the callback runs at once; only with no history does pendingDone stay
     * set for release to handle.
     */
    public final void beginAnimation(Callback cb) {
        this.active = true;
        this.callback = cb;
        this.pendingDone = true;
        if (this.history.size() > 0) {
            this.pendingDone = false;
            this.callback.invoke();
        }
    }

    /**
     * Drops the latest turn record and deactivates before invoking the callback, which must
     * already be set.
     */
    private void rollbackTurn() {
        this.active = false;
        this.pendingUndo = false;
        if (this.history.size() > 0) {
            this.history.removeElement(this.history.lastElement());
        }
        this.callback.invoke();
    }

    /**
     * Undoes the whole current turn: an empty turn is rolled back at once, otherwise the piece is
     * sent back to the origin of its first step through tryMoveTo.
     */
    public final void resume(Callback callback) {
        this.callback = callback;

        this.active = true;
        this.pendingUndo = true;

        Vector moves = (Vector) this.history.lastElement();
        if (moves == null || moves.size() <= 0) {
            this.rollbackTurn();
            return;
        }

        Position origin = ((HistoryEntry) moves.elementAt(0)).position;
        if (this.playerId == 1) {
            // For player 1 this becomes the linked unit and the link copies its coordinates, so
            // applyRotation moves the link along with it.
            Game.session.link.unit = this;
            this.game.link.position.x = this.position.x;
            this.game.link.position.y = this.position.y;
        }

        this.tryMoveTo(origin.x, origin.y);
    }

    /**
     * startDrop, startSlide and startFade each replace the stored callback, so the notify methods
     * reach whichever was set last.
     */
    public final void startDrop(Callback callback) {
        this.callback = callback;
        this.view.startMove();
    }

    public final void notifyReady() {
        this.callback.invoke();
    }

    public final void notifyDone() {
        this.callback.invoke();
    }

    public final void startSlide(Callback callback) {
        this.callback = callback;
        this.view.startAttack();
    }

    public final void startFade(Callback callback) {
        this.callback = callback;
        this.view.endTurn();
    }

    public final void notifyStep() {
        this.callback.invoke();
    }

    /**
     * Recomputes with the north index, the same reach as prepareTurn, without touching moveChain;
     * unlike setNoMoves it writes the flag even for a locked unit.
     */
    public final boolean hasNoMoves() {
        Vector chain = Cell.reach(this.sides.north.index, this.position.x, this.position.y);
        noMoves = Cell.filterBlocked(chain, this.game, this.playerId).size() <= 0;
        return noMoves;
    }

    /**
     * With one step left the game must approve the destination; otherwise any step is accepted
     * here.
     */
    public final boolean move(Position destination) {
        boolean valid = true;
        if (this.stepsLeft == 1) {
            valid = this.game.canStep(this, destination);
        }

        if (valid) {
            // Non-adjacent destinations give -1, which applyRotation ignores.
            int direction = directionBetween(this.position, destination);
            Vector moves;

            switch (this.phase) {
                case 0:
                    // A copy of the origin is stored, since rolling changes position in place,
                    // together with the chain before the step so stepping back can restore it.
                    Position origin = new Position(this.position.x, this.position.y);
                    HistoryEntry entry = new HistoryEntry(origin, this.moveChain);
                    ((Vector) this.history.lastElement()).addElement(entry);
                    Resources.playSound(6);
                    break;
                case 1:
                    // Backward steps are silent when the last key was 14.
                    if (HG.lastKey() != 14) {
                        Resources.playSound(6);
                    }
            }

            this.applyRotation(direction);
            switch (this.phase) {
                case 0:
                    // Forward: an exhausted budget empties the chain, otherwise the chain is
                    // advanced from the new position.
                    if (this.stepsLeft <= 0) {
                        this.moveChain = new Vector();
                    } else {
                        this.moveChain = Cell.reach(this.moveChain, this.position.x, this.position.y);
                        this.computeReachable();
                    }
                    break;
                case 1:
                    // stepping back restores the move chain saved before the undone step
                    if (this.history.size() > 0) {
                        moves = (Vector) this.history.lastElement();
                        this.moveChain = ((HistoryEntry) moves.lastElement()).path;
                        this.computeReachable();
                        moves.removeElement(moves.lastElement());
                    }
            }
            // Globals record the last roll before the session's afterMove hook runs.
            Game.moved = true;
            Game.lastUnit = this;
            Game.lastDirection = direction;
            Game2.afterMove(this);
        }
        return valid;
    }

    /**
     * Example: a budget of 3 reaches 0 after three forward steps and the turn ends; a backward
     * step adds one back but does not reactivate the unit.
     */
    public final void advanceCounter(int step) {
        switch (this.phase) {
            case 0:
                this.stepsLeft--;
                break;
            case 1:
                this.stepsLeft++;
        }

        if (this.stepsLeft == 0) {
            this.active = false;
        }

        this.game.onStep(this, step);
    }

    /**
     * Both pending flags lead to the same rollback; afterwards the unit is hidden and shown again
     * only when its budget is used up.
     */
    public final void release() {
        if (this.pendingUndo) {
            this.rollbackTurn();
        } else if (this.pendingDone) {
            this.rollbackTurn();
        }

        this.game.hideUnit(this);
        if (this.stepsLeft <= 0) {
            this.game.showUnit(this);
        }
    }

    /**
     * Same budget and chain as prepareTurn, without touching history, trail or the active flag.
     */
    public final void recalcMoves() {
        if (!this.locked) {
            this.stepsLeft = this.sides.north.index + 1;
            this.moveChain = Cell.reach(this.stepsLeft - 1, this.position.x, this.position.y);
            this.moveChain = Cell.filterBlocked(this.moveChain, this.game, this.playerId);
            this.computeReachable();
        }
    }

    /**
     * Pairs 0 with 1 and 2 with 3, as directionBetween encodes them; anything else gives -1.
     */
    public static int opposite(int direction) {
        switch (direction) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Only orthogonal unit offsets map to a direction; diagonal, distant or identical positions
     * give -1.
     */
    public static int directionBetween(Position from, Position to) {
        int dx = to.x - from.x;
        int dy = to.y - from.y;
        if (dx == 1 && dy == 0) {
            return 0;
        } else if (dx == -1 && dy == 0) {
            return 1;
        } else if (dy == 1 && dx == 0) {
            return 2;
        } else {
            return dy == -1 && dx == 0 ? 3 : -1;
        }
    }

    /**
     * Returns a new Position one cell away; start is not changed, and an unknown direction yields
     * an unmoved copy.
     */
    static Position step(Position start, int direction) {
        Position target = new Position(start.x, start.y);
        switch (direction) {
            case 0:
                target.x++;
                break;
            case 1:
                target.x--;
                break;
            case 2:
                target.y++;
                break;
            case 3:
                target.y--;
        }
        return target;
    }

    /**
     * hasNoMoves sets the flag unconditionally; this setter is the guarded route.
     */
    final void setNoMoves(boolean value) {
        // Only while the unit is not locked.
        if (!this.locked) {
            this.noMoves = value;
        }
    }
}
