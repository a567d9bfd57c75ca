/*
 * Extends TextView so that a finger lifted over the right compound drawable calls a registered
 * listener, and the ordinary click is suppressed for that touch.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 *         监听按钮点击
 */

public class DrawableRightClickTextView extends TextView {
    private Drawable dRight;
    private Rect rBounds;
    private OnRightDrawableClickListener rightDrawableClickListener;

    public DrawableRightClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        // Only a non-null right drawable is remembered, so after the drawable is removed the
        // previously stored one is still used for hit testing.
        if (right != null) {
            dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dRight != null) {
                rBounds = dRight.getBounds();
                // The hit area is a full-height strip from width minus drawable width minus twice
                // the right padding, out to the right edge: width 300, drawable 24 and padding 10
                // give x from 256 to 300.
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                System.out.println("x:/y: "+x+"/"+y);
                System.out.println("bounds: "+rBounds.left+"/"+rBounds.right+"/"+rBounds.top+"/"+rBounds.bottom+"/"+rBounds.width()+"/"+getRight()+"/"+getPaddingTop()+"/"+getTop()+"/"+getPaddingRight());
                // 点击的坐标落在【右边图片】的区域
                if (x >= getWidth() - rBounds.width()-getPaddingRight()-getPaddingRight()
                        && x <= getWidth()
                        && y >= 0
                        && y <= getHeight()) {
                    if (rightDrawableClickListener != null) {
                        rightDrawableClickListener.onClick(this);
                    }
                    // Turning the event into a cancel before passing it on keeps TextView from
                    // treating this release as a normal click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        dRight = null;
        rBounds = null;
        super.finalize();
    }

    /**
     * 右边图片监听.
     *
     */
    public interface OnRightDrawableClickListener {
        public void onClick(View v);
    }

    /**
     * 设置监听
     */
    public void setOnRightDrawbelClickListener(
            OnRightDrawableClickListener rightClickListener) {
        this.rightDrawableClickListener = rightClickListener;
    }
}
