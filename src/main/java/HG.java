/*
 * Runs the game loop on its own thread: each frame of about 20 ms fires a scheduled callback when
 * due, hands queued keys to Game, turns the board's request flags into effect flags, then paints
 * and waits for the paint to finish. Raw key codes are mapped to small game codes on the event
 * thread and queued for the loop. On the game screen gameKey moves the cursor, picks a die, rolls
 * it along a path, undoes or resumes a move, while paintBoard layers the board, dice, effects,
 * cursor and HUD.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and its loop: one frame each 20 ms takes the keys and the board's requests, then
 * paints the current screen.
 */
public final class HG extends Canvas implements Runnable {

    /**
     * The session gameKey and paintBoard read; it must be set before the game screen takes keys or
     * paints.
     */
    public static Game2 level;

    /**
     * moving, skill, attacking, victory, defeat and unitAnimating each draw an effect in
     * paintBoard and, while set, block gameKey.
     */
    public static boolean moving;
    public static Unit actingUnit;
    public static Callback actionHandler;
    public static boolean skill;
    public static Unit skillUnit;
    public static Callback releaseHandler;
    public static boolean attacking;
    public static boolean victory;
    public static boolean defeat;
    public static boolean unitAnimating;
    public static boolean cellMode;
    public static boolean cellsDone;
    public static boolean hudHidden;
    public static Callback doneCallback;

    /**
     * Settings by kind: 4 music volume, 5 sound volume.
     */
    private static int[] values = { 0, 0, 0, 0, 0, 50 };
    private static int lastKey;
    /**
     * Filled by keyPressed on the event thread and drained by the loop thread; Vector's methods
     * are synchronized.
     */
    private static Vector keys = new Vector();
    /**
     * One slot: a second schedule before the first fires replaces it.
     */
    private static Callback scheduled;
    private static int delay;
    private static final Callback swapEnd = new SwapHandler();
    private static final Callback winEnd = new WinHandler();

    public HG() {
        setFullScreenMode(true);
    }

    public static int getValue(int kind) {
        return values[kind];
    }

    public static void setValue(int kind, int v) {
        values[kind] = v;
    }

    /**
     * Invokes the callback after that many frames.
     */
    public static void schedule(int frames, Callback callback) {
        // takeRequests counts delay down once a frame: schedule(3, c) fires c on the third frame,
        // and 0 or 1 fires on the next.
        delay = frames;
        scheduled = callback;
    }

    public static int lastKey() {
        return lastKey;
    }

    /**
     * Game codes: up 1, down 2, left 3, right 4, fire 6, left soft 7, right soft 8, '*' 13, '#' 14.
     */
    protected final void keyPressed(int keyCode) {
        // 0 means unmapped, and such keys are dropped below.
        int key = 0;
        switch (keyCode) {
            case -6:
                key = 7;
                break;
            case -7:
                key = 8;
                break;
            case KEY_STAR:
                key = 13;
                break;
            case KEY_POUND:
                key = 14;
                break;
            default:
                // Other keys go through the device's game actions, so the device decides which
                // keys mean the directions and fire.
                switch (getGameAction(keyCode)) {
                    case UP:
                        key = 1;
                        break;
                    case DOWN:
                        key = 2;
                        break;
                    case LEFT:
                        key = 3;
                        break;
                    case RIGHT:
                        key = 4;
                        break;
                    case FIRE:
                        key = 6;
                        break;
                }
        }
        if (key != 0) {
            keys.addElement(new Integer(key));
        }
    }

    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            takeRequests();
            repaint();
            // serviceRepaints blocks until paint returns, so the next frame's requests never
            // change state in the middle of a paint.
            serviceRepaints();
            Game.callbackPending = false;
            // The frame's own work is taken off 20 ms, with at least 1 ms of sleep: 7 ms of work
            // sleeps 13, 25 ms sleeps 1.
            long wait = 20 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private static void takeRequests() {
        if (scheduled != null && --delay <= 0) {
            Callback callback = scheduled;
            // Cleared before the call so the callback may schedule another.
            scheduled = null;
            GameController.triggerCallback(callback);
        }
        // Keys are handled oldest first, all of them in this frame.
        while (keys.size() > 0) {
            lastKey = ((Integer) keys.elementAt(0)).intValue();
            keys.removeElementAt(0);
            Game.keyPressed(lastKey);
        }
        if (Game.running && !Game.paused) {
            // A one-frame handoff: the board's moved request becomes the roll animation flag, and
            // swapping becomes attacking below.
            if (Game.moved) {
                Game.moved = false;
                unitAnimating = true;
            }
            if (Game.swapping) {
                Game.swapping = false;
                attacking = true;
            }
            // The pending callback waits for the roll animation to end.
            if (Game.pending && !unitAnimating) {
                Game.pending = false;
                Game.pendingCallback.invoke();
            }
        }
    }

