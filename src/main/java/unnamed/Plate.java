/*
 * Drives one plate actor through a numbered state machine. state 0 is idle with value 0 set to 5.
 * start centres the plate in the shared bounds and takes the single static active flag. States 1
 * and 2 play the serving animation and slide left, then hand the plate to a Belt slot. State 3
 * follows Belt.offsets until state 4 resets it. beginExit runs the timed states 6 and 7 back to
 * idle.
 */
package unnamed;

public class Plate extends Actor
{
	private static boolean active;
	private static int[] bounds;

	private int state;
	
	private int index;
	private boolean waited;
	private int timer;
	
  	/**
  	 * Both place calls use the same sprite layout; the second leaves the plate showing frame value
  	 * 0.
  	 */
  	public Plate(int index)
	{
		this.state = 0;
		this.index = index;
		setSpriteSet(2);
		place(8208, 8199, 5, 0, 0);
		place(8208, 8199, 0, 0, 0);
	}

	public static void setBounds(int[] values)
	{
		bounds = new int[4];
		for (int i = 0; i < 4; ++i)
		{
			bounds[i] = values[i];
		}
	}

	public static boolean isActive()
	{
		return active;
	}

	public static void deactivate()
	{
		active = false;
	}

	public int getDish()
	{
		// The dish on the plate while it rides the belt (state 3), else -1
		if (state == 3)
		{
			return values[1] - 1;
		}
		return -1;
	}

	public int getBeltIndex()
	{
		return index;
	}

	public boolean start(int skin)
	{
		// active is static, so only one plate can be starting at a time, and only from the idle
		// value 5. setBounds must have run first.
		if (!active && values[0] == 5)
		{
			setValue(0, 7);
			setValue(1, skin + 1);
			moveTo(0, bounds[0] + (bounds[2] / 2), bounds[1] + (bounds[3] / 2));
			moveTo(1, bounds[0] + (bounds[2] / 2), bounds[1] + (bounds[3] / 2));
			waited = false;
			active = true;
			this.phase = 1;
			this.state = 1;
			return true;
		}
		return false;
	}

	public void beginExit()
	{
		this.state = 6;
		moveTo(0, getX(0), 120 - getHeight(0) * 3 / 2);
		moveTo(1, getX(0), getY(0));
		Belt.active[this.index] = false;
		this.timer = 0;
	}

	public void reset()
	{
		Belt.active[this.index] = false;
		setValue(0, 5);
		setValue(1, 0);
		this.state = 0;
	}

	public void update()
	{
		switch (this.state)
		{
			case 1:
				// Reaching value 8 first sets phase 2; the move to state 2 happens on the
				// following update, so the frame at value 8 is held for one extra update.
				if (this.values[0] == 8)
				{
					if (this.phase == 2)
					{
						this.setValue(0, 6);
						this.state = 2;
					}
					else
					{
						this.phase = 2;
					}
				}
				else
				{
					super.update();
				}
				break;
			case 2:
				super.update();
				int x = this.getX(0);
				if (x + this.getWidth(0) < 0)
				{
					this.setValue(0, 8);
					this.state = 3;
				}
				else if (!Belt.active[this.index] && x < bounds[0])
				{
					active = false;
					Belt.active[this.index] = true;
				}
				else if (LevelScene.bonusBoost > 2)
				{
					super.update();
				}
				this.moveTo(1, this.getX(0), this.getY(0));
				break;
			case 3:
				// The plate must meet this test on two updates before reset; waited is not cleared
				// if the test fails in between.
				if (this.getX(0) > 0 && Belt.offsets[this.index] < 0)
				{
					if (this.waited)
					{
						this.state = 4;
					}
					else
					{
						this.waited = true;
					}
				}
				this.moveTo(0, Belt.offsets[this.index], 120);
				this.moveTo(1, this.getX(0), this.getY(0));
				break;
			case 4:
				this.reset();
				break;
			case 6:
				// State 6 waits until 2000 of Clock.delta have built up, then state 7 waits 1500
				// more before returning to idle.
				this.timer += Clock.delta;
				if (this.timer >= 2000)
				{
					this.phase = 1;
					this.timer = 0;
					this.state = 7;
				}
				break;
			case 7:
				this.timer += Clock.delta;
				if (this.timer >= 1500)
				{
					this.setValue(0, 5);
					this.setValue(1, 0);
					this.state = 0;
				}
				break;
		}
	}
}
