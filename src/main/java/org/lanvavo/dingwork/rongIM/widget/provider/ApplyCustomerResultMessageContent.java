/*
 * A RongIM message content registered under DDW:ApplyCustomerResult, counted and persisted, that
 * carries the reply to a customer apply request. It holds a display string, an extra JSON string
 * and optional sender user info. encode and the byte[] constructor use a UTF-8 JSON object with
 * the keys content, extra and user. The Parcel write and read paths use the order extra, content,
 * user info. ApplyCustomerResultMessageProvider expects the extra to hold companyid and agree, and
 * it shows the add-customer action when agree is 1.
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

@MessageTag(flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED, value = "DDW:ApplyCustomerResult")
public class ApplyCustomerResultMessageContent
        extends MessageContent
{
    private String content;
    protected String extra;

    protected ApplyCustomerResultMessageContent()
    {
    }

    /**
     * Factory for outgoing replies. A null content or extra is left out of the JSON by put and
     * reads back as null.
     */
    public static ApplyCustomerResultMessageContent obtain(String content, String extra)
    {
        ApplyCustomerResultMessageContent applyCustomerResultMessageContent = new ApplyCustomerResultMessageContent();
        applyCustomerResultMessageContent.setContent(content);
        applyCustomerResultMessageContent.setExtra(extra);
        return applyCustomerResultMessageContent;
    }

    /**
     * Parse errors are swallowed, so a malformed payload yields a message with null fields rather
     * than an exception for the caller.
     */
    public ApplyCustomerResultMessageContent(byte[] data)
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
            if (object.has("content")) {
                this.content = object.optString("content");
            }
            if (object.has("extra")) {
                this.extra = object.optString("extra");
            }
            // The nested user object is handed to the base class parser and stored as the sender
            // info.
            if (object.has("user")) {
                setUserInfo(parseJsonToUserInfo(object.getJSONObject("user")));
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Returns null only if UTF-8 encoding is unavailable. A JSON error is logged, and the partly
     * filled object is still encoded.
     */
    @Override
    public byte[] encode()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("content", this.content);
            object.put("extra", this.extra);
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
     * Null content reads as an empty string, which is what the provider puts into its text view.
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
     * Must stay in step with the Parcel constructor, which reads extra, content and user info in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        ParcelUtils.writeToParcel(parcel, getExtra());
        ParcelUtils.writeToParcel(parcel, this.content);
        ParcelUtils.writeToParcel(parcel, getUserInfo());
    }

    protected ApplyCustomerResultMessageContent(Parcel parcel)
    {
        setExtra(ParcelUtils.readFromParcel(parcel));
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    public static final Parcelable.Creator<ApplyCustomerResultMessageContent> CREATOR = new Parcelable.Creator<ApplyCustomerResultMessageContent>()
    {
        @Override
        public ApplyCustomerResultMessageContent createFromParcel(Parcel parcel)
        {
            return new ApplyCustomerResultMessageContent(parcel);
        }

        @Override
        public ApplyCustomerResultMessageContent[] newArray(int size)
        {
            return new ApplyCustomerResultMessageContent[size];
        }
    };
}
