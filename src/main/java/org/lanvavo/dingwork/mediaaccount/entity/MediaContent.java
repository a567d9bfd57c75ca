/*
 * Gson-mapped model of one feed item, with every server value held as a String except the pic list
 * and transmitIsapprove. It implements MultiItemEntity, so a multi-type RecyclerView adapter asks
 * getItemType for the layout code. That code comes from itemtype and is meant to be one of
 * SINGLEIMG through ZF_DYNAMIC_MULPIC. The clicktype field separately records which CLICKTYPE_
 * action applies. Neither field has a JSON name, so each stays 0 unless it is set after parsing or
 * the JSON has a key spelled exactly like the field. Some getters turn null into "" or an empty
 * list while others pass null through, so callers must know which kind they call.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页资讯列表——实体类
 */
public class MediaContent implements MultiItemEntity, Serializable {
    /*图片-单图*/
    public static final int SINGLEIMG = 1;
    /*图片-多图*/
    public static final int MULTIIMG = 2;
    /*图片-大图*/
    public static final int BIGIMG = 3;
    /*纯文本*/
    public static final int TEXT = 5;
    /*分享*/
    public static final int ZF = 4;
    /*底部*/
    public static final int BOTTOM = 6;
    /**
     * Layout codes 7 to 10 continue the series above; itemtype holds one code at a time, so each
     * value here must stay distinct from 1 to 6 and from the others.
     */
    public static final int DYNAMIC_BIGPIC = 7;
    public static final int DYNAMIC_MULPIC = 8;
    public static final int ZF_DYNAMIC_BIGPIC = 9;
    public static final int ZF_DYNAMIC_MULPIC = 10;

    /*置顶*/
    public static final int CLICKTYPE_TOP = 1;
    /*删除*/
    public static final int CLICKTYPE_DELETE = 2;
    /*收藏*/
    public static final int CLICKTYPE_COLLECTION = 3;
    /*举报*/
    public static final int CLICKTYPE_REPORT = 4;
    /*重新编辑*/
    public static final int CLICKTYPE_REEDIT = 5;
    //1默认 2可编辑未通过，3不能编辑未通过
    @SerializedName("status")
    private String status;
    /**
     * Counts such as this one, share_num and praise_num are String fields, so arithmetic on them
     * needs parsing first, and Integer.parseInt throws on null or non-numeric text.
     */
    @SerializedName("comment_num")
    private String commentNum;
    @SerializedName("is_collect")
    private String is_collect;
    @SerializedName("flow_img")
    private String flowImg;
    @SerializedName("source_type")
    private String source_type;
    @SerializedName("title")
    private String title;
    @SerializedName("is_top")
    private String isTop;
    @SerializedName("video_url")
    private String video_url;
    @SerializedName("id")
    private String id;
    @SerializedName("user_type")
    private String userType;
    @SerializedName("type")
    private String type;
    @SerializedName("author_name")
    private String author_name;
    @SerializedName("content")
    private String content;
    @SerializedName("author_id")
    private String author_id;
    @SerializedName("transmit_user_img")
    private String transmit_user_img;
    @SerializedName("transmit_user_abstract")
    private String transmit_user_abstract;
    @SerializedName("transmit_source_type")
    private String transmit_source_type;
    @SerializedName("transmit_media_type")
    private String transmit_media_type;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("transmit_user_name")
    private String transmit_user_name;
    /**
     * The only list field; read it through getPic, which never returns null.
     */
    @SerializedName("pic")
    private List<String> pic;
    @SerializedName("flow_title")
    private String flowTitle;
    @SerializedName("transmit_id")
    private String transmitId;
    @SerializedName("avatar")
    private String avatar;
    /**
     * is_praise and is_collect keep the raw text the server sends, and their getters return null
     * when the key is absent.
     */
    @SerializedName(value = "is_praise")
    private String is_praise;
    /**
     * Boxed Integer that stays null when transmit_isapprove is missing, so unboxing it to int
     * without a null check throws NullPointerException.
     */
    @SerializedName(value = "transmit_isapprove")
    private Integer transmitIsapprove;
    /**
     * 诊断内容发布时间、文章发表时间
     */
    @SerializedName("article_time")
    private String articleTime;
    /**
     * 分享数
     */
    @SerializedName("share_num")
    private String shareNum;
    /**
     * 点赞数
     */
    @SerializedName("praise_num")
    private String praiseNum;
    /**
     * 类型
     */
    @SerializedName("media_type")
    private String mediaType;

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getTransmit_source_type() {
        return transmit_source_type;
    }

