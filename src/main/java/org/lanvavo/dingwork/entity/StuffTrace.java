/*
 * Holds one point or segment of a staff member's duty trace, parsed from a JSON object or copied
 * from another instance. The coordinates are kept as doubles whose Gson names are "lng" and "lat".
 * The other values stay strings, except the int flags.
 */
package org.lanvavo.dingwork.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * 查看护卫员的轨迹
 */

public class StuffTrace extends BaseRequest {
    public String id;//	  	轨迹ID
    public String uid;//		用户接口编号
    public String status;//		状态
    public String address;//	值班地点
    /**
     * Gson reads and writes this field under the name "lng" instead of lng_d; lat_d is mapped to
     * "lat" the same way.
     */
    @SerializedName("lng")
    public double lng_d;//		经度
    @SerializedName("lat")
    public double lat_d;//		纬度
    public String remain_time;//		开始时间
    public String remain_long;//		持续时间
    public String move_long;//		移动时间
    public String starttime;//		开始时间
    public String endtime;//		结束时间
    public int start;//		开始标记
    public int end;//		结束标记
    public int offline;//		离线标记
    public String offline_long;//		离线时间

    /**
     * A null object leaves every field at its default, and a JSONException is wrapped in
     * DataParseException. start and end are not read here, so they stay 0.
     */
    public StuffTrace(JSONObject object) throws DataParseException {
        if (object != null) {
            try {
                this.id = get(object, "id");
                this.uid = get(object, "uid");
                this.status = get(object, "status");
                this.address = get(object, "address");
                // The coordinates use getdouble rather than get, so they fill the double fields.
                this.lng_d = getdouble(object, "lng");
                this.lat_d = getdouble(object, "lat");
                this.remain_time = get(object, "remain_time");
                this.remain_long = get(object, "remain_long");
                this.move_long = get(object, "move_long");
                this.starttime = get(object, "starttime");
                this.endtime = get(object, "endtime");
                this.offline = getInt(object, "offline");
                this.offline_long = get(object, "offline_long");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    /**
     * Leaves all fields at their defaults for callers to set through the public fields.
     */
    public StuffTrace() {

    }


    /**
     * Copies the same thirteen values the JSON constructor reads, so start and end stay 0 in the
     * copy; model must be non-null.
     */
    public StuffTrace(StuffTrace model) {
        this.id = model.id;
        this.uid = model.uid;
        this.status = model.status;
        this.address = model.address;
        this.lng_d = model.lng_d;
        this.lat_d = model.lat_d;
        this.remain_time = model.remain_time;
        this.remain_long = model.remain_long;
        this.move_long = model.move_long;
        this.starttime = model.starttime;
        this.endtime = model.endtime;
        this.offline = model.offline;
        this.offline_long = model.offline_long;
    }

}
