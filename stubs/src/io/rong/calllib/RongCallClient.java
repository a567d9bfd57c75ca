// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.calllib;

/** Audio/video calls are a device service: no call is ever in progress here. */
public class RongCallClient {
	private static RongCallClient sInstance;

	public static synchronized RongCallClient getInstance() {
		if (sInstance == null) sInstance = new RongCallClient();
		return sInstance;
	}

	public RongCallSession getCallSession() {
		return null;
	}
}
