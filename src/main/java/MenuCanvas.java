import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows an OptionsMenu: a header, the current level's items with the selection, or the full-text
 * view while one is open. Select enters, back goes up a level, and back at the root returns to
 * the screen that opened the menu.
 */
public class MenuCanvas extends BaseCanvas {
	/** Spacing and font of the menu. */
	public static class Layout {
		public int padding = 4;
		public Font textStyle = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	// The first visible row of each level, for lists longer than the screen
	static int[] cursorPositions;

	public OptionsMenu optionsMenu;
	public Layout layout = new Layout();
	private final Display display;
	private final Displayable parent;

	public MenuCanvas(Display display, Displayable parent, String[][] options, int[][] links,
			int[][] switchState) {
		this.display = display;
		this.parent = parent;
		cursorPositions = new int[options.length + 1];
		optionsMenu = new OptionsMenu(this, options, links, switchState);
	}

	public int getHeaderHeight() {
		return layout.textStyle.getHeight() + 2 * layout.padding;
	}

	/** Called after a switch entry flips; item is its index at that depth. */
	public void onSwitchToggled(int item, int depth) {
	}

	public void onKeyAction(int keyCode, boolean released) {
		if (released) {
			return;
		}
		OptionsMenu menu = optionsMenu;
		if (keyCode == 4096 || keyCode == 32768) {
			if (menu.fulltext) {
				menu.fulltextView.page(keyCode == 4096);
			} else {
				int n = menu.items.length;
				int sel = menu.selected[menu.depth] + (keyCode == 4096 ? n - 1 : 1);
				menu.selected[menu.depth] = sel % n;
			}
		} else if (keyCode == 65536 || keyCode == 131072) {
			menu.navigate(true);
		} else if (keyCode == 262144) {
			if (!menu.navigate(false)) {
				display.setCurrent(parent);
			}
		}
		repaint();
	}

	public void paintAll(ScreenGraphics g) {
		OptionsMenu menu = optionsMenu;
		int w = getWidth();
		int h = getHeight();
		int pad = layout.padding;
		int lineHeight = layout.textStyle.getHeight() + pad;
		g.setFont(layout.textStyle);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		g.setColor(0x203080);
		g.fillRect(0, 0, w, getHeaderHeight());
		g.setColor(0xFFFFFF);
		g.drawString(OptionsMenu.defaultLabels[0], pad, pad, Graphics.LEFT | Graphics.TOP);
		int top = getHeaderHeight() + pad;
		if (menu.fulltext) {
			g.setColor(0);
			menu.fulltextView.paint(g, 0, getHeaderHeight());
		} else {
			int rows = (h - top - layout.textStyle.getHeight()) / lineHeight;
			int sel = menu.selected[menu.depth];
			int first = cursorPositions[menu.depth];
			if (sel < first) {
				first = sel;
			} else if (sel >= first + rows) {
				first = sel - rows + 1;
			}
			cursorPositions[menu.depth] = first;
			for (int i = first; i < menu.items.length && i < first + rows; i++) {
				int y = top + (i - first) * lineHeight;
				if (i == sel) {
					g.setColor(0x90B0F0);
					g.fillRect(0, y - pad / 2, w, lineHeight);
				}
				g.setColor(0);
				g.drawString(menu.items[i], pad, y, Graphics.LEFT | Graphics.TOP);
			}
		}
		// the soft-key bar is one line high, below the last line the full text can fill
		int barHeight = layout.textStyle.getHeight();
		g.setColor(0x203080);
		g.fillRect(0, h - barHeight, w, barHeight);
		g.setColor(0xFFFFFF);
		if (!menu.fulltext) {
			g.drawString(OptionsMenu.defaultLabels[2], pad, h - barHeight, Graphics.LEFT | Graphics.TOP);
		}
		g.drawString(OptionsMenu.defaultLabels[1], w - pad, h - barHeight, Graphics.RIGHT | Graphics.TOP);
	}
}
