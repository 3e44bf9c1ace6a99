import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone loads. The canvas is created on the first start and runs its loop on its
 * own thread; a later start only makes it current again.
 */
public class SexyPoolMidlet extends MIDlet {
	// Set by PoolCanvas.hideNotify during play; the round pauses when it sees it.
	public boolean suspended;
	PoolCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new PoolCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
		canvas.onStart();
	}

	/** The host pauses without hiding the canvas, so the canvas is told it is hidden. */
	protected void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	protected void destroyApp(boolean unconditional) {
		PoolCanvas.stopFlag = 1;
		if (canvas != null) {
			canvas.onStop();
		}
	}

	public void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}
}
