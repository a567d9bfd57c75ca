// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
	/** Called when "@" is typed in a group's input box; true when the app picks the member itself. */
	boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
