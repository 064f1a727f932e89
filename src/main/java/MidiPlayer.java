/*
 * Wraps one MIDI player loaded from a classpath resource. loadMidi realizes and prefetches it with
 * a loop count. play starts it at a volume taken from volumeLevel, or releases it when enabled is
 * false. close releases it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	Player player;
	VolumeControl volumeControl; //kontrolna glasnoce
	boolean enabled;
	int volumeLevel = 2;
	int[] levelTracks = {1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 3, 3, 3, 3, 3, 4, 4};

	public final void loadMidi(String path, int loopCount) {
		try {
			this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
			this.player.realize();
			this.player.prefetch();
			// Under the media API, -1 loops forever.
			this.player.setLoopCount(loopCount);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public final void play() {
		if (null != this.player) {
			if (this.enabled) {
				try {
					// VolumeControl levels run 0 to 100, so the default volumeLevel 2 gives 100.
					this.volumeControl.setLevel(this.volumeLevel * 50);
					this.player.start();
				} catch (MediaException err) {
				}
			} else {
				// With enabled false, play releases the player rather than starting it.
				this.close();
			}
		}
	}

	public final void close() {
		if (null != this.player) {
			this.player.close();
			this.player = null;
			this.volumeControl = null;
			System.gc();
		}
	}
}
