// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A chat message: its kind, chat kind, sender and receiver, body and string attributes.
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Status status = Status.CREATE;

	private final Type type;
	private final String msgId = UUID.randomUUID().toString();
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private MessageBody body;
	private boolean unread;
	private final Map<String, String> attributes = new HashMap<>();

	private EMMessage(Type type) {
		this.type = type;
	}

	/** A message to send, from the signed-in user (none here). */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The receiver: a user or group id. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value != null ? value : defaultValue;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
