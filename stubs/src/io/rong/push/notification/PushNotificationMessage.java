// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

/** What a notification about a message carries. */
public class PushNotificationMessage implements Parcelable {
	private RongPushClient.ConversationType conversationType;
	private String targetId;
	private String targetUserName;
	private String senderId;
	private String senderName;
	private String objectName;
	private String pushContent;
	private String pushData;
	private String pushFlag;

	public PushNotificationMessage() {
	}

	public RongPushClient.ConversationType getConversationType() { return conversationType; }
	public void setConversationType(RongPushClient.ConversationType conversationType) { this.conversationType = conversationType; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
	public String getTargetUserName() { return targetUserName; }
	public void setTargetUserName(String targetUserName) { this.targetUserName = targetUserName; }
	public String getSenderId() { return senderId; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public String getSenderName() { return senderName; }
	public void setSenderName(String senderName) { this.senderName = senderName; }
	public String getObjectName() { return objectName; }
	public void setObjectName(String objectName) { this.objectName = objectName; }
	public String getPushContent() { return pushContent; }
	public void setPushContent(String pushContent) { this.pushContent = pushContent; }
	public String getPushData() { return pushData; }
	public void setPushData(String pushData) { this.pushData = pushData; }
	public String getPushFlag() { return pushFlag; }
	public void setPushFlag(String pushFlag) { this.pushFlag = pushFlag; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
		dest.writeString(targetId);
		dest.writeString(targetUserName);
		dest.writeString(senderId);
		dest.writeString(senderName);
		dest.writeString(objectName);
		dest.writeString(pushContent);
		dest.writeString(pushData);
		dest.writeString(pushFlag);
	}

	public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
		@Override
		public PushNotificationMessage createFromParcel(Parcel in) {
			PushNotificationMessage m = new PushNotificationMessage();
			int t = in.readInt();
			m.conversationType = t < 0 ? null : RongPushClient.ConversationType.values()[t];
			m.targetId = in.readString();
			m.targetUserName = in.readString();
			m.senderId = in.readString();
			m.senderName = in.readString();
			m.objectName = in.readString();
			m.pushContent = in.readString();
			m.pushData = in.readString();
			m.pushFlag = in.readString();
			return m;
		}

		@Override
		public PushNotificationMessage[] newArray(int size) { return new PushNotificationMessage[size]; }
	};
}
