import javax.microedition.lcdui.Graphics;

public final class Renderer
{
	/**
	 * Holds the mode of the last draw call. Until a draw with mode 1, nextPage and prevPage do
	 * nothing.
	 */
	private static byte mode = 0;

	private Renderer()
	{
	}

	/**
	 * Modes other than 0 and 1 draw nothing, but they are still stored in mode. In mode 0 a true
	 * alignFlag centres the lines; in mode 1 it left-aligns them.
	 */
	public static void draw(byte drawMode, Graphics g, String s, int x, int y, int width, int height, int color, boolean alignFlag)
	{
		mode = drawMode;
		switch (mode)
		{
			case 0: // scrolling
			{
				ScrollingText.drawScrolling(g, s, x, width, height, color, alignFlag);
				break;
			}
			case 1: // paged
			{
				PagedText.drawPage(g, s, x, y, width, height, color, alignFlag);
				break;
			}
		}
	}

	public static void reset()
	{
		ScrollingText.reset();
		PagedText.reset();
	}

	public static void nextPage()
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

	public static void prevPage()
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
