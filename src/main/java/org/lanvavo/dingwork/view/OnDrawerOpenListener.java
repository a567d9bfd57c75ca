package org.lanvavo.dingwork.view;

/**
 * Told when a MultiDirectionSlidingDrawer has opened.
 */
public interface OnDrawerOpenListener {
	void onDrawerOpened();
}
