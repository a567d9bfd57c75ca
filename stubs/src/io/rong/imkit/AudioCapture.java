// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

/** Captures sound for the level display; the microphone is a device part, so nothing is captured here. */
public class AudioCapture {
	private final int type;
	private final int size;
	private boolean running;

	public AudioCapture(int type, int size) {
		this.type = type;
		this.size = size;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public void release() {
		running = false;
	}
}
