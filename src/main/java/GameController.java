/*
 * Runs a loaded level from static state: loadLevel builds a new session from the level data,
 * publishes it to Game.session and HG.level, and wraps every unit and auxiliary unit in an
 * ActionController view. The static view lists and the Game flags are shared by every method here,
 * so loadLevel must run before any lookup, view edit or move. computeScore turns a win into a base
 * score plus bonuses minus a star penalty, stores the first score for a level and saves. Other
 * methods store pending units, callbacks and flags on Game, relocate pieces on the grid, or toggle
 * sprite highlights.
 */
import java.util.Vector;

public final class GameController {

    /**
     * Level data from the last loadLevel call; the session is built from it.
     */
    public TextRenderer level;

    /**
     * Views of the main units; findPieceView searches only this list, and hideView, showView and
     * rebuildView edit it. Null until loadLevel runs.
     */
    private static Vector pieceViews;
    /**
     * Views of the auxiliary units, kept apart from the main list and not stored on unit.view.
     */
    private static Vector auxViews;

    /**
     * Entries are -1 where row equals column or row plus column is 5; the remaining 24 pairs are
     * numbered 0 to 23 in row order.
     */
    public static final int[][] exitTable = {
        { -1,  0,  1,  2,  3, -1 },
        {  4, -1,  5,  6, -1,  7 },
        {  8,  9, -1, -1, 10, 11 },
        { 12, 13, -1, -1, 14, 15 },
        { 16, -1, 17, 18, -1, 19 },
        { -1, 20, 21, 22, 23, -1 }
    };

    /**
     * Bonus for finishing on par or under it, indexed by how many turns under par: 0 gives 200, 3
     * gives 50.
     */
    private static int[] parBonuses = { 200, 150, 100, 50 };

    public final void loadLevel(int levelIndex) {
        this.level = LevelLoader.load(levelIndex);
        Game.running = true;
        Game.paused = false;

        Cell.reset();
        // The same session object is published both as Game.session and HG.level; the static
        // methods below read it through Game.session.
        Game2 session = Game.session = new Game2(this.level);
        HG.level = session;

        // Fresh lists on each load, so views from an earlier level are dropped.
        GameController.pieceViews = new Vector();
        GameController.auxViews = new Vector();

        Vector units = session.units;
        for (short i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            ActionController controller = new ActionController(unit);
            // The view created by the Unit constructor is replaced here, so only this one is in
            // pieceViews.
            unit.view = controller;
            GameController.pieceViews.addElement(controller);
        }
        units = session.auxUnits;
        for (short i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            // Auxiliary views are listed but not stored on the unit.
            ActionController controller = new ActionController(unit);
            GameController.auxViews.addElement(controller);
        }
    }

    public static void flushCache() {
        Cell.reset();
    }

