/*
 * Single-method callback interface whose getdone takes no arguments and returns nothing.
 */
package org.lanvavo.dingwork.widget;

/**
 * 获取完成活动列表监听
 */
public interface GetWorkDoneListener {
    public void getdone();
}
