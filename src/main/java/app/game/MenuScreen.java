/*
 * Keeps a cursor over the seven entries, moved by up and down keys with wraparound, and latches
 * selectPressed when a select key picks an entry. The latch freezes the cursor; update then slides
 * the soft key out and, once, opens the screen for the chosen entry, with exitReady stopping it
 * from running again. render greys the continue entry when no level is saved and slides the soft
 * key in while no choice is latched.
 */
package app.game;

import J2ME.Screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The main menu: new game, continue, shop, settings, help, about and exit. */
public final class MenuScreen implements Screen {
	private static final String[] ITEMS = { "新游戏", "继续游戏", "商城", "游戏设置", "游戏帮助", "关于", "退出游戏" };
	private int cursor;
	private int slideOffset = 50;
	/** A choice was made and its screen is being opened; the sub-screens clear both on return. */
	public boolean selectPressed;
	public boolean exitReady;

	public MenuScreen() {
		SudokuApp.instance.progress.needsRedraw = true;
	}

	public final void onKey(int keyCode) {
		// Keys are ignored after a choice so the cursor, which update reads later, still names the
		// chosen entry.
		if (selectPressed) {
			return;
		}
		switch (keyCode) {
			case -1:
			case Canvas.KEY_NUM2:
				// Adding ITEMS.length first keeps the remainder non-negative: from 0, (0 + 7 - 1)
				// % 7 = 6, the last entry.
				cursor = (cursor + ITEMS.length - 1) % ITEMS.length;
				break;
			case -2:
			case Canvas.KEY_NUM8:
				cursor = (cursor + 1) % ITEMS.length;
				break;
			case -5:
			case Canvas.KEY_NUM5:
			case -6:
				// Continue (entry 1) can be picked only with a saved level; otherwise the key does
				// nothing, matching its grey drawing.
				if (cursor != 1 || SudokuApp.instance.progress.savedLevel > 0) {
					selectPressed = true;
				}
				break;
		}
	}

	public final void update() {
		if (!selectPressed) {
			return;
		}
		// Slides the soft key back out 10 px a tick; from 0 it takes five ticks to reach 50 before
		// the chosen screen opens.
		if (slideOffset < 50) {
			slideOffset += 10;
			return;
		}
		if (exitReady) {
			return;
		}
		exitReady = true;
		SudokuApp app = SudokuApp.instance;
		switch (cursor) {
			case 0:
				app.progress.hero.reset();
				app.showScreen(7);
				app.gameScreen.startLevel(1);
				break;
			case 1:
				GameState progress = app.progress;
				progress.hero.reset();
				// The saved lives and score are set after reset so they are the values the resumed
				// game keeps.
				progress.hero.lives = progress.savedLives;
				progress.hero.exp = progress.savedScore;
				app.showScreen(7);
				app.gameScreen.startLevel(progress.savedLevel);
				break;
			case 2:
				app.showScreen(13);
				app.purchaseScreen.selected = 4;
				app.purchaseScreen.cursor = 0;
				app.purchaseScreen.scrollOffset = 4;
				app.purchaseScreen.subMode = 0;
				break;
			case 3:
				app.screenCode = 0;
				app.showScreen(6);
				break;
			default:
				// Entries 4, 5 and 6 open screens 4, 5 and 12.
				app.showScreen(cursor == 4 ? 4 : cursor == 5 ? 5 : 12);
				break;
		}
	}

	public final void render(Graphics g) {
		GameState progress = SudokuApp.instance.progress;
		progress.drawBackdrop(g, 0);
		progress.drawHeader(g, 0);
		g.setFont(Metrics.font);
		for (int i = 0; i < ITEMS.length; i++) {
			boolean disabled = i == 1 && progress.savedLevel == 0;
			g.setColor(i == cursor ? 0xFFFF00 : disabled ? 0x808080 : 0xFFFFFF);
			g.drawString(ITEMS[i], 120, 90 + i * (Metrics.fontHeight + 10), Graphics.TOP | Graphics.HCENTER);
		}
		progress.drawSoftKey(g, 1, -1, -slideOffset);
		// The slide-in runs here, 10 px a frame from 50 down to 0, and stops once a choice is
		// latched so update can slide it back out.
		if (!selectPressed && slideOffset > 0) {
			slideOffset -= 10;
		}
	}
}
