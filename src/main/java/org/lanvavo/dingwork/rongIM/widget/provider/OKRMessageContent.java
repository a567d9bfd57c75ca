/*
 * Defines a persisted, counted custom chat message tagged DDW:okrfinish that carries a content
 * string, an extra string and optional sender user info. It is built in three ways: obtain when
 * sending, the byte-array constructor when decoding UTF-8 JSON produced by encode, and the Parcel
 * constructor used by CREATOR. encode writes the keys content, extra and user, which the byte
 * constructor reads back by the same names. writeToParcel and the Parcel constructor must keep the
 * same order: extra, then content, then user info.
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
 * 自定义消息类型
 * 注意：writeToParcel 的顺序要和解析 Parcel 的顺序一致。
 */
@MessageTag(value = "DDW:okrfinish", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OKRMessageContent extends MessageContent
{

    /**
     * Stays null when decoded JSON lacks the key; getContent turns null into an empty string.
     */
    private String content;
    /**
     * Raw string that the providers hand to OKRMessageUtils to get the objective and id shown or
     * opened for this message.
     */
    protected String extra;

    protected OKRMessageContent()
    {
    }

    public static OKRMessageContent obtain(String content, String extra)
    {
        OKRMessageContent model = new OKRMessageContent();
        model.setContent(content);
        model.setExtra(extra);

        return model;
    }

    /**
     * Each key is copied only if present, so a missing key leaves its field null. If the text is
     * not valid JSON, the JSONException is swallowed and every field stays null.
     */
    public OKRMessageContent(byte[] data)
    {
        String jsonStr = null;

        try
        {
            jsonStr = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }

        try
        {

            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("content"))
                this.content = jsonObj.optString("content");

            if (jsonObj.has("extra"))
                this.extra = jsonObj.optString("extra");

            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

        }
        catch (JSONException e)
        {

        }

    }

    @Override
    public byte[] encode()
    {
        JSONObject jsonObj = new JSONObject();

        try
        {
            jsonObj.put("content", this.content);
            jsonObj.put("extra", this.extra);

            // User info is added only when the base class has some, so the decoding side finds no
            // user key otherwise.
            if (getJSONUserInfo() != null)
            {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

        }
        catch (JSONException e)
        {
            Log.e("JSONException", e.getMessage());
        }

        Log.e("tag", "endoced message");
        try
        {
            // If UTF-8 encoding fails, null is returned instead of bytes.
            return jsonObj.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    public String getContent()
    {
        if (content == null)
            return "";

        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is extra, content, user info, matching the reads in the Parcel constructor;
        // swapping the first two writes would load the extra text into content.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, this.content);

        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    protected OKRMessageContent(Parcel in)
    {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<OKRMessageContent> CREATOR = new Parcelable.Creator<OKRMessageContent>()
    {

        @Override
        public OKRMessageContent createFromParcel(Parcel source)
        {
            return new OKRMessageContent(source);
        }

        @Override
        public OKRMessageContent[] newArray(int size)
        {
            return new OKRMessageContent[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

}
