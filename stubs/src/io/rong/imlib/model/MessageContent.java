// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Base of every message body: encode() gives its wire bytes, subclasses decode them in a (byte[]) constructor. */
public abstract class MessageContent implements Parcelable {
	private UserInfo userInfo;

	protected MessageContent() {
	}

	public MessageContent(byte[] data) {
	}

	public abstract byte[] encode();

	public UserInfo getUserInfo() { return userInfo; }

	public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }

	/** Text a keyword search looks at; null when the type has none. */
	public String getSearchableWord() { return null; }

	public JSONObject getJSONUserInfo() {
		if (userInfo == null || userInfo.getUserId() == null) return null;
		JSONObject json = new JSONObject();
		try {
			json.put("id", userInfo.getUserId());
			if (!TextUtils.isEmpty(userInfo.getName())) json.put("name", userInfo.getName());
			if (userInfo.getPortraitUri() != null) json.put("portrait", userInfo.getPortraitUri().toString());
		} catch (JSONException e) {
			return null;
		}
		return json;
	}

	public UserInfo parseJsonToUserInfo(JSONObject json) {
		if (json == null) return null;
		String id = json.optString("id");
		if (TextUtils.isEmpty(id)) return null;
		String portrait = json.optString("portrait", null);
		return new UserInfo(id, json.optString("name", null), portrait == null ? null : Uri.parse(portrait));
	}

	/** The object name in the type's @MessageTag, e.g. "RC:TxtMsg". */
	public static String objectNameOf(Class<?> cls) {
		MessageTag tag = cls.getAnnotation(MessageTag.class);
		return tag == null ? null : tag.value();
	}

	/** The @MessageTag flag of the type; 0 when it has none. */
	public static int flagOf(Class<?> cls) {
		MessageTag tag = cls.getAnnotation(MessageTag.class);
		return tag == null ? 0 : tag.flag();
	}
}
