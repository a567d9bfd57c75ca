package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class FiledTask extends BaseRequest implements Parcelable {

    private int task_id; //任务id
    private int is_filed; //是否归档
    private String filed_time; //归档时间

    private int multi_task_id; //多汇报任务id


    /**
     * A null json leaves the ints at 0 and filed_time null. multi_task_id is read like the others,
     * and a parse error is rethrown as DataParseException.
     */
    public FiledTask(JSONObject json) throws DataParseException {
        super();
        if (json != null) {
            try {
                this.task_id = getInt(json, "task_id");
                this.is_filed = getInt(json, "is_filed");
                this.filed_time = get(json, "filed_time");
                this.multi_task_id = getInt(json, "multi_task_id");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public int gettask_id() {
        return task_id;
    }

    public int getis_filed() {
        return is_filed;
    }

    public String gettfiled_time() {
        return filed_time;
    }

    public int getMulti_task_id() {
        return multi_task_id;
    }

    public void setMulti_task_id(int multi_task_id) {
        this.multi_task_id = multi_task_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below. Adding a
        // field means changing both in the same position.
        dest.writeInt(task_id);
        dest.writeInt(is_filed);
        dest.writeString(filed_time);
        dest.writeInt(multi_task_id);
    }

    public static final Creator<FiledTask> CREATOR = new Creator<FiledTask>() {
        @Override
        public FiledTask createFromParcel(Parcel source) {
            return new FiledTask(source);
        }

        @Override
        public FiledTask[] newArray(int size) {
            return new FiledTask[size];
        }
    };
    /**
     * Reads task_id, is_filed, filed_time and multi_task_id in exactly the order writeToParcel
     * wrote them.
     */
    private FiledTask(Parcel source) {
        task_id = source.readInt();
        is_filed = source.readInt();
        filed_time = source.readString();
        multi_task_id = source.readInt();
    }
}
