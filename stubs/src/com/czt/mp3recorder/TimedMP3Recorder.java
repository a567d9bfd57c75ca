// Stand-in for the MP3Recorder library (com.czt.mp3recorder, not served here): only the members this app calls.
// The microphone is recorded with android.media.MediaRecorder (AAC in the given file), as the library's MP3
// encoder is not available.
// The app's build names this class only by an obfuscated name; the name here is taken from its use.
package com.czt.mp3recorder;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Records into a file, telling the handler: what 0 each second with the elapsed seconds in arg1, what 1
 * when recording has ended (the file is at getFilePath()), what 1000 when recording could not start.
 */
public class TimedMP3Recorder {

	private static final int MSG_TIME = 0;
	private static final int MSG_STOPPED = 1;
	private static final int MSG_FAILED = 1000;

	private final Recording recording;
	private final Handler handler;
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (recording.isRecording()) {
				handler.obtainMessage(MSG_TIME, recording.seconds(), 0).sendToTarget();
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimedMP3Recorder(File file, Handler handler) {
		this.recording = new Recording(file);
		this.handler = handler;
	}

	/** Starts recording. */
	public void start() {
		try {
			recording.start();
			handler.postDelayed(ticker, 1000);
		} catch (IOException | RuntimeException e) {
			handler.sendEmptyMessage(MSG_FAILED);
		}
	}

	/** Stops recording. */
	public void stop() throws IOException {
		if (!recording.isRecording()) {
			return;
		}
		handler.removeCallbacks(ticker);
		handler.obtainMessage(MSG_TIME, recording.seconds(), 0).sendToTarget();
		recording.stop();
		handler.sendEmptyMessage(MSG_STOPPED);
	}

	/** Whether it is recording. */
	public boolean isRecording() {
		return recording.isRecording();
	}

	/** The recording's file path. */
	public String getFilePath() {
		return recording.path();
	}
}
