/*
 * Checks that up from the first main menu entry wraps to index 4, down wraps back to 0, and
 * animFrame keeps changing after a move.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void selectionMovesWrapsAndAnimates() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		// start, help, sound, about, exit: no channel entry without a channel code
		Emu.key(c, Emu.UP);
		assertEquals(4, Emu.get(PoolCanvas.class, "selectedItem"));
		Emu.key(c, Emu.DOWN);
		assertEquals(0, Emu.get(PoolCanvas.class, "selectedItem"));
		Emu.key(c, Emu.DOWN);
		assertEquals(1, Emu.get(PoolCanvas.class, "selectedItem"));
		Object frame = Emu.get(PoolCanvas.class, "animFrame");
		Emu.waitFor(() -> !frame.equals(Emu.get(PoolCanvas.class, "animFrame")));
	}
}
