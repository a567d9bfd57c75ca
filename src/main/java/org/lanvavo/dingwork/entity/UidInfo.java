/*
 * Represents a person by uid, nickname, usercode, avatar and an int read flag. It can be built
 * from explicit values, a Ccpersion, JSON or a Parcel. The Parcel constructor and writeToParcel
 * share one field order, four strings then is_read, and CREATOR uses that constructor to rebuild
 * instances passed between Android components.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;
import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class UidInfo extends BaseRequest implements Parcelable {
	public String uid;
	public String nickname;
	private String usercode;
	public String avatar;
	public int is_read;

	/**
	 * A group member read from AllUserDBClient: uid, name and avatar.
	 */
	public UidInfo(String uid, String nickname, String avatar) {
		// usercode and is_read are not set here, so they stay null and 0.
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	/**
	 * A copied-to person of a report or approval.
	 */
	public UidInfo(Ccpersion ccpersion) {
		// ccpersion must be non-null. usercode comes from its lower-case getusercode, and is_read
		// stays 0.
		this.uid = ccpersion.getId();
		this.nickname = ccpersion.getNickname();
		this.usercode = ccpersion.getusercode();
		this.avatar = ccpersion.getAvatar();
	}

	/**
	 * A null obj leaves every field at its default. A JSONException from the get or getInt helpers
	 * becomes DataParseException.
	 */
	public UidInfo(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				uid = get(obj, "uid");
				nickname = get(obj, "nickname");
				usercode = get(obj, "usercode");
				avatar = get(obj, "avatar");
				is_read = getInt(obj, "is_read");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Must read in writeToParcel's order. Reordering any two strings would swap their values after
	 * unmarshalling.
	 */
	protected UidInfo(Parcel in) {
		uid = in.readString();
		nickname = in.readString();
		usercode = in.readString();
		avatar = in.readString();
		is_read = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeString(usercode);
		dest.writeString(avatar);
		dest.writeInt(is_read);
	}

	public static final Creator<UidInfo> CREATOR = new Creator<UidInfo>() {
		@Override
		public UidInfo createFromParcel(Parcel in) {
			return new UidInfo(in);
		}

		@Override
		public UidInfo[] newArray(int size) {
			return new UidInfo[size];
		}
	};
}
