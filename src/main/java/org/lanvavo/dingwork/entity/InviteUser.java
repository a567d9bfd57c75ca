/*
 * Represents a contact that can be invited. It is built either from JSON, through the inherited
 * get helper, or from five values, and it passes between Android components as a Parcelable. The
 * JSON constructor copies thirteen string fields, each from the key of the same name, and sets
 * sortid to 0. writeToParcel and the Parcel constructor handle the same fourteen values in the
 * same order, so any field added to one must be added to the other at the same position.
 */
package org.lanvavo.dingwork.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class InviteUser extends BaseRequest implements Parcelable {
    /**
     * Android uses this to rebuild InviteUser objects from a Parcel or to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<InviteUser> CREATOR = new Parcelable.Creator<InviteUser>() {
        public InviteUser createFromParcel(Parcel in) {
            return new InviteUser(in);
        }

        public InviteUser[] newArray(int size) {
            return new InviteUser[size];
        }
    };
    private String uid, nickname;// id,姓名
    private String mobile, user_nickname;
    private String workgroup_id;
    private String group_name;
    private String is_workmate;
    private String pinyin;// 拼音
    private String is_activated;
    private String avatar;// 头像
    private String avatar_large;// 头像大图
    private String usercode;
    private String city_name;
    /**
     * Public and read or written without accessors; it is 0 after either the JSON or the
     * five-argument constructor and travels as the last value in the parcel.
     */
    public int sortid;

    public InviteUser(JSONObject jsonObject) throws DataParseException {
        // A null object leaves every string null and sortid 0 rather than throwing.
        if (jsonObject != null)
            try {
                uid = get(jsonObject, "uid");
                nickname = get(jsonObject, "nickname");
                mobile = get(jsonObject, "mobile");
                workgroup_id = get(jsonObject, "workgroup_id");
                group_name = get(jsonObject, "group_name");
                is_workmate = get(jsonObject, "is_workmate");
                pinyin = get(jsonObject, "pinyin");// 拼音
                is_activated = get(jsonObject, "is_activated");
                avatar = get(jsonObject, "avatar");
                avatar_large = get(jsonObject, "avatar_large");
                user_nickname = get(jsonObject, "user_nickname");
                usercode = get(jsonObject, "usercode");
                city_name = get(jsonObject, "city_name");
                sortid = 0;
                log_i(toString());
            } catch (JSONException e) {
                // Any JSONException during field reads aborts construction and surfaces as
                // DataParseException.
                throw new DataParseException(e);
            }
    }
    /**
     * Sets only uid, nickname, mobile, workgroup_id and group_name; the other eight strings stay
     * null and sortid stays 0.
     */
    public InviteUser(String uid, String nickname, String mobile,String workgroup_id,String group_name){

        this.uid = uid;
        this.nickname = nickname;
        this.mobile = mobile;
        this.workgroup_id = workgroup_id;
        this.group_name = group_name;
    }
    @Override
    public String toString() {
        return "InviteUser [uid=" + uid + ", nickname=" + nickname + "]";
    }

    public String getuid() {
        return uid;
    }

    public String getnickname() {
        return nickname;
    }

    public String getmobile() {
        return mobile;
    }

    public String getworkgroup_id() {
        return workgroup_id;
    }

    public String getgroup_name() {
        return group_name;
    }

    public String getis_workmate() {
        return is_workmate;
    }

    public String getpinyin() {
        return pinyin;
    }

    public String getis_activated() {
        return is_activated;
    }

    public String getavatar() {
        return avatar;
    }

    public String getavatar_large() {
        return avatar_large;
    }

    public String getuser_nickname() {
        return user_nickname;
    }

    public String getusercode() {
        return usercode;
    }

    public String getcity_name() {
        return city_name;
    }

    /**
     * Write order: uid, nickname, mobile, user_nickname, usercode, city_name, workgroup_id,
     * group_name, is_workmate, pinyin, is_activated, avatar, avatar_large, then sortid as an int.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(mobile);
        dest.writeString(user_nickname);
        dest.writeString(usercode);
        dest.writeString(city_name);
        dest.writeString(workgroup_id);
        dest.writeString(group_name);
        dest.writeString(is_workmate);
        dest.writeString(pinyin);
        dest.writeString(is_activated);
        dest.writeString(avatar);
        dest.writeString(avatar_large);
        dest.writeInt(sortid);
    }

    /**
     * Must read back in exactly the order writeToParcel wrote; a swapped pair would silently put
     * one string into the other's field.
     */
    protected InviteUser(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        mobile = in.readString();
        user_nickname = in.readString();
        usercode = in.readString();
        city_name = in.readString();
        workgroup_id = in.readString();
        group_name = in.readString();
        is_workmate = in.readString();
        pinyin = in.readString();
        is_activated = in.readString();
        avatar = in.readString();
        avatar_large = in.readString();
        sortid = in.readInt();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
