package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: sets the game going and switches its screens.
// Screen ids: 9 the level, 12 the tutorial, any other a MenuScreen entered in that state
// (1 the menu list, 7 the title page the game starts on).
public class Director extends MIDlet
{
	private static short nextScreen;

	protected void startApp()
	{
		// A second startApp, such as after a pause, keeps the running game.
		if (Engine.instance != null)
		{
			return;
		}
		Engine.defaultDevice = new BitStream("unnamed");
		Registry.store = new Settings();
		SpriteCache cache = SpriteCache.getInstance();
		cache.setSourceIds(new int[] { 1025, 1026 });
		cache.setCurrentId(1024);
		ProgressBar bar = ProgressBar.getInstance();
		bar.setFillColor(0xE8D8B0);
		bar.setBarColors(0x603018, 0xD06020);
		bar.setTextPosition(0, 2);
		bar.setFlags(0, false, true, false, true, true);
		Engine engine = new Engine();
		// Requested before the engine starts, so its first frame switches to the title page.
		showScreen((short) 7);
		Display.getDisplay(this).setCurrent(engine);
		engine.start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		Engine.instance.stop();
		AudioHelper.stop();
	}

	// The switch happens at the start of the next frame, after the running one is over.
	public static void showScreen(short id)
	{
		nextScreen = id;
	}

	static Screen switchScreen(Screen current)
	{
		// 0 means no switch is pending, so 0 cannot be used as a screen id.
		if (nextScreen == 0)
		{
			return current;
		}
		if (current != null)
		{
			// The old screen is released before the new one is built.
			current.release();
		}
		short id = nextScreen;
		// Cleared before the new screen is built, so its constructor can request another switch.
		nextScreen = 0;
		switch (id)
		{
			case 9:
				return new LevelScene();
			case 12:
				return new Tutorial();
			default:
				return new MenuScreen(id);
		}
	}
}
