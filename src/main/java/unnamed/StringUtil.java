/*
 * Searches a string backward for a character within an inclusive index range.
 */
package unnamed;

public class StringUtil
{
	private StringUtil()
	{
	}

	public static int lastIndexOfChar(String text, char target, int start, int end)
	{
		int at = -1;
		// Scans from end down to start inclusive; returns -1 when nothing matches or start exceeds
		// end.
		for (int i = end; i >= start; i--)
		{
			if (text.charAt(i) == target)
			{
				at = i;
				break;
			}
		}
		return at;
	}
}
