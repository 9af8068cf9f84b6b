/*
 * Checks rolling, path search, undo, winning and scoring on the game's own classes, with no
 * emulator. Each test loads a level through Game.controller and acts on its first unit. roll
 * stands in for the game loop by advancing the last unit's view for as long as Game.moved is set.
 * quiet runs before every test, so each test starts with sound off, no victory and the loader
 * reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules on the real classes, without the phone: the test plays the loop's part by ending each
 * roll as HG's animation does.
 */
public class RulesTest {

    @Before
    public void quiet() {
        HG.setValue(5, 0);
        HG.victory = false;
        LevelLoader.reset();
    }

    private static Unit open(int level) {
        Game.levelIndex = level;
        Game.controller.loadLevel(level);
        return (Unit) HG.level.units.elementAt(0);
    }

    /**
     * Each advance can set Game.moved again for the next step, so the loop runs until the whole
     * roll is done.
     */
    private static void roll() {
        while (Game.moved) {
            Game.moved = false;
            Game.lastUnit.view.advance(Game.lastDirection);
        }
    }

    /**
     * Returns true when any cell of any path in the chain lies at (x, y).
     */
    private static boolean through(Vector chain, int x, int y) {
        for (int i = 0; i < chain.size(); i++) {
            Vector path = (Vector) chain.elementAt(i);
            for (int j = 0; j < path.size(); j++) {
                Cell cell = (Cell) path.elementAt(j);
                if (cell.x == x && cell.y == y) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void facesTurnWithEachRollDirection() {
        // level 1: the die at (6, 4) has north 1, south 4, east 5, west 0, up 2, down 3
        int[][] northSouth = {{5, 0}, {0, 5}, {3, 2}, {2, 3}};
        for (int direction = 0; direction < 4; direction++) {
            // Each direction reopens the level, so every roll starts from the same faces.
            Unit die = open(1);
            boolean upOpen = die.sides.up.open;
            boolean eastOpen = die.sides.east.open;
            die.prepareTurn();
            assertTrue(die.move(Unit.step(die.position, direction)));
            assertEquals(northSouth[direction][0], die.sides.north.index);
            assertEquals(northSouth[direction][1], die.sides.south.index);
            // Rolls in directions 0 and 1 toggle the up face's flag, and rolls in 2 and 3 toggle
            // the east face's flag.
            if (direction < 2) {
                assertEquals(!upOpen, die.sides.up.open);
            } else {
                assertEquals(!eastOpen, die.sides.east.open);
            }
        }
    }

    @Test
    public void reachKeepsSelfAvoidingPathsAndHolesAndDiceBlockThem() {
        assertEquals(2, Cell.reach(0, 0, 0).size());
        assertEquals(4, Cell.reach(1, 0, 0).size());
        open(2);
        Vector all = Cell.reach(3, 0, 0);
        // On level 2, paths through (2, 1) or (1, 3) are removed, so some paths remain but fewer
        // than before.
        Vector open = Cell.filterBlocked(all, HG.level, 1);
        assertTrue(through(all, 2, 1) && through(all, 1, 3));
        assertFalse(through(open, 2, 1) || through(open, 1, 3));
        assertTrue(open.size() > 0 && open.size() < all.size());
    }

    @Test
    public void aStopMidMoveKeepsTheRestAndStarStepsBack() {
        Unit die = open(2);
        die.prepareTurn();
        int north = die.sides.north.index;
        die.showPath(die.findPathTo(1, 0));
        roll();
        assertEquals(1, die.position.x);
        // The roll stops at x 1 with one history entry left. The first path keeps 3 cells, avoids
        // (0, 0), and no turn is counted yet.
        assertEquals(1, die.currentPath().size());
        assertEquals(3, ((Vector) die.moveChain.elementAt(0)).size());
        assertFalse(through(die.moveChain, 0, 0));
        assertEquals(0, HG.level.grid.turn);

        HistoryEntry last = (HistoryEntry) die.currentPath().lastElement();
        // Moving to the last history entry steps back to x 0 and restores the north face. The
        // first path grows to 4 cells and one trail entry is left.
        assertTrue(die.tryMoveTo(last.position.x, last.position.y));
        roll();
        assertEquals(0, die.position.x);
        assertEquals(north, die.sides.north.index);
        assertEquals(0, die.currentPath().size());
        assertEquals(4, ((Vector) die.moveChain.elementAt(0)).size());
        assertEquals(1, die.trail.size());
    }

    @Test
    public void poundTakesBackTheWholeMove() {
        Unit die = open(2);
        die.prepareTurn();
        die.showPath(die.findPathTo(2, 0));
        roll();
        assertEquals(2, die.position.x);
        // Resuming with a PrepareHandler undoes the whole roll to (2, 0). The die returns to (0,
        // 0), the path can be found again, and the turn count stays 0.
        die.resume(new PrepareHandler(die));
        roll();
        assertEquals(0, die.position.x);
        assertEquals(0, die.position.y);
        assertEquals(0, die.currentPath().size());
        assertTrue(die.findPathTo(2, 0) != null);
        assertEquals(0, HG.level.grid.turn);
    }

    @Test
    public void aDieEndingOnTheGoalLocksAndWins() {
        Unit die = open(0);
        die.prepareTurn();
        die.showPath(die.findPathTo(7, 2));
        roll();
        assertEquals(1, HG.level.grid.turn);
        // Landing on the goal sets HG.skill. The test then calls releaseHandler, which locks the
        // die and sets victory.
        assertTrue(HG.skill);
        HG.releaseHandler.invoke();
        assertTrue(die.locked);
        assertTrue(HG.victory);
    }

    @Test
    public void scoreByTurnsAgainstParAndTries() {
        open(0);
        // Each row holds the turns, the par and the expected turn bonus. With one try, the final
        // score is 500 plus the bonus, for example 500 plus 200 when 1 turn meets par 1.
        int[][] turnsParBonus = {{0, 1, 150}, {1, 1, 200}, {2, 1, 250}, {1, 5, 0}};
        for (int i = 0; i < turnsParBonus.length; i++) {
            Game.levelScores[0][0] = 0;
            Game.levelScores[0][1] = 1;
            HG.level.grid.turn = turnsParBonus[i][0];
            HG.level.par = turnsParBonus[i][1];
            GameController.computeScore(true);
            assertEquals(turnsParBonus[i][2], Game.turnBonus);
            assertEquals(500 + turnsParBonus[i][2], Game.finalScore);
        }
        Game.levelScores[0][0] = 0;
        // Nine tries give a star percentage of 50, and the stored score becomes 350, half of 700.
        Game.levelScores[0][1] = 9;
        HG.level.par = 1;
        GameController.computeScore(true);
        assertEquals(50, Game.starPercent);
        assertEquals(350, Game.levelScores[0][0]);
        Game.levelScores[0][1] = 1;
        // With one try the final score is 700 again, while the stored score stays 350.
        GameController.computeScore(true);
        assertEquals(700, Game.finalScore);
        assertEquals(350, Game.levelScores[0][0]);
    }
}
