/*
 * Stores one recipient of a saved task draft as a LitePal record: a contact with id, name and
 * avatar, or a user group marked by the flag and its group id. All five values are set together in
 * the constructor.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

/**
 * 发任务草稿箱，接收人
 */
public class TaskDraftExePeople extends LitePalSupport {

    protected String client_id;//联系人id
    protected String nickname;//联系人名
    protected String avatar;//联系人头像
    protected boolean isgroup;//是否是用户组
    protected int workgroup_id;//用户组id

    public TaskDraftExePeople(String client_id, String nickname, String avatar, boolean isgroup, int workgroup_id) {
        this.client_id = client_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isgroup = isgroup;
        this.workgroup_id = workgroup_id;
    }

    /**
     * Returns an empty string rather than null when no id was stored; the nickname and avatar
     * getters follow the same rule.
     */
    public String getClient_id() {
        return client_id == null ? "" : client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isgroup() {
        return isgroup;
    }

    public void setIsgroup(boolean isgroup) {
        this.isgroup = isgroup;
    }

    public int getWorkgroup_id() {
        return workgroup_id;
    }

    public void setWorkgroup_id(int workgroup_id) {
        this.workgroup_id = workgroup_id;
    }
}
