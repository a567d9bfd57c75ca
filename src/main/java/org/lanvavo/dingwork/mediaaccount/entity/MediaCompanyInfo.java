/*
 * Holds one company profile parsed by Gson. Annotated fields take the key in their annotation, and
 * the rest use their own field names as keys. Counts and income are kept as Strings, so any
 * arithmetic needs parsing first. The getters for location, approval and relationship flags,
 * approve_name and company_name_group return "" for null. The getters for identifiers, name,
 * counts, income, avatar, abstract, creation time, role and background image return null when the
 * value is missing.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.google.gson.annotations.SerializedName;

public class MediaCompanyInfo {
    private String  id;
    private String  company_id;
    private String  company_name;
    /**
     * Where a field name already matches its key, the annotation still keeps the JSON key fixed if
     * the field is renamed.
     */
    @SerializedName("province")
    private String  province;
    @SerializedName("city")
    private String  city;
    @SerializedName("district")
    private String  district;
    private String  avatar;
    /**
     * "abstract" is a Java keyword, so the field is named abstractX and the annotation maps it
     * back to the key.
     */
    @SerializedName("abstract")
    private String  abstractX;
    /**
     * These counters are Strings, so comparing them as they are orders text, not numbers:
     * "10".compareTo("9") is negative. Parse them before sorting or adding.
     */
    private String  article_num;
    private String  attention_num;
    private String  fans_num;
    private String  income;
    private String  createtime;
    private String  role;
    /**
     * The field name differs from "back_img", so this annotation alone links the two; without it
     * Gson would look for a "backImg" key instead.
     */
    @SerializedName("back_img")
    private String  backImg;
    @SerializedName("approve")
    private String  approve;
    @SerializedName("approve_name")
    private String  approve_name;
    @SerializedName("is_attention")
    private String  is_attention;
    @SerializedName("is_blacklist")
    private String  is_blacklist;
    @SerializedName("is_approve")
    private String  is_approve;
    @SerializedName("is_dissolve")
    private String  is_dissolve;
    /**
     * Has no annotation, so Gson fills it only from a "company_name_group" key; other code can
     * also set it through the setter.
     */
    private String company_name_group;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * Can return null, unlike getCompany_name_group, so display code needs its own null check.
     */
    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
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

    public String getArticle_num() {
        return article_num;
    }

    public void setArticle_num(String article_num) {
        this.article_num = article_num;
    }

    public String getAttention_num() {
        return attention_num;
    }

    public void setAttention_num(String attention_num) {
        this.attention_num = attention_num;
    }

    public String getFans_num() {
        return fans_num;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    /**
     * Returning "" lets a caller use equals or isEmpty directly. getIs_attention, getIs_blacklist,
     * getIs_approve and getIs_dissolve behave the same way.
     */
    public String getApprove() {
        return approve==null?"":approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getIs_attention() {
        return is_attention==null?"":is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public String getIs_blacklist() {
        return is_blacklist==null?"":is_blacklist;
    }

    public void setIs_blacklist(String is_blacklist) {
        this.is_blacklist = is_blacklist;
    }

    public String getIs_approve() {
        return is_approve==null?"":is_approve;
    }

    public void setIs_approve(String is_approve) {
        this.is_approve = is_approve;
    }

    public String getIs_dissolve() {
        return is_dissolve==null?"":is_dissolve;
    }

    public void setIs_dissolve(String is_dissolve) {
        this.is_dissolve = is_dissolve;
    }

    public String getProvince() {
        return province==null?"":province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city==null?"":city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district==null?"":district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getApprove_name() {
        return approve_name==null?"":approve_name;
    }

    public void setApprove_name(String approve_name) {
        this.approve_name = approve_name;
    }

    public String getCompany_name_group() {
        return company_name_group==null?"":company_name_group;
    }

    public void setCompany_name_group(String company_name_group) {
        this.company_name_group = company_name_group;
    }
}
