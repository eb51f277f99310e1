package unnamed;

import java.io.DataInputStream;

// The string table: size bytes of UTF-8 texts, each ended by a zero byte, text id i the i-th.
public class StringTable
{
	private String[] strings;

	public StringTable(DataInputStream in, int size)
	{
		try
		{
			byte[] data = new byte[size];
			in.readFully(data);
			int count = 0;
			// Bytes after the last zero are dropped, e.g. "ab\0c" gives only "ab". Two zeros in a
			// row give an empty text.
			for (int i = 0; i < size; i++)
			{
				if (data[i] == 0)
				{
					count++;
				}
			}
			strings = new String[count];
			for (int i = 0, start = 0, n = 0; i < size; i++)
			{
				if (data[i] == 0)
				{
					strings[n++] = new String(data, start, i - start, "UTF-8");
					start = i + 1;
				}
			}
		}
		catch (Exception reason)
		{
			// Any read or decode failure, a short stream included, becomes a RuntimeException
			// carrying only the message.
			throw new RuntimeException(reason.toString());
		}
	}

	public String getString(int id)
	{
		return strings[id];
	}
}
