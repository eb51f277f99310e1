/*
 * One test walks the whole pause menu of a continued round: pause and resume, the recipe book and
 * the quit question. Phase 4 is the paused round and 3 the running one. buttonState 4 is the pause
 * options, 10 the open book and 12 the quit question.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The pause menu of a round of level 2, where three recipes are known.
public class PauseTest extends GameTest
{
	private static final int[] RESUME = { 236, 68 };
	private static final int[] RECIPES = { 236, 104 };
	private static final int[] QUIT = { 236, 140 };

	private static int buttonState()
	{
		return (Integer) field(screen(), "buttonState");
	}

	private static int page()
	{
		return (Integer) field(level().textPanel, "page");
	}

	@Test
	public void theCounterButtonPausesResumesShowsTheRecipeBookAndQuitsAfterAsking()
	{
		toMenuList();
		savedGame(1, 0);
		choose(23);
		waitForPhase(3, 1000);
		tap(PAUSE[0], PAUSE[1]);
		assertEquals(4, level().phase);
		int elapsed = level().elapsed;
		// Twenty-five frames with no change in elapsed show that the clock is stopped.
		frames(25);
		assertEquals("the round stands still", elapsed, level().elapsed);
		tap(RESUME[0], RESUME[1]);
		assertEquals(3, level().phase);

		tap(PAUSE[0], PAUSE[1]);
		tap(RECIPES[0], RECIPES[1]);
		assertEquals(10, buttonState());
		assertEquals("the book is open", 29, level().textPanel.menuMode);
		// 236, 200 turns to the next page and 84, 200 back.
		tap(236, 200);
		assertEquals(1, page());
		tap(236, 200);
		assertEquals("no page past the known recipes", 1, page());
		tap(84, 200);
		assertEquals(0, page());
		// A tap at the top of the screen closes the book and returns to the pause options.
		tap(160, 8);
		assertEquals(4, buttonState());

		tap(QUIT[0], QUIT[1]);
		assertEquals(12, buttonState());
		assertTrue(field(screen(), "buttonPanel") instanceof ScrollPanel);
		// 208, 144 is the quit question's no button (rect 4 of sprite 9) and 112, 144 its yes
		// button (rect 3).
		tap(208, 144);
		assertEquals(4, buttonState());
		tap(QUIT[0], QUIT[1]);
		tap(112, 144);
		frames(1);
		waitForState(4);
	}
}
