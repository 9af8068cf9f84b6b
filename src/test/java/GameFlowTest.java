/*
 * Drives the real game through a headless emulator that is started once on a daemon thread, then
 * sends keys to Game.canvas and checks the static state of Game and HG. press waits until the loop
 * is idle, so each assertion sees a finished roll or effect. openLevel first goes back from the
 * level or settings screen. All tests share one running game and its in-memory record store, so
 * each test sets the scores or volumes it relies on before acting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The real MIDlet, run headless; keys go to the canvas as the phone sends them.
 */
public class GameFlowTest {

    @BeforeClass
    public static void start() {
        // The emulator runs on its own thread, because Headless.main keeps running the MIDlet and
        // does not return control to the test.
        Thread host = new Thread() {
            public void run() {
                // Using the system class loader makes the MIDlet's classes the same ones the test
                // reads, so Game and HG statics are shared.
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Game"});
            }
        };
        // A daemon thread lets the JVM exit when the tests end while the emulator is still
        // running.
        host.setDaemon(true);
        host.start();
        // No key may be sent until the canvas and the level list exist.
        waitUntil(() -> Game.canvas != null && Game.list != null);
        // Value 5, which the settings tests treat as the sound level, is set to 0 before any test
        // runs.
        HG.setValue(5, 0);
    }

