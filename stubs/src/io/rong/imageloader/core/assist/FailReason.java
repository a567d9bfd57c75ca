// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imageloader.core.assist;

/** Why a picture failed to load (handed on from Universal Image Loader). */
public class FailReason {
	private final com.nostra13.universalimageloader.core.assist.FailReason reason;

	public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
		this.reason = reason;
	}

	public Throwable getCause() {
		return reason == null ? null : reason.getCause();
	}
}
