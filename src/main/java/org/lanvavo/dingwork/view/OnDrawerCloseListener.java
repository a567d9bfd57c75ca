package org.lanvavo.dingwork.view;

/**
 * Told when a MultiDirectionSlidingDrawer has closed.
 */
public interface OnDrawerCloseListener {
	void onDrawerClosed();
}
