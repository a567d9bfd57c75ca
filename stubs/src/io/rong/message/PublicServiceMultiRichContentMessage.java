// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = 3)
public class PublicServiceMultiRichContentMessage extends MessageContent {
	private String title;
	private String extra;

	protected PublicServiceMultiRichContentMessage() {
	}

	public PublicServiceMultiRichContentMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			title = json.optString("title", null);
			extra = json.optString("extra", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("title", title);
			json.put("extra", extra);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<PublicServiceMultiRichContentMessage> CREATOR = new Creator<PublicServiceMultiRichContentMessage>() {
		@Override
		public PublicServiceMultiRichContentMessage createFromParcel(Parcel in) { return new PublicServiceMultiRichContentMessage(in.createByteArray()); }

		@Override
		public PublicServiceMultiRichContentMessage[] newArray(int size) { return new PublicServiceMultiRichContentMessage[size]; }
	};
}
