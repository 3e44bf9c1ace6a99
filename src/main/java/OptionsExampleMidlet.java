/*
 * Shows a form with Options and Exit commands, where Options makes a MenuCanvas current and the
 * menu's back key at its root returns to this form. The form, its status line and the menu are
 * built together on the first start. Toggling a switch in the menu rewrites the status line
 * through an onSwitchToggled override.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * An example of the options menu: a form whose Options command opens a MenuCanvas with a
 * submenu, switches and full-text entries, and which shows the last switch toggled.
 */
public class OptionsExampleMidlet extends MIDlet implements CommandListener {
	// options[depth][item]; the root row ends with a null
	static final String[][] OPTIONS = {
		{ "Settings", "Help", null },
		{ "@@switch:Sound: on@@Sound: off", "@@switch:Hints: on@@Hints: off", "More",
			"@@fulltext:Up and down move the selection, select enters an entry or flips a "
			+ "switch, back returns one level. A full text such as this one is paged with up "
			+ "and down when it is longer than the screen.\n\nSwitches keep their state while "
			+ "the menu is open; the form behind the menu shows the last switch toggled." },
		{ "@@switch:Vibration: on@@Vibration: off", "About" },
		{ numberedLines("@@fulltext:Options menu example, with more lines than a page:", 40) }
	};
	// rows: source depth, source item, target item at the next depth
	static final int[][] LINKS = {
		{ 0, 0, 0, 0, 1, 1, 2, -1 },
		{ 0, 0, 0, 1, 2, 2, 1 },
		{ 0, 1, 2, 3, 0, 1, 0 }
	};

	private static String numberedLines(String text, int count) {
		StringBuffer b = new StringBuffer(text);
		for (int i = 1; i <= count; i++) {
			b.append("\nLine ").append(i);
		}
		return b.toString();
	}

	Form form;
	StringItem status;
	MenuCanvas menu;
	Command options = new Command("Options", Command.SCREEN, 1);
	private Command exit = new Command("Exit", Command.EXIT, 1);

	protected void startApp() {
		// A later startApp, such as after a resume, reuses the form and menu, so switch states and
		// selections survive; it only makes the form current again.
		if (form == null) {
			form = new Form("Options example");
			status = new StringItem(null, "No switch toggled yet");
			form.append(status);
			form.addCommand(options);
			form.addCommand(exit);
			form.setCommandListener(this);
			// The switch-state array is four by four, matching the four rows of OPTIONS and the
			// longest row's four entries.
			menu = new MenuCanvas(Display.getDisplay(this), form, OPTIONS, LINKS, new int[4][4]) {
				public void onSwitchToggled(int item, int depth) {
					// The label comes from the selected entry at that depth, not from the item
					// index, which is appended after it.
					status.setText(optionsMenu.items[optionsMenu.selected[depth]] + " (item " + item
							+ ", depth " + depth + ")");
				}
			};
		}
		Display.getDisplay(this).setCurrent(form);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == options) {
			Display.getDisplay(this).setCurrent(menu);
		} else {
			notifyDestroyed();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
