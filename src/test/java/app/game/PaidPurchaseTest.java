/*
 * Orders its tests by name, a to c, because they share one emulator and each starts from the
 * screen the last left. With SmsSender.answer at 0, payments succeed: the tests buy activation
 * after winning level one, the revive after the last life, and the four shop items, checking each
 * effect. Finally a newly built GameState must still see the purchases.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The purchases with the billing stand-in set to paid, which only test code may do. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidPurchaseTest {
	@BeforeClass
	public static void startPaid() throws Exception {
		Emulator.start();
		SmsSender.answer = 0;
	}

	private static Hero hero() {
		return SudokuApp.instance.progress.hero;
	}

	/** Sends the open item's messages until it is bought. */
	private static void buy(int item) throws InterruptedException {
		// An item may take several messages; each -6 sends one and waits for the shop to return to
		// state 30.
		while (SudokuApp.instance.progress.isUnlocked(item)) {
			Emulator.key(-6);
			PurchaseTest.waitForState(30);
		}
	}

	@Test
	public void aActivationLetsLevelTwoStart() throws Exception {
		PurchaseTest.winLevelOne();
		buy(0);
		assertTrue(SudokuApp.instance.progress.owned0);
		// Leaving the shop once activation is owned must start level 2.
		Emulator.key(-7);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return SudokuApp.instance.gameScreen != null && SudokuApp.instance.gameScreen.level == 2;
			}
		}, 5000));
	}

	@Test
	public void bTheReviveRestoresFullHpInPlace() throws Exception {
		final GameScreen screen = Fight.start(3);
		// With no lives left the killing hurt leads to the revive offer rather than spending a
		// life.
		hero().lives = 0;
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp.instance.showScreen(7);
				hero().hurt(hero().hp);
			}
		});
		assertTrue(Emulator.waitForScreen(PurchaseScreen.class, 5000));
		buy(3);
		assertEquals(hero().maxHp, hero().hp);
		Emulator.key(-7);
		assertTrue(Emulator.waitForScreen(GameScreen.class, 3000));
		// One tick lets the game run after the shop closes before level 3 and play state 1 are
		// checked.
		Emulator.tick();
		assertEquals(3, screen.level);
		assertEquals(1, screen.state);
	}

	@Test
	public void cTheShopItemsApplyTheirEffectsAndRecordThreeKeepsThem() throws Exception {
		Emulator.onGameThread(new Runnable() {
			public void run() {
				SudokuApp.instance.showScreen(3);
			}
		});
		int[] before = { hero().exp, 0, 0, hero().maxHp };
		for (int item = 4; item <= 7; item++) {
			Emulator.choose(2);
			assertTrue(Emulator.waitForScreen(PurchaseScreen.class, 3000));
			// Items 4 to 7 are reached by pressing down item - 4 times from where the shop opens.
			for (int i = 4; i < item; i++) {
				Emulator.key(-2);
			}
			Emulator.key(-5);
			buy(item);
			Emulator.key(-7);
		}
		// Expected effects: exp up 1000, every item count at 5, the damage slot taken from the
		// table, invincibility with countdown 0, and maxHp up 500.
		assertEquals(before[0] + 1000, hero().exp);
		for (int i = 0; i < hero().items.length; i++) {
			assertEquals(5, hero().items[i]);
		}
		assertEquals(hero().table[0][4], hero().slots[Hero.DAMAGE]);
		assertTrue(hero().invincible);
		assertEquals(0, hero().countdown);
		assertEquals(before[3] + 500, hero().maxHp);

		Emulator.choose(2);
		assertTrue(Emulator.waitForScreen(PurchaseScreen.class, 3000));
		// A further choice of the entry below now opens a dialog keyed '4' instead of a purchase;
		// fire closes it and returns subMode to 0.
		Emulator.key(-2);
		Emulator.key(-5);
		assertTrue(SudokuApp.instance.progress.dialogOpen);
		assertEquals('4', SudokuApp.instance.progress.dialogKey);
		Emulator.key(-5);
		assertEquals(0, ((PurchaseScreen) Emulator.screen()).subMode);

		GameState restarted = new GameState();
		assertTrue(restarted.owned0);
		assertEquals(restarted.amounts[15], restarted.amounts[7]);
	}
}
