/*
 * The first startApp stores the Display and builds SudokuApp. A resume after a pause finds display
 * already set and skips both.
 */
package J2ME;

import app.game.SudokuApp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {
	public Display display;

	protected void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
			new SudokuApp(this);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
