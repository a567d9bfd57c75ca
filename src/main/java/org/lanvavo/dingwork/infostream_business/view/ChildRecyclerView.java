/*
 * A RecyclerView that adds one query, isScrollTop, which the layout manager of ParentRecyclerView
 * calls to decide whether the outer list may scroll.
 */
package org.lanvavo.dingwork.infostream_business.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 嵌在 ParentRecyclerView 最后一项（分类页）里的列表。它滚到顶部之后，继续下拉交给外层列表。
 */
public class ChildRecyclerView extends RecyclerView {

    public ChildRecyclerView(Context context) {
        super(context);
    }

    public ChildRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 是否已在顶部（不能再向上滚） */
    public boolean isScrollTop() {
        // A negative direction asks about scrolling toward the start, so true here means the
        // content cannot move any further up.
        return !canScrollVertically(-1);
    }
}
