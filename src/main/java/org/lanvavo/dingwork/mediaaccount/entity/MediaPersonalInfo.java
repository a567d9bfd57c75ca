/*
 * Gson model of a media account's profile, built by objectFromData from a JSON object string.
 * Every field is a String, counts and is_ flags included, so callers compare or parse text.
 * Getters from fill_approve through district turn null into "", while the getters before them
 * return null when a key is missing.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 自媒体个人信息
 */
public class MediaPersonalInfo {

    @SerializedName(value = "user_name")
    private String userName;
    @SerializedName(value = "avatar")
    private String avatar;
    /**
     * Maps the JSON key "abstract" to abstractX, because abstract is a reserved word in Java and
     * cannot name a field.
     */
    @SerializedName(value = "abstract")
    private String abstractX;
    @SerializedName(value = "type")
    private String type;
    /**
     * Counts such as article_num, attention_num, fans_num and income come in as strings; parse
     * them before any arithmetic, and expect null if the key is absent.
     */
    @SerializedName(value = "article_num")
    private String articleNum;
    @SerializedName(value = "approve")
    private String approve;
    @SerializedName(value = "attention_num")
    private String attentionNum;
    @SerializedName(value = "fans_num")
    private String fansNum;
    @SerializedName(value = "income")
    private String income;
    /**
     * The is_ flags keep whatever text the server sends; nothing here turns them into booleans, so
     * compare against the exact string values.
     */
    @SerializedName(value = "is_approve")
    private String is_approve;
    @SerializedName(value = "is_attention")
    private String is_attention;
    @SerializedName(value = "is_blacklist")
    private String is_blacklist;
    @SerializedName(value = "fill_approve")
    private String fill_approve;
    @SerializedName(value = "back_img")
    private String back_img;
    @SerializedName(value = "is_kong")
    private String is_kong;
    @SerializedName(value = "province")
    private String province;
    @SerializedName(value = "city")
    private String city;
    @SerializedName(value = "district")
    private String district;


    /**
     * Creates a new Gson on each call. Malformed input throws JsonSyntaxException, and a null
     * argument yields null rather than an instance.
     */
    public static MediaPersonalInfo objectFromData(String str) {
        return new Gson().fromJson(str, MediaPersonalInfo.class);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAbstractX() {
        return abstractX;
    }

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getArticleNum() {
        return articleNum;
    }

    public void setArticleNum(String articleNum) {
        this.articleNum = articleNum;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getIs_approve() {
        return is_approve;
    }

    public void setIs_approve(String is_approve) {
        this.is_approve = is_approve;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public String getIs_blacklist() {
        return is_blacklist;
    }

    public void setIs_blacklist(String is_blacklist) {
        this.is_blacklist = is_blacklist;
    }

    /**
     * From here on each getter returns "" for a missing value; an absent back_img, for example,
     * yields "" rather than null.
     */
    public String getFill_approve() {
        return fill_approve == null ? "" : fill_approve;
    }

    public void setFill_approve(String fill_approve) {
        this.fill_approve = fill_approve;
    }

    public String getBack_img() {
        return back_img == null ? "" : back_img;
    }

    public void setBack_img(String back_img) {
        this.back_img = back_img;
    }

    public String getIs_kong() {
        return is_kong == null ? "" : is_kong;
    }

    public void setIs_kong(String is_kong) {
        this.is_kong = is_kong;
    }

    public String getProvince() {
        return province == null ? "" : province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district == null ? "" : district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

}
