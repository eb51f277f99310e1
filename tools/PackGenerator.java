import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the game's resource packs /RP<n>.rp into a folder (src/main/resources):
 * blank placeholder art (plain boxes, some with a short tag, so the layout can be seen),
 * the sprite sheets with the animations and rects the code asks for, the string table,
 * two glyph fonts drawn turned with the screen, and a short sound.
 *
 * Run: java tools/PackGenerator.java src/main/resources
 *
 * Game space is 320x240 (landscape); every number below is in it. A sheet's sprite is a
 * list of boxes and rects placed around the point the sprite is drawn at.
 */
public class PackGenerator
{
	// ---------------------------------------------------------------- the layout table

	static void sheets()
	{
		// ---- pack 3: menus and the recipe book

		// 3072: the About panel's back button (ScrollPanel button art: sprite 3 the button,
		// animation 0 its pressed look, sprite 9 its size)
		Sheet s = sheet(3072, 3079);
		s.box(0, 0, 0, 44, 24, 0x804020, "back");
		s.box(3, 0, 0, 44, 24, 0xC07040, "back");
		s.box(9, 0, 0, 44, 24, 0xC07040, null);
		s.still(0, 0).still(3, 3);

		// 3073: "on" and "off" over the two sound buttons
		s = sheet(3073, 3080);
		s.box(0, -18, -44, 36, 20, 0x40A040, "on");
		s.box(1, -18, -44, 36, 20, 0xC04040, "off");
		s.stills(0, 1);

		// 3074: the five letters over the plates of the title page
		s = sheet(3074, 3081);
		String[] title = { "S", "U", "S", "H", "I" };
		for (int i = 0; i < 5; i++)
		{
			s.box(i, -12, -44, 24, 20, 0xFFF0D0, title[i]);
		}
		s.stills(0, 4);

		// 3075: the backdrop of the menus
		s = sheet(3075, 3082);
		s.box(0, -160, -120, 320, 240, 0xF3E3C3, null);
		s.still(0, 0);

		// 3076: the menu list: sprite 0 its frame (none), sprite 1 a row; animations 2 and 3
		// the frame of the item that runs when tapped (rect 0)
		s = sheet(3076, 3083);
		s.box(1, 82, 4, 156, 32, 0xF8E8C8, null).rect(1, 0, 0, 0, 320, 40);
		s.frame(2, -100, -18, 200, 36, 0x906040).rect(2, 0, -100, -18, 200, 36);
		s.frame(3, -100, -18, 200, 36, 0xD04020).rect(3, 0, -100, -18, 200, 36);
		s.stills(0, 3);

		// 3077: the plates on the menu belts (rect 0: size of a menu item and the touch area
		// of the sound buttons), animations 1 to 5 what lies on the plates of the list page
		s = sheet(3077, 3084);
		s.box(0, -22, -26, 44, 24, 0xFFFFFF, null).rect(0, 0, -26, -60, 52, 60);
		int[] sushi = { 0xF08060, 0xC03040, 0x60B040, 0xF0D040, 0x806040 };
		for (int i = 1; i <= 5; i++)
		{
			s.box(i, -14, -40, 28, 16, sushi[i - 1], null);
		}
		s.stills(0, 5);

		// 3078: the recipe book and the pause screen (LevelMenu), drawn at 160, 120; the left
		// page, the right page is the same sprite mirrored. Its animations use sprites 10 on:
		// sprites 3, 7 and 9 are the buttons of the quit question (ScrollPanel button art).
		s = sheet(3078, 3085);
		s.box(3, 0, 0, 44, 24, 0x40A040, "yes");
		s.box(7, 0, 0, 44, 24, 0xC04040, "no");
		s.box(9, 0, 0, 44, 24, 0x40A040, null);
		// 0: the book's layout: rows A/C and B/D, the strip that turns the page
		s.rect(10, 0, -140, -80, 128, 56).rect(10, 1, -140, -16, 128, 56).rect(10, 2, -140, 54, 128, 56);
		// 1, 2, 3: a recipe row new, old, empty (rects 0-3 ingredients, 4 price, 5 dish);
		// 1 also lights the strip that turns the page
		for (int i = 11; i <= 13; i++)
		{
			if (i < 13)
			{
				s.box(i, 0, 0, 128, 56, i == 11 ? 0xFFE890 : 0xF4ECDC, null);
			}
			for (int j = 0; j < 4; j++)
			{
				s.rect(i, j, 4 + 24 * j, 6, 20, 20);
			}
			s.rect(i, 4, 4, 32, 120, 20).rect(i, 5, 100, 4, 24, 24);
		}
		// 5: a page, 8: the first page with the header, 6: the right page (rects 0 and 1 the
		// pause options, 2 the strip), 7: the round's summary
		int paper = 0xFFF8E8;
		s.box(15, -150, -110, 148, 220, paper, null).rect(15, 4, -140, 54, 128, 56);
		s.box(18, -150, -110, 148, 220, paper, null).rect(18, 4, -140, 54, 128, 56);
		s.rect(18, 0, -140, -104, 128, 20);
		s.rect(18, 1, -118, 36).rect(18, 2, -118, 52).rect(18, 3, -118, 68);
		s.rect(18, 6, -140, 36, 16, 14).rect(18, 7, -140, 52, 16, 14).rect(18, 8, -140, 68, 16, 14);
		s.box(16, -150, -110, 148, 220, paper, null);
		s.rect(16, 0, -140, -100, 128, 20).rect(16, 1, -140, -70, 128, 108).rect(16, 2, -140, 54, 128, 56);
		s.box(17, -150, -110, 148, 220, paper, null);
		s.rect(17, 0, -140, -100, 128, 20);
		for (int i = 1; i <= 3; i++)
		{
			s.rect(17, i, -136, -70 + 50 * (i - 1), 120, 24);
		}
		for (int i = 0; i <= 8; i++)
		{
			s.still(i, 10 + i);
		}

		// ---- pack 4: panels, buttons, results

		// 4096: the arrows of the menu list (rect 3 the touch area), 1 pressed
		s = sheet(4096, 4103);
		s.box(0, -18, -18, 36, 36, 0xE0A060, "<").rect(0, 3, -18, -18, 36, 36);
		s.box(1, -18, -18, 36, 36, 0xA06020, "<").rect(1, 3, -18, -18, 36, 36);
		s.stills(0, 1);

		// 4097: panels. Sprites as layouts of a Form (rect 0 text, 1-2 rows, 3-4 buttons):
		// 0 the About panel and the tutorial box, 9 the quit question, 26 Help, 28 High score.
		// Sprites 3 and 7 are the OK and back buttons of Help and High score.
		s = sheet(4097, 4104);
		s.box(0, 86, 4, 230, 100, 0xFFF6E0, null);
		s.rect(0, 0, 92, 24, 218, 58).rect(0, 1, 92, 6, 218, 16).rect(0, 3, 266, 78, 44, 24);
		s.box(9, 60, 56, 200, 110, 0xFFF6E0, null);
		s.rect(9, 0, 70, 118, 100, 8).rect(9, 1, 70, 62, 180, 16).rect(9, 2, 70, 82, 180, 32);
		s.rect(9, 3, 90, 132, 44, 24).rect(9, 4, 186, 132, 44, 24);
		s.box(26, 20, 16, 280, 176, 0xFFF6E0, null);
		s.rect(26, 0, 30, 160, 100, 10).rect(26, 1, 30, 22, 260, 18).rect(26, 2, 30, 42, 260, 108);
		s.rect(26, 3, 196, 160, 44, 24).rect(26, 4, 248, 160, 44, 24);
		s.box(28, 60, 40, 200, 110, 0xFFF6E0, null);
		s.rect(28, 0, 70, 112, 100, 10).rect(28, 1, 70, 48, 180, 20).rect(28, 2, 70, 74, 180, 26);
		s.rect(28, 3, 206, 112, 44, 24);
		s.box(3, 0, 0, 44, 24, 0x40A040, "ok");
		s.box(7, 0, 0, 44, 24, 0xC07040, "back");
		s.box(30, 0, 0, 44, 24, 0x207020, "ok");
		s.box(31, 0, 0, 44, 24, 0x804020, "back");
		s.still(0, 30).still(1, 31);
		// the result screen (UpgradePanel): 8 its first page (rect 0 title, 1-4 lines),
		// 9 the upgrades page (rects 0-3 rows, 4-7 their levels, 8 title), 10 the page that
		// buys one (0 icon, 1 price, 2 title, 3 yes, 4 no, 5 level, 6 savings)
		s.box(32, -150, -110, 300, 220, 0xFFF6E0, null).rect(32, 0, -140, -100, 280, 24);
		for (int i = 1; i <= 4; i++)
		{
			s.rect(32, i, -130, -60 + 36 * (i - 1), 260, 20);
		}
		s.box(33, -150, -110, 300, 220, 0xFFF6E0, null).rect(33, 8, -140, -104, 280, 24);
		String[] upgrades = { "belt", "bonus", "delivery", "menu" };
		for (int i = 0; i < 4; i++)
		{
			s.box(33, -140, -70 + 40 * i, 180, 34, 0xF0DCB0, upgrades[i]);
			s.rect(33, i, -140, -70 + 40 * i, 280, 34).rect(33, 4 + i, 40, -70 + 40 * i, 96, 34);
		}
		s.box(34, -150, -110, 300, 220, 0xFFF6E0, null);
		s.rect(34, 0, -130, -90, 40, 40).rect(34, 1, -80, -30, 200, 20).rect(34, 2, -80, -90, 200, 24);
		s.rect(34, 3, -90, 40, 70, 36).rect(34, 4, 20, 40, 70, 36).rect(34, 5, -80, -56).rect(34, 6, -80, 0, 200, 20);
		s.still(8, 32).still(9, 33).still(10, 34);
		// the cursors: 2 on an upgrade row, 3 none, 4 and 5 on yes and no
		s.frame(35, 0, 0, 280, 34, 0xD04020);
		s.frame(36, -4, -4, 78, 44, 0xD04020);
		s.still(2, 35).still(3, 37).still(4, 36).still(5, 36);
		// yes (15 ready, 20 too dear, 29 pressed) and no (18, 19, 29 pressed); 21-24 the
		// icons of the four upgrades
		s.box(38, 0, 0, 70, 36, 0x40A040, "yes");
		s.box(39, 0, 0, 70, 36, 0xA0A0A0, "yes");
		s.box(40, 0, 0, 70, 36, 0xC04040, "no");
		s.box(41, 0, 0, 70, 36, 0xF0D040, null);
		s.still(15, 38).still(20, 39).still(18, 40).still(19, 40).still(29, 41);
		int[] icon = { 0x707070, 0x4060C0, 0xC0A020, 0x40A040 };
		for (int i = 0; i < 4; i++)
		{
			s.box(42 + i, 0, 0, 40, 40, icon[i], upgrades[i].substring(0, 1)).still(21 + i, 42 + i);
		}
		// 25 the signs of the menu pages (rect 0 their text), 27 the box of the end-of-game
		// message (rect 1 its text)
		s.box(46, -140, -110, 280, 56, 0xFFF6E0, null).rect(46, 0, -130, -104, 260, 44).still(25, 46);
		s.box(47, -120, -50, 240, 100, 0xFFF6E0, null).rect(47, 1, -110, -40, 220, 80).still(27, 47);

		// 4098: the pause options (ListBase: sprite 0 its frame, sprite 1 a row)
		s = sheet(4098, 4105);
		s.box(0, 0, 0, 128, 108, 0xF4ECDC, null);
		s.box(1, 2, 2, 124, 32, 0xF0C080, null).rect(1, 0, 0, 0, 128, 36);
		s.stills(0, 1);

		// 4100: the menu pages behind the plates (blank)
		s = sheet(4100, 4107);
		s.still(0, 0);

		// 4101: round buttons drawn at a corner or an edge (rect 0 the touch area): 0 next or
		// pause, 1 pressed or close, 2 and 6 none
		s = sheet(4101, 4108);
		s.box(0, -28, -28, 56, 56, 0xE08040, null).rect(0, 0, -28, -28, 56, 56);
		s.box(1, -20, -20, 40, 40, 0xC05020, "x").rect(1, 0, -20, -20, 40, 40);
		s.stills(0, 2).still(6, 2);

		// 4102: the top bar (rect 0 the time bar)
		s = sheet(4102, 4109);
		s.box(0, -160, 0, 292, 18, 0x603820, null).rect(0, 0, -152, 4, 270, 10);
		s.still(0, 0);

		// ---- pack 6: the bonus button, drawn at 280, 198 (rect 0 only when it can be used)
		s = sheet(6144, 6150);
		s.box(0, -10, 14, 20, 14, 0xFFFFFF, null);
		for (int i = 1; i <= 5; i++)
		{
			s.box(i, -10, 14, 20, 14, 0xFFFFFF, "x" + i);
		}
		s.stills(0, 5);
		for (int k = 0; k < 5; k++)
		{
			// bonus level k: three steps that refill the customers' patience, a recharge
			s = sheet(6145 + k, 6151 + k);
			s.box(0, -36, -36, 72, 72, 0xF0E060, "bonus");
			s.box(1, -36, -36, 72, 72, 0xF0C040, "bonus");
			s.box(2, -36, -36, 72, 72, 0xF0A020, "bonus");
			s.box(3, -36, -36, 72, 72, 0xB0B0B0, null);
			s.box(4, -36, -36, 72, 72, 0x60C0F0, "bonus").rect(4, 0, -36, -36, 72, 72);
			int active = 1500 + 500 * k;
			// Bonus level k stays active 1500 + 500k ms per step and recharges in 12000 - 2000k
			// ms: level 4 has 3500 ms steps and a 4000 ms recharge.
			s.once(0, 0, active).once(1, 1, active).once(2, 2, active).once(3, 3, 12000 - 2000 * k).still(4, 4);
		}

		// ---- pack 7: customers and ingredients

		// 7168: over a customer: 0 and 1 the order bubble (rect 0 the dish), 3 the coin
		// that rises when paid, 4 none
		s = sheet(7168, 7183);
		s.box(0, 0, 0, 44, 20, 0xFFFFFF, null).rect(0, 0, 10, 2, 24, 16);
		s.box(1, 0, 0, 44, 20, 0xFFFFFF, null).rect(1, 0, 10, 2, 24, 16);
		s.box(3, -8, -8, 16, 16, 0xF0C020, "$");
		s.stills(0, 1).still(4, 4);
		int[] rise = new int[15];
		for (int i = 0; i < 15; i++)
		{
			rise[i] = -2 * i;
		}
		// Fifteen 40 ms cells of 2 pixels each: the coin rises 28 pixels in 600 ms.
		s.play(3, 3, 40, 1, new int[15], rise);

		// 7169: a customer's place, drawn at the column's left edge and 120: rect 0 the face,
		// 1 the bubble, 2 the patience gauge, 3 the column (its width spaces the customers)
		s = sheet(7169, 7184);
		s.box(0, 4, -12, 64, 8, 0x906040, null);
		s.rect(0, 0, 10, -66, 52, 48).rect(0, 1, 2, -90, 48, 22).rect(0, 2, 54, -90, 14, 22).rect(0, 3, 0, -92, 72, 92);
		s.still(0, 0);

		// 7170-7178: the nine kinds of customer, a face by its mood: 0 none, 1-4 from calm to
		// cross, 2 also when it comes in, 5 and 6 pleased
		int[] kind = { 0xF0C8A0, 0xE0B080, 0xC89060, 0xA07040, 0xF0D8C0, 0xD8A878, 0xB88858, 0xE8C090, 0x906030 };
		int[] mood = { 0, 0x40C040, 0x90C040, 0xE0A030, 0xE04030, 0x40C0E0, 0x40C0E0 };
		for (int c = 0; c < 9; c++)
		{
			s = sheet(7170 + c, 7185 + c);
			for (int m = 1; m <= 6; m++)
			{
				s.box(m, -22, -44, 44, 44, kind[c], null).box(m, -22, -50, 44, 6, mood[m], null);
			}
			s.stills(0, 6);
		}

		// 7179: the patience gauge: 0 none, 1 its frame (rect 0 the part that fills)
		s = sheet(7179, 7194);
		s.frame(1, 0, 0, 10, 22, 0x402010).rect(1, 0, 2, 2, 6, 18);
		s.stills(0, 1);

		// 7181: over an ingredient button, drawn at its corner: 2k a delivery on its way
		// (k the delivery upgrade), 2k + 1 ready
		s = sheet(7181, 7196);
		// The top byte is set, so this box is drawn half transparent.
		s.box(0, 0, 0, 32, 38, 0x80808080, null);
		s.frame(1, 1, 1, 30, 36, 0x604020);
		for (int k = 0; k < 5; k++)
		{
			// A delivery takes 4000 - 800k ms, which is 800 ms at upgrade 4.
			s.once(2 * k, 0, 4000 - 800 * k).still(2 * k + 1, 1);
		}

		// 7182: the ingredients (0 rice, 1 nori, 2 salmon, 3 tuna, 4 cucumber, 5 egg,
		// 6 shrimp, 7 eel, 8 roe), 9 none
		s = sheet(7182, 7197);
		for (int i = 0; i < 9; i++)
		{
			s.box(i, -10, -10, 20, 20, INGREDIENT[i], INGREDIENT_TAG[i]);
		}
		s.stills(0, 9);

		// ---- pack 8: the restaurant

		// 8192: 0 the counter behind the belt (also under the menus), 1 and 2 the board,
		// 3 the bottom of the menus (its half height is the menu list's)
		s = sheet(8192, 8201);
		s.box(0, -160, -16, 320, 32, 0xB08060, null);
		s.box(1, -160, 30, 320, 90, 0xC8A070, null);
		s.box(2, -160, 30, 320, 90, 0xD0A878, null);
		s.box(3, -160, 8, 320, 80, 0xA07050, null);
		s.stills(0, 3);

		// 8193: the money shown over the mat (rect 0)
		s = sheet(8193, 8202);
		s.box(0, -38, -88, 76, 16, 0xFFF6E0, null).rect(0, 0, -36, -88, 72, 16);
		s.still(0, 0);

		// 8194: the left curtain over the level (the right one is it mirrored)
		s = sheet(8194, 8203);
		s.box(0, -160, -120, 160, 240, 0xE8C0A8, null);
		s.still(0, 0);

		// 8195: the shop behind everything: 0 closed, 1 open
		s = sheet(8195, 8204);
		s.box(0, -160, -120, 320, 240, 0xE0CCA8, null);
		s.box(1, -160, -120, 320, 240, 0xEEDCB8, null);
		s.stills(0, 1);

		// 8196: the ingredient buttons, drawn at 160, 120: 2-8 with that many after rice
		// (rects 0-8 the buttons, 10 the part of the board they take), 9 the counts under
		// them (rects 0-8)
		s = sheet(8196, 8205);
		for (int n = 2; n <= 8; n++)
		{
			for (int k = 0; k < 9; k++)
			{
				// Buttons up to ingredient n are coloured, later ones grey.
				s.box(n, -78 + 32 * (k % 5), 42 + 38 * (k / 5), 28, 24, k <= n ? INGREDIENT[k] : 0xA0A0A0, INGREDIENT_TAG[k]);
				// Touch rects are 32 by 38 in two rows of five; GameTest's ingredient() taps their
				// centres.
				s.rect(n, k, -80 + 32 * (k % 5), 40 + 38 * (k / 5), 32, 38);
			}
			s.rect(n, 10, -80, 40, 160, 76);
		}
		for (int k = 0; k < 9; k++)
		{
			s.box(9, -78 + 32 * (k % 5), 66 + 38 * (k / 5), 28, 11, 0xFFF6E0, null);
			s.rect(9, k, -78 + 32 * (k % 5), 66 + 38 * (k / 5), 28, 11);
		}
		s.stills(2, 9);

		// 8197: the mat, drawn at the middle of its bottom edge: rects 0-3 its four places,
		// 4 all of it; 0 when a dish leaves it, 1 waiting
		s = sheet(8197, 8206);
		for (int a = 0; a < 2; a++)
		{
			s.box(a, -36, -70, 72, 66, a == 0 ? 0x70A060 : 0x90C080, null);
			s.rect(a, 0, -34, -68, 34, 31).rect(a, 1, 0, -68, 34, 31).rect(a, 2, -34, -37, 34, 31).rect(a, 3, 0, -37, 34, 31);
			s.rect(a, 4, -36, -70, 72, 66);
		}
		s.once(0, 0, 200).still(1, 1);

		// 8198: the mat's frame while a plate can take the dish (1), or none (0)
		s = sheet(8198, 8207);
		s.frame(1, -36, -33, 72, 66, 0xF0F000);
		s.stills(0, 1);

		// 8199: the dishes 0-21 as animations 1-22 and 23 for no recipe, 0 none. Animations
		// 5-8 are also the states of a plate (Plate): 5 free, 7 leaving the mat
		// (then 8), 6 sliding off it to the belt, 8 on the belt. Dish 7's sprite reaches far
		// up (rect 9): a plate a customer takes is lifted by 1.5 times it, out of sight.
		s = sheet(8199, 8208);
		for (int d = 1; d <= 23; d++)
		{
			s.box(d, -12, -8, 24, 16, d == 23 ? 0x909090 : DISH[(d - 1) % DISH.length], d == 23 ? "?" : String.valueOf(d - 1));
		}
		// Only this rect's height matters: 200, so a taken plate is lifted by 300, out of sight.
		s.rect(8, 9, 0, -100, 1, 200);
		s.still(0, 0);
		for (int d = 1; d <= 23; d++)
		{
			if (d == 6)
			{
				// Repeats -1 with dx -4 in every 40 ms cell, so the plate keeps sliding left.
				s.play(6, 6, 40, -1, new int[] { -4 }, new int[1]);
			}
			else if (d == 7)
			{
				s.once(7, 7, 300);
			}
			else
			{
				s.still(d, d);
			}
		}

		// 8200: the belt, drawn at 160, 120, one animation a belt speed (2 to 6 a frame):
		// the stripes move on and jump back a stripe, so the belt stays in place
		s = sheet(8200, 8209);
		// Stripes start at -220, a full 60-pixel period left of the edge, so a shift of up to 56
		// pixels right still covers -160 to 160.
		for (int x = -220; x < 160; x += 60)
		{
			s.box(0, x, -14, 30, 28, 0x707070, null).box(0, x + 30, -14, 30, 28, 0x8A8A8A, null);
		}
		for (int k = 0; k < 5; k++)
		{
			// 60 / speed is exact for speeds 2 to 6 (30, 20, 15, 12 and 10 cells), so the last
			// step lines up with one stripe period.
			int speed = 2 + k, n = 60 / speed;
			int[] dx = new int[n];
			for (int j = 0; j < n - 1; j++)
			{
				// Offsets grow by speed each cell; the last cell stays 0, the jump back.
				dx[j] = (j + 1) * speed;
			}
			s.play(k, 0, 40, -1, dx, new int[n]);
		}
	}

