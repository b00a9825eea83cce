package app.game;

import J2ME.Screen;

import javax.microedition.lcdui.Graphics;

/** The help panel: AboutScreen's panel and scrolling text, showing the controls. */
public final class OptionsScreen implements Screen {
	private final AboutScreen panel = new AboutScreen("/help/help.txt");

	public final void onKey(int keyCode) {
		panel.onKey(keyCode);
	}

	public final void update() {
		panel.update();
	}

	public final void render(Graphics g) {
		panel.render(g);
	}
}
