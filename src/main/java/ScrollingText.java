/*
 * Scrolls wrapped text upward inside a clip rectangle by lineStep pixels per call, doubled by
 * fastScroll. The first drawScrolling call wraps the text with TextPaginator and caches it; each
 * call then runs advanceScroll and draws the visible lines. Text that fits one page stays still;
 * longer text pauses, scrolls until every line has left the top, then restarts.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {

    private static int lineStep = 1;
    private static int linesPerPage;
    private static String[] lines;
    private static int offsetY = 0;
    private static boolean ready = false;
    private static int delayMs = 100;
    private static long startTime = 0;
    private static boolean active = false;
    private static boolean fastScroll = false;
    private static boolean initialized = false;

    private ScrollingText() {
    }

    /**
     * After the delayMs pause, each call lowers offsetY; at two line heights above startY the top
     * line is dropped and offsetY moves down one line. With 12 px lines and startY 20, offsetY
     * runs from 20 to -4, then becomes 8.
     */
    private static void advanceScroll(final Font font) {
        if(!active) return;
        if(ready) {
            if(scrollLine >= totalLines) {
                startScroll();
                return;
            } else {
                offsetY -= fastScroll ? lineStep * 2 : lineStep; 
                if(startY - offsetY >= font.getHeight() * 2) {
                    ++scrollLine;
                    ++visibleEnd;
                    offsetY += font.getHeight();
                }
                return;
            }
        } else if(System.currentTimeMillis() - startTime >= delayMs) {
            ready = true;
        }
    }

    public static void drawScrolling(Graphics g, String text, int x, int width, int height, int color, boolean centered) {
        if(!initialized) {
            initialized = true;
            NameTable table = TextPaginator.paginate(text, g.getFont(), width, height);
            linesPerPage = table.linesPerPage;
            totalLines = table.lineCount;
            lines = null;
            lines = table.lines;
            startScroll();
        }

        advanceScroll(g.getFont());
        g.setColor(color);
        int y = x;
        if(!ready) {
            // Both positions follow the top edge only until the pause ends, so the text rests in
            // place while waiting.
            startY = y;
            offsetY = y;
        }

        g.setClip(x, y, width, height);
        int row = 0;
        for(int i = scrollLine; i < totalLines && i < visibleEnd; ++i) {
            int xOff = centered ? x + (width - g.getFont().stringWidth(lines[i]) >> 1) : x;
            g.drawString(lines[i], xOff, offsetY + row * g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
            ++row;
        }
    }

    public static void reset() {
        totalLines = 0;
        linesPerPage = 0;
        lines = null;
        scrollLine = 0;
        visibleEnd = 0;
        startY = 0;
        offsetY = 0;
        ready = false;
        startTime = 0;
        active = false;
        fastScroll = false;
        initialized = false;
    }

    /**
     * Draws three lines past a page so incoming lines fill the space below; the pause is 100 ms
     * per page line, 500 ms for 5; scrolling runs only when the text is longer than a page.
     */
    private static void startScroll() {
        scrollLine = 0;
        visibleEnd = linesPerPage + 3;
        ready = false;
        delayMs = 100 * linesPerPage;
        startTime = System.currentTimeMillis();
        active = linesPerPage < totalLines;
    }

    private static int totalLines = 0;
    private static int scrollLine = 0;
    private static int visibleEnd = 0;
    private static int startY = 0;
}
