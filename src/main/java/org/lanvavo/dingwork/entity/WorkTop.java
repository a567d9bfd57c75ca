/*
 * Records a pinned item as its id, category and pin time, set by the constructor and held in
 * public int fields.
 */
package org.lanvavo.dingwork.entity;

import xtom.frame.BaseRequest;

public class WorkTop extends BaseRequest {
    // 任务或者回复的id
    public int id;
    // 分类 0：任务，1：回复，2：审批
    //    0：全部，1：待审批，2：抄送，3：已完成，4: 关注，7：归档
    public int category;
    // 置顶设置的时间戳 单位：秒
    public int time;

    public WorkTop(int id, int category, int time) {
        this.id = id;
        this.category = category;
        this.time = time;
    }
}
