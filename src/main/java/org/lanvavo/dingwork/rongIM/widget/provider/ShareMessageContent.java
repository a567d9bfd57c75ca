/*
 * A custom chat message that carries shared content: content, brief, extra, imgurl and ddsendinfo
 * strings plus optional sender user info. Senders build it with an obtain factory. encode writes
 * the fields as UTF-8 JSON for transport, and the byte[] constructor parses them back.
 * writeToParcel and the Parcel constructor move the same data between processes, so those two must
 * keep the same field order.
 */
package org.lanvavo.dingwork.rongIM.widget.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the wire type name. The flags mark the message as counted and persisted.
 */
@MessageTag(value = "DDW:DDSharExtension", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ShareMessageContent extends MessageContent {


    /**
     * Every field defaults to null. Only some obtain overloads set brief and imgurl.
     */
    protected String extra;
    protected String imgurl;
    protected String ddsendinfo;
    private String  content;
    private String  brief;

    protected ShareMessageContent() {
    }

    /**
     * The overloads differ only in which fields they set. The others stay null until a setter
     * runs.
     */
    public static ShareMessageContent obtain(String content, String brief, String extra, String imgUrl) {

        ShareMessageContent obj = new ShareMessageContent();
        obj.setContent(content);
        obj.setBrief(brief);
        obj.setExtra(extra);
        obj.setimgurl(imgUrl);
        return obj;
    }

    public static ShareMessageContent obtain(String content, String extra, String imgUrl) {

        ShareMessageContent obj = new ShareMessageContent();
        obj.setContent(content);
        obj.setExtra(extra);
        obj.setimgurl(imgUrl);
        return obj;
    }

    public static ShareMessageContent obtain(String content, String extra) {
        ShareMessageContent obj = new ShareMessageContent();
        obj.setContent(content);
        obj.setExtra(extra);
        return obj;
    }

    /**
     * Decoding counterpart of encode. Keys missing from the JSON leave their fields null.
     */
    public ShareMessageContent(byte[] data) {

        String jsonStr = null;

        // If decoding fails jsonStr stays null.
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {

        }

        try {
            JSONObject object = new JSONObject(jsonStr);

            // has() keeps an absent key null rather than optString's empty default.
            if (object.has("content"))
                content = object.optString("content");
            if (object.has("brief"))
                brief = object.optString("brief");
            if (object.has("extra"))
                extra = object.optString("extra");
            if (object.has("imgurl"))
                imgurl = object.optString("imgurl");
            if (object.has("ddsendinfo"))
                ddsendinfo = object.optString("ddsendinfo");

            // Sender details travel under "user", matching the key encode writes.
            if (object.has("user")) {
                setUserInfo(parseJsonToUserInfo(object.getJSONObject("user")));
            }
        } catch (JSONException e) {

        }
    }

    /**
     * JSONObject.put with a null value stores no key, so null fields are simply absent and decode
     * back to null.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("content", content);
            jsonObj.put("brief", brief);
            jsonObj.put("extra", extra);
            jsonObj.put("imgurl", imgurl);
            jsonObj.put("ddsendinfo", ddsendinfo);

            // The user key is written only when the base class supplies JSON user info.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        Log.e("tag", "endoced message");

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null is returned only when UTF-8 encoding fails.
        return null;
    }


    public String getContent() {

        // Null-safe for display: getContent, getBrief and getImgurl return "" for null, while
        // getExtra, getimgurl and getDdsendinfo return the raw value.
        return content == null ? "" : content;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public String getExtra() {

        return extra;
    }

    public void setExtra(String extra) {

        this.extra = extra;
    }

    /**
     * getimgurl/setimgurl and getImgurl/setImgurl both work on the same imgurl field.
     */
    public String getimgurl() {

        return imgurl;
    }

    public void setimgurl(String imgurl) {

        this.imgurl = imgurl;
    }

    public String getDdsendinfo() {
        return ddsendinfo;
    }

    public void setDdsendinfo(String ddsendinfo) {
        this.ddsendinfo = ddsendinfo;
    }

    public String getBrief() {
        return brief == null ? "" : brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getImgurl() {
        return imgurl == null ? "" : imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ShareMessageContent> CREATOR = new Parcelable.Creator<ShareMessageContent>() {

        @Override
        public ShareMessageContent createFromParcel(Parcel source) {

            return new ShareMessageContent(source);
        }

        @Override
        public ShareMessageContent[] newArray(int size) {

            return new ShareMessageContent[size];
        }
    };

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明Parcelable对象特殊对象类型集合的排列。
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order is extra, content, brief, imgurl, ddsendinfo, user info. The Parcel
        // constructor reads in exactly this order, so reordering either side shifts every value.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, brief);
        ParcelUtils.writeToParcel(dest, imgurl);
        ParcelUtils.writeToParcel(dest, ddsendinfo);

        ParcelUtils.writeToParcel(dest, getUserInfo());

    }

    /**
     * 从 Parcel 中读取 ShareMessageContent。
     *
     * @param in Parcel。
     */
    protected ShareMessageContent(Parcel in) {

        // Reads must stay in writeToParcel's order, because the Parcel carries no field names.
        setExtra(ParcelUtils.<String>readFromParcel(in));
        setContent(ParcelUtils.<String>readFromParcel(in));
        setBrief(ParcelUtils.<String>readFromParcel(in));
        setimgurl(ParcelUtils.<String>readFromParcel(in));
        setDdsendinfo(ParcelUtils.<String>readFromParcel(in));

        setUserInfo(ParcelUtils.<UserInfo>readFromParcel(in, UserInfo.class));
    }

}
