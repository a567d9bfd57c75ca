/*
 * Persists the local details of a task being sent as a LitePal database row, each private field
 * becoming a column through LitePalSupport. Lists such as the copy and approver users are held as
 * single Strings, in line with the class note, so encoding and decoding them is left to callers.
 */
package org.lanvavo.dingwork.entity;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal只能使用基本类型或者对象类型的字段，list或者object类型的会报错
 */

public class WorkSendingInfo extends LitePalSupport {

    /**
     * Image data is held as one String rather than a list, because of the same LitePal
     * restriction.
     */
    private String upimages;
    // 本地图片路径
    private String localpath;
    // 记录创建时间
    private long local_create_time;
    // 抄送人列表
    private String ccUsers;
    // 音频路径，本地路径
    private String voice_up;
    // 审批人集合
    private String approveUsers;

    public String getUpimages() {
        return upimages;
    }

    public void setUpimages(String upimages) {
        this.upimages = upimages;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public long getLocal_create_time() {
        return local_create_time;
    }

    public void setLocal_create_time(long local_create_time) {
        this.local_create_time = local_create_time;
    }

    public String getCcUsers() {
        return ccUsers;
    }

    public void setCcUsers(String ccUsers) {
        this.ccUsers = ccUsers;
    }

    public String getVoice_up() {
        return voice_up;
    }

    public void setVoice_up(String voice_up) {
        this.voice_up = voice_up;
    }

    public String getApproveUsers() {
        return approveUsers;
    }

    public void setApproveUsers(String approveUsers) {
        this.approveUsers = approveUsers;
    }
}
