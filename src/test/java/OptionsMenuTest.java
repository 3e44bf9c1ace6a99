/*
 * Runs OptionsExampleMidlet alone and drives its MenuCanvas with keys. open sends the options
 * command from the example's form and returns the menu canvas, and assertItems checks its depth
 * and the labels it shows. Three tests walk the example's menu tree. linkTableRules builds a
 * MenuCanvas from its own tables to pin down how links and switch states are read.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The example's options menu, and the link-table rules under it. */
public class OptionsMenuTest {
	static OptionsExampleMidlet example;

	@BeforeClass
	public static void startExample() throws Exception {
		example = (OptionsExampleMidlet) Emu.startMidlet("OptionsExampleMidlet");
		Emu.waitFor(() -> example.menu != null);
	}

	private MenuCanvas open() {
		example.commandAction(example.options, example.form);
		return example.menu;
	}

	private void assertItems(MenuCanvas m, int depth, String... items) {
		assertEquals(depth, m.optionsMenu.depth);
		assertArrayEquals(items, m.optionsMenu.items);
	}

	@Test
	public void submenusOpenAndCloseLevelByLevel() throws Exception {
		MenuCanvas m = open();
		Emu.key(m, Emu.FIRE);
		Emu.key(m, Emu.DOWN);
		Emu.key(m, Emu.DOWN);
		Emu.key(m, Emu.LEFT_SOFT);
		assertItems(m, 2, "Vibration: on", "About");
		Emu.key(m, Emu.RIGHT_SOFT);
		assertItems(m, 1, "Sound: on", "Hints: on", "More");
		Emu.key(m, Emu.RIGHT_SOFT);
		assertItems(m, 0, "Settings", "Help");
		Emu.key(m, Emu.RIGHT_SOFT);
		Emu.waitFor(() -> Display.getDisplay(example).getCurrent() == example.form);
	}

	@Test
	public void aSwitchFlipsInPlaceAndTellsItsItemAndDepth() throws Exception {
		// A switch label flips between on and off in place at the same depth, and the example's
		// status names the new label, its item index and the depth.
		MenuCanvas m = open();
		Emu.key(m, Emu.FIRE);
		Emu.key(m, Emu.DOWN);
		Emu.key(m, Emu.FIRE);
		assertItems(m, 1, "Sound: on", "Hints: off", "More");
		assertEquals("Hints: off (item 1, depth 1)", example.status.getText());
		Emu.key(m, Emu.FIRE);
		assertItems(m, 1, "Sound: on", "Hints: on", "More");
		Emu.key(m, Emu.RIGHT_SOFT);
		Emu.key(m, Emu.RIGHT_SOFT);
	}

	@Test
	public void aFullTextOpensPagesAndCloses() throws Exception {
		// Fire opens Settings, up wraps to More, fire opens it, and down and fire open About as
		// full text. paintAll lays the text out into pages so that down and up can move the static
		// TextPanel page.
		MenuCanvas m = open();
		Emu.key(m, Emu.FIRE);
		Emu.key(m, Emu.UP);
		Emu.key(m, Emu.FIRE);
		Emu.key(m, Emu.DOWN);
		Emu.key(m, Emu.FIRE);
		assertTrue(m.optionsMenu.fulltext);
		m.paintAll(new ScreenGraphics(Image.createImage(240, 320).getGraphics()));
		Emu.key(m, Emu.DOWN);
		assertEquals(1, Emu.get(TextPanel.class, "page"));
		Emu.key(m, Emu.UP);
		assertEquals(0, Emu.get(TextPanel.class, "page"));
		Emu.key(m, Emu.RIGHT_SOFT);
		assertFalse(m.optionsMenu.fulltext);
		assertItems(m, 2, "Vibration: on", "About");
		Emu.key(m, Emu.RIGHT_SOFT);
		Emu.key(m, Emu.RIGHT_SOFT);
	}

	@Test
	public void linkTableRules() throws Exception {
		// Selecting B opens a child list that starts at index 1 of row 1, so a1 is skipped. S1's
		// entry reads switches[1][2], which is 1, so it shows s1 in place of S1.
		String[][] options = { { "A", "B", null },
				{ "a1", "@@switch:s1@@S1", "@@switch:s2@@S2", "b1" }, { "c1", "c2" } };
		int[][] links = { { 0, 0, 0, 0, 1, 1, -1 }, { 0, 1, 1, 1, 3, 3 }, { 0, 1, 2, 3, 0, 1 } };
		int[][] switches = new int[3][4];
		switches[1][2] = 1;
		MenuCanvas m = new MenuCanvas(Display.getDisplay(example), example.form, options, links,
				switches);
		Emu.key(m, Emu.DOWN);
		Emu.key(m, Emu.FIRE);
		// children start at the first link's target, and switch states are slot plus that offset
		assertEquals(1, m.optionsMenu.scrolledTo[1]);
		assertItems(m, 1, "s1", "S2", "b1");
		// Two downs from s1 reach b1, whose children c1 and c2 open at depth 2; back restores
		// depth 1 with b1, index 2, still selected.
		Emu.key(m, Emu.DOWN);
		Emu.key(m, Emu.DOWN);
		Emu.key(m, Emu.FIRE);
		assertItems(m, 2, "c1", "c2");
		// back rebuilds the parent from the selection two levels up
		Emu.key(m, Emu.RIGHT_SOFT);
		assertItems(m, 1, "s1", "S2", "b1");
		assertEquals(2, m.optionsMenu.selected[1]);
		Emu.key(m, Emu.RIGHT_SOFT);
		// With these tables, one move up at the top level and fire must throw
		// IllegalArgumentException.
		Emu.key(m, Emu.UP);
		try {
			Emu.key(m, Emu.FIRE);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
