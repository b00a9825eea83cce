package app.game;

import static org.junit.Assert.assertTrue;

import J2ME.Sprite;

/** Plays a level as a player would: walks to the boss, faces it and swings combos until the level ends. */
final class Fight {
	static final int[] OPEN_DOOR = { 0, 12, 12, 56, 65, 152, 56, 65, 152, 56, 65 };

	/** Starts level n on the game thread, with its door open and a hero that outlasts the fight. */
	static GameScreen start(final int n) throws InterruptedException {
		Metrics.tickMillis = 10;
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp app = SudokuApp.instance;
				app.progress.hero.reset();
				app.progress.hero.maxHp = 100000;
				app.progress.hero.hp = 100000;
				app.showScreen(7);
				app.gameScreen.startLevel(n);
				app.progress.stageCode = OPEN_DOOR[n];
			}
		});
		assertTrue(Emulator.waitForScreen(GameScreen.class, 3000));
		return SudokuApp.instance.gameScreen;
	}

	/** Stands by the boss until it has hurt the hero, then fights until the level is won; returns the lowest hero HP seen. */
	static int toTheEnd(GameScreen screen, long millis) throws InterruptedException {
		Hero hero = SudokuApp.instance.progress.hero;
		int lowest = hero.hp;
		int walking = 0;
		long end = System.currentTimeMillis() + millis;
		while (screen.state != 4 && System.currentTimeMillis() < end) {
			if (screen.state == 2) {
				Emulator.key(-5);
				continue;
			}
			Sprite boss = screen.boss;
			int dx = boss.posX - hero.posX;
			int want = dx > 0 ? 3 : 2;
			if (Math.abs(dx) > 40 || hero.facing != want) {
				if (walking != want) {
					Emulator.press(want == 3 ? -4 : -3);
					walking = want;
				}
				Thread.sleep(20);
			} else if (lowest < hero.maxHp) {
				walking = 0;
				Emulator.key(-5);
			} else if (walking != 0) {
				walking = 0;
				Emulator.key(-5);
			} else {
				Thread.sleep(20);
			}
			lowest = Math.min(lowest, hero.hp);
		}
		return lowest;
	}
}
