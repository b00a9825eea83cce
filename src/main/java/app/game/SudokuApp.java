/*
 * Starts the game and switches between its screens. The constructor stores itself in the static
 * instance, starts the canvas thread, and opens or seeds the record store. It then loads the
 * music, sound, saved-game and best-score data into a fresh GameState and shows screen 0. Other
 * classes reach the board, the progress and the music player through that instance. showScreen
 * swaps the canvas's current screen by a numeric code.
 */
package app.game;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SudokuApp {
	public static SudokuApp instance = null;

	private LogoScreen logoScreen;
	private SoundScreen soundScreen;
	private TitleScreen titleScreen;
	MenuScreen menuScreen;
	private SettingsScreen settingsScreen;
	private OptionsScreen helpScreen;
	private AboutScreen aboutScreen;
	public GameScreen gameScreen;
	public SudokuBoard board;

	public GameCanvas canvas;
	private Display display;
	MyMIDlet midlet;

	public PurchaseScreen purchaseScreen;
	public boolean musicEnabled;
	public MusicPlayer musicPlayer;
	public RecordStorage recordStore;
	public GameState progress;
	public int screenCode;
	private ExitScreen exitScreen;

	public SudokuApp(MyMIDlet midlet) {
		this.midlet = midlet;

		instance = this;
		if (display == null) {
			display = midlet.display;
		}

		if (canvas == null) {
			canvas = new GameCanvas();
			display.setCurrent(canvas);
			new Thread(canvas).start();
		}

		// A missing store is created with five "0" records, and "0" is the marker the reads below
		// treat as nothing saved. So records 1 and 2 start as off, and records 4 and 5 start as
		// empty.
		if (recordStoreExists("NHJT")) {
			recordStore = new RecordStorage("NHJT");
		} else {
			try {
				RecordStore.deleteRecordStore("NHJT");
			} catch (RecordStoreException e) {
			}

			recordStore = new RecordStorage("NHJT");
			String defaultValue = "0";
			recordStore.addRecord(defaultValue.getBytes(), 0, defaultValue.getBytes().length);
			recordStore.addRecord(defaultValue.getBytes(), 0, defaultValue.getBytes().length);
			recordStore.addRecord(defaultValue.getBytes(), 0, defaultValue.getBytes().length);
			recordStore.addRecord(defaultValue.getBytes(), 0, defaultValue.getBytes().length);
			recordStore.addRecord(defaultValue.getBytes(), 0, defaultValue.getBytes().length);
		}

		// Record 1 holds the music flag and record 2 the sound flag. Any content other than "0"
		// turns the static flag on, while "0" leaves it at its default.
		byte[] savedMusic = recordStore.readRecord(1);
		if (!new String(savedMusic, 0, savedMusic.length).equals("0")) {
			GameState.musicOn = true;
		}

		byte[] savedSound = recordStore.readRecord(2);
		if (!new String(savedSound, 0, savedSound.length).equals("0")) {
			GameState.soundOn = true;
		}

		progress = new GameState();
		board = new SudokuBoard();

		// Records 4 and 5 each hold three ints and a UTF string, read in that order. A malformed
		// record throws, and its stack trace is printed. Any fields not yet read keep their
		// defaults, so a bad record 4 also skips record 5.
		try {
			byte[] savedGame = recordStore.readRecord(4);
			if (!new String(savedGame, 0, savedGame.length).equals("0")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(savedGame);
				DataInputStream dis = new DataInputStream(bais);
				instance.progress.savedLevel = dis.readInt();
				instance.progress.savedLives = dis.readInt();
				instance.progress.savedScore = dis.readInt();
				instance.progress.playerName = dis.readUTF();
				dis.close();
				bais.close();
			}

			byte[] savedBest = recordStore.readRecord(5);
			if (!new String(savedBest, 0, savedBest.length).equals("0")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(savedBest);
				DataInputStream dis = new DataInputStream(bais);
				instance.progress.bestLevel = dis.readInt();
				instance.progress.bestKills = dis.readInt();
				instance.progress.bestScore = dis.readInt();
				instance.progress.playerTag = dis.readUTF();
				dis.close();
				bais.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		musicPlayer = MusicPlayer.getInstance();
		showScreen(0);
	}

	/**
	 * The codes are: 0 logo, 1 sound, 2 title, 3 menu, 4 options, 5 about, 6 settings, 7 game, 12
	 * exit and 13 purchase. Codes 8 to 11 and unknown codes change nothing. The logo, sound,
	 * title, settings and exit screens are rebuilt on each call. The menu, options, about, game
	 * and purchase screens are reused while still referenced.
	 */
	public final void showScreen(int screenType) {
		switch (screenType) {
			case 0:
				logoScreen = new LogoScreen();
				canvas.setScreen(logoScreen);
				break;
			case 1:
				logoScreen = null;
				soundScreen = new SoundScreen();
				canvas.setScreen(soundScreen);
				break;
			case 2:
				soundScreen = null;
				titleScreen = new TitleScreen();
				canvas.setScreen(titleScreen);
				break;
			case 3:
				titleScreen = null;
				gameScreen = null;
				settingsScreen = null;
				helpScreen = null;
				aboutScreen = null;
				gameScreen = null;
				// Menu music starts only when a new menu is built. Code 7 drops the menu, so
				// coming back from a game builds a new menu and starts the music again.
				if (menuScreen == null) {
					menuScreen = new MenuScreen();
					instance.musicPlayer.play(0);
				}
				canvas.setScreen(menuScreen);
				break;
			case 4:
				if (helpScreen == null) {
					helpScreen = new OptionsScreen();
				}
				canvas.setScreen(helpScreen);
				break;
			case 5:
				if (aboutScreen == null) {
					aboutScreen = new AboutScreen();
				}
				canvas.setScreen(aboutScreen);
				break;
			case 6:
				settingsScreen = new SettingsScreen();
				canvas.setScreen(settingsScreen);
				break;
			case 7:
				menuScreen = null;
				settingsScreen = null;
				helpScreen = null;
				aboutScreen = null;
				settingsScreen = null;
				if (gameScreen == null) {
					instance.musicPlayer.stop();
					gameScreen = new GameScreen();
				}
				canvas.setScreen(gameScreen);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			default:
				break;
			case 12:
				exitScreen = new ExitScreen();
				canvas.setScreen(exitScreen);
				break;
			case 13:
				if (purchaseScreen == null) {
					purchaseScreen = new PurchaseScreen();
				}
				canvas.setScreen(purchaseScreen);
				break;
		}
	}

	/**
	 * Opens the store without creating it, to test whether it is there. Only a not-found error
	 * gives false, so any other failure still reports the store as existing. Errors while closing
	 * it are ignored, including the case where nothing was opened.
	 */
	private static boolean recordStoreExists(String name) {
		boolean exists = true;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
		} catch (RecordStoreNotFoundException ex) {
			exists = false;
		} catch (Exception e) {
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		return exists;
	}

}
