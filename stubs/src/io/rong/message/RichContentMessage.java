// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:ImgTextMsg", flag = 3)
public class RichContentMessage extends MessageContent {
	private String title;
	private String content;
	private String imgUrl;
	private String url;
	private String extra;

	protected RichContentMessage() {
	}

	public RichContentMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			title = json.optString("title", null);
			content = json.optString("content", null);
			imgUrl = json.optString("imgUrl", null);
			url = json.optString("url", null);
			extra = json.optString("extra", null);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	/**
	 * The SDK's image-text message names the picture key imageUri, but this stub writes imgUrl, so
	 * a picture address written by one is not read by the other.
	 */
	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			json.put("title", title);
			json.put("content", content);
			json.put("imgUrl", imgUrl);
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
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	public static RichContentMessage obtain(String title, String content, String imgUrl, String url) {
		RichContentMessage m = new RichContentMessage();
		m.title = title;
		m.content = content;
		m.imgUrl = imgUrl;
		m.url = url;
		return m;
	}

	@Override
	public String getSearchableWord() { return title + " " + content; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
		@Override
		public RichContentMessage createFromParcel(Parcel in) { return new RichContentMessage(in.createByteArray()); }

		@Override
		public RichContentMessage[] newArray(int size) { return new RichContentMessage[size]; }
	};
}