	static final int[] INGREDIENT = { 0xF8F8F0, 0x204020, 0xF08060, 0xC03040, 0x60B040, 0xF0D040, 0xF0A0A0, 0x806040, 0xF06020 };
	static final String[] INGREDIENT_TAG = { "Ri", "No", "Sa", "Tu", "Cu", "Eg", "Sh", "Ee", "Ro" };
	static final int[] DISH = { 0xF4A0A0, 0xA0C8F4, 0xB8E0A0, 0xF4D890, 0xD0A0E8, 0xA0E8D8, 0xF4B878, 0xC8C8F4, 0xE8A0C8,
		0xA8D070, 0xF0E0A0, 0x90B0E0, 0xE09080, 0xB0E0C0, 0xD0B090, 0xC0A0D0, 0x90D0A0, 0xE0C0E0, 0xA0A0E0, 0xE0E090,
		0xC0E0F0, 0xF0C0A0 };

	// The texts; the code names them by number.
	static final String[] TEXTS = new String[75];
	static
	{
		TEXTS[0] = "";
		TEXTS[1] = "Sushi Bar";
		TEXTS[2] = "Loading";
		TEXTS[8] = "Customers order dishes. Tap the ingredients of a dish, then the mat: the plate goes round on the belt. "
			+ "The customer who ordered it eats and pays. See the recipes in the pause menu.";
		TEXTS[10] = "Paused";
		TEXTS[11] = "Resume";
		TEXTS[15] = "OK";
		TEXTS[16] = "Back";
		TEXTS[17] = "Back";
		TEXTS[19] = "results";
		TEXTS[20] = "Quit to the menu?";
		TEXTS[21] = "New game";
		TEXTS[23] = "Continue";
		TEXTS[25] = "About";
		TEXTS[27] = "Help";
		TEXTS[28] = "Quit";
		TEXTS[30] = "Options";
		TEXTS[31] = "Sound";
		TEXTS[32] = "Sushi Bar";
		TEXTS[33] = "Version ";
		TEXTS[38] = "Tutorial";
		TEXTS[39] = "Help";
		TEXTS[44] = "Thanks for playing! The art is placeholder art: plain boxes with short tags.";
		TEXTS[45] = "Level ";
		TEXTS[46] = "Earned";
		TEXTS[47] = "Spent";
		TEXTS[48] = "Target";
		TEXTS[49] = "Recipes";
		TEXTS[50] = "Upgrades";
		TEXTS[51] = "Level";
		TEXTS[52] = "Max";
		TEXTS[53] = "Total";
		TEXTS[54] = "Belt speed";
		TEXTS[55] = "Bonus";
		TEXTS[56] = "Delivery";
		TEXTS[57] = "Menu";
		TEXTS[58] = "Pick ingredients";
		TEXTS[59] = "Tap the mat";
		TEXTS[60] = "Serve and earn";
		TEXTS[61] = "High score";
		TEXTS[62] = "Savings";
		TEXTS[63] = "Welcome! ";
		TEXTS[64] = "A customer! The bubble shows the dish it wants.";
		TEXTS[65] = "Each dish has a recipe. This one is rice and nori.";
		TEXTS[66] = "Tap rice, then nori: they go on the mat.";
		TEXTS[67] = "Now tap the mat to roll the dish onto the belt.";
		TEXTS[68] = "The belt takes the plate to the customer.";
		TEXTS[69] = "Paid! Each ingredient used up is delivered again.";
		TEXTS[70] = "A new delivery costs $100, so use them well.";
		TEXTS[71] = "Earn the target before time runs out. Tap to start!";
		TEXTS[72] = "You served every level. Well done!";
		TEXTS[73] = "New high score!";
		TEXTS[74] = "Game over: your savings ran out.";
		// Gaps become empty strings because main writes the bytes of every text.
		for (int i = 0; i < TEXTS.length; i++)
		{
			if (TEXTS[i] == null)
			{
				TEXTS[i] = "";
			}
		}
	}

