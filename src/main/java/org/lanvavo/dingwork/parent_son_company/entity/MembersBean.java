/*
 * Describes one member record, either read by Gson or built locally from a uid, nickname, avatar
 * and optional type. Some getters fall back to other fields: the uid falls back to user_id, and
 * user name and nickname fall back to each other, so records filled through either set of keys
 * read the same. Every String getter except those for role and joining time returns "" instead of
 * null.
 */
package org.lanvavo.dingwork.parent_son_company.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//成员信息
public class MembersBean implements Serializable {
    /**
     * Fixed version id that Java serialization checks when it reads back a stored instance of this
     * class.
     */
    private static final long serialVersionUID = -9142547174076632056L;
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "node_id")
    private int nodeId;
    @SerializedName(value = "uid")
    private String uid;
    @SerializedName(value = "user_id")
    private String user_id;
    @SerializedName(value = "role")
    private String role;
    @SerializedName(value = "joined_at")
    private String joinedAt;
    /**
     * Declared as Object, so Gson keeps whatever JSON value arrives there, whether string, number
     * or nested object.
     */
    @SerializedName(value = "server_admin")
    private Object serverAdmin;
    @SerializedName(value = "avatar")
    private String avatar;
    /**
     * Without an annotation, Gson matches this by its field name; setSort fills it otherwise.
     */
    protected String sort;
    @SerializedName(value = "user_name")
    private String userName;// 姓名
    @SerializedName(value = "nickname")
    private String nickname;// 姓名
    protected String type;

    /**
     * When built through this constructor, id and nodeId stay 0 and the fields not passed in stay
     * null.
     */
    public MembersBean(String uid, String nickname, String avatar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public MembersBean(String uid, String nickname, String avatar, String type) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so uid "" with user_id "42" returns "42", and
     * with both empty the result is "".
     */
    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            if (TextUtils.isEmpty(user_id)) {
                return "";
            } else {
                return user_id;
            }
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getJoinedAt() {
        return joinedAt;
    }

    public void setJoinedAt(String joinedAt) {
        this.joinedAt = joinedAt;
    }

    public Object getServerAdmin() {
        return serverAdmin;
    }

    public void setServerAdmin(Object serverAdmin) {
        this.serverAdmin = serverAdmin;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSort() {
        return sort == null ? "" : sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Prefers userName and falls back to nickname. getNickname checks the same two fields in the
     * opposite order, so the two getters differ only when both fields are set.
     */
    public String getUserName() {
        if (TextUtils.isEmpty(userName)) {
            if (TextUtils.isEmpty(nickname)) {
                return "";
            } else {
                return nickname;
            }
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        if (TextUtils.isEmpty(nickname)) {
            if (TextUtils.isEmpty(userName)) {
                return "";
            } else {
                return userName;
            }
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    /**
     * A null type, as the three-argument constructor leaves it, reads as "".
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
