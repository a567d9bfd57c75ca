// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:InfoNtf", flag = 1)
public class InformationNotificationMessage extends MessageContent {
	private String message;
	private String extra;

	protected InformationNotificationMessage() {
	}

	public InformationNotificationMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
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
			json.put("message", message);
			json.put("extra", extra);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	public static InformationNotificationMessage obtain(String message) {
		InformationNotificationMessage m = new InformationNotificationMessage();
		m.message = message;
		return m;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
		@Override
		public InformationNotificationMessage createFromParcel(Parcel in) { return new InformationNotificationMessage(in.createByteArray()); }

		@Override
		public InformationNotificationMessage[] newArray(int size) { return new InformationNotificationMessage[size]; }
	};
}
