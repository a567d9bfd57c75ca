/*
 * A RongIM message content registered under DDW:DDApproveInvite, counted and persisted, holding a
 * display string, an extra string and optional sender user info. encode turns these into a UTF-8
 * JSON object keyed content, extra and user, and the byte[] constructor rebuilds the fields from
 * that object. For Parcel transport, writeToParcel and the Parcel constructor must use the same
 * order: extra, then content, then user info. obtain is the entry point for building a message to
 * send.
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

@MessageTag(flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED, value = "DDW:DDApproveInvite")
public class ApproveInviteContentEx
        extends MessageContent
{
    private String content;
    protected String extra;

    protected ApproveInviteContentEx()
    {
    }

    /**
     * Creates an outgoing invite. A null content or extra is dropped from the encoded JSON by put
     * and is null again after decoding.
     */
    public static ApproveInviteContentEx obtain(String content, String extra)
    {
        ApproveInviteContentEx approveInviteContentEx = new ApproveInviteContentEx();
        approveInviteContentEx.setContent(content);
        approveInviteContentEx.setExtra(extra);
        return approveInviteContentEx;
    }

    /**
     * Any JSONException is caught, so a bad payload gives an object whose unread fields stay null
     * instead of failing the receive.
     */
    public ApproveInviteContentEx(byte[] data)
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
            // Keys are checked first, so a missing key leaves its field null. For example,
            // {"extra":"x"} leaves content null, and getContent then returns an empty string.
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

    /**
     * Null is returned only when UTF-8 is unsupported; JSON errors are logged, and the bytes of
     * the partly built object are still returned.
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

    public String getContent()
    {
        if (this.content == null) {
            return "";
        }
        return this.content;
    }

    /**
     * Unlike getContent, this returns null as stored, so callers must check it.
     */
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
     * The order extra, content, user info is read back in exactly this sequence by the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        ParcelUtils.writeToParcel(parcel, getExtra());
        ParcelUtils.writeToParcel(parcel, this.content);
        ParcelUtils.writeToParcel(parcel, getUserInfo());
    }

    protected ApproveInviteContentEx(Parcel parcel)
    {
        setExtra(ParcelUtils.readFromParcel(parcel));
        setContent(ParcelUtils.readFromParcel(parcel));
        setUserInfo(ParcelUtils.readFromParcel(parcel, UserInfo.class));
    }

    /**
     * CREATOR lets Parcelable consumers rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ApproveInviteContentEx> CREATOR = new Parcelable.Creator<ApproveInviteContentEx>()
    {
        @Override
        public ApproveInviteContentEx createFromParcel(Parcel parcel)
        {
            return new ApproveInviteContentEx(parcel);
        }

        @Override
        public ApproveInviteContentEx[] newArray(int size)
        {
            return new ApproveInviteContentEx[size];
        }
    };
}
