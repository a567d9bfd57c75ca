/*
 * Stores a location fix and lets it travel between Android components as a Parcel. The
 * eight-argument constructor leaves locationName null; the nine-argument one chains to it and then
 * adds the name. The Parcel constructor and writeToParcel must keep the same field order.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's last known place as the location service reports it. Coordinates are kept as
 * text; sitename is the street address and locationName the nearby point of interest.
 */
public class Position implements Parcelable {
	private String lng;
	private String lat;
	private String province;
	private String city;
	private String cityCode;
	private String district;
	private String sitename;
	/**
	 * accuracy is the only non-text field and has no getter here; it travels only through the
	 * constructors and the Parcel.
	 */
	private float accuracy;
	private String locationName;

	public Position(String lng, String lat, String province, String city, String cityCode,
			String district, String sitename, float accuracy) {
		this.lng = lng;
		this.lat = lat;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
		this.sitename = sitename;
		this.accuracy = accuracy;
	}

	public Position(String lng, String lat, String province, String city, String cityCode,
			String district, String sitename, float accuracy, String locationName) {
		// Delegating keeps the eight shared fields set in one place.
		this(lng, lat, province, city, cityCode, district, sitename, accuracy);
		this.locationName = locationName;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getSitename() {
		return sitename;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Reads the seven strings, the float and locationName in the order writeToParcel wrote them.
	 */
	protected Position(Parcel in) {
		lng = in.readString();
		lat = in.readString();
		province = in.readString();
		city = in.readString();
		cityCode = in.readString();
		district = in.readString();
		sitename = in.readString();
		accuracy = in.readFloat();
		locationName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lng);
		dest.writeString(lat);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(cityCode);
		dest.writeString(district);
		dest.writeString(sitename);
		dest.writeFloat(accuracy);
		// Written last even when null, since the eight-argument constructor leaves it unset;
		// Parcel.writeString carries null through.
		dest.writeString(locationName);
	}

	public static final Creator<Position> CREATOR = new Creator<Position>() {
		@Override
		public Position createFromParcel(Parcel in) {
			return new Position(in);
		}

		@Override
		public Position[] newArray(int size) {
			return new Position[size];
		}
	};
}
