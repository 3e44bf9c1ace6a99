/*
 * A Channel-Code property adds a fifth menu entry at index 4, reached by wrapping up twice; firing
 * it opens the billing channel.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChannelTest {
	@Test
	public void aChannelCodeAddsTheEntryThatOpensTheChannel() throws Exception {
		PoolCanvas c = Emu.startAtMenu("Channel-Code: 4711");
		Emu.key(c, Emu.UP);
		Emu.key(c, Emu.UP);
		assertEquals(4, Emu.get(PoolCanvas.class, "selectedItem"));
		Emu.key(c, Emu.FIRE);
		assertTrue(c.billing.channelOpened);
	}
}
