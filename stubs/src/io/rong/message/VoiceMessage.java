// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:VcMsg", flag = 3)
public class VoiceMessage extends MessageContent {
	private Uri uri;
	private int duration;
	private String base64;
	private String extra;

	protected VoiceMessage() {
	}

	public VoiceMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			uri = json.has("uri") ? Uri.parse(json.optString("uri")) : null;
			duration = json.optInt("duration");
			base64 = json.optString("base64", null);
			extra = json.optString("extra", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	/**
	 * The SDK's voice message carries the audio as base64 text under content, next to duration.
	 * This stub writes uri and a separate base64 key instead, so its JSON is not in the SDK's
	 * format.
	 */
	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			if (uri != null) json.put("uri", uri.toString());
			json.put("duration", duration);
			json.put("base64", base64);
			json.put("extra", extra);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public Uri getUri() { return uri; }
	public void setUri(Uri uri) { this.uri = uri; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public String getBase64() { return base64; }
	public void setBase64(String base64) { this.base64 = base64; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	public static VoiceMessage obtain(Uri uri, int duration) {
		VoiceMessage m = new VoiceMessage();
		m.uri = uri;
		m.duration = duration;
		return m;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
		@Override
		public VoiceMessage createFromParcel(Parcel in) { return new VoiceMessage(in.createByteArray()); }

		@Override
		public VoiceMessage[] newArray(int size) { return new VoiceMessage[size]; }
	};
}
