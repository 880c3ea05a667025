package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import com.sensiblemobiles.SpyroTheThief.Assets;

/**
 * The background music: one player for the MIDlet.
 */
public class SoundPlayer implements PlayerListener {
	// 1 while the sound is on
	int soundState;
	public static Player player;
	VolumeControl volumeControl;

	public SoundPlayer(MIDlet midlet) {
		soundState = Assets.soundOn ? 1 : 0;
	}

	// Stops the player when there is one
	public static void stopPlayer(Player player) {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				System.out.println("stop ex ==> " + e);
			}
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		// The player loops by itself
	}
}
