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

	private LogoScreen menuScreen;
	private SoundScreen levelSelectScreen;
	private TitleScreen titleScreen;
	MenuScreen gameScreen;
	private SettingsScreen helpScreen;
	private OptionsScreen settingsScreen;
	private AboutScreen aboutScreen;
	public GameScreen resultScreen;
	public SudokuBoard board;

	public GameCanvas canvas;
	private Display display;
	MyMIDlet midlet;

	public PurchaseScreen selectScreen;
	public boolean ready;
	public MusicPlayer manager;
	public RecordStorage recordStore;
	public GameState progress;
	public int screenCode;
	private ExitScreen scoreScreen;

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

		// A missing store is created with five records of "0", so later reads of records 1, 2, 4
		// and 5 always find data.
		if (recordStoreExists("NHJT")) {
			recordStore = new RecordStorage("NHJT");
		} else {
			try {
				RecordStore.deleteRecordStore("NHJT");
			} catch (RecordStoreException e) {
			}

			recordStore = new RecordStorage("NHJT");
			String default_value = "0";
			recordStore.addRecord(default_value.getBytes(), 0, default_value.getBytes().length);
			default_value = "0";
			recordStore.addRecord(default_value.getBytes(), 0, default_value.getBytes().length);
			default_value = "0";
			recordStore.addRecord(default_value.getBytes(), 0, default_value.getBytes().length);
			default_value = "0";
			recordStore.addRecord(default_value.getBytes(), 0, default_value.getBytes().length);
			default_value = "0";
			recordStore.addRecord(default_value.getBytes(), 0, default_value.getBytes().length);
		}

		byte[] savedMusic = recordStore.readRecord(1);
		// Any stored value other than "0" turns music on.
		if (!new String(savedMusic, 0, savedMusic.length).equals("0")) {
			GameState.musicOn = true;
		}

		byte[] savedColor = recordStore.readRecord(2);
		// Any stored value other than "0" turns sound on.
		if (!new String(savedColor, 0, savedColor.length).equals("0")) {
			GameState.soundOn = true;
		}

		progress = new GameState();
		board = new SudokuBoard();

		try {
			byte[] savedVibrate = recordStore.readRecord(4);
			// A record holding "0" means nothing is saved; otherwise it holds three ints and a UTF
			// string, read in that order.
			if (!new String(savedVibrate, 0, savedVibrate.length).equals("0")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(savedVibrate);
				DataInputStream dis = new DataInputStream(bais);
				instance.progress.unlockedLevel = dis.readInt();
				instance.progress.unlockedStage = dis.readInt();
				instance.progress.unlockedScore = dis.readInt();
				instance.progress.playerName = dis.readUTF();
				dis.close();
				bais.close();
			}

			byte[] savedScore = recordStore.readRecord(5);
			if (!new String(savedScore, 0, savedScore.length).equals("0")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(savedScore);
				DataInputStream dis = new DataInputStream(bais);
				instance.progress.bestLevel = dis.readInt();
				instance.progress.bestStage = dis.readInt();
				instance.progress.bestScore = dis.readInt();
				instance.progress.playerTag = dis.readUTF();
				dis.close();
				bais.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		manager = MusicPlayer.getInstance();
		showScreen(0);
	}

	public final void showScreen(int screenType) {
		switch (screenType) {
			case 0:
				menuScreen = new LogoScreen();
				canvas.setScreen(menuScreen);
				break;
			case 1:
				menuScreen = null;
				levelSelectScreen = new SoundScreen();
				canvas.setScreen(levelSelectScreen);
				break;
			case 2:
				levelSelectScreen = null;
				titleScreen = new TitleScreen();
				canvas.setScreen(titleScreen);
				break;
			case 3:
				// Entering the menu drops the other screens, and the menu is built and its music
				// started only the first time.
				titleScreen = null;
				resultScreen = null;
				helpScreen = null;
				settingsScreen = null;
				aboutScreen = null;
				resultScreen = null;
				if (gameScreen == null) {
					gameScreen = new MenuScreen();
					instance.manager.play(0);
				}
				canvas.setScreen(gameScreen);
				break;
			case 4:
				if (settingsScreen == null) {
					settingsScreen = new OptionsScreen();
				}
				canvas.setScreen(settingsScreen);
				break;
			case 5:
				if (aboutScreen == null) {
					aboutScreen = new AboutScreen();
				}
				canvas.setScreen(aboutScreen);
				break;
			case 6:
				helpScreen = new SettingsScreen();
				canvas.setScreen(helpScreen);
				break;
			case 7:
				gameScreen = null;
				helpScreen = null;
				settingsScreen = null;
				aboutScreen = null;
				helpScreen = null;
				// The game screen is built, and music stopped, only when none exists yet.
				if (resultScreen == null) {
					instance.manager.stop();
					resultScreen = new GameScreen();
				}
				canvas.setScreen(resultScreen);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			default:
				break;
			case 12:
				scoreScreen = new ExitScreen();
				canvas.setScreen(scoreScreen);
				break;
			case 13:
				if (selectScreen == null) {
					selectScreen = new PurchaseScreen();
				}
				canvas.setScreen(selectScreen);
				break;
		}
	}

	private static boolean recordStoreExists(String name) {
		boolean exists = true;
		RecordStore store = null;
		try {
			// Only a not-found error marks the store as missing; any other error still counts it
			// as present.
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
