/*
 * Layout that never intercepts touches, so its children see every event first. It logs the raw
 * screen coordinates of down and move events, and consumes any event that reaches its own
 * onTouchEvent.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PLinearLayout extends LinearLayout{

	public PLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PLinearLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.w("mlp", "onTouchEvent ACTION_DOWN lastX=" + (int)event.getRawX() + ",lastY = " + (int)event.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			Log.w("mlp", "onTouchEvent ACTION_MOVE lastX=" + (int)event.getRawX() + ",lastY = " + (int)event.getRawY());
			break;
		default:
			Log.w("mlp", "onTouchEvent default");
			break;
		}
		// Returning true for ACTION_DOWN makes this layout receive the rest of the gesture
		// whenever no child claimed the down event.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// False lets every event pass to the children before this layout's own onTouchEvent.
		return false;
	}
}
