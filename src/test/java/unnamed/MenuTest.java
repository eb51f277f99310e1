/*
 * Drives MenuScreen through its states by taps and reads MenuScreen.state and private fields by
 * reflection. Seen here are 0 the title, 2 the sound choice, 4 the menu list, 5 options, 11 high
 * score, 12 About and 13 Help. The letter prefixes of the test names give their order under
 * NAME_ASCENDING: c ends on the list that d starts from.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The menu screen from the start of the game; the tests run in order, each where the last left off.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTest
{
	private static ListMenu list()
	{
		return (ListMenu) field(screen(), "listMenu");
	}

	@Test
	public void a_theGameStartsOnTheTitlePageAfterTheLoadingBar()
	{
		ProgressBar bar = ProgressBar.getInstance();
		// The test takes a value above the bar's maximum as the sign that the loading bar is put
		// away.
		assertTrue("the loading bar is put away", (Integer) field(bar, "value") > (Integer) field(bar, "maximum"));
		assertEquals(0, MenuScreen.state);
	}

	@Test
	public void b_aTapOnTheTitleGoesOnToTheSoundChoice()
	{
		// A press alone changes nothing; the title page acts on the release.
		press(160, 100);
		assertEquals("nothing happens while the finger is down", 0, MenuScreen.state);
		release(160, 100);
		waitForState(2);
	}

	@Test
	public void c_theSoundChoiceRaisesTheButtonStoresTheChoiceAndSlidesOn()
	{
		Actor menu = (Actor) field(screen(), "menuLayer");
		// The y of element 17 of the menu layer is compared before, during and after the press on
		// the off button.
		int floor = menu.getY(17);
		press(SOUND_OFF[0], SOUND_OFF[1]);
		assertTrue("the held button is raised", menu.getY(17) < floor);
		release(SOUND_OFF[0], SOUND_OFF[1]);
		assertEquals(floor, menu.getY(17));
		waitForState(4);
		// The static is cleared first and the Settings constructor reads storage again, so the 1
		// stored by the off button must come back from there.
		Settings.soundChoice = -1;
		new Settings();
		assertEquals("the choice is read back from storage", 1, Settings.soundChoice);
	}

	@Test
	public void d_theArrowsTurnTheListBothWaysAndWrap()
	{
		// The ids are text ids of the items: New game, Options, Tutorial, High score, About and
		// Help.
		assertArrayEquals(new int[] { 21, 30, 38, 61, 25, 39 }, list().ids);
		assertEquals(21, listItem());
		tap(LIST_FORWARD[0], LIST_FORWARD[1]);
		assertEquals(30, listItem());
		// Back twice from 30 goes to 21 and then wraps to 39.
		tap(LIST_BACK[0], LIST_BACK[1]);
		tap(LIST_BACK[0], LIST_BACK[1]);
		assertEquals("back from the first item is the last", 39, listItem());
		tap(LIST_FORWARD[0], LIST_FORWARD[1]);
		assertEquals("on from the last item is the first", 21, listItem());
	}

	@Test
	public void e_theOptionsListLeadsBackToTheListTheTitleAndTheSoundChoice()
	{
		choose(30);
		assertEquals(5, MenuScreen.state);
		// The options list holds Sound, the title (text 1) and Back.
		assertArrayEquals(new int[] { 31, 1, 17 }, list().ids);
		choose(17);
		assertEquals(4, MenuScreen.state);
		choose(30);
		choose(1);
		waitForState(0);
		// A title page reached from options returns to options (5), not to the sound choice (2) as
		// at the start.
		tap(160, 100);
		waitForState(5);
		choose(31);
		waitForState(2);
		tap(SOUND_ON[0], SOUND_ON[1]);
		waitForState(5);
		// The on button stores 0.
		assertEquals(0, Settings.soundChoice);
		choose(17);
		assertEquals(4, MenuScreen.state);
	}

	@Test
	public void f_theHighScorePanelShowsNoneYetAndGoesBack()
	{
		choose(61);
		assertEquals(11, MenuScreen.state);
		// Label 1 shows dashes while there is no high score.
		assertEquals("------", ((String[]) field(field(screen(), "textPanel"), "labels"))[1]);
		tap(228, 124);
		assertEquals(4, MenuScreen.state);
		// Screen 13 opens the menu screen directly on the high score panel.
		Director.showScreen((short) 13);
		frames(1);
		waitForState(11);
		assertEquals("the menu screen can open on the panel", "------", ((String[]) field(field(screen(), "textPanel"), "labels"))[1]);
		tap(228, 124);
		assertEquals(4, MenuScreen.state);
	}

	@Test
	public void g_theAboutPanelScrollsByDragAndByKeys()
	{
		choose(25);
		assertEquals(12, MenuScreen.state);
		Form about = (Form) field(screen(), "textPanel");
		assertTrue(((String) field(about, "text")).indexOf("1.85.30") > 0);
		press(200, 70);
		// pointerDragged takes device coordinates, so game point 200, 74 is turned the same way
		// press does it: 240 - y, then x.
		engine.pointerDragged(240 - 74, 200);
		frames(5);
		release(200, 74);
		int dragged = about.scrollOffset;
		assertTrue("a drag in the lower half scrolls down", dragged > 0);
		engine.keyPressed(engine.getKeyCode(Canvas.RIGHT));
		frames(2);
		engine.keyReleased(engine.getKeyCode(Canvas.RIGHT));
		assertTrue("the key that is up on the turned screen scrolls up", about.scrollOffset < dragged);
		// 288, 90 lies in rect 3 of the About layout (266, 78, 44 by 24), its back button.
		tap(288, 90);
		assertEquals(4, MenuScreen.state);
	}

	@Test
	public void h_theHelpPanelPlaysTheEffectAndGoesBack()
	{
		choose(39);
		assertEquals(13, MenuScreen.state);
		// 218, 172 is in rect 3 of the Help layout, which only plays the effect; 270, 172 is in
		// rect 4, which goes back.
		tap(218, 172);
		assertEquals(13, MenuScreen.state);
		tap(270, 172);
		assertEquals(4, MenuScreen.state);
	}

	/**
	 * The timeout makes a layout that never ends fail the test instead of hanging it.
	 */
	@Test(timeout = 5000)
	public void i_aLetterWiderThanTheTextBoxStandsOnALineOfItsOwn()
	{
		assertEquals(3, new TextLayout(null).layout(SpriteCache.getInstance().painter, "Wi W", 1));
	}
}
