/**
 * The round. What the menus read before any round exists is static.
 */
public class GameEngine {
	public static int soundOn;
	public static int unlockedLevels;
	public static int levelIndex;
	public static boolean[] levelUnlocked = new boolean[5];

	public int runState;
	public int stage;
	public int roundScore;
	public int timeLeft;
	public int shotState;
	public int gamePhase;
	public int stateTimer;
	public int cueOffset;
	public int cueAngle;
	public int centerX;
	public int centerY;
	public int teamIndex;
	public boolean smsEnabled;

	private PoolCanvas canvas;
	private SpriteCanvas table;

	public GameEngine(PoolCanvas canvas, SpriteCanvas table) {
		this.canvas = canvas;
		this.table = table;
	}

	public void updateFrame() {
	}

	public boolean canBuyCue() {
		return true;
	}

	public static int sin(int degrees) {
		return 0;
	}

	public static int cos(int degrees) {
		return 0;
	}
}
