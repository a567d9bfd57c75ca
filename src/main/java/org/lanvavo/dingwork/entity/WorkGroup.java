/*
 * Holds a single workgroup id with a plain getter and setter.
 */
package org.lanvavo.dingwork.entity;

public class WorkGroup {
    private String workgroup_id;

    public String getWorkgroup_id() {
        return workgroup_id;
    }

    public void setWorkgroup_id(String workgroup_id) {
        this.workgroup_id = workgroup_id;
    }
}
