import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The round: the player against the computer on one table, nine object balls, first to pot five
 * wins. Positions are in 1/64 px of the table view, velocities in 1/64 px per frame. What the
 * menus read before any round exists is static.
 */
public class GameEngine {
	public static int soundOn;
	public static int unlockedLevels;
	public static int levelIndex;
	public static boolean[] levelUnlocked = new boolean[5];

	public int runState;
	public int stage;
	public int roundScore;
	public int timeLeft;
	public int shotState; // bit 1: an object ball dropped this shot, bit 2: the cue ball did
	public int gamePhase; // 11 player aims, 12 player sets power, 13 computer aims, 14 shot, 20 end
	public int stateTimer;
	public int cueOffset;
	public int cueAngle;
	public int centerX;
	public int centerY;
	public int teamIndex;
	public boolean smsEnabled;

	static final int FP = 64;
	static final int RADIUS = 4 * FP;
	static final int BALLS = 10;
	static final int TO_WIN = 5;
	static final int LEFT = 8 * FP, RIGHT = 168 * FP, TOP = 22 * FP, BOTTOM = 200 * FP;
	static final int POCKET_RADIUS = 7 * FP;
	static final int[] POCKET_X = { LEFT, RIGHT, LEFT, RIGHT, LEFT, RIGHT };
	static final int[] POCKET_Y = { TOP, TOP, (TOP + BOTTOM) / 2, (TOP + BOTTOM) / 2, BOTTOM, BOTTOM };
	private static final int[] BALL_COLORS = { 0xFFFFFF, 0xF0D020, 0x2040E0, 0xE02020, 0x8030A0,
			0xF08020, 0x208040, 0x802020, 0x202020, 0xF0A0C0 };
	private static final int[] SINES = { 0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736,
			1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226,
			4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428,
			6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192,
			8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397,
			9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962,
			9976, 9986, 9994, 9998, 10000 };

	int[] ballX = new int[BALLS];
	int[] ballY = new int[BALLS];
	int[] ballVX = new int[BALLS];
	int[] ballVY = new int[BALLS];
	boolean[] inPlay = new boolean[BALLS];
	// [0] the player's, [1] the computer's potted balls, in the order they dropped
	int[][] pottedBalls = new int[2][BALLS];
	int[] pottedCount = new int[2];
	boolean computerTurn;
	boolean won;
	int shotPower;
	private int powerStep;
	private int targetAngle;
	private int frames;
	private boolean paused;
	private boolean soundThisFrame;
	private PoolCanvas canvas;
	private SpriteCanvas table;
	private Random random = new Random();

	public GameEngine(PoolCanvas canvas, SpriteCanvas table) {
		this.canvas = canvas;
		this.table = table;
		loadSprites(table);
		table.allocateBuffers();
		table.createOffscreen(18, 26);
		table.backgroundImage = Image.createImage(PoolCanvas.canvasWidth, PoolCanvas.canvasHeight);
		Graphics g = table.backgroundImage.getGraphics();
		g.setColor(0x101010);
		g.fillRect(0, 0, PoolCanvas.canvasWidth, PoolCanvas.canvasHeight);
	}

