/*
 * Keeps the child view a fixed distance below any MyAppBarView sibling in a CoordinatorLayout:
 * whenever that view moves, the child's Y is set to the app bar's Y plus 140 dp.
 */
package org.lanvavo.dingwork.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.MyAppBarView;

public class AppBarMyBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Pixel gap below the dependency's top, converted from 140 dp in the XML constructor; it stays
     * 0 when the no-argument constructor is used.
     */
    private int marginTop;
    public AppBarMyBehavior() {
    }

    public AppBarMyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        marginTop=BaseUtil.dip2px(context,140);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof MyAppBarView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        child.setY(dependency.getY()+marginTop);
        // Returning true tells the CoordinatorLayout that the child's position changed.
        return true;
    }

}
