package org.lanvavo.dingwork.entity;

/**
 * 导报表类型
 */
public class ExportType {
    String name;        //名称
    int sel_work_type;  //传递ID


    /**
     * Leaves name null and sel_work_type 0.
     */
    public ExportType() {
    }

    /**
     * sel_work_type is the ID passed on when this export type is chosen.
     */
    public ExportType(String name, int sel_work_type) {
        this.name = name;
        this.sel_work_type = sel_work_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSel_work_type() {
        return sel_work_type;
    }

    public void setSel_work_type(int sel_work_type) {
        this.sel_work_type = sel_work_type;
    }
}
