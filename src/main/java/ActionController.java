/*
 * Walks a unit along a vector of cells, one cell per call, and hands the unit to the shared HG
 * state for its move and attack phases. setPath moves the unit to the first cell at once. Each
 * advance call then moves it to the next cell. The path is dropped when a move fails or when the
 * cells run out.
 */
import java.util.Vector;

public final class ActionController {
    private Vector path;
    private int pathIndex;
    private static final int[][] FRAME_RANGES = {
        {0, 0}, {1, 2}, {3, 4}, {5, 5}, {6, 6}, {7, 8}
    };
    public Unit unit;

    public ActionController(Unit unit) {
        this.unit = unit;
    }

    /**
     * Ignores a null or empty path. It moves to cell 0 at once and leaves pathIndex at 1, so the
     * first advance moves to cell 1. If this first move fails, the path is cleared but release is
     * not called.
     */
    final void setPath(Vector p) {
        if (p == null) {
            return;
        }
        if (p.size() == 0) {
            return;
        }
        path = p;
        pathIndex = 0;
        Cell cell = (Cell) path.elementAt(pathIndex);
        pathIndex += 1;
        if (!unit.move(cell.position())) {
            path = null;
        }
    }

    public final void startMove() {
        Resources.playSound(8);
        Resources.setTempo(200);
        HG.moving = true;
        HG.actingUnit = unit;
        HG.actionHandler = new ActionHandler(this);
    }

    public final void cancelMove() {
        unit.notifyReady();
    }

    public final void startAttack() {
        HG.skill = true;
        HG.skillUnit = unit;
        HG.releaseHandler = new ReleaseHandler(this);

    }

    public final void finishAttack() {
        HG.level.endAction(unit);
        unit.notifyDone();
    }

    public final void endTurn() {
        unit.notifyStep();
    }

    /**
     * With three cells, setPath moves to cell 0. Three advance calls then move to cells 1 and 2
     * and then release the unit. The counter advances on every call, even when there is no path.
     */
    public final void advance(int step) {
        unit.advanceCounter(step);
        if (path != null) {
            if (pathIndex < path.size()) {
                Cell cell = (Cell) path.elementAt(pathIndex);
                if (!unit.move(cell.position())) {
                    path = null;
                    unit.release();
                }
                pathIndex += 1;
            } else {
                path = null;
                unit.release();
            }
        }
    }
}
