/*
 * Draws a horizontally scrolling strip of level previews for one page of eight levels, easing the
 * selected one toward the centre. The constructor loads the page's eight levels, handleKey moves
 * the selection within 0..7 or opens the selected level, and paintList animates the scroll and
 * draws each visible preview. Each preview shows tile miniatures, marker, start, sprite and path
 * icons, and either the level's score or an unscored value from Game.levelScores. Scroll state and
 * the scrolling flags are recomputed on every paint, so the strip only moves while it is being
 * painted.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelListScreen extends Widget {

    /**
     * Horizontal spacing between previews in the strip.
     */
    private int cellSize;
    /**
     * Height of one preview; also the gap between the two border rows.
     */
    private int itemHeight;
    /**
     * Vertical offset of the arrow icons below the strip's top; the constructor's later assignment
     * is the one that holds.
     */
    private int rowOffset;
    private Vector items;
    /**
     * Current strip offset in pixels; at rest it equals -selected * cellSize, which centres the
     * selected preview.
     */
    private int scrollOffset;
    /**
     * Level index the screen opened with; only its page start, rounded down to a multiple of 8, is
     * used.
     */
    private int firstIndex;
    /**
     * Slot of the selected preview within the page, 0..7.
     */
    private int selected;

    /**
     * Set during a paint when the strip moved that way; picks the frame of the matching arrow.
     */
    private boolean scrollingLeft;
    private boolean scrollingRight;

    public LevelListScreen(int levelIndex) {
        this.cellSize = Resources.scaledWidth(16);
        this.itemHeight = Resources.scaledHeight(16);
        this.rowOffset = this.itemHeight;
        this.items = new Vector();
        this.selected = 0;
        this.scrollingLeft = false;
        this.scrollingRight = false;
        this.rowOffset = Resources.scaledHeight(16) + Resources.scaledHeight(12);
        // Java's remainder is negative for a negative index, hence the clamp below.
        this.selected = levelIndex % 8;
        if (this.selected < 0) {
            this.selected = 0;
        }

        this.scrollOffset = 0;
        this.firstIndex = levelIndex;
        LevelLoader.reset();

        // one page of eight levels containing the given level
        for (int i = 0; i < 8; ++i) {
            // The page start is levelIndex rounded down to a multiple of 8: level 19 loads levels
            // 16 to 23 and selects slot 3.
            this.items.addElement(new LayoutEntry((levelIndex / 8 << 3) + i, LevelLoader.load((levelIndex / 8 << 3) + i)));
        }
    }

    /**
     * span is rebuilt from scratch rather than added to, so repeated calls give the same value.
     */
    public final void resetSpan() {
        this.span = Resources.scaledHeight(16) + 5;
        this.span += Resources.scaledHeight(17);
        this.span += Resources.scaledHeight(12);
    }

    /**
     * Key 3 moves the selection left and key 4 right, each clamped to 0..7; keys 6 and 7 open
     * screen 2 for the selected slot of the page, e.g. page start 16 and slot 3 gives level 19.
     */
    public final boolean handleKey(int key) {
        boolean handled = false;
        switch (key) {
            case 3:
                selected--;
                if (this.selected < 0) {
                    this.selected = 0;
                }
                handled = true;
                break;
            case 4:
                selected++;
                if (this.selected >= 8) {
                    this.selected = 7;
                }
                handled = true;
                break;
            case 6:
            case 7:
                Game.openScreen(2, (firstIndex / 8 << 3) + selected);
        }

        return handled;
    }

    public final void paintList(Graphics graphics) {
        // Both flags are cleared each paint and set again only if the strip still has distance to
        // cover.
        scrollingLeft = false;
        scrollingRight = false;
        int positionX = renderer.x;
        // Tiles the border sprite across the widget on two rows: one at the top and one an item
        // height plus a border height below.
        while (positionX < renderer.right) {
            Resources.drawSprite(graphics, positionX, ScreenState.y, 12);
            Resources.drawSprite(graphics, positionX, ScreenState.y + itemHeight + Resources.scaledHeight(12), 12);
            positionX += Resources.scaledWidth(12);
        }
        // Eases scrollOffset toward -selected * cellSize by a fifth of the gap plus one pixel, so
        // it always progresses and never overshoots: with cellSize 16, selected 2 and offset 0 the
        // gap is 32 and the offset becomes -7, then -13.
        if (selected * cellSize >= -scrollOffset) {
            if (selected * cellSize > -scrollOffset) {
                scrollOffset -= ((selected * cellSize - -scrollOffset) * 20) / 100 + 1;
                scrollingRight = true;
            }
        } else {
            scrollOffset += ((-scrollOffset - selected * cellSize) * 20) / 100 + 1;
            scrollingLeft = true;
        }

        // Shifts the shared ScreenState.y below the top border; the shift is not undone here, so
        // it persists after this paint.
        ScreenState.y += Resources.scaledHeight(12);
        int index = 0;
        while (index < items.size()) {
            LayoutEntry entry = (LayoutEntry) items.elementAt(index);
            int itemX;
            // Slot index sits index * cellSize right of the centred position, offset by the
            // scroll; previews beyond these bounds are skipped.
            if ((itemX = scrollOffset + renderer.width / 2 - cellSize / 2 + index * cellSize) >= renderer.x - renderer.width / 2 - cellSize && itemX <= renderer.right) {
                Resources.drawAligned(graphics, itemX + ScreenState.x, ScreenState.y, 16, 0, 20);
                for (int col = 0; col < entry.level.size.width; col++) {
                    for (int row = 0; row < entry.level.size.height; row++) {
                        int frame = 0;
                        // Tile type 1 is left blank; every other type uses frame 0.
                        switch (entry.level.tileAt(col, row).type) {
                            case 0:
                                frame = 0;
                                break;
                            case 1:
                                frame = -1;
                                break;
                            default:
                                break;
                        }

                        if (frame != -1) {
                            // Miniature cells are 14 scaled pixels, inset 7 pixels from the
                            // preview's corner.
                            Resources.drawAligned(graphics, itemX + ScreenState.x + 7 + col * Resources.scaledWidth(14), ScreenState.y + 7 + row * Resources.scaledHeight(14), 14, frame, 20);
                        }
                    }
                }
                // Icons are drawn after the tiles and in this order, so a path icon covers a
                // sprite, start or marker on the same cell.
                for (int i = 0; i < entry.level.markerCount; i++) {
                    Position markerPosition = entry.level.markers[i].position;
                    Resources.drawAligned(graphics, itemX + ScreenState.x + 7 + markerPosition.x * Resources.scaledWidth(14), ScreenState.y + 7 + markerPosition.y * Resources.scaledHeight(14), 14, 5, 20);
                }
                for (int i = 0; i < entry.level.startCount; i++) {
                    Resources.drawAligned(graphics, itemX + ScreenState.x + 7 + entry.level.starts[i].position.x * Resources.scaledWidth(14), ScreenState.y + 7 + entry.level.starts[i].position.y * Resources.scaledHeight(14), 14, 2, 20);
                }
                for (int i = 0; i < entry.level.spriteCount; i++) {
                    Resources.drawAligned(graphics, itemX + ScreenState.x + 7 + entry.level.sprites[i].position.x * Resources.scaledWidth(14), ScreenState.y + 7 + entry.level.sprites[i].position.y * Resources.scaledHeight(14), 14, 4, 20);
                }
                for (int i = 0; i < entry.level.pathCount; i++) {
                    Resources.drawAligned(graphics, itemX + ScreenState.x + 7 + entry.level.paths[i].position.x * Resources.scaledWidth(14), ScreenState.y + 7 + entry.level.paths[i].position.y * Resources.scaledHeight(14), 14, 3, 20);
                }
                // an unscored level shows its second score column with an extra icon
                boolean unscored = Game.levelScores[entry.order][0] == 0;
                int value = unscored ? Game.levelScores[entry.order][1] : Game.levelScores[entry.order][0];
                // Width is Resources.textWidth(value) times the scaled width of sprite 36; the
                // unscored case adds one and a half such widths for the extra icon.
                int textWidth = Resources.textWidth(value) * Resources.scaledWidth(36);
                if (unscored) {
                    textWidth += Resources.scaledWidth(36) + Resources.scaledWidth(36) / 2;
                }
                int centerX = itemX + ScreenState.x + Resources.scaledWidth(16) / 2;
                int baseY = ScreenState.y + Resources.scaledHeight(16) - 7;
                // The row is centred: its left edge is centerX minus half of textWidth plus the
                // first icon's width, and that icon uses frame 1 when unscored.
                Resources.drawAligned(graphics, centerX - (textWidth + Resources.scaledWidth(15)) / 2, baseY - 7, 15, Game.levelScores[entry.order][0] == 0 ? 1 : 0, 6);
                if (unscored) {
                    Resources.drawAligned(graphics, centerX - (textWidth + Resources.scaledWidth(15)) / 2 + Resources.scaledWidth(15) + Resources.scaledWidth(36) / 2, baseY - 7, 36, 12, 6);
                    // Moving centerX right by the extra icon's space puts the number after it.
                    centerX += Resources.scaledWidth(36) + Resources.scaledWidth(36) / 2;
                }
                Resources.drawNumber(graphics, centerX - (textWidth + Resources.scaledWidth(15)) / 2 + Resources.scaledWidth(15) - 4, baseY - 7, value, 6, 36, false);
            }
            ++index;
        }
        // Arrows are hidden at the page ends, none right of slot 7 and none left of slot 0; frame
        // 1 shows while the strip moves that way.
        if (selected != 7) {
            Resources.drawSpriteFrame(graphics, Resources.screenWidth / 2 + 2, ScreenState.y + rowOffset, 18, scrollingRight ? 1 : 0);
        }
        if (selected != 0) {
            Resources.drawSpriteFrame(graphics, Resources.screenWidth / 2 - 2 - Resources.scaledWidth(17), ScreenState.y + rowOffset, 17, scrollingLeft ? 1 : 0);
        }
    }
}
