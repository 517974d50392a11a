/*
 * Wraps text into lines that fit a pixel width and works out how many lines fit a height,
 * returning both in a NameTable that PagedText and ScrollingText read. paginate measures one
 * character at a time, and flushLine moves each finished line from the buffer into a Vector. Each
 * line and the counts are also printed to standard output.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextPaginator {

    /**
     * Skips an empty buffer, so a leading '|' or two in a row add no blank line: "ab||c" gives
     * "ab" and "c".
     */
    private static void flushLine(final Vector lineList, final StringBuffer line) {
        if (line.length() <= 0) {
            return;
        }

        lineList.addElement(line.toString());
        line.delete(0, line.length());
    }

    /**
     * Returns null for null or empty text. Lines wrap per character, not at word boundaries. A
     * single character wider than maxWidth still gets its own line. Callers read lineCount,
     * linesPerPage and lines back.
     */
    public static NameTable paginate(final String text, final Font font, final int maxWidth, final int height) {
        if (text != null && !text.equals("")) {
            Object result = null;
            Vector lineList = new Vector();
            StringBuffer line = new StringBuffer();
            int lineWidth = 0;
            for (int pos = 0; pos < text.length(); ++pos) {
                String ch = text.substring(pos, pos + 1);
                // "|" 为强制换行符
                if ("|".equals(ch)) {
                    lineWidth = 0;
                    TextPaginator.flushLine(lineList, line);
                } else {
                    int charWidth = font.stringWidth(ch);
                    int newWidth = lineWidth + charWidth;
                    // A line may reach exactly maxWidth; with maxWidth 20 and 6 px characters,
                    // three fit (18) and the fourth (24) starts a new line.
                    if (newWidth > maxWidth) {
                        TextPaginator.flushLine(lineList, line);
                        line.append(ch);
                        lineWidth = charWidth;
                    } else {
                        line.append(ch);
                        lineWidth = newWidth;
                    }
                }
            }

            // Keeps the text after the last break.
            TextPaginator.flushLine(lineList, line);
            int lineCount = lineList.size();
            String[] lines = new String[lineCount];
            for (int index = 0; index < lineCount; ++index) {
                lines[index] = (String) lineList.elementAt(index);
                System.out.println(new StringBuffer().append("allLineString[").append(index).append("]= ").append(lines[index]).toString());
            }

            System.out.println(new StringBuffer().append("allPageTotleLine= ").append(lineCount).toString());
            return new NameTable(lineCount, TextPaginator.linesPerPage(height, font), lines);
        }

        return null;
    }

    private static int linesPerPage(final int height, final Font font) {
        int lineCount = TextPaginator.availableHeight(height, font) / font.getHeight();
        System.out.println(new StringBuffer().append("onePageTotleLine= ").append(lineCount).toString());
        return lineCount;
    }

    /**
     * Holds back one font height plus 2 px, the strip at the bottom where PagedText draws its page
     * marker; with height 100 and a 12 px font, 86 px remain, so 7 lines per page. Heights under
     * twice the font height plus 2 give zero or fewer lines.
     */
    private static int availableHeight(final int height, final Font font) {
        int usable = height - font.getHeight() - 2;
        System.out.println(new StringBuffer().append("tempHeight= ").append(usable).toString());
        return usable;
    }
}
