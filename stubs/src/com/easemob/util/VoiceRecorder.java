// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.util;

import android.os.Handler;

/**
 * Records voice messages; none is being recorded unless started.
 */
public class VoiceRecorder {

	private final Handler handler;
	private boolean recording;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public boolean isRecording() {
		return recording;
	}

	/** Drops the recording under way. */
	public void discardRecording() {
		recording = false;
	}
}
