/**
 * A callback that, when invoked, makes its owning action controller cancel the move.
 */
final class ActionHandler implements Callback {

    private final ActionController owner;

    ActionHandler(ActionController owner) {
        this.owner = owner;
    }

    public final void invoke() {
        this.owner.cancelMove();
    }
}
