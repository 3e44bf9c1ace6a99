/*
 * Plays a round through the live canvas. Holding right turns the cue past 180 degrees and holding
 * left brings it back. The first fire starts the power bar and the second shoots, at gamePhase 14.
 * After the computer's turn, an easy pot as the fifth ball wins the round, which loads level 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RoundTest {
	@Test
	public void aimPowerShotComputerTurnAndAWinThatLoadsTheNextLevel() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		GameEngine g = Emu.play(c);
		assertEquals(11, g.gamePhase);
		assertEquals(99, g.timeLeft);
		int rackX = g.ballX[1];
		c.keyPressed(Emu.RIGHT);
		Thread.sleep(200);
		c.keyReleased(Emu.RIGHT);
		assertTrue(g.cueAngle > 180);
		c.keyPressed(Emu.LEFT);
		Emu.waitFor(() -> g.cueAngle <= 180);
		c.keyReleased(Emu.LEFT);
		g.cueAngle = 180;
		Emu.key(c, Emu.FIRE);
		assertEquals(12, g.gamePhase);
		Emu.waitFor(() -> g.shotPower >= 40);
		Emu.key(c, Emu.FIRE);
		assertEquals(14, g.gamePhase);
		Emu.waitFor(() -> g.computerTurn || g.gamePhase != 14);
		assertNotEquals(rackX, g.ballX[1]);
		// while something drops the player shoots again, softly
		Emu.waitFor(() -> {
			if (!g.computerTurn && g.gamePhase == 11) {
				Emu.key(c, Emu.FIRE);
				Emu.key(c, Emu.FIRE);
			}
			return g.computerTurn && g.gamePhase == 14;
		});
		Emu.waitFor(() -> !g.computerTurn && g.gamePhase == 11);

		Emu.easyPot(g);
		g.pottedCount[0] = 4;
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> g.shotPower >= 40);
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> g.gamePhase == 20);
		assertTrue(g.won);
		Emu.waitFor(() -> Emu.get(c, "game") != g && c.playing);
		assertEquals(1, GameEngine.levelIndex);
		assertEquals(1, GameEngine.unlockedLevels);

		// Clearing unlockedLevels and then building a PoolCanvas shows that the value returns from
		// the saved record.
		GameEngine.unlockedLevels = 0;
		new PoolCanvas(PoolCanvas.midlet);
		assertEquals(1, GameEngine.unlockedLevels);
	}
}
