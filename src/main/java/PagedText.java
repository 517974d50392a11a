/*
 * Draws wrapped text one page at a time with a "<page/total>" marker below it. The first drawPage
 * call has TextPaginator wrap the text and caches the lines and counts in static fields; later
 * calls reuse that cache and ignore the text, width and height passed, until reset clears it.
 * nextPage and prevPage move within the page range.
 */
import javax.microedition.lcdui.Graphics;

public final class PagedText {

    private PagedText() {
    }

    /**
     * Ceiling division: 7 lines at 3 per page gives 2 remainder 1, so 3 pages. Zero lines or zero
     * lines per page give 1 page without dividing.
     */
    private static void computePageCount() {
        if(totalLines == 0 || linesPerPage == 0) {
            pageCount = 1;
            return;
        }

        if(totalLines <= linesPerPage) {
            pageCount = 1;
        } else if(totalLines > linesPerPage) {
            int pages = totalLines / linesPerPage;
            int remainder = totalLines % linesPerPage;
            pageCount = remainder == 0 ? pages : pages + 1;
        }
    }

    public static void drawPage(Graphics g, String text, int x, int y, int width, int height, int color, boolean alignLeft) {
        if(!initialized) {
            NameTable table;
            initialized = true;
            table = TextPaginator.paginate(text, g.getFont(), width, height);
            linesPerPage = table.linesPerPage;
            totalLines = table.lineCount;
            lines = null;
            lines = table.lines;
            computePageCount();
        }

        g.setColor(color);
        int firstLine = currentPage * linesPerPage;
        int row = 0;
        for(int i = firstLine; i < totalLines && i < firstLine + linesPerPage; ++i) {
            // A centered line starts half the spare width in; with width 100 and a 60 px line,
            // xOff is x + 20.
            int xOff = alignLeft ? x : x + (width - g.getFont().stringWidth(lines[i]) >> 1);
            g.drawString(lines[i], xOff, y + row * g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
            ++row;
        }

        g.drawString(new StringBuffer().append("<").append(currentPage + 1).append("/").append(pageCount).append(">").toString(), x + (width >> 1), y + height, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Stays on the last page instead of wrapping; prevPage likewise stays on page 0.
     */
    public static void nextPage() {
        int page = currentPage;
        ++page;
        if(page >= pageCount) return;
        currentPage = page;
    }

    public static void prevPage() {
        int page = currentPage;
        --page;
        if(page < 0) return;
        currentPage = page;
    }

    public static void reset() {
        totalLines = 0;
        linesPerPage = 0;
        lines = null;
        pageCount = 1;
        currentPage = 0;
        initialized = false;
    }

    private static int totalLines = 0;
    private static int linesPerPage = 0;
    private static String[] lines = null;
    private static int pageCount = 1;
    private static int currentPage = 0;
    private static boolean initialized = false;
}
