/*
 * Holds three id strings for a selection of departments, positions and individual users.
 * ApproveProcessUserNew copies them into its SeledCompanyUsers. Getters return the fields as
 * stored, null included.
 */
package org.lanvavo.dingwork.approve.data;

public class ApproveManyUsers {
    private String department_id;
    private String positions_id;
    private String u_ids;

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getPositions_id() {
        return positions_id;
    }

    public void setPositions_id(String positions_id) {
        this.positions_id = positions_id;
    }

    public String getU_ids() {
        return u_ids;
    }

    public void setU_ids(String u_ids) {
        this.u_ids = u_ids;
    }
}
