package unnamed;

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
		emulator.setDaemon(true);
		emulator.start();
		long until = System.currentTimeMillis() + 30000;
		while ((Engine.instance == null || screen() == null) && System.currentTimeMillis() < until)
		{
			Thread.sleep(20);
		}
		engine.stop();
		Thread.sleep(300);
		Clock.delta = 40;
		waitFor("the title page", new Check()
		{
			public boolean done()
			{
				return screen() instanceof GameScreen && !screen().paused && GameScreen.state == 0;
			}
		}, 500);
	}

	protected interface Check
	{
		boolean done();
	}

	protected static Screen screen()
	{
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
		engine.pointerPressed(240 - y, x);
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
}
