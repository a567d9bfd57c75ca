/*
 * Parses one list entry from a server JSON object through BaseRequest's get helpers and exposes it
 * through getters and setters. Every String getter maps null to an empty string, so views can use
 * the values without null checks; is_admin and create_time are primitives that default to 0.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * 待审批、关注、抄送 实体
 */
public class WorkFolw extends BaseRequest{
    /**
     * Filled from the "id" key; every field in this class is read from the JSON key of the same
     * name.
     */
    private String id;
    private String type;
    private String title;
    private String status;
    private String icon;
    private String fullname;
    private String tid;
    private String a_id;
    private String type_title;
    private String group_type;
    private int is_admin;
    private long create_time;

    /**
     * With a null object every field keeps its default, so the String getters return "" and the
     * numeric ones return 0. A JSONException from any helper is rethrown as DataParseException.
     */
    public WorkFolw(JSONObject info) throws DataParseException {
        if (info != null) {
            try {
                this.id = get(info, "id");
                this.type = get(info, "type");
                this.title = get(info, "title");
                this.status = get(info, "status");
                this.icon = get(info, "icon");
                this.fullname = get(info, "fullname");
                this.tid = get(info, "tid");
                this.a_id = get(info, "a_id");
                this.type_title = get(info, "type_title");
                this.group_type = get(info, "group_type");
                this.is_admin = getInt(info, "is_admin");
                // create_time is read as a long with getlong, unlike the String timestamps in
                // WorkDetail and WorkMsg.
                this.create_time = getlong(info,"create_time");
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }
    }

    public String getId() {
        // Returns "" rather than null; the setter still accepts null, and this getter hides it
        // again.
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returned as stored; with a null JSON object it stays 0.
     */
    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFullname() {
        return fullname == null ? "" : fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getTid() {
        return tid == null ? "" : tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getA_id() {
        return a_id == null ? "" : a_id;
    }

    public void setA_id(String a_id) {
        this.a_id = a_id;
    }

    public String getType_title() {
        return type_title == null ? "" : type_title;
    }

    public void setType_title(String type_title) {
        this.type_title = type_title;
    }

    public String getGroup_type() {
        return group_type == null ? "" : group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

}
