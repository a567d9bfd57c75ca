// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:DizNtf", flag = 1)
public class DiscussionNotificationMessage extends MessageContent {
	private int type;
	private String operator;
	private String extension;

	protected DiscussionNotificationMessage() {
	}

	public DiscussionNotificationMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			type = json.optInt("type");
			operator = json.optString("operator", null);
			extension = json.optString("extension", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("operator", operator);
			json.put("extension", extension);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public String getExtension() { return extension; }
	public void setExtension(String extension) { this.extension = extension; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<DiscussionNotificationMessage> CREATOR = new Creator<DiscussionNotificationMessage>() {
		@Override
		public DiscussionNotificationMessage createFromParcel(Parcel in) { return new DiscussionNotificationMessage(in.createByteArray()); }

		@Override
		public DiscussionNotificationMessage[] newArray(int size) { return new DiscussionNotificationMessage[size]; }
	};
}
