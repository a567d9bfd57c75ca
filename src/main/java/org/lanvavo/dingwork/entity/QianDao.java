/*
 * Holds one sign-in record: who signed, where, with which pictures and remark. It is built from
 * server JSON, copied from another record, or rebuilt from a Parcel. The text coordinates lat and
 * lng are also kept as doubles, and lat_index and lng_index are extra slots that only the copy and
 * Parcel paths carry over. All fields are public.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcelable;
import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class QianDao extends BaseRequest implements Parcelable {
	public String uid;
	public String location;
	public String address;
	public String nickname;
	public String avatar;
	public String lat;
	public String lng;
	public String image_thumb_str;
	public String image_str;
	public String create_time;
	public int sign_num;
	public String remark;
	public String id;
	/**
	 * Parsed from lng and lat in the JSON constructor; an empty or absent text gives 0.
	 */
	public double lng_d;
	public double lat_d;
	public int lat_index;
	public int lng_index;

	/**
	 * Leaves every field null or 0.
	 */
	public QianDao() {
	}

	public QianDao(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				uid = get(obj, "uid");
				location = get(obj, "location");
				address = get(obj, "address");
				nickname = get(obj, "nickname");
				avatar = get(obj, "avatar");
				lat = get(obj, "lat");
				lng = get(obj, "lng");
				image_thumb_str = get(obj, "image_thumb_str");
				image_str = get(obj, "image_str");
				create_time = get(obj, "create_time");
				sign_num = getInt(obj, "sign_num");
				remark = get(obj, "remark");
				id = get(obj, "id");
				// The map works on the numeric coordinates; lat_index and lng_index are set later
				// by the screen that groups nearby sign-ins.
				lng_d = TextUtils.isEmpty(lng) ? 0 : Double.parseDouble(lng);
				// An empty lat becomes 0 and "31.2" becomes 31.2; text that is not a number makes
				// parseDouble throw NumberFormatException, which the JSONException catch does not
				// intercept.
				lat_d = TextUtils.isEmpty(lat) ? 0 : Double.parseDouble(lat);
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * A copy of another sign-in record.
	 */
	public QianDao(QianDao other) {
		this.uid = other.uid;
		this.location = other.location;
		this.address = other.address;
		this.nickname = other.nickname;
		this.avatar = other.avatar;
		this.lat = other.lat;
		this.lng = other.lng;
		this.image_thumb_str = other.image_thumb_str;
		this.image_str = other.image_str;
		this.create_time = other.create_time;
		this.sign_num = other.sign_num;
		this.remark = other.remark;
		this.id = other.id;
		this.lng_d = other.lng_d;
		this.lat_d = other.lat_d;
		this.lat_index = other.lat_index;
		this.lng_index = other.lng_index;
	}

	/**
	 * Reads the thirteen strings and ints, then the two doubles and two ints, in writeToParcel's
	 * order; both must change together.
	 */
	protected QianDao(Parcel in) {
		uid = in.readString();
		location = in.readString();
		address = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		lat = in.readString();
		lng = in.readString();
		image_thumb_str = in.readString();
		image_str = in.readString();
		create_time = in.readString();
		sign_num = in.readInt();
		remark = in.readString();
		id = in.readString();
		lng_d = in.readDouble();
		lat_d = in.readDouble();
		lat_index = in.readInt();
		lng_index = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(location);
		dest.writeString(address);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(image_thumb_str);
		dest.writeString(image_str);
		dest.writeString(create_time);
		dest.writeInt(sign_num);
		dest.writeString(remark);
		dest.writeString(id);
		dest.writeDouble(lng_d);
		dest.writeDouble(lat_d);
		dest.writeInt(lat_index);
		dest.writeInt(lng_index);
	}

	/**
	 * Android uses this to rebuild QianDao objects and arrays from a Parcel.
	 */
	public static final Creator<QianDao> CREATOR = new Creator<QianDao>() {
		@Override
		public QianDao createFromParcel(Parcel in) {
			return new QianDao(in);
		}

		@Override
		public QianDao[] newArray(int size) {
			return new QianDao[size];
		}
	};
}
