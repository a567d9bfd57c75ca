/*
 * Drawer layout that takes over a drag only once it is clearly horizontal and turns
 * IllegalArgumentException from the base touch handling into false. The down position is stored,
 * and each move is measured against it.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DdDrawerLayout extends DrawerLayout {
    /**
     * System touch slop in pixels; moves shorter than this are left to DrawerLayout.
     */
    private int mTouchSlop;
    private float mLastMotionX;
    private float mLastMotionY;

    public DdDrawerLayout(Context context) {
        this(context, null);
    }

    public DdDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DdDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            final float x = ev.getX();
            final float y = ev.getY();

            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    mLastMotionX = x;
                    mLastMotionY = y;

                    return super.onInterceptTouchEvent(ev);
                }

                case MotionEvent.ACTION_MOVE: {
                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                    final int yDiff = (int) Math.abs(y - mLastMotionY);

                    // Past the slop, a drag is intercepted only when horizontal travel exceeds
                    // four times the vertical: 40 px by 8 px intercepts (40 > 32), while 40 px by
                    // 12 px does not (40 < 48).
                    final double distance = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                    if (distance > mTouchSlop) {
                        // Only intercept mostly horizontal moves
                        return (xDiff > yDiff * 4);
                    } else {
                        return super.onInterceptTouchEvent(ev);
                    }
                }

                default:
                    return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the base class is reported as not intercepting.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The same exception during touch handling is reported as an unhandled event.
            return false;
        }
    }
}
