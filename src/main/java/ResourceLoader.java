/*
 * Reads a packed resource: a short entry count, one UTF string of comma-terminated names, a short
 * size per entry, then each entry's bytes in order. Returns entries in the order of wanted, with
 * null slots for names not present, or null overall on any exception.
 */
import java.io.DataInputStream;

public final class ResourceLoader
{
	public static byte[][] readNamedResources(String name, String[] wanted)
	{
		String[] needed = new String[wanted.length];
		System.arraycopy(wanted, 0, needed, 0, wanted.length);
		byte[][] loaded = new byte[wanted.length][];
		try
		{
			DataInputStream in = new DataInputStream(name.getClass().getResourceAsStream(name));
			int totalEntries = in.readShort();
			String[] names = new String[totalEntries];
			int[] sizes = new int[names.length];
			String buffer = in.readUTF();
			// Backslashes become slashes, so wanted names must use '/'.
			buffer = buffer.replace('\\', '/');
			int last = 0;
			int count = 0;
			// Each name must end with a comma: "a,b," yields a and b.
			for (int i = 0; i < buffer.length(); i++)
				if (buffer.charAt(i) == ',')
				{
					names[count++] = buffer.substring(last, i);
					last = i + 1;
				}
			for (int i = 0; i < sizes.length; i++)
				sizes[i] = in.readShort();
			for (int i = 0; i < names.length; i++)
			{
				boolean found = false;
				for (int j = 0; j < needed.length; j++)
					if (names[i].equals(wanted[j]))
					{
						found = true;
						loaded[j] = new byte[sizes[i]];
						in.readFully(loaded[j], 0, sizes[i]);
					}
				// Unwanted entries are skipped so the stream stays aligned with the next entry.
				if (!found)
					in.skipBytes(sizes[i]);
			}
			in.close();
		}
		catch (Exception ex)
		{
			loaded =  null;
		}
		return loaded;
	}
}
