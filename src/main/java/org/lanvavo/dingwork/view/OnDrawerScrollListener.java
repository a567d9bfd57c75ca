package org.lanvavo.dingwork.view;

/**
 * Told when a MultiDirectionSlidingDrawer starts and stops moving.
 */
public interface OnDrawerScrollListener {
	void onScrollStarted();

	void onScrollEnded();
}
