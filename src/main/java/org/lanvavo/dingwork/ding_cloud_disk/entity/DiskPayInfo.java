/*
 * Holds a disk payment status and its date range, mapped by Gson from the annotated JSON keys. The
 * string getters turn null into "".
 */
package org.lanvavo.dingwork.ding_cloud_disk.entity;

import com.google.gson.annotations.SerializedName;

public class DiskPayInfo {
    @SerializedName("status")
    private int status;
    @SerializedName("expire")
    private String expire;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;

    /**
     * Stays 0 when the JSON has no "status", as Gson leaves the int field at its default.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExpire() {
        return expire == null ? "" : expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getStartDate() {
        return startDate == null ? "" : startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate == null ? "" : endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Prints the raw fields, so a missing value shows as "null" here even though its getter
     * returns "".
     */
    @Override
    public String toString() {
        return "DiskPayInfo{" +
                "status=" + status +
                ", expire='" + expire + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                '}';
    }
}
