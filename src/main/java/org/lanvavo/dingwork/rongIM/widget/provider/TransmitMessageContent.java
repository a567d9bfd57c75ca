/*
 * Defines a persisted, counted custom message type holding a text content, a JSON extra string and
 * optional sender user info. encode writes these as UTF-8 JSON, and the byte[] constructor reads
 * the same keys back. writeToParcel and the Parcel constructor carry the same three values in one
 * fixed order, which CREATOR uses to rebuild instances. obtain builds new outgoing messages.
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
 * 定义@消息类型
 */

@MessageTag(value = "DDW:mediaAt", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)//定义此消息类型为存储并显示未读消息
public class TransmitMessageContent extends MessageContent {

    public static final Parcelable.Creator<TransmitMessageContent> CREATOR = new Parcelable.Creator<TransmitMessageContent>() {

        @Override
        public TransmitMessageContent createFromParcel(Parcel source) {
            return new TransmitMessageContent(source);
        }


        @Override
        public TransmitMessageContent[] newArray(int size) {
            return new TransmitMessageContent[size];
        }
    };
    /*消息内容*/
    private String content;
    /*附加的json字符串*/
    protected String extra;

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            // A null extra makes put remove the key, so such a message decodes with extra left
            // null rather than an empty string.
            jsonObj.put("extra", extra);
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        Log.e("tag", "endoced message");
        try {
            // Returns null only if UTF-8 is unsupported; JSON errors above are logged and the
            // partial object is still encoded.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is extra, content, user info; the Parcel constructor reads in the same order, so
        // both must change together.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }


    protected TransmitMessageContent() {
    }


    public static TransmitMessageContent obtain(String content, String extra) {
        TransmitMessageContent model = new TransmitMessageContent();
        model.setContent(content);
        model.setExtra(extra);
        return model;
    }

    public TransmitMessageContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        // Missing keys leave their fields null, and malformed JSON is swallowed, leaving an empty
        // message instead of throwing.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content"))
                setContent(jsonObject.optString("content"));
            if (jsonObject.has("extra"))
                setExtra(jsonObject.optString("extra"));

            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

        } catch (JSONException e) {

        }
    }

    protected TransmitMessageContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public String getContent() {
        // Null content is returned as an empty string; extra is returned as stored, possibly null.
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


}
