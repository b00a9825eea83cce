package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import J2ME.Sprite;

/** Each boss, as GameScreen builds and drives it: it hurts the hero, loses HP to the hero's hits, dies and ends its level. */
public class BossFightTest {
	@BeforeClass
	public static void startPaid() throws Exception {
		Emulator.start();
		SmsSender.answer = 0;
		PurchaseScreen shop = new PurchaseScreen();
		for (int item = 0; item < 3; item++) {
			shop.selected = item;
			while (SudokuApp.instance.progress.isUnlocked(item)) {
				PurchaseScreen.startPurchase(shop);
			}
		}
	}

	private void fight(int level) throws Exception {
		GameScreen screen = Fight.start(level);
		assertEquals(level, screen.level);
		int lowest = Fight.toTheEnd(screen, 90000);
		assertTrue("the boss hurt the hero", lowest < 100000);
		assertEquals("level won", 4, screen.state);
		assertTrue(SudokuApp.instance.progress.hero.killCount > 0);
	}

	/** A boss out of HP while it idles is finished at once; Boss still plays its finishing action (11) after a killing hit. */
	@Test
	public void aBossOutOfHpOutsideItsHurtStatesDies() throws Exception {
		int[] levels = { 2, 7, 9 };
		for (int i = 0; i < levels.length; i++) {
			final Sprite boss = Fight.start(levels[i]).boss;
			boss.hp = 0;
			assertTrue("level " + levels[i], Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return boss.state == 6 && boss.mode == 1;
				}
			}, 5000));
		}
		final Sprite boss = Fight.start(9).boss;
		final Hero hero = SudokuApp.instance.progress.hero;
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp.instance.showScreen(7);
				boss.takeDamage(boss.hp);
				boss.state = 3;
			}
		});
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return boss.state == 6;
			}
		}, 5000));
		assertEquals(1, hero.killCount);
	}

	/** Fighter3's knife and Gunner's volley, thrown the way the boss faces, miss a hero who stands behind it. */
	@Test
	public void aShotThrownAwayMissesTheHeroBehind() throws Exception {
		int[] levels = { 3, 6 };
		final String[] inFlight = { "isThrowing", "flyingShot" };
		for (int i = 0; i < levels.length; i++) {
			final Sprite boss = Fight.start(levels[i]).boss;
			final Hero hero = SudokuApp.instance.progress.hero;
			final String flag = inFlight[i];
			Emulator.onGameThread(new Runnable() {
				public void run() {
					SudokuApp.instance.showScreen(7);
					hero.posX = boss.posX + 100;
					boss.state = 12;
				}
			});
			assertTrue(Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return boss.state != 12 && !((Boolean) Emulator.field(boss, flag)).booleanValue();
				}
			}, 5000));
			assertEquals("level " + levels[i], 100000, hero.hp);
		}
	}

	@Test
	public void fighter() throws Exception {
		fight(1);
	}

	@Test
	public void fighter2() throws Exception {
		fight(2);
	}

	@Test
	public void fighter3() throws Exception {
		fight(3);
	}

	@Test
	public void fighter4() throws Exception {
		fight(4);
	}

	@Test
	public void bandit() throws Exception {
		fight(5);
	}

	@Test
	public void gunner() throws Exception {
		fight(6);
	}

	@Test
	public void playerSprite() throws Exception {
		fight(7);
	}

	@Test
	public void trap() throws Exception {
		fight(8);
	}

	/** Level 9: a hero held right past Boss drops into the lowered floor and walks back out onto the floor. */
	@Test
	public void boss() throws Exception {
		Fight.start(9);
		final Hero hero = SudokuApp.instance.progress.hero;
		Emulator.press(-4);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return hero.posY == 288;
			}
		}, 20000));
		Emulator.press(-3);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return hero.posY == 256;
			}
		}, 20000));
		fight(9);
	}

	@Test
	public void boss2() throws Exception {
		fight(10);
	}
}
