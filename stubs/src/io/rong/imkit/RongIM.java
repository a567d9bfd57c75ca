// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

/**
 * The UI kit's entry point. It sends through RongIMClient's in-process store, runs the app's
 * send listener around each send, and posts every sent or received Message (and each connection
 * status) on RongContext's event bus so open screens refresh.
 */
public class RongIM {
	private static RongIM sInstance;
	private static RongIMClient.OnReceiveMessageListener sReceiveListener;
	private static RongIMClient.ConnectionStatusListener sStatusListener;
	private IGroupMembersProvider groupMembersProvider;
	private final Map<String, Discussion> discussions = new HashMap<String, Discussion>();
	private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<String, Conversation.ConversationNotificationStatus>();

	public enum SentMessageErrorCode {
		UNKNOWN(-1), NOT_IN_DISCUSSION(21406), NOT_IN_GROUP(22406), FORBIDDEN_IN_GROUP(22408),
		NOT_IN_CHATROOM(23406), REJECTED_BY_BLACKLIST(405), NOT_FOLLOWED(29106);

		private final int code;

		SentMessageErrorCode(int code) { this.code = code; }

		public int getValue() { return code; }

		public static SentMessageErrorCode setValue(int code) {
			for (SentMessageErrorCode c : values()) {
				if (c.code == code) return c;
			}
			return UNKNOWN;
		}
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	public interface OnSendMessageListener {
		/** May change the message; returning null cancels the send. */
		Message onSend(Message message);

		/** errorCode is null when the message went out. */
		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);

