package app.game;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;

import J2ME.GameCanvas;
import J2ME.Screen;

/** Runs the real MIDlet in MicroEmulator's headless host, once per test JVM, and feeds it keys. */
final class Emulator {
	interface Condition {
		boolean holds();
	}

	static synchronized void start() throws Exception {
		if (SudokuApp.instance != null) {
			return;
		}
		Thread host = new Thread(new Runnable() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
						"--resizableDevice", "240", "320", "J2ME.MyMIDlet", "--propertiesjad", "src/main/jad/Game.jad" });
			}
		});
		host.setDaemon(true);
		host.start();
		waitFor(new Condition() {
			public boolean holds() {
				return SudokuApp.instance != null && SudokuApp.instance.canvas != null && screen() != null;
			}
		}, 20000);
	}

	/** Runs action on the canvas thread, between two ticks, as the game's own calls run. */
	static void onGameThread(final Runnable action) throws InterruptedException {
		final boolean[] done = { false };
		SudokuApp.instance.canvas.setScreen(new Screen() {
			public void onKey(int keyCode) {
			}

			public void update() {
				if (!done[0]) {
					action.run();
					done[0] = true;
				}
			}

			public void render(javax.microedition.lcdui.Graphics g) {
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return done[0];
			}
		}, 5000);
	}

	static Screen screen() {
		try {
			Field field = GameCanvas.class.getDeclaredField("screen");
			field.setAccessible(true);
			return (Screen) field.get(SudokuApp.instance.canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void press(int keyCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(60);
	}

	/** A press and its release, which the canvas reports as key 1000. */
	static void key(int keyCode) throws InterruptedException {
		press(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(60);
	}

	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Moves the menu's cursor down to item and chooses it. */
	static void choose(int item) throws InterruptedException {
		assertTrue(waitForScreen(MenuScreen.class, 5000));
		while (((Integer) field(screen(), "cursor")).intValue() != item) {
			key(-2);
		}
		key(-5);
	}

	static boolean waitFor(Condition condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
		return true;
	}

	static boolean waitForScreen(final Class type, long millis) throws InterruptedException {
		return waitFor(new Condition() {
			public boolean holds() {
				return type.isInstance(screen());
			}
		}, millis);
	}
}
