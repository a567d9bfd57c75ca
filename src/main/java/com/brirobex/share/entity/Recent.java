/*
 * Gives recent users and recent groups one shape, so both can be listed and stored together. The
 * SimpleUser constructor fills group_type 0 and an empty short name. The Group constructor marks
 * bgroup and fills an empty mobile and note nickname. getRid prefixes the id with the kind, so a
 * user and a group that share an id get different stored keys.
 */
package com.brirobex.share.entity;

import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.BaseRequest;

/**
 * One entry of the recent contacts list: a user or a group the user last shared with or talked
 * to.
 */
public class Recent extends BaseRequest {
    private String id;
    private boolean bgroup;
    private String usercode;
    private String nickname;
    private String mobile;
    private String avatar;
    private String note_nickname;
    private int group_type;
    private String short_name;

    public Recent(String id, boolean bgroup, String usercode, String nickname, String mobile, String avatar,
            String note_nickname, int group_type, String short_name) {
        this.id = id;
        this.bgroup = bgroup;
        this.usercode = usercode;
        this.nickname = nickname;
        this.mobile = mobile;
        this.avatar = avatar;
        this.note_nickname = note_nickname;
        this.group_type = group_type;
        this.short_name = short_name;
    }

    public Recent(SimpleUser user) {
        // The user's client id serves as the entry's id.
        this(user.getClient_id(), false, user.getusercode(), user.getNickname(), user.getmobile(), user.getAvatar(),
                user.getnote_nickname(), 0, "");
    }

    public Recent(Group group) {
        // The group id serves as the entry's id; a group has no mobile or note nickname.
        this(group.getGroup_id(), true, group.getGroup_usercode(), group.getNickname(), "", group.getgroup_avatar(), "",
                group.getGroup_type(), group.getShort_name());
    }

    /** The stored key: "1" for a group or "0" for a user, followed by the id. */
    public String getRid() {
        // For example, id "42" gives "142" for a group and "042" for a user.
        return (bgroup ? "1" : "0") + id;
    }

    public String getId() {
        return id;
    }

    public boolean isBgroup() {
        return bgroup;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNote_nickname() {
        return note_nickname;
    }

    public int getGroup_type() {
        return group_type;
    }

    public String getShort_name() {
        return short_name;
    }
}
