// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversation implements Parcelable {

	public enum ConversationType {
		NONE(0, "none"), PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"),
		CHATROOM(4, "chatroom"), CUSTOMER_SERVICE(5, "customer_service"), SYSTEM(6, "system"),
		APP_PUBLIC_SERVICE(7, "app_public_service"), PUBLIC_SERVICE(8, "public_service");

		private final int value;
		private final String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() { return value; }

		public String getName() { return name; }

		public static ConversationType setValue(int code) {
			for (ConversationType t : values()) {
				if (t.value == code) return t;
			}
			return PRIVATE;
		}
	}

	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB(0), NOTIFY(1);

		private final int value;

		ConversationNotificationStatus(int value) { this.value = value; }

		public int getValue() { return value; }
	}

	public enum PublicServiceType {
		UNKNOWN(0), APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8);

		private final int value;

		PublicServiceType(int value) { this.value = value; }

		public int getValue() { return value; }

		public static PublicServiceType setValue(int code) {
			for (PublicServiceType t : values()) {
				if (t.value == code) return t;
			}
			return UNKNOWN;
		}
	}

	/**
	 * Holds only these fields. The SDK's Conversation also carries a title, a portrait url, a
	 * draft, a top flag and a notification status.
	 */
	private ConversationType conversationType;
	private String targetId;
	private int unreadMessageCount;
	private int latestMessageId;
	private MessageContent latestMessage;
	private String objectName;
	private String senderUserId;
	private long receivedTime;
	private long sentTime;

	public Conversation() {
	}

	public ConversationType getConversationType() { return conversationType; }
	public void setConversationType(ConversationType conversationType) { this.conversationType = conversationType; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
	public int getUnreadMessageCount() { return unreadMessageCount; }
	public void setUnreadMessageCount(int unreadMessageCount) { this.unreadMessageCount = unreadMessageCount; }
	public int getLatestMessageId() { return latestMessageId; }
	public void setLatestMessageId(int latestMessageId) { this.latestMessageId = latestMessageId; }
	public MessageContent getLatestMessage() { return latestMessage; }
	public void setLatestMessage(MessageContent latestMessage) { this.latestMessage = latestMessage; }
	public String getObjectName() { return objectName; }
	public void setObjectName(String objectName) { this.objectName = objectName; }
	public String getSenderUserId() { return senderUserId; }
	public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
	public long getReceivedTime() { return receivedTime; }
	public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
	public long getSentTime() { return sentTime; }
	public void setSentTime(long sentTime) { this.sentTime = sentTime; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
		dest.writeString(targetId);
		dest.writeInt(unreadMessageCount);
		dest.writeInt(latestMessageId);
		dest.writeParcelable(latestMessage, flags);
		dest.writeString(objectName);
		dest.writeString(senderUserId);
		dest.writeLong(receivedTime);
		dest.writeLong(sentTime);
	}

	public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
		@Override
		public Conversation createFromParcel(Parcel in) {
			Conversation c = new Conversation();
			int t = in.readInt();
			c.conversationType = t < 0 ? null : ConversationType.values()[t];
			c.targetId = in.readString();
			c.unreadMessageCount = in.readInt();
			c.latestMessageId = in.readInt();
			c.latestMessage = in.readParcelable(MessageContent.class.getClassLoader());
			c.objectName = in.readString();
			c.senderUserId = in.readString();
			c.receivedTime = in.readLong();
			c.sentTime = in.readLong();
			return c;
		}

		@Override
		public Conversation[] newArray(int size) { return new Conversation[size]; }
	};
}
