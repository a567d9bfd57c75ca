/*
 * Wraps a list of FangkeData records together with a count and an approval flag, all filled by
 * Gson from the annotated JSON keys.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FangkeData1 {
    @SerializedName("count")
    private int count;
    @SerializedName("is_approve")
    private String is_approve;
    @SerializedName("data")
    private List<FangkeData> data;

    public void setData(List<FangkeData> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIs_approve() {
        return is_approve==null?"":is_approve;
    }

    public void setIs_approve(String is_approve) {
        this.is_approve = is_approve;
    }
    /**
     * When data is null, a fresh empty list is returned each time, so anything added to it is
     * lost; call setData to attach a list that is kept.
     */
    public List<FangkeData> getData() {
        return data == null ? new ArrayList<>() : data;
    }
}
