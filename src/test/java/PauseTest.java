/*
 * Pauses a round with the right soft key and checks the pause menu: the third entry turns sound
 * on, the second opens help and comes back, and the first continues with the music playing. The
 * left soft key reopens the menu, and its last entry leaves to the main menu, from which a new
 * round starts. Each menu step waits for logoImage first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest {
	@Test
	public void pauseMenuContinuesTogglesSoundShowsHelpAndLeaves() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		Emu.play(c);
		Emu.key(c, Emu.RIGHT_SOFT);
		assertEquals(10, PoolCanvas.phase);
		assertFalse(c.playing);
		Emu.waitFor(() -> c.logoImage != null);
		Emu.key(c, Emu.DOWN);
		Emu.key(c, Emu.DOWN);
		Emu.key(c, Emu.FIRE);
		assertEquals(1, GameEngine.soundOn);
		Emu.key(c, Emu.UP);
		Emu.key(c, Emu.FIRE);
		assertEquals(2, PoolCanvas.phase);
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "animFrame").equals(5));
		Emu.key(c, Emu.RIGHT_SOFT);
		Emu.waitFor(() -> PoolCanvas.phase == 10);
		Emu.waitFor(() -> c.logoImage != null);
		Emu.key(c, Emu.FIRE);
		assertTrue(c.playing);
		assertEquals(0, PoolCanvas.playingSoundId);
		Emu.waitFor(() -> c.pauseState == 2);

		Emu.key(c, Emu.LEFT_SOFT);
		Emu.waitFor(() -> c.logoImage != null);
		Emu.key(c, Emu.UP);
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> PoolCanvas.phase == 4);
		Emu.key(c, Emu.FIRE);
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> c.playing && c.pauseState == 2);
	}
}
