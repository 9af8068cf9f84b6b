/*
 * Draws the board, the units, the markers, the HUD and timed effects, all through static methods
 * that read the shared HG state and use Resources for scaled sizes and sprites. computeLayout,
 * which the constructor calls, sets the board offsets that every draw method adds. Each animation
 * keeps its own static timer and frame index. Most timers drop by 20 on each call, and a frame
 * index loops back to 2 after the end of its frame table. Each effect routine clears its HG flag
 * and invokes its callback when its sequence ends. resetCells and updateCellAnimation share
 * cellStates and emptyCells to run a reveal over the 8 by 6 cells.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BoardRenderer {

    private static int hudHeight = 0;
    private static int panelTop = 0;

    /**
     * The board origin and lower edge in pixels, set by computeLayout. drawHud uses boardBottom to
     * place the HUD strip below the board.
     */
    private static int boardLeft = 0;
    private static int boardTop = 0;
    private static int boardBottom = 0;

    /**
     * Each timer counts down and is refilled to its starting value when its frame moves on. The
     * victory and defeat effects share hitTimer and hitFrame, and the hit and skill effects share
     * effectTimer and effectFrame.
     */
    private static int pulseTimer = 80;
    private static int pulseFrame = 0;
    private static int blinkTimer = 130;
    private static int flashTimer = 75;
    private static int flashFrame = 0;
    public static int glowTimer = 150;
    private static int glowFrame = 0;
    private static int effectTimer = 150;
    private static int effectFrame = 0;
    private static int attackTimer = 150;
    private static int attackFrame = 0;
    private static int hitTimer = 150;
    private static int hitFrame = 0;
    private static int sparkTimer = 100;
    private static int sparkFrame = 0;
    /**
     * One row per cell, with index col*6+row as set in resetCells. Slot 0 holds the reveal sprite,
     * 37 or 38. Slot 1 holds the reveal progress: -1 means waiting, and any other value is an
     * index into frame table 5.
     */
    private static int[][] cellStates = new int[48][2];
    /**
     * Indices of type-0 cells whose reveal has not started, stored as decimal strings.
     */
    private static Vector emptyCells = new Vector(48);

    public BoardRenderer() {
        computeLayout();
    }

    /**
     * Centres the 8 by 6 board in the screen, keeping space below it for a 34-unit strip and the
     * HUD. For example, with unscaled sizes, a 240 by 320 screen gives boardLeft (240-208)/2 = 16
     * and boardTop (320-156-34-12)/2 = 59.
     */
    public static void computeLayout() {
        hudHeight = Resources.scaledHeight(12);
        panelTop = (Resources.screenHeight - 6 * Resources.scaledHeight(26) - Resources.scaledHeight(34) - hudHeight) / 2;
        boardLeft = (Resources.screenWidth - 8 * Resources.scaledWidth(26)) / 2;
        boardTop = panelTop;
        boardBottom = boardTop + 6 * Resources.scaledHeight(26);
    }

    /**
     * Tiles sprite 31 over the whole screen in steps of 31 scaled units.
     */
    public static void drawGrid(Graphics g, boolean enabled) {
        if (enabled) {
            for (int x = 0; x < Resources.screenWidth; x += Resources.scaledWidth(31)) {
                for (int y = 0; y < Resources.screenHeight; y += Resources.scaledHeight(31)) {
                    Resources.drawSprite(g, x, y, 31);
                }
            }
        }
    }

    /**
     * Fills the inner 6 by 4 area one tile in from the board edge. It then draws each cell column
     * by column, adding frame pieces, cell tiles and overlays.
     */
    public static void drawBoard(Graphics g) {
        g.setColor(Resources.metric(24));
        g.fillRect(boardLeft + Resources.scaledWidth(26), boardTop + Resources.scaledHeight(26), 6 * Resources.scaledWidth(26), 4 * Resources.scaledHeight(26));

        // Incremented before use, so the cells take variants 1, 2, 0, 1 and so on in column order.
        int animFrame = 0;

        for (int i = 0; i < HG.level.grid.size.width; i++) {
            for (int j = 0; j < HG.level.grid.size.height; j++) {
                int wtile = Resources.scaledWidth(26);
                int htile = Resources.scaledHeight(26);
                int x = boardLeft + i * wtile;
                int y = boardTop + j * htile;

                boolean border = false;
                // On rows 0 and 5, frame pieces sit at column 0 and the odd columns. On columns 0
                // and 7, they sit at row 0 and the odd rows.
                if (((i % 2 == 1) || (i == 0)) && ((j == 0) || (j == 5))) {
                    border = true;
                }
                if (((j % 2 == 1) || (j == 0)) && ((i == 0) || (i == 7))) {
                    border = true;
                }

                // Pieces in column 0 or row 0 are moved back one tile, so they lie outside the
                // board.
                if (border) {
                    if (i == 0) {
                        x = x - wtile;
                    }
                    if (j == 0) {
                        y = y - htile;
                    }
                    // The corner cells take frames 0, 2, 5 and 7. The top and bottom edges take
                    // frames 1 and 6, and the left and right edges take 3 and 4.
                    int corner;
                    if (i == 0) {
                        corner = (j == 0 ? 0 : (j == 5 ? 5 : 3));
                    } else if (i == 7) {
                        corner = (j == 0 ? 2 : (j == 5 ? 7 : 4));
                    } else {
                        corner = (j == 0 ? 1 : 6);
                    }

                    Resources.drawSpriteFrame(g, x, y, 30, corner);
                }

                if (++animFrame > 2) {
                    animFrame = 0;
                }

                // While cellMode is on, updateCellAnimation draws the type-0 tiles instead.
                switch (HG.level.grid.tileAt(i, j).type) {
                    case 0:
                        if (!HG.cellMode) {
                            int cellfrm = cellTile(animFrame, i, j);
                            Resources.drawSpriteFrame(g, boardLeft + i * Resources.scaledWidth(26), boardTop + j * Resources.scaledHeight(26), 27, cellfrm);
                        }
                        break;
                }
                // The overlay sprite 26 covers every cell, except while the cell reveal is still
                // running.
                if (!HG.cellMode || HG.cellsDone) {
                    Resources.drawSprite(g, boardLeft + i * Resources.scaledWidth(26), boardTop + j * Resources.scaledHeight(26), 26);
                }
            }
        }
    }

    /**
     * Cells where col+row is odd take frames 0, 2 and 4; the rest take 1, 3 and 5, indexed by
     * frame. For example, col 1, row 0, frame 2 gives 4. A frame outside 0 to 2 gives 0.
     */
    private static int cellTile(int frame, int col, int row) {
        int tile = 0;
        if (((col % 2 == 0) && (row % 2 != 0)) || ((col % 2 != 0) && (row % 2 == 0))) {
            switch (frame) {
                case 0:
                    tile = 0;
                    break;
                case 1:
                    tile = 2;
                    break;
                case 2:
                    tile = 4;
                    break;
            }
        } else {
            switch (frame) {
                case 0:
                    tile = 1;
                    break;
                case 1:
                    tile = 3;
                    break;
                case 2:
                    tile = 5;
                    break;
            }
        }
        return tile;
    }

    public static void drawUnits(Graphics g, Vector units, int spriteId) {
        // The frame moves on when glowTimer is at zero or below, or while glowFrame is below 2.
        // Frames 0 and 1 therefore pass on back-to-back calls, and later frames loop from 2 to the
        // end of the table.
        if (0 >= glowTimer || 2 > glowFrame) {
            glowTimer = 150;
            glowFrame += 1;
            if (glowFrame >= Resources.frames(0).length) {
                glowFrame = 2;
            }
        }

        for (int i = 0; i < units.size(); i++) {
            if (units.elementAt(i) != null) {
                Unit unit = (Unit) units.elementAt(i);
                int frame = 0;

                boolean drawUnit = true;
                // While HG.unitAnimating is set, the selected unit is skipped here, and
                // drawUnitAnimation draws the moving unit.
                if (HG.unitAnimating) {
                    if (unit == HG.level.selectedUnit) {
                        drawUnit = false;
                    }
                }

                if (drawUnit) {
                    // Map the top face to frames 0 to 8; an open face picks the turned frame for faces
                    // 1, 2 and 5.
                    switch (unit.sides.north.index) {
                        case 0:
                            frame = 0;
                            break;
                        case 1:
                            if (unit.sides.north.open) {
                                frame = 2;
                            } else {
                                frame = 1;
                            }
                            break;
                        case 2:
                            if (unit.sides.north.open) {
                                frame = 4;
                            } else {
                                frame = 3;
                            }
                            break;
                        case 3:
                            frame = 5;
                            break;
                        case 4:
                            frame = 6;
                            break;
                        case 5:
                            if (unit.sides.north.open) {
                                frame = 8;
                            } else {
                                frame = 7;
                            }
                            break;
                    }
                    // Units are spaced by scaled 40 plus 1, not by the 26-unit cell size.
                    // Background sprite 39 is drawn under the face sprite.
                    Resources.drawSprite(g, boardLeft + unit.position.x * (Resources.scaledWidth(40) + 1) + 1, boardTop + unit.position.y * (Resources.scaledHeight(40) + 1) + 1, 39);
                    // Units with no moves are drawn with sprite 41 instead of the caller's
                    // sprite.
                    Resources.drawSpriteFrame(g, boardLeft + unit.position.x * (Resources.scaledWidth(40) + 1) + 1, boardTop + unit.position.y * (Resources.scaledHeight(40) + 1) + 1, unit.noMoves ? 41 : spriteId, frame);
                    // The glow overlay shows only on units that are neither locked nor out of
                    // moves, and only while no reveal or move animation runs.
                    if (!unit.locked && !unit.noMoves && !HG.cellMode && !HG.unitAnimating) {
                        Resources.drawSpriteFrame(g, boardLeft + unit.position.x * (Resources.scaledWidth(40) + 1) + 1, boardTop + unit.position.y * (Resources.scaledHeight(40) + 1) + 1, 21, Resources.frames(0)[glowFrame]);
                    }
                }
            }
        }
    }

    /**
     * Direction 0 to 3 picks a sprite for player 1, 2 or 3, with 42 for any other id. Directions 0
     * and 2 draw one cell left of or above the unit. The flash timer starts at 75 and drops by 20,
     * so the frame moves on every fourth call.
     */
    public static void drawUnitAnimation(Graphics g, int direction, Unit unit) {
        int spriteId = 42;
        int backX = 0;
        int backY = 0;
        flashTimer -= 20;
        if (0 >= flashTimer) {
            flashFrame += 1;
            flashTimer = 75;
        }

        switch (direction) {
            case 0:
                switch (unit.playerId) {
                    case 1:
                        spriteId = 42;
                        break;
                    case 2:
                        spriteId = 46;
                        break;
                    case 3:
                        spriteId = 50;
                        break;
                }
                backX = 1;
                break;
            case 1:
                switch (unit.playerId) {
                    case 1:
                        spriteId = 45;
                        break;
                    case 2:
                        spriteId = 49;
                        break;
                    case 3:
                        spriteId = 53;
                        break;
                }
                backX = 0;
                break;
            case 2:
                switch (unit.playerId) {
                    case 1:
                        spriteId = 44;
                        break;
                    case 2:
                        spriteId = 48;
                        break;
                    case 3:
                        spriteId = 52;
                        break;
                }
                backY = 1;
                break;
            case 3:
                switch (unit.playerId) {
                    case 1:
                        spriteId = 43;
                        break;
                    case 2:
                        spriteId = 47;
                        break;
                    case 3:
                        spriteId = 51;
                        break;
                }
                backY = 0;
                break;
        }

        // On the last frame the animation ends, the unit's view advances and the counters reset for
        // the next move.
        if (flashFrame >= Resources.frameCount()) {
            HG.unitAnimating = false;
            // The unit's view moves in the given direction only once, when the animation ends.
            unit.view.advance(direction);
            flashFrame = 0;
            flashTimer = 75;
            return;
        }
        if (unit != null) {
            Resources.drawSpriteFrame(g, boardLeft + (unit.position.x - backX) * Resources.scaledWidth(26), boardTop + (unit.position.y - backY) * Resources.scaledHeight(26), spriteId, flashFrame);
        }
    }

    /**
     * Marks each cell the selected unit can reach with sprite 29, frame 0.
     */
    public static void drawMoveMarkers(Graphics g) {
        if (HG.level.selectedUnit != null) {
            Unit unit = HG.level.selectedUnit;
            if (unit.reachable != null) {
                for (int i = 0; i < unit.reachable.size(); i++) {
                    Cell cell = (Cell) unit.reachable.elementAt(i);
                    Resources.drawSpriteFrame(g, boardLeft + cell.x * Resources.scaledWidth(26), boardTop + cell.y * Resources.scaledHeight(26), 29, 0);
                }
            }
        }
    }

    /**
     * Marks only the last cell of each path in moveChain, and only when the level contains that
     * cell. Null and empty paths are skipped.
     */
    public static void drawPathMarkers(Graphics g) {
        if (HG.level.selectedUnit != null) {
            Unit unit = HG.level.selectedUnit;
            if (unit.moveChain != null) {
                for (int i = 0; i < unit.moveChain.size(); i++) {
                    Vector path = (Vector) unit.moveChain.elementAt(i);
                    if (path != null && path.size() > 0) {
                        Cell cell = (Cell) path.lastElement();
                        if (HG.level.contains(cell.position())) {
                            Resources.drawSprite(g, boardLeft + cell.x * Resources.scaledWidth(26), boardTop + cell.y * Resources.scaledHeight(26), 33);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each waypoint in the trail is drawn with sprite 29, using its dir as the frame.
     */
    public static void drawTargetMarkers(Graphics g) {
        if (HG.level.selectedUnit != null) {
            Unit unit = HG.level.selectedUnit;
            if (unit.trail != null) {
                for (int i = 0; i < unit.trail.size(); i++) {
                    Waypoint waypoint = (Waypoint) unit.trail.elementAt(i);
                    Resources.drawSpriteFrame(g, boardLeft + waypoint.x * Resources.scaledWidth(26), boardTop + waypoint.y * Resources.scaledHeight(26), 29, waypoint.dir);
                }
            }
        }
    }

    public static void drawSprites(Graphics g) {
        // The timer drops once per call. All highlighted sprites share sparkFrame, so the first
        // one to fire resets the timer for the others.
        sparkTimer -= 20;
        for (int i = 0; i < HG.level.grid.spriteCount; i++) {
            Sprite sprite = HG.level.grid.sprites[i];
            Position pos = sprite.position;
            Resources.drawSprite(g, boardLeft + pos.x * Resources.scaledWidth(26), boardTop + pos.y * Resources.scaledHeight(26), 25);
            if (sprite.highlighted) {
                if (0 >= sparkTimer || 2 > sparkFrame) {
                    sparkTimer = 100;
                    sparkFrame += 1;
                    if (sparkFrame >= Resources.frames(8).length) {
                        sparkFrame = 2;
                    }
                }
                Resources.drawSpriteFrame(g, boardLeft + pos.x * Resources.scaledWidth(26), boardTop + pos.y * Resources.scaledHeight(26), 59, Resources.frames(8)[sparkFrame]);
            }
        }
    }

    /**
     * Takes the count from grid.markerCount, so level.markers must hold at least that many units.
     */
    public static void drawMarkers(Graphics g) {
        for (int i = 0; i < HG.level.grid.markerCount; i++) {
            Unit marker = (Unit) HG.level.markers.elementAt(i);
            Position pos = marker.position;
            Resources.drawSpriteFrame(g, boardLeft + pos.x * Resources.scaledWidth(26), boardTop + pos.y * Resources.scaledHeight(26), 28, 0);
        }
    }

    public static void drawCursor(Graphics g) {
        // Starting at 80, the timer reaches 0 on the fourth call, and 0 counts as expired.
        pulseTimer -= 20;
        if (0 >= pulseTimer || 2 > pulseFrame) {
            pulseTimer = 80;
            pulseFrame += 1;
            if (pulseFrame >= Resources.frames(4).length) {
                pulseFrame = 2;
            }
        }
        Resources.drawSpriteFrame(g, boardLeft + Resources.scaledWidth(26) * HG.level.link.position.x, boardTop + Resources.scaledHeight(26) * HG.level.link.position.y, 32, Resources.frames(4)[pulseFrame]);
    }

    public static void drawAttackEffect(Graphics g, Unit unit, Unit unit2, Callback cb) {
        attackTimer -= 20;
        // Sums of the two cell coordinates. Halving the sum, plus half of scaled 40, places the
        // effect between the two units. For example, with x values 2 and 3 and unscaled sizes, the
        // offset is (5*26+40)/2 = 85.
        int unitx = (unit.position.x + unit2.position.x);
        int unity = (unit.position.y + unit2.position.y);
        if (0 >= attackTimer || 2 > attackFrame) {
            attackTimer = 150;
            attackFrame += 1;
            if (attackFrame >= Resources.frames(1).length) {
                attackFrame = 2;
                HG.attacking = false;
                cb.invoke();
            }
        }
        if (HG.attacking) {
            Resources.drawSpriteFrame(g, boardLeft + (unitx * Resources.scaledWidth(26) + Resources.scaledWidth(40)) / 2, boardTop + (unity * Resources.scaledHeight(26) + Resources.scaledHeight(40)) / 2, 22, Resources.frames(1)[attackFrame]);
        }
    }

    /**
     * Player 1, 2 and 3 pick sprites 58, 57 and 56. Any other id picks 0.
     */
    public static void drawHitEffect(Graphics g, Unit unit, Callback callback) {
        effectTimer -= 20;
        int spriteId = 0;
        switch (unit.playerId) {
            case 1:
                spriteId = 58;
                break;
            case 2:
                spriteId = 57;
                break;
            case 3:
                spriteId = 56;
                break;
        }
        // The timer is refilled on every call, so the frame moves on every call. At the end of
        // table 6, HG.moving is cleared and the callback runs.
        effectTimer = 150;
        effectFrame += 1;
        if (effectFrame >= Resources.frames(6).length) {
            effectFrame = 2;
            HG.moving = false;
            callback.invoke();
        }
        if (HG.moving) {
            Resources.drawSpriteFrame(g, boardLeft + Resources.scaledWidth(26) * unit.position.x + Resources.scaledWidth(40) / 2, boardTop + Resources.scaledHeight(26) * unit.position.y + Resources.scaledHeight(40) / 2, spriteId, Resources.frames(6)[effectFrame]);
        }
    }

    /**
     * On completion, victory is cleared and defeat is set, with sound 11. drawDefeatEffect then
     * continues on the shared hitFrame, starting from 2.
     */
    public static void drawVictoryEffect(Graphics g, Unit unit) {
        hitTimer -= 20;
        if (0 >= hitTimer || 2 > hitFrame) {
            hitTimer = 150;
            hitFrame += 1;
            if (hitFrame >= Resources.frames(2).length) {
                hitFrame = 2;
                HG.victory = false;
                HG.defeat = true;
                Resources.playSound(11);
            }
        }
        if (HG.victory) {
            Resources.drawSpriteFrame(g, boardLeft + Resources.scaledWidth(26) * unit.position.x + Resources.scaledWidth(40) / 2, boardTop + Resources.scaledHeight(26) * unit.position.y + Resources.scaledHeight(40) / 2, 23, Resources.frames(2)[hitFrame]);
        }
    }

    public static void drawDefeatEffect(Graphics g, Unit unit, Callback callback) {
        hitTimer -= 20;
        if (0 >= hitTimer || 2 > hitFrame) {
            hitTimer = 150;
            hitFrame += 1;
            // Clears the unit's noMoves flag on every frame step, so from then on drawUnits shows
            // the unit with the caller's sprite.
            unit.noMoves = false;
            if (hitFrame >= Resources.frames(3).length) {
                hitFrame = 2;
                HG.defeat = false;
                callback.invoke();
            }
        }
        if (HG.defeat) {
            Resources.drawSpriteFrame(g, boardLeft + Resources.scaledWidth(26) * unit.position.x + Resources.scaledWidth(40) / 2, boardTop + Resources.scaledHeight(26) * unit.position.y + Resources.scaledHeight(40) / 2, 24, Resources.frames(3)[hitFrame]);
        }
    }

    /**
     * Works like drawHitEffect, but it uses frame table 7 and clears HG.skill when the table ends.
     */
    public static void drawSkillEffect(Graphics g, Unit unit, Callback cb) {
        effectTimer -= 20;
        int spriteId = 0;
        switch (unit.playerId) {
            case 1:
                spriteId = 58;
                break;
            case 2:
                spriteId = 57;
                break;
            case 3:
                spriteId = 56;
                break;
        }
        effectTimer = 150;
        effectFrame += 1;
        if (effectFrame >= Resources.frames(7).length) {
            effectFrame = 2;
            HG.skill = false;
            cb.invoke();
        }
        if (HG.skill) {
            Resources.drawSpriteFrame(g, boardLeft + Resources.scaledWidth(26) * unit.position.x + Resources.scaledWidth(40) / 2, boardTop + Resources.scaledHeight(26) * unit.position.y + Resources.scaledHeight(40) / 2, spriteId, Resources.frames(7)[effectFrame]);
        }
    }

    public static void drawHud(Graphics g, int topFace, int turn, int par) {
        int cy = 0;
        int wx = 0;
        // Centres the HUD sprite between half a tile below the board and the bottom of the screen.
        // For example, a height of 320 with boardBottom 215 gives ay = 320 - (320-215-13)/2 = 274.
        int ay = Resources.screenHeight - (Resources.screenHeight - boardBottom - Resources.scaledHeight(26) / 2) / 2;
        int ax = Resources.screenWidth / 2;
        Resources.drawSprite(g, ax, ay, 34);
        // Negative topFace hides sprite 35; the added 16384 is passed as part of the frame
        // value.
        if (topFace > -1) {
            Resources.drawSpriteFrame(g, ax, ay, 35, topFace + 16384);
        }
        if (!HG.hudHidden) {
            Resources.drawSprite(g, 4, Resources.screenHeight, 4);
            cy = Resources.screenHeight - Resources.scaledHeight(4);
            cy = cy + 3;
            int fx = 0;
            // Three-digit turns shift right and one-digit turns shift left by half of scaled 36.
            // Two-digit turns stay in place.
            if (turn > 99) {
                fx = Resources.scaledWidth(36) / 2;
            } else if (turn <= 9) {
                fx = 0 - Resources.scaledWidth(36) / 2;
            }
            Resources.drawNumber(g, fx + 4 + (Resources.scaledWidth(4) - Resources.scaledWidth(36)) / 2, cy, turn, 24, 36, true);
            Resources.drawAligned(g, fx + 4 + Resources.scaledWidth(4) / 2, cy, 36, 10, 17);
            wx = 4 + Resources.scaledWidth(4) / 2;
            // The par number follows only a leftward shift.
            if (fx < 0) {
                wx = wx + fx;
            }
            Resources.drawNumber(g, wx, cy, par, 20, 36, true);
            // An extra indicator is drawn while the selected unit has a non-empty current path.
            if (HG.level.selectedUnit != null && HG.level.selectedUnit.currentPath() != null && HG.level.selectedUnit.currentPath().size() > 0) {
                Resources.drawAligned(g, 4 + Resources.scaledWidth(4) / 2, Resources.screenHeight - 3, 9, 7, 33);
            }
            Resources.drawAligned(g, Resources.screenWidth - 4, Resources.screenHeight, 4, 0, 40);
            Resources.drawAligned(g, Resources.screenWidth - 4 - Resources.scaledWidth(4) / 2, Resources.screenHeight - Resources.scaledHeight(4) / 2, 9, 2, 3);
        }
    }

    /**
     * Every seventh call the timer passes zero (130, 110 and so on down to -10). On that call up
     * to two random waiting cells start, and every started cell steps up one frame. Cells below
     * state 2 show their normal tile, and cells below the table length show the reveal frame. The
     * method always returns false.
     */
    public static boolean updateCellAnimation(Graphics g) {
        blinkTimer -= 20;
        if (0 >= blinkTimer) {
            for (int i = 0; i < 2; i++) {
                if (emptyCells.size() > 0) {
                    int randomIndex = Resources.random(emptyCells.size());
                    int index = Integer.parseInt((String) emptyCells.elementAt(randomIndex));
                    emptyCells.removeElementAt(randomIndex);
                    if (cellStates[index][1] == -1) {
                        cellStates[index][1] = 1;
                    }
                }
            }
        }
        int animFrame = 0;
        if (HG.cellMode && !HG.cellsDone) {
            int i = 0;
            int finishedTiles = 0;
            // The index i walks the cells in the same column order as resetCells. A grid larger
            // than 8 by 6 would run past the 48 rows.
            for (int col = 0; col < HG.level.grid.size.width; col++) {
                for (int row = 0; row < HG.level.grid.size.height; row++) {
                    if (0 >= blinkTimer && cellStates[i][1] != -1) {
                        cellStates[i][1] += 1;
                        if (cellStates[i][1] >= Resources.frames(5).length) {
                            cellStates[i][1] = Resources.frames(5).length;
                        }
                    }
                    if (++animFrame > 2) {
                        animFrame = 0;
                    }
                    switch (HG.level.grid.tileAt(col, row).type) {
                        case 0:
                            if (cellStates[i][1] < 2) {
                                int cellfrm = cellTile(animFrame, col, row);
                                Resources.drawSpriteFrame(g, boardLeft + col * Resources.scaledWidth(26), boardTop + row * Resources.scaledHeight(26), 27, cellfrm);
                            } else if (cellStates[i][1] < Resources.frames(5).length) {
                                Resources.drawSpriteFrame(g, boardLeft + col * Resources.scaledWidth(26), boardTop + row * Resources.scaledHeight(26), cellStates[i][0], Resources.frames(5)[cellStates[i][1]]);
                            }
                            break;
                    }
                    Resources.drawSprite(g, boardLeft + col * Resources.scaledWidth(26), boardTop + row * Resources.scaledHeight(26), 26);
                    if (cellStates[i][1] >= Resources.frames(5).length) {
                        finishedTiles += 1;
                    }
                    // Checked inside the loop, so it can fire partway through a pass. Once 47 of
                    // the 48 cells are finished, HG.cellsDone stops the callback from being
                    // scheduled twice.
                    if (!HG.cellsDone && finishedTiles >= cellStates.length - 1) {
                        HG.cellsDone = true;
                        HG.schedule(15, HG.doneCallback);
                    }
                    i += 1;
                }
            }
        }
        if (0 >= blinkTimer) {
            blinkTimer = 130;
        }
        return false;
    }

    /**
     * Fills the 48 rows for a fixed 8 by 6 grid. Type-0 cells wait at -1 and join emptyCells.
     * Other cells start at 1, so they step up from the first blink. For example, col 2, row 3 gets
     * index 15 and sprite 37.
     */
    public static void resetCells() {
        HG.cellsDone = false;
        int i = 0;
        emptyCells.removeAllElements();
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 6; row++) {
                int spriteId = 37;
                if (((col % 2 == 0) && (row % 2 != 0)) || ((col % 2 != 0) && (row % 2 == 0))) {
                    spriteId = 37;
                } else {
                    spriteId = 38;
                }
                cellStates[i][0] = spriteId;
                if (HG.level.grid.tileAt(col, row).type == 0) {
                    emptyCells.addElement(i + "");
                    cellStates[i][1] = -1;
                } else {
                    cellStates[i][1] = 1;
                }
                i += 1;
            }
        }
    }
}
