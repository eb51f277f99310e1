/*
 * Moves ten belt slot positions kept in static arrays that plates read and set. init spaces them
 * 80 apart going left from 0. Each update advances every slot by the last positive horizontal
 * animation step. Each update also wraps slots back by 800 and records which slot lies strictly
 * between -160 and -80.
 */
package unnamed;

public class Belt extends Actor
{
	private int speed;
	private static int baseX;
	
	public static int hitIndex;
	
	public static int[] offsets;
	
	public static boolean[] active;

	public Belt()
	{
		this.speed = 0;
		this.setSpriteSet(1);
		this.place(8209, 8200, 0, 160, 120);
	}

	public static void init()
	{
		baseX = LevelScene.bonusBoost;
		hitIndex = 0;
		offsets = new int[10];
		active = new boolean[10];
		for (int i = 0; i < 10; ++i)
		{
			offsets[i] = -80 * i;
			active[i] = false;
		}
	}

	public void update()
	{
		if (this.values[0] != baseX)
		{
			this.setValue(0, baseX);
		}
		super.update();
		// A zero or negative step leaves speed at its previous value, so the belt keeps its last
		// pace instead of stopping.
		int step = this.anims[0].getDeltaX();
		if (step > 0)
		{
			this.speed = step;
		}
		hitIndex = -1;
		for (int i = 0; i < 10; ++i)
		{
			offsets[i] += this.speed;
			if (active[i])
			{
				if (offsets[i] > 400)
				{
					offsets[i] -= 800;
				}
			}
			else if (offsets[i] > 0)
			{
				offsets[i] -= 800;
			}
			// Example: a slot at -100 sets hitIndex. If several slots qualify, the highest index
			// wins. If none do, hitIndex stays -1.
			if (offsets[i] < -80 && offsets[i] > -160)
			{
				hitIndex = i;
			}
		}
	}
}
