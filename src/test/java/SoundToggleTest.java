import static org.junit.Assert.*;

import org.junit.Test;

public class SoundToggleTest {
	@Test
	public void noLeavesSoundOffAndTheMenuEntryTogglesIt() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		assertEquals(0, GameEngine.soundOn);
		assertEquals(-1, PoolCanvas.pendingSoundId);
		Emu.key(c, Emu.DOWN);
		Emu.key(c, Emu.DOWN);
		Emu.key(c, Emu.FIRE);
		assertEquals(1, GameEngine.soundOn);
		assertEquals(0, PoolCanvas.pendingSoundId);
		Emu.key(c, Emu.FIRE);
		assertEquals(0, GameEngine.soundOn);
		assertEquals(-1, PoolCanvas.pendingSoundId);
	}
}
