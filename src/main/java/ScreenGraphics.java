/*
 * Forwards drawing calls to the MIDP Graphics that was wrapped. It also remembers that Graphics in
 * a static field, so code holding no wrapper can still draw regions on the frame being painted.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps the MIDP Graphics of the frame being painted. The static drawRegion draws on the most
 * recently wrapped one.
 */
public class ScreenGraphics {
	public final Graphics graphics;
	/**
	 * Each new wrapper replaces this, so it always points at the Graphics of the latest paint;
	 * until the first wrapper is made it is null.
	 */
	private static Graphics current;

	public ScreenGraphics(Graphics graphics) {
		this.graphics = graphics;
		current = graphics;
	}

	/**
	 * Draws on whichever Graphics was wrapped last, not on any particular instance, so it must be
	 * called during that paint.
	 */
	public static void drawRegion(Image src, int xSrc, int ySrc, int width, int height,
			int transform, int x, int y, int anchor) {
		current.drawRegion(src, xSrc, ySrc, width, height, transform, x, y, anchor);
	}

	public void setFont(Font font) {
		graphics.setFont(font);
	}

	public Font getFont() {
		return graphics.getFont();
	}

	public void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public void setColor(int red, int green, int blue) {
		graphics.setColor(red, green, blue);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		graphics.drawImage(img, x, y, anchor);
	}

	public void drawString(String str, int x, int y, int anchor) {
		graphics.drawString(str, x, y, anchor);
	}

	public void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	public void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
}
