package app.game;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import J2ME.GameCanvas;
import J2ME.Screen;

/** Runs the real MIDlet in MicroEmulator's headless host, once per test JVM, and feeds it keys. */
final class Emulator {
	interface Condition {
		boolean holds();
	}

	/** Paints of the canvas so far: the canvas paints once at the end of each tick. */
	private static final AtomicInteger paints = new AtomicInteger();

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
		Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
		context.setAccessible(true);
		((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
				.addDisplayRepaintListener(new DisplayRepaintListener() {
					public void repaintInvoked(MutableImage image) {
						paints.incrementAndGet();
					}
				});
	}

	/**
	 * Waits until the keys sent so far have reached the canvas and it has run a whole tick after them (the
	 * first paint after they arrive may end a tick that began before, the second cannot), or the MIDlet has ended.
	 */
	static void tick() throws InterruptedException {
		final AtomicInteger arrived = new AtomicInteger(-1);
		SudokuApp.instance.midlet.display.callSerially(new Runnable() {
			public void run() {
				arrived.set(paints.get());
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return arrived.get() >= 0 && paints.get() >= arrived.get() + 2
						|| MIDletBridge.getMIDletContext(SudokuApp.instance.midlet) == null;
			}
		}, 10000);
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

	/** Presses a key and holds it for at least a tick. */
	static void press(int keyCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		tick();
	}

	/** A press and its release, which the canvas reports as key 1000, each followed by a tick. */
	static void key(int keyCode) throws InterruptedException {
		press(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		tick();
	}

	/** Presses a key on the title once it takes keys, from its second frame. */
	static void leaveTitle() throws InterruptedException {
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				return ((Integer) field(screen(), "blinkState")).intValue() == -1;
			}
		}, 5000));
		key(53);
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
