// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.chat;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversations, by user or group id (made when first asked for), and the screens listening for IM
 * events.
 */
public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<>();
	private final List<EMEventListener> listeners = new ArrayList<>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		return getConversation(username);
	}

	/** A message of any conversation, by id, or null. */
	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.find(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Removes every message of the conversation. */
	public synchronized boolean clearConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation != null) {
			conversation.clear();
		}
		return true;
	}

	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}
}