    /**
     * Polls every 20 ms for up to 20 seconds. A failure reports the screen, the level and the
     * completion flag, which shows where the flow stopped.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out on screen " + Game.screenId + " level " + Game.levelIndex + " " + Game.levelComplete, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Presses one key (a game action, or a key code when negative or '*' / '#'), then waits until
     * the loop has taken it and no roll or effect runs.
     */
    static void press(int key) {
        // A game action is mapped to this canvas's key code. Negative raw codes such as -7, which
        // the tests use to go back, and star or pound are sent unchanged.
        int code = key < 0 || key == Canvas.KEY_STAR || key == Canvas.KEY_POUND ? key : Game.canvas.getKeyCode(key);
        Game.canvas.keyPressed(code);
        // idle twice, a few frames apart: one roll or effect hands on to the next within a frame
        for (int i = 0; i < 2; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            waitUntil(() -> !Game.moved && !HG.unitAnimating && !HG.moving && !HG.skill && !HG.victory && !HG.defeat);
        }
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * Screen 2 is a level and screen 3 is the settings screen. One -7 returns from either one to
     * the menu.
     */
    static void openLevel(int level) {
        if (Game.screenId == 2 || Game.screenId == 3) {
            press(-7);
        }
        Game.levelIndex = level;
        // DOWN then UP moves away and comes back to the index just set. For example, the list test
        // shows DOWN taking index 2 to 10, so from 1 the pair goes to 9 and back to 1.
        press(Canvas.DOWN);
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitUntil(() -> Game.screenId == 2 && HG.level != null);
    }

    @Test
    public void levelListPagesAndOpensTheSelectedLevel() {
        openLevel(0);
        press(-7);
        assertEquals(0, Game.screenId);
        // The menu screen holds two widgets.
        assertEquals(2, Game.screen.count);
        // Each RIGHT steps the level index by one, so two presses take it from 0 to 2.
        press(Canvas.RIGHT, 2);
        press(Canvas.FIRE);
        assertEquals(2, Game.screenId);
        assertEquals(2, Game.levelIndex);
        // Column 1 holds 1 for level 2 once it has been opened.
        assertEquals(1, Game.levelScores[2][1]);
        press(-7);
        press(Canvas.DOWN);
        // DOWN moves the selection from index 2 to 10.
        assertEquals(10, Game.levelIndex);
        press(Canvas.LEFT);
        press(Canvas.FIRE);
        assertEquals(9, Game.levelIndex);
        assertEquals(5, HG.level.par);
    }

    @Test
    public void aDieRollsToTheChosenSquare() {
        openLevel(1);
        Unit die = (Unit) HG.level.units.elementAt(0);
        press(Canvas.FIRE);
        assertEquals(die, HG.level.selectedUnit);
        assertTrue(die.findPathTo(6, 2) != null);
        assertTrue(die.findPathTo(6, 1) == null);
        // The die on level 1 starts at (6, 4), so two UP presses take the cursor to (6, 2).
        press(Canvas.UP, 2);
        press(Canvas.FIRE);
        assertEquals(6, die.position.x);
        assertEquals(2, die.position.y);
        assertEquals(4, die.sides.north.index);
        assertEquals(1, HG.level.grid.turn);
        // After the roll, the link stays in the same row as the die.
        assertEquals(die.position.y, HG.level.link.position.y);
    }

    @Test
    public void winningALevelScoresAndShowsTheResult() {
        // Clearing the try count makes the opening of this level count as the first try.
        Game.levelScores[0][1] = 0;
        openLevel(0);
        press(Canvas.FIRE);
        press(Canvas.RIGHT, 4);
        press(Canvas.UP);
        press(Canvas.FIRE);
        waitUntil(() -> Game.screenId == 1 && Game.screen != null);
        // A score of 700 matches the rules test's total for one try when the turn count equals
        // par.
        assertEquals(700, Game.levelScores[0][0]);
        assertEquals(700, Game.bestTotal);
        assertEquals("Score 700", ((TextLabel) Game.screen.get(5)).text);
        press(Canvas.FIRE);
        assertEquals(0, Game.screenId);
        // FIRE on the result screen returns to the menu with the next level selected.
        assertEquals(1, Game.levelIndex);

        Game.levelScores[0][0] = 0;
        Game.bestTotal = 0;
        // The scores are cleared in memory and then reloaded, which proves they were written to
        // the record store.
        Game.load();
        assertEquals(700, Game.levelScores[0][0]);
        assertEquals(700, Game.bestTotal);
    }

    @Test
    public void settingsRaiseMusicAndSilenceSound() {
        openLevel(0);
        press(-7);
        HG.setValue(5, 50);
        // From the menu, -7 opens the settings screen.
        press(-7);
        assertEquals(3, Game.screenId);
        // Music rises by 10 for each press, from 0 to 30, and raising it takes sound down to 0.
        press(Canvas.RIGHT, 3);
        assertEquals(30, HG.getValue(4));
        assertEquals(0, HG.getValue(5));
        final Image image = Image.createImage(Resources.screenWidth, Resources.screenHeight);
        final ProgressBar music = (ProgressBar) Game.screen.get(2);
        final ProgressBar own = new ProgressBar((byte) -1, 0, 100, 0, 10);
        final boolean[] drawn = new boolean[1];
        // The drawing is handed to HG.schedule, and the test waits on the drawn flag until it has
        // run.
        HG.schedule(1, new Callback() {
            public void invoke() {
                ScreenState.contentY = 100;
                music.draw(image.getGraphics());
                // Adding the bar to a new Screen gives it the renderer and area that draw needs.
                // adjust(4) then takes its value from 0 to 10.
                new Screen().add(own);
                own.adjust(4);
                ScreenState.contentY = 200;
                own.draw(image.getGraphics());
                drawn[0] = true;
            }
        });
        waitUntil(() -> drawn[0]);
        int[] knob = new int[1];
        // Samples one pixel below the label line, at 30% of the bar's width, where the knob for a
        // value of 30 is drawn.
        image.getRGB(knob, 0, 1, music.renderer.x + music.renderer.width * 30 / 100, 100 + Resources.lineHeight(0) + 1, 1, 1);
        assertEquals(Resources.metric(23), knob[0] & 0xffffff);
        // a bar of no kind shows its own value
        image.getRGB(knob, 0, 1, own.renderer.x + own.renderer.width * 10 / 100, 200 + Resources.lineHeight(0) + 1, 1, 1);
        assertEquals(Resources.metric(23), knob[0] & 0xffffff);
        press(-7);
        assertEquals(0, Game.screenId);
        // After a reload, the music level is still 30.
        Game.load();
        assertEquals(30, HG.getValue(4));
    }

    @Test
    public void slidersStopAtTheirEndsAndSilenceEachOther() {
        openLevel(0);
        press(-7);
        press(-7);
        // Starting at 80, three RIGHT presses stop at 100 instead of reaching 110.
        HG.setValue(4, 80);
        press(Canvas.RIGHT, 3);
        assertEquals(100, HG.getValue(4));
        press(Canvas.DOWN);
        // After DOWN moves the focus to sound, LEFT at 0 keeps it at 0 and leaves music unchanged.
        press(Canvas.LEFT);
        assertEquals(0, HG.getValue(5));
        assertEquals(100, HG.getValue(4));
        press(Canvas.RIGHT);
        // Raising sound to 10 takes music down to 0.
        assertEquals(10, HG.getValue(5));
        assertEquals(0, HG.getValue(4));
        press(-7);
    }
}
