/*
 * Carries a list of WorkList items with an int type code, so receivers can tell what kind of list
 * was sent.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

/**
 * 发送任务到事件集合
 */

public class WorkListEvent {

    /**
     * The only type code defined here; the constructor accepts any int.
     */
    public static final int CC_FILED_WORKS = 1; // 抄送列表过滤之后的列表

    private int type;

    private ArrayList<WorkList> works;

    public WorkListEvent(int type, ArrayList<WorkList> works){
        this.type = type;
        this.works = works;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<WorkList> getWorks() {
        return works;
    }

    public void setWorks(ArrayList<WorkList> works) {
        this.works = works;
    }
}