	// ---------------------------------------------------------------- sheets

	static final Map<Integer, Sheet> SHEETS = new TreeMap<>();

	/**
	 * Sheets are kept by atlas id in ascending order; a second sheet with the same atlas id
	 * replaces the first.
	 */
	static Sheet sheet(int atlasId, int framesId)
	{
		Sheet sheet = new Sheet(atlasId, framesId);
		SHEETS.put(atlasId, sheet);
		return sheet;
	}

	static class Box
	{
		int w, h, colour;
		String tag;
		boolean outline;
		int x, y; // place in the image

		boolean same(Box o)
		{
			// String.valueOf makes two null tags equal, so untagged boxes of the same size, colour
			// and outline share one image.
			return w == o.w && h == o.h && colour == o.colour && outline == o.outline && String.valueOf(tag).equals(String.valueOf(o.tag));
		}
	}

	static class Sheet
	{
		final int atlasId, framesId;
		final List<List<int[]>> sprites = new ArrayList<>(); // kind, sub, x, y, size
		final List<int[]> anims = new ArrayList<>();          // first cell, count, repeats
		final List<int[]> cells = new ArrayList<>();          // sprite, dx, dy, length
		final List<Box> boxes = new ArrayList<>();

		Sheet(int atlasId, int framesId)
		{
			this.atlasId = atlasId;
			this.framesId = framesId;
		}

