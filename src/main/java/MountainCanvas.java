/*
 * Runs a touch- and key-driven climbing game on a GameCanvas, using a numeric screenState that
 * both the worker thread and the event callbacks read and change. startGame launches run, which
 * moves the state from logo (9) to splash (16) to menu (7) and keeps requesting repaints; paint
 * dispatches on the state, and in play (2) it calls updateFrame to scroll the background, snow,
 * cloud and arrow sprites and to play fall and jump animations. pointerPressed and keyPressed move
 * the menu cursor, switch states, toggle the pause and exit flags, and during play pass a
 * direction code to handleLane. handleLane matches that code against the arrow in the next lane,
 * then advances stepsTaken and scrolls, or sets falling. resetLevel rebuilds the lanes, arrows and
 * LayerManager for the current level and has to follow releaseResources, which nulls them. Level
 * and life count are written through SaveData under "Mountaineering" and read back once in the
 * constructor.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Frame timing comes from run and repaint requests; the TickTask scheduled at the start of play
 * runs every 1000 ms alongside them.
 */
public final class MountainCanvas extends GameCanvas implements Runnable {
	private EMidlet midlet;
	private Thread gameThread = null;
	private Player gymMusic, stepSound;
	/**
	 * stepsTaken counts matched arrows in the current level; screenState is the code paint and the
	 * input handlers dispatch on (menu picks 1 to 6 map onto it directly); tickCount is read and
	 * advanced only through nextTick.
	 */
	private int stepsTaken, screenState, tickCount = 0;
	private Image arrowImage, backgroundImage, bgImage, gameBackground,
			basementImage, lifeImage, cloudImage, bloodImage,
			logoImage = null, lifeIconImage, youLostImage, exitImage, yesImage,
			noImage, pausedImage, halfWayImg, almostImg;
	private Sprite cloudSprite, bgSprite, bgSpriteCopy, halfWaySprite,
			almostSprite, snowSprite1, snowSprite2, snowSprite3, snowSprite4,
			snowSprite5, basementSprite, santaSprite, nullSprite = null,
			arrowSprite = null;

	private Random random = null;
	private LayerManager layerManager;
	private Vector arrowSprites;
	/**
	 * levelStage and levelStep are reset by resetLevel; lifeCount starts at 3 and level at 1, and
	 * both are restored from saveVector on CONTINUE.
	 */
	private int levelStage, levelStep, lifeCount = 3, level = 1;
	private Timer timer;
	private TickTask tickTask;
	private int lastFrame;
	private SaveData sdata;
	/**
	 * lastAction holds the last direction code passed to handleLane: 0 down, 1 up, 2 left, 3
	 * right.
	 */
	private int lastAction, frameCounter = 0;

	/**
	 * Every accepted direction input sets this to 0, and updateFrame treats a value of 2 as a
	 * fall, so anything that raises it to 2 between inputs makes Santa fall.
	 */
	public int score;
	/**
	 * scrollCount counts background wraps and sets how long the fall replay runs; santaFrame is
	 * the next jump animation frame, starting at 3; selectedMenu is the 1-based menu cursor over
	 * menuItems.
	 */
	private int scrollCount, santaFrame = 3, selectedMenu = 1, screenWidth,
			screenHeight;

