/*
 * Holds the payload of the arrival-notice message type registered under the "DDW:DDMessageArrive"
 * tag, which is counted as unread and stored locally. It carries a display text, an extra string
 * that the provider parses with ArriveMessageUtils for the arrive id and title, and optional
 * sender info. encode and the byte[] constructor round-trip these fields through UTF-8 JSON under
 * "content", "extra" and "user". The Parcel path moves them in the fixed order extra, content,
 * user.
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
 * 到达消息
 */

@MessageTag(value = "DDW:DDMessageArrive", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ArriveMessageContentEx extends MessageContent {

    /**
     * Null when unset or absent from the JSON. getContent returns "" in that case.
     */
    private String content;
    /**
     * Left null when missing. The provider treats null or empty as "no arrival data" when binding.
     */
    protected String extra;

    /**
     * Lets Android recreate the content from a Parcel by delegating to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ArriveMessageContentEx> CREATOR = new Parcelable.Creator<ArriveMessageContentEx>() {

        @Override
        public ArriveMessageContentEx createFromParcel(Parcel source) {
            return new ArriveMessageContentEx(source);
        }

        @Override
        public ArriveMessageContentEx[] newArray(int size) {
            return new ArriveMessageContentEx[size];
        }
    };


    protected ArriveMessageContentEx() {

    }

    /**
     * Builds an outgoing arrival message; null arguments are stored as given.
     */
    public static ArriveMessageContentEx obtain(String content, String extra) {
        ArriveMessageContentEx t = new ArriveMessageContentEx();
        t.setContent(content);
        t.setExtra(extra);

        return t;
    }

    public ArriveMessageContentEx(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        // A JSON parse failure is caught and leaves the unread fields null instead of throwing.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content"))
                this.content = jsonObj.optString("content");
            if (jsonObj.has("extra")) {
                this.extra = jsonObj.optString("extra");
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // Putting a null value removes the key in org.json, so null content or extra is
            // omitted from the JSON and decodes back as null.
            jsonObj.put("content", this.content);
            jsonObj.put("extra", this.extra);

            // The "user" key is written only when user info is present.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        Log.e("tag", "endoced message");

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getContent() {
        if (content == null)
            return "";
        return content;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order extra, content, user must stay in step with the Parcel constructor
        // below.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Reads in the order writeToParcel wrote, so the two methods must change together.
     */
    protected ArriveMessageContentEx(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


}
