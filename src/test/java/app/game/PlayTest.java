/*
 * Plays through the real menus on one emulator, with tests run in name order since each begins
 * where the previous one left the game. Setup answers no to the music question, checks the volume
 * and record 1, and leaves the title for the menu. The tests cover walking and turning, picking up
 * a boss's drop, a spent life reviving the hero, and continue resuming a saved level.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import J2ME.Sprite;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	private static final Hero hero() {
		return SudokuApp.instance.progress.hero;
	}

	@BeforeClass
	public static void toMenu() throws Exception {
		Emulator.start();
		assertTrue(Emulator.waitForScreen(SoundScreen.class, 10000));
		// -7 is the right soft key, the no answer.
		Emulator.key(-7);
		assertEquals(0, MusicPlayer.volume);
		assertEquals("0", new String(SudokuApp.instance.recordStore.readRecord(1)));
		assertTrue(Emulator.waitForScreen(TitleScreen.class, 2000));
		Emulator.leaveTitle();
	}

	@Test
	public void aNewGameStartsLevelOneWhereTheHeroWalksAndTurns() throws Exception {
		Emulator.choose(0);
		assertTrue(Emulator.waitForScreen(GameScreen.class, 3000));
		GameScreen screen = (GameScreen) Emulator.screen();
		assertEquals(1, screen.level);
		final int x = hero().posX;
		// press holds the key, so the hero keeps walking right until posX grows.
		Emulator.press(-4);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return hero().posX > x;
			}
		}, 3000));
		// A full press and release turns the hero: facing 3 is right and 2 is left.
		Emulator.key(-4);
		assertEquals(3, hero().facing);
		Emulator.key(-3);
		assertEquals(2, hero().facing);
	}

	@Test
	public void bTheDropIsPickedUpForItsReward() throws Exception {
		// Not every kill leaves a drop (dropId < 0), so up to eight fights are tried.
		for (int tries = 0; tries < 8; tries++) {
			final GameScreen screen = Fight.start(1);
			final Sprite boss = screen.boss;
			// Hero HP of 1000, well under the 100000 max that Fight.start sets, leaves room for a
			// healing drop to show; boss HP 1 means one hit kills.
			hero().hp = 1000;
			boss.hp = 1;
			// Fights in 300 ms slices until the boss reaches state 6.
			while (boss.state < 6) {
				Fight.toTheEnd(screen, 300);
			}
			Emulator.key(-5);
			if (boss.dropId < 0) {
				continue;
			}
			int id = boss.dropId;
			int hp = hero().hp;
			// Walks toward the boss until its mode becomes 1, the pickup.
			Emulator.press(boss.posX > hero().posX ? -4 : -3);
			assertTrue(Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return boss.mode == 1;
				}
			}, 5000));
			Emulator.key(-5);
			if (id == 6) {
				// Drop 6 heals 1200 capped at maxHp; drop 2 makes the hero invincible and any
				// other id makes it shake.
				assertEquals(Math.min(hp + 1200, hero().maxHp), hero().hp);
				assertEquals("增加生命值", SudokuApp.instance.progress.rewardText);
			} else {
				assertTrue(id == 2 ? hero().invincible : hero().shaking);
			}
			assertTrue(Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return screen.state == 4;
				}
			}, 5000));
			return;
		}
		throw new AssertionError("no drop in eight fights");
	}

	@Test
	public void cASpentLifeGetsTheHeroUp() throws Exception {
		Fight.start(1);
		// One life left, so the killing hurt spends it: state 13, then up again with full HP and
		// no lives.
		hero().lives = 1;
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp.instance.showScreen(7);
				hero().hurt(hero().hp);
			}
		});
		// hurt ran during the tick onGameThread waited for, so state 13 can be checked at once.
		assertEquals(13, hero().state);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return hero().state != 13;
			}
		}, 5000));
		assertEquals(0, hero().lives);
		assertEquals(hero().maxHp, hero().hp);
	}

	@Test
	public void dContinueResumesTheSavedLevel() throws Exception {
		Fight.start(4);
		// Starting level 4 has saved it: record 4 begins with the int 4.
		byte[] saved = SudokuApp.instance.recordStore.readRecord(4);
		assertEquals(4, new DataInputStream(new ByteArrayInputStream(saved)).readInt());
		// These keys must bring the game back to the menu, as choose waits for MenuScreen before
		// picking continue.
		Emulator.key(-7);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.choose(1);
		assertTrue(Emulator.waitForScreen(GameScreen.class, 3000));
		assertEquals(4, ((GameScreen) Emulator.screen()).level);
	}
}
