public final class NameTable
{
	public int type = 0;
	public int value = 0;
	public String[] labels = null;

	public NameTable(int lineCount, int linesPerPage, String[] labels)
	{
		this.type = lineCount;
		this.value = linesPerPage;
		this.labels = labels;
	}
}
