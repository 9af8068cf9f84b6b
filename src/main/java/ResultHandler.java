/**
 * The end of the crumbling board: the result screen shows the score lines.
 */
final class ResultHandler implements Callback {

    /**
     * Builds a new result screen of six labels, each a resource string followed by a score held in
     * Game, and shows it by assigning Game.screen.
     */
    public final void invoke() {
        Screen screen = new Screen();
        screen.add(new TextLabel(Resources.getString(4) + " " + Game.baseScore));
        screen.add(new TextLabel(Resources.getString(5) + " " + Game.bonusOne));
        screen.add(new TextLabel(Resources.getString(6) + " " + Game.bonusTwo));
        screen.add(new TextLabel(Resources.getString(7) + " " + Game.turnBonus));
        // The star percentage is printed after a minus sign and before a percent sign.
        screen.add(new TextLabel(Resources.getString(8) + " -" + Game.starPercent + "%"));
        // The sixth label, at index 5, is the one the flow test reads as "Score 700".
        screen.add(new TextLabel(Resources.getString(9) + " " + Game.finalScore));
        Game.screen = screen;
    }
}
