import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws wrapped text a page at a time. The page is shared by every caller: show moves it, and
 * drawText keeps it within the text it was last given.
 */
public class TextPanel {
	private static int page;
	private static int linesPerPage = 1;
	private static int lineCount;

	/**
	 * Wraps text to width: '\n' starts a new line, and a line that would overflow breaks before
	 * the character that does not fit, or after its last space when it has one, so Chinese text
	 * breaks between any two characters and words stay whole where they can.
	 */
	public static Vector wrap(Font font, String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int space = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				space = -1;
			} else if (font.substringWidth(text, start, i + 1 - start) > width && i > start) {
				int end = space > start ? space + 1 : i;
				lines.addElement(text.substring(start, end));
				start = end;
				space = -1;
				i = end - 1;
			} else if (c == ' ') {
				space = i;
			}
		}
		lines.addElement(text.substring(start));
		return lines;
	}

	/**
	 * Draws the lines of the current page that fit the height in the given colour, each line
	 * centred in the width when centered is set, with lineGap extra pixels between lines.
	 */
	public static void drawText(ScreenGraphics g, String text, int color, int x, int y,
			int width, int height, boolean centered, int lineGap) {
		Font font = g.getFont();
		Vector lines = wrap(font, text, width);
		int lineHeight = font.getHeight() + lineGap;
		linesPerPage = Math.max(1, height / lineHeight);
		lineCount = lines.size();
		if (page * linesPerPage >= lineCount) {
			page = 0;
		}
		g.setColor(color);
		for (int i = 0; i < linesPerPage && page * linesPerPage + i < lineCount; i++) {
			String line = (String) lines.elementAt(page * linesPerPage + i);
			int lineX = centered ? x + (width - font.stringWidth(line)) / 2 : x;
			g.drawString(line, lineX, y + i * lineHeight, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * 100 pages back, 200 pages forward, 500 returns to the first page. Paging stops at either
	 * end; the new page shows at the next drawText, whatever redraw says.
	 */
	public static void show(int command, boolean redraw) {
		if (command == 100 && page > 0) {
			page--;
		} else if (command == 200 && (page + 1) * linesPerPage < lineCount) {
			page++;
		} else if (command == 500) {
			page = 0;
		}
	}
}
