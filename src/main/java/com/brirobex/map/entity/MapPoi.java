/*
 * Holds a named, addressed map point as two coordinate doubles and two strings, and carries it
 * between Android components through a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because CREATOR rebuilds instances through that
 * constructor.
 */
package com.brirobex.map.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MapPoi implements Parcelable {

    private double latitude;
    private double longitude;
    private String name;
    private String address;

    public MapPoi(double latitude, double longitude, String name, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
    }

    /**
     * Reads latitude, longitude, name and address in exactly the order writeToParcel writes them;
     * reordering either side shifts every later value into the wrong field.
     */
    protected MapPoi(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
        address = in.readString();
    }

    public static final Creator<MapPoi> CREATOR = new Creator<MapPoi>() {
        @Override
        public MapPoi createFromParcel(Parcel in) {
            return new MapPoi(in);
        }

        @Override
        public MapPoi[] newArray(int size) {
            return new MapPoi[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

}
