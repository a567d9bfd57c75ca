/*
 * Extends the AppBarLayout behavior in two ways: it stops a non-touch nested scroll at either end
 * of the bar's range, and it collapses an extra type row once the bar has scrolled up far enough.
 * The type_lay_2 view and the ivShowAllType icon are looked up by id during pre-scrolls, until
 * each is found. After that, setTopAndBottomOffset hides the row and swaps the icon whenever the
 * offset reaches the negative 177 dp threshold. Until a pre-scroll has run, both references are
 * null, and offset changes do only what the base behavior does.
 */
package org.lanvavo.dingwork.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

public class HistoryAppBarBehavior extends AppBarLayout.Behavior {
    /**
     * Negative threshold: 177 dp in pixels, negated. It stays 0 with the no-argument constructor.
     */
    private int maxheight;
    private View typelay2;
    private ImageView ivShowAllType;

    public HistoryAppBarBehavior() {
    }

    public HistoryAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxheight = 0 - BaseUtil.dip2px(context, 177);
    }

    @Override
    public boolean setTopAndBottomOffset(int offset) {
        Log.w("mlp", "setTopAndBottomOffset: offset:" + offset);
        boolean b = super.setTopAndBottomOffset(offset);
        // Offsets become more negative as the bar collapses, so this branch runs once the bar is
        // at least 177 dp up. The base result is returned either way.
        if (offset <= maxheight) {
            if (typelay2 != null) {
                if (typelay2.getVisibility() == View.VISIBLE) {
                    typelay2.setVisibility(View.GONE);
                }
            }
            if (ivShowAllType != null) {
                ivShowAllType.setImageResource(R.drawable.icon_history_type_open);
            }
        }
        return b;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
        // These lookups happen here because the AppBarLayout is passed in. Each one is repeated on
        // later pre-scrolls only while its view is still null.
        if (typelay2 == null) {
            typelay2 = (View) child.findViewById(R.id.type_lay_2);
        }
        if (ivShowAllType == null) {
            ivShowAllType = (ImageView) child.findViewById(R.id.ivShowAllType);
        }

    }

    /**
     * With a total range of 400 px, a fling going up (dy > 0) at offset -400 is stopped, and so is
     * one going down (dy < 0) at offset 0. Touch scrolls are never stopped.
     */
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currentOffset = getTopAndBottomOffset();
            if ((dy < 0 && currentOffset == 0)
                    || (dy > 0 && currentOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

}
