// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** A conversation that has a screen open right now. */
public class ConversationInfo {
	private final Conversation.ConversationType conversationType;
	private final String targetId;

	private ConversationInfo(Conversation.ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public static ConversationInfo obtain(Conversation.ConversationType conversationType, String targetId) {
		return new ConversationInfo(conversationType, targetId);
	}

	public Conversation.ConversationType getConversationType() { return conversationType; }

	public String getTargetId() { return targetId; }
}