    public void setTransmit_source_type(String transmit_source_type) {
        this.transmit_source_type = transmit_source_type;
    }

    public String getTransmit_media_type() {
        return transmit_media_type;
    }

    public void setTransmit_media_type(String transmit_media_type) {
        this.transmit_media_type = transmit_media_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

    /**
     * Parses a JSON object string into a new instance with a fresh Gson. Malformed JSON throws
     * JsonSyntaxException, and fields whose keys are absent keep their Java defaults.
     */
    public static MediaContent objectFromData(String str) {
        return new Gson().fromJson(str, MediaContent.class);
    }

    /**
     * Layout code read by the adapter. It defaults to 0, which matches none of the item constants,
     * so set it before the item is bound.
     */
    private int itemtype;

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    /**
     * Returns the stored itemtype and does not derive it from type or mediaType. For example,
     * setItemtype(MULTIIMG) makes this return 2.
     */
    @Override
    public int getItemType() {
        return itemtype;
    }

    /**
     * Holds one of CLICKTYPE_TOP (1) through CLICKTYPE_REEDIT (5). These numbers overlap the
     * layout codes 1 to 5, so a value from one set means nothing in the other field.
     */
    private int clicktype;

    public int getClicktype() {
        return clicktype;
    }

    public void setClicktype(int clicktype) {
        this.clicktype = clicktype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getTransmitId() {
        return transmitId;
    }

    public void setTransmitId(String transmitId) {
        this.transmitId = transmitId;
    }

    public String getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(String articleTime) {
        this.articleTime = articleTime;
    }


    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFlowTitle() {
        return flowTitle;
    }

    public void setFlowTitle(String flowTitle) {
        this.flowTitle = flowTitle;
    }


    public String getFlowImg() {
        return flowImg;
    }

    public void setFlowImg(String flowImg) {
        this.flowImg = flowImg;
    }

    /**
     * On null this returns a new empty ArrayList on every call, so items added to that list are
     * not kept; use setPic to store a list.
     */
    public List<String> getPic() {
        return pic == null ? new ArrayList<>() : pic;
    }

    public void setPic(List<String> pic) {
        this.pic = pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    /**
     * Returns "" instead of null, so text views and length checks need no null guard;
     * setContent(null) still stores null in the field.
     */
    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * An empty result covers both a missing key and a key sent as empty text.
     */
    public String getVideo_url() {
        return video_url == null ? "" : video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }


    /**
     * The transmit_user_* getters all return "" for absent values, while the transmit_source_type
     * and transmit_media_type getters return null.
     */
    public String getTransmit_user_name() {
        return transmit_user_name == null ? "" : transmit_user_name;
    }

    public void setTransmit_user_name(String transmit_user_name) {
        this.transmit_user_name = transmit_user_name;
    }

    public String getTransmit_user_img() {
        return transmit_user_img == null ? "" : transmit_user_img;
    }

    public void setTransmit_user_img(String transmit_user_img) {
        this.transmit_user_img = transmit_user_img;
    }

    public String getTransmit_user_abstract() {
        return transmit_user_abstract == null ? "" : transmit_user_abstract;
    }

    public void setTransmit_user_abstract(String transmit_user_abstract) {
        this.transmit_user_abstract = transmit_user_abstract;
    }

    public Integer getTransmitIsapprove() {
        return transmitIsapprove;
    }

    public void setTransmitIsapprove(Integer transmitIsapprove) {
        this.transmitIsapprove = transmitIsapprove;
    }
}
