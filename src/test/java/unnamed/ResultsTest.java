/*
 * Plays rounds to their end and checks the result pages, buying an upgrade, going on to the next
 * level, game over and the win after the last level. The tests run in name order and share state:
 * a ends on the result pages that b taps Next from. Level phases seen here are 6 for the results,
 * 13 for game over, 14 for the win and 5 after it; result states are 2 for the upgrades page and 4
 * for the buy page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The end of a round: results and upgrades, the next level, game over, the last level.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultsTest extends GameTest
{
	private static final int[] NEXT = { 310, 230 };
	private static final int[] YES = { 105, 178 };
	private static final int[] NO = { 215, 178 };

	private static UpgradePanel results()
	{
		return (UpgradePanel) field(screen(), "resultScreen");
	}

	private static int resultState()
	{
		return (Integer) field(results(), "state");
	}

	private static String label(Object form, int i)
	{
		return ((String[]) field(form, "labels"))[i];
	}

	private static void playRound(int level, int savings)
	{
		savedGame(level, savings);
		choose(23);
		waitForPhase(3, 1000);
	}

	// Lets the time run out and every customer leave.
	private static void finishRound(final int phase)
	{
		waitFor("the end of the round", new Check()
		{
			public boolean done()
			{
				return level().phase == phase;
			}
		}, 9000);
	}

	private static void waitForResults(final int state)
	{
		waitFor("result page " + state, new Check()
		{
			public boolean done()
			{
				return resultState() == state;
			}
		}, 100);
	}

	@Test
	public void a_theResultsShowTheRoundAndBuyAnUpgradeTheSavingsCover()
	{
		toMenuList();
		playRound(0, 20000);
		finishRound(6);
		Form status = (Form) field(results(), "status");
		assertTrue(label(status, 0).startsWith("Level  1"));
		// Label 8 shows the savings plus what the round earned, minus what it lost.
		assertEquals("$" + (20000 + LevelScene.coinsEarned - LevelScene.coinsLost), label(status, 8));
		tap(NEXT[0], NEXT[1]);
		waitForResults(2);
		// The tap on a row opens its buy page (state 4). No returns to state 2 without buying; Yes
		// buys bonus level 1 and takes 3000 off the 20000 savings.
		tap(160, 67);
		assertEquals(4, resultState());
		tap(NO[0], NO[1]);
		assertEquals(2, resultState());
		assertEquals("no changes nothing", 0, LevelScene.bonusBoost);
		tap(160, 67);
		tap(YES[0], YES[1]);
		assertEquals(2, resultState());
		assertEquals(1, LevelScene.bonusBoost);
		assertEquals(17000, LevelScene.savedScore);
		// Row label 1 now shows the bought level.
		assertEquals("Level 2", label(field(results(), "rows"), 1));
	}

	@Test
	public void b_theNextLevelStartsAndContinueResumesItAfterARestart()
	{
		// This round's net earnings are taken before Next starts a new round.
		int earned = LevelScene.coinsEarned - LevelScene.coinsLost;
		tap(NEXT[0], NEXT[1]);
		waitForPhase(1, 100);
		assertEquals(1, LevelScene.levelIndex);
		// The statics are cleared before a new Settings reads storage, so the values that follow
		// must come from the saved game the next level stored.
		Settings.level = 0;
		Settings.noSavedGame = true;
		new Settings();
		assertEquals("the progress is read back from storage", 1, Settings.level);
		assertFalse(Settings.noSavedGame);
		assertEquals(17000 + earned, Settings.score);
		backToMenuList();
		choose(23);
		waitForPhase(1, 1000);
		assertEquals(1, LevelScene.levelIndex);
		assertEquals(1, LevelScene.bonusBoost);
	}

	@Test
	public void c_aLossWithNoSavingsEndsTheGame()
	{
		backToMenuList();
		playRound(0, 0);
		waitForMat();
		// With no savings, using up salmon costs the 100 that the round cannot pay, and the round
		// ends in game over.
		for (int n = level().slotCounts[2]; n > 0; n--)
		{
			if (Slot.count() == 4)
			{
				roll();
				waitForMat();
			}
			put(2);
		}
		finishRound(13);
		Form message = (Form) field(screen(), "messageText");
		assertTrue(message.isActive());
		// Text 74 is the game-over message.
		assertEquals(SpriteCache.getInstance().frameData.getString(74), label(message, 0));
		tap(160, 120);
		frames(1);
		waitForState(4);
		// The saved game is cleared and the level is back at 0.
		assertTrue("the saved game is gone", Settings.noSavedGame);
		assertEquals(0, Settings.level);
	}

	@Test
	public void d_theLastLevelEndsWithTheWinAndKeepsTheBestTotal()
	{
		// Level index 29 ends the game with text 72 and then text 73. The 500 savings become the
		// high score, which the high score panel then shows.
		playRound(29, 500);
		finishRound(14);
		Form message = (Form) field(screen(), "messageText");
		assertEquals(SpriteCache.getInstance().frameData.getString(72), label(message, 0));
		tap(160, 120);
		assertEquals(SpriteCache.getInstance().frameData.getString(73), label(message, 0));
		assertEquals(500, Settings.highScore);
		tap(160, 120);
		assertEquals(5, level().phase);
		backToMenuList();
		choose(61);
		assertEquals("500", label(field(screen(), "textPanel"), 1));
	}
}
