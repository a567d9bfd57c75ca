/*
 * Carries a located place as string coordinates, administrative names, a city code, a site name, a
 * float accuracy and an optional location name, and converts it to and from a JSON string and a
 * Parcel. toJson and the JSON constructor use the same key names, so one's output can be read back
 * by the other. writeToParcel and the Parcel constructor must keep the same field order. The
 * eight-argument constructor leaves locationName null.
 */
package com.brirobex.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

public class Position extends BaseRequest implements Parcelable {
    private String lng;
    private String lat;
    private String province;
    private String city;
    private String citycode;
    private String district;
    private String sitename;
    private float accuracy;
    private String locationName;

    public Position(String lng, String lat, String province, String city, String citycode, String district, String sitename, float accuracy) {
        this.lng = lng;
        this.lat = lat;
        this.province = province;
        this.city = city;
        this.citycode = citycode;
        this.district = district;
        this.sitename = sitename;
        this.accuracy = accuracy;
    }

    public Position(String lng, String lat, String province, String city, String citycode, String district, String sitename, float accuracy, String locationName) {
        this.lng = lng;
        this.lat = lat;
        this.province = province;
        this.city = city;
        this.citycode = citycode;
        this.district = district;
        this.sitename = sitename;
        this.accuracy = accuracy;
        this.locationName = locationName;
    }

    /**
     * Builds a JSON object with one key per field and returns its text, or null if building fails.
     * A null field removes its key instead of writing a JSON null. accuracy is widened to double,
     * and org.json rejects NaN or infinite doubles, so a NaN accuracy makes this return null.
     */
    public String toJson() {
        try {
            JSONObject jo_position = new JSONObject();
            jo_position.put("lng", lng);
            jo_position.put("lat", lat);
            jo_position.put("province", province);
            jo_position.put("city", city);
            jo_position.put("citycode", citycode);
            jo_position.put("district", district);
            jo_position.put("sitename", sitename);
            jo_position.put("accuracy", accuracy);
            jo_position.put("locationName",locationName);
            return jo_position.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fields are read in order. A missing string key leaves that field null, so toJson output with
     * null fields comes back with those fields null and all other fields set. A missing accuracy
     * throws, the exception is swallowed, and every field after it keeps its default.
     */
    public Position(String json) {
        try {
            JSONObject jo_position = new JSONObject(json);
            this.lng = jo_position.optString("lng", null);
            this.lat = jo_position.optString("lat", null);
            this.province = jo_position.optString("province", null);
            this.city = jo_position.optString("city", null);
            this.citycode = jo_position.optString("citycode", null);
            this.district = jo_position.optString("district", null);
            this.sitename = jo_position.optString("sitename", null);
            this.accuracy = (float) jo_position.getDouble("accuracy");
            this.locationName = jo_position.optString("locationName", null);
        } catch (JSONException e) {
        }
    }

    @Override
    public String toString() {
        // String fields are quoted except locationName, so a null locationName prints as the bare
        // word null.
        return "Position{" +
                "lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", citycode='" + citycode + '\'' +
                ", district='" + district + '\'' +
                ", sitename='" + sitename + '\'' +
                ", accuracy=" + accuracy +
                ", locationName=" + locationName +
                '}';
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getCity() {
        return city;
    }

    public String getCitycode() {
        return citycode;
    }

    // -------------------parcelable------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven strings, the float accuracy, then locationName. The Parcel constructor reads
     * the same sequence, so a field added here must be added there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lng);
        dest.writeString(this.lat);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.citycode);
        dest.writeString(this.district);
        dest.writeString(this.sitename);
        dest.writeFloat(this.accuracy);
        dest.writeString(this.locationName);
    }

    /**
     * Reverses writeToParcel field for field; any mismatch would put strings into the wrong fields
     * or misread the float.
     */
    protected Position(Parcel in) {
        this.lng = in.readString();
        this.lat = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.citycode = in.readString();
        this.district = in.readString();
        this.sitename = in.readString();
        this.accuracy = in.readFloat();
        this.locationName = in.readString();
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
