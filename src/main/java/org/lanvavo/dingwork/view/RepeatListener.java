package org.lanvavo.dingwork.view;

/**
 * Receives the index of the interval picked in a RepeatPopup.
 */
public interface RepeatListener {
	void onRepeat(int index);
}
