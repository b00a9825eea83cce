/*
 * Drives the game through an emulator from its sound prompt to the main menu, then opens the
 * settings, help, about, shop and exit screens by menu position and checks how each reacts to
 * keys. All tests share one running app that is set up once, so each test must end back on the
 * menu screen. Name-ascending order fixes the sequence, and the exit test ends the app, so it must
 * run last.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest {
	/**
	 * Runs once before all tests: answers the sound prompt, then checks the stored first record
	 * and the starting volume of 60 that the settings test raises from.
	 */
	@BeforeClass
	public static void toMenu() throws Exception {
		Emulator.start();
		assertTrue(Emulator.waitForScreen(SoundScreen.class, 10000));
		Emulator.key(-6);
		assertTrue(Emulator.waitForScreen(TitleScreen.class, 2000));
		assertEquals("1", new String(SudokuApp.instance.recordStore.readRecord(1)));
		assertEquals(60, MusicPlayer.volume);
		assertTrue(SudokuApp.instance.musicEnabled);
		Emulator.leaveTitle();
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 5000));
	}

	@Test
	public void settingsMoveTheVolumeMuteAndReturn() throws Exception {
		Emulator.choose(3);
		assertTrue(Emulator.waitForScreen(SettingsScreen.class, 3000));
		Emulator.key(-4);
		assertTrue(MusicPlayer.volume > 60);
		// Kept so that the lowering is checked against the raised value rather than against 60.
		int raised = MusicPlayer.volume;
		Emulator.key(-3);
		assertTrue(MusicPlayer.volume < raised);
		Emulator.key(-6);
		assertEquals(0, MusicPlayer.volume);
		Emulator.key(-7);
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 3000));
	}

	@Test
	public void helpAndAboutScrollAndReturn() throws Exception {
		for (int item = 4; item <= 5; item++) {
			Emulator.choose(item);
			assertTrue(Emulator.waitForScreen(item == 4 ? OptionsScreen.class : AboutScreen.class, 3000));
			// Help keeps its scrolling text in an inner panel, while the about screen scrolls
			// itself.
			final Object panel = item == 4 ? Emulator.field(Emulator.screen(), "panel") : Emulator.screen();
			Emulator.press(-2);
			final int down = ((Integer) Emulator.field(panel, "textScroll")).intValue();
			// held until well below the top, so that scrolling up has room before it wraps at 120, whatever the font
			assertTrue(Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return ((Integer) Emulator.field(panel, "textScroll")).intValue() < down - 60;
				}
			}, 3000));
			// Holding the other key must make textScroll rise again from its value at the moment
			// of pressing.
			Emulator.press(-1);
			final int up = ((Integer) Emulator.field(panel, "textScroll")).intValue();
			assertTrue(Emulator.waitFor(new Emulator.Condition() {
				public boolean holds() {
					return ((Integer) Emulator.field(panel, "textScroll")).intValue() > up;
				}
			}, 3000));
			Emulator.key(-7);
			assertTrue(Emulator.waitForScreen(MenuScreen.class, 3000));
		}
	}

	@Test
	public void shopSendingFailsAndGoesBack() throws Exception {
		Emulator.choose(2);
		assertTrue(Emulator.waitForScreen(PurchaseScreen.class, 3000));
		PurchaseScreen shop = (PurchaseScreen) Emulator.screen();
		assertEquals(4, shop.selected);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		// Four moves from 4 end on 7, not 8.
		assertEquals(7, shop.selected);
		Emulator.key(-5);
		assertEquals(1, shop.subMode);
		Emulator.key(-6);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return ((Byte) Emulator.field(Emulator.screen(), "state")).byteValue() == 27;
			}
		}, 3000));
		// The first back leaves the sub mode, and the second leaves the shop.
		Emulator.key(-7);
		assertEquals(0, shop.subMode);
		Emulator.key(-7);
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 3000));
	}

	/**
	 * The z prefix keeps this test last under name order, because it ends the MIDlet and no later
	 * test could find a screen.
	 */
	@Test
	public void zExitReturnsThenEndsTheMidlet() throws Exception {
		Emulator.choose(6);
		assertTrue(Emulator.waitForScreen(ExitScreen.class, 3000));
		Emulator.key(-7);
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 3000));
		Emulator.choose(6);
		assertTrue(Emulator.waitForScreen(ExitScreen.class, 3000));
		Emulator.press(-6);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screen() == null;
			}
		}, 3000));
		// Once the app has ended, the MIDlet no longer has an emulator context.
		assertNull(org.microemu.MIDletBridge.getMIDletContext(SudokuApp.instance.midlet));
	}
}
