// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.model;

import android.text.SpannableStringBuilder;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/** A message as the message list shows it: the stored Message plus display state. */
public class UIMessage {
	private Message message;
	private int progress;
	private SpannableStringBuilder textMessageContent;
	private UserInfo userInfo;

	public static UIMessage obtain(Message message) {
		UIMessage ui = new UIMessage();
		ui.message = message;
		return ui;
	}

	public Message getMessage() { return message; }
	public void setMessage(Message message) { this.message = message; }

	public int getMessageId() { return message.getMessageId(); }
	public String getTargetId() { return message.getTargetId(); }
	public Conversation.ConversationType getConversationType() { return message.getConversationType(); }
	public Message.MessageDirection getMessageDirection() { return message.getMessageDirection(); }
	public String getSenderUserId() { return message.getSenderUserId(); }
	public MessageContent getContent() { return message.getContent(); }
	public void setContent(MessageContent content) { message.setContent(content); }
	public Message.SentStatus getSentStatus() { return message.getSentStatus(); }
	public void setSentStatus(Message.SentStatus status) { message.setSentStatus(status); }
	public Message.ReceivedStatus getReceivedStatus() { return message.getReceivedStatus(); }
	public long getSentTime() { return message.getSentTime(); }
	public long getReceivedTime() { return message.getReceivedTime(); }
	public String getObjectName() { return message.getObjectName(); }
	public String getExtra() { return message.getExtra(); }
	public String getUId() { return message.getUId(); }

	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }

	/** The sender: the UserInfo the message carries, else the cached one. */
	public UserInfo getUserInfo() {
		if (userInfo != null) return userInfo;
		if (message.getContent() != null && message.getContent().getUserInfo() != null) return message.getContent().getUserInfo();
		return RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
	}

	public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }

	/** The text of a TextMessage, kept for display. */
	public SpannableStringBuilder getTextMessageContent() {
		if (textMessageContent == null && message.getContent() instanceof TextMessage) {
			String text = ((TextMessage) message.getContent()).getContent();
			textMessageContent = new SpannableStringBuilder(text == null ? "" : text);
		}
		return textMessageContent;
	}

	public void setTextMessageContent(SpannableStringBuilder content) { this.textMessageContent = content; }
}
