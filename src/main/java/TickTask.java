import java.util.TimerTask;

import javax.microedition.lcdui.game.Sprite;

/** The one-second tick while a climb runs: keeps Santa moving on the wall. */
public class TickTask extends TimerTask {
	private MountainCanvas canvas;

	public TickTask(MountainCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		if (MountainCanvas.isPaused(canvas)) {
			return;
		}
		int tick = MountainCanvas.nextTick(canvas);
		Sprite santa = MountainCanvas.getSantaSprite(canvas);
		// climbing frames are 1 and 2; standing (0) and jumping (3 to 7) stay
		if (santa != null && (santa.getFrame() == 1 || santa.getFrame() == 2)) {
			santa.setFrame(tick % 2 == 0 ? 1 : 2);
		}
	}
}
