import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** EMidlet started in MicroEmulator's headless runner, played as a player does. */
class Game {
	/**
	 * Values of the canvas's screenState field, as the tests compare them.
	 */
	static final int LOGO = 9, SPLASH = 16, MENU = 7, PLAY = 2, SOUND = 3,
			HELP = 4, ABOUT = 5, GAME_OVER = 14, WON = 10;

	final MIDlet midlet;
	final MountainCanvas canvas;
	// kept: once the MIDlet ends, MicroEmulator no longer finds its display
	private final DisplayAccess display;

	private Game(MIDlet midlet) {
		this.midlet = midlet;
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Right after start the display has no current screen yet, so the canvas cast would fail.
		waitUntil(() -> display.getCurrent() != null);
		canvas = (MountainCanvas) display.getCurrent();
	}

	/** Starts the game on a new phone. */
	static Game start() {
		// The touch points in the tests assume this 240x320 screen. The system class loader lets
		// the cast to MountainCanvas and the reflective field reads work on the MIDlet's own
		// class.
		Headless.main(new String[] { "--usesystemclassloader",
				"--resizableDevice", "240", "320", "EMidlet" });
		return new Game(MIDletBridge.getCurrentMIDlet());
	}

	/** Starts the game again on the same phone, with its record stores. */
	static Game restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return new Game(MIDletBridge.getCurrentMIDlet());
	}

	/** Starts the game and waits for the main menu. */
	static Game atMenu() {
		Game game = start();
		game.waitFor("screenState", MENU);
		return game;
	}

	/** Ends the game's threads once a test is done with it. */
	void stop() {
		set("running", Boolean.FALSE);
		midlet.notifyDestroyed();
	}

	/** The phone shows another screen over the game, then the game again. */
	void interrupt() {
		display.getDisplay().setCurrent(new Form("call"));
		// Each switch is synced so the hide and show events are handled before the next one is
		// posted.
		sync();
		display.getDisplay().setCurrent(canvas);
		sync();
	}

	/** The MIDlet has ended and its game thread stopped. */
	boolean ended() {
		// A destroyed MIDlet alone is not enough, because the game thread may still be running.
		return destroyed() && !flag("running");
	}

	/** The records of the game's record store joined by commas, null without one. */
	static String saved() {
		// Returns null when the phone has no record stores at all.
		if (RecordStore.listRecordStores() == null) {
			return null;
		}
		SaveData data = new SaveData();
		data.open("Mountaineering");
		Vector records = data.read();
		data.close();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < records.size(); i++) {
			text.append(i > 0 ? "," : "").append(records.elementAt(i));
		}
		return text.toString();
	}

	/**
	 * Pressing and releasing, then syncing, lets the state read next reflect the key.
	 */
	void press(int keyCode) {
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		sync();
	}

	void action(int gameAction) {
		press(canvas.getKeyCode(gameAction));
	}

	void touch(int x, int y) {
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		sync();
	}

	/** Waits until the events posted so far, paints among them, are handled. */
	void sync() {
		// The flag is an array so the callback can set it. callSerially runs only after the events
		// already queued, so done means those events were handled.
		final boolean[] done = { false };
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		// a MIDlet that has ended handles no more events
		waitUntil(() -> done[0] || destroyed());
	}

	private boolean destroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** The direction (0 down, 1 up, 2 left, 3 right) of the arrow Santa climbs to next. */
	int nextDirection() {
		int[] laneY = (int[]) get("laneY");
		int laneCount = value("laneCount");
		Sprite santa = MountainCanvas.getSantaSprite(canvas);
		// Santa at y 300 aims at the last lane, otherwise at the one before it. With 4 lanes that
		// is laneY[3] or laneY[2].
		int lane = laneY[laneCount - (santa.getY() == 300 ? 1 : 2)];
		Vector arrows = (Vector) get("arrowSprites");
		for (int i = 0; i < arrows.size(); i++) {
			Sprite arrow = (Sprite) arrows.elementAt(i);
			if (arrow.getY() == lane) {
				// The frame modulo 4 gives the direction of the arrow.
				return arrow.getFrame() % 4;
			}
		}
		throw new AssertionError("no arrow in the lane above Santa");
	}

	static final int[] KEY_OF_DIRECTION = { Canvas.DOWN, Canvas.UP, Canvas.LEFT,
			Canvas.RIGHT };

	/** Climbs one step by key. */
	void step() {
		action(KEY_OF_DIRECTION[nextDirection()]);
	}

	/** Climbs every step of the level, then waits for the next level to begin. */
	void climbLevel() {
		int level = value("level");
		// A level takes laneCount steps beyond stepsNeeded.
		while (value("stepsTaken") < value("stepsNeeded") + value("laneCount")) {
			step();
		}
		// The next level counts as begun only when no jump is pending and Santa's sprite exists
		// again.
		waitUntil(() -> value("level") == level + 1 && !flag("jumpRequested")
				&& MountainCanvas.getSantaSprite(canvas) != null);
	}

	/** Climbs one step by touching the button of its direction. */
	int touchStep() {
		int direction = nextDirection();
		// Bottom centre, top centre, left middle and right middle of the 240x320 screen, indexed
		// by direction.
		int[][] buttons = { { 120, 310 }, { 120, 10 }, { 10, 160 }, { 230, 160 } };
		touch(buttons[direction][0], buttons[direction][1]);
		return direction;
	}

	/** Presses a wrong direction on the wall and waits for the level to restart. */
	void fall() {
		int lives = value("lifeCount");
		step();
		// (d + 1) % 4 is never d, so the key is always wrong: 3 gives 0.
		action(KEY_OF_DIRECTION[(nextDirection() + 1) % 4]);
		waitUntil(() -> value("lifeCount") == lives - 1 && !flag("falling")
				&& MountainCanvas.getSantaSprite(canvas) != null);
	}

	int value(String name) {
		return ((Integer) get(name)).intValue();
	}

	boolean flag(String name) {
		return ((Boolean) get(name)).booleanValue();
	}

	void waitFor(String name, int expected) {
		waitUntil(() -> value(name) == expected);
	}

	static void waitUntil(BooleanSupplier condition) {
		// Conditions are polled every 20 ms, for at most 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not get there in time");
			}
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	Object get(String name) {
		try {
			return field(name).get(canvas);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void set(String name, Object value) {
		try {
			field(name).set(canvas, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(String name) {
		try {
			Field field = MountainCanvas.class.getDeclaredField(name);
			// The fields are private, and they are looked up again on every access.
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}
}