		List<int[]> sprite(int i)
		{
			while (sprites.size() <= i)
			{
				sprites.add(new ArrayList<>());
			}
			return sprites.get(i);
		}

		Sheet piece(int sprite, int x, int y, int w, int h, int colour, String tag, boolean outline)
		{
			Box box = new Box();
			box.w = w;
			box.h = h;
			box.colour = colour;
			box.tag = tag;
			box.outline = outline;
			// A box that looks like an earlier one reuses its place in the image; only the
			// position differs per piece. A piece is stored as kind 0, sub 0, x, y and the box's
			// index.
			int index = boxes.size();
			for (int i = 0; i < boxes.size(); i++)
			{
				if (boxes.get(i).same(box))
				{
					index = i;
				}
			}
			if (index == boxes.size())
			{
				boxes.add(box);
			}
			sprite(sprite).add(new int[] { 0, 0, x, y, index });
			return this;
		}

		Sheet box(int sprite, int x, int y, int w, int h, int colour, String tag)
		{
			return piece(sprite, x, y, w, h, colour, tag, false);
		}

		Sheet frame(int sprite, int x, int y, int w, int h, int colour)
		{
			return piece(sprite, x, y, w, h, colour, null, true);
		}

		Sheet rect(int sprite, int id, int x, int y, int w, int h)
		{
			// Kind 1 packs the size as w << 16 | h, so both must stay under 65536: 320x40 becomes
			// 0x01400028.
			sprite(sprite).add(new int[] { 1, id, x, y, (w << 16) | h });
			return this;
		}

