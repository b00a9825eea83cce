/*
 * Checks the purchase gates with SmsSender's answer left as set in the main code, so each payment
 * fails: the activation asked for after level 1 and the revive offered on the last life. Each
 * refusal must lead to the menu, and the game-over path must also store the best score in record
 * 5. waitForState and winLevelOne are shared with PaidPurchaseTest.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The purchase gates with the billing stand-in as it ships: every payment fails. */
public class PurchaseTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	static void waitForState(final int state) throws InterruptedException {
		assertTrue("purchase state " + state, Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				// Holds only while the shop is the current screen; its private byte field state is
				// read by reflection.
				return Emulator.screen() instanceof PurchaseScreen
						&& ((Byte) Emulator.field(Emulator.screen(), "state")).byteValue() == state;
			}
		}, 5000));
	}

	/** Wins level 1 as the boss's own death would, so the game moves on to level 2. */
	static void winLevelOne() throws InterruptedException {
		final GameScreen screen = Fight.start(1);
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp.instance.showScreen(7);
				// Setting boss mode 1 and enemyKilled on the game thread ends level 1 as a boss
				// death would; the shop then opens on item 0 with subMode 1.
				screen.boss.mode = 1;
				SudokuApp.instance.progress.enemyKilled = true;
			}
		});
		assertTrue(Emulator.waitForScreen(PurchaseScreen.class, 5000));
	}

	@Test
	public void levelTwoAsksForActivationAndARefusalGoesToTheMenu() throws Exception {
		winLevelOne();
		PurchaseScreen shop = (PurchaseScreen) Emulator.screen();
		assertEquals(0, shop.selected);
		assertEquals(1, shop.subMode);
		// -6 tries to pay, the shop reaches state 27, and -7 refuses.
		Emulator.key(-6);
		waitForState(27);
		Emulator.key(-7);
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 3000));
		// Refusing activation clears the game screen and leaves item 0 unowned.
		assertNull(SudokuApp.instance.gameScreen);
		assertFalse(SudokuApp.instance.progress.owned0);
	}

	@Test
	public void theLastLifeOffersTheReviveWhoseRefusalEndsTheGame() throws Exception {
		Fight.start(1);
		final Hero hero = SudokuApp.instance.progress.hero;
		hero.lives = 0;
		// An exp of 777 makes the saved score easy to tell apart.
		hero.exp = 777;
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp.instance.showScreen(7);
				hero.hurt(hero.hp);
			}
		});
		assertTrue(Emulator.waitForScreen(PurchaseScreen.class, 5000));
		assertEquals(3, ((PurchaseScreen) Emulator.screen()).selected);
		Emulator.key(-6);
		waitForState(27);
		Emulator.key(-7);
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 8000));
		// Record 5 holds ints: 1 first, an unchecked second, then the score 777.
		DataInputStream best = new DataInputStream(new ByteArrayInputStream(SudokuApp.instance.recordStore.readRecord(5)));
		assertEquals(1, best.readInt());
		best.readInt();
		assertEquals(777, best.readInt());
		assertEquals(777, SudokuApp.instance.progress.bestScore);
	}
}
