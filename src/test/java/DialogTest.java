/*
 * Opens help and then about from the main menu, checks each title, and closes each with the right
 * soft key back to phase 4; with Service-Info set, the about text ends with that value.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DialogTest {
	@Test
	public void helpAndAboutSlideInAndCloseBackToTheMenu() throws Exception {
		PoolCanvas c = Emu.startAtMenu("Service-Info: hotline");
		String[] titles = { "\u5e2e\u52a9", "\u5173\u4e8e" };
		// item takes the values 1 and 3, pressing down that many times; titles[item / 2] maps 1 to
		// index 0 and 3 to index 1.
		for (int item = 1; item <= 3; item += 2) {
			for (int i = 0; i < item; i++) {
				Emu.key(c, Emu.DOWN);
			}
			Emu.key(c, Emu.FIRE);
			assertEquals(2, PoolCanvas.phase);
			assertEquals(titles[item / 2], Emu.get(c, "dialogTitle"));
			Emu.waitFor(() -> Emu.get(PoolCanvas.class, "animFrame").equals(5));
			Emu.key(c, Emu.RIGHT_SOFT);
			Emu.waitFor(() -> PoolCanvas.phase == 4);
		}
		assertTrue(((String) Emu.get(c, "dialogText")).endsWith("\nhotline"));
	}
}
