/*
 * Runs the game loop on a full-screen canvas. Each tick updates the current screen, repaints,
 * waits for the paint to finish and then sleeps Metrics.tickMillis. Paint and key events go to the
 * same screen.
 */
package J2ME;

import app.game.Metrics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
	private Screen screen;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public void run() {
		while (true) {
			Screen current = screen;
			if (current != null) {
				current.update();
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(Metrics.tickMillis);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		Screen current = screen;
		if (current != null) {
			current.render(g);
		}
	}

	protected void keyPressed(int keyCode) {
		onKey(keyCode);
	}

	protected void keyReleased(int keyCode) {
		// Every release reaches the screen as 1000, whichever key was let go.
		onKey(1000);
	}

	private void onKey(int keyCode) {
		Screen current = screen;
		if (current != null) {
			current.onKey(keyCode);
		}
	}
}
