import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** The start of the game: the MIDlet that the phone calls. */
public class EMidlet extends MIDlet {
	private MountainCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new MountainCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startGame();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}
}
