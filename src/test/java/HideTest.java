import static org.junit.Assert.*;

import org.junit.Test;

public class HideTest {
	@Test
	public void hidingTheCanvasPausesTheRound() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		Emu.play(c);
		// what the emulator does when its window is minimised
		org.microemu.MIDletBridge.getMIDletAccess(PoolCanvas.midlet).pauseApp();
		Emu.waitFor(() -> PoolCanvas.phase == 10 && !c.playing);
		assertFalse(PoolCanvas.midlet.suspended);
	}
}
