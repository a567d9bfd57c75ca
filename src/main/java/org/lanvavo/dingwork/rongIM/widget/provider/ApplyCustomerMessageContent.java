/*
 * A RongIM message content registered under the tag DDW:ApplyCustomerInfo and flagged as counted
 * and persisted. It carries a display string, a free-form extra string and optional sender user
 * info. encode writes these as a UTF-8 JSON object with the keys content, extra and user, and the
 * byte[] constructor reads that same shape back. The Parcel path writes extra, content and user
 * info in that order, and the Parcel constructor reads them in the same order, so the two must
 * change together. ApplyCustomerMessageProvider reads companyid from the extra when its details
 * label is tapped.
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

@MessageTag(flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED, value = "DDW:ApplyCustomerInfo")
public class ApplyCustomerMessageContent
        extends MessageContent
{
    private String content;
    protected String extra;

    protected ApplyCustomerMessageContent()
    {
    }

    /**
     * Builds an outgoing message. org.json's put drops a key whose value is null, so a null
     * argument is absent from the encoded JSON and stays null after decoding.
     */
    public static ApplyCustomerMessageContent obtain(String content, String extra)
    {
        ApplyCustomerMessageContent applyCustomerMessageContent = new ApplyCustomerMessageContent();
        applyCustomerMessageContent.setContent(content);
        applyCustomerMessageContent.setExtra(extra);
        return applyCustomerMessageContent;
    }

    /**
     * Decoding constructor for the bytes produced by encode. A JSONException is caught here, so
     * fields read before the failure keep their values and the rest stay null.
     */
    public ApplyCustomerMessageContent(byte[] data)
    {
        String json = null;
        try
        {
            json = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        try
        {
            JSONObject object = new JSONObject(json);
            // The has checks leave a field null when its key is absent. For example,
            // {"content":"hi"} sets content to hi and leaves extra null, so getExtra then returns
            // null.
            if (object.has("content")) {
                this.content = object.optString("content");
            }
            if (object.has("extra")) {
                this.extra = object.optString("extra");
            }
            if (object.has("user")) {
                setUserInfo(parseJsonToUserInfo(object.getJSONObject("user")));
            }
        }
        catch (JSONException e)
        {
        }
    }

    @Override
    public byte[] encode()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("content", this.content);
            object.put("extra", this.extra);
            // User info is added only when the base class has some to serialize; otherwise the
            // user key is left out.
            if (getJSONUserInfo() != null) {
                object.putOpt("user", getJSONUserInfo());
            }
        }
        catch (JSONException e)
        {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag","endoced message");
        try
        {
            return object.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns an empty string instead of null, so views can set it as text directly. getExtra has
     * no such default, and its callers null-check it.
     */
    public String getContent()
    {
        if (this.content == null) {
            return "";
        }
        return this.content;
    }

    public String getExtra()
    {
        return this.extra;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    /**
     * The write order of extra, content and user info must match the read order in the Parcel
     * constructor, or the fields come back swapped.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        ParcelUtils.writeToParcel(parcel, getExtra());
        ParcelUtils.writeToParcel(parcel, this.content);
        ParcelUtils.writeToParcel(parcel, getUserInfo());
    }

    protected ApplyCustomerMessageContent(Parcel parcel)
    {
        setExtra(ParcelUtils.readFromParcel(parcel));
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    public static final Parcelable.Creator<ApplyCustomerMessageContent> CREATOR = new Parcelable.Creator<ApplyCustomerMessageContent>()
    {
        @Override
        public ApplyCustomerMessageContent createFromParcel(Parcel parcel)
        {
            return new ApplyCustomerMessageContent(parcel);
        }

        @Override
        public ApplyCustomerMessageContent[] newArray(int size)
        {
            return new ApplyCustomerMessageContent[size];
        }
    };
}
