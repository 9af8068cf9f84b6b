/**
 * A callback that makes its owner controller finish the attack when invoked.
 */
final class ReleaseHandler implements Callback {

    private final ActionController owner;

    ReleaseHandler(ActionController owner) {
        this.owner = owner;
    }

    public final void invoke() {
        this.owner.finishAttack();
    }
}
