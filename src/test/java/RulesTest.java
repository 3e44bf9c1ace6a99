/*
 * Checks the helpers under the menus on a started emulator: key translation, TextPanel wrapping
 * and paging, the SoundBank in snd.plf, and how the shared SoundPlayer assigns tracks.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the menu jobs: keys, text, the sound bank and its tracks. */
public class RulesTest {
	static PoolCanvas canvas;

	@BeforeClass
	public static void startEmulator() throws Exception {
		canvas = Emu.start();
	}

	@Test
	public void deviceKeysBecomeTheCodesTheGameReads() {
		// The arrow, fire and soft keys, -1 to -7, map to single bits from 4096 to 262144; the
		// other codes tested, -8, 53 and 42, pass through unchanged.
		int[] device = { -1, -2, -3, -4, -5, -6, -7, -8, 53, 42 };
		int[] game = { 4096, 32768, 8192, 16384, 65536, 131072, 262144, -8, 53, 42 };
		for (int i = 0; i < device.length; i++) {
			assertEquals(game[i], BaseCanvas.translateKey(device[i]));
		}
	}

	@Test
	public void textWrapsAtNewlinesSpacesOrAnyChineseCharacter() {
		Font f = PoolCanvas.smallFont;
		// A newline always breaks. The Chinese run may break between any two characters, the
		// pieces join back to the whole, and no line is wider than half its width plus one pixel.
		// Latin text breaks after a space, which stays on the first line.
		Vector lines = TextPanel.wrap(f, "ab\ncd", 200);
		assertEquals("ab", lines.elementAt(0));
		assertEquals("cd", lines.elementAt(1));
		String chinese = "\u64cd\u4f5c\u8bf4\u660e\u64cd\u4f5c\u8bf4\u660e";
		lines = TextPanel.wrap(f, chinese, f.stringWidth(chinese) / 2);
		assertEquals(chinese, (String) lines.elementAt(0) + lines.elementAt(1));
		assertTrue(lines.size() >= 2);
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(f.stringWidth((String) lines.elementAt(i)) <= f.stringWidth(chinese) / 2 + 1);
		}
		lines = TextPanel.wrap(f, "one two three", f.stringWidth("one two t"));
		assertEquals("one two ", lines.elementAt(0));
		assertEquals("three", lines.elementAt(1));
	}

	@Test
	public void pagesMoveWithinTheTextAndResetToTheFirst() {
		final Vector drawn = new Vector();
		// The subclass records each string in place of drawing it, so the test can read which line
		// comes first.
		ScreenGraphics g = new ScreenGraphics(Image.createImage(100, 100).getGraphics()) {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.addElement(s);
			}
		};
		int h = g.getFont().getHeight();
		String text = "1\n2\n3\n4\n5";
		int[][] steps = { { 500, 1 }, { 200, 3 }, { 200, 5 }, { 200, 5 }, { 100, 3 }, { 500, 1 } };
		for (int i = 0; i < steps.length; i++) {
			TextPanel.show(steps[i][0], false);
			drawn.removeAllElements();
			TextPanel.drawText(g, text, 0, 0, 0, 100, 2 * h, false, 0);
			assertEquals(String.valueOf(steps[i][1]), drawn.elementAt(0));
		}
	}

	@Test
	public void theBankHoldsTheMusicAndFiveEffects() throws Exception {
		// Entry 0 is MIDI with an MThd header, and entries 1 to 5 are WAV with RIFF headers; a
		// missing file gives an empty bank rather than an exception.
		SoundBank bank = new SoundBank("snd.plf");
		assertEquals(6, bank.getCount());
		assertEquals("audio/midi", bank.getContentType(0));
		assertEquals("MThd", new String(bank.getData(0), 0, 4));
		for (int i = 1; i < 6; i++) {
			assertEquals("audio/x-wav", bank.getContentType(i));
			assertEquals("RIFF", new String(bank.getData(i), 0, 4));
		}
		assertEquals(0, new SoundBank("none.plf").getCount());
	}

	@Test
	public void musicHasATrackOfItsOwnAndEffectsShareTheOther() throws Exception {
		// Sound 0, the music, is on track 0 and the five effects are on track 1; assigning to
		// track 2 throws, so the shared player has exactly two tracks.
		int[] tracks = (int[]) Emu.get(PoolCanvas.soundPlayer, "soundTrack");
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1, 1 }, tracks);
		try {
			PoolCanvas.soundPlayer.assignTrack(1, 2);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}
	}
}
