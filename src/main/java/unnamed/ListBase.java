package unnamed;

import javax.microedition.lcdui.Graphics;

// A form whose options are a list of rows across its bounds. The row background (icon) is
// sprite 1 of its frame art. A row is cellGap high, a cellWidth gap before each, the first
// at startX; top is the first row shown, cursor the chosen one.
public class ListBase extends Form
{
	public int cursor;
	public int top;
	public int visibleCount;
	public SpriteFrame icon;
	public int startX;
	public int cellWidth;
	public int cellGap;
	public int baseY;
	public int rowOffset;
	public int rowHeight;

	public void render()
	{
		visible = true;
		icon = sheet.getFrame(1);
		baseY = bounds[0];
		rowOffset = 0;
		rowHeight = bounds[2];
		startX = bounds[1];
		cellWidth = 0;
		cellGap = icon.getHeight(0);
		visibleCount = bounds[3] / cellGap;
		scrollable = spriteCount > visibleCount;
		int[][] rows = new int[Math.min(spriteCount, visibleCount)][];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = new int[] { baseY + rowOffset, startX + cellWidth + (cellWidth + cellGap) * i, rowHeight, cellGap, i };
		}
		Input.getInstance().initZones(rows.length, rows, new int[] { 0, 0, 320, 240 });
	}

	public void scrollForward()
	{
		if (scrollable && top + visibleCount < spriteCount)
		{
			top++;
		}
	}

	public void scrollBack()
	{
		if (scrollable && top > 0)
		{
			top--;
		}
	}

	public void setCursorX(int cursor)
	{
		this.cursor = cursor;
	}

	public int getCursorX()
	{
		return cursor;
	}

	public void setCursorY(int top)
	{
		this.top = top;
	}

	public int getCursorY()
	{
		return top;
	}

	public int getSelectedAction()
	{
		return ids[cursor];
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		paintItems(g);
	}

	public void paintItems(Graphics g)
	{
		if (visible)
		{
			for (int i = 0; i < visibleCount && top + i < spriteCount; i++)
			{
				int[] row = { baseY + rowOffset, startX + cellWidth + (cellWidth + cellGap) * i, rowHeight, cellGap };
				icon.draw(g, 240 - (row[1] - margin[1]), row[0] - margin[0], 5);
				drawLabel(g, spriteCache.frameData.getString(ids[top + i]), row, 1, Graphics.HCENTER);
			}
		}
	}
}
