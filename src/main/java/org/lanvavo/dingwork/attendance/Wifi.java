/*
 * Holds a Wi-Fi entry's MAC address and SSID, read from a JSON object, and carries them between
 * components through a Parcel.
 */
package org.lanvavo.dingwork.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Wifi extends BaseRequest implements Parcelable {
    public String mac;
    public String ssid;

    /**
     * A JSONException is rethrown as a DataParseException.
     */
    public Wifi(JSONObject json) throws DataParseException {
        // Reads both fields through the inherited get helper and turns a JSON error into a
        // DataParseException.
        try {
            mac = get(json, "mac");
            ssid = get(json, "ssid");
        } catch (JSONException e) {
            throw new DataParseException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, mac then ssid, must match the read order in the Parcel constructor.
        dest.writeString(this.mac);
        dest.writeString(this.ssid);
    }

    protected Wifi(Parcel in) {
        this.mac = in.readString();
        this.ssid = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild Wifi objects and arrays from a Parcel.
     */
    public static final Creator<Wifi> CREATOR = new Creator<Wifi>() {
        @Override
        public Wifi createFromParcel(Parcel source) {
            return new Wifi(source);
        }

        @Override
        public Wifi[] newArray(int size) {
            return new Wifi[size];
        }
    };
}
