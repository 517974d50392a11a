import javax.microedition.lcdui.Graphics;

public final class Renderer
{
	/**
	 * Holds the mode of the last draw call. Until a draw with mode 1, updateMode and flushMode do
	 * nothing.
	 */
	private static byte mode = 0;

	private Renderer()
	{
	}

	/**
	 * Modes other than 0 and 1 draw nothing, but they are still stored in mode.
	 */
	public static void draw(byte _mode, Graphics g, String s, int x, int pixelsForChar, int maxWidth, int maxRows, int rowHeight, boolean alignCenter)
	{
		mode = _mode;
		switch (mode)
		{
			case 0: // scrolling
			{
				ScrollingText.drawScrolling(g, s, x, maxWidth, maxRows, rowHeight, alignCenter);
				break;
			}
			case 1: // paged
			{
				PagedText.drawPage(g, s, x, pixelsForChar, maxWidth, maxRows, rowHeight, alignCenter);
				break;
			}
		}
	}

	public static void reset()
	{
		ScrollingText.reset();
		PagedText.reset();
	}

	public static void updateMode()
	{
		switch (mode)
		{
			case 0: // scrolling
			{
				break;
			}
			case 1: // paged
			{
				PagedText.nextPage();
				break;
			}
		}
	}

	public static void flushMode()
	{
		switch (mode)
		{
			case 0: // scrolling
			{
				break;
			}
			case 1: // paged
			{
				PagedText.prevPage();
				break;
			}
		}
	}
}
