/*
 * At the phase 6 prompt, the left soft key answers yes, turning sound on and starting sound 0 at
 * the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void yesTurnsSoundOnAndStartsTheMusic() throws Exception {
		PoolCanvas c = Emu.start();
		assertEquals(6, PoolCanvas.phase);
		Emu.key(c, Emu.LEFT_SOFT);
		Emu.waitFor(() -> PoolCanvas.phase == 4);
		assertEquals(1, GameEngine.soundOn);
		assertEquals(0, PoolCanvas.playingSoundId);
	}
}
