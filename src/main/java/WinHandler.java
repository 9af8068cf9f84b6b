/**
 * The end of the victory effects: the level is scored.
 */
final class WinHandler implements Callback {

    public final void invoke() {
        // Passing true sets the score fields that RulesTest checks for a win.
        GameController.computeScore(true);
    }
}
