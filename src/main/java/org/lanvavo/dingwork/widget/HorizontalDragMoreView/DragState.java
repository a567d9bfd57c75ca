/*
 * Integer constants for the drag states, each a distinct power of two, plus a source-only
 * annotation for marking fields that hold one of them.
 */
package org.lanvavo.dingwork.widget.HorizontalDragMoreView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 拖动状态静态类
 */
public class DragState {

    /**
     * 静止状态
     */
    public static final int STATE_IDLE = 1;
    /**
     * 触发拖拽状态
     */
    public static final int STATE_START_DRAG = 2;
    /**
     * 正在拖动中
     */
    public static final int STATE_DRAGING = 4;
    /**
     * 正在加载中
     */
    public static final int STATE_ON_LOADING = 8;

    /**
     * Discarded at compile time; it can mark fields only.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.SOURCE)
    public @interface EnumDragState {
    }

}
