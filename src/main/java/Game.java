/*
 * Starts once: restores saved progress, creates the canvas, lays out the board from the real
 * screen size, opens the level list and starts the canvas loop thread. That loop hands each key to
 * keyPressed, which routes it by the current screen number, and show replaces the old screen with
 * the new one. The public static flags are a mailbox: board code sets moved, swapping or pending,
 * and the loop turns them into effects. Progress and the two volume settings go through save and
 * load as one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: saved progress, the screens (0 level list, 1 result, 2 game, 3 settings) and the
 * requests that the board raises for HG's loop.
 */
public final class Game extends MIDlet {

    /**
     * Per level: the first score and the tries.
     */
    public static int[][] levelScores = new int[16][2];
    public static int bestTotal;
    public static int baseScore;
    public static int bonusOne;
    public static int bonusTwo;
    public static int turnBonus;
    public static int starPercent;
    public static int finalScore;
    public static int levelIndex;
    public static boolean levelComplete;
    /**
     * Only while running and not paused does the canvas loop turn the flags below into effects;
     * showing the level list clears running.
     */
    public static boolean running;
    public static boolean paused;

    public static Game2 session;
    /**
     * Set when a die has moved; the loop clears it on the next frame and starts the roll animation
     * instead.
     */
    public static boolean moved;
    public static Unit lastUnit;
    public static int lastDirection;
    public static boolean swapping;
    public static Unit swapFirst;
    public static Unit swapSecond;
    public static Callback swapCallback;
    /**
     * With pendingUnit and pendingCallback: the callback runs on the first frame where no roll
     * animation is playing.
     */
    public static boolean pending;
    public static Unit pendingUnit;
    public static Callback pendingCallback;
    public static boolean callbackPending;

    static GameController controller = new GameController();
    static int screenId;
    static Screen screen;
    static LevelListScreen list;
    static HG canvas;

    protected final void startApp() {
        // startApp runs again on each resume, so setup happens only the first time; a resume just
        // clears paused.
        if (canvas == null) {
            load();
            canvas = new HG();
            Display.getDisplay(this).setCurrent(canvas);
            // The canvas's size replaces the defaults in Resources before the layout is computed
            // from it.
            Resources.screenWidth = canvas.getWidth();
            Resources.screenHeight = canvas.getHeight();
            BoardRenderer.computeLayout();
            show(0);
            new Thread(canvas).start();
        }
        paused = false;
    }

    protected final void pauseApp() {
        paused = true;
        save();
    }

    protected final void destroyApp(boolean unconditional) {
        running = false;
        save();
    }

    public static void show(int n) {
        // leaving a screen empties the cache of the board's paths
        if (screen != null) {
            new ActionHandler2(screen).invoke();
        }
        // Screen number 1 builds no new screen, so it is left null for the result view.
        screenId = n;
        screen = null;
        switch (n) {
            case 0:
                running = false;
                list = new LevelListScreen(levelIndex);
                list.resetSpan();
                ScreenState.setViewport(0, 8, -1, 0);
                screen = new Screen();
                screen.add(new TextLabel(3, 1, 1));
                screen.add(list);
                break;
            case 1:
                HG.cellMode = true;
                HG.hudHidden = true;
                HG.doneCallback = new ResultHandler();
                break;
            case 2:
                HG.cellMode = false;
                HG.hudHidden = false;
                ScreenState.setViewport(0, 0, -1, 0);
                screen = new Screen();
                controller.loadLevel(levelIndex);
                break;
            case 3:
                ScreenState.setViewport(20, 8, -1, 0);
                screen = new Screen();
                screen.add(new TextLabel(2, 1, 1));
                screen.add(new TextLabel(0, 4, 0));
                // The two bars stand for the settings kinds 4 and 5 that save stores.
                screen.add(new ProgressBar((byte) 4, 0, 100, 0, 10));
                screen.add(new TextLabel(1, 4, 0));
                screen.add(new ProgressBar((byte) 5, 0, 100, 0, 10));
                break;
        }
    }

    /**
     * Opens the game screen on a level: counts a try and saves.
     */
    public static void openScreen(int n, int level) {
        levelIndex = level;
        // The try is counted and saved before the level opens, so leaving mid-level still keeps
        // it.
        levelScores[level][1]++;
        save();
        // Cleared before show so the game screen's keys are not blocked from the start.
        levelComplete = false;
        show(n);
    }

    static void keyPressed(int key) {
        switch (screenId) {
            case 0:
                // Up on the second page of eight or down on the first moves the index by a page;
                // for example index 3 with down becomes 11 and the list is rebuilt.
                if (key == 1 && levelIndex >= 8 || key == 2 && levelIndex < 8) {
                    levelIndex += key == 1 ? -8 : 8;
                    show(0);
                } else if (key == 8) {
                    show(3);
                } else {
                    list.handleKey(key);
                }
                break;
            case 1:
                if (key == 6 && screen != null) {
                    // Fire moves on to the next level, held at 15, the last of the 16 slots.
                    levelIndex = levelIndex < 15 ? levelIndex + 1 : 15;
                    show(0);
                }
                break;
            case 2:
                HG.gameKey(key);
                break;
            case 3:
                if (key == 8) {
                    // Leaving the settings saves them first.
                    save();
                    show(0);
                } else {
                    screen.handleKey(key);
                }
                break;
        }
    }

    /**
     * Writes the scores, tries, best total and settings to the record store.
     */
    public static void save() {
        // The record is 16 pairs of ints, then the best total and the two volumes: 35 ints, 140
        // bytes, read back in the same order by load.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < levelScores.length; i++) {
                out.writeInt(levelScores[i][0]);
                out.writeInt(levelScores[i][1]);
            }
            out.writeInt(bestTotal);
            out.writeInt(HG.getValue(4));
            out.writeInt(HG.getValue(5));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("progress", true);
            // A new store gets the record added as its first; later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the store on first run, when there is nothing to read, so every value keeps its
     * default.
     */
    static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("progress", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < levelScores.length; i++) {
                    levelScores[i][0] = in.readInt();
                    levelScores[i][1] = in.readInt();
                }
                bestTotal = in.readInt();
                HG.setValue(4, in.readInt());
                HG.setValue(5, in.readInt());
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
