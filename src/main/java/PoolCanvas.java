/*
 * Runs the screens of a pool game on a J2ME canvas. A loop in run advances a numeric phase
 * covering the sound prompt, main menu, level select, dialogs, loading, pause menu and the sending
 * screen, and paintAll draws whichever screen that phase selects, or the table and cue once
 * playing is true. Raw key codes become flag values through mapKeyCode: during play they only set
 * entries of keyStates for GameEngine to read, while on menus handleKey changes phase, subState
 * and selectedItem directly. Each screen loads its art when it is entered and mostly releases it
 * when it is left, and the screens share logoImage, menuImages and hbFrames, so the load and
 * release calls must stay paired with the phase changes. Purchases go through BillingService,
 * which reports back through onPurchaseResult, and the unlock state is kept in a record store by
 * saveProgress and loadProgress.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable for the frame loop and PurchaseListener so that BillingService can hand
 * purchase results back into the screen flow; most screen state is static and is shared by the
 * loop thread, the paint callback and the key callbacks.
 */
public class PoolCanvas extends BaseCanvas implements Runnable, PurchaseListener {

	/**
	 * Current screen. run sets it to 6 before its first frame, and the values used are 0 (load
	 * main menu), 1 (loading), 2 (dialog), 3, 4 (main menu), 5 (level select), 6 (sound prompt),
	 * 10 and 11 (pause, with 11 opening the buy dialog) and 30 (sending).
	 */
	public static int phase = -5;
	/**
	 * Phase the dialog returns to once its closing animation ends; the values set here are 4, 5
	 * and 10, and drawDialog and handleKey also read it to pick the soft-key labels and the key
	 * handling.
	 */
	public static int subState = 0;
	public static int pendingAction = -1;
	/**
	 * Loading counter; drawLoading divides it by 410, the value phase 1 sets once the engine
	 * exists.
	 */
	public static int loadProgress = 0;
	/**
	 * Rounded down to a multiple of 8 in the constructor; most layout uses these rather than
	 * getWidth and getHeight.
	 */
	public static int canvasWidth;
	public static int canvasHeight;
	private short tickCount = 0;
	public static int stopFlag = 0;
	/**
	 * Set once two unlock messages have succeeded; it decides whether confirming a level in level
	 * select goes to loading or to the SMS dialog, and saveProgress stores it.
	 */
	private static boolean hasPaidUnlock = false;
	public static SexyPoolMidlet midlet;

	private GameEngine game;
	private SpriteCanvas table;
	public Image logoImage;
	private Image backgroundImage;
	/**
	 * Main-menu flash animation indexed by animFrame, with flashOffsets giving each frame's x
	 * shift inside the background.
	 */
	private Image[] flashFrames = new Image[5];
	private Image hbImage;
	/**
	 * Frames 0 to 5 are drawn while the dialog art slides and frames 6 to 8 while the box grows or
	 * shrinks.
	 */
	private Image[] hbFrames = new Image[9];
	private Image dialogFrame;
	/**
	 * Two banner frames that take turns during play while smsEnabled is set.
	 */
	private Image[] nvhbFrames = new Image[2];
	/**
	 * Per level, index 0 is the small image shown for a neighbour and index 1 the large image
	 * shown when selected.
	 */
	private Image[][] levelImages = new Image[5][2];
	private Image[] flagImages = new Image[5];
	private Image[] lockImages = new Image[2];
	/**
	 * Non-null when BillingService supplies a channel code, which switches the main menu to the
	 * seven-image list with an extra channel entry.
	 */
	private static String channelCode = null;
	private static String[] menuImageNames;
	private Image[] menuImages;
	/**
	 * Entry 4 opens the buy dialog, and entry 6 is the sound-off art that drawMenuItems shows in
	 * slot 2.
	 */
	private static String[] pauseMenuImageNames = {
		"menu_continue.png", "menu_help.png", "menu_soundon.png",
		"menu_about.png", "menu_buy.png", "menu_mainmenu.png",
		"menu_soundoff.png"
	};
	/**
	 * Highlighted entry in whichever menu or level list is showing; every screen shares it, so
	 * each transition resets it.
	 */
	private static int selectedItem = 0;
	/**
	 * Indexed by the mapped flag value, not the raw key code.
	 */
	public boolean[] keyStates;
	public boolean playing;
	/**
	 * 2 turns on cue drawing in paintAll and the digit filter in handleKey; paintAll moves 1 to 2
	 * after one painted frame.
	 */
	public int pauseState; // 0, 1, 2
	public boolean keyHeld;
	public int currentMode;
	BillingService billing;
	private String dialogTitle;
	private String dialogText;
	/**
	 * Cleared while paintAll draws so that a nested call returns at once; it is restored even
	 * after a caught exception, because the catch does not rethrow.
	 */
	boolean canPaint = true;
	private int nvhbFrame = 0;
	public static final Font smallFont = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * True while the dialog opens or stays open; setting it false makes run shrink the box and
	 * slide the art back out.
	 */
	private static boolean dialogVisible = true;
	/**
	 * Horizontal slide position of the dialog art; the box and its frame are placed to the right
	 * of it.
	 */
	private static int dialogOffsetX = 0;
	/**
	 * Bottom edge of the dialog art; each opening starts it at 210 and the slide-in lifts it to
	 * 197.
	 */
	private static int dialogY = 210;
	/**
	 * Box size per animFrame step; at the full step of 5 the box is 165 by 225 pixels.
	 */
	private static int dialogCellWidth = 33;
	private static int dialogCellHeight = 45;
	/**
	 * Animation counter reused by every screen: dialog box scale 1 to 5, menu flash frame and
	 * selection shift 0 to 4, level spin step 0 to 4, and banner timer 0 to 9 during play.
	 */
	private static int animFrame = 1;
	Image dialogArt = null;
	/**
	 * X offset of each flashFrames image within the background image, one value per frame.
	 */
	private static int[] flashOffsets = {
		0, 34, 66, 98, 130
	};
	/**
	 * Spin direction; true after the up key, which moves to the previous level when the spin ends.
	 */
	private static boolean spinForward = true;
	/**
	 * Colour of the pulsing border; on each step every channel moves by tintStep times tintSpeed
	 * and is clamped to 0 to 255.
	 */
	private static int tintRed;
	private static int tintGreen;
	private static int tintBlue;
	/**
	 * Counts down by tintSpeed from 127; reaching zero or below reverses tintStep and restarts the
	 * count.
	 */
	private static int tintTimer;
	private static int tintStep;
	private static int tintSpeed;
	/**
	 * Set by the up and down keys in level select; while true, drawLevelSelect plays the spin and
	 * run sleeps 100 ms per frame.
	 */
	private static boolean isAnimating = false;
	/**
	 * Pixels moved per spin frame; drawLevelSelect recomputes it on each paint from the current
	 * images.
	 */
	private static int spinStep = 0;
	/**
	 * Put in front of the SMS dialog text only when messageCount is above 50.
	 */
	private static String promoText = "\u4e3a\u4e86\u611f\u8c22\u60a8\u5bf9\u6b64\u6b3e\u6e38\u620f\u7684\u652f\u6301\uff0c\u51e1\u6fc0\u6d3b\u6b64\u6e38\u620f\u7684\u73a9\u5bb6\u90fd\u6709\u673a\u4f1a\u8d62\u5f9730\u5143\u624b\u673a\u5145\u503c\u5361\u3002\u62bd\u5956\u65e5\u671f7\u670815\u65e5\uff0c\u6211\u4eec\u7684\u5de5\u4f5c\u4eba\u5458\u4f1a\u5728\u5f53\u65e5\u901a\u77e5\u4e2d\u5956\u7528\u6237\uff0c\u8c22\u8c22\u60a8\u7684\u652f\u6301\uff01";
	/**
	 * Looked up by count: index 1 gives the number of messages required and smsSentCount picks the
	 * current one, so smsSentCount has to stay below six.
	 */
	private static final String[] digitNames = {
		"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d"
	};
	/**
	 * Number of successful unlock messages; saved and restored with the progress record.
	 */
	private static int smsSentCount = 0;
	// Cue colours per team: { first segment, second segment }
	private final int[][] teamColors = {
		{ -10092544, -4559094 },
		{ -14722500, -5776724 },
		{ -12210206, -14717557 },
		{ -5132544, -5621231 },
		{ -2250002, -564106 },
		{ -336458, -1871057 }
	};
	/**
	 * Id of the last sound started, or -1 when none is playing; stopSound reads it to know what to
	 * stop.
	 */
	public static int playingSoundId = -1;
	public static SoundPlayer soundPlayer;
	/**
	 * Purchase type awaiting a result: 1 or 3 for the unlock messages, 2 for the aiming aid, and 0
	 * when none is pending.
	 */
	private static int pendingPurchase = 0;
	/**
	 * Set to 1 when the unlock dialog opens; above 50 it would select purchase type 1 and add
	 * promoText.
	 */
	private static int messageCount = 0;
	private Random random = new Random();

