/*
 * A NestedScrollView that skips its automatic scroll-into-view whenever the focused view is a
 * MyScrollEditText, and keeps the default behaviour for every other focus target.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class FixedNestedScrollView extends NestedScrollView {
    private boolean requestMyEdit = false;
    public FixedNestedScrollView(Context context) {
        super(context);
    }

    public FixedNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedNestedScrollView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    public void requestChildFocus(View child, View focused) {
        // The flag is reset on every focus change, before super scrolls to the focused view, so it
        // always reflects the latest focused view.
        if(focused!=null && focused instanceof MyScrollEditText){
            requestMyEdit = true;
        }else{
            requestMyEdit = false;
        }
        super.requestChildFocus(child, focused);
    }

    /**
     * A delta of 0 means no scroll, so focusing a MyScrollEditText leaves the scroll position
     * where it was; the flag is set by requestChildFocus above.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return requestMyEdit ? 0 : super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

}
