/*
 * Carries one shareable article message (text, image, title, article id, media and source type,
 * author, link flag, share URL) between screens. It is filled either from a JSON string through
 * the inherited get helper, or from a Parcel when Android rebuilds it from an Intent or Bundle.
 * For that round trip, writeToParcel and the Parcel constructor must keep the same field order.
 * The link flag and share URL getters turn null into an empty string, while the other getters can
 * return null.
 */
package org.lanvavo.dingwork.mediaaccount.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

/**
 * 传递消息
 */
public class TransmitMessage extends BaseRequest implements Parcelable {
    private String content ;
    private String imgurl;
    private String title;
    private String articleid;
    private String media_type;
    private String source_type;
    private String author_id;
    private String is_link;
    private String share_url;

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public TransmitMessage(){}

    public TransmitMessage(String apiData ){
        try {
            // Parses the whole payload as one JSON object and copies nine keys into the fields. If
            // the string is not valid JSON, the exception is only printed and the caller gets an
            // object whose fields are all null. A failure partway through leaves the earlier
            // fields set and the later ones null.
            JSONObject object = new JSONObject(apiData) ;

            setContent(get(object, "content"));
            setImgUrl(get(object, "imgurl"));
            setTitle(get(object, "title"));
            setArticleid(get(object, "articleid"));
            setMedia_type(get(object, "media_type"));
            setSource_type(get(object, "source_type"));
            setAuthor_id(get(object, "author_id"));
            setIs_link(get(object, "is_link"));
            setShare_url(get(object, "share_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getArticleid() {
        return articleid;
    }
    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgurl;
    }

    public void setImgUrl(String imgurl) {
        this.imgurl = imgurl;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    /**
     * Writes every field, in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.imgurl);
        dest.writeString(this.title);
        dest.writeString(this.articleid);
        dest.writeString(this.is_link);
        dest.writeString(this.share_url);
        dest.writeString(this.media_type);
        dest.writeString(this.source_type);
        dest.writeString(this.author_id);
    }

    /**
     * Reads the nine strings back by position, not by name. A field added here must be written in
     * the same slot in writeToParcel, or every later field shifts into the wrong member.
     */
    protected TransmitMessage(Parcel in) {
        this.content = in.readString();
        this.imgurl = in.readString();
        this.title = in.readString();
        this.articleid = in.readString();
        this.is_link = in.readString();
        this.share_url = in.readString();
        this.media_type = in.readString();
        this.source_type = in.readString();
        this.author_id = in.readString();
    }

    /**
     * Lets Intent and Bundle code rebuild TransmitMessage objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TransmitMessage> CREATOR = new Parcelable.Creator<TransmitMessage>() {
        @Override
        public TransmitMessage createFromParcel(Parcel source) {
            return new TransmitMessage(source);
        }

        @Override
        public TransmitMessage[] newArray(int size) {
            return new TransmitMessage[size];
        }
    };

    public String getIs_link() {
        // Null becomes an empty string, so callers can compare is_link without a null check.
        return is_link == null ? "" : is_link;
    }

    public void setIs_link(String is_link) {
        this.is_link = is_link;
    }

    public String getShare_url() {
        return share_url == null ? "" : share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
