package unnamed;

import javax.microedition.lcdui.Graphics;

// A set of sprite layers. Each layer is an AnimatedSprite on a sheet, at a place in the
// 320x240 game space, playing an animation (its value) while the actor is updated; when an
// animation that plays a set number of times ends, the layer moves on to the next one. The first menuMode layers
// are drawn, shifted back by the actor's offset, turned onto the portrait canvas.
public class Actor extends Clock
{
	/**
	 * Shared scratch space. Nothing in this class reads or writes it.
	 */
	public static int[] slotBuffer = new int[30];

	public AnimatedSprite[] anims = new AnimatedSprite[0];
	public int[] values = new int[0];
	public int menuMode;
	public int phase;
	protected int[] rect = new int[5];

	private Animation[] sheets = new Animation[0];
	private int count;
	private int offsetX;
	private int offsetY;
	private int backdrop;
	private int[][] fillRects = new int[0][];
	private int[] fillColours;
	private final HitBox probe = new HitBox();

	// Empties the actor and makes room for n layers.
	public void setSpriteSet(int n)
	{
		anims = new AnimatedSprite[0];
		values = new int[0];
		sheets = new Animation[0];
		// Starts from empty arrays, so every one of the n layers gets a fresh AnimatedSprite and
		// no sheet.
		resize(n);
		count = 0;
		menuMode = 0;
	}

	private void resize(int n)
	{
		AnimatedSprite[] grownAnims = new AnimatedSprite[n];
		int[] grownValues = new int[n];
		Animation[] grownSheets = new Animation[n];
		// Growing keeps the layers already set. Only the new slots get fresh sprites.
		System.arraycopy(anims, 0, grownAnims, 0, anims.length);
		System.arraycopy(values, 0, grownValues, 0, values.length);
		System.arraycopy(sheets, 0, grownSheets, 0, sheets.length);
		for (int i = anims.length; i < n; i++)
		{
			grownAnims[i] = new AnimatedSprite();
		}
		anims = grownAnims;
		values = grownValues;
		sheets = grownSheets;
	}

	// A write to layer i makes the actor at least i + 1 layers long.
	private void ensure(int i)
	{
		if (i >= anims.length)
		{
			resize(i + 1);
		}
		if (i >= count)
		{
			count = i + 1;
		}
	}

	// Adds a layer and shows every layer.
	public void place(int framesId, int atlasId, int anim, int x, int y)
	{
		// count is both the next free slot and, after the call, the new layer count. Setting
		// menuMode to it makes every layer drawn.
		setLayer(count, framesId, atlasId, anim, x, y);
		menuMode = count;
	}

	public void setLayer(int i, int framesId, int atlasId, int anim, int x, int y)
	{
		ensure(i);
		SheetCache.load(framesId, atlasId);
		// Takes the sheet at the cache's current index, so it must follow the load call.
		sheets[i] = SheetCache.sheets[SheetCache.getIndex()];
		anims[i].setSheet(sheets[i]);
		moveTo(i, x, y);
		setValue(i, anim);
	}

	// Moves layer i by the rect's corner.
	public void place(int i, int[] r)
	{
		moveTo(i, getX(i) + r[0], getY(i) + r[1]);
	}

	public int getIndex()
	{
		return count;
	}

	// The number of layers drawn.
	public void setPhase(int n)
	{
		menuMode = n;
	}

	public void setValue(int i, int anim)
	{
		ensure(i);
		values[i] = anim;
		// The value is kept even before the layer has a sheet. The frame is set only once a sheet
		// is there.
		if (sheets[i] != null)
		{
			anims[i].setFrame(anim);
		}
	}

	public int getState(int i)
	{
		return values[i];
	}

	// Draws layer i mirrored.
	public void setMirrored(int i)
	{
		ensure(i);
		anims[i].setFlags(2);
	}

	// The colour filled behind the layers.
	public void setBackdrop(int colour)
	{
		backdrop = colour;
	}

	public void moveTo(int i, int x, int y)
	{
		ensure(i);
		anims[i].setX(x);
		anims[i].setY(y);
	}

	public int getX(int i)
	{
		return anims[i].getX();
	}

	public int getY(int i)
	{
		return anims[i].getY();
	}

