// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:PSImgTxtMsg", flag = 3)
public class PublicServiceRichContentMessage extends MessageContent {
	private String title;
	private String digest;
	private String url;
	private String extra;

	protected PublicServiceRichContentMessage() {
	}

	public PublicServiceRichContentMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			title = json.optString("title", null);
			digest = json.optString("digest", null);
			url = json.optString("url", null);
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
			json.put("digest", digest);
			json.put("url", url);
			json.put("extra", extra);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDigest() { return digest; }
	public void setDigest(String digest) { this.digest = digest; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<PublicServiceRichContentMessage> CREATOR = new Creator<PublicServiceRichContentMessage>() {
		@Override
		public PublicServiceRichContentMessage createFromParcel(Parcel in) { return new PublicServiceRichContentMessage(in.createByteArray()); }

		@Override
		public PublicServiceRichContentMessage[] newArray(int size) { return new PublicServiceRichContentMessage[size]; }
	};
}
