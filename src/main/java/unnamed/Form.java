package unnamed;

import javax.microedition.lcdui.Graphics;

// A panel: frame art, labels, a wrapped text box and option buttons.
// The frame art is a sprite of a sheet (the layout), drawn at the form's corner offsetX,
// offsetY: its rect 0 is the text box, rects 1 and 2 the rows that labels placed by a
// point are put in, rects 3 and on the option buttons. Labels placed by a rect are centred
// in it and wrapped, value labels can be right-aligned. Options are tapped through the
// zones of the input: the id of the option let go of this frame is getSelected().
public class Form extends Clock
{
	public SpriteFrame layout;
	public SpriteFrame frame;
	public boolean ready;
	public boolean visible = true;
	public boolean scrollable;
	public int currentMapId;
	public int requestedMapId;
	public int mapSet;
	public int mapColumns;
	public int mapIndex;
	public int scrollOffset;
	public int hoveredIndex = -1;
	public int touchX;
	public int touchY;
	public int pressedIndex;
	public int spriteCount;
	public int scrollLimit;
	public int itemWidth;
	public int itemGap;
	public int offsetX;
	public int offsetY;
	public int viewportX;
	public int viewportY;
	public int viewportWidth;
	public int viewportHeight;
	public SpriteCache spriteCache = SpriteCache.getInstance();
	public int[] ids = new int[0];
	public int[] margin = new int[2];
	protected Animation sheet;
	protected int[] bounds = new int[5];

	private String[] labels = new String[0];
	private int[][] places = new int[0][];
	private int[] fonts = new int[0];
	private int[] anchors = new int[0];
	private boolean[] inRow = new boolean[0];
	private int labelCount;
	private int shown = Integer.MAX_VALUE;
	private int focus = -1;
	private String title;
	private int[] titlePlace;
	private String text;
	private int align;
	private int colour;
	private int paddingX;
	private int paddingY;
	private final TextLayout lines = new TextLayout(null);

	public void setImages(int framesId, int atlasId)
	{
		SheetCache.load(framesId, atlasId);
		sheet = SheetCache.sheets[SheetCache.getIndex()];
		// A new sheet starts on its sprite 0.
		useLayout(0);
	}

	// The sheet the option buttons are drawn from.
	public void setButtonSheet(int framesId, int atlasId)
	{
		requestedMapId = framesId;
		mapSet = atlasId;
	}

	public void enter(int sprite)
	{
		useLayout(sprite);
	}

	private void useLayout(int sprite)
	{
		layout = sheet.getFrame(sprite);
		// Bounds follow the sprite's own box moved by the form's corner.
		bounds = new int[] { offsetX + layout.left, offsetY + layout.top, layout.width, layout.height, 0 };
		int[] rects = new int[5 * layout.getRectCount()];
		int n = layout.fill(0, rects, -1);
		scrollLimit = 0;
		for (int i = 0; i < n; i++)
		{
			// Rect id 0 sets the text box. Ids 1 and 2 are skipped. Each id from 3 up counts as
			// one option, and itemWidth keeps the last option's width.
			if (rects[i * 5 + 4] == 0)
			{
				viewportX = offsetX + rects[i * 5];
				viewportY = offsetY + rects[i * 5 + 1];
				viewportWidth = rects[i * 5 + 2];
				viewportHeight = rects[i * 5 + 3];
			}
			else if (rects[i * 5 + 4] >= 3)
			{
				itemWidth = rects[i * 5 + 2];
				scrollLimit++;
			}
		}
	}

	public void setBounds(int x, int y, int width, int height)
	{
		bounds = new int[] { x, y, width, height, 0 };
		offsetX = x;
		offsetY = y;
	}

	public void setSize(int width, int height)
	{
		bounds[2] = width;
		bounds[3] = height;
	}

	public int[] getBounds()
	{
		return bounds;
	}

