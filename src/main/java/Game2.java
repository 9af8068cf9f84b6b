import java.util.Vector;

/**
 * The session of one level: its board, its dice and markers, the cursor and the rules.
 */
public final class Game2 implements Callback {
    public TextRenderer grid;
    public int par;
    public Vector units = new Vector();
    public Vector auxUnits = new Vector();
    public Vector markers = new Vector();
    public Link link;
    public Unit selectedUnit;

    public Game2(TextRenderer level) {
        grid = level;
        par = level.par;
        addUnits(units, level.starts, level.startCount, 1);
        addUnits(auxUnits, level.paths, level.pathCount, 2);
        addUnits(markers, level.markers, level.markerCount, 3);
        // A level needs at least one start item whose face is in exitTable, or this throws.
        Unit first = (Unit) units.elementAt(0);
        // The cursor gets its own copy of the square, so moving it leaves the die's position
        // alone.
        link = new Link(first, new Position(first.position.x, first.position.y));
    }

    /**
     * Each item's face is the cell of GameController.exitTable that gives the unit's sides.
     */
    private void addUnits(Vector list, Sprite[] items, int count, int playerId) {
        for (int i = 0; i < count; i++) {
            for (int col = 0; col < 6; col++) {
                for (int row = 0; row < 6; row++) {
                    // Every cell that matches the face adds a unit, so a face found twice adds two
                    // units.
                    if (GameController.exitTable[col][row] == items[i].face) {
                        Unit unit = new Unit(this, playerId, col, row);
                        unit.position = new Position(items[i].position.x, items[i].position.y);
                        list.addElement(unit);
                    }
                }
            }
        }
    }

    public final boolean contains(Position p) {
        return p.x >= 0 && p.x < grid.size.width && p.y >= 0 && p.y < grid.size.height;
    }

    /**
     * The last step of a turn: on the grid, not a hole and no other unit there.
     */
    public final boolean canStep(Unit unit, Position p) {
        // Only this square is checked, and the unit is excepted, so it never blocks itself.
        return contains(p) && isFree(p.x, p.y, unit);
    }

    /**
     * Not a hole, and no unit but except stands there.
     */
    final boolean isFree(int x, int y, Unit except) {
        // Type 1 is the hole that LevelLoader makes from '#'.
        return grid.tileAt(x, y).type != 1 && unitAt(units, x, y, except) == null && unitAt(auxUnits, x, y, except) == null && unitAt(markers, x, y, except) == null;
    }

    private static Unit unitAt(Vector list, int x, int y, Unit except) {
        for (int i = 0; i < list.size(); i++) {
            Unit unit = (Unit) list.elementAt(i);
            if (unit != except && unit.position.x == x && unit.position.y == y) {
                return unit;
            }
        }
        return null;
    }

    private boolean isGoal(Position p) {
        for (int i = 0; i < grid.spriteCount; i++) {
            if (grid.sprites[i].position.x == p.x && grid.sprites[i].position.y == p.y) {
                return true;
            }
        }
        return false;
    }

    /**
     * After each step: the trail grows, or loses its last waypoint when the step undoes it. When
     * the turn is over it counts one, and the die plays the goal effect on a goal.
     */
    public final void onStep(Unit unit, int step) {
        // The trail must hold at least one waypoint, or lastElement throws.
        Waypoint last = (Waypoint) unit.trail.lastElement();
        if (step == Unit.opposite(last.dir)) {
            unit.trail.removeElement(last);
        } else {
            unit.trail.addElement(new Waypoint(unit.position, step));
        }
        if (unit.currentPath() == null) {
            // The counter rises once per finished move, not per step.
            grid.turn++;
            if (isGoal(unit.position)) {
                unit.startSlide(this);
            } else {
                unit.startFade(this);
            }
        }
    }

    public final void endAction(Unit unit) {
        unit.locked = true;
    }

    /**
     * A die's move is over: greys the dice that cannot move, and when every goal holds a locked
     * player die, the level is won.
     */
    public final void invoke() {
        boolean won = true;
        for (int i = 0; i < units.size(); i++) {
            GameController.redrawPlayer((Unit) units.elementAt(i));
        }
        for (int i = 0; i < grid.spriteCount; i++) {
            Unit unit = unitAt(units, grid.sprites[i].position.x, grid.sprites[i].position.y, null);
            // With no goals, won stays true.
            won = won && unit != null && unit.locked;
        }
        if (won) {
            HG.victory = true;
        }
    }

    public static void afterMove(Unit unit) {
        // One step against lastDirection is the square just left.
        GameController.clearHighlight(Unit.step(unit.position, Unit.opposite(Game.lastDirection)));
        GameController.setHighlight(unit.position);
    }

    public static void refresh(Unit unit) {
        unit.hasNoMoves();
    }

    public final void hideUnit(Unit unit) {
        GameController.hideView(unit);
    }

    public final void showUnit(Unit unit) {
        GameController.showView(unit);
    }

    public final int remainingAlly() {
        return auxUnits.size();
    }

    public final int remainingEnemy() {
        return markers.size();
    }
}
