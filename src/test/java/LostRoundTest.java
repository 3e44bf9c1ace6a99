/*
 * Forces a loss by giving the computer five pots and taking ball 1 away; one shot then ends the
 * round at phase 3. Fire restarts level 0 with ball 1 back, cleared pots and a 99-second clock.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LostRoundTest {
	@Test
	public void aLostRoundCanBePlayedAgain() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		GameEngine g = Emu.play(c);
		g.pottedCount[1] = 5;
		g.inPlay[1] = false;
		Emu.key(c, Emu.FIRE);
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> PoolCanvas.phase == 3 && !c.playing);
		assertFalse(g.won);
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> c.playing && g.gamePhase == 11);
		assertEquals(0, g.pottedCount[1]);
		assertTrue(g.inPlay[1]);
		assertEquals(99, g.timeLeft);
		assertEquals(0, GameEngine.levelIndex);
	}
}
