// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

	public enum MessageDirection {
		SEND(1), RECEIVE(2);

		private final int value;

		MessageDirection(int value) { this.value = value; }

		public int getValue() { return value; }
	}

	public enum SentStatus {
		SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60), CANCELED(70);

		private final int value;

		SentStatus(int value) { this.value = value; }

		public int getValue() { return value; }
	}

	/** Bit flags: 1 read, 2 listened, 4 downloaded. */
	public static class ReceivedStatus {
		private int flag;

		public ReceivedStatus(int flag) { this.flag = flag; }

		public int getFlag() { return flag; }

		public boolean isRead() { return (flag & 1) == 1; }

		/**
		 * Only the read bit has accessors here. The SDK's ReceivedStatus also offers
		 * isListened/setListened and isDownload/setDownload for the other bits.
		 */
		public void setRead() { flag |= 1; }


	}

	private Conversation.ConversationType conversationType;
	private String targetId;
	private int messageId;
	private MessageDirection messageDirection;
	private String senderUserId;
	private ReceivedStatus receivedStatus = new ReceivedStatus(0);
	private SentStatus sentStatus;
	private long receivedTime;
	private long sentTime;
	private String objectName;
	private MessageContent content;
	private String extra;
	private String uId;
	private ReadReceiptInfo readReceiptInfo;

	public Message() {
	}

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.conversationType = type;
		m.setContent(content);
		return m;
	}

	public Conversation.ConversationType getConversationType() { return conversationType; }
	public void setConversationType(Conversation.ConversationType conversationType) { this.conversationType = conversationType; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
	public int getMessageId() { return messageId; }
	public void setMessageId(int messageId) { this.messageId = messageId; }
	public MessageDirection getMessageDirection() { return messageDirection; }
	public void setMessageDirection(MessageDirection messageDirection) { this.messageDirection = messageDirection; }
	public String getSenderUserId() { return senderUserId; }
	public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
	public ReceivedStatus getReceivedStatus() { return receivedStatus; }
	public void setReceivedStatus(ReceivedStatus receivedStatus) { this.receivedStatus = receivedStatus; }
	public SentStatus getSentStatus() { return sentStatus; }
	public void setSentStatus(SentStatus sentStatus) { this.sentStatus = sentStatus; }
	public long getReceivedTime() { return receivedTime; }
	public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
	public long getSentTime() { return sentTime; }
	public void setSentTime(long sentTime) { this.sentTime = sentTime; }
	public String getObjectName() { return objectName; }
	public void setObjectName(String objectName) { this.objectName = objectName; }
	public MessageContent getContent() { return content; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }
	public String getUId() { return uId; }
	public void setUId(String uId) { this.uId = uId; }
	public ReadReceiptInfo getReadReceiptInfo() { return readReceiptInfo; }
	public void setReadReceiptInfo(ReadReceiptInfo readReceiptInfo) { this.readReceiptInfo = readReceiptInfo; }

	public void setContent(MessageContent content) {
		this.content = content;
		if (content != null) {
			this.objectName = MessageContent.objectNameOf(content.getClass());
		}
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
		dest.writeString(targetId);
		dest.writeInt(messageId);
		dest.writeInt(messageDirection == null ? -1 : messageDirection.ordinal());
		dest.writeString(senderUserId);
		dest.writeInt(receivedStatus == null ? 0 : receivedStatus.getFlag());
		dest.writeInt(sentStatus == null ? -1 : sentStatus.ordinal());
		dest.writeLong(receivedTime);
		dest.writeLong(sentTime);
		dest.writeString(objectName);
		dest.writeParcelable(content, flags);
		dest.writeString(extra);
		dest.writeString(uId);
	}

	public static final Creator<Message> CREATOR = new Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			Message m = new Message();
			int t = in.readInt();
			m.conversationType = t < 0 ? null : Conversation.ConversationType.values()[t];
			m.targetId = in.readString();
			m.messageId = in.readInt();
			int d = in.readInt();
			m.messageDirection = d < 0 ? null : MessageDirection.values()[d];
			m.senderUserId = in.readString();
			m.receivedStatus = new ReceivedStatus(in.readInt());
			int s = in.readInt();
			m.sentStatus = s < 0 ? null : SentStatus.values()[s];
			m.receivedTime = in.readLong();
			m.sentTime = in.readLong();
			m.objectName = in.readString();
			m.content = in.readParcelable(Message.class.getClassLoader());
			m.extra = in.readString();
			m.uId = in.readString();
			return m;
		}

		@Override
		public Message[] newArray(int size) { return new Message[size]; }
	};
}
