/**
 * The area that screens lay out in: its origin (x, y), its width and the y where content goes.
 */
public final class ScreenState {
    public static int x;
    public static int y;
    public static int width;
    public static int contentY;
    public static int labelY;

    /**
     * A width of -1 takes the screen less a margin of x on each side; h is the header's height.
     */
    public static void setViewport(int x, int y, int w, int h) {
        ScreenState.x = x;
        ScreenState.y = y;
        // A screen width of 240 and x of 10 give a width of 220.
        width = w < 0 ? Resources.screenWidth - 2 * x : w;
        // Content starts h below the viewport's top.
        contentY = y + h;
    }
}
