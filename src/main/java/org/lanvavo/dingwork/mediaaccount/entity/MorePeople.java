/*
 * Gson model of one suggested account to follow; RecommendAttention's MorePeople constructor
 * copies it into a list row.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 推荐关注列表
 */
public class MorePeople {

    @SerializedName(value = "user_id")
    private String userId;
    @SerializedName(value = "avatar")
    private String avatar;
    @SerializedName(value = "abstract")
    private String abstractX;
    /**
     * fansNum, isApprove and isAttention are boxed Integers whose getters return null when the key
     * is absent, unlike the String getters, which return "".
     */
    @SerializedName(value = "fans_num")
    private Integer fansNum;
    @SerializedName(value = "user_name")
    private String userName;
    @SerializedName(value = "type")
    private String type;
    @SerializedName(value = "is_approve")
    private Integer isApprove;
    @SerializedName(value = "is_attention")
    private Integer isAttention;

    /**
     * Null becomes "", so a missing user_id reads as an empty id once copied into
     * RecommendAttention.id.
     */
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAbstractX() {
        return abstractX == null ? "" : abstractX;
    }

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    public Integer getFansNum() {
        return fansNum;
    }

    public void setFansNum(Integer fansNum) {
        this.fansNum = fansNum;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getIsApprove() {
        return isApprove;
    }

    public void setIsApprove(Integer isApprove) {
        this.isApprove = isApprove;
    }

    /**
     * When copied with + "", a null here becomes the text "null", not "".
     */
    public Integer getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(Integer isAttention) {
        this.isAttention = isAttention;
    }
}
