/*
 * Up from the first menu entry wraps to exit, and firing it sets stopFlag to 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		Emu.key(c, Emu.UP);
		Emu.key(c, Emu.FIRE);
		assertEquals(1, PoolCanvas.stopFlag);
	}
}