	// Makes room for n labels.
	public void setLayout(int n)
	{
		if (labels.length < n)
		{
			String[] grownLabels = new String[n];
			int[][] grownPlaces = new int[n][];
			int[] grownFonts = new int[n];
			int[] grownAnchors = new int[n];
			boolean[] grownRows = new boolean[n];
			// Only the labelCount entries in use are copied.
			System.arraycopy(labels, 0, grownLabels, 0, labelCount);
			System.arraycopy(places, 0, grownPlaces, 0, labelCount);
			System.arraycopy(fonts, 0, grownFonts, 0, labelCount);
			System.arraycopy(anchors, 0, grownAnchors, 0, labelCount);
			System.arraycopy(inRow, 0, grownRows, 0, labelCount);
			labels = grownLabels;
			places = grownPlaces;
			fonts = grownFonts;
			anchors = grownAnchors;
			inRow = grownRows;
		}
	}

	public void addLabel(String label, int x, int y, int width, int height)
	{
		setLayout(labelCount + 1);
		labels[labelCount] = label;
		places[labelCount] = new int[] { x, y, width, height };
		fonts[labelCount] = 1;
		anchors[labelCount] = Graphics.HCENTER;
		labelCount++;
	}

	// A label at a point; label i is drawn in row i + 1 of the frame art, moved by x, y,
	// centred in it unless it is given an anchor.
	public void addLabel(String label, int x, int y)
	{
		addLabel(label, x, y, 0, 0);
		// Anchor 0 means centred in the row. paint turns it into HCENTER.
		anchors[labelCount - 1] = 0;
		inRow[labelCount - 1] = true;
	}

	public void addLabel(int textId, int x, int y)
	{
		addLabel(spriteCache.frameData.getString(textId), x, y);
	}

	public void setItem(int i, String label)
	{
		labels[i] = label;
	}

	// Sets label i at a point, lifted by lift.
	public void showLabel(int i, String label, int x, int y, int lift)
	{
		labels[i] = label;
		places[i] = new int[] { x, y - lift, 0, 0 };
	}

	public void addTitle(String label, int x, int y, int width, int height)
	{
		title = label;
		titlePlace = new int[] { x, y, width, height };
	}

	// Style 0 is the title font, any other the text font.
	public void setStyle(int i, int style)
	{
		fonts[i] = style == 0 ? 0 : 1;
	}

	// The number of labels shown.
	public void setShownCount(int n)
	{
		shown = n;
	}

	// A value label, right-aligned.
	public void setRightAligned(int i, boolean value)
	{
		// Without right alignment, a label with a width is centred and one without is
		// left-aligned.
		anchors[i] = value ? Graphics.RIGHT : places[i][2] > 0 ? Graphics.HCENTER : Graphics.LEFT;
	}

	public void setLabelAnchor(int i, int anchor)
	{
		anchors[i] = anchor;
	}

	// The label drawn in the title font.
	public void setFocus(int i)
	{
		focus = i;
	}

	// The text of the text box; a form without frame art shows it in its first label.
	public void setText(String value)
	{
		// A form without frame art puts the text in label 0, and scrollOffset is left as it is.
		if (layout == null && labelCount > 0)
		{
			setItem(0, value);
			return;
		}
		text = value;
		scrollOffset = 0;
	}

	public void setAlignment(int anchor)
	{
		align = anchor;
	}

	// The colour of the text box's edge.
	public void setColor(int colour)
	{
		this.colour = colour;
	}

	public void setPadding(int x, int y)
	{
		paddingX = x;
		paddingY = y;
	}

	public void setScrollable(boolean scrollable)
	{
		this.scrollable = scrollable;
	}

