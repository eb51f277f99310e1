/*
 * Describes an area that is either an axis-aligned rectangle (shape 3) or a circle whose diameter
 * is width. The circle's centre is at x + width/2, y + width/2, and height plays no part in circle
 * tests. Point, rectangle and box tests pick the rectangle or circle formula from each side's
 * shape and share the static circle helpers. paint draws the area with MIDP Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Rectangle or circle area
public class HitBox extends Widget
{
	public int x;
	public int y;
	public int width;
	public int height;
	public int groupId;

	public int shape;  // 3 = rectangle, otherwise circle (4 draws as circle)

	public boolean mask;
	public boolean useFill;
	public int fillColor;

	/**
	 * overlapsRect overwrites this scratch box on every circle test, so its contents hold only
	 * until the next such call.
	 */
	public static final HitBox tempParameter = new HitBox();

	// The box the last hit test found, and the box it was tested with.
	public static HitBox lastHit;
	public static HitBox lastProbe;

	public HitBox()
	{
		this.shape = 3;
	}

	/**
	 * Copies only position and size; groupId, mask and fill settings of the other box are not
	 * carried over.
	 */
	public HitBox(HitBox other, int shape)
	{
		this(other.x, other.y, other.width, other.height, shape);
	}

	public HitBox(int x, int y, int width, int height, int shape)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.shape = shape;
	}

	/**
	 * Copies bounds, group and shape but not mask, useFill or fillColor.
	 */
	public void copyTo(HitBox hitBox)
	{
		hitBox.x = this.x;
		hitBox.y = this.y;
		hitBox.width = this.width;
		hitBox.height = this.height;
		hitBox.groupId = this.groupId;
		hitBox.shape = this.shape;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean containsPoint(int px, int py)
	{
		if (this.shape == 3)
		{
			// The test is half-open: with x=10 and width=5, columns 10 to 14 are inside and 15 is
			// not. Zero or negative sizes contain nothing.
			if (this.width > 0 && this.height > 0 && px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height)
			{
				return true;
			}
			return false;
		}
		// The radius is width>>1, so an odd width of 7 gives radius 3 and centre x+3. The strict
		// less-than puts points exactly on the rim outside.
		int dx2 = this.width >> 1;
		int m2 = this.x + dx2;
		int m3 = this.y + dx2;
		int tx = (px - m2);
		int ty = (py - m3);
		if (tx * tx + ty * ty < dx2 * dx2)
		{
			return true;
		}
		return false;

	}

	public boolean containsRect(int dx, int dy, int w, int h)
	{
		// Unlike containsPoint, this test is inclusive on the far edges, so a rectangle equal to
		// this box is contained.
		if (dx >= this.x && dy >= this.y && this.x + this.width >= dx + w && this.y + this.height >= dy + h && w > 0 && h > 0 && this.width > 0 && this.height > 0)
		{
			return true;
		}
		return false;
	}

	public boolean intersects(HitBox hitBox)
	{
		int dx;
		if (this.shape == 3)
		{
			if (hitBox.shape == 3)
			{
				// Boxes that only share an edge do not intersect: one at x 0 with width 10 and
				// another at x 10 give false.
				if (hitBox.width + hitBox.x <= this.x || hitBox.height + hitBox.y <= this.y || this.x + this.width <= hitBox.x
						|| this.y + this.height <= hitBox.y || hitBox.width <= 0 || hitBox.height <= 0 || this.width <= 0 || this.height <= 0)
				{
					return false;
				}
				return true;
			}
			// Mixed case: the other box is the circle, so its centre and radius are derived from
			// its own x, y and width.
			dx = (hitBox.width >> 1);
			return circleHitsRect(hitBox.x + dx, hitBox.y + dx, dx, this);
		}
		if (hitBox.shape == 3)
		{
			dx = (this.width >> 1);
			return circleHitsRect(this.x + dx, this.y + dx, dx, hitBox);
		}
		dx = (this.width >> 1);
		int m2 = this.x + dx;
		int m3 = this.y + dx;
		int dx2 = (hitBox.width >> 1);
		return circlesOverlap(m2, m3, dx, hitBox.x + dx2, hitBox.y + dx2, dx2);
	}

	public boolean overlapsRect(int dx, int dy, int w, int h)
	{
		if (this.shape == 3)
		{
			if (w + dx <= this.x || h + dy <= this.y || this.x + this.width <= dx || this.y + this.height <= dy || w <= 0 || h <= 0
					|| this.width <= 0 || this.height <= 0)
			{
				return false;
			}
			return true;
		}
		// A circle box tests the given rectangle by loading it into the shared scratch box for
		// circleHitsRect.
		int dx2 = (this.width >> 1);
		int m2 = this.x + dx2;
		int m3 = this.y + dx2;
		tempParameter.x = dx;
		tempParameter.y = dy;
		tempParameter.width = w;
		tempParameter.height = h;
		return circleHitsRect(m2, m3, dx2, tempParameter);
	}

	public boolean isEmpty()
	{
		if (this.width > 0 && this.height > 0)
		{
			return false;
		}
		return true;
	}

	public String toString()
	{
		return "x,y:" + this.x + "," + this.y + ", WxH:" + this.width + "," + this.height;
	}

	/**
	 * Shifts the box, draws it and shifts it back, so the stored position is unchanged afterwards;
	 * the last argument is not used.
	 */
	public void paintOffset(Graphics g, int dx, int dy, int ignore)
	{
		this.x += dx;
		this.y += dy;
		this.paint(g);
		this.x -= dx;
		this.y -= dy;
	}

	public void paint(Graphics g)
	{
		if (this.width > 0 && this.height > 0)
		{
			int usePos = 0;
			if (this.useFill)
			{
				// Saves the current colour in usePos so it can be restored after drawing with
				// fillColor.
				usePos = g.getColor();
				g.setColor(this.fillColor);
			}
			// Only shape 4 draws as an arc; any other shape, including other circle shapes, is
			// drawn as a rectangle.
			if (this.shape == 4)
			{
				if (this.mask)
				{
					// Width and height are reduced by one so the outline stays within width by
					// height pixels.
					g.fillArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
				}
				else
				{
					g.drawArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
				}
			}
			else if (this.mask)
			{
				g.fillRect(this.x, this.y, this.width, this.height);
			}
			else
			{
				g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
			}
			if (this.useFill)
			{
				g.setColor(usePos);
			}
		}
	}

	public int getWidth(int index)
	{
		return this.width;
	}

	public int getHeight(int index)
	{
		return this.height;
	}

	public int getShape()
	{
		return this.shape;
	}

	/**
	 * Touching circles count as overlapping. Example: centres (0,0) and (6,8) with radii 5 and 5
	 * give a squared distance of 100, which is not above 100, so the result is true.
	 */
	public static boolean circlesOverlap(int x1, int y1, int r1, int x2, int y2, int r2)
	{
		int tx = (x1 - x2);
		int ty = (y1 - y2);
		int dis3 = (tx * tx + ty * ty);
		int sr2 = (r1 + r2);
		if (dis3 <= (sr2 * sr2))
		{
			return true;
		}
		return false;
	}

	/**
	 * Compares the circle centre's distance from the rectangle centre on each axis. If it lies
	 * within the half-extent on either axis, a hit is reported. Otherwise the corner distance is
	 * checked. Example: rectangle 0,0,10,10 and circle at (14,14) with radius 5 give dx=dy=9,
	 * within 5+5 but past 5, leaving corner offsets 4,4 and a squared distance of 32, which is
	 * above 25, so no hit.
	 */
	public static boolean circleHitsRect(int cx, int cy, int radius, HitBox rect)
	{
		boolean result = false;
		int dx2 = rect.width >> 1;
		int dy2 = rect.height >> 1;
		int dx = Math.abs(cx - rect.x - dx2);
		int dy = Math.abs(cy - rect.y - dy2);
		if (dx <= dx2 + radius)
		{
			if (dy <= dy2 + radius)
			{
				if (dx <= dx2)
				{
					result = true;
				}
				else if (dy <= dy2)
				{
					result = true;
				}
				else
				{
					dx -= dx2;
					dy -= dy2;
					if (dx * dx + dy * dy <= (radius * radius))
					{
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A new array does not keep the old entries. Its length is at least 4, but only the first size
	 * slots are filled: size 2 gives four slots with the last two null.
	 */
	public static HitBox[] ensureArray(HitBox[] array, int size)
	{
		if (array == null || array.length < size)
		{
			int buffer = Math.max(4, size);
			array = new HitBox[buffer];
			for (int i = 0; i < size; i++)
			{
				array[i] = new HitBox();
			}
			return array;
		}
		return array;
	}

	public int hasArea()
	{
		if (this.width > 0 && this.height > 0)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 1 and copies this box into boxes[0] when the box has area and id is negative or
	 * equals groupId; otherwise returns 0. param is not used.
	 */
	public int copyIfValid(int param, HitBox[] boxes, int id)
	{
		int result = 0;
		if (this.width > 0 && this.height > 0)
		{
			if (id < 0 || id == this.groupId)
			{
				result = 1;
				if (result == 1)
				{
					if (boxes.length >= 1)
					{
						this.copyTo(boxes[0]);
					}
				}
			}
		}
		return result;
	}
}
