/*
 * Holds static look-up data and helpers for drawing, text and sound. Sprite sizes are set by id in
 * the static block; images load on first use from "/<id>.png" and are cached, and frames are cut
 * from them by index. Drawing helpers turn an anchor into a top-left corner, and numbers are drawn
 * one digit frame at a time. Text files are read as lines, the strings file once on first use, and
 * tones play only when their kind's volume is above zero.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Screen size, sprites (/<id>.png, frames side by side), effect frame lists, UI metrics, fonts,
 * strings and tones.
 */
public final class Resources {

    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /**
     * Indexed by sprite id 0 to 59; an id never given a size keeps width and height 0.
     */
    private static final int[] widths = new int[60];
    private static final int[] heights = new int[60];
    private static final Image[] images = new Image[60];

    /**
     * Frame lists of the effects: 0 glow, 1 swap, 2 victory, 3 defeat, 4 cursor, 5 crumble,
     * 6 pick-up, 7 goal, 8 goal highlight. The first two entries lead in; loops restart at 2.
     */
    private static final int[][] frameLists = {
        { 0, 0, 1, 2, 3, 2, 1 },
        { 0, 0, 1, 2, 3, 4 },
        { 0, 0, 1, 2, 3, 2, 1, 0 },
        { 0, 0, 1, 2, 3, 4 },
        { 0, 0, 1, 2, 1 },
        { 0, 0, 1, 2, 3 },
        { 0, 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1, 0, 0 },
        { 0, 0, 0, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 1, 1, 0, 0, 0 },
        { 0, 0, 1, 2, 1 }
    };

    private static Random random = new Random();
    private static Vector strings;
    /**
     * The tone length in milliseconds passed to playTone.
     */
    private static int tempo = 100;

    static {
        size(4, 40, 24);
        size(9, 12, 12);
        size(12, 8, 2);
        size(14, 11, 11);
        size(15, 10, 10);
        size(16, 102, 94);
        size(17, 10, 12);
        size(18, 10, 12);
        for (int id = 21; id <= 38; id++) {
            size(id, 26, 26);
        }
        // These overwrite the 26 by 26 set by the loop above, so they must come after it.
        size(21, 25, 25);
        size(31, 32, 32);
        size(36, 8, 10);
        for (int id = 39; id <= 41; id++) {
            size(id, 25, 25);
        }
        // Roll sprites are two tiles long: 42, 45 (+x, -x) and 43, 44 (-y, +y) for player dice,
        // 46 to 49 for aux dice and 50 to 53 for markers.
        for (int id = 42; id <= 53; id++) {
            // kind is 0 to 3 from id: 42 and 45 give 52 by 26, 43 and 44 give 26 by 52, and 46
            // repeats kind 0.
            int kind = (id - 42) % 4;
            size(id, kind == 0 || kind == 3 ? 52 : 26, kind == 0 || kind == 3 ? 26 : 52);
        }
        size(54, 25, 25);
        for (int id = 56; id <= 59; id++) {
            size(id, 26, 26);
        }
    }

    private static void size(int id, int width, int height) {
        widths[id] = width;
        heights[id] = height;
    }

    public static int scaledWidth(int id) {
        return widths[id];
    }

    public static int scaledHeight(int id) {
        return heights[id];
    }

