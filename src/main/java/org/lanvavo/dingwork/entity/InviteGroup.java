/*
 * Holds one workgroup entry read from a JSON object through the get helper inherited from
 * BaseRequest. Several JSON keys map to differently named fields: avatar_thumb to group_avatar,
 * fullname to group_name, mobile to create_mobile and location to city_name. is_added is derived
 * rather than read: "1" when joined_at has text, "0" otherwise. After construction the values are
 * read-only, except create_nickname, which has a setter.
 */
package org.lanvavo.dingwork.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class InviteGroup extends BaseRequest {
    private String id, uid;// id,uid
    private String group_avatar;// 头像
    private String group_avatar_large;// 头像大图
    private String group_pinyin;// 拼音
    private String group_name;
    private String create_mobile;
    private String is_added;

    public InviteGroup(JSONObject jsonObject) throws DataParseException {
        // A null object skips all parsing and leaves every field null.
        if (jsonObject != null)
            try {
                id = get(jsonObject, "id");
                uid = get(jsonObject, "uid");
                group_avatar = get(jsonObject, "avatar_thumb");
                group_avatar_large = get(jsonObject, "group_avatar_large");
                group_name = get(jsonObject, "fullname");
                group_pinyin = get(jsonObject, "group_pinyin");// 拼音
                create_mobile = get(jsonObject, "mobile");
                String joined_at = get(jsonObject, "joined_at");
                // TextUtils.isEmpty treats null and "" alike, so whether joined_at is absent or
                // blank, is_added becomes "0"; any other text makes it "1".
                if (!TextUtils.isEmpty(joined_at)) {
                    is_added = "1";
                } else {
                    is_added = "0";
                }
                group_code = get(jsonObject, "group_code");
                create_nickname = get(jsonObject, "create_nickname");
                city_name = get(jsonObject, "location");
                // Logs through the inherited log_i after all fields are assigned, so the logged id
                // and group_name are the parsed values.
                log_i(toString());
            } catch (JSONException e) {
                // JSONException from the helper is rethrown as DataParseException, so callers
                // handle a single parse failure type.
                throw new DataParseException(e);
            }
    }

    @Override
    public String toString() {
        return "InviteGroup [id=" + id + ", group_name=" + group_name + "]";
    }
    public String getid(){
        return id;
    }
    public String getuid() {
        return uid;
    }
    public String getgroup_avatar() {
        return group_avatar;
    }
    public String getgroup_avatar_large() {
        return group_avatar_large;
    }
    public String getgroup_pinyin(){
        return  group_pinyin;
    }

    public String getgroup_name() {
        return group_name;
    }
    public String getcreate_mobile(){ return  create_mobile;}
    public String getis_added(){return is_added;}
    private String group_code;
    public String getgroup_code(){return group_code;}
    private String create_nickname;
    public String getcreate_nickname(){return create_nickname;}

    public void setCreate_nickname(String create_nickname) {
        this.create_nickname = create_nickname;
    }

    private String city_name;
    public String getcity_name(){return city_name;}
}
