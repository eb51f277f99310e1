/*
 * Plays one round that is continued from a saved game and checks three things: serving a dish,
 * matching recipes, and the bonus. It does this through taps in game space and by reading the
 * level's statics and private fields. The @BeforeClass setup runs once, so all three tests share
 * that single round and whatever it has on its belt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// A round of level 4 (90 seconds, five ingredients), entered from Continue.
public class LevelTest extends GameTest
{
	@BeforeClass
	public static void continueTheSavedGame()
	{
		toMenuList();
		// Level index 3 with no savings is stored as the saved game, item 23 runs it, and the wait
		// is for phase 3, the phase in which the round plays.
		savedGame(3, 0);
		choose(23);
		waitForPhase(3, 1000);
	}

	@Test
	public void servingTheOrderedDishEarnsItsPriceAndAnIngredientThatRunsOutCosts100()
	{
		// The dish is kept in a one-element array so the anonymous Check can write to it. Taking
		// the maximum over the bubbles keeps -1 until some customer shows an order.
		final int[] dish = { -1 };
		waitFor("an order", new Check()
		{
			public boolean done()
			{
				for (Customer customer : level().bubbles)
				{
					dish[0] = Math.max(dish[0], customer.getOrder());
				}
				return dish[0] >= 0;
			}
		}, 1000);
		// Puts every ingredient of that dish's recipe from comboTable onto the mat, in the
		// recipe's order.
		for (int i = 0; i < LevelScene.comboTable[dish[0]].length; i++)
		{
			put(LevelScene.comboTable[dish[0]][i]);
		}
		final int earned = LevelScene.coinsEarned;
		// A plate's state 1 holds the dish number plus one, so dish 0 reads 1. The earnings are
		// noted before the roll so that only this dish's price counts.
		assertEquals(dish[0] + 1, roll().getState(1));
		waitFor("the customer to pay the dish's price", new Check()
		{
			public boolean done()
			{
				return LevelScene.coinsEarned >= earned + Customer.dishPrices[dish[0]];
			}
		}, 2000);

		waitForMat();
		int lost = LevelScene.coinsLost;
		// Puts salmon (ingredient 2) until its count is used up, rolling the dish off whenever all
		// four places are taken. Nothing is charged before the last one, then 100 once.
		for (int n = level().slotCounts[2]; n > 0; n--)
		{
			if (Slot.count() == 4)
			{
				roll();
				waitForMat();
			}
			assertEquals(lost, LevelScene.coinsLost);
			put(2);
		}
		assertEquals(0, level().slotCounts[2]);
		assertEquals(lost + 100, LevelScene.coinsLost);
		waitFor("the delivery", new Check()
		{
			public boolean done()
			{
				// The used-up ingredient comes back with a count of 10.
				return level().slotCounts[2] == 10;
			}
		}, 200);
	}

	@Test
	public void aRecipeMatchesInAnyOrderAndNoRecipeRollsDish22()
	{
		waitForMat();
		put(1);
		put(0);
		// Nori then rice still gives state 1, dish 0, since the order does not matter.
		assertEquals("rice and nori, put the other way round", 1, roll().getState(1));
		waitForMat();
		put(1);
		put(2);
		// Nori and salmon match no recipe, which gives state 23.
		assertEquals(23, roll().getState(1));
	}

	@Test
	public void theBonusRefillsPatienceUntilItsTimeRunsOut()
	{
		Actor bonus = (Actor) field(screen(), "bonusLayer");
		waitFor("the bonus to be ready", new Check()
		{
			public boolean done()
			{
				// State 4 of the bonus layer is the ready look, the only one with a touch rect;
				// 280, 198 is where the button is drawn.
				return ((Actor) field(screen(), "bonusLayer")).getState(0) == 4;
			}
		}, 2000);
		tap(280, 198);
		// field() needs an owner object, so a new Customer serves as the one fastMode is read
		// from.
		assertTrue((Boolean) field(new Customer(), "fastMode"));
		waitFor("the bonus to run out", new Check()
		{
			public boolean done()
			{
				return !(Boolean) field(new Customer(), "fastMode");
			}
		}, 200);
		// Once the active time ends, the button goes to state 3, its recharge.
		assertEquals(3, bonus.getState(0));
	}
}
