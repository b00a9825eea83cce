/*
 * Shows the title image with a prompt that blinks 5 frames out of every 10 until a key other than
 * code 1000 is pressed. After that key, the screen flashes white for one frame and the prompt
 * shows on alternate frames. When the count reaches 20, the menu (screen 3) opens.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen implements J2ME.Screen {
	private Image background;
	private Image prompt;

	private int frameCounter;
	/**
	 * The value is -2 until the first render sets it to -1, so keys pressed before that are
	 * ignored. From 0 it counts up by one per rendered frame.
	 */
	private int blinkState = -2;

	public TitleScreen() {

		SudokuApp.instance.musicPlayer.play(0);

		try {
			background = Image.createImage("/start.png");
			prompt = Image.createImage("/renyijian.png");
		} catch (Exception e) {
		}
	}

	public final void onKey(int keyCode) {
		if (keyCode != 1000) {
			if (blinkState == -1) {
				blinkState = 0;
			}
		}
	}

	public final void update() {
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		if (frameCounter == 1) {
			blinkState = -1;
		}

		frameCounter++;

		if (blinkState < 0) {
			if ((frameCounter % 10) < 5) {
				g.drawImage(prompt, 120, 293, Graphics.TOP | Graphics.HCENTER);
			}
		} else if ((blinkState % 2) == 0) {
			if (blinkState < 2) {
				g.setColor(16777215);
				g.fillRect(0, 0, 240, 320);
			}

			g.drawImage(prompt, 120, 293, Graphics.TOP | Graphics.HCENTER);

			if (blinkState >= 20) {
				SudokuApp.instance.showScreen(3);
			}
		}

		if (blinkState >= 0) {
			blinkState++;
		}
	}
}