    private static Image image(int id) {
        // Loaded once; a missing file gives a blank image of the listed size, cached so the load
        // is not retried.
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/" + id + ".png");
            } catch (Exception e) {
                images[id] = Image.createImage(widths[id], heights[id]);
            }
        }
        return images[id];
    }

    public static void drawSprite(Graphics g, int x, int y, int id) {
        drawSpriteFrame(g, x, y, id, 0);
    }

    /**
     * Frame bit 16384 draws the frame mirrored.
     */
    public static void drawSpriteFrame(Graphics g, int x, int y, int id, int frame) {
        // Transform 2 is the MIDP mirror; the mask keeps the low 14 bits as the frame, so 16385
        // draws frame 1 mirrored.
        int transform = (frame & 16384) != 0 ? 2 : 0;
        frame &= 16383;
        // Frames sit side by side, so frame n starts at x = n * width.
        g.drawRegion(image(id), frame * widths[id], 0, widths[id], heights[id], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The left edge of something width wide drawn at x with the anchor's horizontal part.
     */
    static int left(int x, int width, int anchor) {
        // For a 40-wide sprite at x 100: HCENTER gives 80, RIGHT gives 60, anything else 100.
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - width / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }

    public static void drawAligned(Graphics g, int x, int y, int id, int frame, int anchor) {
        x = left(x, widths[id], anchor);
        // Vertically alike: VCENTER lifts by half the height, BOTTOM by all of it, otherwise y is
        // the top.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= heights[id] / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= heights[id];
        }
        drawSpriteFrame(g, x, y, id, frame);
    }

    /**
     * Draws value with one frame of digitsId a digit; nothing for 0 unless drawZero.
     */
    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digitsId, boolean drawZero) {
        if (value == 0 && !drawZero) {
            return;
        }
        String digits = String.valueOf(value);
        // The whole number is aligned as one block, then each digit is drawn left-anchored with
        // its char minus '0' as the frame: 305 centred at 100 with 10-wide digits draws at 85, 95
        // and 105.
        x = left(x, digits.length() * widths[digitsId], anchor);
        for (int i = 0; i < digits.length(); i++) {
            drawAligned(g, x + i * widths[digitsId], y, digitsId, digits.charAt(i) - '0', anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM) | Graphics.LEFT);
        }
    }

    public static int textWidth(int value) {
        // A count of characters, not pixels: 305 gives 3.
        return String.valueOf(value).length();
    }

    public static int[] frames(int n) {
        // Returns the table's own array, shared by every caller.
        return frameLists[n];
    }

    /**
     * Frames of one roll step.
     */
    public static int frameCount() {
        return 4;
    }

    public static int random(int n) {
        // From 0 to n - 1; n must be positive.
        return random.nextInt(n);
    }

    /**
     * UI colours and offsets.
     */
    public static int metric(int n) {
        switch (n) {
            case 14:
                return 4;
            case 16:
                return 0xffffff;
            case 19:
                return 0xffff00;
            case 20:
                return screenWidth / 2;
            case 21:
                return 0xc0c0c0;
            case 22:
                return 0x808080;
            case 23:
                return 0xffff00;
            case 24:
                return 0x304050;
            default:
                // Numbers not listed give 0; 20 follows the current screen width.
                return 0;
        }
    }

    public static Font font(int style) {
        return Font.getFont(Font.FACE_SYSTEM, style == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static int lineHeight(int style) {
        return font(style).getHeight();
    }

    /**
     * Breaks text at spaces into lines no wider than width; a longer word stands alone.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // The <= runs one pass past the last space so the final word is taken; empty text gives
        // one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // Only a line that already holds text is broken, so a word wider than width gets a
            // line to itself.
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The lines of a text resource.
     */
    static Vector readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = Resources.class.getResourceAsStream(name);
            StringBuffer line = new StringBuffer();
            int c;
            // Bytes are read one at a time as chars and carriage returns are dropped, so CRLF
            // files split the same as LF ones.
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // A final line with no newline is kept only when it is not empty.
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            in.close();
        } catch (Exception e) {
        }
        // A missing or unreadable file gives only the lines read before the failure, possibly
        // none.
        return lines;
    }

    public static String getString(int id) {
        if (strings == null) {
            strings = readLines("/strings.txt");
        }
        // id is the zero-based line number in the strings file.
        return (String) strings.elementAt(id);
    }

    // Sound: tones at the volume of their kind (4 music, 5 sound)

    public static void playSound(int id) {
        setKindMode(5, id);
    }

    public static void setKindMode(int kind, int id) {
        // A volume of 0 means silence; the note is 60 + id, MIDI middle C upward, played for tempo
        // ms at the kind's volume.
        if (HG.getValue(kind) > 0) {
            try {
                Manager.playTone(60 + id, tempo, HG.getValue(kind));
            } catch (Exception e) {
                // no audio: the game goes on without sound
            }
        }
    }

    public static void setTempo(int t) {
        tempo = t;
    }

    public static void clearFocus() {
        // Restores the default tone length of 100 ms.
        tempo = 100;
    }
}
