import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full text shown in a MenuCanvas, wrapped and paged by TextPanel, over an optional
 * background image.
 */
public class TextView {
	private final MenuCanvas owner;
	private final Image background;
	private final String text;
	private final int width;
	private final int height;
	private final Font style;

	public TextView(MenuCanvas owner, Image background, String text, int width, int height,
			Font style) {
		this.owner = owner;
		this.background = background;
		this.text = text;
		this.width = width;
		this.height = height;
		this.style = style;
		TextPanel.show(500, false);
	}

	public void paint(ScreenGraphics g, int x, int y) {
		if (background != null) {
			g.drawImage(background, x, y, Graphics.LEFT | Graphics.TOP);
		}
		g.setFont(style);
		TextPanel.drawText(g, text, 0, x + owner.layout.padding, y,
				width - 2 * owner.layout.padding, height, false, 0);
	}

	/** Pages back when up is true, forward otherwise. */
	public void page(boolean up) {
		TextPanel.show(up ? 100 : 200, false);
	}
}
