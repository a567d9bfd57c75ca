/*
 * Holds an arrival notice (id, message text, original message uid, accepted users) built either
 * from a JSON string or from a Parcel, and answers whether a given account is among its accepted
 * users. The JSON constructor fills each field through the inherited get helper. The Parcel
 * constructor and writeToParcel must read and write the four strings in the same order so that
 * objects survive being passed between Android components. isInAcceptUsers expects
 * arrive_accept_users to hold a JSON array text.
 */
package org.lanvavo.dingwork.rongIM.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

public class ArriveMessageUtils extends BaseRequest implements Parcelable {

    private String arrive_id;
    private String arrive_message;
    private String arrive_original_message_uid;
    private String arrive_accept_users;

    public ArriveMessageUtils(String data) {
        // If the data is not valid JSON the exception is only printed, so any fields not yet set
        // stay null instead of the constructor failing.
        try {
            JSONObject json = new JSONObject(data);
            setArrive_id(get(json,"arrive_id"));
            setArrive_message(get(json,"arrive_message"));
            setArrive_original_message_uid(get(json,"arrive_original_message_uid"));
            setArrive_accept_users(get(json,"arrive_accept_users"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getArrive_id() {
        return arrive_id;
    }

    public void setArrive_id(String arrive_id) {
        this.arrive_id = arrive_id;
    }

    public String getArrive_message() {
        return arrive_message;
    }

    public void setArrive_message(String arrive_message) {
        this.arrive_message = arrive_message;
    }

    public String getArrive_original_message_uid() {
        return arrive_original_message_uid;
    }

    public void setArrive_original_message_uid(String arrive_original_message_uid) {
        this.arrive_original_message_uid = arrive_original_message_uid;
    }

    public String getArrive_accept_users() {
        return arrive_accept_users;
    }

    public void setArrive_accept_users(String arrive_accept_users) {
        this.arrive_accept_users = arrive_accept_users;
    }


    /**
     * Returns true if any element of the stored JSON array, turned into a string, equals the given
     * id. For example, "[12,\"34\"]" with "12" gives true, because the number 12 becomes "12"
     * through String.valueOf.
     */
    public boolean isInAcceptUsers(String currentAccountId) {
        boolean result = false;
        // A null or empty list, and a list that fails to parse, both give false.
        if(arrive_accept_users == null || arrive_accept_users.isEmpty())
            return result;
        try {
            JSONArray json = new JSONArray(arrive_accept_users);
            // The loop does not stop at the first match; the result only ever moves from false to
            // true.
            for( int i = 0; i < json.length(); i++){
                // currentAccountId is dereferenced here, so it must not be null when the array has
                // elements.
                if(currentAccountId.equals(String.valueOf(json.get(i))))
                    result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor, which keeps the field order
     * used by writeToParcel.
     */
    public static final Creator<ArriveMessageUtils> CREATOR = new Creator<ArriveMessageUtils>() {
        @Override
        public ArriveMessageUtils createFromParcel(Parcel source) {
            return new ArriveMessageUtils(source);
        }

        @Override
        public ArriveMessageUtils[] newArray(int size) {
            return new ArriveMessageUtils[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.arrive_id);
        dest.writeString(this.arrive_message);
        dest.writeString(this.arrive_original_message_uid);
        dest.writeString(this.arrive_accept_users);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; changing one side alone
     * would shift every field.
     */
    protected ArriveMessageUtils(Parcel in) {
        this.arrive_id = in.readString();
        this.arrive_message = in.readString();
        this.arrive_original_message_uid = in.readString();
        this.arrive_accept_users = in.readString();
    }
}