    /**
     * Returns the first main-unit view whose unit stands at the waypoint's coordinates, compared
     * by x and y, or null when none does.
     */
    public static ActionController findPieceView(Waypoint waypoint) {
        for (short i = 0; i < GameController.pieceViews.size(); i++) {
            ActionController controller = (ActionController) GameController.pieceViews.elementAt(i);
            if (waypoint.x == controller.unit.position.x && waypoint.y == controller.unit.position.y) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Nothing happens when the session has no selected unit.
     */
    public static void redrawSelected() {
        Unit selected;
        if ((selected = Game.session.selectedUnit) != null) {
            Game2.refresh(selected);
        }
    }

    public static void redrawPlayer(Unit unit) {
        if (unit.playerId == 1) {
            Game2.refresh(unit);
        }
    }

    /**
     * Does nothing on a loss.
     */
    public static void computeScore(boolean won) {
        if (won) {
            // Base grows by 500 every eight levels: index 0 to 7 gives 500, index 8 gives 1000.
            int base = (Game.levelIndex / 8 + 1) * 500;
            int allyBonus = Game.session.remainingAlly() * 100;
            int enemyBonus = Game.session.remainingEnemy() * 100;
            // One tenth of the base, used as the per-turn unit only when over par: base 500 gives
            // 50.
            int turnStep = base * 10 / 100;
            int turnDiff;
            int turnBonus;
            // turnDiff is turns taken minus par; at or under par the bonus comes from parBonuses,
            // and four or more turns under gives 0.
            if ((turnDiff = Game.session.grid.turn - Game.session.par) <= 0) {
                if (turnDiff >= -3) {
                    // turnDiff is between -3 and 0 here, so -turnDiff is a valid index into
                    // parBonuses.
                    turnBonus = GameController.parBonuses[-turnDiff];
                } else {
                    turnBonus = 0;
                }
            } else {
                // Over par the bonus is (turnDiff + 4) steps: base 500 and one turn over gives 5 *
                // 50 = 250.
                turnDiff += 4;
                turnBonus = turnDiff * turnStep;
            }

            int stars;
            // Star count is the level's second score column minus one, clamped to 0..5, and each
            // star takes 10 percent off the total.
            if ((stars = Game.levelScores[Game.levelIndex][1] - 1) > 5) {
                stars = 5;
            } else if (stars < 0) {
                stars = 0;
            }
            int starPercent = stars * 10;
            int total = base + allyBonus + enemyBonus + turnBonus;
            // Example: total 1000 with 2 stars gives 1000 - 1000 * 20 / 100 = 800.
            int finalScore = total - total * starPercent / 100;
            Game.baseScore = base;
            Game.bonusOne = allyBonus;
            Game.bonusTwo = enemyBonus;
            Game.turnBonus = turnBonus;
            Game.starPercent = starPercent;
            Game.finalScore = finalScore;
            // Only a level with no stored score (zero or less) records this one; the sum over all
            // levels may then raise bestTotal before saving.
            if (Game.levelScores[Game.levelIndex][0] <= 0) {
                Game.levelScores[Game.levelIndex][0] = finalScore;
                int sum = 0;
                for (int i = 0; i < Game.levelScores.length; i++) {
                    sum += Game.levelScores[i][0];
                }

                if (sum > Game.bestTotal) {
                    Game.bestTotal = sum;
                }

                Game.save();
            }

            BoardRenderer.resetCells();
            Game.levelComplete = true;
            Game.show(1);
            Resources.playSound(13);
        }
    }

    /**
     * Records the unit and callback as pending on Game; nothing is invoked here.
     */
    public static void setPieceCallback(Unit unit, Callback callback) {
        Game.pendingUnit = unit;
        Game.pendingCallback = callback;
        Game.pending = true;
    }

    /**
     * The new view goes to the end of pieceViews, so the unit moves to the end of findPieceView's
     * search order.
     */
    public static void rebuildView(Unit unit) {
        GameController.pieceViews.removeElement(unit.view);
        ActionController controller = new ActionController(unit);
        GameController.pieceViews.addElement(controller);
        unit.view = controller;
    }

    /**
     * Same steps as rebuildView.
     */
    public static void recreateView(Unit unit) {
        GameController.pieceViews.removeElement(unit.view);
        ActionController controller = new ActionController(unit);
        GameController.pieceViews.addElement(controller);
        unit.view = controller;
    }

    /**
     * Stores both units and the callback on Game and raises the swapping flag; the pieces are not
     * exchanged here.
     */
    public static void swapPieces(Unit first, Unit second, Callback callback) {
        Game.swapCallback = callback;
        Game.swapFirst = first;
        Game.swapSecond = second;
        Game.swapping = true;
        Resources.playSound(7);
    }

    /**
     * Only player-1 units are removed or re-added; showView does not check for an existing entry,
     * so it pairs with an earlier hideView.
     */
    public static void hideView(Unit unit) {
        if (unit.playerId == 1) GameController.pieceViews.removeElement(unit.view);
    }

    public static void showView(Unit unit) {
        if (unit.playerId == 1) GameController.pieceViews.addElement(unit.view);
    }

    /**
     * Writes grid values at both cells, then points every marker, auxiliary unit and main unit
     * standing on from at the same to object, so they share it and an in-place change to one
     * position moves them all.
     */
    public static void movePiece(Position to, Position from) {
        Game.session.grid.set(to.x, to.y, 0, 0);
        Game.session.grid.set(from.x, from.y, 1, 0);

        for (int index = 0; index < Game.session.markers.size(); index++) {
            Unit unit;
            if ((unit = (Unit) Game.session.markers.elementAt(index)).position.x == from.x && unit.position.y == from.y) {
                unit.position = to;
            }
        }
        for (int index = 0; index < Game.session.auxUnits.size(); index++) {
            Unit unit;
            if ((unit = (Unit) Game.session.auxUnits.elementAt(index)).position.x == from.x && unit.position.y == from.y) {
                unit.position = to;
            }
        }
        for (int index = 0; index < Game.session.units.size(); index++) {
            Unit unit;
            if ((unit = (Unit) Game.session.units.elementAt(index)).position.x == from.x && unit.position.y == from.y) {
                unit.position = to;
            }
        }
    }

    public static void setHighlight(Position position) {
        setHighlightFlag(true, position);
    }

    /**
     * The callback runs synchronously, after the pending flag and viewport are set.
     */
    public static void triggerCallback(Callback callback) {
        Game.callbackPending = true;
        ScreenState.setViewport(46, 22, -1, 22);
        callback.invoke();
    }

    public static void clearHighlight(Position position) {
        setHighlightFlag(false, position);
    }

    /**
     * Changes every one of the grid's first spriteCount sprites at the given coordinates, so
     * several sprites on one cell are all set.
     */
    private static void setHighlightFlag(boolean highlighted, Position position) {
        for (int index = 0; index < Game.session.grid.spriteCount; index++) {
            Sprite sprite;
            if ((sprite = Game.session.grid.sprites[index]).position.x == position.x && sprite.position.y == position.y) {
                sprite.highlighted = highlighted;
            }
        }
    }
}