	public PoolCanvas(SexyPoolMidlet midlet) {
		// Masking with 0xFFFFFFF8 clears the low three bits, so a width of 177 becomes 176 and a
		// height of 220 becomes 216.
		canvasWidth = getWidth() & 0xFFFFFFF8;
		canvasHeight = getHeight() & 0xFFFFFFF8;
		this.midlet = midlet;
		// BillingService is built before the menu list is chosen, because the channel code it
		// reads decides which list is used.
		billing = new BillingService(midlet, this);
		channelCode = billing.readChannelCode();
		// The channel entry only appears when a channel code is present
		if (channelCode != null)
			menuImageNames = new String[] {
					"menu_start.png", "menu_help.png", "menu_soundon.png",
					"menu_about.png", "menu_channel.png", "menu_exit.png",
					"menu_soundoff.png"
			};
		else
			menuImageNames = new String[] {
					"menu_start.png", "menu_help.png", "menu_soundon.png",
					"menu_about.png", "menu_exit.png", "menu_soundoff.png"
			};
		// Sized to the chosen list; loadMainMenuImages allocates a new array of the same length
		// when the menu is shown.
		menuImages = new Image[menuImageNames.length];
		// One slot per possible flag value; the largest flag mapKeyCode returns, 1048576, fits
		// inside.
		keyStates = new boolean[4194305];
		initSound();
		currentMode = 0;
		// Reads the saved purchase state from the record store before any screen runs.
		loadProgress();
	}