	/**
	 * Reads /sprites.txt: the number of sprite groups, then a line per sprite: its index and its
	 * four bytes (width, height and the x and y offsets that end its image name).
	 */
	static void loadSprites(SpriteCanvas table) {
		int[] values = new int[512];
		int count = 0;
		try {
			InputStream in = GameEngine.class.getResourceAsStream("/sprites.txt");
			int c;
			int value = 0;
			int sign = 1;
			boolean inNumber = false;
			boolean comment = false;
			while ((c = in.read()) != -1 || inNumber) {
				if (c == '#') {
					comment = true;
				} else if (c == '\n') {
					comment = false;
				}
				if (!comment && c == '-') {
					sign = -1;
				} else if (!comment && c >= '0' && c <= '9') {
					value = value * 10 + c - '0';
					inNumber = true;
				} else if (inNumber) {
					values[count++] = sign * value;
					value = 0;
					sign = 1;
					inNumber = false;
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("sprites.txt: " + e);
		}
		int last = 0;
		for (int i = 1; i + 4 < count; i += 5) {
			last = Math.max(last, values[i]);
		}
		table.spriteGroups = new byte[values[0]][0];
		table.spriteInfo = new byte[last + 1][4];
		for (int i = 1; i + 4 < count; i += 5) {
			for (int j = 0; j < 4; j++) {
				table.spriteInfo[values[i]][j] = (byte) values[i + 1 + j];
			}
		}
	}

	/** Racks the balls in a diamond and gives the break to the player. */
	void startRound() {
		int n = 1;
		int[] rows = { 1, 2, 3, 2, 1 };
		for (int row = 0; row < rows.length; row++) {
			for (int k = 0; k < rows[row]; k++) {
				placeBall(n++, 88 * FP + (2 * k - rows[row] + 1) * RADIUS, 80 * FP - row * 7 * FP);
			}
		}
		placeBall(0, 88 * FP, 165 * FP);
		pottedCount[0] = 0;
		pottedCount[1] = 0;
		roundScore = 0;
		shotState = 0;
		won = false;
		smsEnabled = !levelUnlocked[levelIndex];
		cueAngle = 180;
		startTurn(false);
		canvas.pauseState = 1;
		stage = 1;
	}

	private void placeBall(int i, int x, int y) {
		ballX[i] = x;
		ballY[i] = y;
		ballVX[i] = 0;
		ballVY[i] = 0;
		inPlay[i] = true;
	}

	void startTurn(boolean computer) {
		computerTurn = computer;
		teamIndex = computer ? 1 + levelIndex : 0;
		cueOffset = 0;
		stateTimer = 0;
		if (computer) {
			gamePhase = 13;
			planShot();
		} else {
			gamePhase = 11;
			timeLeft = 99;
			frames = 0;
		}
	}

	public void updateFrame() {
		if (stage == 0) {
			startRound();
		}
		if (paused) {
			paused = false;
			canvas.pauseState = 1;
		}
		boolean[] keys = canvas.keyStates;
		if (keys[65536] || keys[131072] || PoolCanvas.midlet.suspended) {
			keys[65536] = false;
			keys[131072] = false;
			PoolCanvas.midlet.suspended = false;
			pause();
			return;
		}
		soundThisFrame = false;
		centerX = ballX[0] / FP;
		centerY = ballY[0] / FP;
		switch (gamePhase) {
		case 11:
			if (keys[1]) {
				cueAngle += 1;
			}
			if (keys[2]) {
				cueAngle -= 1;
			}
			if (keys[8]) {
				cueAngle += 3;
			}
			if (keys[4]) {
				cueAngle -= 3;
			}
			cueAngle = (cueAngle + 360) % 360;
			if (keys[1048576]) {
				keys[1048576] = false;
				gamePhase = 12;
				shotPower = 0;
				powerStep = 4;
			}
			countDown();
			break;
		case 12:
			shotPower += powerStep;
			if (shotPower >= 100 || shotPower <= 0) {
				powerStep = -powerStep;
			}
			if (keys[1048576]) {
				keys[1048576] = false;
				shoot();
			}
			countDown();
			break;
		case 13:
			int diff = ((targetAngle - cueAngle) % 360 + 540) % 360 - 180;
			cueAngle = (cueAngle + Math.max(-5, Math.min(5, diff)) + 360) % 360;
			if (diff == 0 && ++stateTimer > 10) {
				shoot();
			}
			break;
		case 14:
			stateTimer++;
			if (stateTimer < 12) {
				cueOffset += shotPower / 25;
			} else if (stateTimer == 12) {
				cueOffset = 0;
				int speed = 96 + shotPower * 6;
				ballVX[0] = speed * sin(cueAngle) / 10000;
				ballVY[0] = speed * cos(cueAngle) / 10000;
				canvas.playSound(1, 1);
			} else if (!moveBalls() && stateTimer >= 25) {
				endShot();
			}
			break;
		case 20:
			if (++stateTimer > 40) {
				finishRound();
			}
			break;
		}
		SpriteCanvas.screenState = gamePhase;
		render();
	}

	/** The player's clock: a second every 20 frames, and the turn passes at 0. */
	private void countDown() {
		if (++frames % 20 == 0 && --timeLeft <= 0) {
			startTurn(true);
		}
	}

	private void shoot() {
		gamePhase = 14;
		stateTimer = 0;
		cueOffset = 0;
		shotState = 0;
	}

	private void pause() {
		canvas.playing = false;
		canvas.pauseState = 0;
		canvas.logoImage = null;
		canvas.stopSound();
		PoolCanvas.phase = 10;
		paused = true;
	}

	/** One frame of rolling in four steps; returns whether any ball still moves. */
	boolean moveBalls() {
		boolean moving = false;
		for (int step = 0; step < 4; step++) {
			for (int i = 0; i < BALLS; i++) {
				if (inPlay[i]) {
					ballX[i] += ballVX[i] / 4;
					ballY[i] += ballVY[i] / 4;
					checkPockets(i);
					checkCushions(i);
				}
			}
			for (int i = 0; i < BALLS; i++) {
				for (int j = i + 1; j < BALLS; j++) {
					if (inPlay[i] && inPlay[j]) {
						collide(i, j);
					}
				}
			}
		}
		for (int i = 0; i < BALLS; i++) {
			ballVX[i] = ballVX[i] * 61 / 64;
			ballVY[i] = ballVY[i] * 61 / 64;
			if (Math.abs(ballVX[i]) + Math.abs(ballVY[i]) < 6) {
				ballVX[i] = 0;
				ballVY[i] = 0;
			}
			moving |= ballVX[i] != 0 || ballVY[i] != 0;
		}
		return moving;
	}

	private void checkPockets(int i) {
		for (int p = 0; p < POCKET_X.length; p++) {
			int dx = ballX[i] - POCKET_X[p];
			int dy = ballY[i] - POCKET_Y[p];
			if (dx * dx + dy * dy < POCKET_RADIUS * POCKET_RADIUS) {
				inPlay[i] = false;
				ballVX[i] = 0;
				ballVY[i] = 0;
				if (i == 0) {
					shotState |= 2;
				} else {
					int side = computerTurn ? 1 : 0;
					pottedBalls[side][pottedCount[side]++] = i;
					shotState |= 1;
				}
				effect(4);
				return;
			}
		}
	}

	/** A ball off the cloth is mirrored back inside and loses a quarter of its speed. */
	private void checkCushions(int i) {
		if (!inPlay[i]) {
			return;
		}
		if (ballX[i] < LEFT + RADIUS && ballVX[i] < 0 || ballX[i] > RIGHT - RADIUS && ballVX[i] > 0) {
			ballX[i] = ballX[i] < LEFT + RADIUS ? 2 * (LEFT + RADIUS) - ballX[i] : 2 * (RIGHT - RADIUS) - ballX[i];
			ballVX[i] = -ballVX[i] * 3 / 4;
			effect(3);
		}
		if (ballY[i] < TOP + RADIUS && ballVY[i] < 0 || ballY[i] > BOTTOM - RADIUS && ballVY[i] > 0) {
			ballY[i] = ballY[i] < TOP + RADIUS ? 2 * (TOP + RADIUS) - ballY[i] : 2 * (BOTTOM - RADIUS) - ballY[i];
			ballVY[i] = -ballVY[i] * 3 / 4;
			effect(3);
		}
	}

	/**
	 * Equal balls that touch and approach swap the parts of their velocities along the line
	 * between their centres, and are pushed apart so they no longer overlap.
	 */
	void collide(int i, int j) {
		int dx = ballX[j] - ballX[i];
		int dy = ballY[j] - ballY[i];
		int d2 = dx * dx + dy * dy;
		if (d2 >= 4 * RADIUS * RADIUS || d2 == 0) {
			return;
		}
		int d = isqrt(d2);
		int nx = dx * 1024 / d;
		int ny = dy * 1024 / d;
		int vn = ((ballVX[i] - ballVX[j]) * nx + (ballVY[i] - ballVY[j]) * ny) / 1024;
		if (vn > 0) {
			ballVX[i] -= vn * nx / 1024;
			ballVY[i] -= vn * ny / 1024;
			ballVX[j] += vn * nx / 1024;
			ballVY[j] += vn * ny / 1024;
			effect(2);
		}
		int push = (2 * RADIUS - d) / 2 + 1;
		ballX[i] -= push * nx / 1024;
		ballY[i] -= push * ny / 1024;
		ballX[j] += push * nx / 1024;
		ballY[j] += push * ny / 1024;
	}

	private void effect(int sound) {
		if (!soundThisFrame) {
			soundThisFrame = true;
			canvas.playSound(sound, 1);
		}
	}

	/**
	 * After the balls stop: a dropped cue ball goes back and passes the turn, a dropped object
	 * ball keeps it, anything else passes it. Five balls win the round.
	 */
	void endShot() {
		roundScore = pottedCount[0];
		if (pottedCount[0] >= TO_WIN || pottedCount[1] >= TO_WIN) {
			won = pottedCount[0] >= TO_WIN;
			gamePhase = 20;
			stateTimer = 0;
			canvas.playSound(5, 1);
			return;
		}
		if ((shotState & 2) != 0) {
			int x = 88 * FP;
			while (touchesBall(x, 165 * FP)) {
				x += 2 * RADIUS + FP;
			}
			placeBall(0, x, 165 * FP);
		}
		startTurn(shotState == 1 ? computerTurn : !computerTurn);
	}

	private boolean touchesBall(int x, int y) {
		for (int i = 1; i < BALLS; i++) {
			int dx = ballX[i] - x;
			int dy = ballY[i] - y;
			if (inPlay[i] && dx * dx + dy * dy < 4 * RADIUS * RADIUS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A won round unlocks and loads the next level, or returns to the main menu after the last;
	 * a lost one waits in the canvas's phase 3 to be played again.
	 */
	private void finishRound() {
		canvas.playing = false;
		stage = 0;
		if (won) {
			boolean last = levelIndex == 4;
			if (!last) {
				levelIndex++;
				unlockedLevels = Math.max(unlockedLevels, levelIndex);
			}
			canvas.saveProgress();
			canvas.logoImage = null;
			PoolCanvas.phase = last ? 0 : 1;
		} else {
			PoolCanvas.phase = 3;
		}
	}

	/**
	 * The computer picks the ball and pocket with the shortest, straightest shot, aims at the
	 * point where the cue ball must meet that ball, and misses by up to 8 degrees on the first
	 * level, 2 fewer on each level above.
	 */
	void planShot() {
		long best = Long.MAX_VALUE;
		int aimX = 0;
		int aimY = 0;
		int power = 60;
		for (int i = BALLS - 1; i >= 1; i--) {
			if (!inPlay[i]) {
				continue;
			}
			if (best == Long.MAX_VALUE) {
				aimX = ballX[i] - ballX[0];
				aimY = ballY[i] - ballY[0];
			}
			for (int p = 0; p < POCKET_X.length; p++) {
				int px = POCKET_X[p] - ballX[i];
				int py = POCKET_Y[p] - ballY[i];
				int dp = Math.max(1, isqrt(px * px + py * py));
				int gx = ballX[i] - px * 2 * RADIUS / dp - ballX[0];
				int gy = ballY[i] - py * 2 * RADIUS / dp - ballY[0];
				int dg = Math.max(1, isqrt(gx * gx + gy * gy));
				// 1000 times the cosine of the cut: 1000 is a straight shot
				long straight = ((long) gx * px + (long) gy * py) * 1000 / ((long) dg * dp);
				long score = (dg + dp) / FP + (1000 - straight) / 4;
				if (straight > 300 && score < best) {
					best = score;
					aimX = gx;
					aimY = gy;
					power = Math.max(15, Math.min(100, ((dg + 2 * dp) / FP - 12) / 2));
				}
			}
		}
		int miss = (4 - levelIndex) * 2;
		targetAngle = angleOf(aimX, aimY) + (miss > 0 ? random.nextInt(2 * miss + 1) - miss : 0);
		targetAngle = (targetAngle + 360) % 360;
		shotPower = power;
	}

	/** The whole degree whose (sin, cos) points most nearly along (dx, dy). */
	static int angleOf(int dx, int dy) {
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 360; a++) {
			long dot = (long) dx * sin(a) + (long) dy * cos(a);
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	static int isqrt(int n) {
		int x = n;
		int y = (x + 1) / 2;
		while (y < x) {
			x = y;
			y = (x + n / x) / 2;
		}
		return x;
	}

	/** The table, balls, both sides' potted balls, the time and the power, as shape records. */
	private void render() {
		SpriteCanvas t = table;
		t.clearQueue();
		color(0x000000);
		t.queueShape(0, 0, 176, 14, 5);
		color(0x704020);
		t.queueShape(0, 14, 176, 194, 7);
		color(0x107030);
		t.queueShape(LEFT / FP, TOP / FP, (RIGHT - LEFT) / FP, (BOTTOM - TOP) / FP, 5);
		color(0x000000);
		for (int p = 0; p < POCKET_X.length; p++) {
			t.queueShape(POCKET_X[p] / FP, POCKET_Y[p] / FP, 14, 14, 3);
		}
		for (int i = BALLS - 1; i >= 0; i--) {
			if (inPlay[i]) {
				color(BALL_COLORS[i]);
				t.queueShape(ballX[i] / FP, ballY[i] / FP, 8, 8, 3);
			}
		}
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < pottedCount[side]; k++) {
				color(BALL_COLORS[pottedBalls[side][k]]);
				t.queueShape(side == 0 ? 6 + 8 * k : 170 - 8 * k, 7, 7, 7, 3);
			}
		}
		color(0xFFFFFF);
		t.queueShape(computerTurn ? 130 : 1, 1, 45, 12, 4);
		if (!computerTurn && gamePhase <= 12) {
			color(0xF0D020);
			t.queueShape(50, 3, timeLeft * 76 / 99, 3, 5);
		}
		if (gamePhase == 12 || gamePhase == 14 && stateTimer < 12) {
			color(0xE02020);
			t.queueShape(50, 8, shotPower * 76 / 100, 3, 5);
		}
		if (levelUnlocked[levelIndex] && !computerTurn && gamePhase <= 12) {
			drawAimingLine();
		}
		if (gamePhase == 20) {
			color(won ? 0x20C040 : 0xC02020);
			t.queueShape(48, 90, 80, 40, 7);
		}
	}

	/**
	 * The aiming aid: a line from the cue ball along the shot direction up to the first ball it
	 * would touch or the cushion.
	 */
	private void drawAimingLine() {
		int x = ballX[0];
		int y = ballY[0];
		int dx = sin(cueAngle) * FP / 10000;
		int dy = cos(cueAngle) * FP / 10000;
		int steps = 0;
		while (steps < 300 && x + dx > LEFT + RADIUS && x + dx < RIGHT - RADIUS
				&& y + dy > TOP + RADIUS && y + dy < BOTTOM - RADIUS && !touchesBall(x + dx, y + dy)) {
			x += dx;
			y += dy;
			steps++;
		}
		color(0xFFFFFF);
		table.queueShape(ballX[0] / FP, ballY[0] / FP, x / FP, y / FP, 1);
	}

	private void color(int rgb) {
		table.queueShape(255, rgb >> 16, rgb >> 8 & 0xFF, rgb & 0xFF, 0);
	}

	/** The computer's turn is no time to buy. */
	public boolean canBuyCue() {
		return !computerTurn;
	}

	public static int sin(int degrees) {
		int d = (degrees % 360 + 360) % 360;
		if (d <= 90) {
			return SINES[d];
		} else if (d <= 180) {
			return SINES[180 - d];
		} else if (d <= 270) {
			return -SINES[d - 180];
		}
		return -SINES[360 - d];
	}

	public static int cos(int degrees) {
		return sin(degrees + 90);
	}
}
