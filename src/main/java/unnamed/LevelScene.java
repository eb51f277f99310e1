/*
 * Builds a level screen in three countdown sequences, then drives one level after another through
 * a phase number read by updateFrame. updateLoadStep, updateLevelStep and updateUiStep each do one
 * step per call. Their case 0 jumps to the highest case and every later case decrements, so
 * high-numbered cases run first and lower cases can use the layers those created. Once the UI is
 * assembled, phase runs caption, slide-in, timed round, pause menu, slide-out, result screen and
 * level change, then loops back to the caption. Public static fields hold level progress:
 * initState copies them from Settings and saveProgress writes them back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Level screen: built up in load steps, then runs the timed round and the
 * transitions between levels.
 */
public class LevelScene extends Screen
{
	protected Actor menuLayer;
	protected Actor hudLayer;
	protected Belt mapLayer;
	/**
	 * One Customer per column reported by Customer.getColumnCount after layoutColumns(9); created
	 * in level step 8.
	 */
	protected Customer[] bubbles;
	protected Actor boardLayer;
	/**
	 * Four holders that take ingredients tapped on the board; findCombo reads their symbols.
	 */
	protected Slot[] slots;
	/**
	 * Ten plates, one per belt position; index arithmetic elsewhere wraps with % 10 to match this
	 * length.
	 */
	protected Plate[] items;
	protected Actor bonusLayer;
	protected Actor counterLayer;
	protected Actor leftPanel;
	protected Actor rightPanel;
	protected LevelMenu textPanel;
	protected Form summaryPanel;
	protected Form buttonPanel;
	protected UpgradePanel resultScreen;
	protected Actor messageLayer;
	protected Form messageText;

	protected Input input;

	/**
	 * Sprite ids for the bonus button, indexed by bonusIndex, so bonusIndex must stay within 0..4;
	 * paired entry by entry with bonusCodes.
	 */
	protected static final int[] bonusIds =
	{ 6151, 6152, 6153, 6154, 6155 };

	protected static final int[] bonusCodes =
	{ 6145, 6146, 6147, 6148, 6149 };

	
	/**
	 * Coins charged when an ingredient's stock reaches zero, indexed by which of the four holders
	 * took the last item; every entry is 100.
	 */
	protected static final int[] slotPenalties = new int[]
	{100,100,100,100,100,100,100,100,100};

	/**
	 * Indexed by stageIndex + levelIndex + difficulty, clamped to the last entry; ingredient slots
	 * 0 through this value stay stocked. Example: sum 0 gives 2, so slots 0, 1 and 2 are active.
	 */
	protected static final int[] levelCounts =
	{ 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 7, 7, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
			8, 8, 8, 8, 8 };
	
	/**
	 * Target net coins for a level, indexed by levelIndex + stageIndex and clamped to the last
	 * entry; for example sum 2 needs 1450.
	 */
	protected static final int[] levelPrices =
	{ 715, 1050, 1450, 1800, 2070, 2700, 3100, 3600,
			4050, 4350, 4800, 5050, 5500, 5600, 5600, 5750, 6000, 6000, 6100,
			6200, 6200, 6300, 6400, 6400, 6550, 6750, 6750, 6750, 6750, 6750 };

	/**
	 * Recipes as multisets of slot symbols; findCombo searches only the first rows allowed by
	 * Customer.bonusRange and yields the row index, or 22 when nothing fits.
	 */
	public static final int[][] comboTable = new int[][]
	{
	{ 0, 1 },
			{ 0, 2 },
			{ 0, 1, 3 },
			{ 0, 1, 2, 3 },
			{ 0, 1, 4 },
			{ 0, 1, 2, 4 },
			{ 0, 5 },
			{ 0, 4, 5 },
			{ 0, 6 },
			{ 0, 7 },
			{ 0, 2, 2 },
			{ 0, 7, 7 },
			{ 0, 8 },
			{ 0, 1, 3, 8 },
			{ 0, 2, 2, 4 },
			{ 0, 1, 2, 8 },
			{ 0, 1, 6 },
			{ 0, 1, 3, 5 },
			{ 0, 2, 7 },
			{ 0, 1, 2, 7 }
	};

	/**
	 * -1 until ui step 1 sets 0; then 0 intro setup, 1 caption, 2 slide-in, 3 round, 4 pause menu,
	 * 5 slide-out, 6 result screen, 7 and 8 pass or fail, 9 reset, 13 game over, 14 after the last
	 * level.
	 */
	protected int phase;
	/**
	 * Pause menu state read by handleButtons: 4 main list, 10 waiting for pauseFlag to clear, 12
	 * quit confirmation.
	 */
	protected int buttonState;

	public static int levelIndex;
	public static int stageIndex;
	public static int bonusIndex;
	public static int bonusLevel;
	public static int bonusBoost;
	public static int difficulty;
	public static int savedScore;
	public static int coinsEarned;
	public static int coinsLost;
	public static int targetScore;
	/**
	 * Set whenever coin totals change; updateRunning refreshes the coin labels once and clears it.
	 */
	public static boolean scoreDirty;
	/**
	 * Raised outside this class while the result screen is up; phase 6 waits for it.
	 */
	public static boolean levelDone;
	public static boolean pauseFlag;
	/**
	 * Remaining stock per ingredient slot 0..8; slot 0 starts at 20, other active slots at 10,
	 * inactive ones at 0.
	 */
	protected int[] slotCounts;
	/**
	 * Cache flag for findCombo; any change to the holders must clear it so the next tap
	 * re-evaluates.
	 */
	protected boolean comboFound;
	protected boolean comboActive;
	protected int comboIndex;
	/**
	 * Round length and time used, both in milliseconds accumulated from delta.
	 */
	protected int timeLimit;
	protected int elapsed;
	/**
	 * Intro and outro motion per moving group: scoreBase is the start offset in thousandths of a
	 * pixel, moveSpeed and moveAccel the per-millisecond rates, scoreValues the resulting pixel
	 * offsets.
	 */
	protected int[] moveSpeed;
	/**
	 * Milliseconds spent in the current caption, slide-in or slide-out phase, reset to 0 before
	 * each.
	 */
	protected int progress;
	protected int[] moveAccel;
	protected int[] scoreValues;
	protected int[] scoreBase;

	public LevelScene()
	{
		// initState must run before anything reads the static level fields or slotCounts that the
		// step methods use.
		initState();
		canvas.setFrameRate(25);
		Tutorial.running = false;
		this.awaitingInput = false;
	}