	/**
	 * Resets the round counters and turns play on; phase 1 calls it once the engine and sprite
	 * table exist.
	 */
	private void restartGame() {
		System.gc();
		playing = true;
		try {
			System.gc();
			game.roundScore = 0;
			game.timeLeft = 99;
			game.shotState = 0;
			loadProgress = 0;
			Thread.sleep(10L);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on its own thread until stopFlag becomes nonzero. Each pass either advances the game or
	 * does the current phase's per-frame work, then repaints synchronously and pads the frame to
	 * at least 50 ms.
	 */
	public void run() {
		long startTime = 0;
		long elapsed = 0;
		// Billing starts before the first frame; phase 6 then shows the sound prompt until a soft
		// key is pressed.
		billing.start(this, getWidth(), getHeight());
		phase = 6;
		while (stopFlag == 0) {
			startTime = System.currentTimeMillis();
			if (playing) {
				game.updateFrame();
				// A runState of 1 from the engine ends the application from inside the loop.
				if (game.runState == 1) {
					midlet.exitApp();
					return;
				}
			} else if (phase == 0) {
				// Resets purchase and menu state, loads the main-menu art on this thread, then
				// shows the main menu from the next paint.
				pendingPurchase = 0;
				selectedItem = 0;
				loadMainMenuImages();
				phase = 4;
			} else if (phase == 1) {
				// Each step is painted at once so the percentage shows while the sprite table and
				// engine are built; loadProgress goes 1, 2 and then 410, which drawLoading shows
				// as 0%, 0% and 100%.
				loadProgress++;
				repaint();
				serviceRepaints();
				table = new SpriteCanvas();
				loadProgress++;
				repaint();
				serviceRepaints();
				game = new GameEngine(this, table);
				loadProgress = 410;
				repaint();
				serviceRepaints();
				loadProgress = 0;
				// restartGame sets playing, so the next pass runs game frames instead of this
				// loading branch; stage is set back to 0 afterwards.
				restartGame();
				game.stage = 0;
			} else if (phase == 2) {
				// Slide-in, six 10 ms steps per pass: offsetX rises by 2 until it reaches 24 and
				// then also lifts dialogY by 1 per step. From 0 and 210 it takes four passes,
				// ending at offsetX 50 and dialogY 197, where this branch stops matching.
				if (dialogY > 200 && dialogVisible) {
					// Slide the dialog art in
					for (int i = 0; i < 6; i++) {
						dialogArt = hbFrames[i];
						if (dialogOffsetX < 24) {
							dialogOffsetX += 2;
						}
						if (dialogOffsetX >= 24) {
							dialogOffsetX += 2;
							dialogY--;
						}
						repaint();
						serviceRepaints();
						try {
							Thread.sleep(10L);
						} catch (Exception exception) {
						}
					}
				} else if (!dialogVisible && dialogFrame == null) {
					if (dialogOffsetX > 0) {
						// Slide the dialog art out
						for (int i = 0; i < 6; i++) {
							dialogArt = hbFrames[i];
							if (dialogOffsetX < 24) {
								dialogOffsetX -= 2;
							}
							if (dialogOffsetX >= 24) {
								dialogOffsetX -= 2;
								dialogY++;
							}
							repaint();
							serviceRepaints();
							try {
								Thread.sleep(10L);
							} catch (Exception exception) {
							}
						}
					} else {
						phase = subState;
						animFrame = 0;
					}
				} else {
					// Both opening and closing land here; the frame image is only loaded when
					// opening, since closing ends by dropping it.
					if (dialogFrame == null && dialogVisible) {
						try {
							dialogFrame = Image.createImage("/dialogframe.png");
						} catch (Exception exception) {
						}
					}
					// Grow or shrink the dialog box
					for (int i = 0; i < 3; i++) {
						dialogArt = hbFrames[i + 6];
						repaint();
						serviceRepaints();
						try {
							Thread.sleep(100L);
						} catch (Exception exception) {
						}
						// While opening, animFrame grows by one per step up to 5, so from 1 the
						// box is full partway through the second pass. While closing it shrinks
						// from the 4 left by the key handler to 1 in one pass, and at 1 or less
						// the frame is dropped so the slide-out can start.
						if (animFrame >= 0 && animFrame < 5) {
							if (dialogVisible) {
								animFrame++;
							} else {
								animFrame--;
								if (animFrame <= 1)
									dialogFrame = null;
							}
						}
					}
				}
			} else if (phase == 4) {
				// Cycles the flash frame 0 to 4; drawMenuItems uses the same value as the
				// selection shift.
				animFrame++;
				if (animFrame >= flashFrames.length)
					animFrame = 0;
				try {
					Thread.sleep(50L);
				} catch (Exception exception) {
				}
			} else if (phase == 5) {
				// Pulse the selection frame colour
				tintRed += tintStep * tintSpeed;
				tintGreen += tintStep * tintSpeed;
				tintBlue += tintStep * tintSpeed;
				if (tintRed < 0)
					tintRed = 0;
				if (tintRed > 255)
					tintRed = 255;
				if (tintGreen < 0)
					tintGreen = 0;
				if (tintGreen > 255)
					tintGreen = 255;
				if (tintBlue < 0)
					tintBlue = 0;
				if (tintBlue > 255)
					tintBlue = 255;
				// With tintSpeed 8 and tintStep -1 from loadSelectImages, 16 frames take the timer
				// from 127 to -1 and each channel from 255 to 127, and then the direction flips.
				tintTimer -= tintSpeed;
				if (tintTimer <= 0) {
					tintTimer = 127;
					tintStep = -tintStep;
				}
				// Slows each of the five spin frames to about 100 ms plus drawing time.
				if (isAnimating) {
					try {
						Thread.sleep(100L);
					} catch (Exception exception) {
					}
				}
			} else {
				// The sound prompt (phase 6) needs no per-frame work; it waits for a key.
				if (phase == 10 || phase == 11) {
					// Pause art loads lazily on the first pause frame; logoImage serves as the
					// marker because leaving pause through continue clears it.
					if (logoImage == null) {
						loadPauseMenuImages();
					}
					animFrame++;
					if (animFrame >= 5)
						animFrame = 0;
					try {
						Thread.sleep(50L);
					} catch (Exception exception) {
					}
					// Phase 11 opens the same buy dialog as pause entry 4, with subState 10 so
					// that closing it returns to the pause menu.
					if (phase == 11) {
						if (dialogFrame != null)
							dialogFrame = null;
						phase = 2;
						subState = 10;
						animFrame = 1;
						dialogOffsetX = 0;
						dialogY = 210;
						dialogVisible = true;
						dialogTitle = "\u8d2d\u4e70\u7784\u51c6\u5668";
						if (!game.canBuyCue()) {
							dialogText = "\u73b0\u5728\u662f\u7535\u8111\u7684\u56de\u5408\uff0c\u4f60\u4e0d\u80fd\u8d2d\u4e70\u51c6\u7ebf\uff0c\u7b49\u5230\u4f60\u7684\u56de\u5408\u518d\u6765\u8d2d\u4e70\u5427\uff01\uff1a\uff09";
						} else if (game.smsEnabled) {
							dialogText = (new StringBuffer())
									.append("\u662f\u4e0d\u662f\u5728\u4e3a\u65e0\u6cd5\u6218\u80dc\u5bf9\u624b\u800c\u82e6\u607c\uff1f\u5feb\u6765\u8d2d\u4e70\u9ad8\u7cbe\u5ea6\u7784\u51c6\u5668\u5427\uff0c\u4fdd\u8bc1\u6253\u8d25\u6240\u6709\u5bf9\u624b\uff01\uff1a\uff09\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u6536\u53d6\u4fe1\u606f\u8d39")
									.append(billing.price)
									.append("\u5143/\u6761,\u4e0d\u542b\u901a\u8baf\u8d39\u3002").toString();
						} else {
							dialogText = "\u4f60\u73b0\u5728\u62e5\u6709\u8d85\u7cbe\u5ea6\u7784\u51c6\u5668\uff01";
						}
					}
				}
			}
			repaint();
			serviceRepaints();
			// Keep each frame at least 50 ms long
			elapsed = System.currentTimeMillis() - startTime;
			// Yields rather than sleeping, so the frame ends as soon as 50 ms have passed since it
			// started.
			while (elapsed < 50L) {
				Thread.yield();
				elapsed = System.currentTimeMillis() - startTime;
			}
		}
	}

	/**
	 * Sound stops whenever the canvas is hidden; the midlet is marked suspended only if play had
	 * reached pauseState 2.
	 */
	protected void hideNotify() {
		if (pauseState == 2) {
			midlet.suspended = true;
		}
		stopSound();
	}

	protected void showNotify() {
	}

	/**
	 * Draws the table and its overlays while playing, otherwise the screen chosen by phase; any
	 * exception is printed and the frame is dropped.
	 */
	public synchronized void paintAll(ScreenGraphics g) {
		g.setFont(smallFont);
		if (stopFlag == 1) {
			return;
		}
		if (!canPaint) {
			return;
		}
		canPaint = false;
		try {
			if (playing) {
				g.setClip(0, 0, canvasWidth, canvasHeight);
				// The table is centred as a 176 by 208 area and pushed 30 px down; on a 240 by 320
				// canvas it is drawn at (32, 86).
				table.paint(g, (canvasWidth - 176) / 2, (canvasHeight - 208) / 2 + 30);
				// The cue is only drawn in aiming phases
				if (game.gamePhase == 11 || game.gamePhase == 12 || game.gamePhase == 13
						|| (game.gamePhase == 14 && game.stateTimer < 25)) {
					// The cue is drawn only at pauseState 2; the check after this moves 1 to 2, so
					// the cue appears one frame after play starts with pauseState 1.
					if (pauseState == 2)
						drawCueStick(g, (canvasWidth - 176) / 2, (canvasHeight - 208) / 2 + 30);
				}
				if (pauseState == 1)
					pauseState = 2;
				// nvhbFrame becomes 1 each time animFrame reaches 10 and is reset after drawing,
				// so the second banner image shows for one paint in ten.
				if (game.smsEnabled) {
					animFrame++;
					if (animFrame >= 10) {
						animFrame = 0;
						nvhbFrame++;
					}
					try {
						// Banner art is loaded once, using a null dialogFrame as the marker that
						// it is missing.
						if (dialogFrame == null) {
							dialogFrame = Image.createImage("/dialogframe.png");
							nvhbFrames[0] = Image.createImage("/nvhb1.png");
							nvhbFrames[1] = Image.createImage("/nvhb2.png");
						}
					} catch (Exception exception) {
					}
					g.drawImage(nvhbFrames[nvhbFrame], 1, 1, Graphics.TOP | Graphics.LEFT);
					g.setColor(64, 172, 232);
					// Two slightly offset filled rounded boxes and a white outline form the
					// bordered text box to the right of the banner image and frame.
					g.fillRoundRect(
							nvhbFrames[nvhbFrame].getWidth()
									+ dialogFrame.getWidth() - 1,
							1,
							canvasWidth - nvhbFrames[nvhbFrame].getWidth()
									- dialogFrame.getWidth() - 3,
							nvhbFrames[nvhbFrame].getHeight() + 30, 3, 3);
					g.fillRoundRect(
							nvhbFrames[nvhbFrame].getWidth()
									+ dialogFrame.getWidth() - 2,
							0,
							canvasWidth
									- nvhbFrames[nvhbFrame].getWidth()
									- dialogFrame.getWidth() + 2 - 3,
							nvhbFrames[nvhbFrame].getHeight() + 30 + 2, 3, 3);
					g.setColor(255, 255, 255);
					g.drawRoundRect(
							nvhbFrames[nvhbFrame].getWidth()
									+ dialogFrame.getWidth(),
							2,
							canvasWidth - nvhbFrames[nvhbFrame].getWidth()
									- dialogFrame.getWidth() - 1 - 3,
							nvhbFrames[nvhbFrame].getHeight() + 30 - 1, 3, 3);
					// The frame is centred vertically against the banner image, one pixel in from
					// the left after the banner.
					g.drawImage(dialogFrame, 1
							+ nvhbFrames[nvhbFrame].getWidth(), 1
							+ ((nvhbFrames[nvhbFrame].getHeight() - dialogFrame
									.getHeight()) / 2),
							Graphics.LEFT | Graphics.TOP);
					g.setColor(0, 0, 0);
					TextPanel.drawText(
							g,
							"\u60a8\u6ca1\u6709\u7ea2\u5916\u7784\u51c6\u5668\u4e86\uff0c\u8d76\u5feb\u6765\u5546\u5e97\u8d2d\u4e70\u5427\u3002\u6211\u5728\u7b49\u4f60\u54e6\u3002\uff1a\uff09",
							0, 1 + nvhbFrames[nvhbFrame].getWidth()
									+ dialogFrame.getWidth(), 0,
							canvasWidth
									- nvhbFrames[nvhbFrame].getWidth()
									- dialogFrame.getWidth() - 2 - 5,
							nvhbFrames[nvhbFrame].getHeight() + 30
									+ g.getFont().getHeight(),
							false, 0);
					if (nvhbFrame >= 1) {
						nvhbFrame = 0;
					}
				} else {
					// When smsEnabled turns off, the banner art is released once and the text
					// panel is hidden.
					animFrame = 0;
					nvhbFrame = 0;
					if (dialogFrame != null) {
						dialogFrame = null;
						nvhbFrames[0] = null;
						nvhbFrames[1] = null;
						TextPanel.show(500, false);
					}
				}
			} else {
				// Phases with no case here, such as 0, 3 and 11, leave the previous picture on
				// screen for that frame.
				switch (phase) {
				case 1: // loading screen
					drawLoading(g);
					break;
				case 2: // dialog
					drawDialog(g, dialogTitle, dialogText);
					break;
				case 4: // main menu
					drawMainMenu(g);
					break;
				case 5: // level select
					drawLevelSelect(g);
					break;
				case 6: // sound prompt
					drawYesNo(g);
					break;
				case 10: // pause menu
					drawPauseMenu(g);
					break;
				case 30: // sending SMS
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					g.setColor(255, 255, 255);
					g.drawString("正在发送短信...", (getWidth() - Font
							.getDefaultFont().stringWidth("正在发送短信...")) / 2,
							getHeight() / 2, Graphics.TOP
									| Graphics.LEFT);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		canPaint = true;
	}

	/**
	 * Draws the question centred, with one label on the left soft key and one on the right,
	 * matching the 65536 and 131072 flags that handleKey accepts in phase 6.
	 */
	private void drawYesNo(ScreenGraphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(255, 255, 255);
		g.drawString("您是否需要声音？", (canvasWidth - g
				.getFont().stringWidth("您是否需要声音？")) / 2, canvasHeight
				/ 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("是", 2, canvasHeight -
				g.getFont().getHeight()
				- 2, Graphics.LEFT | Graphics.TOP);
		g.drawString("否", canvasWidth - g.getFont().stringWidth("否") - 2,
				canvasHeight -
				g.getFont().getHeight()
				- 2,
				Graphics.LEFT | Graphics.TOP);
	}

	private void drawLoading(ScreenGraphics g) {
		try {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (logoImage == null) {
				// The art name is built from levelIndex, so level 2 loads /0_176_-1_0.png; it is
				// loaded once and kept until a release clears logoImage.
				logoImage = Image.createImage("/0_" + (174 + game.levelIndex) + "_-1_0.png");
			}
			// Same pulse as phase 5 but stepped once per paint here; confirming a level sets it to
			// start from pure red, and the green and blue channels stay clamped at 0 while it
			// dims.
			tintRed += tintStep * tintSpeed;
			tintGreen += tintStep * tintSpeed;
			tintBlue += tintStep * tintSpeed;
			if (tintRed < 0)
				tintRed = 0;
			if (tintRed > 255)
				tintRed = 255;
			if (tintGreen < 0)
				tintGreen = 0;
			if (tintGreen > 255)
				tintGreen = 255;
			if (tintBlue < 0)
				tintBlue = 0;
			if (tintBlue > 255)
				tintBlue = 255;
			tintTimer -= tintSpeed;
			if (tintTimer <= 0) {
				tintTimer = 127;
				tintStep = -tintStep;
			}
			g.drawImage(logoImage, (canvasWidth - logoImage.getWidth()) / 2,
					canvasHeight / 3, Graphics.TOP | Graphics.LEFT);
			{
				// Three nested rectangles, one pixel apart, form a 3 px pulsing border around the
				// art.
				g.setColor(tintRed, tintGreen, tintBlue);
				g.drawRect((canvasWidth - logoImage.getWidth()) / 2 - 1,
						canvasHeight / 3 - 1, logoImage.getWidth() + 2,
						logoImage.getHeight() + 2);
				g.drawRect((canvasWidth - logoImage.getWidth()) / 2 - 2,
						canvasHeight / 3 - 2, logoImage.getWidth() + 4,
						logoImage.getHeight() + 4);
				g.drawRect((canvasWidth - logoImage.getWidth()) / 2 - 3,
						canvasHeight / 3 - 3, logoImage.getWidth() + 6,
						logoImage.getHeight() + 6);
			}
			// 410 is the progress value reached when loading is complete
			int totalProgress = loadProgress * 100 / 410;
			g.setColor(255, 0, 0);
			g.drawString(new StringBuffer().append(totalProgress).append("%")
					.toString(), canvasWidth / 2, canvasHeight / 2,
					Graphics.HCENTER
							| Graphics.TOP);
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the backdrop, then the sliding art, mirrored while closing, then the box scaled by
	 * animFrame and, once it is fully open, its text and soft-key labels.
	 */
	private void drawDialog(ScreenGraphics g, String title, String text) {
		// hbFrames may have been released by an earlier screen, so they are reloaded when the
		// first slot is empty.
		if (hbFrames[0] == null) {
			try {
				for (int i = 0; i < hbFrames.length; i++) {
					hbFrames[i] = Image.createImage(new StringBuffer()
							.append("/hb").append(i).append(".png").toString());
				}
			} catch (Exception e) {
			}
		}
		g.drawImage(logoImage, canvasWidth
				/ 2, canvasHeight
				/ 2, Graphics.HCENTER | Graphics.VCENTER);
		if (dialogArt != null) {
			if (dialogVisible) {
				g.drawImage(dialogArt,
						dialogOffsetX - dialogArt.getWidth(),
						dialogY - dialogArt.getHeight(),
						Graphics.LEFT | Graphics.TOP);
			} else {
				// While closing, the art is mirrored so it faces the way it slides.
				ScreenGraphics.drawRegion(
						dialogArt,
						0,
						0, dialogArt.getWidth(),
						dialogArt.getHeight(),
						Sprite.TRANS_MIRROR,
						dialogOffsetX - dialogArt.getWidth(),
						dialogY - dialogArt.getHeight(),
						Graphics.LEFT | Graphics.TOP);
			}
		}
		if (dialogFrame != null) {
			g.setColor(64, 172, 232);
			// The box is centred on the full canvas height: at animFrame 3 it is 99 by 135, and on
			// a 320-high canvas its top is at 92.
			g.fillRoundRect(dialogOffsetX + dialogFrame.getWidth() - 1,
					(getHeight() - dialogCellHeight * animFrame) / 2,
					dialogCellWidth * animFrame, dialogCellHeight * animFrame,
					3, 3);
			g.fillRoundRect(dialogOffsetX + dialogFrame.getWidth() - 2, (getHeight() - dialogCellHeight * animFrame) / 2 - 1,
					dialogCellWidth * animFrame + 2, dialogCellHeight * animFrame + 2, 3, 3);
			g.setColor(255, 255, 255);
			g.drawRoundRect(dialogOffsetX + dialogFrame.getWidth(),
					(getHeight() - dialogCellHeight * animFrame) / 2 + 1,
					dialogCellWidth * animFrame - 1, dialogCellHeight * animFrame - 1, 3, 3);
			// The frame image sits with its bottom at y 175 regardless of the canvas height.
			g.drawImage(dialogFrame, dialogOffsetX, 175
					- dialogFrame.getHeight(),
					Graphics.LEFT | Graphics.TOP);
			// Text is only drawn once the box is fully open
			if (animFrame == 5 && dialogVisible) {
				g.setColor(0, 0, 0);
				// Without a title the text fills the whole box; with one, the title is centred on
				// the first line and the text starts one font height lower.
				if (title == null) {
					TextPanel.drawText(
							g,
							text,
							0,
							dialogOffsetX + dialogFrame.getWidth() + 2,
							(getHeight() - dialogCellHeight * animFrame) / 2 + 3,
							dialogCellWidth * animFrame - 5,
							dialogCellHeight * animFrame - 10,
							false,
							0);
				} else {
					g.drawString(
							title,
							dialogOffsetX + dialogFrame.getWidth() + 2
									+ (dialogCellWidth * animFrame - 5 - g
											.getFont().stringWidth(title)) / 2,
							(getHeight() - dialogCellHeight * animFrame) / 2 + 3,
							Graphics.LEFT | Graphics.TOP);
					TextPanel.drawText(
							g,
							text,
							0,
							dialogOffsetX + dialogFrame.getWidth() + 2,
							(getHeight() - dialogCellHeight * animFrame) / 2 + 3 + g.getFont().getHeight(),
							dialogCellWidth * animFrame - 5,
							dialogCellHeight * animFrame - 10 - g.getFont().getHeight(),
							false,
							0);
				}
				// Soft-key labels, but not on help (1) or about (3): with smsEnabled, a send/cancel
				// pair; otherwise only a back label on the right.
				if (subState == 10 && (selectedItem != 3 && selectedItem != 1)) {
					g.setColor(255, 255, 255);
					if (this.game.smsEnabled) {
						g.drawString(
								"\u53d1\u9001",
								2,
								canvasHeight - g.getFont().getHeight()
										- 2,
								Graphics.LEFT
										| Graphics.TOP);
						g.drawString(
								"\u53d6\u6d88",
								canvasWidth
										- g.getFont().stringWidth(
												"\u53d6\u6d88") - 2,
								canvasHeight - g.getFont().getHeight()
										- 2, Graphics.LEFT
										| Graphics.TOP);
					} else {
						// The back label is placed using the width of the cancel label.
						g.drawString(
								"\u8fd4\u56de",
								canvasWidth
										- g.getFont().stringWidth("\u53d6\u6d88")
										- 2,
								canvasHeight - g.getFont().getHeight()
										- 2, Graphics.LEFT
										| Graphics.TOP);
					}
				} else if (subState == 5) { // SMS
					// The unlock dialog always offers send and cancel.
					g.setColor(255, 255, 255);
					g.drawString("\u53d1\u9001", 2,
							canvasHeight - g.getFont().getHeight() - 2,
							Graphics.LEFT | Graphics.TOP);
					g.drawString(
							"\u53d6\u6d88",
							canvasWidth
									- g.getFont().stringWidth("\u53d6\u6d88")
									- 2,
							canvasHeight - g.getFont().getHeight() - 2,
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * Allocates a fresh menuImages for the main list and loads every main-menu image; a failed
	 * load leaves it and all later slots null, since one catch covers every load.
	 */
	private void loadMainMenuImages() {
		menuImages = null;
		menuImages = new Image[menuImageNames.length];
		try {
			for (int i = 0; i < hbFrames.length; i++) {
				hbFrames[i] = Image.createImage(new StringBuffer()
						.append("/hb").append(i).append(".png").toString());
			}
			logoImage = Image.createImage("/logo.png");
			backgroundImage = Image.createImage("/BGT.png");
			hbImage = Image.createImage("/hb.png");
			for (int i = 0; i < flashFrames.length; i++) {
				flashFrames[i] = Image.createImage(new StringBuffer()
						.append("/flash_").append(i).append(".png").toString());
			}
			for (int i = 0; i < menuImages.length; i++) {
				menuImages[i] = Image.createImage(new StringBuffer()
						.append("/").append(menuImageNames[i]).toString());

			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Leaves hbFrames and hbImage loaded; releaseSelectImages clears those later.
	 */
	private void releaseMainMenuImages() {
		logoImage = null;
		backgroundImage = null;
		for (int i = 0; i < flashFrames.length; i++) {
			flashFrames[i] = null;
		}
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = null;
		}
	}

	/**
	 * Switches menuImages to the pause list and uses til.png as logoImage; selectedItem is reset
	 * only if every load succeeds.
	 */
	private void loadPauseMenuImages() {
		menuImages = null;
		menuImages = new Image[pauseMenuImageNames.length];
		try {
			logoImage = Image.createImage("/til.png");
			for (int i = 0; i < menuImages.length; i++) {
				menuImages[i] = Image.createImage(new StringBuffer().append("/")
						.append(pauseMenuImageNames[i]).toString());
			}
			for (int i = 0; i < hbFrames.length; i++) {
				hbFrames[i] = Image.createImage(new StringBuffer().append("/hb")
						.append(i).append(".png").toString());
			}
			selectedItem = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears logoImage, which makes run reload the pause art the next time phase 10 or 11 runs.
	 */
	private void releasePauseMenuImages() {
		logoImage = null;
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = null;
		}
		for (int i = 0; i < hbFrames.length; i++) {
			hbFrames[i] = null;
		}
	}

	/**
	 * Sets the pulse to start at white and dim first, then loads the title art, each level's flag
	 * and two images, and the two lock images.
	 */
	private void loadSelectImages() {
		tintRed = 255;
		tintGreen = tintRed;
		tintBlue = tintRed;
		tintTimer = 127;
		tintStep = -1;
		tintSpeed = 8;
		try {
			logoImage = Image.createImage("/til.png");
			for (int i = 0; i < levelImages.length; i++) {
				flagImages[i] = Image.createImage(new StringBuffer()
						.append("/Flag_").append(i).append(".png").toString());
				for (int j = 0; j < 2; j++) {
					levelImages[i][j] = Image.createImage(new StringBuffer()
							.append("/").append(i).append("_").append(j)
							.append(".png").toString());
				}
			}
			lockImages[0] = Image.createImage("/0_302_0_0.png");
			lockImages[1] = Image.createImage("/0_304_-13_-10.png");
		} catch (Exception ex) {
		}
	}

	/**
	 * Also drops dialogFrame and the hb art left over from earlier dialogs.
	 */
	private void releaseSelectImages() {
		logoImage = null;
		for (int i = 0; i < hbFrames.length; i++) {
			hbFrames[i] = null;
		}
		hbImage = null;
		dialogFrame = null;
		for (int i = 0; i < levelImages.length; i++) {
			for (int j = 0; j < 2; j++) {
				levelImages[i][j] = null;
				flagImages[i] = null;
			}
		}
		lockImages[0] = null;
		lockImages[1] = null;
	}

	/**
	 * Draws nothing until loadMainMenuImages has set logoImage, so the menu never shows
	 * half-loaded.
	 */
	private void drawMainMenu(ScreenGraphics g) {
		if (logoImage == null)
			return;
		g.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(backgroundImage, (canvasWidth - backgroundImage.getWidth())
				/ 2, 1, Graphics.TOP | Graphics.LEFT);
		// The flash frame is placed inside the background using flashOffsets for the current
		// animFrame.
		g.drawImage(flashFrames[animFrame], (canvasWidth - backgroundImage
				.getWidth()) / 2 + flashOffsets[animFrame], 1, Graphics.TOP | Graphics.LEFT);
		g.drawImage(hbImage, canvasWidth - hbImage.getWidth(), canvasHeight
				- hbImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		drawMenuItems(g, menuImages, selectedItem, 5, 0);
	}

	// The last image of each list is the "sound off" variant of entry 2
	private void drawMenuItems(ScreenGraphics g, Image[] imgs, int curIdx,
			int x, int layout) {
		// baseY uses the height of imgs[0] for every entry: with seven images 20 px tall on a
		// 320-high canvas, layout 0 gives 320 - 120 - 5 = 195.
		int baseY = 0;
		// Layout 0 aligns the list to the bottom with a 5 px margin; layout 1 centres it
		// vertically.
		if (layout == 0) {
			baseY = canvasHeight - imgs[0].getHeight() * (imgs.length - 1) - 5;
		} else if (layout == 1) {
			baseY = (canvasHeight - imgs[0].getHeight() * (imgs.length - 1)) / 2;
		}
		int selOffset = 0;
		// Unselected entries are drawn first; slot 2 shows the sound-off art when soundOn is not
		// 1, which is index 6 in the channel main list and in the pause list, and index 5 in the
		// shorter main list.
		for (int i = 0; i < imgs.length - 1; i++) {
			int drawIdx = i;
			if (curIdx != i) {
				if (layout == 0) {
					if (i == 2) {
						if (channelCode != null) {
							drawIdx = game.soundOn == 1 ? 2 : 6;
						} else {
							drawIdx = game.soundOn == 1 ? 2 : 5;
						}
					}
				} else {
					if (i == 2) {
						drawIdx = game.soundOn == 1 ? 2 : 6;
					}
				}
				g.drawImage(imgs[drawIdx], x, baseY + imgs[i].getHeight() * i,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// The selected entry is drawn shifted by the animation frame
		if (curIdx != 2) {
			g.drawImage(imgs[curIdx], x - animFrame,
					baseY + imgs[curIdx].getHeight() * curIdx, Graphics.TOP
							| Graphics.LEFT);
		} else {
			int drawIdx;
			if (layout == 0) {
				if (channelCode != null) {
					drawIdx = game.soundOn == 1 ? 2 : 6;
				} else {
					drawIdx = game.soundOn == 1 ? 2 : 5;
				}
			} else {
				drawIdx = game.soundOn == 1 ? 2 : 6;
			}
			g.drawImage(imgs[drawIdx], x - animFrame,
					baseY + imgs[drawIdx].getHeight() * 2, Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * Shows the selected level large, with its neighbours small above and below, wrapping across
	 * the five levels; while isAnimating it plays a five-frame slide and then changes
	 * selectedItem.
	 */
	private void drawLevelSelect(ScreenGraphics g) {
		int centerY = (canvasHeight - levelImages[selectedItem][1].getHeight()) / 2;
		int baseX = 20;
		// Spin distance per frame: with centerY 100 and a 40 px small image, (100 - 30) / 5 gives
		// 14.
		spinStep = (centerY - (centerY - levelImages[selectedItem][0]
				.getHeight()) / 2) / 5;
		if (logoImage != null) {
			g.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		if (!isAnimating) {
			g.drawImage(levelImages[selectedItem][1], baseX, centerY,
					Graphics.TOP | Graphics.LEFT);
			{
				g.setColor(tintRed, tintGreen, tintBlue);
				g.drawRect(baseX, centerY,
						levelImages[selectedItem][1].getWidth(),
						levelImages[selectedItem][1].getHeight());
				g.drawRect(baseX - 1, centerY - 1,
						levelImages[selectedItem][1].getWidth() + 2,
						levelImages[selectedItem][1].getHeight() + 2);
				g.drawRect(baseX - 2, centerY - 2,
						levelImages[selectedItem][1].getWidth() + 4,
						levelImages[selectedItem][1].getHeight() + 4);
				g.drawRect(baseX - 3, centerY - 3,
						levelImages[selectedItem][1].getWidth() + 6,
						levelImages[selectedItem][1].getHeight() + 6);
			}
			// Locked levels are covered with a tiled overlay and a lock image
			if (selectedItem > game.unlockedLevels) {
				// Tile counts round up by one and the loops run to the count inclusive, so the
				// overlay always covers the whole image; the clip trims the overflow.
				int horizontalCount = levelImages[selectedItem][1].getWidth()
						/ lockImages[0].getWidth() + 1;
				int verticalCount = levelImages[selectedItem][1].getHeight()
						/ lockImages[0].getHeight() + 1;
				g.setClip(baseX, centerY,
						levelImages[selectedItem][1].getWidth(),
						levelImages[selectedItem][1].getHeight());
				for (int j = 0; j <= horizontalCount; j++) {
					for (int k = 0; k <= verticalCount; k++) {
						g.drawImage(lockImages[0], baseX
								+ lockImages[0].getWidth() * j, centerY
								+ lockImages[0].getHeight() * k,
								Graphics.LEFT | Graphics.TOP);
					}
				}
				g.drawImage(lockImages[1],
						baseX + (levelImages[selectedItem][1].getWidth() - lockImages[1]
								.getWidth()) / 2,
						centerY + (levelImages[selectedItem][1].getHeight() - lockImages[1]
								.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
				// Restores the full clip so later drawing is not cut to the level image.
				g.setClip(0, 0, canvasWidth, canvasHeight);
			}
			// The previous level, where level 0 wraps to 4, is centred in the space above the
			// selected image.
			int neighbourIndex = selectedItem == 0 ? levelImages.length - 1
					: selectedItem - 1;
			g.drawImage(levelImages[neighbourIndex][0], baseX, (centerY - levelImages[neighbourIndex][0]
					.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			// The next level, where level 4 wraps to 0, is placed below, using the large image's
			// height as the gap.
			neighbourIndex = selectedItem == levelImages.length - 1 ? 0
					: selectedItem + 1;
			g.drawImage(levelImages[neighbourIndex][0], baseX,
					centerY + levelImages[neighbourIndex][1].getHeight() + (centerY - levelImages[neighbourIndex][0]
							.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(flagImages[selectedItem], canvasWidth
					- flagImages[selectedItem].getWidth() - 5, centerY + (levelImages[selectedItem][1]
							.getHeight() - flagImages[selectedItem].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		} else {
			int offsetY;
			// Up slides the images down and down slides them up, by animFrame times spinStep.
			if (spinForward)
				offsetY = centerY + animFrame * spinStep;
			else
				offsetY = centerY - animFrame * spinStep;
			g.drawImage(levelImages[selectedItem][0], baseX, offsetY, Graphics.TOP | Graphics.LEFT);
			int neighbourIndex = selectedItem == 0 ? levelImages.length - 1
					: selectedItem - 1;
			g.drawImage(levelImages[neighbourIndex][0], baseX, (offsetY - levelImages[neighbourIndex][0]
					.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			neighbourIndex = selectedItem == levelImages.length - 1 ? 0
					: selectedItem + 1;
			g.drawImage(levelImages[neighbourIndex][0], baseX, offsetY
					+ levelImages[neighbourIndex][1].getHeight()
					+ (offsetY - levelImages[neighbourIndex][0].getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			// After five frames the spin stops: up moves to the previous level and down to the
			// next, both wrapping.
			animFrame++;
			if (animFrame >= 5) {
				isAnimating = false;
				animFrame = 0;
				if (spinForward) {
					selectedItem--;
					if (selectedItem < 0) {
						selectedItem = levelImages.length - 1;
					}
				} else {
					selectedItem++;
					if (selectedItem > levelImages.length - 1) {
						selectedItem = 0;
					}
				}
			}
		}
		// Soft-key labels: left confirms and right goes back, matching 65536 and 131072 in
		// handleKey.
		g.setColor(255, 255, 255);
		g.drawString("\u9009\u62e9", 2,
				canvasHeight - g.getFont().getHeight() - 2, Graphics.LEFT
						| Graphics.TOP);
		g.drawString(
				"\u8fd4\u56de",
				canvasWidth - g.getFont().stringWidth("\u8fd4\u56de") - 2,
				canvasHeight - g.getFont().getHeight() - 2, Graphics.LEFT
						| Graphics.TOP);
	}

	/**
	 * Clears to black and draws the pause list centred horizontally and vertically, but only once
	 * its art is loaded.
	 */
	private void drawPauseMenu(ScreenGraphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		if (logoImage != null) {
			g.drawImage(logoImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			drawMenuItems(g, menuImages, selectedItem, (canvasWidth - menuImages[0].getWidth()) / 2, 1);
		}
	}

	/**
	 * Records whether a flag is held; keyHeld follows the last press or release of any key.
	 */
	private void setKeyState(int keyCode, boolean state) {
		this.keyHeld = state;

		if (keyCode == 65536) {
			keyStates[65536] = state;
		} else if (keyCode == 131072) {
			keyStates[131072] = state;
		} else {
			try {
				// Codes at or past the table end are ignored; an unmapped key arrives as 0 and
				// writes slot 0.
				if (keyCode >= 4194304) {
					return;
				} else {
					keyStates[keyCode] = state;
				}
			} catch (Exception e) {
			}
		}

	}

	// Maps raw key codes to the internal key flags
	private int mapKeyCode(int keyCode) {
		// Negative codes are folded to positive so one case covers both signs, for example -8 and
		// 8 both give 262144.
		if (keyCode < 0)
			keyCode = -keyCode;
		// Codes not listed map to 0.
		int mappedKey = 0;
		switch (keyCode) {
		case 8:
			mappedKey = 262144;
			break;
		case 35:
			mappedKey = 32768;
			break;
		case 42:
			mappedKey = 16384;
			break;
		case 48:
			mappedKey = 16;
			break;
		case 49:
			mappedKey = 32;
			break;
		// Digits 2, 4, 6, 8 and 5 share flags with the codes 4096, 8192, 16384, 32768 and 65536,
		// so both give the same up, left, right, down and centre actions.
		case 50:
		case 4096:
			mappedKey = 1;
			break;
		case 51:
			mappedKey = 128;
			break;
		case 52:
		case 8192:
			mappedKey = 4;
			break;
		case 53:
		case 65536:
			mappedKey = 1048576;
			break;
		case 54:
		case 16384:
			mappedKey = 8;
			break;
		case 55:
			mappedKey = 2048;
			break;
		case 56:
		case 32768:
			mappedKey = 2;
			break;
		case 57:
			mappedKey = 8192;
			break;
		// 131072 and 262144 become 65536 and 131072, the confirm and back flags the menus check.
		case 131072:
			mappedKey = 65536;
			break;
		case 262144:
			mappedKey = 131072;
			break;
		}
		return mappedKey;
	}

	/**
	 * Only presses reach handleKey; releases come in through releaseKey instead.
	 */
	public void onKeyAction(int keyCode, boolean released) {
		if (!released) {
			handleKey(keyCode);
		}
	}

	/**
	 * During play a press only sets keyStates; otherwise the phase, and for dialogs the subState,
	 * decides the action. Across screens 65536 confirms, 131072 backs out, 1 and 2 move up and
	 * down, and 1048576 is the centre key.
	 */
	protected void handleKey(int keyCode) {
		int mappedKey = mapKeyCode(keyCode);
		if (mappedKey > 47 && mappedKey < 58 && pauseState != 2)
			return;
		if (playing) {
			setKeyState(mappedKey, true);
		} else {
			switch (phase) {
			case 2: // dialog
				switch (subState) {
				// Help and about dialogs opened from the main menu close on any key.
				case 4:
					selectedItem = 0;
					animFrame--;
					dialogVisible = false;
					TextPanel.show(500, false);
					break;
				case 5: // SMS unlock
					// Sends only once the box is fully open, showing the sending screen until
					// onPurchaseResult; with messageCount at 1 the request is type 3.
					if (mappedKey == 65536) {
						if (animFrame == 5 && dialogVisible) {
							phase = 30;
							if (messageCount > 50) {
								pendingPurchase = 1;
							} else {
								pendingPurchase = 3;
							}
							billing.purchase(pendingPurchase);
						}
					} else if (mappedKey == 131072) {
						selectedItem = 0;
						animFrame--;
						dialogVisible = false;
						TextPanel.show(500, false);
					} else if (mappedKey == 1) {

						// Up and down pass 100 and 200 to TextPanel, but only while the box is
						// fully open.
						if (animFrame == 5 && dialogVisible) {
							TextPanel.show(100, false);
						}
					} else if (mappedKey == 2) {

						if (animFrame == 5 && dialogVisible) {
							TextPanel.show(200, false);
						}
					}
					break;
				case 10:
					// The send key works only while smsEnabled is set; back or centre closes the
					// dialog either way.
					if (mappedKey == 65536 && game.smsEnabled) {
						if (animFrame == 5 && dialogVisible) {
							phase = 30;
							pendingPurchase = 2;
							billing.purchase(pendingPurchase);
						}
					} else if (mappedKey == 131072 || mappedKey == 1048576) {
						selectedItem = 0;
						animFrame--;
						dialogVisible = false;
						TextPanel.show(500, false);
					} else if (mappedKey == 1) {
						if (animFrame == 5 && dialogVisible) {
							TextPanel.show(100, false);
						}
					} else if (mappedKey == 2) {
						if (animFrame == 5 && dialogVisible) {
							TextPanel.show(200, false);
						}
					}
					break;
				}
				break;
			// Back or centre resets the round counters and resumes play.
			case 3:
				if (mappedKey == 131072 || mappedKey == 1048576) {
					try {
						System.gc();
						game.roundScore = 0;
						game.timeLeft = 99;
						game.shotState = 0;
						loadProgress = 0;
					} catch (Exception e) {
					}
					playing = true;
				}
				break;
			case 4: // main menu
				// Wraps over menuImages.length - 1 entries, as the last image is the sound-off
				// art: 0 to 5 with a channel code and 0 to 4 without.
				if (mappedKey == 2) {
					selectedItem++;
					if (selectedItem > menuImages.length - 2) {
						selectedItem = 0;
					}
				} else if (mappedKey == 1) {
					selectedItem--;
					if (selectedItem < 0) {
						selectedItem = menuImages.length - 2;
					}
				} else if (mappedKey == 1048576 || mappedKey == 65536) {
					// Both lists share entries 0 to 3; only the channel list has entry 4 for the
					// channel, which moves exit to 5.
					if (channelCode != null) {
						switch (selectedItem) {
						case 0: // start
							// Start swaps the menu art for level-select art before phase 5 paints.
							phase = 5;
							releaseMainMenuImages();
							loadSelectImages();
							selectedItem = 0;
							animFrame = 0;
							break;
						case 1: // help
							phase = 2;
							subState = 4;
							animFrame = 1;
							dialogOffsetX = 0;
							dialogY = 210;
							dialogVisible = true;
							dialogTitle = "\u5e2e\u52a9";
							dialogText = "\u64cd\u4f5c\u8bf4\u660e\uff1a\n\u65b9\u5411\u952e/2/4/6/8\u952e\uff1a\u63a7\u5236\u7403\u6746\u65b9\u5411\u3002\n\u4e2d\u95f4\u952e/5\uff1a\u63a7\u5236\u51fb\u7403\u529b\u91cf\u3002";
							break;
						case 2: // sound on/off
							// Toggling sound on restarts sound 0 at once; toggling off stops
							// whatever is playing.
							if (game.soundOn == 1) {
								game.soundOn = 0;
								stopSound();
							} else {
								game.soundOn = 1;
								playSound(0, -1);
							}
							break;
						case 3: // about
							phase = 2;
							subState = 4;
							animFrame = 1;
							dialogOffsetX = 0;
							dialogY = 210;
							dialogVisible = true;
							dialogTitle = "\u5173\u4e8e";
							dialogText = "\u5ba2\u670d\uff1a13000000000";
							if (billing.getServiceInfo() != null) {
								dialogText = dialogText + "\n"
										+ billing.getServiceInfo();
							}
							break;
						case 4: // channel
							billing.openChannel();
							break;
						case 5: // exit
							billing.shutdown();
							midlet.exitApp();
							break;
						}
					} else {
						switch (selectedItem) {
						case 0: // start
							phase = 5;
							releaseMainMenuImages();
							loadSelectImages();
							selectedItem = 0;
							animFrame = 0;
							break;
						case 1: // help
							phase = 2;
							subState = 4;
							animFrame = 1;
							dialogOffsetX = 0;
							dialogY = 210;
							dialogVisible = true;
							dialogTitle = "\u5e2e\u52a9";
							dialogText = "\u64cd\u4f5c\u8bf4\u660e\uff1a\n\u65b9\u5411\u952e/2/4/6/8\u952e\uff1a\u63a7\u5236\u7403\u6746\u65b9\u5411\u3002\n\u4e2d\u95f4\u952e/5\uff1a\u63a7\u5236\u51fb\u7403\u529b\u91cf\u3002";
							break;
						case 2: // sound on/off
							if (game.soundOn == 1) {
								game.soundOn = 0;
								stopSound();
							} else {
								game.soundOn = 1;
								playSound(0, -1);
							}
							break;
						case 3: // about
							phase = 2;
							subState = 4;
							animFrame = 1;
							dialogOffsetX = 0;
							dialogY = 210;
							dialogVisible = true;
							dialogTitle = "\u5173\u4e8e";
							dialogText = "\u5ba2\u670d\uff1a13000000000";
							if (billing.getServiceInfo() != null) {
								dialogText = dialogText + "\n"
										+ billing.getServiceInfo();
							}
							break;
						case 4: // exit
							billing.shutdown();
							midlet.exitApp();
							break;
						}
					}
				}
				break;
			case 5: // level select
				// Back goes through phase 0, which reloads the main-menu art on the next pass.
				if (mappedKey == 131072) {
					phase = 0;
					selectedItem = 0;
					releaseSelectImages();
				} else if (mappedKey == 65536 || mappedKey == 1048576) {
					// Only unlocked levels start: with the paid unlock they go to loading with a
					// red pulse, otherwise the SMS dialog opens with subState 5.
					if (selectedItem <= game.unlockedLevels) {
						if (hasPaidUnlock) {
							phase = 1;
							game.levelIndex = selectedItem;
							selectedItem = 0;
							tintBlue = 0;
							tintGreen = 0;
							tintRed = 255;
							releaseSelectImages();
						} else {
							phase = 2;
							subState = 5;
							animFrame = 1;
							dialogOffsetX = 0;
							dialogY = 210;
							dialogVisible = true;
							dialogTitle = null;
							dialogText = new StringBuffer()
									.append("\u652f\u6301\u4e16\u535a\uff0c\u611f\u53d7\u4e16\u535a\uff01\u6d77\u5b9d\u966a\u4f60\u4e00\u8d77\u684c\u7403\u4e16\u535a\uff01\u9700\u8981\u53d1\u9001")
									.append(digitNames[1])
									.append("\u6761\u77ed\u4fe1\uff0c\u5f53\u524d\u53d1\u9001\u7b2c")
									.append(digitNames[smsSentCount])
									.append("\u6761\u77ed\u4fe1\uff0c\u6536\u53d6\u4fe1\u606f\u8d39")
									.append(billing.price)
									.append("\u5143/\u6761,\u4e0d\u542b\u901a\u8baf\u8d39,\u5ba2\u670d\u7535\u8bdd: 13000000000.")
									.toString();
							// With messageCount set to 1 here, the promoText prefix is not added.
							messageCount = 1;
							if (messageCount > 50) {
								dialogText = promoText + dialogText;
							}
						}
					}
				}
				// Up and down only start the spin; drawLevelSelect performs it and changes
				// selectedItem when it ends.
				if (mappedKey == 1) {
					spinForward = true;
					isAnimating = true;
				} else if (mappedKey == 2) {
					spinForward = false;
					isAnimating = true;
				}
				break;
			case 6: // Yes No
				// The right key turns sound off and the left key turns it on and starts sound 0;
				// both continue to phase 0.
				if (mappedKey == 131072) {
					game.soundOn = 0;
					phase = 0;
				} else if (mappedKey == 65536) {
					game.soundOn = 1;
					playSound(0, -1);
					phase = 0;
				}
				break;
			case 10: // pause menu
				if (mappedKey == 2) {
					selectedItem++;
					if (selectedItem > menuImages.length - 2) {
						selectedItem = 0;
					}
				} else if (mappedKey == 1) {
					selectedItem--;
					if (selectedItem < 0) {
						selectedItem = menuImages.length - 2;
					}
				} else if (mappedKey == 1048576 || mappedKey == 65536) {
					switch (selectedItem) {
					case 0: // continue
						// Continue releases the pause art, which also clears logoImage so the next
						// pause reloads it.
						playing = true;
						selectedItem = 0;
						if (game.soundOn == 1) {
							playSound(0, -1);
						}
						releasePauseMenuImages();
						break;
					case 1: // help
						phase = 2;
						subState = 10;
						animFrame = 1;
						dialogOffsetX = 0;
						dialogY = 210;
						dialogVisible = true;
						dialogTitle = "\u5e2e\u52a9";
						dialogText = "\u64cd\u4f5c\u8bf4\u660e\uff1a\n\u65b9\u5411\u952e/2/4/6/8\u952e\uff1a\u63a7\u5236\u7403\u6746\u65b9\u5411\u3002\n\u4e2d\u95f4\u952e/5\uff1a\u63a7\u5236\u51fb\u7403\u529b\u91cf\u3002";
						break;
					case 2: // sound on/off
						if (game.soundOn == 1) {
							game.soundOn = 0;
							stopSound();
						} else {
							// Sound is switched on without starting a sound; continue starts sound
							// 0 when play resumes.
							game.soundOn = 1;
						}
						break;
					case 3: // about
						phase = 2;
						subState = 10;
						animFrame = 1;
						dialogOffsetX = 0;
						dialogY = 210;
						dialogVisible = true;
						dialogTitle = "\u5173\u4e8e";
						dialogText = "\u5ba2\u670d\uff1a13000000000";
						if (billing.getServiceInfo() != null) {
							dialogText = dialogText + "\n" + billing.getServiceInfo();
						}
						break;
					case 4: // buy aiming line
						if (dialogFrame != null)
							dialogFrame = null;
						phase = 2;
						subState = 10;
						animFrame = 1;
						dialogOffsetX = 0;
						dialogY = 210;
						dialogVisible = true;
						dialogTitle = "\u8d2d\u4e70\u7784\u51c6\u5668";
						if (!game.canBuyCue()) {
							dialogText = "\u73b0\u5728\u662f\u7535\u8111\u7684\u56de\u5408\uff0c\u4f60\u4e0d\u80fd\u8d2d\u4e70\u51c6\u7ebf\uff0c\u7b49\u5230\u4f60\u7684\u56de\u5408\u518d\u6765\u8d2d\u4e70\u5427\uff01\uff1a\uff09";
						} else if (game.smsEnabled) {
							dialogText =
								new StringBuffer().append("\u662f\u4e0d\u662f\u5728\u4e3a\u65e0\u6cd5\u6218\u80dc\u5bf9\u624b\u800c\u82e6\u607c\uff1f")
								.append("\u5feb\u6765\u8d2d\u4e70\u9ad8\u7cbe\u5ea6\u7784\u51c6\u5668\u5427\uff0c\u4fdd\u8bc1\u6253\u8d25\u6240\u6709\u5bf9\u624b\uff01\uff1a\uff09\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u6536\u53d6\u4fe1\u606f\u8d39")
								.append(billing.price).append("\u5143/\u6761,\u4e0d\u542b\u901a\u8baf\u8d39\u3002").toString();
						} else {
							dialogText = "\u4f60\u73b0\u5728\u62e5\u6709\u8d85\u7cbe\u5ea6\u7784\u51c6\u5668\uff01";
						}
						break;
					case 5: // back to main menu
						// Back to the main menu drops the sprite table's data so it can be
						// collected; starting again builds a new table in phase 1.
						game.smsEnabled = false;
						playing = false;
						phase = 0;
						table.spriteImages = null;
						table.shortData = null;
						table.spriteGroups = null;
						table.backgroundImage = null;
						table.spriteInfo = null;
						table = null;
						stopSound();
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Goes through releaseKey, so the mapped flag is set to false.
	 */
	public void pressKey(int keyCode) {
		this.releaseKey(keyCode);
	}

	protected void releaseKey(int keyCode) {
		setKeyState(mapKeyCode(keyCode), false);
	}

	/**
	 * Draws the cue as two filled quads from the cue ball outward, in the colours of the current
	 * team, plus a black outline of the long one.
	 */
	private void drawCueStick(ScreenGraphics g, int baseX, int baseY) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g.graphics);
		// In phase 14, once stateTimer passes 8, each paint moves the cue by half of stateTimer,
		// so painting drives this part of the strike animation.
		if (game.gamePhase == 14 && game.stateTimer > 8) {
			game.cueOffset += game.stateTimer >> 1;
		}
		// Subtracting the table's scroll offsets turns table coordinates into screen coordinates.
		int anchorX = -table.offsetX + baseX;
		int anchorY = -table.offsetY + baseY;

		// Angles of 180 or more subtract 180 and smaller ones add 180, so the cue always points
		// away from the aim direction.
		int facing = (game.cueAngle >= 180) ? 1 : -1;

		// Long segment, first colour
		int outerL1x = game.centerX + (10 + game.cueOffset)
				* GameEngine.sin(game.cueAngle - 180 * facing) / 10000 + anchorX;
		// Each corner is moved 4 px along the angle plus 90 to give the cue its width; dividing by
		// 10000 treats sin and cos as fixed-point values scaled by 10000.
		int widthL1x = outerL1x + 4 * GameEngine.sin((game.cueAngle - 180 * facing) + 90)
				/ 10000;
		// The long segment spans 10 to 112 px from the ball centre plus cueOffset; the short one
		// below stops at 80, so it covers the near part in the second colour.
		int outerR1x = game.centerX + (112 + game.cueOffset)
				* GameEngine.sin(game.cueAngle - 180 * facing) / 10000 + anchorX;
		int widthR1x = outerR1x + 4 * GameEngine.sin((game.cueAngle - 180 * facing) + 90)
				/ 10000;
		int outerL1y = game.centerY + (10 + game.cueOffset)
				* GameEngine.cos(game.cueAngle - 180 * facing) / 10000 + anchorY;
		int widthL1y = outerL1y + 4 * GameEngine.cos((game.cueAngle - 180 * facing) + 90)
				/ 10000;
		int outerR1y = game.centerY + (112 + game.cueOffset)
				* GameEngine.cos(game.cueAngle - 180 * facing) / 10000 + anchorY;
		int widthR1y = outerR1y + 4 * GameEngine.cos((game.cueAngle - 180 * facing) + 90)
				/ 10000;

		// Short segment, second colour
		int outerL2x = game.centerX + (10 + game.cueOffset)
				* GameEngine.sin(game.cueAngle - 180 * facing) / 10000 + anchorX;
		int widthL2x = outerL2x + 4 * GameEngine.sin((game.cueAngle - 180 * facing) + 90)
				/ 10000;
		int outerR2x = game.centerX + (80 + game.cueOffset)
				* GameEngine.sin(game.cueAngle - 180 * facing) / 10000 + anchorX;
		int widthR2x = outerR2x + 4 * GameEngine.sin((game.cueAngle - 180 * facing) + 90)
				/ 10000;
		int outerL2y = game.centerY + (10 + game.cueOffset)
				* GameEngine.cos(game.cueAngle - 180 * facing) / 10000 + anchorY;
		int widthL2y = outerL2y + 4 * GameEngine.cos((game.cueAngle - 180 * facing) + 90)
				/ 10000;
		int outerR2y = game.centerY + (80 + game.cueOffset)
				* GameEngine.cos(game.cueAngle - 180 * facing) / 10000 + anchorY;
		int widthR2y = outerR2y + 4 * GameEngine.cos((game.cueAngle - 180 * facing) + 90)
				/ 10000;

		// The fifth point repeats the first to close each quad.
		int[] longX = { outerL1x, widthL1x, widthR1x, outerR1x, outerL1x };
		int[] longY = { outerL1y, widthL1y, widthR1y, outerR1y, outerL1y };
		dg.fillPolygon(longX, 0, longY, 0, 5, teamColors[game.teamIndex][0]);

		int[] shortX = { outerL2x, widthL2x, widthR2x, outerR2x, outerL2x };
		int[] shortY = { outerL2y, widthL2y, widthR2y, outerR2y, outerL2y };
		dg.fillPolygon(shortX, 0, shortY, 0, 5, teamColors[game.teamIndex][1]);

		// Outline of the long segment
		dg.drawPolygon(longX, 0, longY, 0, 5, 0xff000000);
	}

	/**
	 * Does nothing while sound is off; otherwise it stops the current sound first, so only one id
	 * is ever tracked.
	 */
	public void playSound(int soundId, int loopCount) {
		if (game.soundOn == 0)
			return;
		stopSound();
		soundPlayer.play(soundId, loopCount);
		playingSoundId = soundId;
	}

	/**
	 * Does nothing once playingSoundId is -1, so repeated calls are harmless.
	 */
	public void stopSound() {
		try {
			if (soundPlayer != null && playingSoundId != -1) {
				soundPlayer.stop(playingSoundId);
				playingSoundId = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With two or more tracks, sound 0 gets track 0 and sounds 1 to 5 share track 1; with fewer,
	 * every sound shares track 0.
	 */
	private void initSound() {
		soundPlayer = new SoundPlayer("snd.plf");
		if (soundPlayer.getMaxTracks() >= 2) {
			soundPlayer.setTrackCount(2);
			soundPlayer.assignTrack(0, 0);
			soundPlayer.assignTrack(1, 1);
			soundPlayer.assignTrack(2, 1);
			soundPlayer.assignTrack(3, 1);
			soundPlayer.assignTrack(4, 1);
			soundPlayer.assignTrack(5, 1);
		} else {
			soundPlayer.setTrackCount(1);

			for (int i = soundPlayer.getSoundCount() - 1; i >= 0; i--) {
				soundPlayer.assignTrack(i, 0);
			}
		}
	}

	public void onStop() {
	}

	public void onPointer(int i, int j) {
	}

	public void onStart() {
	}

	/**
	 * Types 1 and 3 count sent SMS, and the second success sets the paid unlock. Type 2 buys the
	 * aiming aid for the current level and turns off smsEnabled. Every success is saved at once; a
	 * failure returns to the dialog that sent it and changes nothing else.
	 */
	public void onPurchaseResult(boolean success) {
		if (success) {
			switch (pendingPurchase) {
			case 1:
				// smsSentCount picks an entry of digitNames in the follow-up text, so after the
				// first success it shows entry 1.
				smsSentCount++;
				// Two messages unlock the game
				if (smsSentCount == 2) {
					hasPaidUnlock = true;
				}
				saveProgress();
				pendingPurchase = 0;
				TextPanel.show(500, false);
				// After the second success the level-select screen returns; otherwise the dialog
				// reopens with updated text.
				if (hasPaidUnlock) {
					phase = 5;
				} else {
					phase = 2;
					dialogTitle = null;
					dialogText = ("\u4e3a\u4e86\u611f\u8c22\u60a8\u5bf9\u6b64\u6b3e\u6e38\u620f\u7684\u652f\u6301\uff0c\u51e1\u6fc0\u6d3b\u6b64\u6e38\u620f\u7684\u73a9\u5bb6\u90fd\u6709\u673a\u4f1a\u8d62\u5f9730\u5143\u624b\u673a\u5145\u503c\u5361\uff0c\u6e38\u620f\u5185\u6d88\u8d39\u8d8a\u591a\u8d8a\u6709\u673a\u4f1a\u4e2d\u5956\u3002\u62bd\u5956\u65e5\u671f7\u670815\u65e5\uff0c\u6211\u4eec\u7684\u5de5\u4f5c\u4eba\u5458\u4f1a\u5728\u5f53\u65e5\u901a\u77e5\u4e2d\u5956\u7528\u6237\uff0c\u8c22\u8c22\u60a8\u7684\u652f\u6301\uff01")
							+ "\u652f\u6301\u4e16\u535a\uff0c\u611f\u53d7\u4e16\u535a\uff01\u6d77\u5b9d\u966a\u4f60\u4e00\u8d77\u684c\u7403\u4e16\u535a\uff01\u9700\u8981\u53d1\u9001"
							+ digitNames[1] + "\u6761\u77ed\u4fe1\uff0c\u5f53\u524d\u53d1\u9001\u7b2c"
							+ digitNames[smsSentCount] + "\u6761\u77ed\u4fe1\uff0c\u6536\u53d6\u4fe1\u606f\u8d39"
							+ billing.price + "\u5143/\u6761,\u4e0d\u542b\u901a\u8baf\u8d39,\u5ba2\u670d\u7535\u8bdd: 13000000000";
				}
				break;
			case 2:
				phase = 2;
				// Marks the current level in levelUnlocked and turns off smsEnabled, which also
				// makes paintAll release the banner art.
				game.levelUnlocked[game.levelIndex] = true;
				game.smsEnabled = false;
				saveProgress();
				pendingPurchase = 0;
				TextPanel.show(500, false);
				dialogText = "\u4f60\u73b0\u5728\u62e5\u6709\u8d85\u7cbe\u5ea6\u7784\u51c6\u5668\uff01";
				break;
			case 3:
				smsSentCount++;
				if (smsSentCount == 2) {
					hasPaidUnlock = true;
				}
				saveProgress();
				pendingPurchase = 0;
				TextPanel.show(500, false);
				if (hasPaidUnlock) {
					phase = 5;
				} else {
					phase = 2;
					dialogTitle = null;
					dialogText = ("\u652f\u6301\u4e16\u535a\uff0c\u611f\u53d7\u4e16\u535a\uff01\u6d77\u5b9d\u966a\u4f60\u4e00\u8d77\u684c\u7403\u4e16\u535a\uff01\u9700\u8981\u53d1\u9001")
							+ digitNames[1]
							+ "\u6761\u77ed\u4fe1\uff0c\u5f53\u524d\u53d1\u9001\u7b2c"
							+ digitNames[smsSentCount]
							+ "\u6761\u77ed\u4fe1\uff0c\u6536\u53d6\u4fe1\u606f\u8d39"
							+ billing.price
							+ "\u5143/\u6761,\u4e0d\u542b\u901a\u8baf\u8d39,\u5ba2\u670d\u7535\u8bdd: 13000000000";
				}
				break;
			}
		} else {
			// Nothing was bought: back to the dialog that sent it, as it was.
			phase = 2;
			pendingPurchase = 0;
		}
	}

	/**
	 * Writes, in order, hasPaidUnlock, smsSentCount, unlockedLevels and one boolean for each
	 * levelUnlocked entry; loadProgress reads the same order, so the two must change together.
	 * Errors are printed and otherwise ignored.
	 */
	protected void saveProgress() {
		ByteArrayOutputStream byteStream = null;
		DataOutputStream dataStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(byteStream);
			dataStream.writeBoolean(hasPaidUnlock);
			dataStream.writeInt(smsSentCount);
			dataStream.writeInt(game.unlockedLevels);
			for (int i = 0; i < game.levelUnlocked.length; i++) {
				dataStream.writeBoolean(game.levelUnlocked[i]);
			}
			byte[] redcordData = byteStream.toByteArray();
			RecordStore dataRecord = RecordStore.openRecordStore("HaiBaoisBuy", true);
			// The first record added to a new store gets id 1, so every later save overwrites that
			// record.
			if (dataRecord.getNumRecords() == 0) {
				dataRecord.addRecord(redcordData, 0, redcordData.length);
			} else {
				dataRecord.setRecord(1, redcordData, 0, redcordData.length);
			}
			dataRecord.closeRecordStore();
			dataStream.close();
			dataStream = null;
			byteStream.close();
			byteStream = null;
		} catch (Exception e) {
			System.out.println("Exception in save Record source: "
					+ e.toString());
		}
	}

	/**
	 * Restores the values written by saveProgress, or resets them to defaults when the store is
	 * empty; the store is created if it does not exist yet.
	 */
	private void loadProgress() {
		try {
			ByteArrayInputStream byteStream = null;
			DataInputStream dataStream = null;
			RecordStore dataRecord = RecordStore.openRecordStore("HaiBaoisBuy",
					true);
			if (dataRecord.getNumRecords() <= 0) {
				// No saved record yet: start from defaults
				hasPaidUnlock = false;
				smsSentCount = 0;
				game.unlockedLevels = 0;
				for (int i = 0; i < game.levelUnlocked.length; i++) {
					game.levelUnlocked[i] = false;
				}
				dataRecord.closeRecordStore();
			} else {
				byte[] redcordData = dataRecord.getRecord(1);
				if (redcordData != null) {
					byteStream = new ByteArrayInputStream(redcordData);
					dataStream = new DataInputStream(byteStream);
					// getRecord returns its own byte array, so the store can be closed before the
					// bytes are parsed.
					dataRecord.closeRecordStore();
					hasPaidUnlock = dataStream.readBoolean();
					smsSentCount = dataStream.readInt();
					game.unlockedLevels = dataStream.readInt();
					// Reads as many booleans as levelUnlocked holds now; a record with fewer ends
					// in an exception that is printed and leaves the rest unchanged.
					for (int i = 0; i < game.levelUnlocked.length; i++) {
						game.levelUnlocked[i] = dataStream
								.readBoolean();
					}
					dataStream.close();
					dataStream = null;
					byteStream.close();
					byteStream = null;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in Read Record source: "
					+ e.toString());
		}
	}
}
