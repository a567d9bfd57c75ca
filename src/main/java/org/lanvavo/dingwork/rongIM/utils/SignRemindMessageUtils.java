/*
 * Carries nine string fields (msg, task and record ids, type, two times, work date, photo and
 * schedule id) built from a JSON string or rebuilt from a Parcel. Both paths fill the same fields.
 * The JSON constructor reads each key of the same name through the inherited get helper. The
 * Parcel constructor depends on reading the strings back in exactly the order writeToParcel wrote
 * them.
 */
package org.lanvavo.dingwork.rongIM.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

public class SignRemindMessageUtils extends BaseRequest implements Parcelable {
    private String msg;
    private String task_id;
    private String id;
    private String type;
    private String time;
    private String require_time;
    private String work_date;
    private String photo;
    private String schedule_id;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRequire_time() {
        return require_time;
    }

    public void setRequire_time(String require_time) {
        this.require_time = require_time;
    }

    public String getWork_date() {
        return work_date;
    }

    public void setWork_date(String work_date) {
        this.work_date = work_date;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    @Override
    public int describeContents() {
        // Zero means the parceled content holds no file descriptors, which fits a class made only
        // of strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The nine writes follow field declaration order; a Parcel keeps no field names, so a new
        // field must go at the same position here and in the Parcel constructor.
        parcel.writeString(this.msg);
        parcel.writeString(this.task_id);
        parcel.writeString(this.id);
        parcel.writeString(this.type);
        parcel.writeString(this.time);
        parcel.writeString(this.require_time);
        parcel.writeString(this.work_date);
        parcel.writeString(this.photo);
        parcel.writeString(this.schedule_id);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to make
     * typed arrays; it delegates to the protected constructor.
     */
    public static final Creator<SignRemindMessageUtils> CREATOR = new Creator<SignRemindMessageUtils>() {
        @Override
        public SignRemindMessageUtils createFromParcel(Parcel parcel) {
            return new SignRemindMessageUtils(parcel);
        }

        @Override
        public SignRemindMessageUtils[] newArray(int i) {
            return new SignRemindMessageUtils[i];
        }
    };

    protected SignRemindMessageUtils(Parcel parcel) {
        // Reads back in the order writeToParcel wrote, msg first and schedule_id last.
        this.msg = parcel.readString();
        this.task_id = parcel.readString();
        this.id = parcel.readString();
        this.type = parcel.readString();
        this.time = parcel.readString();
        this.require_time = parcel.readString();
        this.work_date = parcel.readString();
        this.photo = parcel.readString();
        this.schedule_id = parcel.readString();
    }

    public SignRemindMessageUtils(String data) {
        try {
            // If the text is not valid JSON this throws at once and every field stays null; a
            // JSONException from a later get leaves the fields set before it filled and the rest
            // null, and either way the error is only printed.
            JSONObject json = new JSONObject(data);
            this.setMsg(get(json, "msg"));
            this.setTask_id(get(json, "task_id"));
            this.setId(get(json, "id"));
            this.setType(get(json, "type"));
            this.setTime(get(json, "time"));
            this.setRequire_time(get(json, "require_time"));
            this.setWork_date(get(json, "work_date"));
            this.setPhoto(get(json, "photo"));
            this.setSchedule_id(get(json, "schedule_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
