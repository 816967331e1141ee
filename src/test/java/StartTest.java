/*
 * Checks that a fresh phone shows the logo, then the splash screen, then the menu with the start
 * entry (2) selected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class StartTest {
	private Game game;

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void logoThenSplashThenMenuWithStartSelected() {
		game = Game.start();
		game.waitFor("screenState", Game.LOGO);
		game.waitFor("screenState", Game.SPLASH);
		game.waitFor("screenState", Game.MENU);
		assertEquals(2, game.value("selectedMenu"));
	}
}
