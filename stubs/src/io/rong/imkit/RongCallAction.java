// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

public enum RongCallAction {
	ACTION_OUTGOING_CALL("ACTION_OUTGOING_CALL"), ACTION_INCOMING_CALL("ACTION_INCOMING_CALL"),
	ACTION_ADD_MEMBER("ACTION_ADD_MEMBER"), ACTION_RESUME_CALL("ACTION_RESUME_CALL");

	private final String name;

	RongCallAction(String name) { this.name = name; }

	public String getName() { return name; }
}
