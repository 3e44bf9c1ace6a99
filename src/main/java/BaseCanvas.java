import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas under PoolCanvas. Device key codes are translated into the codes that
 * PoolCanvas.mapKeyCode reads; presses and releases both reach onKeyAction, and a release also
 * clears the held key through releaseKey.
 */
public abstract class BaseCanvas extends Canvas {

	public BaseCanvas() {
		setFullScreenMode(true);
	}

	public abstract void paintAll(ScreenGraphics g);

	public abstract void onKeyAction(int keyCode, boolean released);

	/** Clears a held key; nothing is held here. */
	protected void releaseKey(int keyCode) {
	}

	public void onPointer(int x, int y) {
	}

	/** Called when the MIDlet starts or resumes with this canvas. */
	public void onStart() {
	}

	/** Called when the MIDlet is destroyed. */
	public void onStop() {
	}

	protected void paint(Graphics g) {
		paintAll(new ScreenGraphics(g));
	}

	/** Up, down, left, right, fire, left soft and right soft; any other code is kept. */
	static int translateKey(int keyCode) {
		switch (keyCode) {
		case -1:
			return 4096;
		case -2:
			return 32768;
		case -3:
			return 8192;
		case -4:
			return 16384;
		case -5:
			return 65536;
		case -6:
			return 131072;
		case -7:
			return 262144;
		}
		return keyCode;
	}

	protected void keyPressed(int keyCode) {
		onKeyAction(translateKey(keyCode), false);
	}

	protected void keyReleased(int keyCode) {
		int code = translateKey(keyCode);
		onKeyAction(code, true);
		releaseKey(code);
	}

	protected void pointerPressed(int x, int y) {
		onPointer(x, y);
	}
}
