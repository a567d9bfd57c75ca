/*
 * Holds one storage-capacity record, filled by Gson from the JSON keys named in the annotations.
 * The getters return "" for missing strings and "0" for a missing capacity, so callers never get
 * null. getCreateTimeLong() turns create_time from seconds into milliseconds.
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import com.google.gson.annotations.SerializedName;

public class AddMemoryRecord {
    @SerializedName("uid")
    private String uid;
    @SerializedName("capacity")
    private String capacity;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("expiration")
    private String expiration;
    @SerializedName("nickname")
    private String nickname;

    public String getUid() {
        if (uid == null) return "";
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Falls back to "0" rather than "" so that callers parsing it as a number get zero.
     */
    public String getCapacity() {
        if (capacity == null) return "0";
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getStartDate() {
        if (startDate == null) return "";
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        if (endDate == null) return "";
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreateTime() {
        if (createTime == null) return "";
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpiration() {
        if (expiration == null) return "";
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getNickname() {
        if (nickname == null) return "";
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns 0 when create_time is null or not a whole number, because the parse failure is
     * caught and ignored.
     */
    public long getCreateTimeLong() {
        long time = 0;
        try {
            // create_time is read as seconds; for example "120" becomes 120000 ms.
            time = Long.parseLong(this.createTime) * 1000;
        } catch (Exception e) {

        }
        return time;
    }
}
