/*
 * From the main menu, fire opens the level wheel at phase 5. Up wraps from level 0 to 4 and down
 * wraps back, and each wait lets the spin finish before the next key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelSelectTest {
	@Test
	public void levelsSpinAndWrapLockedOnesCannotStartAndBackReturns() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		Emu.key(c, Emu.FIRE);
		assertEquals(5, PoolCanvas.phase);
		Emu.key(c, Emu.UP);
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "selectedItem").equals(4));
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "isAnimating").equals(false));
		Emu.key(c, Emu.DOWN);
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "selectedItem").equals(0));
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "isAnimating").equals(false));
		Emu.key(c, Emu.DOWN);
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "selectedItem").equals(1));
		// Level 1 is not unlocked, so fire leaves the phase at 5; the right soft key then returns
		// to the menu.
		Emu.key(c, Emu.FIRE);
		assertEquals(5, PoolCanvas.phase);
		Emu.key(c, Emu.RIGHT_SOFT);
		Emu.waitFor(() -> PoolCanvas.phase == 4);
	}
}
