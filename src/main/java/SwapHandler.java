/**
 * The end of the swap effect: the two pieces exchange their squares.
 */
final class SwapHandler implements Callback {

    public final void invoke() {
        // The first position is held so each piece can take the other's; swapCallback runs only
        // after the exchange.
        Position first = Game.swapFirst.position;
        Game.swapFirst.position = Game.swapSecond.position;
        Game.swapSecond.position = first;
        Game.swapCallback.invoke();
    }
}