    /**
     * Game screen keys, none while a roll or an effect runs or once the level is won.
     */
    static void gameKey(int key) {
        if (moving || skill || attacking || victory || defeat || unitAnimating || Game.levelComplete) {
            return;
        }
        Unit selected = level.selectedUnit;
        Position cursor = level.link.position;
        // True when the selected die has a non-empty current path, that is, a move under way.
        boolean midMove = selected != null && selected.currentPath() != null && selected.currentPath().size() > 0;
        if (key >= 1 && key <= 4) {
            // up, down, left and right are the directions 3, 2, 1 and 0
            Position next = Unit.step(cursor, 4 - key);
            if (level.contains(next)) {
                level.link.position = next;
            }
        } else if (key == 6) {
            // A path is looked up only when the selected die has a move chain, and only to the
            // cursor square.
            Vector path = selected == null || selected.moveChain == null ? null : selected.findPathTo(cursor.x, cursor.y);
            ActionController view = GameController.findPieceView(new Waypoint(cursor.x, cursor.y));
            // A path to the cursor square wins over picking the die there; a new die is picked
            // only when no move is under way, and PrepareHandler prepares its turn when the
            // pick-up effect ends.
            if (path != null) {
                ride(selected);
                selected.showPath(path);
            } else if (view != null && !midMove) {
                level.selectedUnit = view.unit;
                view.unit.startDrop(new PrepareHandler(view.unit));
            }
        } else if (key == 13 && midMove) {
            // The star key sends the die back to the square of its last history entry, with the
            // cursor riding along.
            Position back = ((HistoryEntry) selected.currentPath().lastElement()).position;
            ride(selected);
            selected.tryMoveTo(back.x, back.y);
        } else if (key == 14 && midMove) {
            selected.resume(new PrepareHandler(selected));
        } else if (key == 8) {
            Game.show(0);
        }
    }

    /**
     * The cursor takes the die and a copy of its square, so it rides along as the die rolls.
     */
    private static void ride(Unit unit) {
        level.link.unit = unit;
        level.link.position = new Position(unit.position.x, unit.position.y);
    }

    protected final void paint(Graphics g) {
        // Each frame starts from a black screen, and the grid is drawn on every screen.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        BoardRenderer.drawGrid(g, true);
        switch (Game.screenId) {
            case 0:
                // The list is centred vertically from its span.
                ScreenState.setViewport(0, (Resources.screenHeight - Game.list.span) / 2, -1, 0);
                Game.list.paintList(g);
                break;
            case 1:
            case 2:
                paintBoard(g);
                break;
        }
        // An overlay screen is drawn last, over everything else.
        if (Game.screen != null && Game.screen.count > 0) {
            Game.screen.draw(g);
        }
    }

    private static void paintBoard(Graphics g) {
        // Layers go back to front: aux dice with sprite 54 come under player dice with sprite 40,
        // effects over the dice, then the cursor and HUD on top.
        BoardRenderer.drawBoard(g);
        if (cellMode) {
            BoardRenderer.updateCellAnimation(g);
        }
        BoardRenderer.drawSprites(g);
        BoardRenderer.drawMarkers(g);
        BoardRenderer.drawMoveMarkers(g);
        BoardRenderer.drawPathMarkers(g);
        BoardRenderer.drawTargetMarkers(g);
        BoardRenderer.drawUnits(g, level.auxUnits, 54);
        BoardRenderer.drawUnits(g, level.units, 40);
        if (unitAnimating) {
            BoardRenderer.drawUnitAnimation(g, Game.lastDirection, Game.lastUnit);
        }
        if (moving) {
            BoardRenderer.drawHitEffect(g, actingUnit, actionHandler);
        }
        if (skill) {
            BoardRenderer.drawSkillEffect(g, skillUnit, releaseHandler);
        }
        if (attacking) {
            BoardRenderer.drawAttackEffect(g, Game.swapFirst, Game.swapSecond, swapEnd);
        }
        if (victory) {
            BoardRenderer.drawVictoryEffect(g, skillUnit);
        }
        if (defeat) {
            BoardRenderer.drawDefeatEffect(g, skillUnit, winEnd);
        }
        BoardRenderer.drawCursor(g);
        // The HUD gets the selected die's north side index, or -1 with no die selected, plus the
        // turn count and par.
        BoardRenderer.drawHud(g, level.selectedUnit != null ? level.selectedUnit.sides.north.index : -1, level.grid.turn, level.par);
    }
}