	/**
	 * Loads the shared layers one per call: 0 creates the splash and jumps to 14, then 14 down to
	 * 1 create the menu, hud, belt, board and counter layers and the two side panels, placing
	 * sprites by the ids given.
	 */
	public void updateLoadStep()
	{
		switch (loadStep)
		{
			case 0:
			{
				splash = new Actor();
				// Setting 14 here makes the next calls run 14, 13 and so on, each case counting
				// down by one.
				loadStep = 14;
				splash.setSpriteSet(6);
				splash.setActive(false);
				canvas.refresh();
				break;
			}
			case 1:
			{
				rightPanel = new Actor();
				rightPanel.setSpriteSet(1);
				rightPanel.place(8203, 8194, 0, 160, 120);
				rightPanel.setMirrored(0);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 2:
			{
				leftPanel = new Actor();
				leftPanel.setSpriteSet(1);
				leftPanel.place(8203, 8194, 0, 160, 120);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 3:
			{
				// Needs boardLayer from step 11 and counterLayer from step 6, both created by
				// earlier, higher-numbered steps.
				this.boardLayer.getRect(1, rect, 4);
				this.counterLayer.place(8207, 8198, 1, rect[0] + rect[2] / 2,
						rect[1] + rect[3] / 2);
				this.counterLayer.setActive(false);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 4:
			{
				this.counterLayer.place(4108, 4101, 0, 320, 0);
				this.counterLayer.setPhase(2);
				this.counterLayer.setActive(false);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 5:
			{
				this.boardLayer.getRect(3, rect, 10);
				this.counterLayer.place(8202, 8193, 0, rect[0] / 2, 240);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 6:
			{
				// Created here so steps 5 to 3 can place more sprites on it; its fill rect 0 is
				// the time bar.
				this.counterLayer = new Actor();
				this.counterLayer.setSpriteSet(4);
				this.counterLayer.place(4109, 4102, 0, 160, 0);
				this.counterLayer.initFillRects(1);
				this.counterLayer.getRect(0, rect, 0);
				// Zero width: the bar starts empty and updateRunning sets its width each frame.
				rect[2] = 0;
				this.counterLayer.setFillRect(0, rect, 7518917);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 7:
			{
				// One sprite at each of the nine ingredient positions in board rect group 3.
				for (int index = 0; index < 9; index++)
				{
					this.boardLayer.getRect(3, rect, index);
					this.boardLayer.place(7196, 7181, 1, rect[0], rect[1]);
				}
				loadStep--;
				canvas.refresh();
				break;
			}
			case 8:
			{
				this.boardLayer.place(8205, 8196, 8, 160, 120);
				this.boardLayer.getRect(3, rect, 10);
				this.boardLayer.moveTo(1, rect[0] / 2, 240);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 9:
			{
				this.boardLayer.place(8205, 8196, 9, 160, 120);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 10:
			{
				this.boardLayer.place(8206, 8197, 1, 0, 240);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 11:
			{
				// boardLayer is created here, before steps 10 to 7 and the counter steps that read
				// its rectangles.
				this.boardLayer = new Actor();
				this.boardLayer.setSpriteSet(13);
				this.boardLayer.place(8201, 8192, 1, 160, 120);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 12:
			{
				this.mapLayer = new Belt();
				Belt.init();
				loadStep--;
				canvas.refresh();
				break;
			}
			case 13:
			{
				this.hudLayer = new Actor();
				this.hudLayer.setSpriteSet(1);
				this.hudLayer.place(8201, 8192, 0, 160, 120);
				loadStep--;
				canvas.refresh();
				break;
			}
			case 14:
			{
				this.menuLayer = new Actor();
				this.menuLayer.setSpriteSet(1);
				this.menuLayer.place(8204, 8195, 0, 160, 120);
				loadStep--;
				canvas.refresh();
				break;
			}
		}
	}

	/**
	 * Does nothing; this class draws in draw.
	 */
	public void paint(Graphics graphics)
	{
	}

	/**
	 * During phase 1 the layer stack is skipped and only the two closed panels plus the level
	 * caption are drawn, and only while progress is still 0; every other phase draws the stacked
	 * layers through super.draw.
	 */
	public void draw(Graphics graphics)
	{
		if (this.phase == 1)
		{
			// level caption drawn over the closed panels before the intro starts
			if (this.progress == 0)
			{
				graphics.setClip(0, 0, 240, 320);
				this.leftPanel.paint(graphics);
				this.rightPanel.paint(graphics);
				SpriteCache renderer = SpriteCache.getInstance();
				renderer.show(0);
				// Anchor 17 is Graphics.HCENTER | Graphics.TOP; the level line sits two font
				// heights right of 120 and the target line one height left, both at 160.
				renderer.painter.drawString(graphics, new StringBuffer(String.valueOf(texts.getString(45))).append(levelIndex + 1).toString(),
						120 + renderer.painter.getHeight() * 2, 160, 17);
				renderer.painter.drawString(graphics, new StringBuffer(String.valueOf(texts.getString(48))).append(":   ").append(targetScore).toString(),
						120 - renderer.painter.getHeight(), 160, 17);
			}
		}
		else
		{
			super.draw(graphics);
		}
	}

	/**
	 * Builds per-level objects one per call: case 0 lays out customer columns and jumps to 8, then
	 * 8 down to 1 create customers, the plate array and plates, slot rectangles and the holder
	 * array, the holders, the bonus button, the result screen and the message box.
	 */
	public void updateLevelStep()
	{
		switch (levelStep)
		{
			case 0:
			{
				Customer.refreshLevel();
				Customer.layoutColumns(9);
				Customer.setPaused(false);
				// The array size comes from the column layout just made, so it must follow
				// layoutColumns.
				this.bubbles = new Customer[Customer.getColumnCount()];
				levelStep = 8;
				canvas.refresh();
				break;
			}
			case 1:
			{
				this.messageLayer = new Actor();
				this.messageLayer.setSpriteSet(1);
				this.messageLayer.place(4104, 4097, 27, 160, 120);
				this.messageLayer.setActive(false);
				this.messageLayer.getRect(0, rect, 1);
				this.messageText = new Form();
				this.messageText.setAlignment(1);
				this.messageText.addLabel(texts.getString(74), rect[0], rect[1],
						rect[2], rect[3]);
				this.messageText.setActive(false);
				this.messageText.setLocked(false);
				levelStep--;
				canvas.refresh();
				break;
			}
			case 2:
			{
				this.resultScreen = new UpgradePanel();
				this.resultScreen.onShow(false);
				this.resultScreen.setLocked(false);
				levelStep--;
				canvas.refresh();
				break;
			}
			case 3:
			{
				this.bonusLayer = new Actor();
				this.bonusLayer.setSpriteSet(2);
				this.boardLayer.getRect(3, rect, 10);
				// The bonus button sits at x + width + half of x of board rect entry 10,
				// vertically centred in it; bonusIndex picks the sprite.
				this.bonusLayer.place(bonusIds[bonusIndex],
						bonusCodes[bonusIndex], 4, rect[0] + rect[2] + rect[0]
								/ 2, rect[1] + rect[3] / 2);
				this.bonusLayer.place(6150, 6144, 0, rect[0] + rect[2]
						+ rect[0] / 2, rect[1] + rect[3] / 2);
				levelStep--;
				canvas.refresh();
				break;
			}
			case 4:
			{
				for (int index = 0; index < slots.length; index++)
				{
					slots[index] = new Slot();
				}
				levelStep--;
				canvas.refresh();
				break;
			}
			case 5:
			{
				rect = boardLayer.getRects(1);
				Slot.setRects(rect);
				rect = boardLayer.getRects(3);
				Slot.setCosts(rect);
				if (stageIndex + levelIndex + difficulty < levelCounts.length)
				{
					// Board value 3 is the active-slot table value, clamped as in resetLevelState.
					this.boardLayer.setValue(3, levelCounts[stageIndex + levelIndex + difficulty]);
				}
				else
				{
					this.boardLayer.setValue(3, levelCounts[levelCounts.length - 1]);
				}
				// The holder array is created in step 5 and filled in step 4; reversing them would
				// index an array not yet created.
				this.slots = new Slot[4];
				this.levelStep--;
				canvas.refresh();
				break;
			}
			case 6:
			{
				for (int index = 0; index < items.length; index++)
				{
					this.items[index] = new Plate(index);
				}
				levelStep--;
				canvas.refresh();
				break;
			}
			case 7:
			{
				// Created in step 7 before step 6 fills it with ten plates.
				this.items = new Plate[10];
				this.boardLayer.getRect(1, this.rect, 4);
				Plate.setBounds(this.rect);
				Plate.deactivate();
				this.levelStep--;
				canvas.refresh();
				break;
			}
			case 8:
			{
				for (int index = 0; index < bubbles.length; index++)
				{
					this.bubbles[index] = new Customer();
					this.bubbles[index].begin(index);
				}
				canvas.refresh();
				this.levelStep--;
				break;
			}
		}
	}

	/**
	 * Builds the HUD forms one per call: case 0 creates the ten-label score form and jumps to 4; 4
	 * stacks all layers, 3 creates the pause text panel, 2 the summary, and 1 the pause button
	 * list, which also ends loading by setting phase 0.
	 */
	public void updateUiStep()
	{
		switch (this.uiStep)
		{
			case 0:
			{
				this.scoreForm = new Form();
				this.scoreForm.setLayout(10);
				// Labels 0 to 8 show stock per ingredient slot, blank when empty; label 9 added
				// below holds the coin figure.
				for (int i = 0; i < 9; i++)
				{
					this.boardLayer.getRect(2, this.rect, i);
					if (this.slotCounts[i] == 0)
					{
						this.scoreForm.addLabel("", this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
					}
					else
					{
						this.scoreForm.addLabel(new StringBuffer().append(this.slotCounts[i]).toString(), this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
					}
					this.scoreForm.setStyle(i, 2);
				}
				this.counterLayer.getRect(1, this.rect, 0);
				this.scoreForm.addLabel(new StringBuffer().append(this.coinsEarned).toString(), this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
				this.scoreForm.setStyle(9, 1);
				this.scoreForm.setRightAligned(9, true);
				this.scoreForm.setActive(false);
				this.uiStep = 4;
				canvas.refresh();
				break;
			}
			case 1:
			{
				// A ListBase is held in a Form field; handleButtons later swaps it for a
				// ScrollPanel the same way.
				this.buttonPanel = new ListBase();
				this.buttonPanel.setImages(4105, 4098);
				this.buttonPanel.setLayout(1);
				this.textPanel.getRect(1, rect, 0);
				this.buttonPanel.addLabel(this.texts.getString(10), this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
				this.buttonPanel.setStyle(0, 0);
				this.textPanel.getRect(1, this.rect, 1);
				this.buttonPanel.setBounds(this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
				// Item ids of the pause list: 11 resumes, 49 opens the popup tracked through
				// pauseFlag, 28 opens the quit confirmation.
				int[] arr =
				{ 11, 49, 28 };
				this.buttonPanel.setCount(arr.length);
				this.buttonPanel.setItems(arr);
				this.buttonPanel.render();
				this.buttonPanel.setActive(false);
				addLayer(this.buttonPanel);
				addLayer(this.resultScreen);
				// Leaving phase -1 here starts the updateFrame phase machine, so every layer it
				// uses must already exist.
				this.phase = 0;
				this.uiStep--;
				canvas.refresh();
				break;
			}
			case 2:
			{
				this.summaryPanel = new Form();
				this.summaryPanel.setLayout(7);
				// Entries come in blocks of five starting at 5, 10 and 15 for the earned, lost and
				// target rows; the first two of a block place the caption, and the value label
				// goes half a row height lower with the block's width and height.
				this.rect = this.textPanel.getRects(0);
				this.summaryPanel.addLabel(new StringBuffer(String.valueOf(this.texts.getString(45))).append(this.levelIndex + 1).toString(), this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
				this.summaryPanel.setStyle(0, 0);
				this.summaryPanel.addLabel(new StringBuffer(String.valueOf(this.texts.getString(46))).append(" ...").toString(), this.rect[5], this.rect[6]);
				this.summaryPanel.setStyle(1, 1);
				this.summaryPanel.addLabel(new StringBuffer("$").append(this.coinsEarned).toString(), this.rect[5], this.rect[6] + this.rect[8] / 2, this.rect[7], this.rect[8]);
				this.summaryPanel.setStyle(2, 1);
				this.summaryPanel.setRightAligned(2, true);
				this.summaryPanel.addLabel(new StringBuffer(String.valueOf(this.texts.getString(47))).append(" ...").toString(), this.rect[10], this.rect[11]);
				this.summaryPanel.setStyle(3, 1);
				this.summaryPanel.addLabel(new StringBuffer("$").append(this.coinsLost).toString(), this.rect[10], this.rect[11] + this.rect[13] / 2, this.rect[12], this.rect[13]);
				this.summaryPanel.setStyle(4, 1);
				this.summaryPanel.setRightAligned(4, true);
				this.summaryPanel.addLabel(new StringBuffer(String.valueOf(this.texts.getString(48))).append(" ...").toString(), this.rect[15], this.rect[16]);
				this.summaryPanel.setStyle(5, 1);
				this.summaryPanel.addLabel(new StringBuffer("$").append(this.targetScore).toString(), this.rect[15], this.rect[16] + this.rect[18] / 2, this.rect[17], this.rect[18]);
				this.summaryPanel.setStyle(6, 1);
				this.summaryPanel.setRightAligned(6, true);
				this.summaryPanel.setActive(false);
				addLayer(this.summaryPanel);
				this.uiStep--;
				canvas.refresh();
				break;
			}
			case 3:
			{
				this.textPanel = new LevelMenu();
				this.textPanel.setLocked(false);
				this.textPanel.setActive(false);
				this.textPanel.setPopupVisible(true);
				addLayer(this.textPanel);
				this.uiStep--;
				canvas.refresh();
				break;
			}
			case 4:
			{
				// The add order below is the stacking order; the side panels go last so they sit
				// above the play layers, and buttonPanel and resultScreen added in step 1 end up
				// above them.
				addLayer(this.menuLayer);
				addLayer(this.hudLayer);
				addLayer(this.mapLayer);
				for (int i = 0; i < this.bubbles.length; i++)
				{
					addLayer(this.bubbles[i]);
				}
				addLayer(this.boardLayer);
				for (int i = 0; i < this.slots.length; i++)
				{
					addLayer(this.slots[i]);
				}
				for (int i = 0; i < this.items.length; i++)
				{
					addLayer(this.items[i]);
				}
				addLayer(this.bonusLayer);
				addLayer(this.counterLayer);
				addLayer(this.scoreForm);
				addLayer(this.messageLayer);
				addLayer(this.messageText);
				addLayer(this.leftPanel);
				addLayer(this.rightPanel);
				this.uiStep--;
				canvas.refresh();
				break;
			}

		}
	}

	/**
	 * Copies the saved level fields out of Settings into the statics, in the pairs saveProgress
	 * writes back; coins are cleared before resetLevelState so nothing is banked into savedScore,
	 * and phase stays -1 until the UI steps finish.
	 */
	protected void initState()
	{
		if (this.input == null)
			this.input = Input.getInstance();
		levelIndex = Settings.level;
		stageIndex = Settings.stage;
		bonusBoost = Settings.lives;
		bonusIndex = Settings.coins;
		bonusLevel = Settings.time;
		difficulty = Settings.bonus;
		savedScore = Settings.score;
		this.coinsEarned = 0;
		this.coinsLost = 0;
		this.slotCounts = new int[9];
		this.phase = -1;
		resetLevelState();
	}

	/**
	 * Prepares a round from levelIndex, stageIndex and difficulty: target, ingredient stock and
	 * time limit. It first banks the last round's net coins into savedScore, so it must run before
	 * anything else clears the coin totals.
	 */
	protected void resetLevelState()
	{
		if (levelIndex + stageIndex < levelPrices.length)
			targetScore = levelPrices[levelIndex + stageIndex];
		else
			targetScore = levelPrices[levelPrices.length - 1];
		// Example: 900 earned and 200 lost add 700 to savedScore before both are reset.
		savedScore += this.coinsEarned - this.coinsLost;
		this.coinsEarned = 0;
		this.coinsLost = 0;
		for (int i = 0; i < this.slotCounts.length; i++)
		{
			if (stageIndex + levelIndex + difficulty < levelCounts.length)
			{
				// Slots 0 through the table value are stocked; past the table end all nine are.
				if (i < levelCounts[stageIndex + levelIndex + difficulty] + 1)
					this.slotCounts[i] = 10;
				else
					this.slotCounts[i] = 0;
			}
			else
				this.slotCounts[i] = 10;
		}
		// Slot 0 is always set to 20 afterwards, overriding the 10 the loop gave it.
		this.slotCounts[0] = 20;
		this.comboFound = false;
		// Each level+stage step adds 10 s, capped at 3 minutes: sum 5 gives 110000 ms, and sum 12
		// already reaches the 180000 cap.
		this.timeLimit = 60000 + (levelIndex + stageIndex) * 10000;
		if (this.timeLimit > 180000)
		{
			this.timeLimit = 180000;
		}
		this.elapsed = 0;
		scoreDirty = true;
		this.comboActive = true;
	}

	/**
	 * Phase 0 handler. Calls made while paused fill the motion arrays; the first call made while
	 * not paused moves on to phase 1 without touching them.
	 */
	public void startIntro()
	{
		if (this.paused)
		{
			this.scoreValues = new int[5];
			this.scoreBase = new int[5];
			this.moveAccel = new int[5];
			this.moveSpeed = new int[5];
			// Group 0 starts one counter height away, group 2 one hud height away, group 1 halfway
			// between, and the panels 3 and 4 use plus and minus 160 px.
			this.scoreBase[0] = this.counterLayer.getHeight(0) * 1000;
			this.scoreBase[2] = this.hudLayer.getHeight(0) * 1000;
			this.scoreBase[3] = 160000;
			this.scoreBase[4] = -160000;
			this.scoreBase[1] = (this.scoreBase[2] + this.scoreBase[0]) / 2;
			// speed and deceleration chosen so each offset reaches zero after 1000 ms
			for (int i = 0; i < 5; i++)
			{
				// With speed 2b and deceleration 2b/1000 per ms, the distance after 1000 ms is
				// 2b*1000 - b*1000 = b*1000; example b = 40000 gives 40 px at 0 ms, 10 px at 500
				// ms and 0 at 1000 ms.
				this.moveSpeed[i] = this.scoreBase[i] * 2;
				this.moveAccel[i] = -this.moveSpeed[i] / 1000;
			}
		}
		else
		{
			this.phase++;
		}
	}

	/**
	 * Resets the built layers for the next level after resetLevelState: empties the time bar,
	 * restocks ingredient labels, resets plates and holders, rewrites summary and bonus visuals,
	 * restarts customers and belt, and hides the score form and counter until the next slide-in
	 * shows them.
	 */
	public void refreshBoard()
	{
		// A zero rectangle gives the time bar fill no area.
		for (int i = 0; i < 4; i++)
		{
			this.rect[i] = 0;
		}
		this.counterLayer.setFillRect(0, this.rect, 0);
		// Same stock rule as resetLevelState, repeated here so the labels match the counts.
		for (int index = 0; index < this.slotCounts.length; index++)
		{
			if (stageIndex + levelIndex + difficulty < levelCounts.length)
			{
				if (index < levelCounts[stageIndex + levelIndex + difficulty] + 1)
				{
					if (index == 0)
						this.slotCounts[0] = 20;
					else
						this.slotCounts[index] = 10;
					this.scoreForm.setItem(index, new StringBuffer().append(this.slotCounts[index]).toString());
				}
				else
				{
					this.slotCounts[index] = 0;
					this.scoreForm.setItem(index, "");
				}
			}
			else
			{
				if (index == 0)
					this.slotCounts[0] = 20;
				else
					this.slotCounts[index] = 10;
				this.scoreForm.setItem(index, new StringBuffer().append(this.slotCounts[index]).toString());
			}
		}
		for (int i = 0; i < this.bubbles.length; i++)
		{
			Customer.setPaused(false);
		}
		for (int i = 0; i < this.items.length; i++)
		{
			this.items[i].reset();
		}
		for (int i = 0; i < this.slots.length; i++)
		{
			this.slots[i].reset();
		}
		this.summaryPanel.setItem(0, new StringBuffer(String.valueOf(this.texts.getString(45))).append(this.levelIndex + 1).toString());
		this.summaryPanel.setItem(2, new StringBuffer("$").append(this.coinsEarned).toString());
		this.summaryPanel.setItem(4, new StringBuffer("$").append(this.coinsLost).toString());
		this.summaryPanel.setItem(6, new StringBuffer("$").append(this.targetScore).toString());
		this.menuLayer.setValue(0, 0);
		if (stageIndex + levelIndex + difficulty < levelCounts.length)
		{
			this.boardLayer.setValue(3, levelCounts[stageIndex + levelIndex + difficulty]);
		}
		else
		{
			this.boardLayer.setValue(3, levelCounts[levelCounts.length - 1]);
		}
		this.boardLayer.setValue(0, 1);
		this.boardLayer.getRect(3, this.rect, 10);
		// Re-places the bonus sprite for the current bonusIndex at the spot used in level step 3.
		this.bonusLayer.setLayer(0, bonusIds[bonusIndex], bonusCodes[bonusIndex], 4, this.rect[0] + this.rect[2] + this.rect[0] / 2, this.rect[1] + this.rect[3] / 2);
		this.bonusLayer.setValue(1, bonusIndex + 1);
		this.textPanel.updateLevelInfo();
		this.textPanel.refreshItems();
		Customer.refreshLevel();
		Belt.init();
		if (this.items != null)
		{
			for (int i = 0; i < this.items.length; i++)
			{
				if (this.items[i] != null)
					this.items[i].reset();
			}
		}
		this.scoreForm.setActive(false);
		this.counterLayer.setActive(false);
		// Both totals are zero right after resetLevelState, so this shows 0.
		this.scoreForm.setItem(9, new StringBuffer().append(this.coinsEarned + this.coinsLost).toString());

	}

	/**
	 * Phase 2: advances progress by delta and slides the groups: the menu uses offset 0; hud, belt
	 * and customers offset 1; board, holders, plates and bonus offset 2, all moving to 0. The side
	 * panels move from 0 to +160 and -160 px. At 1000 ms it shows the running HUD and enters phase
	 * 3.
	 */
	public void animateIntro()
	{
		this.progress += this.delta;
		// Clamping puts the last frame exactly on the end positions and lets the == 1000 test
		// below fire.
		if (this.progress >= 1000)
		{
			this.progress = 1000;
		}
		for (int i = 0; i < 5; i++)
		{
			if (i < 3)
			{
				// Dividing by 1000000 converts the millionths of a pixel used here; the products
				// stay in int range while the layer heights stay under about 1000 px.
				this.scoreValues[i] = (this.scoreBase[i] * 1000 - (this.moveSpeed[i] * this.progress + this.moveAccel[i] * this.progress * this.progress / 2)) / 1000000;
			}
			else
			{
				// Panels: base 160000 gives 120 px at 500 ms and 160 px at 1000 ms.
				this.scoreValues[i] = (this.moveSpeed[i] * this.progress + this.moveAccel[i] * this.progress * this.progress / 2) / 1000000;
			}
		}
		this.menuLayer.setPos(0, this.scoreValues[0]);
		this.hudLayer.setPos(0, this.scoreValues[1]);
		this.mapLayer.setPos(0, this.scoreValues[1]);
		for (int i = 0; i < this.bubbles.length; i++)
		{
			this.bubbles[i].setPos(0, this.scoreValues[1]);
		}
		this.boardLayer.setPos(0, this.scoreValues[2]);
		for (int i = 0; i < this.slots.length; i++)
		{
			this.slots[i].setPos(0, this.scoreValues[2]);
		}
		for (int i = 0; i < this.items.length; i++)
		{
			this.items[i].setPos(0, this.scoreValues[2]);
		}
		this.bonusLayer.setPos(0, this.scoreValues[2]);
		this.leftPanel.setPos(this.scoreValues[3], 0);
		this.rightPanel.setPos(this.scoreValues[4], 0);
		if (this.progress == 1000)
		{
			AudioHelper.stop();
			this.menuLayer.setValue(0, 1);
			this.boardLayer.setValue(0, 2);
			this.counterLayer.setActive(true);
			this.scoreForm.setActive(true);
			this.leftPanel.setActive(false);
			this.rightPanel.setActive(false);
			this.phase++;
		}
	}

	/**
	 * Phase 5: runs the panel formula the other way, so the side panels close from plus and minus
	 * 160 px to 0 over 1000 ms, then hides the play layers, shows the result screen and enters
	 * phase 6.
	 */
	public void animateOutro()
	{
		this.progress += this.delta;
		if (this.progress >= 1000)
		{
			this.progress = 1000;
		}
		for (int i = 3; i < 5; i++)
		{
			this.scoreValues[i] = (this.scoreBase[i] * 1000 - (this.moveSpeed[i] * this.progress + this.moveAccel[i] * this.progress * this.progress / 2)) / 1000000;
		}
		this.leftPanel.setPos(this.scoreValues[3], 0);
		this.rightPanel.setPos(this.scoreValues[4], 0);
		if (this.progress == 1000)
		{
			AudioHelper.stop();
			this.phase = 6;
			// Cleared here so phase 6 waits for a fresh signal from the result screen.
			levelDone = false;
			this.menuLayer.setActive(false);
			this.hudLayer.setActive(false);
			this.mapLayer.setActive(false);
			this.boardLayer.setActive(false);
			this.bonusLayer.setActive(false);
			this.resultScreen.onShow(true);
			this.resultScreen.setLocked(true);
		}
	}
	/**
	 * Phase 13: on the first release it records the loss through Settings, marks that no game is
	 * saved, stores record 1 and leaves for screen 1.
	 */
	private void handleGameOver()
	{
		if (this.input.released[0])
		{
			Settings set = new Settings();
			set.onMiss(1);
			Settings.noSavedGame=true;
			set.storeItem(1);
			Director.showScreen((short) 1);
		}
	}
	/**
	 * Phase 14, reached after level index 29: the first release stores a new high score and swaps
	 * the message; since the score then equals highScore, the next release takes the else branch
	 * and closes the panels like a normal level end.
	 */
	private void handleLastLevel()
	{
		if (this.input.released[0])
		{
			RecordCache set = new Settings();
			if(savedScore+coinsEarned-coinsLost > Settings.highScore)
			{
				messageText.setText(texts.getString(73));
				Settings.highScore = savedScore+coinsEarned-coinsLost;
				set.storeItem(2);
			}
			else
			{
				this.phase = 5;
				AudioHelper.playTrack(1);
				this.messageLayer.setActive(false);
				this.messageText.setActive(false);
				this.leftPanel.setActive(true);
				this.rightPanel.setActive(true);
				this.progress = 0;
			}
		}
	}
	/**
	 * Opens the pause menu from a running round only: phase 4, refreshed summary, list shown in
	 * buttonState 4.
	 */
	public void startPlay()
	{
		if (this.phase == 3)
		{
			this.awaitingInput = true;
			this.phase = 4;
			this.counterLayer.setValue(2, 6);
			this.textPanel.setActive(true);
			this.summaryPanel.setItem(2, new StringBuffer("$").append(this.coinsEarned).toString());
			this.summaryPanel.setItem(4, new StringBuffer("$").append(this.coinsLost).toString());
			this.summaryPanel.setItem(6, new StringBuffer("$").append(this.targetScore).toString());
			this.summaryPanel.setActive(true);
			this.buttonPanel.setActive(true);
			this.buttonPanel.setLocked(true);
			this.buttonState = 4;
			AudioHelper.play();
			
		}
	}

	

	/**
	 * Phase 4: updates whichever panel is shown, reads the list selection only on release in
	 * states 4 and 12, then acts on the state.
	 */
	protected void handleButtons()
	{
		if (this.buttonPanel.isShown())
		{
			this.buttonPanel.tick();
			this.buttonPanel.update();
		}
		else if (this.textPanel.isShown())
		{
			this.textPanel.update();
		}
		int selected = -1;
		switch (this.buttonState)
		{
			// The fall-through lets states 12 and 4 share one selection read.
			case 12:
			case 4:
			{
				if (this.input.released[0])
				{
					selected = this.buttonPanel.getSelected();
				}
			}
		}
		switch (this.buttonState)
		{
			case 4:
			{
				switch (selected)
				{
					case 11:
					{
						// Resume returns to phase 3 with the round clock where it stopped, since
						// elapsed only grows in updateRunning.
						this.phase = 3;
						this.counterLayer.setValue(2, 0);
						this.textPanel.setActive(false);
						this.summaryPanel.setActive(false);
						this.buttonPanel.setActive(false);
						this.buttonPanel.setLocked(false);
						this.awaitingInput = false;
						AudioHelper.stop();
						break;
					}
					case 49:
					{
						this.buttonState = 10;
						// pauseFlag is cleared outside this class; state 10 polls it below to
						// bring the list back.
						pauseFlag = true;
						this.textPanel.setPopupVisible(false);
						this.textPanel.setLocked(true);
						this.summaryPanel.setActive(false);
						this.buttonPanel.setLocked(false);
						this.buttonPanel.setActive(false);
						break;
					}
					case 28:
					{
						// Quit confirmation: the list is removed and replaced by a ScrollPanel
						// with items 15 to leave and 16 to go back; layoutPanels then lifts
						// resultScreen above it.
						this.buttonState = 12;
						if (this.buttonPanel != null)
						{
							removeLayer(this.buttonPanel);
							this.buttonPanel = null;
						}
						this.buttonPanel = new ScrollPanel();
						this.buttonPanel.setImages(4104, 4097);
						this.buttonPanel.setButtonSheet(3085, 3078);
						this.buttonPanel.setLayout(2);
						this.buttonPanel.addLabel(0, 0, 0);
						this.buttonPanel.addLabel(20, 0, 0);
						this.buttonPanel.setStyle(1, 1);
						this.buttonPanel.enter(9);
						this.buttonPanel.setAlignment(1);
						this.buttonPanel.setText("");
						int[] arr =
						{ 15, 16 };
						this.buttonPanel.setCount(arr.length);
						this.buttonPanel.setItems(arr);
						this.buttonPanel.render();
						this.buttonPanel.setLocked(true);
						this.buttonPanel.setActive(true);
						addLayer(this.buttonPanel);
						layoutPanels();
						refreshRows();
						break;
					}
				}
				break;
			}
			case 10:
			{
				if (!pauseFlag)
				{
					this.buttonState = 4;
					this.textPanel.setPopupVisible(true);
					this.textPanel.setLocked(false);
					this.summaryPanel.setActive(true);
					this.buttonPanel.setLocked(true);
					this.buttonPanel.setActive(true);
				}
				break;
			}
			case 12:
			{
				switch (selected)
				{
					case 15:
					{
						Director.showScreen((short) 1);
						AudioHelper.stop();
						break;
					}
					case 16:
					{
						// Rebuilds the pause list as ui step 1 did, since choosing 28 removed it.
						this.buttonState = 4;
						if (this.buttonPanel != null)
						{
							removeLayer(this.buttonPanel);
							this.buttonPanel = null;
						}
						this.buttonPanel = new ListBase();
						this.buttonPanel.setImages(4105, 4098);
						this.buttonPanel.setLayout(1);
						this.textPanel.getRect(1, this.rect, 0);
						this.buttonPanel.addLabel(this.texts.getString(10), this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
						this.buttonPanel.setStyle(0, 0);
						this.textPanel.getRect(1, this.rect, 1);
						this.buttonPanel.setBounds(this.rect[0], this.rect[1], this.rect[2], this.rect[3]);
						int[] arr =
						{ 11, 49, 28 };
						this.buttonPanel.setCount(arr.length);
						this.buttonPanel.setItems(arr);
						this.buttonPanel.render();
						this.buttonPanel.setLocked(true);
						this.buttonPanel.setActive(true);
						addLayer(this.buttonPanel);
						layoutPanels();
						refreshRows();
						break;
					}
				}
				break;
			}

		}
	}

	// A new button panel goes on top of the pause panels; the result screen stays above it.
	private void layoutPanels()
	{
		removeLayer(this.resultScreen);
		addLayer(this.resultScreen);
	}

	private void refreshRows()
	{
		this.textPanel.refreshItems();
	}

	/**
	 * Phase 3 and the end of each round: adds delta to elapsed; once the limit is hit the
	 * customers freeze and the round ends only when every customer reports state 0. The result
	 * then picks game over if savedScore is not positive and the round lost coins, the final
	 * message after index 29, or else the closing panels.
	 */
	protected void updateRunning()
	{
		this.elapsed += this.delta;
		if (this.elapsed >= this.timeLimit)
		{
			Customer.setPaused(true);
			this.elapsed = this.timeLimit;
			boolean done = true;
			for (int index = 0; index < bubbles.length; index++)
			{
				if ((done) && this.bubbles[index].getState() != 0)
				{
					done = false;
				}
			}
			if (done)
			{
				// Example: savedScore 0 with 300 earned and 400 lost goes to phase 13; savedScore
				// 50 with the same round carries on.
				if (savedScore <= 0 && coinsEarned < coinsLost)
				{
					phase = 13;
					messageText.setText(texts.getString(74));
					this.messageLayer.setActive(true);
					this.messageText.setActive(true);
				}
				else
				{
					if (levelIndex == 29)
					{
						phase = 14;
						messageText.setText(texts.getString(72));
						this.messageLayer.setActive(true);
						this.messageText.setActive(true);
					}
					else
					{
						this.phase = 5;
						AudioHelper.playTrack(1);
						this.leftPanel.setActive(true);
						this.rightPanel.setActive(true);
						this.progress = 0;
					}
				}
			}
		}
		// Runs only while phase is still 3; a frame that ended the round above skips the bar and
		// input.
		if (this.phase == 3)
		{
			// time bar shrinks with the elapsed share of the time limit
			this.counterLayer.getRect(0, this.rect, 0);
			// Fill width is full width times elapsed over limit: 200 px at 30000 of 60000 ms gives
			// 100 px.
			this.rect[2] = this.rect[2] * this.elapsed / this.timeLimit;
			this.counterLayer.setFillRect(0, this.rect, 7518917);
			updateStartButton();
			updateBonusState();
			checkBubbleHits();
			updateSlotHints();
			handleTouch();
			if (scoreDirty)
			{
				// Label 9 shows the net round coins; summary item 2 shows the gross earned.
				this.scoreForm.setItem(9, new StringBuffer().append(this.coinsEarned - this.coinsLost).toString());
				this.summaryPanel.setItem(2, new StringBuffer("$").append(this.coinsEarned).toString());
				scoreDirty = false;
			}
		}
	}

	/**
	 * On press it only lights the counter button under the finger. On release it tests, in order,
	 * the plate area, the counter button, the bonus button and the ingredient slots, so only the
	 * first hit acts.
	 */
	protected void handleTouch()
	{
		if (this.input.pressed[0])
		{
			// The point is a 1x1 rectangle with the y coordinate in the first entry and x in the
			// second, as used by every hitTest here.
			this.rect[0] = this.input.getY(0);
			this.rect[1] = this.input.getX(0);
			this.rect[2] = 1;
			this.rect[3] = 1;
			if (this.counterLayer.hitTest(2, 0, this.rect))
			{
				this.counterLayer.setValue(2, 1);
			}
			else
			{
				this.counterLayer.setValue(2, 0);
			}
		}
		else if (this.input.released[0])
		{
			this.rect[0] = this.input.getY(0);
			this.rect[1] = this.input.getX(0);
			this.rect[2] = 1;
			this.rect[3] = 1;
			if (this.boardLayer.hitTest(1, 4, this.rect))
			{
				if (Slot.count() != 0)
				{
					boolean started = false;
					// hitIndex -1 means no belt position is current. Starting there, up to ten
					// positions are tried, wrapping with % 10, and the first plate whose belt
					// offset is below -80 and accepts the combo is started; started stops further
					// tries.
					if (Belt.hitIndex != -1 && findCombo())
					{
						for (int index = 0; index < 10; index++)
						{
							if (!started && Belt.offsets[(Belt.hitIndex + index) % 10] < -80)
							{
								started = this.items[(Belt.hitIndex + index) % 10].start(this.comboIndex);
								if (started)
								{
									for (int i = 0; i < this.slots.length; i++)
									{
										this.slots[i].reset();
									}
									this.boardLayer.setValue(1, 0);
									this.comboFound = false;
									// 22 is the no-recipe value from findCombo.
									if (this.comboIndex == 22)
									{
										AudioHelper.playTrack(3);
									}
									this.comboIndex = -1;
								}
							}
						}
					}
				}
			}
			else if (this.counterLayer.hitTest(2, 0, this.rect))
			{
				startPlay();
			}
			else if (this.bonusLayer.hitTest(0, 0, this.rect))
			{
				this.bonusLayer.setValue(0, 0);
				this.bonusLayer.setValue(1, 0);
				Customer.setFastMode(true);
			}
			else
			{
				// findHit gives the touched ingredient slot; values outside 0..8 mean no slot.
				int slot = this.boardLayer.findHit(3, this.rect);
				if (slot >= 0 && slot < 9)
				{
					if (this.slotCounts[slot] > 0)
					{
						boolean placed = false;
						// The item goes into the first of the four holders that accepts it; placed
						// limits it to one.
						for (int i = 0; i < 4; i++)
						{
							if ((!placed) && this.slots[i].accept(slot))
							{
								if (--this.slotCounts[slot] == 0)
								{
									// When the stock runs out, the board element for this slot
									// gets bonusLevel*2 and the round is charged the penalty;
									// updateSlotHints restocks once that element's state becomes
									// odd.
									this.boardLayer.setValue(4 + slot, bonusLevel * 2);
									this.coinsLost += slotPenalties[i];
									scoreDirty = true;
								}
								this.scoreForm.setItem(slot, new StringBuffer().append(this.slotCounts[slot]).toString());
								placed = true;
								// A changed holder set invalidates the cached combo.
								this.comboFound = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * For each customer with an order, every plate carrying that dish is served when its belt
	 * offset, widened by a third of the plate width, fits inside that customer's column bounds;
	 * several plates can be served in one call.
	 */
	protected void checkBubbleHits()
	{
		int point = -1;
		int[] rows = Belt.offsets;
		int[][] columns = Customer.columnBounds;
		for (int b = 0; b < this.bubbles.length; b++)
		{
			int order = this.bubbles[b].getOrder();
			if (order != -1)
			{
				for (int i = 0; i < this.items.length; i++)
				{
					if (this.items[i].getDish() == order)
					{
						if (point == -1)
						{
							// The margin comes from the first matching plate and is reused for
							// all.
							point = this.items[i].getWidth(0) / 3;
						}
						// Example: width 60 gives 20; offset 100 against column 70..140 tests 80
						// >= 70 and 120 <= 140, so the plate is served.
						if (rows[this.items[i].getBeltIndex()] - point >= Customer.columnBounds[b][0] && rows[this.items[i].getBeltIndex()] + point <= Customer.columnBounds[b][1])
						{
							this.items[i].beginExit();
							this.bubbles[b].serve();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Restocks active ingredient slots that reached 0 once their board state is odd: slot 0 back
	 * to 20, the others to 10, and updates the label.
	 */
	protected void updateSlotHints()
	{
		int limit;
		if (stageIndex + levelIndex + difficulty < levelCounts.length)
		{
			// Same active-slot count as resetLevelState: the table value plus one.
			limit = levelCounts[stageIndex + levelIndex + difficulty] + 1;
		}
		else
		{
			limit = levelCounts[levelCounts.length - 1] + 1;
		}
		for (int i = 0; i < limit; i++)
		{
			if (this.slotCounts[i] == 0 && (this.boardLayer.getState(4 + i) % 2) == 1)
			{
				if (i == 0)
				{
					this.slotCounts[i] = 20;
				}
				else
				{
					this.slotCounts[i] = 10;
				}
				this.scoreForm.setItem(i, new StringBuffer().append(this.slotCounts[i]).toString());
			}
		}
	}

	/**
	 * Bonus state 3 ends fast mode; state 4 restores the button's value to bonusIndex + 1 as
	 * refreshBoard set it.
	 */
	protected void updateBonusState()
	{
		int bonusState = this.bonusLayer.getState(0);
		if (bonusState == 3)
		{
			Customer.setFastMode(false);
		}
		else if (bonusState == 4)
		{
			this.bonusLayer.setValue(1, bonusIndex + 1);
		}
	}

	/**
	 * Counter value 3 is 1 while a plate is active or no belt index is current. Otherwise it is 1
	 * only if any of the 1 + bonusBoost plates from hitIndex, wrapping at 10, is in state 5.
	 * Example: bonusBoost 2 checks hitIndex, +1 and +2.
	 */
	protected void updateStartButton()
	{
		boolean hasCoins = false;
		if (!Plate.isActive() && Belt.hitIndex != -1)
		{
			for (int b = 0; b < 1 + bonusBoost; b++)
			{
				if (this.items[(Belt.hitIndex + b) % 10].getState(0) == 5)
				{
					hasCoins = true;
				}
			}
			if (hasCoins)
			{
				this.counterLayer.setValue(3, 1);
			}
			else
			{
				this.counterLayer.setValue(3, 0);
			}
		}
		else
		{
			this.counterLayer.setValue(3, 1);
		}
	}

	/**
	 * Returns whether the filled holders form a recipe, caching the answer in comboFound and the
	 * row in comboIndex until a holder changes; returns false while any of the Slot.count()
	 * holders reports -2.
	 */
	protected boolean findCombo()
	{
		if (this.comboFound)
		{
			return this.comboFound;
		}
		int[] slotValues = new int[Slot.count()];
		boolean complete = true;
		for (int i = 0; i < slotValues.length; i++)
		{
			slotValues[i] = slots[i].getSymbol();
			if (slotValues[i] == -2)
			{
				complete = false;
			}
		}
		if (complete)
		{
			this.comboIndex = -1;
			int bonusCount;
			// bonusCount limits which comboTable rows are allowed; it must not exceed the 20 rows.
			if (levelIndex + stageIndex + difficulty < Customer.bonusRange.length)
			{
				bonusCount = Customer.bonusRange[levelIndex + stageIndex + difficulty];
			}
			else
			{
				bonusCount = Customer.bonusRange[Customer.bonusRange.length - 1];
			}
			// match the slot symbols against each combo regardless of order
			for (int index = 0; index < bonusCount; index++)
			{
				// The !comboFound guard keeps the first matching row.
				if ((!this.comboFound) && comboTable[index].length == slotValues.length)
				{
					boolean[] matched = new boolean[slotValues.length];
					for (int s = 0; s < matched.length; s++)
					{
						matched[s] = false;
					}
					// Each holder symbol claims one unclaimed equal entry of the row; with equal
					// lengths, all entries claimed means the same multiset. Example: holders 2, 0,
					// 2 match row 10, {0, 2, 2}.
					for (int s = 0; s < slotValues.length; s++)
					{
						boolean hit = false;
						for (int m = 0; m < matched.length; m++)
						{
							if ((!hit) && (!matched[m]) && slotValues[s] == comboTable[index][m])
							{
								matched[m] = true;
								hit = true;
							}
						}
					}
					this.comboFound = true;
					for (int m = 0; m < matched.length; m++)
					{
						if (!matched[m])
						{
							this.comboFound = false;
						}
					}
					if (this.comboFound)
					{
						this.comboIndex = index;
					}
				}
			}
			if (this.comboIndex == -1)
			{
				// A full holder set that fits no row still counts as found, with the fallback 22
				// that handleTouch checks.
				this.comboIndex = 22;
				this.comboFound = true;
			}
		}
		return this.comboFound;
	}

	/**
	 * The base tick is skipped during the slide-in phase 2.
	 */
	protected void updateTick()
	{
		if (this.phase == 2)
			return;
		else
			super.updateTick();
	}
	
	/**
	 * Writes the static level fields back to Settings in the pairs initState read, clears the
	 * no-saved-game mark and stores record 1; phase 9 calls it after the reset, so the stored
	 * score already includes the finished round.
	 */
	private void saveProgress(){
        RecordCache set = new Settings();
        if(Settings.noSavedGame){
            Settings.noSavedGame=false;
        }
        Settings.level = levelIndex;
        Settings.stage = stageIndex;
        Settings.score = savedScore;
        Settings.lives = bonusBoost;
        Settings.coins = bonusIndex;
        Settings.time = bonusLevel;
        Settings.bonus = difficulty;
        set.storeItem(1);
     }

	/**
	 * Per-frame driver: the base frame update runs while paused or outside phases 1 and 4, and
	 * checkState runs otherwise; then the phase handler runs.
	 */
	public void updateFrame()
	{
		if (this.paused)
		{
			super.updateFrame();
		}
		else
		{
			if (this.phase == 1 || this.phase == 4)
			{
				checkState();
			}
			else
			{
				super.updateFrame();
			}
		}
		switch (this.phase)
		{
			case 0:
			{
				startIntro();
				break;
			}
			case 1:
			{
				// The caption stays 3000 ms, counted from delta, before the slide-in starts.
				if (this.progress > 3000)
				{
					this.phase++;
					this.progress = 0;
					AudioHelper.playTrack(1);
					this.menuLayer.setActive(true);
					this.hudLayer.setActive(true);
					this.mapLayer.setActive(true);
					this.boardLayer.setActive(true);
					this.bonusLayer.setActive(true);
				}
				else
				{
					checkState();
					this.progress += this.delta;
				}
				break;
			}
			case 2:
			{
				animateIntro();
				break;
			}
			case 13:
			{
				handleGameOver();
				break;
			}
			case 14:
			{
				handleLastLevel();
				break;
			}
			case 3:
			{
				updateRunning();
				break;
			}
			case 4:
			{
				handleButtons();
				break;
			}
			case 5:
			{
				animateOutro();
				break;
			}
			case 6:
			{
				if (levelDone)
				{
					this.resultScreen.onShow(false);
					this.resultScreen.setLocked(false);
					levelDone = false;
					// Net round coins against the target: a 1800 target with 2000 earned and 100
					// lost passes.
					if (this.coinsEarned - this.coinsLost >= this.targetScore)
					{
						this.phase = 7;
					}
					else
					{
						this.phase = 8;
					}
				}
				break;
			}
			case 7:
			{
				levelIndex++;
				this.phase = 9;
				break;
			}
			case 8:
			{
				// Failing moves levelIndex up but stageIndex down, so their sum, and with it the
				// target and time limit, stays the same: level 3 stage 0 becomes level 4 stage -1,
				// target still 1800.
				levelIndex++;
				stageIndex--;
				this.phase = 9;
				break;
			}
			case 9:
			{
				// Order matters: resetLevelState banks the round and sets new counts, refreshBoard
				// shows them, and saveProgress stores the new totals.
				resetLevelState();
				refreshBoard();
				saveProgress();
				this.progress = 0;
				this.phase = 1;
				break;
			}
		}
	}

	/**
	 * Releases the base screen first, then each owned layer that is not null, dropping the
	 * references.
	 */
	public void release()
	{
		super.release();
		if (this.menuLayer != null)
		{
			this.menuLayer.release();
			this.menuLayer = null;
		}
		if (this.hudLayer != null)
		{
			this.hudLayer.release();
			this.hudLayer = null;
		}
		if (this.bubbles != null)
		{
			for (int i = 0; i < this.bubbles.length; i++)
			{
				this.bubbles[i].release();
				this.bubbles[i] = null;
			}
			this.bubbles = null;
		}
		if (this.boardLayer != null)
		{
			this.boardLayer.release();
			this.boardLayer = null;
		}
		if (this.slots != null)
		{
			for (int i = 0; i < this.slots.length; i++)
			{
				this.slots[i].release();
				this.slots[i] = null;
			}
			this.slots = null;
		}
		if (this.items != null)
		{
			for (int i = 0; i < this.items.length; i++)
			{
				this.items[i].release();
				this.items[i] = null;
			}
			this.items = null;
		}
		if (this.bonusLayer != null)
		{
			this.bonusLayer.release();
			this.bonusLayer = null;
		}
		if (this.counterLayer != null)
		{
			this.counterLayer.release();
			this.counterLayer = null;
		}
		if (this.leftPanel != null)
		{
			this.leftPanel.release();
			this.leftPanel = null;
		}
		if (this.rightPanel != null)
		{
			this.rightPanel.release();
			this.rightPanel = null;
		}
		if (this.textPanel != null)
		{
			this.textPanel.release();
			this.textPanel = null;
		}
		if (this.summaryPanel != null)
		{
			this.summaryPanel.release();
			this.summaryPanel = null;
		}
		if (this.buttonPanel != null)
		{
			this.buttonPanel.release();
			this.buttonPanel = null;
		}
		if (this.resultScreen != null)
		{
			this.resultScreen.release();
			this.resultScreen = null;
		}
		if (this.messageLayer != null)
		{
			this.messageLayer.release();
			this.messageLayer = null;
		}
		if (this.messageText != null)
		{
			this.messageText.release();
			this.messageText = null;
		}
	}
}
