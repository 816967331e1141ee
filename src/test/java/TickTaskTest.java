/*
 * Checks that TickTask swaps Santa between climbing frames 1 and 2 once per tick, and that while
 * paused neither the tick count nor the frame changes.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

public class TickTaskTest {
	private Game game;

	@After
	public void stop() {
		game.stop();
	}

	/**
	 * Waits for tickCount to move, then 200 ms more, and asserts exactly one tick passed, so the
	 * frame read belongs to that tick.
	 */
	private int climbingFrameAfterNextTick() {
		int tick = game.value("tickCount");
		Game.waitUntil(() -> game.value("tickCount") > tick);
		Game.sleep(200);
		assertEquals(tick + 1, game.value("tickCount"));
		return MountainCanvas.getSantaSprite(game.canvas).getFrame();
	}

	@Test
	public void santaClimbsOnEachTickAndRestsWhilePaused() {
		game = Game.atMenu();
		game.action(Canvas.FIRE);
		// A step leaves Santa on climbing frame 1 or 2, so 3 - frame is the other one.
		game.step();
		int frame = climbingFrameAfterNextTick();
		assertEquals(3 - frame, climbingFrameAfterNextTick());
		assertEquals(frame, climbingFrameAfterNextTick());

		game.press(Canvas.KEY_STAR);
		int tick = game.value("tickCount");
		Sprite santa = MountainCanvas.getSantaSprite(game.canvas);
		frame = santa.getFrame();
		// 2.5 seconds would take in at least two one-second ticks if play were running.
		Game.sleep(2500);
		assertEquals(tick, game.value("tickCount"));
		assertEquals(frame, santa.getFrame());
	}
}
