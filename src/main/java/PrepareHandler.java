/**
 * The end of the pick-up effect and of the move undo: the die's turn is prepared.
 */
final class PrepareHandler implements Callback {

    private final Unit unit;

    /**
     * Each pick-up or resume makes a new handler for its own die.
     */
    PrepareHandler(Unit unit) {
        this.unit = unit;
    }

    public final void invoke() {
        this.unit.prepareTurn();
    }
}
