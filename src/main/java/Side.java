/**
 * One face of a die: its face number in index, and an open flag that rolls toggle.
 */
public final class Side {
    public int index;
    public boolean open;
}
