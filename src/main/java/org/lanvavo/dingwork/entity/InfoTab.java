/*
 * Describes one news channel tab. It can be parsed from JSON or built directly, it is stored
 * through LitePal since it extends LitePalSupport, and it passes between Android components as a
 * Parcelable. The JSON constructor maps id to channelid and name to name, and turns is_delete into
 * editable. Parceling carries only channelid, name and editable, in that order, so userid,
 * isSeclectd and order come back at their defaults after a round trip.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

import xtom.frame.exception.DataParseException;

public class InfoTab extends LitePalSupport implements Parcelable {
    private String name;//名称
    private String channelid;//信息id
    private String userid;// 用户id
    /**
     * Selection state for the tab; protected so subclasses can reach it, and not written to the
     * parcel.
     */
    protected int isSeclectd;//是否被选中
    private int editable;//是否可编辑 0不可编辑 1可编辑
    /**
     * Position value kept for storage and sorting by callers; 0 unless setOrder is called, and not
     * parceled.
     */
    private int order;

    public InfoTab() {
    }

    public InfoTab(JSONObject jsonObject) throws DataParseException {
        // A null object leaves every field at its default instead of throwing.
        if (jsonObject != null) {
            try {
                channelid = get(jsonObject, "id");
                name = get(jsonObject, "name");
                // is_delete "1" gives editable 1; "0", any other value, or a missing or JSON-null
                // key (get returns null) gives editable 0.
                if ("1".equals(get(jsonObject, "is_delete"))) {
                    editable = 1;
                }else {
                    editable = 0;
                }

            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public InfoTab(String name) {
        this.name = name;
    }

    public InfoTab(String userid, String channelid) {
        this.userid = userid;
        this.channelid = channelid;
    }

    public InfoTab(String channelid, String name, int editable) {
        this.channelid = channelid;
        this.name = name;
        this.editable = editable;
    }

    /**
     * Reads exactly the three values writeToParcel writes, in the same order; changing one side
     * without the other misaligns every later field.
     */
    protected InfoTab(Parcel in) {
        channelid = in.readString();
        name = in.readString();
        editable = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelid() {
        return channelid;
    }

    public void setChannelid(String channelid) {
        this.channelid = channelid;
    }

    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelid);
        dest.writeString(name);
        dest.writeInt(editable);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Android calls createFromParcel to rebuild a tab from a Parcel and newArray when it needs a
     * typed array.
     */
    public static final Creator<InfoTab> CREATOR = new Creator<InfoTab>() {
        @Override
        public InfoTab createFromParcel(Parcel in) {
            return new InfoTab(in);
        }

        @Override
        public InfoTab[] newArray(int size) {
            return new InfoTab[size];
        }
    };

    /**
     * JSONObject.isNull is true for both a missing key and an explicit JSON null, so either gives
     * null; otherwise getString coerces numbers to text, so an id of 5 comes back as "5".
     */
    protected String get(JSONObject jsonObject, String key)
            throws JSONException {
        if (!jsonObject.isNull(key))
            return jsonObject.getString(key);
        return null;
    }

    public int getIsSeclectd() {
        return isSeclectd;
    }

    public void setIsSeclectd(int isSeclectd) {
        this.isSeclectd = isSeclectd;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
