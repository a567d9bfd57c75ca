/*
 * Resizes the first child of an activity's content frame whenever the window's visible area
 * changes, using a global layout listener. getInstance makes a new object on every call. init must
 * run after the content view is set, because it needs that child and otherwise returns without
 * listening.
 */
package org.lanvavo.dingwork.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard where the window does not resize by itself
 * (full-screen / translucent status bar): the content's height follows the visible area.
 */
public class KeyBoardListener {
	private Activity activity;
	private View mChildOfContent;
	/**
	 * Starts at 0, so the first layout pass always sets a height.
	 */
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	private KeyBoardListener(Activity activity) {
		this.activity = activity;
	}

	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	public void init() {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		if (mChildOfContent == null) {
			return;
		}
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// A loss of more than a quarter of the root height is taken as the keyboard. For
			// example, root 1920, frame top 72 and bottom 1100 give usable 1028. The difference of
			// 892 is above 480, so the height becomes 1920 - 892 + 72 = 1100, the frame's bottom.
			if (heightDifference > usableHeightSansKeyboard / 4) {
				// the keyboard is showing
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + r.top;
			} else {
				// Without the keyboard, the child fills the whole root height again.
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
