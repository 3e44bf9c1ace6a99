/*
 * Drives the aiming-aid purchase from inside a live round. openBuyDialog waits for logoImage,
 * moves up two entries, fires, and waits for the slide-in to reach frame 5; closeDialog leaves
 * with the right soft key and waits for phase 10. The test checks four things: the dialog refuses
 * during the computer's turn, it quotes the billing price, and an unpaid answer changes nothing. A
 * paid answer then shows OWNED, draws one aiming line, and is read back by a fresh PoolCanvas for
 * level 0 only.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BuyAidTest {
	static final String COMPUTER_TURN = "\u73b0\u5728\u662f\u7535\u8111\u7684\u56de\u5408";
	static final String OWNED = "\u4f60\u73b0\u5728\u62e5\u6709\u8d85\u7cbe\u5ea6\u7784\u51c6\u5668\uff01";

	private void openBuyDialog(PoolCanvas c) throws Exception {
		Emu.waitFor(() -> c.logoImage != null);
		Emu.key(c, Emu.UP);
		Emu.key(c, Emu.UP);
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> Emu.get(PoolCanvas.class, "animFrame").equals(5));
	}

	private void closeDialog(PoolCanvas c) throws Exception {
		Emu.key(c, Emu.RIGHT_SOFT);
		Emu.waitFor(() -> PoolCanvas.phase == 10);
	}

	@Test
	public void onlyAPaidPurchaseGivesThisLevelTheAimingLineAndItIsKept() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		GameEngine g = Emu.play(c);
		SpriteCanvas table = (SpriteCanvas) Emu.get(c, "table");
		assertTrue(g.smsEnabled);
		assertEquals(0, Emu.lines(table));
		// The right soft key pauses the round at phase 10, so the dialog opens from the pause menu
		// and closeDialog returns there.
		Emu.key(c, Emu.RIGHT_SOFT);

		g.computerTurn = true;
		openBuyDialog(c);
		assertTrue(((String) Emu.get(c, "dialogText")).startsWith(COMPUTER_TURN));
		closeDialog(c);
		g.computerTurn = false;

		// A plain BillingService answers unpaid after about a second, so phase 30 holds until that
		// answer brings the dialog back at phase 2.
		c.billing = new BillingService(PoolCanvas.midlet, c);
		openBuyDialog(c);
		assertTrue(((String) Emu.get(c, "dialogText")).contains(c.billing.price + "\u5143"));
		Emu.key(c, Emu.LEFT_SOFT);
		assertEquals(30, PoolCanvas.phase);
		Emu.waitFor(() -> PoolCanvas.phase == 2);
		assertTrue(g.smsEnabled);
		assertFalse(GameEngine.levelUnlocked[0]);

		c.billing = new Emu.PaidBilling(c);
		Emu.key(c, Emu.LEFT_SOFT);
		assertEquals(OWNED, Emu.get(c, "dialogText"));
		assertFalse(g.smsEnabled);
		closeDialog(c);
		openBuyDialog(c);
		assertEquals(OWNED, Emu.get(c, "dialogText"));
		closeDialog(c);
		Emu.key(c, Emu.FIRE);
		Emu.waitFor(() -> Emu.lines(table) == 1);

		GameEngine.levelUnlocked[0] = false;
		new PoolCanvas(PoolCanvas.midlet);
		assertTrue(GameEngine.levelUnlocked[0]);
		assertFalse(GameEngine.levelUnlocked[1]);
	}
}
