/*
 * Starts a climb with FIRE from the menu before each test, then plays it through Game: stepping by
 * key and by touch, falling, climbing all eleven levels, pausing, and leaving for the menu. Game
 * reads the canvas's private fields by reflection, so the assertions check level, lives, steps and
 * screen state directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {
	private Game game;

	@Before
	public void start() {
		game = Game.atMenu();
		game.action(Canvas.FIRE);
	}

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void startThenEachArrowClimbsOneStepByKeyOrTouch() {
		assertEquals(Game.PLAY, game.value("screenState"));
		assertEquals(1, game.value("level"));
		assertEquals(3, game.value("lifeCount"));
		assertFalse(game.flag("paused"));
		game.step();
		assertEquals(1, game.value("stepsTaken"));

		// touched marks each direction (0 down, 1 up, 2 left, 3 right) already used; the loop ends
		// only once each of the four touch buttons has moved Santa one step, and steps starts at 2
		// because one key step came first.
		boolean[] touched = new boolean[4];
		for (int steps = 2; !(touched[0] && touched[1] && touched[2] && touched[3]); steps++) {
			touched[game.touchStep()] = true;
			assertEquals(steps, game.value("stepsTaken"));
		}
	}

	@Test
	public void wrongDirectionCostsALifeAndTheLastEndsTheGame() {
		// Each fall costs one life and sets stepsTaken back to 0 while play goes on; the third
		// fall from three lives brings the game-over screen.
		game.fall();
		assertEquals(2, game.value("lifeCount"));
		assertEquals(0, game.value("stepsTaken"));
		assertEquals(Game.PLAY, game.value("screenState"));
		game.fall();
		game.fall();
		game.waitFor("screenState", Game.GAME_OVER);
		game.press(Canvas.KEY_NUM5);
		assertEquals(Game.MENU, game.value("screenState"));

		// A new climb from the menu starts with three lives again, so three more falls end it;
		// this time the bottom-right touch leaves game over.
		game.action(Canvas.FIRE);
		game.fall();
		game.fall();
		game.fall();
		game.waitFor("screenState", Game.GAME_OVER);
		game.touch(230, 310);
		assertEquals(Game.MENU, game.value("screenState"));
	}

	@Test
	public void climbingEveryLevelWins() {
		// Levels 1 to 5 have four lanes and levels 6 to 11 have two; after the eleventh climbLevel
		// the won screen shows, and FIRE returns to the menu with level back at 1.
		for (int level = 1; level <= 11; level++) {
			assertEquals(level, game.value("level"));
			assertEquals(level <= 5 ? 4 : 2, game.value("laneCount"));
			game.climbLevel();
		}
		game.waitFor("screenState", Game.WON);
		game.action(Canvas.FIRE);
		assertEquals(Game.MENU, game.value("screenState"));
		assertEquals(1, game.value("level"));
	}

	@Test
	public void starPausesAndResumesPlay() {
		// While paused, a step is ignored, so stepsTaken stays 1 until star resumes play.
		game.step();
		game.press(Canvas.KEY_STAR);
		assertTrue(game.flag("paused"));
		game.step();
		assertEquals(1, game.value("stepsTaken"));
		game.press(Canvas.KEY_STAR);
		assertFalse(game.flag("paused"));
		game.step();
		assertEquals(2, game.value("stepsTaken"));

		game.touch(10, 310);
		assertTrue(game.flag("paused"));
		game.touch(10, 310);
		assertFalse(game.flag("paused"));
	}

	@Test
	public void backToTheMenuThenContinueOrStartAgain() {
		// After a fall (2 lives, 0 steps) and one step, pound goes to the menu; with a climb under
		// way, UP from start stops at entry 1 instead of wrapping to 6.
		game.fall();
		game.step();
		game.press(Canvas.KEY_POUND);
		assertEquals(Game.MENU, game.value("screenState"));
		game.action(Canvas.UP);
		assertEquals(1, game.value("selectedMenu"));
		game.action(Canvas.UP);
		assertEquals(6, game.value("selectedMenu"));
		game.action(Canvas.DOWN);
		game.action(Canvas.FIRE);
		game.waitFor("screenState", Game.PLAY);
		assertEquals(1, game.value("stepsTaken"));
		assertEquals(2, game.value("lifeCount"));
		assertFalse(game.flag("paused"));

		// The bottom-right touch also leaves play for the menu; DOWN then FIRE starts a fresh
		// climb with 0 steps and three lives instead of continuing.
		game.touch(230, 310);
		assertEquals(Game.MENU, game.value("screenState"));
		game.action(Canvas.DOWN);
		game.action(Canvas.FIRE);
		assertEquals(Game.PLAY, game.value("screenState"));
		assertEquals(0, game.value("stepsTaken"));
		assertEquals(3, game.value("lifeCount"));
	}
}
