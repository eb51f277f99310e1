/*
 * Wraps text into lines no wider than a pixel width, using a GlyphFont's character widths, and
 * records each line as a start index and a length. layout runs the same scan twice: the first pass
 * counts lines to size the array, and the second fills it. Lines end at newlines, at the last
 * space, '@' or '-' that fits, or mid-word when there is none.
 */
package unnamed;

public class TextLayout
{

	private static final char[] breakChars = {' ', '@', '-'};

	/**
	 * One (start, length) pair per line.
	 */
	private short[]		lineOffsets;
	private GlyphFont	font;
	private String		text;
	private BitStream host;
	private int			maxWidth;
	private int			lineHeight;
	private int			extraHeight;
	private char[]		breakSet;
	private int			limit;

	public TextLayout(BitStream host)
	{
		limit = 255;
		this.host = host;
		reset();
	}


	public int layout(GlyphFont font, final String text, final int maxWidth)
	{
		this.text = text;
		this.maxWidth = maxWidth;
		final int len = text.length();
		this.font = font;
		this.lineHeight = this.font.getHeight();

		short[] linebuf = null;

		// first pass counts the lines, second pass fills them in
		for (int j=0; j<2; j++)
		{
			int lineStart = 0;
			int lineCountSegment = 0;
			int start;
			while (lineStart < len)
			{
				int width, segmentWidth, lineEnd, breakPos;
				boolean newLine;

				start = lineStart;
				newLine = false;
				char ch;

				lineEnd = start;
				segmentWidth = 1;
				width = 0;
				while (width <= maxWidth && lineEnd < len)
				{
					// Spaces at the start of a line are skipped one at a time and do not count
					// toward its width.
					if (start == lineEnd && (ch = text.charAt(lineEnd)) == ' ')
					{
						start++;
						if (++lineEnd >= len)
						{
							break;
						}
					}
					ch = text.charAt(lineEnd);
					switch (ch)
					{
						case '\r':
							segmentWidth = 1;
							// A CR LF pair is consumed as a single line break.
							if (lineEnd + 1 < len && text.charAt(lineEnd + 1) == '\n')
							{
								segmentWidth = 2;
							}
							newLine = true;
							break;
						case '\n':
							segmentWidth = 1;
							newLine = true;
							break;
						default:
							width += this.font.charWidth(ch);
					}

					// The check lineEnd > start keeps at least one character on each line, so a
					// glyph wider than maxWidth still lets the scan advance.
					if (newLine || width > maxWidth && lineEnd > start)
					{
						break;
					}

					lineEnd++;
				}

				breakPos = -1;

				if (!newLine && lineEnd < len)
				{
					for (int i=0; i<breakSet.length; i++)
					{
						char k = breakSet[i];
						int index = StringUtil
							.lastIndexOfChar(text, k, start + 1, lineEnd);

						if (breakPos >= index)
						{
							continue;
						}

						// A hyphen before a digit, as in "-5", is not a break point.
						if (k == '-' && index + 1 < len &&
							Character.isDigit(text.charAt(index + 1)))
						{
							continue;
						}

						breakPos = index;
					}
				}

				if (breakPos != -1 && breakPos > start &&
					breakPos < lineEnd)
				{
					lineEnd = breakPos;
					char c = text.charAt(breakPos);
					if (c == ' ')
					{
						// the space is skipped before the next line
						newLine = true;
					}
					else
					{
						lineEnd++;
						// keep the break character on this line
						newLine = false;
					}
				}
				if (linebuf != null)
				{
					// Now, it can fill the line array
					linebuf[lineCountSegment] = (short) start;
					linebuf[lineCountSegment + 1] = (short) (lineEnd - start);
				}
				lineCountSegment += 2;

				lineStart = lineEnd;
				if (newLine)
				{
					// Skips the newline characters, or the space at the break, so the next line
					// does not start with them.
					lineStart += segmentWidth;
				}
			}

			if (linebuf == null)
			{
				linebuf = new short[lineCountSegment];
			}
		}
		this.lineOffsets = linebuf;
		return getLineCount();
	}


	public int getLineCount()
	{
		return this.lineOffsets.length >> 1;
	}

	public int getTotalHeight()
	{
		// One line's height plus extraHeight, not multiplied by the line count.
		return this.lineHeight + this.extraHeight;
	}

	public void reset()
	{
		this.text = null;
		this.extraHeight = 0;
		this.lineHeight = 0;
		this.maxWidth = 0;
		this.font = null;
		this.lineOffsets = new short[0];

		this.breakSet = breakChars;
	}


	public int getLineStart(int line)
	{
		return this.lineOffsets[line << 1];
	}

	public String getText()
	{
		return this.text;
	}


}
