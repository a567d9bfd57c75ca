// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:SightMsg", flag = 3)
public class SightMessage extends MediaMessageContent {
	private Uri thumbUri;
	private int duration;
	private String name;
	private long size;
	private String extra;

	protected SightMessage() {
	}

	public SightMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			thumbUri = json.has("thumbUri") ? Uri.parse(json.optString("thumbUri")) : null;
			duration = json.optInt("duration");
			name = json.optString("name", null);
			size = json.optLong("size");
			extra = json.optString("extra", null);
			readMedia(json);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			if (thumbUri != null) json.put("thumbUri", thumbUri.toString());
			json.put("duration", duration);
			json.put("name", name);
			json.put("size", size);
			json.put("extra", extra);
			putMedia(json);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public Uri getThumbUri() { return thumbUri; }
	public void setThumbUri(Uri thumbUri) { this.thumbUri = thumbUri; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	public static SightMessage obtain(Uri localUrl, int duration) {
		SightMessage m = new SightMessage();
		m.setLocalPath(localUrl);
		m.duration = duration;
		if (localUrl != null) m.name = localUrl.getLastPathSegment();
		return m;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
		@Override
		public SightMessage createFromParcel(Parcel in) { return new SightMessage(in.createByteArray()); }

		@Override
		public SightMessage[] newArray(int size) { return new SightMessage[size]; }
	};
}
