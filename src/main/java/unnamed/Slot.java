package unnamed;

// One of the four places on the mat. A taken ingredient slides in from its button.
public class Slot extends Actor
{
	private static int[] places;
	private static int[] buttons;
	private static int made;
	private static int filled;

	private final int index;
	private int symbol = -1;

	public Slot()
	{
		index = made++ % 4;
		setSpriteSet(1);
		place(7197, 7182, 9, centreX(places, index), centreY(places, index));
	}

	// The mat places: rects 0 to 3.
	public static void setRects(int[] rects)
	{
		places = rects;
		made = 0;
		filled = 0;
	}

	// The ingredient buttons: rect k is ingredient k.
	public static void setCosts(int[] rects)
	{
		buttons = rects;
	}

	public static int count()
	{
		return filled;
	}

	private static int centreX(int[] rects, int i)
	{
		return rects[i * 5] + rects[i * 5 + 2] / 2;
	}

	private static int centreY(int[] rects, int i)
	{
		return rects[i * 5 + 1] + rects[i * 5 + 3] / 2;
	}

	// Takes the ingredient if the place is free.
	public boolean accept(int ingredient)
	{
		if (symbol >= 0)
		{
			return false;
		}
		symbol = ingredient;
		filled++;
		setValue(0, ingredient);
		moveTo(0, centreX(buttons, ingredient), centreY(buttons, ingredient));
		return true;
	}

	// The ingredient, or -1 when the place is free.
	public int getSymbol()
	{
		return symbol;
	}

	public void reset()
	{
		if (symbol >= 0)
		{
			filled--;
		}
		symbol = -1;
		setValue(0, 9);
		moveTo(0, centreX(places, index), centreY(places, index));
	}

	public void tick()
	{
		super.tick();
		int step = delta / 2;
		int dx = centreX(places, index) - getX(0);
		int dy = centreY(places, index) - getY(0);
		moveTo(0, getX(0) + Math.max(-step, Math.min(step, dx)), getY(0) + Math.max(-step, Math.min(step, dy)));
	}
}
