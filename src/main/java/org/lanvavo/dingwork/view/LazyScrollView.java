/*
 * Forwards each scroll change to the listener, then calls exactly one of onTop, onBottom or
 * onScroll for the new position; without a listener nothing is reported.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling, and reaching its top or bottom, to a listener.
 */
public class LazyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
		View child = getChildAt(0);
		// The top is checked first. The bottom is reached when the visible bottom edge meets the
		// child's height: a 2000 px child in an 800 px view hits it at t=1200.
		if (t <= 0) {
			onScrollListener.onTop();
		} else if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
			onScrollListener.onBottom();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollListener {
		void onScrollChanged(LazyScrollView who, int l, int t, int oldl, int oldt);

		void onTop();

		void onScroll();

		void onBottom();
	}
}
