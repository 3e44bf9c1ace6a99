/*
 * Checks the round's physics, turn and scoring rules by calling GameEngine methods directly. The
 * emulator starts once for the class, and stopFlag is set before any test runs. Each test then
 * gets a new engine at level 0 with no levels unlocked, drawing into a SpriteCanvas of its own.
 * The tests step the engine themselves with moveBalls, collide, endShot and updateFrame.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the round, on an engine of its own while the canvas loop is stopped. */
public class GameRulesTest {
	/**
	 * Positions are fixed point, pixel times FP, so 88 * FP is pixel 88; speeds are in the same
	 * units per step.
	 */
	static final int FP = GameEngine.FP;
	static PoolCanvas canvas;
	GameEngine g;

	@BeforeClass
	public static void startEmulator() throws Exception {
		canvas = Emu.start();
		PoolCanvas.stopFlag = 1;
		// Gives the canvas loop time to see stopFlag before any test edits the static level
		// fields.
		Thread.sleep(200);
	}

	@Before
	public void newRound() {
		// levelIndex and unlockedLevels are static, so they are reset here or one test's win would
		// change the next test's level.
		GameEngine.levelIndex = 0;
		GameEngine.unlockedLevels = 0;
		g = new GameEngine(canvas, new SpriteCanvas());
		g.startRound();
	}

	/**
	 * Steps the physics until moveBalls reports that nothing moves.
	 */
	private void roll() {
		while (g.moveBalls()) {
		}
	}

	@Test
	public void touchingBallsExchangeSpeedAlongTheirCentres() {
		// Ball 1 sits 7 pixels straight below ball 2 and moves up at 200. After collide, almost
		// all of that speed passes along the centre line to ball 2, within 2 units of rounding,
		// with no sideways part.
		g.ballX[1] = g.ballX[2] = 88 * FP;
		g.ballY[1] = 100 * FP;
		g.ballY[2] = 93 * FP;
		g.ballVY[1] = -200;
		g.collide(1, 2);
		assertTrue(Math.abs(g.ballVY[1]) <= 2);
		assertTrue(g.ballVY[2] <= -198);
		assertEquals(0, g.ballVX[2]);
		// moving apart: no exchange
		g.collide(1, 2);
		assertTrue(g.ballVY[2] <= -198);
	}

	@Test
	public void aCushionTurnsTheBallBackAndSlowsIt() {
		// Ball 3 starts one pixel inside the left limit moving left, so one step reaches the
		// cushion. It must come back moving right at no more than 150, three quarters of its
		// speed, and stay inside the limit.
		g.ballX[3] = GameEngine.LEFT + GameEngine.RADIUS + FP;
		g.ballY[3] = 60 * FP;
		g.ballVX[3] = -200;
		g.moveBalls();
		assertTrue(g.inPlay[3]);
		assertTrue(g.ballVX[3] > 0 && g.ballVX[3] <= 150);
		assertTrue(g.ballX[3] >= GameEngine.LEFT + GameEngine.RADIUS);
	}

	@Test
	public void ballsDropIntoPocketsForTheSideThatShot() {
		// On the computer's shot, ball 4 rolls into the bottom-right corner and the cue ball rolls
		// left at mid-height, so both drop. The pot counts for side 1 only, and shotState ends at
		// 3.
		g.computerTurn = true;
		g.ballX[4] = GameEngine.RIGHT - 10 * FP;
		g.ballY[4] = GameEngine.BOTTOM - 10 * FP;
		g.ballVX[4] = g.ballVY[4] = 300;
		g.ballX[0] = GameEngine.LEFT + 6 * FP;
		g.ballY[0] = (GameEngine.TOP + GameEngine.BOTTOM) / 2;
		g.ballVX[0] = -300;
		roll();
		assertFalse(g.inPlay[4]);
		assertFalse(g.inPlay[0]);
		assertEquals(1, g.pottedCount[1]);
		assertEquals(4, g.pottedBalls[1][0]);
		assertEquals(0, g.pottedCount[0]);
		assertEquals(3, g.shotState);
	}

	@Test
	public void aPotKeepsTheTurnAndAMissOrADroppedCueBallPassesIt() {
		// shotState 1 keeps the player's turn and returns to aiming at gamePhase 11; 0 hands the
		// turn over at gamePhase 13. 3 with the cue ball off the table passes the turn back and
		// respots the cue ball at y 165 pixels.
		g.shotState = 1;
		g.endShot();
		assertFalse(g.computerTurn);
		assertEquals(11, g.gamePhase);
		g.shotState = 0;
		g.endShot();
		assertTrue(g.computerTurn);
		assertEquals(13, g.gamePhase);
		g.inPlay[0] = false;
		g.shotState = 3;
		g.endShot();
		assertFalse(g.computerTurn);
		assertTrue(g.inPlay[0]);
		assertEquals(165 * FP, g.ballY[0]);
	}

