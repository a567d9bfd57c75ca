// Stand-in for the MP3Recorder library (com.czt.mp3recorder, not served here): only the members this app calls.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.czt.mp3recorder;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one recording file; the listener hears when it has played to the end.
 */
public class MP3Player {

	/** Told when playback reaches the end. */
	public interface OnCompleteListener {
		void onComplete(MediaPlayer mediaPlayer);
	}

	private final String path;
	private final OnCompleteListener listener;
	private MediaPlayer player;

	public MP3Player(String path, OnCompleteListener listener) {
		this.path = path;
		this.listener = listener;
	}

	/** Starts playing. */
	public void start() throws IOException {
		stop();
		final MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				if (listener != null) {
					listener.onComplete(mediaPlayer);
				}
				stop();
			}
		});
		mp.prepare();
		mp.start();
		player = mp;
	}

	/** Stops playing. */
	public void stop() {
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
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}
}
