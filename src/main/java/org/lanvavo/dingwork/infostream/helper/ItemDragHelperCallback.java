/*
 * Lets rows be reordered by dragging only, never by swiping. getMovementFlags decides for each row
 * whether and in which directions it can move, and onMove forwards accepted moves to the adapter.
 * canNotDropNumber counts adapter positions, header rows included, while ChannelAdapter's
 * cannot_drag_num counts my channels. So 2 fixed channels there sit at positions 1 and 2 and need
 * a value of 3 here to block drops on them.
 */
package org.lanvavo.dingwork.infostream.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 拖拽排序：条目只能在同类型的条目之间移动，前 canNotDropNumber 个位置不能拖动也不能被放入。
 * 拖动由 Adapter 调用 ItemTouchHelper.startDrag 开始，移动交给实现了 OnItemMoveListener 的 Adapter。
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Defaults to 0, which blocks nothing.
     */
    private int canNotDropNumber = 0;

    public void setCanNotDropNumber(int canNotDropNumber) {
        this.canNotDropNumber = canNotDropNumber;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows below canNotDropNumber get no flags, so they cannot be dragged at all.
        if (viewHolder.getAdapterPosition() < canNotDropNumber) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Grids allow all four directions; other layouts allow only vertical moves.
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The swipe flags are 0, matching isItemViewSwipeEnabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 不同类型的条目之间不能交换
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Returning false leaves the dragged row where it is, so a drop cannot push the pinned
        // rows aside.
        if (target.getAdapterPosition() < canNotDropNumber) {
            return false;
        }
        // Returning true tells ItemTouchHelper the move took place; an adapter without
        // OnItemMoveListener gets no moves.
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            ((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        return false;
    }

    /**
     * Never called, since swiping is turned off.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 长按由 Adapter 自己处理
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
