/*
 * Runs a frame loop on its own thread: each pass stores the elapsed time in Clock.delta, updates
 * the current screen and draws it, or the progress bar while it is paused, into a kept 240 by 320
 * picture that paint copies out. Pointer and key callbacks feed Events, SpriteManager and
 * Controls.inputState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The canvas and its frame loop. Each frame runs the current screen and draws it into a
// picture that is kept between frames: the screens draw only what changes.
public class Engine extends Canvas implements Runnable
{
	public static Engine instance;
	public static BitStream defaultDevice;

	/**
	 * Milliseconds per frame; 40 is 25 frames a second.
	 */
	private static int frameLimit = 40;

	private final Image picture;
	private Screen screen;
	private Thread thread;

	public Engine()
	{
		instance = this;
		BitStream.input = this;
		setFullScreenMode(true);
		picture = Image.createImage(240, 320);
		SpriteManager.initSlots();
	}

	public void setFrameRate(int framesPerSecond)
	{
		// For example, 20 frames a second gives 50 ms; a rate of 0 throws ArithmeticException.
		frameLimit = 1000 / framesPerSecond;
	}

	public void refresh()
	{
		repaint();
	}

	public void start()
	{
		thread = new Thread(this);
		thread.start();
	}

	public void stop()
	{
		thread = null;
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		// stop clears thread, so the loop ends after its current pass.
		while (thread == Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			Clock.delta = (int) (now - last);
			last = now;
			frame();
			// A 15 ms frame under a 40 ms limit sleeps 25 ms; a slower frame starts the next one
			// at once.
			long rest = frameLimit - (System.currentTimeMillis() - now);
			if (rest > 0)
			{
				try
				{
					Thread.sleep(rest);
				}
				catch (InterruptedException ignored)
				{
				}
			}
		}
	}

	void frame()
	{
		SpriteManager.tick();
		screen = Director.switchScreen(screen);
		screen.updateFrame();
		Graphics g = picture.getGraphics();
		if (screen.paused)
		{
			ProgressBar.getInstance().paint(g);
		}
		else
		{
			screen.draw(g);
		}
		repaint();
		// Waits for paint, so the picture is copied out before the next frame draws into it.
		serviceRepaints();
	}

	protected void paint(Graphics g)
	{
		g.drawImage(picture, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void pointerPressed(int x, int y)
	{
		Events.add(1, x, y);
		SpriteManager.dispatchEvent(0, x, y, true, false, null);
	}

	protected void pointerDragged(int x, int y)
	{
		Events.add(2, x, y);
		SpriteManager.dispatchEvent(0, x, y, true, true, null);
	}

	protected void pointerReleased(int x, int y)
	{
		Events.add(3, x, y);
		SpriteManager.dispatchEvent(0, x, y, false, false, null);
	}

	protected void keyPressed(int keyCode)
	{
		press((byte) getGameAction(keyCode));
	}

	protected void keyReleased(int keyCode)
	{
		release((byte) getGameAction(keyCode));
	}

	public void press(byte key)
	{
		Controls.inputState.set(key, true);
	}

	public void release(byte key)
	{
		Controls.inputState.set(key, false);
	}
}
