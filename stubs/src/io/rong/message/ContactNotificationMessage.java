// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:ContactNtf", flag = 1)
public class ContactNotificationMessage extends MessageContent {
	private String operation;
	private String sourceUserId;
	private String targetUserId;
	private String message;
	private String extra;

	protected ContactNotificationMessage() {
	}

	public ContactNotificationMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			operation = json.optString("operation", null);
			sourceUserId = json.optString("sourceUserId", null);
			targetUserId = json.optString("targetUserId", null);
			message = json.optString("message", null);
			extra = json.optString("extra", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("operation", operation);
			json.put("sourceUserId", sourceUserId);
			json.put("targetUserId", targetUserId);
			json.put("message", message);
			json.put("extra", extra);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getOperation() { return operation; }
	public void setOperation(String operation) { this.operation = operation; }
	public String getSourceUserId() { return sourceUserId; }
	public void setSourceUserId(String sourceUserId) { this.sourceUserId = sourceUserId; }
	public String getTargetUserId() { return targetUserId; }
	public void setTargetUserId(String targetUserId) { this.targetUserId = targetUserId; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<ContactNotificationMessage> CREATOR = new Creator<ContactNotificationMessage>() {
		@Override
		public ContactNotificationMessage createFromParcel(Parcel in) { return new ContactNotificationMessage(in.createByteArray()); }

		@Override
		public ContactNotificationMessage[] newArray(int size) { return new ContactNotificationMessage[size]; }
	};
}
