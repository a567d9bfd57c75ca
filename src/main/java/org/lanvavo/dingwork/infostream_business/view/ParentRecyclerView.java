/*
 * An outer RecyclerView whose vertical scrolling is decided on every query. Its layout manager
 * allows vertical scrolling only while there is no current ChildRecyclerView, or while that inner
 * list is at its top. The inner list is looked up through the adapter, so any adapter that is not
 * a MultiTypeAdapter, or no adapter at all, leaves the outer list always scrollable.
 */
package org.lanvavo.dingwork.infostream_business.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.lanvavo.dingwork.infostream_business.adapter.MultiTypeAdapter;

/**
 * 产品类别页的外层列表：上面是最近使用，最后一项是分类页（内含 ChildRecyclerView）。
 * 当前分类列表不在顶部时，外层不滚动，竖向滚动交给分类列表。
 */
public class ParentRecyclerView extends RecyclerView {

    public ParentRecyclerView(Context context) {
        super(context);
    }

    public ParentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The coupling to the inner list exists only after this call installs the layout manager
     * below.
     */
    public void initLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                ChildRecyclerView child = findCurrentChild();
                // The answer is worked out again on each query, so it follows the inner list as
                // that list scrolls.
                return child == null || child.isScrollTop();
            }
        });
    }

    private ChildRecyclerView findCurrentChild() {
        if (getAdapter() instanceof MultiTypeAdapter) {
            return ((MultiTypeAdapter) getAdapter()).getCurrentChildRecyclerView();
        }
        return null;
    }
}
