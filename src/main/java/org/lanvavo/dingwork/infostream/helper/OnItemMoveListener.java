package org.lanvavo.dingwork.infostream.helper;

/**
 * 拖动排序时，条目从 fromPosition 移到 toPosition
 */
public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
