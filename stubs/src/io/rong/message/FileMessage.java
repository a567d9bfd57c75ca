// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

@MessageTag(value = "RC:FileMsg", flag = 3)
public class FileMessage extends MediaMessageContent {
	private String name;
	private long size;
	private String type;
	private Uri fileUrl;
	private String extra;

	protected FileMessage() {
	}

	public FileMessage(byte[] bytes) {
		try {
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			name = json.optString("name", null);
			size = json.optLong("size");
			type = json.optString("type", null);
			fileUrl = json.has("fileUrl") ? Uri.parse(json.optString("fileUrl")) : null;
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
			json.put("name", name);
			json.put("size", size);
			json.put("type", type);
			if (fileUrl != null) json.put("fileUrl", fileUrl.toString());
			json.put("extra", extra);
			putMedia(json);
			if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
			return json.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Uri getFileUrl() { return fileUrl; }
	public void setFileUrl(Uri fileUrl) { this.fileUrl = fileUrl; }
	public String getExtra() { return extra; }
	public void setExtra(String extra) { this.extra = extra; }

	/** A file message for a local file (file://) or a file already served (http...). */
	public static FileMessage obtain(Uri uri) {
		FileMessage m = new FileMessage();
		if (uri == null) return m;
		if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
			java.io.File file = new java.io.File(uri.getPath());
			m.name = file.getName();
			m.size = file.length();
			m.setLocalPath(uri);
		} else {
			m.name = uri.getLastPathSegment();
			m.fileUrl = uri;
			m.setMediaUrl(uri);
		}
		int dot = m.name == null ? -1 : m.name.lastIndexOf('.');
		m.type = dot < 0 ? "" : m.name.substring(dot + 1);
		return m;
	}

	@Override
	public String getSearchableWord() { return name; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}

	public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
		@Override
		public FileMessage createFromParcel(Parcel in) { return new FileMessage(in.createByteArray()); }

		@Override
		public FileMessage[] newArray(int size) { return new FileMessage[size]; }
	};
}