	/**
	 * These flags are written by the UI event callbacks and read by the game thread in run, so
	 * volatile makes each change visible across the two threads.
	 */
	private volatile boolean soundOn = true, falling, paused, running,
			jumpRequested;
	private String[] menuItems = { "CONTINUE", "START", "SOUND", "HELP",
			"ABOUT", "EXIT" };
	private Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_LARGE);

	/**
	 * menuSpacing is the vertical pixel gap between menu rows; top is the y of the first row, set
	 * to screenHeight / 4 + 10 in the constructor.
	 */
	private int menuSpacing = 35, top;

	/**
	 * y coordinates of the arrow rows from top to bottom; the row at laneCount - 1 is the one
	 * Santa stands on once the climb starts.
	 */
	public int[] laneY = { 10, 90, 170, 250 };
	/**
	 * Gap between two rows (80 with the default rows); every step scrolls the background and the
	 * arrows by this amount.
	 */
	private int scrollStep = laneY[1] - laneY[0];
	/**
	 * Number of rows in use: 4 up to level 5, 2 from level 6.
	 */
	int laneCount = 4;

	/**
	 * Saved records as read from SaveData: element 0 is the level and element 1 the life count,
	 * both as strings; while it is non-empty the menu shows and allows CONTINUE.
	 */
	private Vector saveVector;

	private Image menuImage = null;

	private Image santaImage = null;

	private Image upImage, downImage, rightImage, leftImage, backImage,
			soundOnImage, soundOffImage, pauseImage, playImage, backButtonImage;

	private Image levelIcon = null;

	private Image snowImage1 = null;

	private Image snowImage2 = null;

	private Image snowImage3 = null;

	private Image snowImage4 = null;

	private Image snowImage5 = null;
	/**
	 * Set when the canvas is hidden during play; while true, run draws the exit prompt each pass
	 * and the bottom corners act as yes and no.
	 */
	private boolean showingExit;
	/**
	 * True after the player pauses with the pause button or the star key; the bottom-left icon
	 * then shows play instead of pause.
	 */
	private boolean showingPauseImage = false;

	public MountainCanvas(EMidlet midlet) {
		// Passing false keeps key events flowing to keyPressed instead of suppressing them for
		// getKeyStates.
		super(false);

		System.out.println("constructor");
		saveVector = new Vector();
		this.midlet = midlet;
		// Switched to full screen before the size is read, so screenWidth and screenHeight cover
		// the whole display.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		sdata = new SaveData();
		top = screenHeight / 4 + 10;
		arrowSprites = new Vector();
		// Starts on the logo screen; run moves on to the splash and then the menu.
		screenState = 9;
		random = new Random();

		// The loads share one try block, so the first image that fails to load skips every load
		// after it and leaves those fields null.
		try {
			logoImage = Image.createImage("/logo2.png");// load logo
			menuImage = Image.createImage("/menu_3.png");// load menu image
			gameBackground = Image.createImage("/background_7.png");// load
																	// background
			bloodImage = Image.createImage("/blood.png");// load blood
			basementImage = Image.createImage("/basement_2.png");// load
																	// basement
			lifeIconImage = Image.createImage("/life.png");// load life icon
			youLostImage = Image.createImage("/youlost.png");// load you lost
																// image
			lifeImage = Image.createImage(lifeIconImage, 0, 0,
					lifeIconImage.getWidth(), lifeIconImage.getHeight(),
					Sprite.TRANS_NONE);// copy of the life icon
			exitImage = Image.createImage("/exit.png");// load exit image
			yesImage = Image.createImage("/yes.png");// load yes image
			noImage = Image.createImage("/no.png");// load no image
			pausedImage = Image.createImage("/gamepaused.png");// load paused
																// image
			cloudImage = Image.createImage("/clouds.png");// load cloud image
			levelIcon = Image.createImage("/level_2.png");// load level icon
			upImage = Image.createImage("/up.png");// load up image
			downImage = Image.createImage("/down.png");// load down image
			rightImage = Image.createImage("/right.png");// load right image
			leftImage = Image.createImage("/left.png");// load left image
			// The back button reuses the left-arrow image.
			backImage = Image.createImage("/left.png");// load back image
			soundOnImage = Image.createImage("/soundon.png");// load sound on
																// image
			soundOffImage = Image.createImage("/soundoff.png");// load sound off
																// image
			pauseImage = Image.createImage("/pause.png");// load pause image
			playImage = Image.createImage("/play.png");// load play image
			backButtonImage = Image.createImage("/back.png");// load back button
																// image
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Builds the first level before the saved data is read, because resetLevel replaces
		// saveVector with an empty Vector.
		resetLevel();
		sdata.open("Mountaineering");
		saveVector = sdata.read();
		sdata.close();
		// The saved game is consumed once it is read: the store is deleted, and the next save
		// writes a new one. listRecordStores returns null when the suite has no stores.
		if (RecordStore.listRecordStores() != null)
			try {
				RecordStore.deleteRecordStore("Mountaineering");
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Both MIDI players are realized up front, so a later start has less work to do.
		try {
			stepSound = Manager.createPlayer(
					getClass().getResourceAsStream("/sound/1.mid"),
					"audio/midi");
			stepSound.realize();
			gymMusic = Manager.createPlayer(
					getClass().getResourceAsStream("/sound/Gym.mid"),
					"audio/midi");
			gymMusic.realize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds all per-level state from level: lane layout, step target, counters, flags, arrow
	 * sprites and a new LayerManager. releaseResources must run first when sprites already exist,
	 * and this method must run before the next updateFrame or handleLane, since both use the
	 * fields it sets.
	 */
	private void resetLevel() {
		try {
			System.out.println(" init"
					+ Runtime.getRuntime().freeMemory());
			// Drops any loaded save, so after a reset CONTINUE appears only while the game is
			// paused.
			saveVector = new Vector();
			arrowSprites = new Vector();
			
			if (level <= 5) {
				
				// Levels 1 to 5 use four rows, and the target grows by 5 per level: level 1 needs
				// 35 steps, level 3 needs 45.
				stepsNeeded = 30 + (level * 5);
				laneY[0] = 10;
				laneY[1] = 90;
				laneY[2] = 170;
				laneY[3] = 250;
				laneCount = 4;
			}

			if (level >= 6) {
				
				System.out.println(" 6th level");
				// From level 6 only the two lowest rows (170 and 250) are used, with a target 2
				// higher: level 6 needs 62. laneY[2] and laneY[3] are left unchanged but are no
				// longer read, because laneCount is 2.
				stepsNeeded = 30 + (level * 5) + 2;

				laneY[0] = 170;
				laneY[1] = 250;
				laneCount = 2;

			}
			santaFrame = 3;
			// 80 in both layouts, because the first two used rows are always 80 apart.
			scrollStep = laneY[1] - laneY[0];
			tickCount = 0;
			lastFrame = 30;
			score = 0;
			scrollCount = 0;
			stepsTaken = 0;
			random.setSeed(System.currentTimeMillis());
			running = true;
			showingExit = false;
			showingPauseImage = false;
			paused = false;
			falling = false;
			jumpRequested = false;
			levelStage = 1;
			levelStep = 0;
			layerManager = new LayerManager();
			// Each lane gets its own Sprite cut from the arrow strip as 12 equal frames. In
			// handleLane a frame matches a direction when it equals the direction plus 0, 4 or 8,
			// so each group of four frames covers the four directions.
			for (int i = 0; i < laneCount; i++) {

				arrowImage = Image.createImage("/arrows_3.png");// load arrows
				arrowSprite = new Sprite(arrowImage, arrowImage.getWidth() / 12, arrowImage.getHeight());
				// The level picks the frame range: 1, 6 and 9 use 0-3; 2 uses 4-7; 3, 7 and 10 use
				// 0-7; 4 uses 4-11; 5, 8 and 11 use 0-11; any other level keeps frame 0. nextInt
				// may be negative, so % 4 gives -3..3 and abs folds that into 0..3.
				switch (level) {
				case 1:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 4));
					break;
				case 2:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 4) + 4);
					break;
				case 3:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 8));
					break;
				case 4:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 8) + 4);
					break;
				case 5:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 12));
					break;
				case 6:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 4));
					break;
				case 7:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 8));
					break;
				case 8:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 12));
					break;

				case 9:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 4));
					break;
				case 10:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 8));
					break;
				case 11:
					random.setSeed(System.currentTimeMillis());
					arrowSprite.setFrame(Math.abs(random.nextInt() % 12));
					break;
				default:
					break;
				}

				arrowSprite.setVisible(true);
				arrowSprites.addElement(arrowSprite);
			}
			// placeSprites positions the arrows and creates santaSprite, so santaSprite can only
			// be used after this call.
			placeSprites();
			santaSprite.setFrame(0);
			// paused was cleared just above, so this puts the menu cursor on START.
			if (!paused || saveVector.size() <= 0) {
				selectedMenu = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places each lane arrow at a random x on its row, then loads the player, snow, background,
	 * cloud and banner sprites and appends layers. LayerManager draws index 0 on top, so the
	 * arrows appear above the cloud, Santa, the banners and the two background sprites appended
	 * last.
	 */
	private void placeSprites() {

		try {
			for (int i = 0; i < laneCount; i++) {
				((Sprite) arrowSprites.elementAt(i)).setPosition(Math
						.abs(random.nextInt() % (getWidth() - 40)), laneY[i]);
				layerManager.append((Sprite) arrowSprites.elementAt(i));
			}
			bgImage = Image.createImage("/bg6_test.png");// load background
															// image
			santaImage = Image.createImage("/santa_4.png");// load santa
															// image
			santaSprite = new Sprite(santaImage, santaImage
					.getWidth() / 8, santaImage.getHeight());
			santaSprite.setFrame(0);
			// y 300 is the ground position: handleLane treats y == 300 as "not yet on a lane", and
			// updateFrame draws the basement and life bar while y >= 300.
			santaSprite.setPosition(getWidth() >> 1, 300);

			snowImage1 = Image.createImage("/snow_1.png");// load snow image
			snowSprite1 = new Sprite(snowImage1);

			// nextInt % width can be negative, so a flake may start partly or fully left of the
			// screen. The negative y starts it above the top edge.
			snowSprite1.setPosition(random.nextInt() % getWidth(), -50);

			snowImage2 = Image.createImage("/snow_2.png");// load snow image
			snowSprite2 = new Sprite(snowImage2);

			snowSprite2.setPosition(random.nextInt() % getWidth(), -70);

			snowImage3 = Image.createImage("/snow_1.png");// load snow image
			snowSprite3 = new Sprite(snowImage3);

			snowSprite3.setPosition(random.nextInt() % getWidth(), -100);

			snowImage4 = Image.createImage("/snow_2.png");// load snow image
			snowSprite4 = new Sprite(snowImage4);

			snowSprite4.setPosition(random.nextInt() % getWidth(), -120);

			snowImage5 = Image.createImage("/snow_2.png");// load snow image
			snowSprite5 = new Sprite(snowImage5);

			snowSprite5.setPosition(random.nextInt() % getWidth(), -40);

			backgroundImage = Image.createImage("/background_7.png");// load
																		// background
			basementSprite = new Sprite(backgroundImage);
			basementSprite.setPosition(0, 0);

			santaSprite.setFrame(0);// player sprite

			cloudSprite = new Sprite(cloudImage);// setup clouds
			// The cloud starts past the right edge and drifts in only once the player is past half
			// of the level.
			cloudSprite.setPosition(screenWidth + cloudImage.getWidth(), 50);

			halfWayImg = Image.createImage("/Half-Way.png");
			halfWaySprite = new Sprite(halfWayImg);
			// Both banners wait above the top edge; handleLane moves them down one scrollStep per
			// step once their thresholds are passed.
			halfWaySprite.setPosition(0, -50);

			almostImg = Image.createImage("/Almost-Ther.png");
			almostSprite = new Sprite(almostImg);
			almostSprite.setPosition(0, -50);

			bgSprite = new Sprite(bgImage);
			bgSprite.setPosition(0, 0);
			// The two background copies are stacked, one at 0 and one at -height, so moving both
			// by scrollStep and wrapping each one that leaves the screen gives an endless vertical
			// strip.
			bgSpriteCopy = new Sprite(bgImage);
			bgSpriteCopy.setPosition(0, -getHeight());
			layerManager.append(cloudSprite);// append all sprites
			// arrowSprite is the last lane's arrow, which the loop already appended. LayerManager
			// first removes a layer that is already present, so this append moves that arrow below
			// the cloud in drawing order.
			layerManager.append(arrowSprite);// append all sprites
			layerManager.append(santaSprite);
			layerManager.append(halfWaySprite);
			layerManager.append(almostSprite);
			layerManager.append(bgSprite);
			layerManager.append(bgSpriteCopy);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts a new thread running run, whose loop lasts while running is true.
	 */
	public final void startGame() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void paint(Graphics g) {
		switch (screenState) {
		case 15:

			g.drawImage(menuImage, screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);// draw menu image

			g.setColor(0, 0, 0);
			g.drawString("select ur player", getWidth() / 4, getHeight() / 4,
					Graphics.TOP | Graphics.LEFT);
			Sprite blindman = null;
			blindman.paint(g);
			repaint();
			break;

		// The splash image is loaded from the resource on every paint of this state.
		case 16:// splash screen

			try {
				g.drawImage(Image.createImage("/splash.png"), getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			break;

		// toggleMusic runs on every paint of the help and about screens, so menu music follows the
		// current soundOn setting.
		case 4:
			try {
				g.drawImage(Image.createImage("/help.png"), getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(backImage, getWidth() - backImage.getWidth(),
						getHeight() - backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				toggleMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				g.drawImage(Image.createImage("/about.png"), getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(backImage, getWidth() - backImage.getWidth(),
						getHeight() - backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				toggleMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// The sound-on button is at the bottom left and the sound-off button at the bottom right;
		// pointerPressed hit-tests the same rectangles in state 3.
		case 3:
			try {

				g.drawImage(Image.createImage("/soundimg.png"), getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(soundOnImage, 0,
						getHeight() - soundOnImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);
				g.drawImage(soundOffImage, getWidth() - soundOffImage.getWidth(),
						getHeight() - soundOffImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 14:
			try {
				g.drawImage(Image.createImage("/gameovermenu.png"),
						getWidth() / 2, getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(Image.createImage("/gameover_.png"), getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(backButtonImage, getWidth()
						- backButtonImage.getWidth(),
						getHeight() - backButtonImage.getHeight() + 3,
						Graphics.TOP | Graphics.LEFT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// CONTINUE is a transition that runs inside paint rather than a screen of its own: it
		// applies the saved level and lives, resumes or rebuilds the level, switches to play and
		// starts the ticker.
		case 1:
			if (saveVector.size() > 0) {

				System.out.println("the life is "
						+ saveVector.elementAt(1).toString());
				// Order matches the writes in hideNotify and exit: level first, then lives.
				level = Integer.parseInt(saveVector.elementAt(0)
						.toString());
				lifeCount = Integer.parseInt(saveVector.elementAt(1)
						.toString());
			}
			// A paused game keeps its sprites and positions; otherwise the old ones are released
			// and a fresh level is built from the loaded level.
			if (paused) {
				paused = false;
				showingExit = false;
				score = 0;
				repaint();

			} else {
				releaseResources();
				resetLevel();
			}
			screenState = 2;
			// A new Timer is made each time play starts; TickTask runs at once and then every 1000
			// ms.
			timer = new Timer();
			tickTask = new TickTask(this); // schedule the TimerTask
			// object to be executed
			// every 1 sec. from now
			timer.schedule(tickTask, 0, 1000);
			repaint();
			break;

		case 10:

			try {
				g.drawImage(Image.createImage("/youwon.png"), getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(backButtonImage, getWidth()
						- backButtonImage.getWidth(),
						getHeight() - backButtonImage.getHeight() + 3,
						Graphics.TOP | Graphics.LEFT);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			// While paused, state 2 draws nothing here; run draws the paused or exit view by
			// calling updateFrame itself.
			if (!paused)
				updateFrame(g);
			break;

		case 9:
			g.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			break;

		// Menu screen: background, back/select button at the bottom right, up and down buttons at
		// the top and bottom centre, then the item labels.
		case 7:
			try {

				g.drawImage(Image.createImage("/menu_3.png"), screenWidth / 2,
						screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				g.drawImage(backImage, getWidth() - backImage.getWidth(),
						getHeight() - backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawImage(upImage, getWidth() / 2 - 20, 0, Graphics.TOP | Graphics.LEFT);
				g
						.drawImage(downImage, getWidth() / 2 - 20, getHeight()
								- downImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				toggleMusic();

			} catch (Exception e) {
			}

			// Labels come from /menu/img0.png to img5.png, one per row at top + row * 35 + 45. The
			// highlighted label img(5 + selectedMenu) is drawn over row selectedMenu - 1; with
			// selectedMenu 3 that is img8 at top + 115.
			if (paused || saveVector.size() > 0) {
				for (int j = 0; j < menuItems.length; j++) {
					try {
						g.drawImage(Image.createImage("/menu/img" + j + ".png"),
								screenWidth - 15,
								(top + j * menuSpacing) + 45,
								Graphics.RIGHT | Graphics.TOP);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						g.drawImage(Image.createImage("/menu/img" + (5 + selectedMenu) + ".png"),
								screenWidth - 15, top + ((selectedMenu - 1) * menuSpacing) + 45,
								Graphics.RIGHT | Graphics.TOP);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else {
				// without a saved game the CONTINUE entry is skipped
				for (int i = 1; i < menuItems.length; i++) {
					// Rows keep their numbering, so START and the rest stay at the same y as in
					// the other layout and the first row is left blank.
					try {
						g.drawImage(Image.createImage("/menu/img" + i + ".png"),
								screenWidth - 15,
								(top + i * menuSpacing) + 45, Graphics.RIGHT | Graphics.TOP);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						g.drawImage(Image.createImage("/menu/img" + (5 + selectedMenu) + ".png"),
								screenWidth - 15, top + ((selectedMenu - 1) * menuSpacing) + 45,
								Graphics.RIGHT | Graphics.TOP);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
			// Requests another paint, so the menu keeps redrawing while this state lasts.
			repaint();
			break;

		case 12:
			break;

		// EXIT: saves level and lives only if lives remain, stops the loop and sound, and then
		// ends the MIDlet.
		case 6:
			try {
				if (lifeCount > 0) {
					sdata.open("Mountaineering");
					sdata.write(String.valueOf(level));
					sdata.write(String.valueOf(lifeCount));
					sdata.close();
					releaseResources();
					running = false;
					soundOn = false;
					midlet.destroyApp(false);
				}
			} catch (MIDletStateChangeException exception) {
				exception.printStackTrace();
			}
			midlet.notifyDestroyed();
			break;

		// States 11 and 12 draw nothing; state 12 only responds to input.
		case 11:
			break;
		}
	}

	/**
	 * Called when the canvas leaves the screen. During play it pauses, saves progress if lives
	 * remain and raises showingExit, so run shows the yes/no exit prompt when the game is visible
	 * again; on the menu it stops the music.
	 */
	public final void hideNotify() {
		try {

			if (screenState == 2) {
				paused = true;
				if (lifeCount > 0) {
					sdata.open("Mountaineering");
					sdata.write(String.valueOf(level));
					sdata.write(String.valueOf(lifeCount));
					sdata.close();
				}

				showingExit = true;
				score = 0;
				if (soundOn && stepSound != null)
					stepSound.stop();
			}

			if (screenState == 7) {
				if (gymMusic != null && soundOn)
					gymMusic.stop();

			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private int stepsNeeded;

	/**
	 * Draws one play frame into g and advances the animation state. While falling it plays a fall
	 * sequence and resets the level or ends the game; while climbing it wraps the background; at
	 * the end of a level it runs the jump and moves to the next level. Several paths draw straight
	 * to getGraphics and call flushGraphics, blocking the caller with sleeps.
	 */
	private void updateFrame(Graphics g) {
		// frameCounter cycles through 0..199.
		frameCounter++;
		if (frameCounter >= 200) {
			frameCounter = 0;
		}

		if (paused == false) {

			if (score == 2) {
				score = 0;
				falling = true;
			}
		}
		// With no background wrap yet (scrollCount 0), Santa drops straight to the bottom.
		// Otherwise the climb is replayed upward for scrollCount * 5 frames of 100 ms. With
		// scrollCount 2 that is 10 frames: i = 8 and 9 draw the basement, and only i = 9 draws
		// blood.
		if (falling) {
			if (scrollCount == 0) {
				paused = true;
				lifeCount--;
				// getGraphics returns the canvas's off-screen buffer; nothing appears until
				// flushGraphics.
				bgSprite.paint(getGraphics());
				bgSpriteCopy.paint(getGraphics());
				for (int spIndex = 0; spIndex < arrowSprites.size(); spIndex++) {
					((Sprite) arrowSprites.elementAt(spIndex))
							.paint(getGraphics());
				}
				// Keeps the upside-down Santa on screen: a sprite in the left quarter is shifted
				// right by its width, and one past the right edge is shifted left.
				if (santaSprite.getX() < getWidth() / 4) {
					santaSprite.setPosition(santaSprite.getX()
							+ santaSprite.getWidth(), getHeight()
							- santaSprite.getHeight());
				}
				if ((santaSprite.getX() + santaSprite.getWidth()) > getWidth()) {
					santaSprite.setPosition(santaSprite.getX()
							- santaSprite.getWidth(), getHeight()
							- santaSprite.getHeight());
				}

				santaSprite.setPosition(santaSprite.getX(), getHeight());
				santaSprite.setTransform(Sprite.TRANS_ROT180);

				try {
					drawBasement(getGraphics());
					santaSprite.paint(getGraphics());
					drawBlood(getGraphics());
					drawLives(getGraphics());

					flushGraphics();
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

			} else {
				paused = true;
				lifeCount--;
				// Arrows are hidden so only the scrolling background shows during the replay.
				for (int spIndex = 0; spIndex < arrowSprites.size(); spIndex++) {

					((Sprite) arrowSprites.elementAt(spIndex))
							.setVisible(false);
				}

				for (int i = 0; i < scrollCount * 5; i++) {

					bgSpriteCopy.paint(getGraphics());
					bgSprite.paint(getGraphics());
					if (i > (scrollCount * 5) - 3) {
						drawBasement(getGraphics());
						if (santaSprite.getX() < getWidth() / 4) {
							santaSprite.setPosition(santaSprite.getX()
									+ santaSprite.getWidth(), getHeight()
									- santaSprite.getHeight());
						}
						if ((santaSprite.getX() + santaSprite.getWidth()) > getWidth()) {
							santaSprite.setPosition(santaSprite.getX()
									- santaSprite.getWidth(), getHeight()
									- santaSprite.getHeight());
						} else {
							santaSprite.setPosition(santaSprite.getX(),
									getHeight() - santaSprite.getHeight());
						}
						santaSprite.setTransform(Sprite.TRANS_ROT180);
						if (i > (scrollCount * 5) - 2) {
							drawBlood(getGraphics());
						}
						drawLives(getGraphics());
						flushGraphics();

					}
					if (santaSprite.getFrame() == 1) {
						santaSprite.setFrame(2);
					} else {
						santaSprite.setFrame(1);
					}
					santaSprite.paint(getGraphics());
					// Moves the background up by scrollStep per frame, reversing the downward
					// scroll the steps produced.
					bgSpriteCopy.move(0, -scrollStep);
					bgSprite.move(0, -scrollStep);

					try {
						flushGraphics();

						Thread.sleep(100);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					// A copy that has gone more than one screen above the top is placed near the
					// bottom, so the strip stays continuous while scrolling up.
					if (bgSpriteCopy.getY() < -getHeight()) {
						bgSpriteCopy.setPosition(0, getHeight() - scrollStep);
					}
					if (bgSprite.getY() < -getHeight()) {
						bgSprite.setPosition(0, getHeight() - scrollStep);
					}
				}
			}
			// After the animation the step sound plays. With lives left, the "you lost" image
			// shows for 1.5 s and the same level is rebuilt. With none left, the ticker stops,
			// level goes back to 1 and the game-over screen (14) follows.
			try {
				Thread.sleep(100);
				try {
					if (soundOn && stepSound != null) {
						stepSound.stop();
						stepSound.start();
					}
					Graphics screen = getGraphics();
					if (lifeCount != 0) {
						screen.drawImage(youLostImage, getWidth() / 2, getHeight() / 2,
								Graphics.HCENTER | Graphics.VCENTER);
						flushGraphics();
						Thread.sleep(1500);
						releaseResources();
						score = 0;
						resetLevel();
					} else if (lifeCount <= 0) {
						paused = true;
						timer.cancel();
						level = 1;
						if (paused)
							paused = false;
						resetLevel();
					}
				} catch (Exception lostExc) {
					lostExc.printStackTrace();
				}
				if (lifeCount <= 0)
					screenState = 14;

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (stepsTaken < stepsNeeded) {
			if (bgSprite.getY() > getHeight()) {
				scrollCount++;
				bgSprite.setPosition(0, -getHeight() + scrollStep);
			}
			if (bgSpriteCopy.getY() > getHeight()) {
				scrollCount++;
				bgSpriteCopy.setPosition(0, -getHeight() + scrollStep);
			}
		} else {
			try {
				bgSprite.paint(g);
				bgSpriteCopy.paint(g);
				basementSprite.paint(g);
				santaSprite.paint(g);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (lifeCount > 0) {
			// Paints every appended layer at the origin, in append order from the bottom up.
			layerManager.paint(g, 0, 0);
		}

		if (!paused) {

			// The cloud drifts 1 px left per unpaused frame once more than half the steps are
			// done.
			if (stepsTaken > stepsNeeded / 2) {
				cloudSprite.move(-1, 0);
			}
		}
		if (cloudSprite.getX() < -cloudSprite.getWidth()) {
			// (nextInt % 3) * height / 4 ranges over -2..2 quarters, so with abs the cloud
			// re-enters at y 0, height/4 or height/2; with a height of 320 that is 0, 80 or 160.
			cloudSprite.setPosition(screenWidth, Math.abs(random.nextInt() % 3
					* getHeight() / 4));
		}

		g.setFont(menuFont);
		g.setColor(0, 0, 0);
		if (lifeCount > 0) {
			g.drawImage(levelIcon, 0, 12, Graphics.TOP | Graphics.LEFT);
			g.drawString("  " + level, levelIcon.getWidth(), 10,
					Graphics.TOP | Graphics.LEFT);
		}
		// The direction buttons are drawn here, but the touch zones in pointerPressed reach 40 px
		// past them.
		g.drawImage(rightImage, getWidth() - rightImage.getWidth(), getHeight()
				/ 2 - 20, Graphics.TOP | Graphics.LEFT);

		g.drawImage(leftImage, 0, getHeight() / 2 - 20, Graphics.TOP | Graphics.LEFT);
		g.drawImage(upImage, getWidth() / 2 - 20, 0, Graphics.TOP | Graphics.LEFT);
		snowSprite1.paint(g);
		snowSprite2.paint(g);
		snowSprite3.paint(g);
		snowSprite4.paint(g);
		snowSprite5.paint(g);

		// Flakes fall at 1, 2, 4, 3 and 2 px per unpaused frame and are each respawned at a random
		// x above the top once they pass their bottom limit.
		if (!paused) {
			snowSprite1.move(0, 1);
			snowSprite2.move(0, 2);
			snowSprite3.move(0, 4);
			snowSprite4.move(0, 3);
			snowSprite5.move(0, 2);
		}
		if (snowSprite1.getY() > getHeight()) {

			random.setSeed(System.currentTimeMillis());
			snowSprite1.setPosition(random.nextInt() % getWidth(), -snowSprite1
					.getHeight());
		}
		if (snowSprite2.getY() > getHeight() + snowSprite2.getHeight()) {

			random.setSeed(System.currentTimeMillis());
			snowSprite2.setPosition(random.nextInt() % getWidth(), -snowSprite2
					.getHeight() / 2);
		}
		if (snowSprite3.getY() > getHeight()) {
			random.setSeed(System.currentTimeMillis());
			snowSprite3.setPosition(random.nextInt() % getWidth(), -snowSprite3
					.getHeight() / 4);
		}
		if (snowSprite4.getY() > getHeight() + snowSprite4.getHeight()) { 
			random.setSeed(System.currentTimeMillis());
			snowSprite4.setPosition(random.nextInt() % getWidth(), -snowSprite4
					.getHeight() / 2);
		}
		if (snowSprite5.getY() > getHeight()) {

			random.setSeed(System.currentTimeMillis());
			snowSprite5.setPosition(random.nextInt() % getWidth(), -snowSprite5
					.getHeight());
		}

		// At ground level the basement and the life bar are drawn. The bar is lifeImage slid off
		// the right edge: x = width - (w - k) leaves k px hidden. With w = 60, three lives put it
		// at width - 60 (fully shown), two at width - 40, one at width - 15, and none at width
		// (hidden).
		if (santaSprite.getY() >= 300) {
			if (lifeCount > 0) {
				drawBasement(g);
			}
			switch (lifeCount) {
			case 0:
				g.drawImage(lifeImage, getWidth()
						- (lifeImage.getWidth() - (lifeImage.getWidth())), 0,
						Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				g.drawImage(lifeImage, getWidth()
						- (lifeImage.getWidth() - (3 * lifeImage.getWidth() / 4)),
						0, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(lifeImage, getWidth()
						- (lifeImage.getWidth() - (lifeImage.getWidth() / 3)),
						0, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(lifeImage, getWidth() - lifeImage.getWidth(), 0,
						Graphics.TOP | Graphics.LEFT);
				break;
			}
		}

		g.drawImage(downImage, getWidth() / 2 - 20, getHeight()
				- downImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		// The bottom-left icon shows pause while playing and play while paused by the player;
		// pointerPressed treats the same rectangle as the toggle.
		if (!showingPauseImage) {
			g.drawImage(pauseImage, 0, getHeight() - pauseImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(playImage, 0, getHeight() - playImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(backButtonImage, getWidth() - backButtonImage.getWidth(),
				getHeight() - backButtonImage.getHeight() + 3,
				Graphics.TOP | Graphics.LEFT);
		// End-of-level jump: five 100 ms frames show Santa frames 3 to 7 (santaFrame is clamped at
		// 7 on the fifth pass) while he rises scrollStep / 5 px each, 80 px in total with the
		// default rows. Then level goes up, the level-up image shows for levels up to 10, and
		// after 2 s the new level is built.
		if (jumpRequested) {
			paused = true;
			try {
				for (int i = 0; i < 5; i++) {
					santaSprite.setFrame(santaFrame);
					santaFrame++;
					if (santaFrame > 7) {
						santaFrame = 7;
						santaSprite.setFrame(santaFrame);
						santaSprite.setPosition(santaSprite.getX(), santaSprite
								.getY());
					}
					bgSprite.paint(getGraphics());
					bgSpriteCopy.paint(getGraphics());
					basementSprite.paint(getGraphics());
					santaSprite.move(0, -scrollStep / 5);
					santaSprite.paint(getGraphics());
					Thread.sleep(100);
					flushGraphics();

				}
				level++;
				if (level <= 10)
					getGraphics().drawImage(
							Image.createImage("/levelup.png"), getWidth() / 2,
							getHeight() / 2,
							Graphics.HCENTER | Graphics.VCENTER);
				flushGraphics();
				Thread.sleep(2000);
				releaseResources();
				score = 0;
				resetLevel();
				// resetLevel cleared jumpRequested, so play resumes normally on the new level.
				screenState = 2;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Draws the blood image a quarter of Santa's width in from his left edge, near the bottom of
	 * the screen.
	 */
	private void drawBlood(Graphics g) {

		g.drawImage(bloodImage, santaSprite.getX() + (santaSprite.getWidth() / 4),
				getHeight() - (bloodImage.getHeight() / 2) - 5, Graphics.TOP | Graphics.LEFT);
	}

	private void drawBasement(Graphics g) {
		g.drawImage(basementImage, 0, getHeight() - basementImage.getHeight(),
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Uses the same slide-off offsets as the life bar in updateFrame; with three lives nothing is
	 * drawn here.
	 */
	private void drawLives(Graphics g) {
		switch (lifeCount) {
		case 0:
			g.drawImage(lifeImage, getWidth()
					- (lifeImage.getWidth() - (lifeImage.getWidth())), 0,
					Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			g.drawImage(lifeImage, getWidth()
					- (lifeImage.getWidth() - (3 * lifeImage.getWidth() / 4)),
					0, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.drawImage(lifeImage, getWidth()
					- (lifeImage.getWidth() - (lifeImage.getWidth() / 3)), 0,
					Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

	/**
	 * Touch input. During unpaused play, four zones near the direction buttons send codes to
	 * handleLane: left edge 2, right edge 3, top centre 1 and bottom centre 0. The side zones span
	 * 40 px above and below mid-height, so on a 320 px screen they cover y from 121 to 199.
	 */
	public final void pointerPressed(int x, int y) {
		if ((screenState == 2) && (!paused)) {
			if (x >= 0
					&& x < (rightImage.getWidth() + 40)
					&& y > (getHeight() / 2 - 40)
					&& y < ((getHeight() / 2) + 40)) {
				// Taps step only while stepsTaken is below stepsNeeded + 4; after that a tap
				// requests the jump directly. Keys use stepsNeeded + laneCount and never request
				// the jump themselves.
				if (stepsTaken < stepsNeeded + 4) {
					score = 0;
					lastAction = 2;

					handleLane(lastAction);

				} else {
					jumpRequested = true;
				}
			}
			if (x >= (getWidth() - rightImage.getWidth() - 40)
					&& x < (getWidth())
					&& y > (getHeight() / 2 - 40)
					&& y < ((getHeight() / 2) + 40)) {
				if (stepsTaken < stepsNeeded + 4) {
					score = 0;
					lastAction = 3;

					handleLane(lastAction);

				} else {
					jumpRequested = true;
				}
			}
			if (x >= (getWidth() / 2 - 40)
					&& x < (getWidth() / 2 + 40)
					&& y >= 0
					&& y < upImage.getHeight()
					+ 40) {
				if (stepsTaken < stepsNeeded + 4) {
					score = 0;
					lastAction = 1;

					handleLane(lastAction);

				} else {
					jumpRequested = true;
				}
			}
			if (x >= (getWidth() / 2 - 40)
					&& x < (getWidth() / 2 + 40)
					&& y > (getHeight() - downImage.getHeight() - 40)
					&& y < (getHeight())) {
				if (stepsTaken < stepsNeeded + 4) {
					score = 0;
					lastAction = 0;

					handleLane(lastAction);

				} else {
					jumpRequested = true;
				}
			}
		}
		// Any tap across the width on state 12 moves to the next level while level is 5 or less,
		// and shows the won screen otherwise.
		if (screenState == 12
				&& (x >= 0)
				&& (x < getWidth())) {
			if (level <= 5) {
				level++;
				lifeCount = 3;
				score = 0;
				resetLevel();
				screenState = 2;
			} else {
				screenState = 10;
			}
		}

		if (screenState == 10
				&& (x > getWidth() - backButtonImage.getWidth())
				&& (x < getWidth())
				&& (y > getHeight() - backButtonImage.getHeight())
				&& (y < (getHeight()))) {
			timer.cancel();
			screenState = 7;
			score = 0;
			level = 1;
			resetLevel();
		}
		// The bottom-right corner is the back button. When the exit prompt is showing, it is the
		// prompt's "yes": it saves progress if lives remain and quits. In ordinary play it pauses,
		// stops the ticker and opens the menu.
		if ((x > getWidth() - backButtonImage.getWidth())
				&& (x < getWidth())
				&& (y > getHeight() - backButtonImage.getHeight())
				&& (y < (getHeight()))) {
			if (screenState == 2 && showingExit && paused) {

				try {
					if (lifeCount > 0) {
						sdata.open("Mountaineering");
						sdata.write(String.valueOf(level));
						sdata.write(String.valueOf(lifeCount));
						sdata.close();
					}

					midlet.destroyApp(false);
					running = false;
					score = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				midlet.notifyDestroyed();
			} else {
				if (screenState == 2) {
					try {

						System.out.println(" main menu");
						timer.cancel();
						paused = true;
						score = 0;
						screenState = 7;
						repaint();
						showingPauseImage = false;
						// Returning here keeps the same tap from reaching the menu case below,
						// where this corner would confirm the highlighted item straight away.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The bottom-left corner is the "no" of the exit prompt, which resumes play; otherwise
		// during play it toggles the player pause.
		if ((x > 0) && (x < pauseImage.getWidth())
				&& (y > getHeight() - pauseImage.getHeight())
				&& (y < (getHeight()))) {
			if (screenState == 2 && showingExit && paused) {

				try {

					showingExit = false;
					if (paused) {
						paused = false;
						showingPauseImage = false;
						repaint();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (screenState == 2 || (!paused && showingPauseImage)) {
					if (!showingPauseImage) {
						showingPauseImage = true;
						paused = true;
					} else {
						showingPauseImage = false;
						paused = false;
					}
				}
			}
		}

		switch (screenState) {
		case 1:
			if ((x >= 0)
					&& (x < (leftImage.getWidth() + 20))
					&& (y >(getHeight() / 2 - 40))
					&& (y < (getHeight() / 2 + 20))) {

				return;
			}
			break;

		case 14:
			if ((x > (getWidth() - backButtonImage.getWidth()))
					&& (x < getWidth())
					&& (y > getHeight() - backButtonImage.getHeight())
					&& (y < (getHeight()))) {
				screenState = 7;
				repaint();
			}
			break;
		case 3:
			if ((x > 0) && (x < soundOnImage.getWidth())
					&& (y > (getHeight() - soundOnImage.getHeight()))
					&& (y < (getHeight()))) {
				soundOn = true;

				screenState = 7;
				repaint();
			}

			if (x > (getWidth() - soundOffImage.getWidth()) && (x < getWidth())
					&& (y > (getHeight() - soundOffImage.getHeight()))
					&& (y < (getHeight()))) {
				soundOn = false;
				screenState = 7;
				repaint();
				return;
			}

			break;

		case 4:
			if ((x >= (getWidth() - backImage.getWidth()))
					&& (x < (getWidth()))
					&& (y > (getHeight() - backImage.getHeight()))
					&& (y < (getHeight()))) {
				screenState = 7;
				repaint();
				return;
			}
			break;

		case 5:
			if ((x >= (getWidth() - backImage.getWidth()))
					&& (x < (getWidth()))
					&& (y > (getHeight() - backImage.getHeight()))
					&& (y < (getHeight()))) {
				screenState = 7;
				repaint();

				return;
			}
			break;

		// Up button: moves the cursor up with wrap-around. With a save or a paused game the range
		// is 1..6; without one, CONTINUE (1) is skipped, so moving up from 2 wraps to 6.
		case 7:
			if (x >= (getWidth() / 2 - 40)
						&& (x < (getWidth() / 2 + 20))
						&& (y >= 0)
						&& (y < (upImage.getHeight() + 20))) {

					selectedMenu--;

					if (paused || saveVector.size() > 0) {

						if (selectedMenu <= 0) {
							selectedMenu = 6;
						}
					} else if (selectedMenu < 2) {
						selectedMenu = 6;
					}
				}

			// Down button: moves the cursor down and wraps from 6 back to 1, or to 2 when CONTINUE
			// is not offered.
			if (x >= (getWidth() / 2 - 40)
					&& (x < (getWidth() / 2 + 20))
					&& (y > (getHeight() - downImage.getHeight() - 20))
					&& (y < (getHeight()))) {

				if (paused || saveVector.size() > 0) {

					if (selectedMenu > 5) {
						selectedMenu = 1;
					} else {
						selectedMenu++;
					}
				} else if (selectedMenu > 5) {
					selectedMenu = 2;
				} else {
					selectedMenu++;
				}
			}

			// The bottom-right corner confirms: the cursor value becomes the screen state (1
			// CONTINUE, 2 START, 3 SOUND, 4 HELP, 5 ABOUT, 6 EXIT). START restarts the ticker at
			// level 1 with three lives; only a paused game is rebuilt here, and otherwise the
			// level from the last resetLevel is used.
			if (x >= (getWidth() - backImage.getWidth())
					&& (x < (getWidth()))
					&& (y > (getHeight() - backImage.getHeight()))
					&& (y < (getHeight()))) {

				screenState = selectedMenu;
				if (screenState == 2) {
					timer = new Timer();
					tickTask = new TickTask(this); // schedule the TimerTask
					// object to be executed
					// every 1 sec. from now
					timer.schedule(tickTask, 0, 1000);
					lifeCount = 3;
					level = 1;
					score = 0;

					if (paused) {
						paused = false;
						score = 0;
						resetLevel();
						repaint();
						return;
					}

				}
			}
			break;

		}

	}

	
	/**
	 * Keeps menu music in line with soundOn: it starts the player when sound is on and stops it
	 * when off. A MediaException turns sound off.
	 */
	private void toggleMusic() {
		try {
			if (soundOn && gymMusic != null) {
				gymMusic.start();
			}
			if (!soundOn) {
				gymMusic.stop();
			}

		} catch (MediaException e) {
			soundOn = false;
			e.printStackTrace();
		}
	}


	/**
	 * Key input. Pound mirrors the back button (exit-prompt "yes" or return to menu) and star
	 * mirrors the pause button; then each screen handles its own keys, play maps the arrow keys to
	 * direction codes, and states 12 and 10 handle level advance and return to menu.
	 */
	public final void keyPressed(int keyCode) {

		int gameAction = getGameAction(keyCode);

		if (keyCode == Canvas.KEY_POUND) {
			if (screenState == 2 && showingExit && paused) {

				try {
					if (lifeCount > 0) {
						sdata.open("Mountaineering");
						sdata.write(String.valueOf(level));
						sdata.write(String.valueOf(lifeCount));
						sdata.close();
					}

					midlet.destroyApp(false);
					running = false;
					score = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				midlet.notifyDestroyed();
			} else {
				if (screenState == 2) {
					try {

						timer.cancel();
						paused = true;
						score = 0;
						screenState = 7;
						repaint();
						showingPauseImage = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (keyCode == Canvas.KEY_STAR) {
			if (screenState == 2 && showingExit && paused) {

				try {

					showingExit = false;
					if (paused) {
						paused = false;
						showingPauseImage = false;
						repaint();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (screenState == 2 || (!paused && showingPauseImage)) {
					if (!showingPauseImage) {
						showingPauseImage = true;
						paused = true;
					} else {
						showingPauseImage = false;
						paused = false;
					}
				}
			}
		}

		switch (screenState) {

		case 4:
			// On help and about, 5, FIRE or pound return to the menu.
			if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
					|| keyCode == Canvas.KEY_POUND) {
				screenState = 7;
				repaint();
			}
			break;

		case 5:
			if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
					|| keyCode == Canvas.KEY_POUND) {
				screenState = 7;
				repaint();
			}
			break;
		case 14:
			if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
				screenState = 7;
				repaint();
			}
			break;

		case 3:
			if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				screenState = 7;
				repaint();
			}
			// On the sound screen, star turns sound on and pound turns it off; both return to the
			// menu.
			if (keyCode == Canvas.KEY_STAR) {

				soundOn = true;
				screenState = 7;
				repaint();

			}
			if (keyCode == Canvas.KEY_POUND) {
				soundOn = false;
				screenState = 7;
				repaint();
			}

			break;

		case 7:
			// Same cursor movement and wrap rules as the touch up and down buttons.
			if (gameAction == Canvas.DOWN) {
				System.out.println("down pressed");
				if (paused || (saveVector.size() > 0)) {
					if (selectedMenu > 5) {
						selectedMenu = 1;
					} else {
						selectedMenu++;
					}
				} else if (selectedMenu > 5) {
					selectedMenu = 2;
				} else {
					selectedMenu++;
				}

			}
			if (gameAction == Canvas.UP) {

				selectedMenu--;

				if (paused || (saveVector.size() > 0)) {
					if (selectedMenu <= 0) {
						selectedMenu = 6;
					}
				} else if (selectedMenu < 2) {
					selectedMenu = 6;
				}

			}
			// FIRE or 5 confirms the highlighted item as the new screen state; START restarts the
			// ticker and rebuilds only a paused game.
			if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				screenState = selectedMenu;
				if (screenState == 2) {
					timer = new Timer();
					tickTask = new TickTask(this);
					timer.schedule(tickTask, 0, 1000);
					lifeCount = 3;
					level = 1;

					if (paused) {
						paused = false;
						score = 0;
						resetLevel();
						repaint();
					}

				}
			}
			break;
		}

		// Arrow keys send RIGHT 3, LEFT 2, UP 1 and DOWN 0 while stepsTaken is below stepsNeeded +
		// laneCount; past that, keys only clear score.
		if ((screenState == 2) && (!paused)) {
			if (gameAction == Canvas.RIGHT) {// right

				if (stepsTaken < (stepsNeeded + laneCount)) {
					score = 0;
					lastAction = 3;
					handleLane(lastAction);

				} else {
					score = 0;
				}
			}
			if (gameAction == Canvas.LEFT) {

				if (stepsTaken < (stepsNeeded + laneCount)) {
					score = 0;
					lastAction = 2;
					handleLane(lastAction);

				} else {
					score = 0;
				}
			}
			if (gameAction == Canvas.UP) {

				if (stepsTaken < (stepsNeeded + laneCount)) {
					score = 0;
					lastAction = 1;
					handleLane(lastAction);

				} else {
					score = 0;
				}
			}
			if (gameAction == Canvas.DOWN) {

				if (stepsTaken < (stepsNeeded + laneCount)) {
					score = 0;
					lastAction = 0;
					handleLane(lastAction);

				} else {
					score = 0;
				}
			}
		}
		if (screenState == 12) {
			if ((gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)) {
				// FIRE or 5 on state 12 advances while level is at most 11, resetting lives to 3;
				// beyond that it shows the won screen.
				if (level <= 11) {
					level++;
					lifeCount = 3;
					score = 0;
					resetLevel();
					screenState = 2;
				} else {
					screenState = 10;
				}
			}
		}
		if (screenState == 10) {
			if ((gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)) {
				timer.cancel();
				screenState = 7;
				score = 0;
				level = 1;
				resetLevel();
			}
		}

	}

	/**
	 * Resolves one direction input. A direction matches an arrow frame f when f is direction,
	 * direction + 4 or direction + 8. On the ground (y 300), a matching arrow on the bottom row
	 * lets Santa step onto that row and does nothing otherwise. Once on the bottom row, the target
	 * is the arrow on the row above it: a match counts a step, recycles that arrow to the top and
	 * scrolls; a mismatch sets falling, and updateFrame plays the fall on the next frame.
	 */
	private void handleLane(int direction) {
		Graphics g = getGraphics();

		if (santaSprite.getY() == 300) {
			santaSprite.setFrame(0);
			for (int spIndex = 0; spIndex < arrowSprites.size(); spIndex++) {

				if (((Sprite) arrowSprites.elementAt(spIndex)).getY() == laneY[laneCount - 1]
						&& (((Sprite) arrowSprites.elementAt(spIndex)).getFrame() == direction
								|| ((Sprite) arrowSprites.elementAt(spIndex))
										.getFrame() == (direction + 4)
								|| ((Sprite) arrowSprites.elementAt(spIndex))
										.getFrame() == (direction + 8))) {

					// On a playback failure the step player is rebuilt from the resource and sound
					// is turned back on.
					try {
						if (soundOn && stepSound != null) {
							stepSound.stop();
							stepSound.start();
						}
					} catch (Exception e2) {
						try {
							soundOn = false;
							stepSound.realize();
							stepSound.close();
							stepSound = null;
							stepSound = Manager.createPlayer(getClass().getResourceAsStream("/sound/1.mid"), "audio/midi");
							soundOn = true;
						} catch (Exception e) {
						}
						e2.printStackTrace();
					}
					// Santa faces by the side of the screen the arrow is on: frame 2 for the left
					// half, frame 1 for the right.
					if (((Sprite) arrowSprites.elementAt(spIndex)).getX() <= (getWidth() / 2)) {

						santaSprite.setFrame(2);
					} else {
						santaSprite.setFrame(1);
					}

					stepsTaken++;
					// Santa takes the arrow's x on the bottom row. The arrow is given a new frame
					// and moved one row above the top lane (for example 10 - 80 = -70), ready to
					// scroll in.
					santaSprite.setPosition(((Sprite) arrowSprites
							.elementAt(spIndex)).getX(), laneY[laneCount - 1]);

					setRandomFrame(spIndex);

					((Sprite) arrowSprites.elementAt(spIndex))
							.setPosition(Math.abs(random.nextInt()
									% (getWidth() - 40)), -(scrollStep) + laneY[0]);
				}
				// Once Santa is on the row, levels 9 to 11 re-roll the arrow on the next lane up,
				// so the next target changes as he lands.
				if (santaSprite.getY() == laneY[laneCount - 1]) {
					for (int spIndex0 = 0; spIndex0 < arrowSprites.size(); spIndex0++) {

						if (((Sprite) arrowSprites.elementAt(spIndex0))
								.getY() == laneY[laneCount - 2]) {

							random.setSeed(System.currentTimeMillis());
							if (level == 9) {
								random.setSeed(System.currentTimeMillis());
								((Sprite) arrowSprites.elementAt(spIndex0))
										.setFrame(Math.abs(random.nextInt() % 4));
								((Sprite) arrowSprites.elementAt(spIndex0))
										.paint(getGraphics());
							}
							if (level == 10) {
								random.setSeed(System.currentTimeMillis());
								((Sprite) arrowSprites.elementAt(spIndex0))
										.setFrame(Math.abs(random.nextInt() % 8));
								((Sprite) arrowSprites.elementAt(spIndex0))
										.paint(getGraphics());
							}
							if (level == 11) {
								random.setSeed(System.currentTimeMillis());
								((Sprite) arrowSprites.elementAt(spIndex0))
										.setFrame(Math.abs(random.nextInt() % 12));
								((Sprite) arrowSprites.elementAt(spIndex0))
										.paint(getGraphics());
							}

						}
					}

				}
			}

		} else if (santaSprite.getY() == laneY[laneCount - 1]) {
			for (int spIndex = 0; spIndex < arrowSprites.size(); spIndex++) {

				// Only the arrow on the row above Santa is the target; every arrow still moves
				// down one scrollStep at the end of the loop.
				if (((Sprite) arrowSprites.elementAt(spIndex)).getY() == laneY[laneCount - 2]) {

					// Alternates Santa between frames 1 and 2 to animate the step.
					if (santaSprite.getFrame() == 1) {
						santaSprite.setFrame(2);
					} else if (santaSprite.getFrame() == 2) {
						santaSprite.setFrame(1);
					}
					// The target's frame is saved before levels 9 to 11 re-roll every arrow below,
					// so the match is checked against the frame the player saw.
					int aniFrame = ((Sprite) arrowSprites.elementAt(spIndex))
							.getFrame();
					if (santaSprite.getY() == (laneY[laneCount - 1])) {
						for (int spIndex0 = 0; spIndex0 < arrowSprites.size(); spIndex0++) {
							if (level == 9) {
								((Sprite) arrowSprites.elementAt(spIndex0))
										.setFrame(Math.abs(random.nextInt() % 4));
								((Sprite) arrowSprites.elementAt(spIndex0))
										.paint(getGraphics());
							}
							if (level == 10) {
								((Sprite) arrowSprites.elementAt(spIndex0))
										.setFrame(Math.abs(random.nextInt() % 8));
								((Sprite) arrowSprites.elementAt(spIndex0))
										.paint(getGraphics());
							}
							if (level == 11) {
								((Sprite) arrowSprites.elementAt(spIndex0))
										.setFrame(Math.abs(random.nextInt() % 12));
								((Sprite) arrowSprites.elementAt(spIndex0))
										.paint(getGraphics());
							}
						}

					}
					if (aniFrame == direction || aniFrame == (direction + 4)
							|| aniFrame == (direction + 8)) {

						try {
							if (soundOn && stepSound != null) {
								stepSound.stop();
								stepSound.start();
							}
						} catch (MediaException e2) {
							e2.printStackTrace();
						}

						stepsTaken++;
						// Santa takes the target's x but stays on the bottom row. The target is
						// sent two rows above the top and then moves down one with all the others.
						// With four rows, arrows at -70, 10, 90 and 170 end at -70, 10, 90 and 170
						// again, with a new arrow at -70.
						santaSprite.setPosition(((Sprite) arrowSprites
								.elementAt(spIndex)).getX(), laneY[laneCount - 1]);

						setRandomFrame(spIndex);
						// After stepsNeeded steps, recycled arrows are hidden instead, so the
						// remaining rows run out.
						if (stepsTaken < stepsNeeded + 1) {

							((Sprite) arrowSprites.elementAt(spIndex))
									.setPosition(Math.abs(random.nextInt()
											% (getWidth() - 40)),
											-(2 * scrollStep) + laneY[0]);
						} else {
							((Sprite) arrowSprites.elementAt(spIndex))
									.setVisible(false);

						}
						// The banners start moving down past their thresholds: with stepsNeeded 35
						// the half-way banner starts after step 17 and the almost banner after
						// step 30.
						if (stepsTaken > stepsNeeded / 2) {
							halfWaySprite.move(0, scrollStep);
						}
						if (stepsTaken > stepsNeeded - 5) {
							almostSprite.move(0, scrollStep);

						}
						// The background scrolls one row per step until stepsTaken reaches
						// stepsNeeded + laneCount (39 on level 1). That final step draws the full
						// background, puts Santa on the arrow and requests the jump that
						// updateFrame plays next.
						if (stepsTaken < stepsNeeded + laneCount) {
							bgSprite.move(0, scrollStep);
							bgSpriteCopy.move(0, scrollStep);
						} else {
							g = getGraphics();
							try {
								g.drawImage(gameBackground, 0, 0,
										Graphics.TOP | Graphics.LEFT);
								santaSprite.setPosition(
										((Sprite) arrowSprites.elementAt(spIndex))
												.getX(),
										((Sprite) arrowSprites.elementAt(spIndex))
												.getY());
								jumpRequested = true;

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						falling = true;

					}

				}

				((Sprite) arrowSprites.elementAt(spIndex)).move(0, scrollStep);

			}

		}

	}

	/**
	 * Gives one lane arrow a new random frame using the same per-level ranges as resetLevel; on
	 * level 4, for example, abs(nextInt % 8) + 4 gives 4 to 11.
	 */
	private void setRandomFrame(int spIndex) {
		switch (level) {
		case 1:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 4));
			break;
		case 2:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 4) + 4);
			break;
		case 3:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 8));
			break;
		case 4:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 8) + 4);
			break;
		case 5:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 12));
			break;
		case 6:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 4));
			break;
		case 7:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 8));

			break;
		case 8:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 12));
			break;

		case 9:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 4));
			break;
		case 10:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 8));

			break;

		case 11:
			random.setSeed(System.currentTimeMillis());
			((Sprite) arrowSprites.elementAt(spIndex)).setFrame(Math
					.abs(random.nextInt() % 12));
			break;
		default:
			break;

		}
	}

	/**
	 * Sleeps the calling thread; run uses it to hold the logo, splash and menu screens.
	 */
	private static void pause(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Game thread loop, lasting while running is true. When unpaused it steps logo to splash to
	 * menu one second apart, repaints the menu every second, and in play stops menu music, sends
	 * levels past 11 to the won screen and requests a repaint. While paused it draws the exit
	 * prompt or the paused overlay itself.
	 */
	public final void run() {

		// One Graphics for the off-screen buffer serves the whole loop; each drawing pass ends
		// with flushGraphics.
		Graphics g = getGraphics();

		while (running) {
			try {

				if (!paused) {
					if (screenState == 9) {
						pause(1000);
						screenState = 16;
						repaint();
					}

					if (screenState == 16) {
						pause(1000);
						screenState = 7;
						repaint();
					}

					if (screenState == 7) {
						pause(1000);
						repaint();
					}
					if (screenState == 2) {

						try {
							if (gymMusic != null) {
								gymMusic.stop();
							}

						} catch (MediaException e) {
							e.printStackTrace();
						}
						if (level > 11) {
							screenState = 10;
						}
						repaint();

					}
				}

				// The exit prompt redraws on every pass and skips the rest of the loop. "No" is at
				// the bottom left and "yes" at the bottom right, matching the pause and back touch
				// zones that answer it.
				if (showingExit) {
					updateFrame(g);
					g.drawImage(exitImage, getWidth() / 2, getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					drawBasement(g);
					g.drawImage(noImage, 0, getHeight() - noImage.getHeight(),
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(yesImage, getWidth() - yesImage.getWidth(),
							getHeight() - yesImage.getHeight(),
							Graphics.TOP | Graphics.LEFT);
					flushGraphics();
					continue;
				}

				if (screenState == 2 && showingPauseImage) {
					try {
						// updateFrame draws the current scene without advancing it while paused;
						// the paused image is drawn over it.
						updateFrame(g);
						g.drawImage(pausedImage, getWidth() / 2, getHeight() / 2,
								Graphics.HCENTER | Graphics.VCENTER);// draw
						// paused image
						flushGraphics();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Drops the per-level sprites and images so resetLevel builds fresh ones. arrowSprites and
	 * saveVector are nulled only when non-empty, and resetLevel replaces both with new Vectors, so
	 * it must run before updateFrame, handleLane or the menu use them again.
	 */
	private void releaseResources() {
		bgSprite = null;
		bgSpriteCopy = null;
		santaSprite = null;
		santaImage = null;
		bgImage = null;
		arrowSprite = null;
		arrowImage = null;
		if (arrowSprites.size() > 0) {
			arrowSprites.removeAllElements();
			arrowSprites = null;
		}
		if (saveVector.size() > 0) {
			saveVector.removeAllElements();
			saveVector = null;
		}
	}

	/**
	 * Static package-level accessors give other classes read access to the player sprite and the
	 * pause flag without making those fields public.
	 */
	static Sprite getSantaSprite(MountainCanvas canvas) {
		return canvas.santaSprite;
	}

	static boolean isPaused(MountainCanvas canvas) {
		return canvas.paused;
	}

	// returns the tick counter, then increments it
	static int nextTick(MountainCanvas canvas) {
		return canvas.tickCount++;
	}
}
