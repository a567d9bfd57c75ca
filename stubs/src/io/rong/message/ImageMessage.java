// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MediaMessageContent {
	private Uri thumUri;
	private Uri remoteUri;
	private boolean full;
	private String extra;

	protected ImageMessage() {
	}

	public ImageMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			thumUri = json.has("thumUri") ? Uri.parse(json.optString("thumUri")) : null;
			remoteUri = json.has("remoteUri") ? Uri.parse(json.optString("remoteUri")) : null;
			full = json.optBoolean("full");
			extra = json.optString("extra", null);
			readMedia(json);
			if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
		} catch (Exception e) {
		}
	}

	/**
	 * This stub writes its own keys (thumUri, remoteUri, full, plus localPath and mediaUrl). The
	 * SDK's image message puts the remote address under imageUri and the thumbnail as base64 text
	 * under content, so this JSON is not in the SDK's format.
	 */
	@Override
	public byte[] encode() {
		try {
			JSONObject json = new JSONObject();
			if (thumUri != null) json.put("thumUri", thumUri.toString());
			if (remoteUri != null) json.put("remoteUri", remoteUri.toString());
			json.put("full", full);
			json.put("extra", extra);
			putMedia(json);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public Uri getThumUri() { return thumUri; }
	public void setThumUri(Uri thumUri) { this.thumUri = thumUri; }
	public Uri getRemoteUri() { return remoteUri; }
	public void setRemoteUri(Uri remoteUri) { this.remoteUri = remoteUri; }
	public boolean isFull() { return full; }
	public void setFull(boolean full) { this.full = full; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	/** thumUri: the small picture; localUri: the picture to send. */
	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		ImageMessage m = new ImageMessage();
		m.thumUri = thumUri;
		m.setLocalPath(localUri);
		return m;
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
		ImageMessage m = obtain(thumUri, localUri);
		m.full = isFull;
		return m;
	}

	public Uri getLocalUri() { return getLocalPath(); }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
		@Override
		public ImageMessage createFromParcel(Parcel in) { return new ImageMessage(in.createByteArray()); }

		@Override
		public ImageMessage[] newArray(int size) { return new ImageMessage[size]; }
	};
}
