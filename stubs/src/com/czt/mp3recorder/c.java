// Stand-in for the MP3Recorder library (com.czt.mp3recorder, not served here): only the members this app calls.
// The app names this class only by its obfuscated name.
package com.czt.mp3recorder;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recording file; the listener hears when it has played to the end.
 */
public class c {

	/** Told when playback reaches the end. */
	public interface a_2 {
		void onComplete(MediaPlayer mediaPlayer);
	}

	private final String path;
	private final a_2 listener;
	private MediaPlayer player;

	public c(String path, a_2 listener) {
		this.path = path;
		this.listener = listener;
	}

	/** Starts playing. */
	public void b() throws IOException {
		c();
		final MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (listener != null) {
					listener.onComplete(mediaPlayer);
				}
				c();
			}
		});
		mp.prepare();
		mp.start();
		player = mp;
	}

	/** Stops playing. */
	public void c() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException ignored) {
				// already stopped
			}
			player.release();
			player = null;
		}
	}

	/** Whether it is playing. */
	public boolean d() {
		return player != null && player.isPlaying();
	}
}
