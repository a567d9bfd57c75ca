package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

/**
 * Server department record; every field is kept as the raw string read from JSON, including the
 * isfinal flag.
 */
public class Department extends BaseRequest {

    private String id; //部门id
    private String deptname; //部门名称
    private String parent_id; //上级部门id
    private String parent_name; //上级部门名称
    private String team_id; //部门所属企业id
    private String isfinal; //是否末级部门
    private String next_dept; //下级部门


    /**
     * A null json leaves every field null. A JSONException is rethrown as DataParseException, so
     * no half-filled Department is returned.
     */
    public Department(JSONObject json) throws DataParseException {
        super();
        if (json != null) {
            try {
                this.id = get(json, "id");
                this.deptname = get(json, "deptname");
                this.parent_id = get(json, "parent_id");
                this.parent_name = get(json, "parent_name");
                this.team_id = get(json, "team_id");
                this.isfinal = get(json, "isfinal");
                this.next_dept = get(json, "next_dept");

                // Logs the whole parsed record through toString, so any field added here should
                // also be added to toString.
                log_i(toString());
            } catch (JSONException e) {
                throw new DataParseException(e);
            }
        }

    }


    @Override
    public String toString() {
        return "Department [id=" + id + ", deptname=" + deptname + ", parent_id=" + parent_id + ", parent_name="
                + parent_name + ", team_id=" + team_id + ", isfinal=" + isfinal + ", next_dept=" + next_dept + "]";
    }


    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getIsfinal() {
        return isfinal;
    }

    public void setIsfinal(String isfinal) {
        this.isfinal = isfinal;
    }


    public String getNext_dept() {
        return next_dept;
    }


    public void setNext_dept(String next_dept) {
        this.next_dept = next_dept;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getId() {
        return this.id;
    }

}
