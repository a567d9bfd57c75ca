// Stand-in for the MP3Recorder library (com.czt.mp3recorder, not served here): only the members this app calls.
// The microphone is recorded with android.media.MediaRecorder (AAC in the given file), as the library's MP3
// encoder is not available.
package com.czt.mp3recorder;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Records into a file. When stopped it sends MSG_REC_STOPPED, then MSG_FILE_SAVED whose obj is a map of
 * "audiolen" (the seconds recorded, as a string; "0" when too short) and "audiopath".
 */
public class MP3Recorder {

	public static final int MSG_REC_STOPPED = 1;
	public static final int MSG_FILE_SAVED = 2;

	private final Recording recording;
	private final Handler handler;

	public MP3Recorder(File file, Handler handler) {
		this.recording = new Recording(file);
		this.handler = handler;
	}

	/** Starts recording. */
	public void start() throws IOException {
		recording.start();
	}

	/** Stops recording and reports the file. */
	public void stop() throws IOException {
		if (!recording.isRecording()) {
			return;
		}
		int seconds = recording.stop();
		handler.sendEmptyMessage(MSG_REC_STOPPED);
		Map<String, Object> info = new HashMap<>();
		info.put("audiolen", String.valueOf(seconds));
		info.put("audiopath", recording.path());
		Message msg = handler.obtainMessage(MSG_FILE_SAVED, info);
		handler.sendMessage(msg);
	}

	/** Whether it is recording. */
	public boolean isRecording() {
		return recording.isRecording();
	}
}
