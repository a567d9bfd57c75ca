/*
 * Holds one job position (id, title as name, content as detail, creation time, uids and a pinyin
 * key) plus a selection flag used by list screens. It is built from either of two JSON shapes or
 * restored from a Parcel. writeToParcel and the Parcel constructor share one field order, with sel
 * written as a byte 1 or 0.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

public class CompanyJob extends BaseRequest implements Parcelable {
    private String name;
    private String id;
    private String pinyin;
    private boolean sel;
    private String detail;
    private String uids;
    private String created_at;

    public CompanyJob() {
    }

    public CompanyJob(JSONObject jo) {
        if (jo != null) {
            try {
                // Search results nest the record under "_source" and supply only id, title and
                // content. created_at and uids then stay null. The plain shape also reads those
                // two fields.
                if (jo.has("_source")) {//搜索出的列表
                    JSONObject jo2 = jo.getJSONObject("_source");
                    setId(get(jo2, "id"));
                    setName(get(jo2, "title"));
                    setDetail(get(jo2, "content"));
                } else {
                    setId(get(jo, "id"));
                    setName(get(jo, "title"));
                    setCreated_at(get(jo, "created_at"));
                    setUids(get(jo, "uids"));
                    setDetail(get(jo, "content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                log_e("parse CompanyJob json error");
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public String getPinyin() {
        return pinyin;
    }


    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }


    /**
     * Reads in the same order writeToParcel writes: id, name, created_at, uids, detail, pinyin,
     * then the sel byte, where any nonzero value means true.
     */
    protected CompanyJob(Parcel in) {
        id = in.readString();
        name = in.readString();
        created_at = in.readString();
        uids = in.readString();
        detail = in.readString();
        pinyin = in.readString();
        sel = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(created_at);
        dest.writeString(uids);
        dest.writeString(detail);
        dest.writeString(pinyin);
        dest.writeByte((byte) (sel ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompanyJob> CREATOR = new Creator<CompanyJob>() {
        @Override
        public CompanyJob createFromParcel(Parcel in) {
            return new CompanyJob(in);
        }

        @Override
        public CompanyJob[] newArray(int size) {
            return new CompanyJob[size];
        }
    };

    /**
     * Returns "" in place of null, so callers can use string methods without a null check. The
     * stored field itself stays null.
     */
    public String getUids() {
        if (uids == null) {
            return "";
        }
        return uids;
    }
}
