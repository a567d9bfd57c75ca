package org.lanvavo.dingwork.entity;

/**
 * Has public fields and no constructor, so maxid starts at 0 and max_time at null.
 */
public class WorkMaxInfo {
    // 当前最大消息id
    public int maxid;
    // 当前最大消息发布时间 单位:秒
    public String max_time;
}
