/*
 * Holds one block-list entry as Gson reads it from JSON, with each annotated field filled from the
 * snake_case key named in its annotation. The getters for isUnbind, is_approve and type return an
 * empty string in place of null, so callers can compare those flags with equals without a null
 * check. The other getters return null when their key was absent.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.google.gson.annotations.SerializedName;

public class BlackList {
    @SerializedName("id")
    private String           id;
    @SerializedName("user_id")
    private String           userId;
    @SerializedName("blacklist_id")
    private String           blacklistId;
    @SerializedName("blacklist_time")
    private String           blacklistTime;
    @SerializedName("avatar")
    private String           avatar;
    @SerializedName("user_name")
    private String           userName;
    /**
     * The JSON key "abstract" is a Java keyword and cannot be a field name, so the field has
     * another name and the annotation keeps the key.
     */
    @SerializedName("abstract")
    private String           abstractX;
    @SerializedName("is_approve")
    private String is_approve;
    @SerializedName("type")
    private String type;

    /**
     * Has no annotation, so Gson would match it by its own field name; it is normally set through
     * the constructor or setter.
     */
    private String isUnbind;

    /**
     * The only constructor takes the unbind flag, so code that builds an entry by hand must pass
     * it. Null is accepted, and getIsUnbind reports it as "".
     */
    public BlackList(String isUnbind) {
        this.isUnbind = isUnbind;
    }

    public String getIsUnbind() {
        return isUnbind==null?"":isUnbind;
    }

    public void setIsUnbind(String isUnbind) {
        this.isUnbind = isUnbind;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBlacklistId() {
        return blacklistId;
    }

    public void setBlacklistId(String blacklistId) {
        this.blacklistId = blacklistId;
    }

    public String getBlacklistTime() {
        return blacklistTime;
    }

    public void setBlacklistTime(String blacklistTime) {
        this.blacklistTime = blacklistTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAbstractX() {
        return abstractX;
    }

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    public String getIs_approve() {
        return is_approve==null?"":is_approve;
    }

    public void setIs_approve(String is_approve) {
        this.is_approve = is_approve;
    }

    public String getType() {
        return type==null?"":type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
