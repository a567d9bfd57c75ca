/*
 * Single-method callback used to request loading more content.
 */
package org.lanvavo.dingwork.widget.HorizontalDragMoreView;

public interface ICallBack {

    /**
     * 触发加载更多事件
     */
    void loadMore();
}
