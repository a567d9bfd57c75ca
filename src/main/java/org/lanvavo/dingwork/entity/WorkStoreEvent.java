/*
 * Carries a type code, a task count, and a string passed in as work and stored as last_work_str to
 * whoever receives the event. All three are set by the constructor and can be replaced through
 * setters.
 */
package org.lanvavo.dingwork.entity;

/**
 * 任务仓库事件
 */

public class WorkStoreEvent {

    private int type;

    // 任务数量
    private int workNum;

    private String last_work_str;

    public WorkStoreEvent(int type, int workNum, String work){
        this.type = type;
        this.workNum = workNum;
        this.last_work_str = work;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWorkNum() {
        return workNum;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }

    public String getLast_work_str() {
        return last_work_str;
    }

    public void setLast_work_str(String last_work_str) {
        this.last_work_str = last_work_str;
    }
}
