// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
// Everything lives in this JVM: one store shared by every user who connects here, with each user's
// conversations kept under that user's id, so a message one user sends shows up in the other
// user's conversation (group messages reach every user of the store). A token is taken to name
// its user: the user id is the text after the last ':' in the token (the whole token when it has no ':').
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.RealTimeLocationType;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.MediaMessageContent;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN(-1, "unknown"),
		PARAMETER_ERROR(33003, "parameter error"),
		RC_NET_UNAVAILABLE(30002, "not connected"),
		RC_MSG_RESP_TIMEOUT(30003, "no answer"),
		NOT_IN_DISCUSSION(21406, "not in discussion"),
		NOT_IN_GROUP(22406, "not in group"),
		FORBIDDEN_IN_GROUP(22408, "forbidden in group"),
		NOT_IN_CHATROOM(23406, "not in chatroom"),
		FORBIDDEN_IN_CHATROOM(23408, "forbidden in chatroom"),
		KICKED_FROM_CHATROOM(23409, "kicked from chatroom"),
		REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),
		RC_MSG_NOT_FOUND(26001, "message not found");

		private final int code;
		private final String msg;

		ErrorCode(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getValue() { return code; }

		public String getMessage() { return msg; }
	}

	public abstract static class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
			CONNECTED(0, "Connect Success."),
			CONNECTING(1, "Connecting"),
			DISCONNECTED(2, "Disconnected"),
			KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
			TOKEN_INCORRECT(31004, "Token incorrect.");

			private final int code;
			private final String msg;

			ConnectionStatus(int code, String msg) {
				this.code = code;
				this.msg = msg;
			}

			public int getValue() { return code; }

			public String getMessage() { return msg; }
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		/** left: how many more messages follow in this batch. */
		boolean onReceived(Message message, int left);
	}

	public interface TypingStatusListener {
	}

	public interface RealTimeLocationListener {
		void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status);

		void onReceiveLocation(double latitude, double longitude, String userId);

		void onReceiveLocationWithType(double latitude, double longitude, RealTimeLocationType type, String userId);

		void onParticipantsJoin(String userId);

		void onParticipantsQuit(String userId);

		void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode);
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode e);

		/** A holder the caller fills in and reads back later. */
		public static class Result<T> {
			public T t;
		}
	}

	public abstract static class OperationCallback extends ResultCallback<Object> {
		public abstract void onSuccess();

		@Override
		public final void onSuccess(Object o) {
			onSuccess();
		}
	}

	/** Reports by message id. */
	public abstract static class SendMessageCallback extends ResultCallback<Integer> {
		public abstract void onError(Integer messageId, ErrorCode e);

		@Override
		public final void onError(ErrorCode e) {
			onError(null, e);
		}
	}

	public abstract static class SendImageMessageCallback {
		public abstract void onAttached(Message message);

		public abstract void onError(Message message, ErrorCode code);

		public abstract void onSuccess(Message message);

		public void onProgress(Message message, int progress) {
		}
	}

	// ---- the store ----

	/** One user's side of one conversation. */
	static final class Conv {
		final Conversation.ConversationType type;
		final String targetId;
		final List<Message> messages = new ArrayList<Message>();
		boolean listed = true;

		Conv(Conversation.ConversationType type, String targetId) {
			this.type = type;
			this.targetId = targetId;
		}

		int unread() {
			int n = 0;
			for (Message m : messages) {
				if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()
						&& (MessageContent.flagOf(m.getContent().getClass()) & MessageTag.ISCOUNTED) != 0) n++;
			}
			return n;
		}
	}

	/** user id -> (type:targetId -> conversation), shared by every client in this JVM. */
	private static final Map<String, Map<String, Conv>> STORE = new LinkedHashMap<String, Map<String, Conv>>();
	/** Messages that reached a user who was not connected, handed over at the next connect. */
	private static final Map<String, List<Message>> PENDING = new HashMap<String, List<Message>>();
	/** Every group message sent, by conversation, so users who connect later still get them. */
	private static final Map<String, List<Message>> GROUP_LOG = new LinkedHashMap<String, List<Message>>();
	/** user id -> ids (UId) of the messages already handed to that user. */
	private static final Map<String, Set<String>> SEEN = new HashMap<String, Set<String>>();
	private static int lastMessageId;

	private static RongIMClient sInstance;
	private static OnReceiveMessageListener sReceiveListener;
	private static ConnectionStatusListener sStatusListener;
	private static Handler sMain;

	private String currentUserId;
	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

	private static synchronized Handler main() {
		if (sMain == null) sMain = new Handler(Looper.getMainLooper());
		return sMain;
	}

	public static synchronized RongIMClient getInstance() {
		if (sInstance == null) sInstance = new RongIMClient();
		return sInstance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		sReceiveListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		sStatusListener = listener;
	}

	/**
	 * The listener is dropped here, so typing status is never reported; the SDK keeps it and calls
	 * it when another user in a conversation starts or stops typing.
	 */
	public static void setTypingStatusListener(TypingStatusListener listener) {
	}

	static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else main().post(r);
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.getName() + ":" + targetId;
	}

	private static Map<String, Conv> convsOf(String userId) {
		Map<String, Conv> map = STORE.get(userId);
		if (map == null) {
			map = new LinkedHashMap<String, Conv>();
			STORE.put(userId, map);
		}
		return map;
	}

	private static Conv conv(String userId, Conversation.ConversationType type, String targetId, boolean create) {
		Map<String, Conv> map = convsOf(userId);
		Conv c = map.get(key(type, targetId));
		if (c == null && create) {
			c = new Conv(type, targetId);
			map.put(key(type, targetId), c);
		}
		return c;
	}

	private Map<String, Conv> mine() {
		return currentUserId == null ? new LinkedHashMap<String, Conv>() : convsOf(currentUserId);
	}

	private static <T> void success(final ResultCallback<T> cb, final T value) {
		if (cb != null) runOnMain(new Runnable() { public void run() { cb.onSuccess(value); } });
	}

	private static void error(final ResultCallback<?> cb, final ErrorCode e) {
		if (cb != null) runOnMain(new Runnable() { public void run() { cb.onError(e); } });
	}

	// ---- connection ----

	/** The user a token names: the text after its last ':'. */
	public static String userIdOfToken(String token) {
		if (TextUtils.isEmpty(token)) return null;
		int i = token.lastIndexOf(':');
		return i < 0 ? token : token.substring(i + 1);
	}

	/**
	 * No server checks the token: any token whose text gives a non-empty user id connects at once,
	 * and the SDK's database-open and error callbacks never fire. The SDK sends the token to its
	 * server, which can reject it.
	 */
	public void connect(String token, final ConnectCallback callback) {
		final String userId = userIdOfToken(token);
		if (TextUtils.isEmpty(userId)) {
			setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
			if (callback != null) runOnMain(new Runnable() { public void run() { callback.onTokenIncorrect(); } });
			return;
		}
		List<Message> pending;
		synchronized (STORE) {
			currentUserId = userId;
			convsOf(userId);
			List<Message> catchUp = new ArrayList<Message>();
			for (List<Message> log : GROUP_LOG.values()) {
				for (Message m : log) handTo(userId, m, catchUp);
			}
			pending = PENDING.remove(userId);
			if (pending == null) pending = new ArrayList<Message>();
			pending.addAll(catchUp);
		}
		setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		success(callback, userId);
		for (int i = 0; i < pending.size(); i++) notifyReceived(pending.get(i), pending.size() - 1 - i);
	}

	public void logout() {
		currentUserId = null;
		setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	private void setStatus(final ConnectionStatusListener.ConnectionStatus s) {
		status = s;
		if (sStatusListener != null) runOnMain(new Runnable() { public void run() { sStatusListener.onChanged(s); } });
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	private void notifyReceived(final Message message, final int left) {
		runOnMain(new Runnable() {
			public void run() {
				if (sReceiveListener != null) sReceiveListener.onReceived(message, left);
			}
		});
	}

	// ---- sending ----

	private static synchronized int nextId() {
		return ++lastMessageId;
	}

	/**
	 * Stores a new outgoing message in the sender's conversation (status SENDING); a message that
	 * already has its id there is sent again: it takes the place of its stored row.
	 */
	private Message attach(Message message) {
		synchronized (STORE) {
			Conv c = conv(currentUserId, message.getConversationType(), message.getTargetId(), true);
			int at = c.messages.indexOf(findMine(message.getMessageId()));
			if (at < 0) message.setMessageId(nextId());
			message.setMessageDirection(Message.MessageDirection.SEND);
			message.setSenderUserId(currentUserId);
			message.setSentTime(System.currentTimeMillis());
			message.setSentStatus(Message.SentStatus.SENDING);
			if (message.getUId() == null) message.setUId(UUID.randomUUID().toString());
			c.listed = true;
			if (at < 0) c.messages.add(message);
			else c.messages.set(at, message);
		}
		return message;
	}

	/**
	 * Marks the message sent and puts a copy in each recipient's conversation: the target user of
	 * a private message; for a group, every user of this store (users who connect later get the
	 * group's earlier messages when they connect).
	 */
	private void deliver(Message message) {
		List<Message> forCurrent = new ArrayList<Message>();
		synchronized (STORE) {
			message.setSentStatus(Message.SentStatus.SENT);
			if (isShared(message.getConversationType())) {
				String k = key(message.getConversationType(), message.getTargetId());
				List<Message> log = GROUP_LOG.get(k);
				if (log == null) {
					log = new ArrayList<Message>();
					GROUP_LOG.put(k, log);
				}
				log.add(message);
				for (String r : new ArrayList<String>(STORE.keySet())) handTo(r, message, forCurrent);
			} else {
				handTo(message.getTargetId(), message, forCurrent);
			}
		}
		for (int i = 0; i < forCurrent.size(); i++) notifyReceived(forCurrent.get(i), forCurrent.size() - 1 - i);
	}

	private static boolean isShared(Conversation.ConversationType type) {
		return type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION
				|| type == Conversation.ConversationType.CHATROOM;
	}

	/** Stores the recipient's copy once; it waits in PENDING unless the recipient is the current user. */
	private void handTo(String r, Message message, List<Message> forCurrent) {
		if (r == null || r.equals(message.getSenderUserId())) return;
		Set<String> seen = SEEN.get(r);
		if (seen == null) {
			seen = new HashSet<String>();
			SEEN.put(r, seen);
		}
		if (!seen.add(message.getUId())) return;
		Conversation.ConversationType type = message.getConversationType();
		String target = isShared(type) ? message.getTargetId() : message.getSenderUserId();
		Message copy = copyOf(message);
		copy.setMessageId(nextId());
		copy.setTargetId(target);
		copy.setMessageDirection(Message.MessageDirection.RECEIVE);
		copy.setReceivedStatus(new Message.ReceivedStatus(0));
		copy.setReceivedTime(System.currentTimeMillis());
		Conv c = conv(r, type, target, true);
		c.listed = true;
		c.messages.add(copy);
		if (r.equals(currentUserId)) {
			forCurrent.add(copy);
		} else {
			List<Message> p = PENDING.get(r);
			if (p == null) {
				p = new ArrayList<Message>();
				PENDING.put(r, p);
			}
			p.add(copy);
		}
	}

	private static Message copyOf(Message m) {
		Message c = Message.obtain(m.getTargetId(), m.getConversationType(), m.getContent());
		c.setSenderUserId(m.getSenderUserId());
		c.setSentTime(m.getSentTime());
		c.setSentStatus(m.getSentStatus());
		c.setExtra(m.getExtra());
		c.setUId(m.getUId());
		return c;
	}

	private boolean connected() {
		return currentUserId != null && status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
	}

	/**
	 * pushContent and pushData are ignored. The SDK uses them for the push notification shown to
	 * recipients who are offline; here an offline recipient's copy just waits in PENDING until
	 * that user connects.
	 */
	public void sendMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
		if (currentUserId == null) {
			message.setSentStatus(Message.SentStatus.FAILED);
			if (callback != null) runOnMain(new Runnable() { public void run() { callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE); } });
			return;
		}
		attach(message);
		if (callback != null) runOnMain(new Runnable() { public void run() { callback.onAttached(message); } });
		if (!connected()) {
			message.setSentStatus(Message.SentStatus.FAILED);
			if (callback != null) runOnMain(new Runnable() { public void run() { callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE); } });
			return;
		}
		deliver(message);
		if (callback != null) runOnMain(new Runnable() { public void run() { callback.onSuccess(message); } });
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
		sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
	}

	/** Without an upload server the local file stands as the served one. */
	public void sendMediaMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMediaMessageCallback callback) {
		if (message.getContent() instanceof MediaMessageContent) {
			MediaMessageContent media = (MediaMessageContent) message.getContent();
			if (media.getMediaUrl() == null) media.setMediaUrl(media.getLocalPath());
			if (media instanceof FileMessage) ((FileMessage) media).setFileUrl(media.getMediaUrl());
		}
		sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
			public void onAttached(Message m) {
				if (callback != null) callback.onAttached(m);
			}

			public void onSuccess(Message m) {
				if (callback != null) {
					// Progress is reported once, as 100, after the send has already succeeded. The
					// SDK reports progress step by step while it uploads the file.
					callback.onProgress(m, 100);
					callback.onSuccess(m);
				}
			}

			public void onError(Message m, ErrorCode e) {
				if (callback != null) callback.onError(m, e);
			}
		});
	}

	/** The caller uploads the file and reports through the uploader; the message goes out on success(). */
	public void sendMediaMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
		if (currentUserId == null) {
			message.setSentStatus(Message.SentStatus.FAILED);
			if (callback != null) runOnMain(new Runnable() { public void run() { callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE); } });
			return;
		}
		attach(message);
		final IRongCallback.MediaMessageUploader uploader = new IRongCallback.MediaMessageUploader() {
			public void update(final int progress) {
				if (callback != null) runOnMain(new Runnable() { public void run() { callback.onProgress(message, progress); } });
			}

			public void success(android.net.Uri uri) {
				if (message.getContent() instanceof MediaMessageContent) ((MediaMessageContent) message.getContent()).setMediaUrl(uri);
				if (message.getContent() instanceof FileMessage) ((FileMessage) message.getContent()).setFileUrl(uri);
				if (!connected()) {
					error();
					return;
				}
				deliver(message);
				if (callback != null) runOnMain(new Runnable() { public void run() { callback.onSuccess(message); } });
			}

			public void error() {
				message.setSentStatus(Message.SentStatus.FAILED);
				if (callback != null) runOnMain(new Runnable() { public void run() { callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE); } });
			}

			public void cancel() {
				message.setSentStatus(Message.SentStatus.CANCELED);
				if (callback != null) runOnMain(new Runnable() { public void run() { callback.onCanceled(message); } });
			}
		};
		if (callback != null) runOnMain(new Runnable() { public void run() { callback.onAttached(message, uploader); } });
	}

	/**
	 * Nothing is sent and no other user learns of the request; the callback just reports success.
	 * The SDK sends a read-receipt request to the other members of the conversation.
	 */
	public void sendReadReceiptRequest(Message message, OperationCallback callback) {
		success(callback, null);
	}

	public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
		Message m = findMine(messageId);
		if (m != null) m.setSentStatus(sentStatus);
		success(callback, m != null);
	}

	/** Puts a message into the current user's conversation without sending it. */
	public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content, ResultCallback<Message> callback) {
		if (currentUserId == null) {
			error(callback, ErrorCode.RC_NET_UNAVAILABLE);
			return null;
		}
		Message m = Message.obtain(targetId, type, content);
		synchronized (STORE) {
			m.setMessageId(nextId());
			m.setSenderUserId(senderUserId);
			boolean mineSent = senderUserId == null || senderUserId.equals(currentUserId);
			m.setMessageDirection(mineSent ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
			m.setSentStatus(Message.SentStatus.SENT);
			m.setReceivedStatus(new Message.ReceivedStatus(1));
			m.setSentTime(System.currentTimeMillis());
			m.setReceivedTime(m.getSentTime());
			m.setUId(UUID.randomUUID().toString());
			Conv c = conv(currentUserId, type, targetId, true);
			c.listed = true;
			c.messages.add(m);
		}
		success(callback, m);
		return m;
	}

	public Message insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId, Message.ReceivedStatus receivedStatus, MessageContent content, ResultCallback<Message> callback) {
		if (currentUserId == null) {
			error(callback, ErrorCode.RC_NET_UNAVAILABLE);
			return null;
		}
		Message m = Message.obtain(targetId, type, content);
		synchronized (STORE) {
			m.setMessageId(nextId());
			m.setSenderUserId(senderUserId);
			m.setMessageDirection(Message.MessageDirection.RECEIVE);
			m.setReceivedStatus(receivedStatus == null ? new Message.ReceivedStatus(0) : receivedStatus);
			m.setSentStatus(Message.SentStatus.SENT);
			m.setSentTime(System.currentTimeMillis());
			m.setReceivedTime(m.getSentTime());
			m.setUId(UUID.randomUUID().toString());
			Conv c = conv(currentUserId, type, targetId, true);
			c.listed = true;
			c.messages.add(m);
		}
		success(callback, m);
		return m;
	}

	/** Replaces the message (every copy of it) with a recall notice; returns the notice. */
	public io.rong.message.RecallNotificationMessage recallMessage(Message message) {
		// The recall takes effect at once on every copy in this JVM, including other users'
		// copies, and gives no error when the message was never sent. The SDK asks the server to
		// recall the message and can refuse.
		io.rong.message.RecallNotificationMessage notice = new io.rong.message.RecallNotificationMessage(currentUserId, System.currentTimeMillis(), message.getObjectName());
		synchronized (STORE) {
			for (Map<String, Conv> convs : STORE.values()) {
				for (Conv c : convs.values()) {
					for (Message m : c.messages) {
						if (m.getMessageId() == message.getMessageId() || (message.getUId() != null && message.getUId().equals(m.getUId()))) m.setContent(notice);
					}
				}
			}
		}
		message.setContent(notice);
		return notice;
	}

	// ---- reading ----

	private Message findMine(int messageId) {
		synchronized (STORE) {
			for (Conv c : mine().values()) {
				for (Message m : c.messages) {
					if (m.getMessageId() == messageId) return m;
				}
			}
		}
		return null;
	}

	private Conversation toConversation(Conv c) {
		Conversation conversation = new Conversation();
		conversation.setConversationType(c.type);
		conversation.setTargetId(c.targetId);
		conversation.setUnreadMessageCount(c.unread());
		if (!c.messages.isEmpty()) {
			Message last = c.messages.get(c.messages.size() - 1);
			conversation.setLatestMessage(last.getContent());
			conversation.setLatestMessageId(last.getMessageId());
			conversation.setObjectName(last.getObjectName());
			conversation.setSenderUserId(last.getSenderUserId());
			conversation.setSentTime(last.getSentTime());
			conversation.setReceivedTime(last.getReceivedTime());
		}
		return conversation;
	}

	/** The current user's conversations, newest first. */
	public List<Conversation> getConversationList(Conversation.ConversationType... types) {
		List<Conversation> list = new ArrayList<Conversation>();
		synchronized (STORE) {
			for (Conv c : mine().values()) {
				if (!c.listed) continue;
				if (types != null && types.length > 0) {
					boolean wanted = false;
					for (Conversation.ConversationType t : types) wanted |= t == c.type;
					if (!wanted) continue;
				}
				list.add(toConversation(c));
			}
		}
		Collections.sort(list, new Comparator<Conversation>() {
			public int compare(Conversation a, Conversation b) {
				return Long.compare(b.getSentTime(), a.getSentTime());
			}
		});
		return list;
	}

	public void getConversationList(ResultCallback<List<Conversation>> callback) {
		success(callback, getConversationList());
	}

	public Conversation getConversation(Conversation.ConversationType type, String targetId) {
		synchronized (STORE) {
			Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
			return c == null ? null : toConversation(c);
		}
	}

	public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
		success(callback, getConversation(type, targetId));
	}

	public boolean removeConversation(Conversation.ConversationType type, String targetId) {
		synchronized (STORE) {
			Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
			if (c == null) return false;
			c.listed = false;
			return true;
		}
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		success(callback, removeConversation(type, targetId));
	}

	/** The newest count messages of a conversation, newest first. */
	public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
		List<Message> list = new ArrayList<Message>();
		synchronized (STORE) {
			Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
			if (c != null) {
				for (int i = c.messages.size() - 1; i >= 0 && list.size() < count; i--) list.add(c.messages.get(i));
			}
		}
		return list;
	}

	public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
		success(callback, getLatestMessages(type, targetId, count));
	}

	/** Messages older than oldestMessageId (all when it is -1 or 0), newest first. */
	public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
		return getHistoryMessages(type, targetId, null, oldestMessageId, count, RongCommonDefine.GetMessageDirection.FRONT);
	}

	/** FRONT: older than the given message, newest first; BEHIND: newer, oldest first. objectName null means any type. */
	public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, int baseMessageId, int count, RongCommonDefine.GetMessageDirection direction) {
		List<Message> list = new ArrayList<Message>();
		synchronized (STORE) {
			Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
			if (c == null) return list;
			if (direction == RongCommonDefine.GetMessageDirection.FRONT) {
				for (int i = c.messages.size() - 1; i >= 0 && list.size() < count; i--) {
					Message m = c.messages.get(i);
					if (baseMessageId > 0 && m.getMessageId() >= baseMessageId) continue;
					if (objectName == null || objectName.equals(m.getObjectName())) list.add(m);
				}
			} else {
				for (int i = 0; i < c.messages.size() && list.size() < count; i++) {
					Message m = c.messages.get(i);
					if (m.getMessageId() <= baseMessageId) continue;
					if (objectName == null || objectName.equals(m.getObjectName())) list.add(m);
				}
			}
		}
		return list;
	}

	public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, int baseMessageId, int count, RongCommonDefine.GetMessageDirection direction, ResultCallback<List<Message>> callback) {
		success(callback, getHistoryMessages(type, targetId, objectName, baseMessageId, count, direction));
	}

	public boolean deleteMessages(int[] messageIds) {
		boolean any = false;
		synchronized (STORE) {
			for (Conv c : mine().values()) {
				for (Iterator<Message> it = c.messages.iterator(); it.hasNext(); ) {
					int id = it.next().getMessageId();
					for (int d : messageIds) {
						if (d == id) {
							it.remove();
							any = true;
							break;
						}
					}
				}
			}
		}
		return any;
	}

	public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
		success(callback, deleteMessages(messageIds));
	}

	/** Clears every message of the conversation. */
	public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		boolean done = false;
		synchronized (STORE) {
			Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
			if (c != null) {
				c.messages.clear();
				done = true;
			}
		}
		success(callback, done);
	}

	/**
	 * Only the current user's local copies are removed, matched by message id, and the callback
	 * always reports success. The SDK deletes the messages on the server as well.
	 */
	public void deleteRemoteMessages(Conversation.ConversationType type, String targetId, Message[] messages, OperationCallback callback) {
		int[] ids = new int[messages == null ? 0 : messages.length];
		for (int i = 0; i < ids.length; i++) ids[i] = messages[i].getMessageId();
		deleteMessages(ids);
		success(callback, null);
	}

	public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		synchronized (STORE) {
			Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
			if (c == null) return false;
			for (Message m : c.messages) {
				if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) m.getReceivedStatus().setRead();
			}
			return true;
		}
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		success(callback, clearMessagesUnreadStatus(type, targetId));
	}

	public int getUnreadCount(Conversation.ConversationType type, String targetId) {
		synchronized (STORE) {
			Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
			return c == null ? 0 : c.unread();
		}
	}

	public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
		success(callback, getUnreadCount(type, targetId));
	}

	public int getTotalUnreadCount() {
		int n = 0;
		synchronized (STORE) {
			for (Conv c : mine().values()) {
				if (c.listed) n += c.unread();
			}
		}
		return n;
	}

	public void getTotalUnreadCount(ResultCallback<Integer> callback) {
		success(callback, getTotalUnreadCount());
	}

	/** Conversations of the given types holding messages of the given object names whose text contains keyword. */
	public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames, ResultCallback<List<SearchConversationResult>> callback) {
		List<SearchConversationResult> results = new ArrayList<SearchConversationResult>();
		if (TextUtils.isEmpty(keyword)) {
			success(callback, results);
			return;
		}
		String needle = keyword.toLowerCase(Locale.ROOT);
		synchronized (STORE) {
			for (Conv c : mine().values()) {
				boolean typeOk = types == null || types.length == 0;
				if (types != null) for (Conversation.ConversationType t : types) typeOk |= t == c.type;
				if (!typeOk) continue;
				int matches = 0;
				for (Message m : c.messages) {
					if (objectNames != null && objectNames.length > 0) {
						boolean nameOk = false;
						for (String n : objectNames) nameOk |= n.equals(m.getObjectName());
						if (!nameOk) continue;
					}
					String word = m.getContent() == null ? null : m.getContent().getSearchableWord();
					if (word != null && word.toLowerCase(Locale.ROOT).contains(needle)) matches++;
				}
				if (matches > 0) {
					SearchConversationResult r = new SearchConversationResult();
					r.setConversation(toConversation(c));
					r.setMatchCount(matches);
					results.add(r);
				}
			}
		}
		success(callback, results);
	}

	/** Messages of one conversation whose text contains keyword, newest first; beginTime 0 means from the newest. */
	public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime, ResultCallback<List<Message>> callback) {
		List<Message> list = new ArrayList<Message>();
		if (!TextUtils.isEmpty(keyword)) {
			String needle = keyword.toLowerCase(Locale.ROOT);
			synchronized (STORE) {
				Conv c = currentUserId == null ? null : conv(currentUserId, type, targetId, false);
				for (int i = c == null ? -1 : c.messages.size() - 1; i >= 0 && (count <= 0 || list.size() < count); i--) {
					Message m = c.messages.get(i);
					if (beginTime > 0 && m.getSentTime() >= beginTime) continue;
					String word = m.getContent() == null ? null : m.getContent().getSearchableWord();
					if (word != null && word.toLowerCase(Locale.ROOT).contains(needle)) list.add(m);
				}
			}
		}
		success(callback, list);
	}

	// ---- real-time location: a device service, not available here ----

	public RealTimeLocationConstant.RealTimeLocationErrorCode getRealTimeLocation(Conversation.ConversationType type, String targetId) {
		// The result is always RC_REAL_TIME_LOCATION_NOT_INIT, so location sharing never starts
		// here. The SDK starts a location-sharing session for the conversation.
		return RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_NOT_INIT;
	}

	public RealTimeLocationConstant.RealTimeLocationStatus getRealTimeLocationCurrentState(Conversation.ConversationType type, String targetId) {
		// The state is always idle, whatever was asked before. The SDK reports the session's real
		// state.
		return RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE;
	}

	/**
	 * The listener is dropped, so its location, participant and error callbacks are never called.
	 */
	public void addRealTimeLocationListener(Conversation.ConversationType type, String targetId, RealTimeLocationListener listener) {
	}

	/**
	 * This does nothing, since no session ever starts; the SDK leaves the location-sharing session
	 * and tells the other participants.
	 */
	public void quitRealTimeLocation(Conversation.ConversationType type, String targetId) {
	}
}
