// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The messages of one chat, oldest first. All are in memory, so none waits to be loaded.
 */
public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat
	}

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<>(messages);
	}

	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}

	public synchronized void removeMessage(String msgId) {
		for (Iterator<EMMessage> it = messages.iterator(); it.hasNext(); ) {
			if (it.next().getMsgId().equals(msgId)) {
				it.remove();
			}
		}
	}

	/** Loads up to pageSize older messages than startMsgId; all are loaded already, so none. */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<>();
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<>();
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}

	synchronized EMMessage find(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	synchronized void clear() {
		messages.clear();
	}
}
