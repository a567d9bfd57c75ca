/*
 * Defines the persisted, counted custom message tagged DDW:okrnew, with the same fields and wire
 * format as the okrfinish message: content, extra and optional user info. A sender builds it with
 * obtain, encode turns it into UTF-8 JSON for transport, and the byte-array constructor rebuilds
 * it from those bytes on receipt. Parceling writes and reads extra, then content, then user info,
 * and CREATOR routes unparceling to the Parcel constructor.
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
@MessageTag(value = "DDW:okrnew", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OKRNewMessageContent extends MessageContent
{

    /**
     * Null unless set or decoded; readers should go through getContent, which maps null to an
     * empty string.
     */
    private String content;
    /**
     * Raw text that OKRNewMessageProvider parses with OKRMessageUtils for the objective, result
     * and id.
     */
    protected String extra;

    protected OKRNewMessageContent(){}

    public static OKRNewMessageContent obtain(String content,String extra)
    {
        OKRNewMessageContent model = new OKRNewMessageContent();
        model.setContent(content);
        model.setExtra(extra);

        return model;
    }

    /**
     * Missing keys leave fields null, and a JSONException from malformed text is swallowed, so a
     * bad payload produces a message with null fields instead of failing.
     */
    public OKRNewMessageContent(byte[] data)
    {
        String jsonStr = null;

        try
        {
            jsonStr = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e){}

        try
        {

            JSONObject jsonObj = new JSONObject(jsonStr);

            if(jsonObj.has("content"))
                this.content = jsonObj.optString("content");

            if(jsonObj.has("extra"))
                this.extra = jsonObj.optString("extra");

            if(jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));

        }
        catch (JSONException e) {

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

            // The user key is written only when the base class holds user info, which is the
            // condition the decoder checks with has("user").
            if (getJSONUserInfo() != null)
            {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

        } catch (JSONException e)
        {
            Log.e("JSONException", e.getMessage());
        }

        Log.e("tag", "endoced message");
        try
        {
            // Null is returned if UTF-8 encoding is unavailable.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    public String getContent()
    {
        if(content==null)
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
        // This order must match the Parcel constructor exactly; reads are positional, so any
        // reordering shifts every field after it.
        ParcelUtils.writeToParcel(dest,getExtra());
        ParcelUtils.writeToParcel(dest, this.content);

        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    protected OKRNewMessageContent(Parcel in)
    {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static final Parcelable.Creator<OKRNewMessageContent> CREATOR = new Parcelable.Creator<OKRNewMessageContent>()
    {

        @Override
        public OKRNewMessageContent createFromParcel(Parcel source)
        {
            return new OKRNewMessageContent(source);
        }

        @Override
        public OKRNewMessageContent[] newArray(int size)
        {
            return new OKRNewMessageContent[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

}
