/*
 * Defines a custom IM message of type "DDW:staffLocation" that is counted and persisted. It
 * carries a display text, an extra string, and optional sender user info. encode writes them as a
 * UTF-8 JSON object with the keys content, extra and user, and the byte-array constructor reads
 * the same keys back. The Parcel constructor must read fields in the exact order writeToParcel
 * writes them. LocationMessageProvider renders this message and parses its extra as a
 * GroupMessage.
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

@MessageTag(value = "DDW:staffLocation", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationMessageContent extends MessageContent {
    private String content;
    protected String extra;

    /**
     * Used by obtain; the fields stay null until set.
     */
    protected LocationMessageContent() {
    }

    public static LocationMessageContent obtain(String content, String extra) {
        LocationMessageContent customMessageContent = new LocationMessageContent();
        customMessageContent.setContent(content);
        customMessageContent.setExtra(extra);
        return customMessageContent;
    }

    /**
     * Keys absent from the JSON leave their fields null. A parse error is swallowed and keeps
     * whatever was read before it.
     */
    public LocationMessageContent(byte[] data) {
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

            // User info is decoded only when the user key is present, so messages without it have
            // no attached sender.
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

            // The user key is written only when user info is attached, which matches the optional
            // read in the decoding constructor.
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
        // Reached only if UTF-8 encoding is unsupported.
        return null;
    }

    public String getContent() {
        // Never returns null, because unset content reads as an empty string. getExtra, by
        // contrast, can return null.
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
        // The order is extra, content, then user info. The Parcel constructor reads in this order,
        // so changing one side alone would swap the fields.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    protected LocationMessageContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Parcelable requires this creator, which rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LocationMessageContent> CREATOR = new Parcelable.Creator<LocationMessageContent>() {
        @Override
        public LocationMessageContent createFromParcel(Parcel source) {
            return new LocationMessageContent(source);
        }

        @Override
        public LocationMessageContent[] newArray(int size) {
            return new LocationMessageContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
