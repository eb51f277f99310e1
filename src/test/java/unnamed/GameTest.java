package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;

/**
 * Runs the game in MicroEmulator, headless and in this JVM, and plays it frame by frame:
 * the frame loop is stopped and the test calls the canvas's own frame, 40 ms each, giving
 * taps to the canvas between frames. Taps are in game space (320x240 landscape).
 */
public abstract class GameTest
{
	protected static Engine engine;

	@BeforeClass
	public static void startGame() throws Exception
	{
		// The game starts once per JVM; later test classes reuse the running engine and whatever
		// screen the previous class left.
		if (engine != null)
		{
			return;
		}
		Thread emulator = new Thread(new Runnable()
		{
			public void run()
			{
				org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.Director" });
			}
		});
		// A daemon thread, so the emulator does not keep the JVM alive after the tests.
		emulator.setDaemon(true);
		emulator.start();
		long until = System.currentTimeMillis() + 30000;
		// screen() also copies Engine.instance into engine, so engine is set once a screen shows;
		// the wait gives up after 30 seconds.
		while ((Engine.instance == null || screen() == null) && System.currentTimeMillis() < until)
		{
			Thread.sleep(20);
		}
		// From here on frames run only when a test calls frame(); the pause gives the loop's
		// thread time to stop before the first one.
		engine.stop();
		Thread.sleep(300);
		// Every frame then counts as 40 ms of game time, so 25 frames are one second.
		Clock.delta = 40;
		waitFor("the title page", new Check()
		{
			public boolean done()
			{
				return screen() instanceof MenuScreen && !screen().paused && MenuScreen.state == 0;
			}
		}, 500);
	}

	protected interface Check
	{
		boolean done();
	}

	protected static Screen screen()
	{
		// Reads the engine's private screen field through reflection, and refreshes engine on
		// every call.
		engine = Engine.instance;
		try
		{
			Field field = Engine.class.getDeclaredField("screen");
			field.setAccessible(true);
			return (Screen) field.get(engine);
		}
		catch (Exception reason)
		{
			throw new RuntimeException(reason);
		}
	}

	protected static void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			engine.frame();
		}
	}

	protected static void waitFor(String what, Check check, int maxFrames)
	{
		// The check runs before each frame, so a condition that already holds costs no frame;
		// after maxFrames frames it fails.
		for (int i = 0; i < maxFrames; i++)
		{
			if (check.done())
			{
				return;
			}
			engine.frame();
		}
		throw new AssertionError("no " + what + " after " + maxFrames + " frames");
	}

	protected static void press(int x, int y)
	{
		// The canvas is 240x320 portrait with the game turned on it: game x becomes canvas y, and
		// canvas x is 240 - game y. PAUSE (306, 10) lands at canvas (230, 306).
		engine.pointerPressed(240 - y, x);
		// Two frames let the game take the event in before the next one comes.
		frames(2);
	}

	protected static void release(int x, int y)
	{
		engine.pointerReleased(240 - y, x);
		frames(2);
	}

	protected static void tap(int x, int y)
	{
		press(x, y);
		release(x, y);
	}

	protected static Object field(Object owner, String name)
	{
		try
		{
			// Searches the object's class, then each superclass, and takes the first field of that
			// name, private ones included.
			for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			{
				for (Field field : type.getDeclaredFields())
				{
					if (field.getName().equals(name))
					{
						field.setAccessible(true);
						return field.get(owner);
					}
				}
			}
			throw new NoSuchFieldException(name);
		}
		catch (Exception reason)
		{
			throw new RuntimeException(reason);
		}
	}

	protected static void waitForState(final int state)
	{
		waitFor("menu state " + state, new Check()
		{
			public boolean done()
			{
				return screen() instanceof MenuScreen && !screen().paused && MenuScreen.state == state;
			}
		}, 1000);
	}

	// The item in the frame of the menu list.
	protected static int listItem()
	{
		ListMenu list = (ListMenu) field(screen(), "listMenu");
		return list.ids[list.top];
	}

	// Turns the menu list to the item and runs it.
	protected static void choose(int item)
	{
		// The list wraps, so eight forward taps reach any item of a list up to nine long; after
		// that the item counts as missing.
		for (int i = 0; i < 8 && listItem() != item; i++)
		{
			tap(LIST_FORWARD[0], LIST_FORWARD[1]);
		}
		if (listItem() != item)
		{
			throw new AssertionError("no item " + item + " in the menu list");
		}
		tap(LIST_FRAME[0], LIST_FRAME[1]);
	}

	// From the title page to the menu list, with the sound on.
	protected static void toMenuList()
	{
		tap(160, 100);
		waitForState(2);
		tap(SOUND_ON[0], SOUND_ON[1]);
		waitForState(4);
	}

	// A saved game at a level with savings, as the level saves it, then the menu list.
	protected static void savedGame(int level, int savings)
	{
		// Settings is made first because its constructor reads storage, which would overwrite the
		// values set below.
		Settings saved = new Settings();
		Settings.noSavedGame = false;
		Settings.level = level;
		Settings.stage = 0;
		Settings.score = savings;
		Settings.lives = 0;
		Settings.coins = 0;
		Settings.time = 0;
		Settings.bonus = 0;
		saved.storeItem(1);
		backToMenuList();
	}

	// Shows the menu list, as quitting a round does.
	protected static void backToMenuList()
	{
		Director.showScreen((short) 1);
		frames(1);
		waitForState(4);
	}

	protected static LevelScene level()
	{
		return (LevelScene) screen();
	}

	protected static void waitForPhase(final int phase, int maxFrames)
	{
		waitFor("level phase " + phase, new Check()
		{
			public boolean done()
			{
				return screen() instanceof LevelScene && !screen().paused && level().phase == phase;
			}
		}, maxFrames);
	}

	protected static void put(int ingredient)
	{
		tap(ingredient(ingredient)[0], ingredient(ingredient)[1]);
	}

	// Taps the mat until the dish on it rolls onto the belt; returns the plate.
	protected static Plate roll()
	{
		Plate[] plates = level().items;
		boolean[] free = new boolean[plates.length];
		for (int i = 0; i < plates.length; i++)
		{
			free[i] = plates[i].getState(0) == 5;
		}
		// At most 100 taps, each running four frames.
		for (int i = 0; i < 100 && Slot.count() > 0; i++)
		{
			tap(MAT[0], MAT[1]);
		}
		assertEquals("the dish rolled", 0, Slot.count());
		// The plate that was free before and no longer is took the dish; if several did, the first
		// one is returned.
		for (int i = 0; i < plates.length; i++)
		{
			if (free[i] && plates[i].getState(0) != 5)
			{
				return plates[i];
			}
		}
		throw new AssertionError("no plate leaves the mat");
	}

	protected static void waitForMat()
	{
		waitFor("a free plate", new Check()
		{
			public boolean done()
			{
				return !Plate.isActive();
			}
		}, 200);
	}

	// Where things are, in game space.
	protected static final int[] SOUND_ON = { 108, 130 };
	protected static final int[] SOUND_OFF = { 212, 130 };
	protected static final int[] LIST_BACK = { 60, 220 };
	protected static final int[] LIST_FORWARD = { 260, 220 };
	protected static final int[] LIST_FRAME = { 160, 220 };
	protected static final int[] MAT = { 40, 203 };
	protected static final int[] PAUSE = { 306, 10 };

	protected static int[] ingredient(int k)
	{
		// Two rows of five buttons, 32 apart and 38 down: ingredient 7 is at (160, 217).
		return new int[] { 96 + 32 * (k % 5), 179 + 38 * (k / 5) };
	}
}
