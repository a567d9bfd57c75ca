/*
 * Row model for a recommended-follow list that serves three kinds of row. Header rows come from
 * the (isTitle, isShowMore, title) constructor. Other rows are filled field by field along with a
 * myType tag, or copied from a MorePeople. Server fields carry @SerializedName names for Gson,
 * while isTitle, isShowMore, title and myType are local display state. Every String getter turns
 * null into "", so fields a given constructor skips read as empty text.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 首页----自媒体号----推荐关注
 */
public class RecommendAttention {


    /**
     * Both the eight-argument constructor and the MorePeople constructor put the user's id into
     * this field and leave userId null. For those rows getUserId returns "" while getId holds the
     * value.
     */
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "company_id")
    private String companyId;
    @SerializedName(value = "company_name")
    private String companyName;
    @SerializedName(value = "avatar")
    private String avatar;
    /**
     * abstractX stands for the JSON key "abstract", which is a Java reserved word.
     */
    @SerializedName(value = "abstract")
    private String abstractX;
    @SerializedName(value = "article_num")
    private String articleNum;
    @SerializedName(value = "attention_num")
    private String attentionNum;
    @SerializedName(value = "fans_num")
    private String fansNum;
    @SerializedName(value = "income")
    private String income;
    @SerializedName(value = "province")
    private String province;
    @SerializedName(value = "city")
    private String city;
    @SerializedName(value = "district")
    private String district;
    @SerializedName(value = "back_img")
    private String backImg;
    @SerializedName(value = "createtime")
    private String createtime;
    @SerializedName(value = "type")
    private String type;
    /**
     * Counts and flags are kept as String, including fansNum, which the MorePeople constructor
     * fills by turning an Integer into text.
     */
    @SerializedName(value = "client_count")
    private String clientCount;
    @SerializedName(value = "potential_count")
    private String potentialCount;
    @SerializedName(value = "is_approve")
    private String isApprove;
    @SerializedName(value = "approve")
    private String approve;
    @SerializedName(value = "approve_name")
    private String approveName;
    @SerializedName(value = "user_id")
    private String userId;
    @SerializedName(value = "user_name")
    private String userName;
    @SerializedName(value = "platform_id")
    private String platformId;
    @SerializedName(value = "is_attention")
    private String isAttention;
    @SerializedName(value = "attention_id")
    private String attentionId;

    /*标题*/
    boolean isTitle;
    boolean isShowMore;
    String title;

    /**
     * Free-form tag set only by the eight-argument constructor or setMyType; nothing in this class
     * reads it apart from getMyType.
     */
    String myType;

    /**
     * Header-row constructor; every server field stays null, so all their getters return "".
     */
    public RecommendAttention(boolean isTitle, boolean isShowMore, String title) {
        this.isTitle = isTitle;
        this.isShowMore = isShowMore;
        this.title = title;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyId() {
        return companyId == null ? "" : companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName == null ? "" : companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public String getArticleNum() {
        return articleNum == null ? "" : articleNum;
    }

    public void setArticleNum(String articleNum) {
        this.articleNum = articleNum;
    }

    public String getAttentionNum() {
        return attentionNum == null ? "" : attentionNum;
    }

    public void setAttentionNum(String attentionNum) {
        this.attentionNum = attentionNum;
    }

    public String getFansNum() {
        return fansNum == null ? "" : fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getIncome() {
        return income == null ? "" : income;
    }

    public void setIncome(String income) {
        this.income = income;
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

    public String getBackImg() {
        return backImg == null ? "" : backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getCreatetime() {
        return createtime == null ? "" : createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClientCount() {
        return clientCount == null ? "" : clientCount;
    }

    public void setClientCount(String clientCount) {
        this.clientCount = clientCount;
    }

    public String getPotentialCount() {
        return potentialCount == null ? "" : potentialCount;
    }

    public void setPotentialCount(String potentialCount) {
        this.potentialCount = potentialCount;
    }

    public String getIsApprove() {
        return isApprove == null ? "" : isApprove;
    }

    public void setIsApprove(String isApprove) {
        this.isApprove = isApprove;
    }

    public String getApproveName() {
        return approveName == null ? "" : approveName;
    }

    public void setApproveName(String approveName) {
        this.approveName = approveName;
    }


    /**
     * Builds a user row directly. The second argument goes to id, and fields not passed, such as
     * fansNum and userId, stay null and read as "".
     */
    public RecommendAttention(String myType, String id, String userName, String avatar, String isApprove, String abstractX, String isAttention, String type) {
        this.myType = myType;
        this.id = id;
        this.userName = userName;
        this.avatar = avatar;
        this.isApprove = isApprove;
        this.abstractX = abstractX;
        this.isAttention = isAttention;
        this.type = type;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * setTitle is overloaded: the boolean form sets isTitle, the String form sets the title text,
     * so the argument's type decides which one changes.
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    public void setShowMore(boolean showMore) {
        isShowMore = showMore;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public String getApprove() {
        return approve == null ? "" : approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public String getPlatformId() {
        return platformId == null ? "" : platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getIsAttention() {
        return isAttention == null ? "" : isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getAttentionId() {
        return attentionId == null ? "" : attentionId;
    }

    public void setAttentionId(String attentionId) {
        this.attentionId = attentionId;
    }

    public String getMyType() {
        return myType == null ? "" : myType;
    }

    public void setMyType(String myType) {
        this.myType = myType;
    }

    //推荐关注曝光
    public RecommendAttention(MorePeople morePeople) {
        // morePeople must not be null. Its user id goes into id, not userId.
        this.id = morePeople.getUserId();
        this.userName = morePeople.getUserName();
        this.avatar = morePeople.getAvatar();
        // Integer plus "" gives text: an isApprove of 1 becomes "1", and null becomes "null",
        // which getIsApprove returns as is because it is not null.
        this.isApprove = morePeople.getIsApprove() + "";
        this.isAttention = morePeople.getIsAttention() + "";
        this.type = morePeople.getType();
        this.abstractX = morePeople.getAbstractX();
        // Same conversion for the fan count: 250 becomes "250" and a missing count becomes "null".
        this.fansNum = morePeople.getFansNum() + "";
    }

}
