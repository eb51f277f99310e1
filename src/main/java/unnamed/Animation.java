package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// A sprite sheet. Its sprites are lists of records (Header): pieces (kind 0: image piece
// number size at xOffset, yOffset, turned by subKind) and rects (kind 1: id subKind at
// xOffset, yOffset, width size >> 16, height size & 0xFFFF). Its animations are the arrays
// AnimatedSprite plays: frames (first cell << 16 | repeats << 10 | cell count), cells
// (sprite << 22 | dx << 12 | dy << 2 | ease), cellFlags (priority << 6 | length index)
// and lengths in milliseconds.
public class Animation
{
	public int[] frames;
	public int[] cells;
	public byte[] cellFlags;
	public int[] lengths;

	private Header[][] records;
	private SpriteFrame[][] boxes;
	private SpriteFrame[] sprites;
	private Frame[] pieces;

	public static Animation load(int id)
	{
		DataInputStream in = ResourceLoader.openStream(id);
		Animation sheet = new Animation();
		try
		{
			// Counts read with readChar are unsigned 16-bit values, 0 to 65535.
			int count = in.readChar();
			sheet.records = new Header[count][];
			sheet.boxes = new SpriteFrame[count][];
			sheet.sprites = new SpriteFrame[count];
			for (int s = 0; s < count; s++)
			{
				// The record count is a signed byte, so a sprite holds at most 127 records.
				Header[] parts = new Header[in.readByte()];
				SpriteFrame[] at = new SpriteFrame[parts.length];
				for (int i = 0; i < parts.length; i++)
				{
					Header part = new Header();
					part.kind = in.readByte();
					part.subKind = in.readByte();
					part.xOffset = in.readShort();
					part.yOffset = in.readShort();
					part.size = in.readInt();
					parts[i] = part;
					// Piece records get a zero-sized box. Only rects carry a width and height.
					int[] bounds = { part.xOffset, part.yOffset, 0, 0 };
					if (part.kind == 1)
					{
						bounds[2] = part.size >> 16;
						bounds[3] = part.size & 0xFFFF;
					}
					at[i] = new SpriteFrame(null, 0, bounds);
				}
				sheet.records[s] = parts;
				sheet.boxes[s] = at;
			}
			sheet.frames = new int[in.readChar()];
			for (int i = 0; i < sheet.frames.length; i++)
			{
				sheet.frames[i] = in.readInt();
			}
			sheet.cells = new int[in.readChar()];
			sheet.cellFlags = new byte[sheet.cells.length];
			for (int i = 0; i < sheet.cells.length; i++)
			{
				sheet.cells[i] = in.readInt();
			}
			// The flags come after all cells, one byte per cell.
			in.readFully(sheet.cellFlags);
			sheet.lengths = new int[in.readChar()];
			for (int i = 0; i < sheet.lengths.length; i++)
			{
				// Lengths are unsigned 16-bit milliseconds, up to 65535.
				sheet.lengths[i] = in.readChar();
			}
		}
		catch (Exception reason)
		{
			// Any read failure becomes an unchecked exception that carries only the message text.
			throw new RuntimeException(reason.toString());
		}
		return sheet;
	}

	public void setFrames(Frame[] pieces)
	{
		this.pieces = pieces;
	}

	public void draw(Graphics g, int sprite, int x, int y, int transform)
	{
		Header[] parts = records[sprite];
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].kind == 0)
			{
				SpriteFrame at = boxes[sprite][i];
				// The piece's own turn, in subKind, is combined with the sprite's transform by
				// XOR.
				pieces[parts[i].size].draw(g, x + at.getOffsetX(transform), y + at.getOffsetY(transform),
					transform ^ parts[i].subKind);
			}
		}
	}

	// Writes the rects with the given id (all of them for -1) as x, y, width, height, id.
	public int getRect(int sprite, int flags, int[] out, int id)
	{
		Header[] parts = records[sprite];
		int n = 0;
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].kind == 1 && (id < 0 || parts[i].subKind == id))
			{
				SpriteFrame at = boxes[sprite][i];
				out[n * 5] = at.getOffsetX(flags);
				out[n * 5 + 1] = at.getOffsetY(flags);
				out[n * 5 + 2] = at.getWidth(flags);
				out[n * 5 + 3] = at.getHeight(flags);
				out[n * 5 + 4] = parts[i].subKind;
				n++;
			}
		}
		return n;
	}

	public int getHitBoxes(int sprite, int flags, HitBox[] out, int id)
	{
		// The buffer has room for every rect, so any id filter fits.
		int[] rects = new int[5 * getRectCount(sprite)];
		int n = getRect(sprite, flags, rects, id);
		for (int i = 0; i < n; i++)
		{
			// out must already hold at least as many HitBox objects as there are matching rects.
			out[i].setBounds(rects[i * 5], rects[i * 5 + 1], rects[i * 5 + 2], rects[i * 5 + 3]);
			out[i].groupId = rects[i * 5 + 4];
		}
		return n;
	}

	// The number of rects of a sprite.
	public int getRectCount(int sprite)
	{
		Header[] parts = records[sprite];
		int n = 0;
		for (int i = 0; i < parts.length; i++)
		{
			// Adding kind counts the rects only because kinds are 0 or 1.
			n += parts[i].kind;
		}
		return n;
	}

	// The sprite with the box around its pieces and rects.
	public SpriteFrame getFrame(int sprite)
	{
		// Worked out once and cached. Pieces must be set through setFrames before the first call
		// for a sprite that has pieces.
		if (sprites[sprite] == null)
		{
			int left = 0, top = 0, right = 0, bottom = 0;
			Header[] parts = records[sprite];
			for (int i = 0; i < parts.length; i++)
			{
				int x = parts[i].xOffset, y = parts[i].yOffset, w, h;
				if (parts[i].kind == 0)
				{
					Frame piece = pieces[parts[i].size];
					x += piece.offsetA;
					y += piece.offsetB;
					w = piece.width;
					h = piece.height;
				}
				else
				{
					w = parts[i].size >> 16;
					h = parts[i].size & 0xFFFF;
				}
				// The first record seeds the box, and a sprite with no records gets {0, 0, 0, 0}.
				// For example, rects at (-4, 2) 10x6 and (0, 0) 8x12 give {-4, 0, 12, 12}.
				if (i == 0 || x < left)
				{
					left = x;
				}
				if (i == 0 || y < top)
				{
					top = y;
				}
				if (i == 0 || x + w > right)
				{
					right = x + w;
				}
				if (i == 0 || y + h > bottom)
				{
					bottom = y + h;
				}
			}
			sprites[sprite] = new SpriteFrame(this, sprite, new int[] { left, top, right - left, bottom - top });
		}
		return sprites[sprite];
	}
}
