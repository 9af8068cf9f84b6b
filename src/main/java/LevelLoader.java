/*
 * load finds the index-th level by counting "par" lines, parses the par, reads six rows of eight
 * tiles, then sorts the item lines up to the next "par" into the TextRenderer's four lists; reset
 * must have read the file first.
 */
import java.util.Vector;

/**
 * Reads /levels.txt: each level is a "par N" line, six lines of eight tiles ('.' floor, '#' hole)
 * and item lines "start x y face", "aux x y face", "marker x y face" and "goal x y".
 */
public final class LevelLoader {

    private static Vector lines;

    public static void reset() {
        lines = Resources.readLines("/levels.txt");
    }

    public static TextRenderer load(int index) {
        TextRenderer level = new TextRenderer();
        int line = 0;
        // found starts at -1, so index 0 stops just past the first par line; line then points at
        // the first tile row.
        for (int found = -1; found < index; line++) {
            if (((String) lines.elementAt(line)).startsWith("par ")) {
                found++;
            }
        }
        level.par = Integer.parseInt(((String) lines.elementAt(line - 1)).substring(4).trim());
        for (int y = 0; y < 6; y++) {
            String row = (String) lines.elementAt(line + y);
            for (int x = 0; x < 8; x++) {
                // '#' becomes tile type 1, which isFree treats as a hole; anything else is floor,
                // 0.
                level.set(x, y, row.charAt(x) == '#' ? 1 : 0, 0);
            }
        }
        for (line += 6; line < lines.size() && !((String) lines.elementAt(line)).startsWith("par "); line++) {
            // The added space ends the last number; a "goal x y" line leaves the third number 0.
            String text = ((String) lines.elementAt(line)).trim() + " ";
            int[] numbers = new int[3];
            int start = text.indexOf(' ') + 1;
            for (int i = 0; i < 3 && start < text.length(); i++) {
                int end = text.indexOf(' ', start);
                numbers[i] = Integer.parseInt(text.substring(start, end));
                start = end + 1;
            }
            Sprite item = new Sprite(numbers[0], numbers[1], numbers[2]);
            if (text.startsWith("start")) {
                level.starts[level.startCount++] = item;
            } else if (text.startsWith("aux")) {
                level.paths[level.pathCount++] = item;
            } else if (text.startsWith("marker")) {
                level.markers[level.markerCount++] = item;
            } else if (text.startsWith("goal")) {
                level.sprites[level.spriteCount++] = item;
            }
        }
        return level;
    }
}
