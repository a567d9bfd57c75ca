// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.calllib;

public class RongCallCommon {
	public enum CallMediaType {
		AUDIO, VIDEO
	}
}
