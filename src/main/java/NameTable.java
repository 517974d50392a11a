public final class NameTable
{
	public int type = 0;
	public int value = 0;
	public String[] labels = null;

	public NameTable(int type, int lineSep, String[] labels)
	{
		this.type = type;
		// The lineSep argument is stored in the field named value.
		this.value = lineSep;
		this.labels = labels;
	}
}
