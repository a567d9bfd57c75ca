/*
 * Holds a sign-reminder chat message: a content string, an extra string and optional sender user
 * info, registered as counted and persisted. encode and the byte-array constructor convert it to
 * and from a UTF-8 JSON object with the keys content, extra and user. writeToParcel and the Parcel
 * constructor carry the same three values in the fixed order extra, content, user.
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
 * 签到消息
 */
@MessageTag(value = "DDW:signremind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SignRemindMessageContent extends MessageContent {

    public static final Parcelable.Creator<SignRemindMessageContent> CREATOR = new Parcelable.Creator<SignRemindMessageContent>() {

        @Override
        public SignRemindMessageContent createFromParcel(Parcel source) {
            return new SignRemindMessageContent(source);
        }

        @Override
        public SignRemindMessageContent[] newArray(int size) {
            return new SignRemindMessageContent[size];
        }
    };
    protected String extra;
    private String content;

    protected SignRemindMessageContent() {
    }

    /**
     * Factory that sets both strings; user info stays unset until setUserInfo is called.
     */
    public static SignRemindMessageContent obtain(String content, String extra) {
        SignRemindMessageContent textMessage = new SignRemindMessageContent();
        textMessage.setContent(content);
        textMessage.setExtra(extra);
        return textMessage;
    }

    /**
     * Missing keys leave their fields null. A body that is not valid JSON is swallowed and leaves
     * every field null.
     */
    public SignRemindMessageContent(byte[] data) {

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                this.content = jsonObj.optString("content");
            }

            if (jsonObj.has("extra")) {
                this.extra = jsonObj.optString("extra");
            }

            if (jsonObj.has("user")) {

                this.setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

        } catch (JSONException e) {

        }
    }

    /**
     * org.json's put removes the key when the value is null, so a null content or extra is left
     * out of the output. The byte-array constructor then leaves that field null again.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("content", content);
            jsonObj.put("extra", extra);
            if (this.getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never returns null, unlike getExtra, which returns the stored value as is.
     */
    public String getContent() {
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor below: extra, content, then user.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    protected SignRemindMessageContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
