/*
 * Carries a chat message of type "DDW:DDEnterprise", which is counted as unread and stored,
 * holding a content text, an extra string and optionally the sender's user info. It has two
 * representations. encode() and the byte[] constructor turn it into UTF-8 JSON and back.
 * writeToParcel() and the Parcel constructor, used through CREATOR, pass it between Android
 * components.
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
 * 创建企业/团队成功的提示消息，extra 是企业信息的 JSON
 */

@MessageTag(value = "DDW:DDEnterprise", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class EnterpriseContent extends MessageContent {

    private String content;
    protected String extra;

    /**
     * Android uses this to rebuild instances from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<EnterpriseContent> CREATOR = new Parcelable.Creator<EnterpriseContent>() {

        @Override
        public EnterpriseContent createFromParcel(Parcel source) {
            return new EnterpriseContent(source);
        }

        @Override
        public EnterpriseContent[] newArray(int size) {
            return new EnterpriseContent[size];
        }
    };


    protected EnterpriseContent() {

    }

    /**
     * Builds a message to send; user info is left unset here.
     */
    public static EnterpriseContent obtain(String content, String extra) {
        EnterpriseContent t = new EnterpriseContent();
        t.setContent(content);
        t.setExtra(extra);

        return t;
    }

    /**
     * Rebuilds a received message from the JSON bytes that encode() produces.
     */
    public EnterpriseContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Only keys that are present overwrite a field, so a missing key leaves that field
            // null. If parsing fails partway, the fields read before the failure stay set.
            if (jsonObj.has("content"))
                this.content = jsonObj.optString("content");
            if (jsonObj.has("extra")) {
                this.extra = jsonObj.optString("extra");
            }
            // If "user" is present but is not a JSON object, getJSONObject throws and the user
            // info stays unset.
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
            // org.json's put removes the key when the value is null, so a null content or extra is
            // simply absent from the output.
            jsonObj.put("content", this.content);
            jsonObj.put("extra", this.extra);

            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            // On failure the bytes built from whatever keys were already added are still returned.
            Log.e("JSONException", e.getMessage());
        }


        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getContent() {
        // Never returns null, so callers can show the text directly.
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
        // The Parcel constructor reads the fields in this same order (extra, content, user); both
        // must change together.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    protected EnterpriseContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


}
