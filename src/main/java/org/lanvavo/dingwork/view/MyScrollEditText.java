/*
 * A multi-line EditText for use inside a scrolling parent that decides, per gesture, whether its
 * own text scrolls or the parent takes over. onMeasure records how far the text can scroll. On
 * touch down it asks the parent not to intercept, and on a move it cannot follow it lets the
 * parent intercept again. When onScrollChanged sees the top or that bottom offset, it releases the
 * parent and sets a flag that turns the rest of the gesture into cancels for this view.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyScrollEditText extends EditText {

    private int mOffsetHeight;
    private boolean mBottomFlag = false;

    public MyScrollEditText(Context context) {
        super(context);
        init();
    }

    public MyScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyScrollEditText(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The scroll range is text layout height plus vertical padding minus view height. For
        // example, 600 px of text, 20 px of padding and a 300 px view give 320.
        mOffsetHeight = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getHeight();
        Log.w("MyScrollEditText", "onMeasure: mOffsetHeight =" + mOffsetHeight);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //need to reset flag
            mBottomFlag = false;
        }
        // Once set, the rest of the gesture reaches the EditText as ACTION_CANCEL, so it stops
        // handling it. The next ACTION_DOWN clears the flag first.
        if (mBottomFlag) {
            //to bottom, then do not interact
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        Log.w("MyScrollEditText", "dispatchTouchEvent: action =" + event.getAction() + ", mBottomFlag =" + mBottomFlag);
        return super.dispatchTouchEvent(event);
    }

    private float last_y = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            last_y = event.getRawY();
        }
        float cur_y = event.getRawY();
        float d = cur_y - last_y;
        // d1 is the opposite of the finger's raw-y change. Dragging up by 12 px gives d = -12 and
        // d1 = 12, which asks whether the text can scroll down.
        int d1 = 0 - (int) d;
        boolean canScroll = false;
        if (d1 != 0) {
            canScroll = canScrollVertically(d1);
        }
        last_y = cur_y;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch down the view claims the gesture so the parent does not intercept it while
            // the text can still scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (!canScroll && d1 != 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        Log.w("MyScrollEditText", "onTouchEvent::: mBottomFlag =" + mBottomFlag + ",canscroll =" + canScroll + ", d= " + d1);
        return ret;
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        Log.w("MyScrollEditText", "onScrollChanged: vert =" + vert);
        // vert == 0 also matches the top, so reaching either end hands the gesture to the parent.
        if (vert == mOffsetHeight || vert == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
            mBottomFlag = true;
        }
    }
}