		boolean onConversationClick(Context context, View view, UIConversation conversation);
	}

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String msg);
		}
	}

	public interface IGroupMemberCallback {
		void onGetGroupMembersResult(List<UserInfo> members);
	}

	public interface IGroupMembersProvider {
		void getGroupMembers(String groupId, IGroupMemberCallback callback);
	}

	public interface RequestPermissionsListener {
		void onPermissionRequest(String[] permissions, int requestCode);
	}

	public static synchronized RongIM getInstance() {
		if (sInstance == null) sInstance = new RongIM();
		return sInstance;
	}

	public static void init(Context context) {
		RongContext.init(context);
		getInstance();
		RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			public boolean onReceived(Message message, int left) {
				boolean handled = sReceiveListener != null && sReceiveListener.onReceived(message, left);
				RongContext.getInstance().getEventBus().post(message);
				return handled;
			}
		});
		RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
			public void onChanged(ConnectionStatus status) {
				if (sStatusListener != null) sStatusListener.onChanged(status);
				RongContext.getInstance().getEventBus().post(status);
			}
		});
	}

	/** Message types the app adds: they are told apart by their @MessageTag. */
	public static void registerMessageType(Class<? extends MessageContent> type) {
	}

	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		RongContext.getInstance().registerMessageTemplate(provider);
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.getInstance().connect(token, callback);
		return RongIMClient.getInstance();
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		sReceiveListener = listener;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		sStatusListener = listener;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		RongContext.getInstance().setConversationBehaviorListener(listener);
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		RongContext.getInstance().setConversationListBehaviorListener(listener);
	}

	public static void setLocationProvider(LocationProvider provider) {
		RongContext.getInstance().setLocationProvider(provider);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		// isCacheUserInfo is ignored in this stub, while the kit uses it to decide whether the
		// provider's results are cached.
		RongUserInfoManager.getInstance().setUserInfoProvider(provider);
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		// isCacheGroupInfo is ignored in this stub, while the kit uses it to decide whether the
		// provider's results are cached.
		RongUserInfoManager.getInstance().setGroupInfoProvider(provider);
	}

	public void setMessageAttachedUserInfo(boolean state) {
		RongContext.getInstance().setUserInfoAttachedState(state);
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		RongContext.getInstance().setOnSendMessageListener(listener);
	}

	public void setGroupMembersProvider(IGroupMembersProvider provider) {
		groupMembersProvider = provider;
	}

	public IGroupMembersProvider getGroupMembersProvider() {
		return groupMembersProvider;
	}

	public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return RongIMClient.getInstance().getCurrentConnectionStatus();
	}

	public String getCurrentUserId() {
		return RongIMClient.getInstance().getCurrentUserId();
	}

	/** Difference between server and local clock; they are the same clock here. */
	public long getDeltaTime() {
		return 0;
	}

	/** The current user's own info, as shown on their messages. */
	public void setCurrentUserInfo(UserInfo info) {
		RongUserInfoManager.getInstance().setUserInfo(info);
	}

	/** Whether new messages of the conversation should alert (kept per current user). */
	public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus status, RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		// In this stub the status is kept only in this instance's map, keyed by current user, type
		// name and target, and the callback runs before the method returns; the kit saves it
		// through the IM client and answers later.
		notificationStatus.put(getCurrentUserId() + "/" + type.getName() + ":" + targetId, status);
		if (callback != null) callback.onSuccess(status);
	}

	/** Open lists and chats redraw with the name. */
	public void refreshUserInfoCache(UserInfo info) {
		RongUserInfoManager.getInstance().setUserInfo(info);
		if (info != null) RongContext.getInstance().getEventBus().post(info);
	}

	public void refreshGroupInfoCache(Group group) {
		RongUserInfoManager.getInstance().setGroupInfo(group);
	}

	public void refreshDiscussionCache(Discussion discussion) {
		if (discussion != null) discussions.put(discussion.getId(), discussion);
	}

	public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
		// This stub finds only discussions passed to refreshDiscussionCache and otherwise fails
		// with NOT_IN_DISCUSSION, where the kit fetches an unknown discussion from the server.
		Discussion d = discussions.get(discussionId);
		if (callback == null) return;
		if (d != null) callback.onSuccess(d);
		else callback.onError(RongIMClient.ErrorCode.NOT_IN_DISCUSSION);
	}

	// ---- sending: the app's send listener runs before and after each message ----

	private Message beforeSend(Message message) {
		OnSendMessageListener listener = RongContext.getInstance().getOnSendMessageListener();
		if (listener != null) message = listener.onSend(message);
		if (message == null) return null;
		MessageContent content = message.getContent();
		if (RongContext.getInstance().getUserInfoAttachedState() && content != null && content.getUserInfo() == null) {
			content.setUserInfo(RongContext.getInstance().getCurrentUserInfo());
		}
		return message;
	}

	private void afterSend(Message message, RongIMClient.ErrorCode errorCode) {
		OnSendMessageListener listener = RongContext.getInstance().getOnSendMessageListener();
		if (listener != null) listener.onSent(message, errorCode == null ? null : SentMessageErrorCode.setValue(errorCode.getValue()));
		RongContext.getInstance().getEventBus().post(message);
	}

	public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
		final Message m = beforeSend(message);
		if (m == null) return;
		RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
			public void onAttached(Message msg) {
				RongContext.getInstance().getEventBus().post(msg);
				if (callback != null) callback.onAttached(msg);
			}

			public void onSuccess(Message msg) {
				afterSend(msg, null);
				if (callback != null) callback.onSuccess(msg);
			}

			public void onError(Message msg, RongIMClient.ErrorCode e) {
				afterSend(msg, e);
				if (callback != null) callback.onError(msg, e);
			}
		});
	}

	public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMediaMessageCallback callback) {
		sendMediaMessage(message, pushContent, pushData, callback);
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {
		sendMessage(type, targetId, content, pushContent, pushData, callback, null);
	}

	/** callback hears by message id; resultCallback gets the stored message as soon as it is stored. */
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, final RongIMClient.SendMessageCallback callback, final RongIMClient.ResultCallback<Message> resultCallback) {
		sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, new IRongCallback.ISendMessageCallback() {
			public void onAttached(Message msg) {
				if (resultCallback != null) resultCallback.onSuccess(msg);
			}

			public void onSuccess(Message msg) {
				if (callback != null) callback.onSuccess(msg.getMessageId());
			}

			public void onError(Message msg, RongIMClient.ErrorCode e) {
				if (callback != null) callback.onError(msg.getMessageId(), e);
			}
		});
	}

	public void sendLocationMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
		sendMessage(message, pushContent, pushData, callback);
	}

	/** Without an upload server the local picture stands as the remote one. */
	public void sendImageMessage(Message message, String pushContent, String pushData, final RongIMClient.SendImageMessageCallback callback) {
		if (message.getContent() instanceof ImageMessage) {
			ImageMessage image = (ImageMessage) message.getContent();
			if (image.getRemoteUri() == null) image.setRemoteUri(image.getLocalUri());
		}
		sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
			public void onAttached(Message msg) {
				if (callback != null) callback.onAttached(msg);
			}

			public void onSuccess(Message msg) {
				if (callback != null) {
					// This stub reports progress only once, as 100 just before success, where the
					// kit reports the upload's progress as it goes.
					callback.onProgress(msg, 100);
					callback.onSuccess(msg);
				}
			}

			public void onError(Message msg, RongIMClient.ErrorCode e) {
				if (callback != null) callback.onError(msg, e);
			}
		});
	}

	public void sendMediaMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMediaMessageCallback callback) {
		final Message m = beforeSend(message);
		if (m == null) return;
		RongIMClient.getInstance().sendMediaMessage(m, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
			public void onAttached(Message msg) {
				RongContext.getInstance().getEventBus().post(msg);
				if (callback != null) callback.onAttached(msg);
			}

			public void onProgress(Message msg, int progress) {
				if (callback != null) callback.onProgress(msg, progress);
			}

			public void onCanceled(Message msg) {
				if (callback != null) callback.onCanceled(msg);
			}

			public void onSuccess(Message msg) {
				afterSend(msg, null);
				if (callback != null) callback.onSuccess(msg);
			}

			public void onError(Message msg, RongIMClient.ErrorCode e) {
				afterSend(msg, e);
				if (callback != null) callback.onError(msg, e);
			}
		});
	}

	public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content, RongIMClient.ResultCallback<Message> callback) {
		Message m = RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, callback);
		if (m != null) RongContext.getInstance().getEventBus().post(m);
	}

	public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
		Message m = RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, null);
		if (m != null) RongContext.getInstance().getEventBus().post(m);
		return m;
	}

	public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId, Message.ReceivedStatus receivedStatus, MessageContent content, RongIMClient.ResultCallback<Message> callback) {
		Message m = RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, callback);
		if (m != null) RongContext.getInstance().getEventBus().post(m);
	}

	public void recallMessage(Message message) {
		RongIMClient.getInstance().recallMessage(message);
		RongContext.getInstance().getEventBus().post(message);
	}

	// ---- reading ----

	public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
		RongIMClient.getInstance().getConversation(type, targetId, callback);
	}

	public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, RongIMClient.ResultCallback<List<Message>> callback) {
		RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
	}

	public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().deleteMessages(messageIds, callback);
	}

	public void deleteMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().deleteMessages(type, targetId, callback);
	}

	public void deleteRemoteMessages(Conversation.ConversationType type, String targetId, Message[] messages, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().deleteRemoteMessages(type, targetId, messages, callback);
		for (Message m : messages) RongContext.getInstance().getEventBus().post(m);
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().removeConversation(type, targetId, callback);
		RongContext.getInstance().getEventBus().post(new Event.ConversationRemoveEvent());
	}

	public void getUnreadCount(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Integer> callback) {
		RongIMClient.getInstance().getUnreadCount(type, targetId, callback);
	}

	public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
		RongIMClient.getInstance().getTotalUnreadCount(callback);
	}

	// ---- screens: started with rong://<package>/... Uris, as the app's manifest expects ----

	private static Uri.Builder base(Context context) {
		return Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon();
	}

	private static void view(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		view(context, base(context).appendPath("conversation").appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build());
	}

	/** fixedMsgSentTime: the message time the screen should scroll to. */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, long fixedMsgSentTime) {
		view(context, base(context).appendPath("conversation").appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title)
				.appendQueryParameter("fixedMsgSentTime", String.valueOf(fixedMsgSentTime)).build());
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	public void startCustomerServiceChat(Context context, String customerServiceId, String title, CSCustomServiceInfo info) {
		// This stub drops the CSCustomServiceInfo argument, while the kit puts it on the Intent
		// for the conversation screen.
		startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
	}

	public void startPublicServiceProfile(Context context, Conversation.ConversationType type, String targetId) {
		view(context, base(context).appendPath("publicServiceProfile").appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).build());
	}
}
