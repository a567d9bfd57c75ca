// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib;

public class RongCommonDefine {
	/** FRONT: messages older than the given one; BEHIND: newer ones. */
	public enum GetMessageDirection {
		FRONT, BEHIND
	}
}
