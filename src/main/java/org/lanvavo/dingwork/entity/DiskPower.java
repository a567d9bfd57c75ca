package org.lanvavo.dingwork.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson. If capacity or used is absent it stays 0, and the String getters return "" for
 * missing keys.
 */
public class DiskPower {

    @SerializedName(value = "capacity")
    private long capacity;
    @SerializedName(value = "used")
    private long used;
    @SerializedName(value = "power")
    private String power;
    @SerializedName(value = "expiration")
    private String expiration;
    @SerializedName(value = "end_date")
    private String endDate;
    @SerializedName(value = "authority")
    private String authority;

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public String getExpiration() {
        return expiration == null ? "" : expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getEndDate() {
        return endDate == null ? "" : endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAuthority() {
        return authority == null ? "" : authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public String getPower() {
        return power == null ? "" : power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    /**
     * Prints the raw fields, so a missing string shows as null here even though its getter returns
     * "".
     */
    @Override
    public String toString() {
        return "DiskPower{" +
                "capacity=" + capacity +
                ", expiration='" + expiration + '\'' +
                ", endDate='" + endDate + '\'' +
                ", authority='" + authority + '\'' +
                ", used=" + used +
                ", power='" + power + '\'' +
                '}';
    }
}
