// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.calllib;

/** A call in progress; activeTime is when it was answered (0 while ringing). */
public class RongCallSession {
	private long activeTime;

	public long getActiveTime() { return activeTime; }
}