	public int getWidth(int i)
	{
		return sheets[i] == null ? 0 : spriteOf(i).getWidth(anims[i].getFlags());
	}

	public int getHeight(int i)
	{
		return sheets[i] == null ? 0 : spriteOf(i).getHeight(anims[i].getFlags());
	}

	private SpriteFrame spriteOf(int i)
	{
		return sheets[i].getFrame(anims[i].getSpriteIndex());
	}

	// The rect of layer i with the given id (all of them for -1), in game space.
	public void getRect(int i, int[] out, int id)
	{
		// out must hold 5 ints per rect written. A layer without a sheet writes nothing and is
		// left unshifted.
		int n = sheets[i] == null ? 0 : anims[i].fill(anims[i].getFlags(), out, id);
		for (int k = 0; k < n; k++)
		{
			out[k * 5] += getX(i);
			out[k * 5 + 1] += getY(i);
		}
	}

	public int[] getRects(int i)
	{
		int[] out = new int[5 * anims[i].getRectCount()];
		getRect(i, out, -1);
		return out;
	}

	// True when rect id of layer i holds the rect r (game space, the offset left out).
	public boolean hitTest(int i, int id, int[] r)
	{
		// The group is set only for this test and put back to -1 afterwards.
		anims[i].group = (byte) id;
		boolean hit = findHit(i, r) >= 0;
		anims[i].group = -1;
		return hit;
	}

	// The id of the rect of layer i that holds r, or -1.
	public int findHit(int i, int[] r)
	{
		probe.setBounds(r[0], r[1], r[2], r[3]);
		return anims[i].hitTest(probe) ? HitBox.lastHit.groupId : -1;
	}

	public void setPos(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	public int getOffset(int axis)
	{
		return axis == 0 ? offsetX : offsetY;
	}

	public void initFillRects(int n)
	{
		fillRects = new int[n][4];
		fillColours = new int[n];
	}

	// A rect filled over the layers; colour 0 fills nothing.
	public void setFillRect(int i, int[] r, int colour)
	{
		System.arraycopy(r, 0, fillRects[i], 0, 4);
		fillColours[i] = colour;
	}

	public void onShow(boolean shown)
	{
		setActive(shown);
	}

	// Runs the frame and plays the animations of the layers.
	public void update()
	{
		super.update();
		for (int i = 0; i < count; i++)
		{
			if (sheets[i] != null)
			{
				// Only an animation with a set repeat count moves on. Looping ones stay on their
				// value.
				boolean once = anims[i].getRepeats() > 0;
				if (!anims[i].animate(delta) && once)
				{
					// When animate returns false the layer plays the next value. For example, 3
					// becomes 4.
					setValue(i, values[i] + 1);
				}
			}
		}
	}

	public void paint(Graphics g)
	{
		if (backdrop != 0)
		{
			g.setColor(backdrop);
			// Backdrop 0 means no fill. Otherwise it covers the whole 240x320 portrait canvas.
			g.fillRect(0, 0, 240, 320);
		}
		// Draws only the first menuMode layers and never past count, so setPhase can hide the
		// later ones.
		for (int i = 0; i < menuMode && i < count; i++)
		{
			AnimatedSprite layer = anims[i];
			int x = layer.getX(), y = layer.getY(), flags = layer.getFlags();
			// Turns game space onto the canvas. Game point (x, y) with no offset goes to canvas
			// (240 - y, x), so (0, 0) lands at (240, 0).
			layer.setX(240 - (y - offsetY));
			layer.setY(x - offsetX);
			layer.setFlags(flags ^ 5);
			layer.paint(g);
			// The sprite gets back its game-space place and flags, so later hit tests and
			// getX/getY see the untouched values.
			layer.setX(x);
			layer.setY(y);
			layer.setFlags(flags);
		}
		for (int i = 0; i < fillRects.length; i++)
		{
			int[] r = fillRects[i];
			if (fillColours[i] != 0)
			{
				g.setColor(fillColours[i]);
				// The same turn for a fill rect, with width and height swapped. For r = {10, 20,
				// 30, 40} and no offset this is fillRect(180, 10, 40, 30).
				g.fillRect(240 - (r[1] - offsetY) - r[3], r[0] - offsetX, r[3], r[2]);
			}
		}
	}
}