	public void setPos(int x, int y)
	{
		margin[0] = x;
		margin[1] = y;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setCount(int n)
	{
		spriteCount = n;
	}

	public void setItems(int[] items)
	{
		ids = items;
	}

	public void render()
	{
		visible = true;
	}

	public int getSelected()
	{
		int zone = Input.getInstance().releasedZone(0);
		// ids is indexed by zone, so it must cover every zone the input reports.
		return zone < 0 ? -1 : ids[zone];
	}

	public void moveUp()
	{
		// Scrolls delta / 8 pixels. An 80 ms frame moves 10.
		scrollOffset = Math.max(0, scrollOffset - delta / 8);
	}

	public void moveDown()
	{
		scrollOffset = Math.min(textOverflow(), scrollOffset + delta / 8);
	}

	// True when the end of the text is in sight.
	public boolean isDone()
	{
		return scrollOffset >= textOverflow();
	}

	private int textOverflow()
	{
		if (text == null)
		{
			return 0;
		}
		spriteCache.show(1);
		int height = lines.layout(spriteCache.painter, text, viewportWidth - 2 * paddingX) * spriteCache.painter.getHeight();
		// The text height beyond the inner box, never below 0. 12 lines of 15 px in a 100 px box
		// with padding 5 give 180 - 90 = 90.
		return Math.max(0, height - (viewportHeight - 2 * paddingY));
	}

	public void dispose()
	{
		setActive(false);
	}

	public void paint(Graphics g)
	{
		// the option under the finger, for the pressed look of the buttons
		hoveredIndex = Input.getInstance().pressedZone(0);
		paintFrame(g);
		if (text != null)
		{
			paintText(g);
		}
		int[] row = new int[5];
		for (int i = 0; i < labelCount && i < shown; i++)
		{
			// Label i goes into the rect with id i + 1 when the frame art has one. Otherwise it is
			// drawn at its own place.
			if (inRow[i] && layout != null && layout.fill(0, row, i + 1) > 0)
			{
				row[0] += offsetX + places[i][0];
				row[1] += offsetY + places[i][1];
				drawLabel(g, labels[i], row, i == focus ? 0 : fonts[i], anchors[i] == 0 ? Graphics.HCENTER : anchors[i]);
			}
			else
			{
				drawLabel(g, labels[i], places[i], i == focus ? 0 : fonts[i], anchors[i]);
			}
		}
		if (title != null)
		{
			drawLabel(g, title, titlePlace, 0, Graphics.HCENTER);
		}
	}

	public void paintFrame(Graphics g)
	{
		if (layout != null)
		{
			// The form's corner (offsetX, offsetY) maps to canvas (240 - (offsetY - margin[1]),
			// offsetX - margin[0]), the same turn Actor uses.
			layout.draw(g, 240 - (offsetY - margin[1]), offsetX - margin[0], 5);
		}
	}

	private void paintText(Graphics g)
	{
		int x = viewportX - margin[0];
		int y = viewportY - margin[1];
		if (colour != 0)
		{
			g.setColor(colour);
			// The edge is drawn turned, with height and width swapped.
			g.drawRect(240 - y - viewportHeight, x, viewportHeight - 1, viewportWidth - 1);
		}
		x += paddingX;
		y += paddingY;
		int width = viewportWidth - 2 * paddingX;
		int height = viewportHeight - 2 * paddingY;
		// Clips to the inner box turned, then restores the whole 240x320 canvas.
		g.setClip(240 - y - height, x, height, width);
		spriteCache.show(1);
		GlyphFont font = spriteCache.painter;
		int n = lines.layout(font, text, width);
		for (int i = 0; i < n; i++)
		{
			drawLine(g, font, i, x, y + i * font.getHeight() - scrollOffset, width, align);
		}
		g.setClip(0, 0, 240, 320);
	}

	protected void drawLabel(Graphics g, String label, int[] place, int fontIndex, int anchor)
	{
		spriteCache.show(fontIndex);
		GlyphFont font = spriteCache.painter;
		// A label without a width is laid out in 1000 px, which keeps it to its own lines.
		int n = lines.layout(font, label, place[2] > 0 ? place[2] : 1000);
		int y = place[1] - margin[1];
		if (place[3] > 0)
		{
			// Centred vertically only when the label has a height.
			y += (place[3] - n * font.getHeight()) / 2;
		}
		for (int i = 0; i < n; i++)
		{
			drawLine(g, font, i, place[0] - margin[0], y + i * font.getHeight(), place[2], anchor);
		}
	}

	// Draws line i of the text last laid out, its top left at x, y in game space,
	// placed in the width by the anchor.
	private void drawLine(Graphics g, GlyphFont font, int i, int x, int y, int width, int anchor)
	{
		String value = lines.getText();
		int start = lines.getLineStart(i);
		int end = i + 1 < lines.getLineCount() ? lines.getLineStart(i + 1) : value.length();
		// Trailing spaces and control characters are cut so they do not shift centred or
		// right-aligned lines.
		while (end > start && value.charAt(end - 1) <= ' ')
		{
			end--;
		}
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x += width / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x += width;
		}
		// Game y becomes canvas x (240 - y). Only the horizontal anchor bits are kept, with TOP
		// added.
		font.drawString(g, value, start, end - start, 240 - y, x, (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
	}
}
