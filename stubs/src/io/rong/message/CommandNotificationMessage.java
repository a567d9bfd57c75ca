// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:CmdNtf", flag = 1)
public class CommandNotificationMessage extends MessageContent {
	private String name;
	private String data;

	protected CommandNotificationMessage() {
	}

	public CommandNotificationMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			name = json.optString("name", null);
			data = json.optString("data", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("data", data);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<CommandNotificationMessage> CREATOR = new Creator<CommandNotificationMessage>() {
		@Override
		public CommandNotificationMessage createFromParcel(Parcel in) { return new CommandNotificationMessage(in.createByteArray()); }

		@Override
		public CommandNotificationMessage[] newArray(int size) { return new CommandNotificationMessage[size]; }
	};
}
