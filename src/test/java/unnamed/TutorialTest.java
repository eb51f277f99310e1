/*
 * Plays the Tutorial screen by reading its step field and tapping 40, 130 to go on, plus the
 * ingredient buttons and the mat where a step asks for them. Since level() casts the screen to
 * LevelScene, the phase check works on Tutorial only as a LevelScene. From New game the tutorial
 * leads into level index 0; from the Tutorial item it leads back to the menu list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tutorial, from New game into level 1, and from the menu's Tutorial item back to the list.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest extends GameTest
{
	private static int step()
	{
		return (Integer) field(screen(), "step");
	}

	private static String text()
	{
		return (String) field(field(screen(), "form"), "text");
	}

	private static void waitForStep(final int step, int maxFrames)
	{
		waitFor("tutorial step " + step, new Check()
		{
			public boolean done()
			{
				return step() == step;
			}
		}, maxFrames);
	}

	// Plays the tutorial to its last step.
	private static void playTutorial()
	{
		waitFor("the tutorial", new Check()
		{
			public boolean done()
			{
				return screen() instanceof Tutorial && !screen().paused && level().phase == 3;
			}
		}, 1000);
		assertEquals(0, step());
		tap(40, 130);
		waitForStep(1, 200);
		// Step 1 shows text 64.
		assertEquals(SpriteCache.getInstance().frameData.getString(64), text());
		tap(40, 130);
		tap(40, 130);
		assertEquals(3, step());
		// At step 3 cucumber (ingredient 4) is refused and the mat stays empty; nori and rice are
		// taken, and two on the mat bring step 4.
		tap(ingredient(4)[0], ingredient(4)[1]);
		assertEquals("only rice or nori goes on the mat", 0, Slot.count());
		tap(ingredient(1)[0], ingredient(1)[1]);
		tap(ingredient(0)[0], ingredient(0)[1]);
		assertEquals(2, Slot.count());
		assertEquals(4, step());
		// Taps the mat at most five times, stopping as soon as the step moves on.
		for (int i = 0; i < 5 && step() == 4; i++)
		{
			tap(MAT[0], MAT[1]);
		}
		assertEquals("the mat is cleared when the dish rolls", 0, Slot.count());
		// The plate must ride the belt and be paid for, so up to 3000 frames are allowed.
		waitForStep(6, 3000);
		assertTrue("the customer paid", LevelScene.coinsEarned > 0);
		waitForStep(7, 3000);
		tap(40, 130);
		assertEquals(8, step());
		tap(40, 130);
	}

	@Test
	public void a_newGameTeachesTheFirstOrderAndGoesOnToLevel1()
	{
		toMenuList();
		choose(21);
		playTutorial();
		waitFor("level 1", new Check()
		{
			public boolean done()
			{
				// The exact class is compared so that a Tutorial, which is also a LevelScene, does
				// not pass the check.
				return screen().getClass() == LevelScene.class;
			}
		}, 10);
		assertEquals(0, LevelScene.levelIndex);
	}

	@Test
	public void b_theTutorialItemGoesBackToTheMenuList()
	{
		backToMenuList();
		choose(38);
		playTutorial();
		waitForState(4);
	}
}
