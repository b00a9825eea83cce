/*
 * Asks whether to play music and stores the answer: the left soft key means yes, the right no, and
 * fire repeats the stored GameState.musicOn. choose sets the volume, copies the answer to the app
 * and GameState, writes it to record 1 and moves to screen 2.
 */
package app.game;

import J2ME.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Asks whether to play music; the stored answer (record 1) is the one the fire key takes. */
public final class SoundScreen implements Screen {
	public final void onKey(int keyCode) {
		switch (keyCode) {
			case -6:
				choose(true);
				break;
			case -7:
				choose(false);
				break;
			case -5:
			case Canvas.KEY_NUM5:
				choose(GameState.musicOn);
				break;
		}
	}

	private void choose(boolean music) {
		// Volume is 60 with music and 0 without; PlayTest checks 0 after the right soft key.
		MusicPlayer.volume = (byte) (music ? 60 : 0);
		SudokuApp.instance.musicEnabled = music;
		GameState.musicOn = music;
		// Stored as the one-character text "1" or "0", which PlayTest reads back from record 1.
		byte[] value = (music ? "1" : "0").getBytes();
		SudokuApp.instance.recordStore.writeRecord(1, value, 0, value.length);
		SudokuApp.instance.showScreen(2);
	}

	public final void update() {
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(Metrics.font);
		g.setColor(0xFFFFFF);
		g.drawString("是否开启音乐？", 120, 150, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(GameState.musicOn ? 0xFFFF00 : 0xFFFFFF);
		g.drawString("是", 4, 316, Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(GameState.musicOn ? 0xFFFFFF : 0xFFFF00);
		g.drawString("否", 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
