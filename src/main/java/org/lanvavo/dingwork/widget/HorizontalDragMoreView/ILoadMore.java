package org.lanvavo.dingwork.widget.HorizontalDragMoreView;

import android.view.View;
import android.view.ViewGroup;

/**
 * 加载更多接口类,提供了一系列需要定制化实现的函数
 */

public interface ILoadMore {

    /**
     * 当拖拽开始时触发
     */
    void startDrag(View loadMoreView);

    /**
     * 当用户正在拖拽时, 应该将拖拽比例传递过来
     * @param dragDivce 拖拽比例
     * @param loadMoreView 加载更多 View
     */
    void onDraging(float dragDivce,View loadMoreView);

    /**
     * 当正在加载中. 被触发.
     */
    void onLoading(View loadMoreView);

    /**
     * 获得View
     * @param attachTo 需要添加 loadMoreView 的父组件
     * @return 加载更多View
     */
    View getView(ViewGroup attachTo);

}
