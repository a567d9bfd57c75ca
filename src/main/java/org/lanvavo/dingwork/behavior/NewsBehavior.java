/*
 * Links a pull-to-refresh header to a scrolling list in a CoordinatorLayout. The child depends on
 * any XRecyclerView, RecyclerView or NestedScrollView sibling and accepts vertical nested scrolls.
 * Downward scroll that the list could not consume is forwarded as a pull move to the
 * PullRefreshView held in the child's tag. Upward and horizontal leftovers are ignored.
 */
package org.lanvavo.dingwork.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.lanvavo.dingwork.view.PullRefreshView;

public class NewsBehavior extends CoordinatorLayout.Behavior<View> {

    public NewsBehavior() {
    }

    public NewsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof XRecyclerView) {
            return true;
        }
        if (dependency instanceof RecyclerView) {
            return true;
        }
        if (dependency instanceof NestedScrollView) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        Log.w("NewsBehavior", "onStartNestedScroll: nestedScrollAxes=" + nestedScrollAxes);
        // Accepts any scroll whose axes include the vertical bit, even when the horizontal bit is
        // set as well.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        boolean b = ((target instanceof XRecyclerView));
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // A negative dyUnconsumed means the user keeps pulling down after the list has reached its
        // top; for example, -12 is forwarded as an ACTION_MOVE of -12. The child's tag must be a
        // PullRefreshView for the cast to succeed. Focus is then cleared from the target.
        if (dyUnconsumed < 0) {
            ((PullRefreshView) child.getTag()).onPullTouchEvent(MotionEvent.ACTION_MOVE, dyUnconsumed);
            target.clearFocus();
        }
    }
}
