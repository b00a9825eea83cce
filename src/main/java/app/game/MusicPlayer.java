/*
 * Plays one MIDI resource at a time through a single shared Player. play() loads a track only when
 * none is loaded or a different index is requested, and stops and releases the old player first.
 * applyVolume() pushes the static volume level to a VolumeControl that stays cached until stop()
 * clears it.
 */
package app.game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// MIDI music playback singleton
public final class MusicPlayer {
	/**
	 * Taken from the current player; stop() clears it so the next applyVolume() fetches the
	 * control of the newly created player.
	 */
	private static VolumeControl volumeControl;
	private Player player = null;
	public static byte volume = 60;
	public int trackIndex;
	private String[] trackPaths = { "/music/menu.mid", "/music/cg.mid", "/music/zd1.mid", "/music/boss1.mid",
			"/music/siwang.mid", "/music/logo.mid" };
	public static int currentTrack;
	private static MusicPlayer instance;

	public MusicPlayer() {
		new Random();
		currentTrack = 2;
	}

	private void loadTrack(int idx) {
		try {
			player = Manager.createPlayer(this.getClass().getResourceAsStream(trackPaths[idx]), "audio/midi");
			player.prefetch();
			// Track index 4 plays once; every other track loops without end (loop count -1). Load
			// errors are swallowed, which leaves player null.
			if (idx != 4) {
				player.setLoopCount(-1);
			}
			applyVolume();
			trackIndex = 0;
			currentTrack = idx;
		} catch (IOException e) {
		} catch (MediaException e) {
		}
	}

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public final void play(int idx) {
		// A volume of zero or less skips playback entirely, but a track that is already playing
		// keeps playing.
		if (volume <= 0) return;
		try {
			if (player == null) {
				loadTrack(idx);
				trackIndex = idx;
			} else if (trackIndex != idx) {
				stop();
				loadTrack(idx);
				trackIndex = idx;
			}
			player.start();
		} catch (Exception e) {
		}
	}

	public final void stop() {
		try {
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
				volumeControl = null;
			}
		} catch (Exception e) {
		}
	}

	public final void applyVolume() {
		if (player == null) return;
		if (volumeControl == null) {
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(volume);
		} else {
			volumeControl.setLevel(volume);
		}
	}
}
