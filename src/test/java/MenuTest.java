/*
 * Drives the main menu through Game on a fresh emulator, each test starting at the menu and
 * stopping the game's threads afterwards. The tests check that keys and touches on fixed screen
 * spots bring the same changes to the selection, the screen state and the sound flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	private Game game;

	@Before
	public void start() {
		game = Game.atMenu();
	}

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void selectionWrapsFromStartToExitWithoutASavedGame() {
		// From the start entry (2), UP skips entry 1 and wraps to 6, and DOWN from 6 wraps back to
		// 2.
		game.action(Canvas.UP);
		assertEquals(6, game.value("selectedMenu"));
		game.action(Canvas.DOWN);
		assertEquals(2, game.value("selectedMenu"));
		// The top-middle spot (120,10) moves the selection as UP does and the bottom-middle spot
		// (120,310) as DOWN does; these are the same spots touchStep uses for up and down.
		game.touch(120, 10);
		assertEquals(6, game.value("selectedMenu"));
		game.touch(120, 310);
		assertEquals(2, game.value("selectedMenu"));
	}

	@Test
	public void soundIsTurnedOnWithStarAndOffWithPound() {
		// One DOWN from start selects the sound entry, and KEY_NUM5 opens it.
		game.action(Canvas.DOWN);
		game.press(Canvas.KEY_NUM5);
		assertEquals(Game.SOUND, game.value("screenState"));
		game.press(Canvas.KEY_POUND);
		assertFalse(game.flag("soundOn"));
		assertEquals(Game.MENU, game.value("screenState"));
		game.press(Canvas.KEY_NUM5);
		game.press(Canvas.KEY_STAR);
		assertTrue(game.flag("soundOn"));
		assertEquals(Game.MENU, game.value("screenState"));

		// The bottom-right touch (230,310) opens the selected entry and, on the sound screen,
		// answers as pound does; the bottom-left touch (10,310) answers as star does.
		game.touch(230, 310);
		assertEquals(Game.SOUND, game.value("screenState"));
		game.touch(230, 310);
		assertFalse(game.flag("soundOn"));
		assertEquals(Game.MENU, game.value("screenState"));
		game.touch(230, 310);
		game.touch(10, 310);
		assertTrue(game.flag("soundOn"));
		assertEquals(Game.MENU, game.value("screenState"));
	}

	@Test
	public void helpAndAboutOpenAndReturnToTheMenu() {
		// Two DOWNs from start reach help, and FIRE opens it as NUM5 opened sound.
		game.action(Canvas.DOWN);
		game.action(Canvas.DOWN);
		game.action(Canvas.FIRE);
		assertEquals(Game.HELP, game.value("screenState"));
		game.press(Canvas.KEY_NUM5);
		assertEquals(Game.MENU, game.value("screenState"));
		game.touch(230, 310);
		assertEquals(Game.HELP, game.value("screenState"));
		game.touch(230, 310);
		assertEquals(Game.MENU, game.value("screenState"));

		game.action(Canvas.DOWN);
		game.action(Canvas.FIRE);
		assertEquals(Game.ABOUT, game.value("screenState"));
		game.press(Canvas.KEY_POUND);
		assertEquals(Game.MENU, game.value("screenState"));
		// On the about screen, FIRE closes it again, so the two presses end back on the menu.
		game.action(Canvas.FIRE);
		game.action(Canvas.FIRE);
		assertEquals(Game.MENU, game.value("screenState"));
	}
}
