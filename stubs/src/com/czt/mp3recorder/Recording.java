// Stand-in for the MP3Recorder library (com.czt.mp3recorder, not served here): the recording the two
// recorder classes share. The microphone is recorded with android.media.MediaRecorder (AAC in the file
// the app names), as the library's MP3 encoder is not available.
package com.czt.mp3recorder;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

final class Recording {

	private final File file;
	private MediaRecorder recorder;
	private long startedAt;

	Recording(File file) {
		this.file = file;
	}

	boolean isRecording() {
		return recorder != null;
	}

	void start() throws IOException {
		if (recorder != null) {
			return;
		}
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			r.setOutputFile(file.getAbsolutePath());
			r.prepare();
			r.start();
		} catch (IOException | RuntimeException e) {
			r.release();
			throw e;
		}
		recorder = r;
		startedAt = SystemClock.elapsedRealtime();
	}

	/** Elapsed whole seconds of the running recording. */
	int seconds() {
		return recorder == null ? 0 : (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
	}

	/** Stops; returns the recorded whole seconds. */
	int stop() {
		if (recorder == null) {
			return 0;
		}
		int seconds = seconds();
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped too soon after starting: nothing usable was recorded
			seconds = 0;
		} finally {
			recorder.release();
			recorder = null;
		}
		return seconds;
	}

	String path() {
		return file.getAbsolutePath();
	}
}
