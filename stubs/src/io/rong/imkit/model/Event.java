// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/** Objects posted on RongContext's event bus. */
public class Event {

	/** A conversation was taken off the current user's list. */
	public static class ConversationRemoveEvent {
	}

	public static class FileMessageEvent {
		private final Message message;
		private final int progress;
		private final int callbackType;
		private final RongIMClient.ErrorCode errorCode;

		public FileMessageEvent(Message message, int progress, int callbackType, RongIMClient.ErrorCode errorCode) {
			this.message = message;
			this.progress = progress;
			this.callbackType = callbackType;
			this.errorCode = errorCode;
		}

		public Message getMessage() { return message; }
		public int getProgress() { return progress; }
		public RongIMClient.ErrorCode getErrorCode() { return errorCode; }
	}

	public static class OnMessageSendErrorEvent {
		private final Message message;
		private final RongIMClient.ErrorCode errorCode;

		public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
			this.message = message;
			this.errorCode = errorCode;
		}

		public Message getMessage() { return message; }
		public RongIMClient.ErrorCode getErrorCode() { return errorCode; }
	}

	public static class OnReceiveMessageProgressEvent {
		private Message message;
		private int progress;

		public OnReceiveMessageProgressEvent() {
		}

		public Message getMessage() { return message; }
		public void setMessage(Message message) { this.message = message; }
		public int getProgress() { return progress; }
		public void setProgress(int progress) { this.progress = progress; }
	}
}
