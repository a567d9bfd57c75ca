// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob;

/**
 * Something that happened in the IM: what (event) and about what (data, e.g. the message).
 */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage,
		EventOfflineMessage,
		EventDeliveryAck,
		EventReadAck
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
