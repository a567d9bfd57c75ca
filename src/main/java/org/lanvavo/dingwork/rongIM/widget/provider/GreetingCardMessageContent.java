/*
 * A custom RongIM message content registered as "DDW:GreetingCard", flagged to be counted as
 * unread and stored. It holds a content string, an extra string (read elsewhere as greeting-card
 * JSON) and optional sender user info. encode writes these as UTF-8 JSON under the keys "content",
 * "extra" and "user", and the byte[] constructor reads the same keys back. writeToParcel and the
 * Parcel constructor must keep the same field order: extra, then content, then user info.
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
 *自定义消息对象
 */
@MessageTag(value = "DDW:GreetingCard", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GreetingCardMessageContent extends MessageContent {

    /**
     * Required by Parcelable so the SDK can rebuild the message from a Parcel.
     */
    public static final Parcelable.Creator<GreetingCardMessageContent> CREATOR = new Parcelable.Creator<GreetingCardMessageContent>() {

        @Override
        public GreetingCardMessageContent createFromParcel(Parcel source) {
            return new GreetingCardMessageContent(source);
        }


        @Override
        public GreetingCardMessageContent[] newArray(int size) {
            return new GreetingCardMessageContent[size];
        }
    };
    /**
     * Free-form payload; the display provider parses it as greeting-card JSON.
     */
    protected String extra;
    private String content;

    /**
     * Leaves both fields null until obtain or a decoder fills them.
     */
    protected GreetingCardMessageContent() {

    }


    /**
     * 构造方法
     *
     * @param content         消息内容
     * @param extra 拓展内容
     * @return 消息对象.
     */
    public static GreetingCardMessageContent obtain(String content, String extra) {
        // Factory used when composing a new card message.
        GreetingCardMessageContent model = new GreetingCardMessageContent();
        model.setContent(content);
        model.setExtra(extra);

        return model;
    }

    /**
     * Decodes the wire bytes; missing keys leave fields null, and a JSONException is swallowed,
     * leaving fields unset.
     */
    public GreetingCardMessageContent(byte[] data) {

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }


            // Restores sender info through the base class parser only when the sender attached it.
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {

        }

    }

    @Override
    public byte[] encode() {
        // A null content is passed to put, which removes the key, so decoding leaves content null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("extra", getExtra());

            // The "user" key is written only when the base class has sender info to serialize.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");
        try {
            // Returns null only if UTF-8 encoding is unavailable.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取消息内容
     *
     * @return 消息内容.
     */
    public String getContent() {
        // Never returns null, so readers can concatenate it directly.
        if (content == null)
            return "";
        return content;
    }

    /**
     * 设置消息内容
     *
     * @param content 消息内容.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 获取消息附加信息
     *
     * @return 消息附加信息.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 设置消息附加信息
     *
     * @param extra 消息附加信息.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order, or fields are swapped on
        // rebuild.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    //给消息赋值。
    protected GreetingCardMessageContent(Parcel in) {
        // Reads in the same order writeToParcel wrote: extra, content, user info.
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));

    }

}
