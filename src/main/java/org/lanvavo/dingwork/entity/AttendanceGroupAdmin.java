/*
 * Gson maps the JSON keys named in @SerializedName onto these fields. Each getter replaces a
 * missing value with "" or with an empty list.
 */
package org.lanvavo.dingwork.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤组管理员信息
 */

public class AttendanceGroupAdmin {
    @SerializedName(value = "create_uid")
    private String createUid;
    @SerializedName(value = "admin_list")
    private List<String> adminList;
    @SerializedName(value = "team_admin_list")
    private List<String> teamAdminList;

    public String getCreateUid() {
        return createUid == null ? "" : createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    /**
     * The empty list is a new one on each call and is not stored, so adding to it does not change
     * this object; setAdminList must be used to store a list.
     */
    public List<String> getAdminList() {
        return adminList == null ? new ArrayList<>() : adminList;
    }

    public void setAdminList(List<String> adminList) {
        this.adminList = adminList;
    }

    public List<String> getTeamAdminList() {
        return teamAdminList == null ? new ArrayList<>() : teamAdminList;
    }

    public void setTeamAdminList(List<String> teamAdminList) {
        this.teamAdminList = teamAdminList;
    }
}