	@Test
	public void thePlayersTimeRunsOutAndPassesTheTurn() {
		// The clock starts at 99 and drops by one every 20 frames. After 99 * 20 - 1 = 1979 frames
		// one second is left, and the 1980th frame passes the turn.
		for (int i = 0; i < 99 * 20 - 1; i++) {
			g.updateFrame();
		}
		assertEquals(1, g.timeLeft);
		assertFalse(g.computerTurn);
		g.updateFrame();
		assertTrue(g.computerTurn);
	}

	@Test
	public void fiveBallsWinAndUnlockTheNextLevelOrLose() {
		// Five player pots end the round at gamePhase 20, and 41 frames later levelIndex and
		// unlockedLevels are 1 with phase 1. Five computer pots lose at phase 3 and keep the
		// level. A win on the last level, index 4, stays at 4 and sets phase 0.
		g.pottedCount[0] = 5;
		g.endShot();
		assertEquals(20, g.gamePhase);
		for (int i = 0; i < 41; i++) {
			g.updateFrame();
		}
		assertEquals(1, GameEngine.levelIndex);
		assertEquals(1, GameEngine.unlockedLevels);
		assertEquals(1, PoolCanvas.phase);

		g.startRound();
		g.pottedCount[1] = 5;
		g.endShot();
		for (int i = 0; i < 41; i++) {
			g.updateFrame();
		}
		assertFalse(g.won);
		assertEquals(3, PoolCanvas.phase);
		assertEquals(1, GameEngine.levelIndex);

		GameEngine.levelIndex = 4;
		g.startRound();
		g.pottedCount[0] = 5;
		g.endShot();
		for (int i = 0; i < 41; i++) {
			g.updateFrame();
		}
		assertEquals(4, GameEngine.levelIndex);
		assertEquals(0, PoolCanvas.phase);
	}

	@Test
	public void theAimingLineShowsOnlyOnALevelWithTheAid() throws Exception {
		SpriteCanvas table = new SpriteCanvas();
		// Only level 2's aid flag is set. Level 1 draws no aiming line and keeps smsEnabled; level
		// 2 draws one line and clears it. Once the computer's turn starts, no line is drawn. The
		// flag is cleared at the end because levelUnlocked is static.
		GameEngine.levelUnlocked[2] = true;
		for (int level = 1; level <= 2; level++) {
			GameEngine.levelIndex = level;
			g = new GameEngine(canvas, table);
			g.updateFrame();
			assertEquals(level == 2, Emu.lines(table) == 1);
			assertEquals(level != 2, g.smsEnabled);
		}
		g.startTurn(true);
		g.updateFrame();
		assertEquals(0, Emu.lines(table));
		GameEngine.levelUnlocked[2] = false;
	}

	@Test
	public void everyLevelsAidIsSavedAndReadBack() throws Exception {
		// saveProgress writes the aid flags and unlockedLevels; both fields are cleared before a
		// new PoolCanvas reads them back, so only the record can restore them.
		boolean[] aids = { true, false, true, false, true };
		System.arraycopy(aids, 0, GameEngine.levelUnlocked, 0, 5);
		GameEngine.unlockedLevels = 3;
		canvas.saveProgress();
		GameEngine.levelUnlocked = new boolean[5];
		GameEngine.unlockedLevels = 0;
		new PoolCanvas(PoolCanvas.midlet);
		assertArrayEquals(aids, GameEngine.levelUnlocked);
		assertEquals(3, GameEngine.unlockedLevels);
		GameEngine.levelUnlocked = new boolean[5];
	}

	@Test
	public void theComputerAimsAtAPocketMoreSurelyOnHigherLevels() throws Exception {
		// At level 4 the computer pots ball 1 within 200 frames. At level 0, each of 20 turns aims
		// within 8 degrees of the 225-degree line, and at least one is off by more than 1 degree.
		Emu.easyPot(g);
		GameEngine.levelIndex = 4;
		g.startTurn(true);
		for (int i = 0; i < 200 && g.computerTurn && g.inPlay[1]; i++) {
			g.updateFrame();
		}
		assertEquals(1, g.pottedCount[1]);

		GameEngine.levelIndex = 0;
		Emu.easyPot(g);
		g.inPlay[1] = true;
		boolean missed = false;
		for (int i = 0; i < 20; i++) {
			g.startTurn(true);
			int error = Math.abs((Integer) Emu.get(g, "targetAngle") - 225);
			assertTrue(error <= 8);
			missed |= error > 1;
		}
		assertTrue(missed);
	}
}
