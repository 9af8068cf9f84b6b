/**
 * Callback that, when invoked, resets Cell state via flushCache on the owning screen's controller.
 */
final class ActionHandler2 implements Callback {

    private final Screen owner;

    ActionHandler2(Screen owner) {
        this.owner = owner;
    }

    public final void invoke() {
        this.owner.controller.flushCache();
    }
}
