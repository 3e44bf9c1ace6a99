/*
 * From the main menu, fire opens the level wheel and fire again opens the unlock dialog at phase
 * 2. An unpaid answer counts nothing, and two paid answers set hasPaidUnlock and move on to the
 * wheel. A new PoolCanvas then restores the count and the flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SmsUnlockTest {
	@Test
	public void twoPaidMessagesUnlockTheGameAndTheProgressIsRestored() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		Emu.key(c, Emu.FIRE);
		Emu.key(c, Emu.FIRE);
		assertEquals(2, PoolCanvas.phase);
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "animFrame").equals(5));
		// the stand-in answers unpaid: back to the dialog, nothing counted
		Emu.key(c, Emu.LEFT_SOFT);
		assertEquals(30, PoolCanvas.phase);
		Emu.waitFor(() -> PoolCanvas.phase == 2);
		assertEquals(0, Emu.get(PoolCanvas.class, "smsSentCount"));

		// PaidBilling answers at once, so the first left soft key counts one message and stays in
		// the dialog, and the second unlocks.
		c.billing = new Emu.PaidBilling(c);
		Emu.key(c, Emu.LEFT_SOFT);
		assertEquals(2, PoolCanvas.phase);
		assertEquals(false, Emu.get(PoolCanvas.class, "hasPaidUnlock"));
		Emu.key(c, Emu.LEFT_SOFT);
		assertEquals(5, PoolCanvas.phase);
		assertEquals(true, Emu.get(PoolCanvas.class, "hasPaidUnlock"));

		// a restart reads the saved record
		Emu.set(PoolCanvas.class, "hasPaidUnlock", false);
		Emu.set(PoolCanvas.class, "smsSentCount", 0);
		new PoolCanvas(PoolCanvas.midlet);
		assertEquals(true, Emu.get(PoolCanvas.class, "hasPaidUnlock"));
		assertEquals(2, Emu.get(PoolCanvas.class, "smsSentCount"));
	}
}
