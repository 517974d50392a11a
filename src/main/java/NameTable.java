/**
 * Holds a line count, a lines-per-page figure and the text lines.
 */
public final class NameTable
{
	public int lineCount = 0;
	public int linesPerPage = 0;
	public String[] lines = null;

	public NameTable(int lineCount, int linesPerPage, String[] lines)
	{
		this.lineCount = lineCount;
		this.linesPerPage = linesPerPage;
		this.lines = lines;
	}
}
