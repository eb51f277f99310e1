package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One piece of an image: the region x, y, width, height of the image, drawn with its top
// left corner at offsetA, offsetB from the point it is drawn at. Glyphs also keep their
// character code, advance and a font metric.
public class Frame
{
	public short offsetA;
	public short offsetB;
	public short x;
	public short y;
	public short width;
	public short height;
	public short code;
	public short rawCode;
	public short advance;
	public short metric;

	private Image image;
	private SpriteFrame box;

	// The frames of one resource share the image they are cut from.
	public static void initFrames(Frame[] frames, char imageId, byte[] extra, DataInputStream stream)
	{
		Image image = ResourceLoader.loadImage(imageId, extra);
		for (int i = 0; i < frames.length; i++)
		{
			frames[i].image = image;
		}
	}

	public void setValues(short[] values)
	{
		offsetA = values[0];
		offsetB = values[1];
		x = values[2];
		y = values[3];
		width = values[4];
		height = values[5];
		code = values[6];
		rawCode = values[7];
		advance = values[8];
		metric = values[9];
		box = new SpriteFrame(null, 0, new int[] { offsetA, offsetB, width, height });
	}

	// True when the transform swaps the axes.
	public static boolean isVertical(int transform)
	{
		return (transform & 4) != 0;
	}

	public void draw(Graphics g, int px, int py, int transform)
	{
		g.drawRegion(image, x, y, width, height, transform, px + box.getOffsetX(transform),
			py + box.getOffsetY(transform), Graphics.TOP | Graphics.LEFT);
	}
}
