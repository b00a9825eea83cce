package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShellTest {
	@BeforeClass
	public static void toMenu() throws Exception {
		Emulator.start();
		assertTrue(Emulator.waitForScreen(SoundScreen.class, 10000));
		Emulator.key(-6);
		assertTrue(Emulator.waitForScreen(TitleScreen.class, 2000));
		assertEquals("1", new String(SudokuApp.instance.recordStore.readRecord(1)));
		assertEquals(60, MusicPlayer.volume);
		Thread.sleep(200);
		Emulator.key(53);
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 5000));
	}

	@Test
	public void menuOpensHelpAndItsBackKeyReturns() throws Exception {
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		assertTrue(Emulator.waitForScreen(OptionsScreen.class, 2000));
		Emulator.key(-7);
		assertTrue(Emulator.waitForScreen(MenuScreen.class, 3000));
	}
}