		// A rect without size: a point labels are placed at.
		Sheet rect(int sprite, int id, int x, int y)
		{
			return rect(sprite, id, x, y, 0, 0);
		}

		Sheet play(int anim, int sprite, int length, int repeats, int[] dx, int[] dy)
		{
			// Makes sure the sprite exists even without pieces, so the sprite count covers it.
			sprite(sprite);
			while (anims.size() <= anim)
			{
				// Gaps stay null until atlas() fills them with an empty sprite.
				anims.add(null);
			}
			// An animation is its first cell, its cell count and its repeats; the cells of all
			// animations follow on in one list.
			anims.set(anim, new int[] { cells.size(), dx.length, repeats });
			for (int i = 0; i < dx.length; i++)
			{
				cells.add(new int[] { sprite, dx[i], dy[i], length });
			}
			return this;
		}

		Sheet still(int anim, int sprite)
		{
			return play(anim, sprite, 1000, 0, new int[1], new int[1]);
		}

		Sheet stills(int from, int to)
		{
			for (int i = from; i <= to; i++)
			{
				still(i, i);
			}
			return this;
		}

		Sheet once(int anim, int sprite, int length)
		{
			return play(anim, sprite, length, 1, new int[1], new int[1]);
		}

		byte[] atlas() throws IOException
		{
			// animations the code never asks for show an empty sprite
			int empty = sprites.size();
			// This must run before sprites.size() is written: the first still() here adds the
			// empty sprite, and every later gap shares it.
			for (int i = 0; i < anims.size(); i++)
			{
				if (anims.get(i) == null)
				{
					still(i, empty);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeChar(sprites.size());
			for (List<int[]> sprite : sprites)
			{
				// rects in the order of their ids
				sprite.sort((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[0] == 1 ? a[1] - b[1] : 0);
				// One byte, so a sprite holds at most 255 pieces and rects.
				out.writeByte(sprite.size());
				for (int[] r : sprite)
				{
					out.writeByte(r[0]);
					out.writeByte(r[1]);
					out.writeShort(r[2]);
					out.writeShort(r[3]);
					out.writeInt(r[4]);
				}
			}
			// Each distinct length is stored once and a cell keeps only its index, so a sheet
			// allows at most 256 distinct lengths.
			List<Integer> lengths = new ArrayList<>();
			for (int[] cell : cells)
			{
				if (!lengths.contains(cell[3]))
				{
					lengths.add(cell[3]);
				}
			}
			out.writeChar(anims.size());
			for (int[] anim : anims)
			{
				// First cell in the top 16 bits, repeats in 6 bits at bit 10, count in the low 10
				// bits. The belt at speed 2 has 30 cells, and repeats of -1 come out as 63.
				out.writeInt((anim[0] << 16) | ((anim[2] & 63) << 10) | anim[1]);
			}
			out.writeChar(cells.size());
			for (int[] cell : cells)
			{
				// Sprite in the top 10 bits, with dx and dy as 10-bit two's complement (-512 to
				// 511): dx = -4 is stored as 1020.
				out.writeInt((cell[0] << 22) | ((cell[1] & 1023) << 12) | ((cell[2] & 1023) << 2));
			}
			for (int[] cell : cells)
			{
				out.writeByte(lengths.indexOf(cell[3]));
			}
			out.writeChar(lengths.size());
			for (int length : lengths)
			{
				out.writeChar(length);
			}
			return bytes.toByteArray();
		}

		BufferedImage image()
		{
			// Shelf packing: boxes go left to right and start a new row when the next would pass
			// the width, which is at least 256 and never less than the widest box.
			int width = 8, x = 0, y = 0, row = 0;
			for (Box box : boxes)
			{
				width = Math.max(width, box.w);
			}
			width = Math.max(width, 256);
			for (Box box : boxes)
			{
				if (x + box.w > width)
				{
					x = 0;
					y += row;
					row = 0;
				}
				box.x = x;
				box.y = y;
				x += box.w;
				row = Math.max(row, box.h);
			}
			// Height is at least 1, for a sheet without boxes.
			BufferedImage image = new BufferedImage(width, Math.max(1, y + row), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			for (Box box : boxes)
			{
				// Alpha is used only when the top byte is set, so 0x80808080 is half-transparent
				// grey and every other colour is opaque.
				Color fill = new Color(box.colour, (box.colour >>> 24) != 0);
				Color edge = fill.darker().darker();
				if (!box.outline)
				{
					g.setColor(fill);
					g.fillRect(box.x, box.y, box.w, box.h);
					g.setColor(edge);
				}
				else
				{
					g.setColor(fill);
				}
				// A filled box gets a one-pixel ring two shades darker; an outline is two rings in
				// the fill colour.
				g.drawRect(box.x, box.y, box.w - 1, box.h - 1);
				if (box.outline)
				{
					g.drawRect(box.x + 1, box.y + 1, box.w - 3, box.h - 3);
				}
				if (box.tag != null)
				{
					g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
					FontMetrics m = g.getFontMetrics();
					// Brightness weighted 3:6:1; tags are black on light fills and white on dark
					// ones.
					int luma = (fill.getRed() * 3 + fill.getGreen() * 6 + fill.getBlue()) / 10;
					g.setColor(luma > 128 ? Color.BLACK : Color.WHITE);
					g.drawString(box.tag, box.x + (box.w - m.stringWidth(box.tag)) / 2, box.y + (box.h + m.getAscent() - m.getDescent()) / 2);
				}
			}
			g.dispose();
			return image;
		}
	}

	// ---------------------------------------------------------------- packs

	static final Map<Integer, TreeMap<Integer, byte[]>> PACKS = new TreeMap<>();

	static void put(int id, byte[] data)
	{
		// The bits above the low 10 pick the pack and the low 10 bits the entry: 3072 is pack 3
		// entry 0, 21504 is pack 21 entry 0.
		PACKS.computeIfAbsent(id >> 10, k -> new TreeMap<>()).put(id & 1023, data);
	}

	// A frames resource: the image's entry, then ten components of each frame, all shorts.
	static byte[] frames(int imageEntry, int[][] values) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeChar(imageEntry);
		// After the image entry: a zero byte, the data size (4 bytes of counts plus 20 per frame),
		// 0, then the frame count.
		out.writeByte(0);
		out.writeShort(4 + values.length * 20);
		out.writeChar(0);
		out.writeChar(values.length);
		// Column by column: component 0 of every frame, then component 1, and so on.
		for (int c = 0; c < 10; c++)
		{
			for (int[] frame : values)
			{
				out.writeShort(frame[c]);
			}
		}
		return bytes.toByteArray();
	}

	static byte[] png(BufferedImage image) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	// A font: the glyphs ' ' to '~' cut from one image. The first glyphs also carry the font's
	// metrics: 0 the height, 1 the baseline, 2 the advance of a missing glyph, 6 a style.
	static void font(int framesId, int imageId, Font font, int colour) throws IOException
	{
		// A 1x1 image serves only to get the font's metrics.
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics m = probe.createGraphics().getFontMetrics(font);
		int height = m.getAscent() + m.getDescent(), width = 0;
		for (char c = ' '; c <= '~'; c++)
		{
			width += m.charWidth(c);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(new Color(colour));
		int[][] glyphs = new int['~' - ' ' + 1][];
		// x is a char, so the strip must stay under 65536 pixels wide.
		for (char c = ' ', x = 0; c <= '~'; c++)
		{
			int w = m.charWidth(c);
			g.drawString(String.valueOf(c), x, m.getAscent());
			// Metrics sit in the last component of ' ', '!', '"' and '&' (glyphs 0, 1, 2 and 6);
			// every other glyph carries 0 there.
			int metric = c == ' ' ? height : c == '!' ? m.getAscent() : c == '"' ? m.charWidth(' ') : c == '&' ? 1 : 0;
			// Components: image x, y, width, height, then the character, the advance and the
			// metric.
			glyphs[c - ' '] = new int[] { 0, 0, x, 0, w, height, c, 0, w, metric };
			x += w;
		}
		g.dispose();
		put(framesId, frames(imageId & 1023, glyphs));
		put(imageId, png(image));
	}

	// A short beep: 8 kHz, 8 bit, mono.
	static byte[] sound() throws IOException
	{
		// 1600 samples at 8000 a second last 0.2 s.
		int n = 1600;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		// WAV is little-endian while DataOutputStream writes big-endian, hence the byte swaps. The
		// RIFF size is the 36 header bytes after it plus the data.
		out.writeInt(Integer.reverseBytes(36 + n));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		// Sample rate 8000, then bytes per second 8000, block align 1 and 8 bits per sample.
		out.writeInt(Integer.reverseBytes(8000));
		out.writeInt(Integer.reverseBytes(8000));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 8));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(n));
		for (int i = 0; i < n; i++)
		{
			// 8-bit samples are unsigned around 128: an 880 Hz sine of amplitude 40 fades linearly
			// to silence.
			out.writeByte(128 + (int) (40 * Math.sin(2 * Math.PI * 880 * i / 8000) * (n - i) / n));
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException
	{
		File folder = new File(args.length > 0 ? args[0] : "src/main/resources");
		folder.mkdirs();
		sheets();
		for (Sheet sheet : SHEETS.values())
		{
			put(sheet.atlasId, sheet.atlas());
			// image() sets each box's place, so it must run before the frame values are read from
			// the boxes.
			BufferedImage image = sheet.image();
			// the image goes after the pack's last atlas and frames entries
			int imageId = (sheet.framesId & ~1023) | (sheet.framesId & 1023) + 32;
			int[][] values = new int[sheet.boxes.size()][];
			for (int i = 0; i < values.length; i++)
			{
				Box box = sheet.boxes.get(i);
				values[i] = new int[] { 0, 0, box.x, box.y, box.w, box.h, 0, 0, 0, 0 };
			}
			put(sheet.framesId, frames(imageId & 1023, values));
			put(imageId, png(image));
		}
		ByteArrayOutputStream strings = new ByteArrayOutputStream();
		for (String text : TEXTS)
		{
			// Zero-terminated UTF-8 in TEXTS order, so a text's number is its place in the table
			// and a gap writes a lone zero.
			strings.write(text.getBytes("UTF-8"));
			strings.write(0);
		}
		put(1024, strings.toByteArray());
		font(1025, 1027, new Font(Font.SANS_SERIF, Font.BOLD, 13), 0x701010);
		font(1026, 1028, new Font(Font.SANS_SERIF, Font.PLAIN, 11), 0x202020);
		put(21504, sound());
		for (Iterator<Map.Entry<Integer, TreeMap<Integer, byte[]>>> it = PACKS.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<Integer, TreeMap<Integer, byte[]>> pack = it.next();
			TreeMap<Integer, byte[]> entries = pack.getValue();
			// Entries run from 0 to the highest id; missing ones are written with size 0.
			int count = entries.lastKey() + 1;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int[] sizes = new int[count];
			for (int i = 0; i < count; i++)
			{
				byte[] entry = entries.getOrDefault(i, new byte[0]);
				sizes[i] = entry.length;
				data.write(entry);
			}
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "RP" + pack.getKey() + ".rp"))))
			{
				// Pack file layout: a 1 byte, the entry count, each entry's size, one zero byte
				// per entry, the total size, then the data.
				out.writeByte(1);
				out.writeChar(count);
				for (int size : sizes)
				{
					out.writeInt(size);
				}
				out.write(new byte[count]);
				out.writeInt(data.size());
				data.writeTo(out);
			}
		}
	}
}
