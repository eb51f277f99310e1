package unnamed;

import javax.microedition.lcdui.Graphics;

// A screen of the game: its layers, drawn in order, and the three stages it is built in.
// Each stage counts down: its first call sets the counter, every call after it counts one
// step down, and the stage is over when the counter is back at 0. The screen stays paused
// until the frame after the last step, and the canvas shows the loading bar meanwhile.
public abstract class Screen extends Clock
{
	public Clock[] children = new Clock[0];
	protected int[] rect = new int[5];
	protected Actor background;
	protected Actor splash;
	protected Form titleLayer;
	protected Form scoreForm;
	protected StringTable texts;
	protected Engine canvas;
	protected int scrollStep;
	protected boolean paused = true;
	protected boolean awaitingInput;
	protected int loadStep;
	protected int levelStep;
	protected int uiStep;
	private int stage;

	public Screen()
	{
		this.texts = SpriteCache.getInstance().frameData;
		this.canvas = Engine.instance;
	}

	public abstract void updateLoadStep();

	public abstract void updateLevelStep();

	public abstract void updateUiStep();

	public void updateFrame()
	{
		scrollStep = delta;
		if (paused)
		{
			handlePaused();
		}
		else
		{
			checkState();
			updateTick();
		}
	}

	/**
	 * One step of the current stage per frame. If the count was 0 before the step and positive
	 * after, this was the stage's first call and sets the bar's maximum; any other call moves the
	 * bar one. Past stage 2 the screen unpauses and the bar is reset.
	 */
	protected void handlePaused()
	{
		ProgressBar bar = ProgressBar.getInstance();
		int before = stepsLeft();
		switch (stage)
		{
			case 0:
				updateLoadStep();
				break;
			case 1:
				updateLevelStep();
				break;
			case 2:
				updateUiStep();
				break;
			default:
				paused = false;
				bar.reset();
				return;
		}
		int left = stepsLeft();
		// E.g. a stage that sets its count to 3 sets the maximum 3, then three more calls bring it
		// to 0. A stage that leaves 0 on its first call ends at once.
		if (before == 0 && left > 0)
		{
			bar.setMaximum(left);
		}
		else
		{
			bar.increment();
		}
		if (left == 0)
		{
			stage++;
		}
	}

	private int stepsLeft()
	{
		return stage == 0 ? loadStep : stage == 1 ? levelStep : uiStep;
	}

	protected void checkState()
	{
		Input.getInstance().update();
	}

	/**
	 * Only active layers update, in list order.
	 */
	protected void updateTick()
	{
		Clock[] layers = children;
		for (int i = 0; i < layers.length; i++)
		{
			if (layers[i].active)
			{
				layers[i].update();
			}
		}
	}

	/**
	 * Layers paint first, then the screen itself on top.
	 */
	public void draw(Graphics g)
	{
		Clock[] layers = children;
		for (int i = 0; i < layers.length; i++)
		{
			if (layers[i].active)
			{
				layers[i].paint(g);
			}
		}
		paint(g);
	}

	// A layer's id is its place in the list.
	public void addLayer(Clock layer)
	{
		// A new array replaces the list, so a loop already walking the old one is not disturbed.
		Clock[] layers = new Clock[children.length + 1];
		System.arraycopy(children, 0, layers, 0, children.length);
		layer.setId(children.length);
		layers[children.length] = layer;
		children = layers;
	}

	/**
	 * An unknown layer changes nothing. The layers after the removed one are renumbered, so ids
	 * stay list positions.
	 */
	public void removeLayer(Clock layer)
	{
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] == layer)
			{
				Clock[] layers = new Clock[children.length - 1];
				System.arraycopy(children, 0, layers, 0, i);
				System.arraycopy(children, i + 1, layers, i, layers.length - i);
				for (int k = i; k < layers.length; k++)
				{
					layers[k].setId(k);
				}
				children = layers;
				return;
			}
		}
	}
}
