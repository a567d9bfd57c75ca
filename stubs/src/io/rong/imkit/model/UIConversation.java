// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/** A conversation as the conversation list shows it. */
public class UIConversation {
	private Conversation.ConversationType conversationType;
	private String conversationTargetId;
	private String conversationSenderId;
	private String uiConversationTitle;
	private Uri iconUrl;
	private MessageContent messageContent;
	private int latestMessageId;
	private long uiConversationTime;
	private int unReadMessageCount;

	/** Title and icon come from the user or group info the app provides. */
	public static UIConversation obtain(Conversation conversation) {
		UIConversation ui = new UIConversation();
		ui.conversationType = conversation.getConversationType();
		ui.conversationTargetId = conversation.getTargetId();
		ui.conversationSenderId = conversation.getSenderUserId();
		ui.messageContent = conversation.getLatestMessage();
		ui.latestMessageId = conversation.getLatestMessageId();
		ui.uiConversationTime = conversation.getSentTime();
		ui.unReadMessageCount = conversation.getUnreadMessageCount();
		if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
			Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
			if (group != null) {
				ui.uiConversationTitle = group.getName();
				ui.iconUrl = group.getPortraitUri();
			}
		} else {
			UserInfo user = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
			if (user != null) {
				ui.uiConversationTitle = user.getName();
				ui.iconUrl = user.getPortraitUri();
			}
		}
		if (ui.uiConversationTitle == null) ui.uiConversationTitle = conversation.getTargetId();
		return ui;
	}

	public Conversation.ConversationType getConversationType() { return conversationType; }
	public String getConversationTargetId() { return conversationTargetId; }
	public String getConversationSenderId() { return conversationSenderId; }
	public String getUIConversationTitle() { return uiConversationTitle; }
	public void setUIConversationTitle(String title) { this.uiConversationTitle = title; }
	public Uri getIconUrl() { return iconUrl; }
	public MessageContent getMessageContent() { return messageContent; }
	public int getLatestMessageId() { return latestMessageId; }
	public long getUIConversationTime() { return uiConversationTime; }
	public int getUnReadMessageCount() { return unReadMessageCount; }
	public void setUnReadMessageCount(int count) { this.unReadMessageCount = count; }
}
