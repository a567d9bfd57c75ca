/*
 * Model of one duty-attendance record read by Gson, where @SerializedName ties the keys s_id, u_id
 * and create_time to camel-case fields. Every getter returns an empty string instead of null, so
 * callers never get null from this class even when a key is missing.
 */
package org.lanvavo.dingwork.approve.data;

import com.google.gson.annotations.SerializedName;

/**
 * 值班考勤
 */
public class ApproveDutyContent {


    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "s_id")
    private String sId;
    @SerializedName(value = "u_id")
    private String uId;
    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "create_time")
    private String createTime;

    public String getId() {
        if(id == null){
            return "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getsId() {
        if(sId == null){
            return "";
        }
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getuId() {
        if(uId == null){
            return "";
        }
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getContent() {
        if(content == null){
            return "";
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The time is kept as the raw text received, and nothing here parses it.
     */
    public String getCreateTime() {
        if(createTime == null){
            return "";
        }
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
