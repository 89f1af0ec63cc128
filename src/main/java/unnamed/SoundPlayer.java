/*
 * A single, lazily created instance loads three WAV resources into players at construction,
 * realizing and prefetching each and setting volume 100 where a VolumeControl exists, so each play
 * call only starts its player. Indices follow soundFiles: 0 shot, 1 fall, 2 break.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private String[] soundFiles = { "/shot.wav", "/fall.wav", "/break.wav" };

	private Player[] players;
	private static SoundPlayer instance;

	public static SoundPlayer getInstance() {
		if (instance == null)
			instance = new SoundPlayer();

		return instance;
	}

	private SoundPlayer() {
		// One try wraps the whole loop, so a failed resource stops loading and leaves later
		// players null; play calls on those print the exception.
		try {
			players = new Player[soundFiles.length];

			for (int index = 0; index < players.length; index++) {
				players[index] = Manager.createPlayer(getClass()
						.getResourceAsStream(soundFiles[index]), "audio/x-wav");
				players[index].realize();

				VolumeControl volume = (VolumeControl) players[index]
						.getControl("VolumeControl");
				if (volume != null)
					volume.setLevel(100);

				players[index].prefetch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void playFall() {
		try {
			players[1].start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void playShot() {
		try {
			players[0].start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void playBreak() {
		try {
			players[2].start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stopAll() {
		for (int index = 0; index < players.length; index++) {
			// Each stop has its own try so one failure does not skip the remaining players.
			try {
				players[index].stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
