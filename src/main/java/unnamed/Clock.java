package unnamed;

import javax.microedition.lcdui.Graphics;

// Base of everything a screen runs each frame: the screens, their layers and the loading bar.
// delta is the length of the current frame in milliseconds.
public abstract class Clock
{
	public static int delta;

	protected boolean active = true;
	protected boolean locked = true;
	private int id;

	// The input of the frame, taken while the part is locked to the input.
	public void updateState()
	{
	}

	// The animation of the frame.
	public void tick()
	{
	}

	public void update()
	{
		if (locked)
		{
			updateState();
		}
		tick();
	}

	public abstract void paint(Graphics g);

	public void dispose()
	{
	}

	public void release()
	{
		dispose();
	}

	// An active part is drawn and updated by its screen.
	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public boolean isShown()
	{
		return locked;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
