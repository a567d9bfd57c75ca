// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:CmdMsg", flag = 0)
public class CommandMessage extends MessageContent {
	private String name;
	private String data;

	protected CommandMessage() {
	}

	public CommandMessage(byte[] bytes) {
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

	public static CommandMessage obtain(String name, String data) {
		CommandMessage m = new CommandMessage();
		m.name = name;
		m.data = data;
		return m;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<CommandMessage> CREATOR = new Creator<CommandMessage>() {
		@Override
		public CommandMessage createFromParcel(Parcel in) { return new CommandMessage(in.createByteArray()); }

		@Override
		public CommandMessage[] newArray(int size) { return new CommandMessage[size]; }
	};
}
