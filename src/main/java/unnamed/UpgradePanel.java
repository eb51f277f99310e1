/*
 * Drives a three-page end-of-level panel: a summary of coins earned, lost and banked; a page where
 * one of four upgrade tracks can be bought; and a final scroll that ends the level. Three Forms
 * (status, rows and the upgrade dialog) are drawn over the Actor's sprites and move with it. state
 * runs a small machine: 0 waits on page one, 1 scrolls forward, 2 picks a track, 3 scrolls back, 4
 * confirms a purchase, and 5 scrolls away and sets LevelScene.levelDone. updateState handles touch
 * input and tick runs the scroll animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class UpgradePanel
	extends Actor
{

	/**
	 * Cost by track (row) and current level (column). Level 4 is the maximum and is never used as
	 * an index.
	 */
	private static final int[][]	_upgradeCosts	={
	{3000, 5000, 7000, 10000}, {3000, 5000, 7000, 10000},
	{3000, 5000, 7000, 10000},
	{3000, 5000, 7000, 10000}
	};

	private Form					status;
	private Form					rows;
	private Form					upgrade;

	private int[]					statusLayout, controlsLayout, upgradeLayout;

	private SpriteCache				resources;

	/**
	 * scroll runs from 0 to 600 and maps to 0..320 pixels, added to scrollOffset pages of 320
	 * each. upgradeCoins is savedScore plus coins earned minus coins lost.
	 */
	private int						scrollOffset, scroll, upgradeCoins;


	/**
	 * first is the chosen track, 0..3. yesno is 0 for yes, 1 for no and -1 before a choice.
	 * scrollMode and upgradeMode hold the menuMode captured after each page's sprites are placed.
	 */
	private int						state, first, yesno,
		scrollMode,
		upgradeMode;

	private Input					input;
	private KeyState keys;

	public UpgradePanel()
	{
		this.input = Input.getInstance();
		this.keys = KeyState.getInstance();

		this.first = 0;
		this.scroll = 0;
		this.yesno = 1;
		this.scrollOffset = 0;

		this.resources = SpriteCache.getInstance();

		setSpriteSet(11);

		place(4104, 4097, 8, 160, 120);

		// Each layout array is indexed in steps of five per rectangle, and its first two values
		// are passed as a position.
		this.statusLayout = getRects(0);
		place(4108, 4101, 0, 320, 240);

		place(4104, 4097, 9, 160 + 320, 120);

		this.controlsLayout = getRects(2);
		place(4104, 4097, 2 + 0, this.controlsLayout[0 * 5],
			this.controlsLayout[0 * 5 + 1]);
		place(4108, 4101, 0, 320, 240);
		setPhase(4);
		place(4108, 4101, 0, 640, 240);

		// The menuMode for the scrolling pages; updateIdle and updateConfirm restore it.
		this.scrollMode = this.menuMode;
		place(4104, 4097, 10, 160 + 320, 120);

		this.upgradeLayout = getRects(6);
		place(4104, 4097, 20 + 0, this.upgradeLayout[0],
			this.upgradeLayout[1]);
		place(4104, 4097, 15, this.upgradeLayout[15],
			this.upgradeLayout[16]);
		place(4104, 4097, 19, this.upgradeLayout[20],
			this.upgradeLayout[21]);


		place(4104, 4097, 3, 0, 0);

		// Restored when the purchase dialog opens.
		this.upgradeMode = this.menuMode;


		this.status = new Form();
		this.status.setLayout(9);
		this.status.addLabel(this.resources.frameData.getString(45) + " " +
			(LevelScene.levelIndex + 1) + "   " +
			this.resources.frameData.getString(19), this.statusLayout[0],
			this.statusLayout[1], this.statusLayout[2],
			this.statusLayout[3]);
		this.status.addLabel(this.resources.frameData.getString(46),
			this.statusLayout[5],
			this.statusLayout[6]);
		this.status.addLabel("$" + LevelScene.coinsEarned,
			this.statusLayout[5],
			this.statusLayout[6], this.statusLayout[7], this.statusLayout[8]);
		// Items are numbered in the order they are added, so the amounts are items 2, 4, 6 and 8,
		// all right-aligned.
		this.status.setRightAligned(2, true);

		this.status.addLabel(this.resources.frameData.getString(47),
			this.statusLayout[10],
			this.statusLayout[11]);
		this.status.addLabel("$" + LevelScene.coinsLost,
			this.statusLayout[10],
			this.statusLayout[11], this.statusLayout[12],
			this.statusLayout[13]);
		this.status.setRightAligned(4, true);

		this.status.addLabel(this.resources.frameData.getString(53),
			this.statusLayout[15],
			this.statusLayout[16]);
		this.status.addLabel("$" + LevelScene.coinsEarned,
			this.statusLayout[15],
			this.statusLayout[16], this.statusLayout[17],
			this.statusLayout[18]);
		this.status.setRightAligned(6, true);

		this.status.addLabel(this.resources.frameData.getString(62),
			this.statusLayout[20],
			this.statusLayout[21]);
		this.status
			.addLabel("$" + LevelScene.savedScore, this.statusLayout[20],
				this.statusLayout[21], this.statusLayout[22],
				this.statusLayout[23]);
		this.status.setRightAligned(8, true);

		// Item 0, the title, is left out of this style change.
		for (int i=1; i<9; i++)
		{
			this.status.setStyle(i, 1);
		}

		this.rows = new Form();
		this.rows.setLayout(5);
		this.rows
			.addLabel(this.resources.frameData.getString(50),
				this.controlsLayout[40], this.controlsLayout[41],
				this.controlsLayout[42], this.controlsLayout[43]);
		// Current levels of the four tracks, in the same order as the rows and as _upgradeCosts.
		int[] bonusLevels ={
		LevelScene.bonusBoost, LevelScene.bonusIndex, LevelScene.bonusLevel,
		LevelScene.difficulty
		};

		for (int i=0; i<4; i++)
		{

			// Level 4 is the maximum, so the row shows string 52 instead of a level number.
			if (bonusLevels[i] == 4)
			{
				this.rows.addLabel(
					resources.frameData.getString(52),
					this.controlsLayout[20 + i * 5],
					this.controlsLayout[20 + 5 * i + 1],
					this.controlsLayout[20 + 5 * i + 2],
					this.controlsLayout[20 + 5 * i + 3]);
			}
			else
			{
				this.rows.addLabel(this.resources.frameData.getString(51) +
					" " + (bonusLevels[i] + 1),
					this.controlsLayout[20 + i * 5],
					this.controlsLayout[20 + 5 * i + 1],
					this.controlsLayout[20 + 5 * i + 2],
					this.controlsLayout[20 + 5 * i + 3]);
			}

			// Row labels are items 1..4, after the heading at item 0.
			this.rows.setStyle(i + 1, 1);
		}

		this.upgrade = new Form();
		this.upgrade.setLayout(5);

		// Builds the dialog for track first, which is 0 here; updateSelect rewrites items 0, 2 and
		// 4 each time the dialog opens.
		if (bonusLevels[this.first] == 4)
		{
			this.upgrade
				.addLabel(this.resources.frameData.getString(52),
					this.upgradeLayout[25], this.upgradeLayout[26]);
			this.upgrade.addLabel(this.resources.frameData.getString(0),
				this.upgradeLayout[5],
				this.upgradeLayout[6], -1, this.upgradeLayout[8]);
			this.upgrade.addLabel("$ ----", this.upgradeLayout[5],
				this.upgradeLayout[6]);
		}
		else
		{
			this.upgrade.addLabel(
				this.resources.frameData.getString(51) + " " +
				(bonusLevels[this.first] + 1) + " > " +
				(bonusLevels[this.first] + 2),
				this.upgradeLayout[25], this.upgradeLayout[26]);
			this.upgrade.addLabel(this.resources.frameData.getString(0),
				this.upgradeLayout[5],
				this.upgradeLayout[6], -1, this.upgradeLayout[8]);
			this.upgrade.addLabel("$" +
				_upgradeCosts[this.first][bonusLevels[this.first]],
				this.upgradeLayout[5],
				this.upgradeLayout[6]);
		}

		this.upgrade.addLabel(this.resources.frameData.getString(62) + ":",
			this.upgradeLayout[30],
			this.upgradeLayout[31]);
		this.upgrade.addLabel("$" + this.upgradeCoins,
			this.upgradeLayout[30],
			this.upgradeLayout[31], this.upgradeLayout[32],
			this.upgradeLayout[33]);
		this.upgrade.setRightAligned(4, true);

		for (int i=0; i<5; i++)
		{
			this.upgrade.setStyle(i, 1);
		}

		this.upgrade.setFocus(1);

		this.upgrade.addTitle(
			this.resources.frameData.getString(54 + this.first),
			this.upgradeLayout[10],
			this.upgradeLayout[11], this.upgradeLayout[12],
			this.upgradeLayout[13]);

		this.state = 0;
	}

	public void onShow(boolean reset)
	{
		super.onShow(reset);
		// Each show returns to page one; scrollOffset is left as it is.
		this.state = 0;
		this.scroll = 0;
		applyScroll();
		refreshStatus();
	}

	public void refreshStatus()
	{
		this.status.setItem(0, this.resources.frameData.getString(45) + " " +
			(LevelScene.levelIndex + 1) + "   " +
			this.resources.frameData.getString(19));

		this.status.setItem(2, "$" + LevelScene.coinsEarned);
		this.status.setItem(4, "$" + LevelScene.coinsLost);
		// Item 6 is the net amount, earned minus lost.
		this.status.setItem(6, "$" + (LevelScene.coinsEarned -
			LevelScene.coinsLost));
		// With savedScore 5000, earned 3000 and lost 1000, upgradeCoins is 7000, enough for a 7000
		// upgrade.
		this.upgradeCoins = LevelScene.savedScore + LevelScene.coinsEarned -
			LevelScene.coinsLost;
		this.status.setItem(8, "$" + this.upgradeCoins);
	}

	public void scrollUp()
	{
		int delta = Clock.delta;
		this.scroll -= delta;
		// Clamping to exactly 0 or 600 lets tick detect the end of a scroll with ==.
		if (this.scroll < 0)
		{
			this.scroll = 0;
		}
		applyScroll();
	}

	public void scrollDown()
	{
		int delta = Clock.delta;
		this.scroll += delta;
		if (this.scroll >= (2 * 300))
		{
			this.scroll = 2 * 300;
		}
		applyScroll();
	}

	public void applyScroll()
	{
		// Scroll 300 with scrollOffset 0 gives 160; scroll 600 with scrollOffset 1 gives 640, the
		// third page.
		int offset = 320 * this.scroll / (2 * 300) + this.scrollOffset * 320;
		setPos(offset, 0);
		this.status.setPos(offset, 0);
		this.rows.setPos(offset, 0);
		this.upgrade.setPos(offset, 0);
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		this.status.paint(g);
		// The dialog replaces the rows only while a purchase is being confirmed.
		if (this.state == 4)
		{
			this.upgrade.paint(g);
		}
		else
		{
			this.rows.paint(g);
		}
	}

	public void updateState()
	{
		// States 1, 3 and 5 are scroll animations run by tick and take no input.
		switch (this.state)
		{
			case 0:
				updateIdle();
				break;
			case 2:
				updateSelect();
				break;
			case 4:
				updateConfirm();
				break;
		}
	}

	private void updateIdle()
	{
		boolean start = false;
		// Acts on release, using a 1x1 rectangle at the touch point as the hit area.
		if (this.input.released[0])
		{
			rect[0] = this.input.getY(0);
			rect[1] = this.input.getX(0);
			rect[2] = 1;
			rect[3] = 1;
			if (hitTest(0 + 1, 0, rect))
			{
				start = true;
			}
		}
		if (start)
		{
			this.state = 1;
			this.menuMode = this.scrollMode;
		}
	}

	private void updateSelect()
	{
		boolean end = false, choice = false, nhit = false;
		if (this.input.released[0])
		{
			// 320 is added so the touch is tested in the coordinates of the second page, where
			// this state is shown.
			rect[0] = this.input.getY(0) + 320;
			rect[1] = this.input.getX(0);
			rect[2] = 1;
			rect[3] = 1;
			if (hitTest(4, 0, rect))
			{
				end = true;
			}
			else if (hitTest(5, 0, rect))
			{
				choice = true;
			}
			else
			{
				// A release on a row opens the dialog for that track; a miss leaves first outside
				// 0..3.
				this.first = findHit(2, rect);
				if (this.first >= 0 && this.first < 4)
				{
					nhit = true;
				}
			}
		}
		else if (this.input.pressed[0])
		{
			rect[0] = this.input.getY(0) + 320;
			rect[1] = this.input.getX(0);
			rect[2] = 1;
			rect[3] = 1;
			this.first = findHit(2, rect);
			if (this.first >= 0 && this.first < 4)
			{
				// While a row is held, sprite slot 3 holds value 2 and follows that row. Releasing
				// or sliding off sets it back to 3.
				if (this.values[3] != 2)
				{
					setValue(3, 2);
				}
				moveTo(3, this.controlsLayout[this.first * 5 + 0],
					this.controlsLayout[this.first * 5 + 1]);
			}
			else if (this.values[3] == 2)
			{
				setValue(3, 3);
			}
		}
		else
		{
			if (this.values[3] == 2)
			{
				setValue(3, 3);
			}
		}
		if (end)
		{
			this.state = 3;
		}
		else if (choice)
		{
			// Continue scrolls from page two to page three, which is why scrollOffset becomes 1
			// and scroll starts again at 0.
			this.state = 5;
			setValue(3 + 1, 2);
			setValue(3 + 2, 2);
			this.scrollOffset = 1;
			this.scroll = 0;
		}
		else if (nhit)
		{
			setValue(3, 3);
			// Slot 7 is set to 21 + first, one value per track.
			setValue(3 + 4, 21 + this.first);
			this.upgrade.addTitle(
				this.resources.frameData.getString(54 + this.first),
				this.upgradeLayout[10],
				this.upgradeLayout[11], this.upgradeLayout[12],
				this.upgradeLayout[13]);
			// A local copy of the levels; changing it does not change LevelScene.
			int[] bonusLevels ={
			LevelScene.bonusBoost, LevelScene.bonusIndex, LevelScene.bonusLevel,
			LevelScene.difficulty
			};

			this.upgradeCoins = LevelScene.savedScore + LevelScene.coinsEarned -
				LevelScene.coinsLost;
			this.upgrade.setItem(4, "$" + this.upgradeCoins);
			if (bonusLevels[this.first] == 4)
			{
				this.upgrade.setItem(0, this.resources.frameData
					.getString(52));
				this.upgrade.setItem(2, "----");
			}
			else
			{
				this.upgrade.setItem(0, this.resources.frameData
					.getString(51) + " " +
					(bonusLevels[this.first] + 1) +
					" > " + (bonusLevels[this.first] + 2));
				this.upgrade.setItem(2, "$" +
					_upgradeCosts[this.first][bonusLevels[this.first]]);
			}

			// No button is chosen yet; a press on one sets yesno.
			this.yesno = -1;
			// The || short-circuit stops the cost lookup from indexing column 4 for a track at the
			// maximum.
			if (bonusLevels[this.first] == 4 ||
				this.upgradeCoins < _upgradeCosts[this.first][bonusLevels[this.first]])
			{
				// Slot 8, which updateConfirm changes when yes is pressed, is set to 20 when the
				// upgrade cannot be bought and to 15 when it can.
				setValue(3 + 5, 14 + 6);
			}
			else
			{
				setValue(3 + 5, 14 + 1);
			}
			setValue(3 + 1, 2);
			setValue(3 + 2, 2);
			this.menuMode = this.upgradeMode;
			this.state = 4;
		}
	}

	private void updateConfirm()
	{
		if (this.input.released[0])
		{
			rect[0] = this.input.getY(0) + 320;
			rect[1] = this.input.getX(0);
			rect[2] = 1;
			rect[3] = 1;
			int selectedBtn = findHit(3 + 3, rect);
			// Buying or cancelling happens only when the release lands on the button chosen at
			// press time: 3 for yes, 4 for no.
			if (selectedBtn == (this.yesno + 3))
			{
				if (this.yesno == 0)
				{
					int[] bonusLevels ={
					LevelScene.bonusBoost, LevelScene.bonusIndex,
					LevelScene.bonusLevel,
					LevelScene.difficulty
					};

					// The cost is read at the level before the increment below; for example, track
					// 2 at level 1 costs 5000 and moves to level 2.
					LevelScene.savedScore -= _upgradeCosts[this.first][bonusLevels[this.first]];
					refreshStatus();
					switch (this.first)
					{
						case 0:
							LevelScene.bonusBoost++;
							break;
						case 1:
							LevelScene.bonusIndex++;
							break;
						case 2:
							LevelScene.bonusLevel++;
							break;
						case 3:
							LevelScene.difficulty++;
							break;
					}
					// Only the local copy feeds the row label; the switch above already raised the
					// LevelScene value.
					bonusLevels[this.first]++;
					if (bonusLevels[this.first] == 4)
					{
						// Row items are first + 1 because item 0 is the heading.
						this.rows.setItem(this.first + 1,
							resources.frameData
								.getString(52));
					}
					else
					{
						this.rows.setItem(this.first + 1,
							resources.frameData
								.getString(51) + " " +
							(bonusLevels[this.first] + 1));
					}
				}
				else
				{
					setValue(3 + 6, 14 + 4);
				}
				// Both paths close the dialog and return to track selection.
				setValue(3 + 1, 0);
				setValue(3 + 2, 0);
				this.menuMode = this.scrollMode;
				this.state = 2;
			}
		}
		else if (this.input.pressed[0])
		{
			rect[0] = this.input.getY(0) + 320;
			rect[1] = this.input.getX(0);
			rect[2] = 1;
			rect[3] = 1;
			int hm = findHit(3 + 3, rect);
			int[] bonusLevels ={
			LevelScene.bonusBoost, LevelScene.bonusIndex, LevelScene.bonusLevel,
			LevelScene.difficulty
			};


			// Yes can be armed only when the track is below 4 and affordable, the same test that
			// chose slot 8's value.
			if (hm == 3 && bonusLevels[this.first] != 4 &&
				this.upgradeCoins >= _upgradeCosts[this.first][bonusLevels[this.first]])
			{
				this.yesno = 0;
				setValue(10, 4);
				moveTo(10, this.upgradeLayout[15], this.upgradeLayout[16]);
				setValue(8, 29);
			}
			else if (hm == 4)
			{
				this.yesno = 1;
				if (values[8] == 29)
				{
					setValue(8, 14 + 1);
				}
				setValue(10, 5);
				moveTo(10, this.upgradeLayout[20], this.upgradeLayout[21]);
				setValue(9, 29);
			}
			else if (values[10] == 3 + 1)
			{
				setValue(10, 3);
				setValue(8, 14 + 1);
			}
			else if (values[10] == 3 + 2)
			{
				setValue(10, 3);
				setValue(9, 14 + 5);
			}
		}
		else if (values[10] != 3)
		{
			setValue(10, 3);
		}
	}

	public void tick()
	{
		super.tick();
		switch (this.state)
		{
			case 1:
				scrollDown();
				// Exactly 600 is reachable because scrollDown clamps: scroll 580 plus a delta of
				// 40 is clamped to 600, and selection starts.
				if (this.scroll == (2 * 300))
				{
					this.state = 2;
				}
				break;
			case 3:
				scrollUp();
				if (this.scroll == 0)
				{
					this.state = 0;
				}
				break;
			case 5:
				scrollDown();
				if (this.scroll == (2 * 300))
				{
					// Leaving the panel flags the level as done and resets the page base to the
					// first page.
					setValue(3 + 1, 0);
					setValue(3 + 2, 0);
					this.state = 0;
					LevelScene.levelDone = true;
					this.scrollOffset = 0;
				}
		}
	}

	public void dispose()
	{
		super.dispose();
		// Each Form is disposed once and then set to null, so a second dispose skips them.
		if (this.status != null)
		{
			this.status.dispose();
			this.status = null;
		}
		if (this.rows != null)
		{
			this.rows.dispose();
			this.rows = null;
		}
		if (this.upgrade != null)
		{
			this.upgrade.dispose();
			this.upgrade = null;
		}
	}

}
