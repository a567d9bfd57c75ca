/*
 * Carries the fields of a ding call as public strings, which callers set directly after the
 * no-argument constructor, and lets the object cross Android component boundaries as a Parcelable.
 * writeToParcel flattens the seventeen strings in one fixed sequence, and CREATOR rebuilds the
 * object through the Parcel constructor, which reads them back in the same sequence. No field is
 * checked or converted, so times, ids and the duration stay text, and a null field passes through
 * as null.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SendDingCall implements Parcelable {
    public String starttimetamp;
    public String stoptimetamp;
    public String call_uids;
    public String entry;
    public String relation_type;
    public String relation_id;
    public String content;
    public String audio;
    public String duration;
    public String light_call_id;
    public String douid;
    public String doname;
    public String workgroup_id;
    public String fromavatar;
    public String fromninkname;
    public String light_call_action;
    public String title;


    /**
     * The platform uses this to rebuild single instances and arrays when the object is unparceled.
     */
    public static final Creator<SendDingCall> CREATOR = new Creator<SendDingCall>() {
        @Override
        public SendDingCall createFromParcel(Parcel source) {
            return new SendDingCall(source);
        }

        @Override
        public SendDingCall[] newArray(int size) {
            return new SendDingCall[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seventeen strings are written in a fixed order. The Parcel constructor must read them in
        // exactly this order, or every later field lands in the wrong slot. A new field must go at
        // the same position in both.
        dest.writeString(starttimetamp);
        dest.writeString(stoptimetamp);
        dest.writeString(call_uids);
        dest.writeString(entry);
        dest.writeString(relation_type);
        dest.writeString(relation_id);
        dest.writeString(content);
        dest.writeString(audio);
        dest.writeString(duration);
        dest.writeString(light_call_id);
        dest.writeString(douid);
        dest.writeString(doname);
        dest.writeString(workgroup_id);
        dest.writeString(fromavatar);
        dest.writeString(fromninkname);
        dest.writeString(light_call_action);
        dest.writeString(title);
    }

    /**
     * Leaves every field null; callers fill the public fields before parceling.
     */
    public SendDingCall() {
    }

    /**
     * The parcel carries no field names or count, so each readString takes the next value purely
     * by its position.
     */
    SendDingCall(Parcel in){
        starttimetamp= in.readString();
        stoptimetamp= in.readString();
        call_uids= in.readString();
        entry= in.readString();
        relation_type= in.readString();
        relation_id= in.readString();
        content= in.readString();
        audio= in.readString();
        duration= in.readString();
        light_call_id= in.readString();
        douid= in.readString();
        doname= in.readString();
        workgroup_id= in.readString();
        fromavatar= in.readString();
        fromninkname= in.readString();
        light_call_action= in.readString();
        title= in.readString();
    }

}
