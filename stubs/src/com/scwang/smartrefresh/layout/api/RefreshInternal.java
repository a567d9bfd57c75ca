// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

/**
 * What a SmartRefreshLayout asks of its header and footer. Heights are in pixels; offset is how far the
 * content is pulled, percent that offset over the header's (footer's) height.
 */
public interface RefreshInternal extends OnStateChangedListener {

	View getView();

	SpinnerStyle getSpinnerStyle();

	void setPrimaryColors(int... colors);

	void onInitialized(RefreshKernel kernel, int height, int extendHeight);

	void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight);

	void onReleased(RefreshLayout refreshLayout, int height, int extendHeight);

	void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight);

	/** The refresh (load) ended; returns how many milliseconds to keep showing before closing. */
	int onFinish(RefreshLayout refreshLayout, boolean success);

	void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

	boolean isSupportHorizontalDrag();
}
