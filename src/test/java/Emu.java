import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts SexyPoolMidlet in MicroEmulator's headless host and presses its keys. */
public class Emu {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7;

	/** Starts SexyPoolMidlet with the given application properties ("Name: value" lines). */
	public static PoolCanvas start(String... properties) throws Exception {
		startMidlet("SexyPoolMidlet", properties);
		waitFor(() -> PoolCanvas.midlet != null && PoolCanvas.phase == 6);
		return PoolCanvas.midlet.canvas;
	}

	/** Starts SexyPoolMidlet and answers no to the sound prompt: the main menu shows. */
	public static PoolCanvas startAtMenu(String... properties) throws Exception {
		PoolCanvas c = start(properties);
		key(c, RIGHT_SOFT);
		waitFor(() -> PoolCanvas.phase == 4);
		return c;
	}

	public static MIDlet startMidlet(String className, String... properties) throws Exception {
		File jad = File.createTempFile("pool", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Pool,," + className + "\nMIDlet-Name: Pool\nMIDlet-Vendor: Test\n"
				+ "MIDlet-Version: 1.0\nMIDlet-Jar-URL: pool.jar\n");
		for (String p : properties) {
			w.write(p + "\n");
		}
		w.close();
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "--propertiesjad", jad.getPath(), className });
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != null);
		return MIDletBridge.getCurrentMIDlet();
	}

	public static void key(BaseCanvas canvas, int code) throws Exception {
		// held longer than a frame, since the round reads held keys once a frame
		canvas.keyPressed(code);
		Thread.sleep(120);
		canvas.keyReleased(code);
		Thread.sleep(30);
	}

	/** Reads a field, private or not: a static one when target is a class. */
	public static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static java.lang.reflect.Field field(Object target, String name) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		// an anonymous subclass reads its superclass's field
		while (c.getSuperclass() != null
				&& Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
			c = c.getSuperclass();
		}
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Answers every purchase as paid; only tests use it. */
	public static class PaidBilling extends BillingService {
		public PaidBilling(PoolCanvas canvas) {
			super(PoolCanvas.midlet, canvas);
		}

		public void purchase(int type) {
			listener.onPurchaseResult(true);
		}
	}

	/**
	 * From the main menu to a round of the first level, paying for the unlock
	 * with two paid messages; returns once the round is painted.
	 */
	public static GameEngine play(PoolCanvas c) throws Exception {
		key(c, FIRE);
		key(c, FIRE);
		waitFor(() -> get(PoolCanvas.class, "animFrame").equals(5));
		c.billing = new PaidBilling(c);
		key(c, LEFT_SOFT);
		key(c, LEFT_SOFT);
		waitFor(() -> PoolCanvas.phase == 5);
		key(c, FIRE);
		waitFor(() -> c.playing && c.pauseState == 2);
		return (GameEngine) get(c, "game");
	}

	/** Leaves only ball 1 on the table, in line between the cue ball and the top-left pocket. */
	public static void easyPot(GameEngine g) {
		for (int i = 1; i < GameEngine.BALLS; i++) {
			g.inPlay[i] = false;
		}
		g.inPlay[1] = true;
		g.ballX[0] = 52 * GameEngine.FP;
		g.ballY[0] = 66 * GameEngine.FP;
		g.ballX[1] = 30 * GameEngine.FP;
		g.ballY[1] = 44 * GameEngine.FP;
		g.cueAngle = 225;
	}

	/** How many line records the table will draw in its next frame. */
	public static int lines(SpriteCanvas table) throws Exception {
		short[] queue = (short[]) get(table, "commandQueue");
		int n = 0;
		for (int i = 0; i + 5 < table.queueLength; i += 6) {
			if (queue[i + 4] == 1 && queue[i + 5] == 0) {
				n++;
			}
		}
		return n;
	}

	public interface Condition {
		boolean met() throws Exception;
	}

	public static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!c.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
