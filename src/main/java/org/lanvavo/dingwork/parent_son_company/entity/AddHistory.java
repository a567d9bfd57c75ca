/*
 * Holds one company entry read from a JSON object: its identifier, thumbnail URL, code, full name,
 * deletion time and deletion flag, plus the creator's uid and nickname. The constructor reads
 * every key through the inherited get helper and then logs the result, while the @SerializedName
 * annotations give Gson the same keys. Every getter turns a missing value into an empty string.
 */
package org.lanvavo.dingwork.parent_son_company.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class AddHistory extends BaseRequest{
    @SerializedName(value = "nodeid")
    private String nodeid;
    @SerializedName(value = "avatar_thumb")
    private String avatar_thumb;// 公司头像url,
    @SerializedName(value = "code")
    private String code;// 公司编号,
    @SerializedName(value = "fullname")
    private String fullname;// 公司全称,
    @SerializedName(value = "del_time")
    private String del_time;
    @SerializedName(value = "del_by_we")
    private String del_by_we;//是否被您删除,
    @SerializedName(value = "uid")
    private String uid;// 公司创建者UID,
    @SerializedName(value = "nickname")
    private String nickname;// 公司创建者nickname

    /**
     * A null object leaves every field null, which the getters then report as "". A JSONException
     * on any key stops the read and leaves the constructor as a DataParseException, so no partly
     * filled instance is returned.
     */
    public AddHistory(JSONObject o) throws DataParseException {
        if (o != null) {
            try {
                nodeid = get(o, "nodeid");
                avatar_thumb = get(o, "avatar_thumb");
                code = get(o, "code");
                fullname = get(o, "fullname");
                del_time = get(o, "del_time");
                del_by_we = get(o, "del_by_we");
                uid = get(o, "uid");
                nickname = get(o, "nickname");
                log_i(this.toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }

        }
    }

    /**
     * Returns "" instead of null; every other getter here follows the same rule.
     */
    public String getNodeid() {
        return nodeid==null?"":nodeid;
    }

    public void setNodeid(String nodeid) {
        this.nodeid = nodeid;
    }

    public String getAvatar_thumb() {
        return avatar_thumb==null?"":avatar_thumb;
    }

    public void setAvatar_thumb(String avatar_thumb) {
        this.avatar_thumb = avatar_thumb;
    }

    public String getCode() {
        return code==null?"":code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFullname() {
        return fullname==null?"":fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getDel_time() {
        return del_time==null?"":del_time;
    }

    public void setDel_time(String del_time) {
        this.del_time = del_time;
    }

    public String getDel_by_we() {
        return del_by_we==null?"":del_by_we;
    }

    public void setDel_by_we(String del_by_we) {
        this.del_by_we = del_by_we;
    }

    public String getUid() {
        return uid==null?"":uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname==null?"":nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
