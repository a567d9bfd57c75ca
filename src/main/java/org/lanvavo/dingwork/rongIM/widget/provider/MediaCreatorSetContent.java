/*
 * Defines a custom IM message of type "DDW:mediaCreatorSet" that is counted and persisted, with a
 * display text, an extra string and optional sender user info. For network transport, encode and
 * the byte-array constructor exchange a UTF-8 JSON object with the keys content, extra and user.
 * For in-process transfer, writeToParcel and the Parcel constructor must keep the same field
 * order. MediaCreatorSetProvider displays it and reads companyid from the JSON in extra.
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
 * Describe: 自定义消息类型
 */
@MessageTag(value = "DDW:mediaCreatorSet", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MediaCreatorSetContent extends MessageContent {
    private String content;
    protected String extra;

    /**
     * Only obtain and subclasses create empty instances; the fields stay null until the setters
     * run.
     */
    protected MediaCreatorSetContent() {
    }

    public static MediaCreatorSetContent obtain(String content, String extra) {
        MediaCreatorSetContent customMessageContent = new MediaCreatorSetContent();
        customMessageContent.setContent(content);
        customMessageContent.setExtra(extra);
        return customMessageContent;
    }

    /**
     * Missing keys leave their fields null. A JSONException is swallowed, so a bad payload yields
     * an object with only the fields parsed before the error.
     */
    public MediaCreatorSetContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("extra")) {
                extra = jsonObject.optString("extra");
            }

            // Sender info is restored only when the payload includes a user object.
            if (jsonObject.has("user")) {
                setUserInfo(this.parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("extra", extra);

            // The user key is omitted when no user info is attached, and decoding treats that key
            // as optional.
            if (getJSONUserInfo() != null)
                jsonObject.putOpt("user", this.getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returned only when UTF-8 encoding is unavailable.
        return null;
    }

    public String getContent() {
        // Maps unset content to an empty string so callers can use the result without a null
        // check; extra has no such default.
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
    public void writeToParcel(Parcel dest, int flags) {
        // Written as extra, content, user info. The Parcel constructor reads the same order, so
        // both must change together.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    protected MediaCreatorSetContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Parcelable needs this creator to rebuild messages through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MediaCreatorSetContent> CREATOR = new Parcelable.Creator<MediaCreatorSetContent>() {

        @Override
        public MediaCreatorSetContent createFromParcel(Parcel source) {
            return new MediaCreatorSetContent(source);
        }

        @Override
        public MediaCreatorSetContent[] newArray(int size) {
            return new MediaCreatorSetContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
