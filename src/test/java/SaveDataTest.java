/*
 * Checks the record store the game writes through SaveData: leaving by the menu's exit entry
 * stores level then lives, a restart on the same emulator resumes that climb, and a screen shown
 * over the game pauses it behind an exit prompt. Each test builds its own Game, and @After stops
 * whichever one is current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class SaveDataTest {
	private Game game;

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void exitKeepsTheClimbAndContinueResumesIt() {
		game = Game.atMenu();
		game.action(Canvas.FIRE);
		game.climbLevel();
		game.fall();
		game.press(Canvas.KEY_POUND);
		// After one level and a fall the climb is level 2 with 2 lives; UP twice from start goes
		// by entry 1 to exit (6), and FIRE there ends the MIDlet.
		game.action(Canvas.UP);
		game.action(Canvas.UP);
		game.action(Canvas.FIRE);
		Game.waitUntil(game::ended);
		assertEquals("2,2", Game.saved());

		game = Game.restart();
		game.waitFor("screenState", Game.MENU);
		// By the time the menu shows after the restart, no record store is listed, yet UP still
		// reaches entry 1 and FIRE resumes level 2 with 2 lives.
		assertNull(Game.saved());
		game.action(Canvas.UP);
		assertEquals(1, game.value("selectedMenu"));
		game.action(Canvas.FIRE);
		game.waitFor("screenState", Game.PLAY);
		assertEquals(2, game.value("level"));
		assertEquals(2, game.value("lifeCount"));
	}

	@Test
	public void interruptionOffersToSaveAndExit() {
		game = Game.atMenu();
		game.action(Canvas.FIRE);
		game.step();
		// Coming back from the Form leaves the game paused behind the exit prompt, with "1,3"
		// (level 1, three lives) already stored.
		game.interrupt();
		assertTrue(game.flag("showingExit"));
		assertTrue(game.flag("paused"));
		assertEquals("1,3", Game.saved());
		game.press(Canvas.KEY_STAR);
		assertFalse(game.flag("showingExit"));
		assertFalse(game.flag("paused"));

		game.interrupt();
		game.touch(10, 310);
		assertFalse(game.flag("showingExit"));
		assertFalse(game.flag("paused"));
		game.step();
		assertEquals(2, game.value("stepsTaken"));

		game.interrupt();
		// Pound accepts the prompt and ends the MIDlet; startsWith is used because the store may
		// hold more than one record by then.
		game.press(Canvas.KEY_POUND);
		Game.waitUntil(game::ended);
		assertTrue(Game.saved().startsWith("1,3"));
	}

	@Test
	public void touchingYesInTheInterruptionSavesAndExits() {
		game = Game.atMenu();
		game.action(Canvas.FIRE);
		game.interrupt();
		game.touch(230, 310);
		Game.waitUntil(game::ended);
		assertTrue(Game.saved().startsWith("1,3"));
	}
}
