package org.lanvavo.dingwork.view;

/**
 * Receives the index of the option picked in a RepeatPopup.
 */
public interface OnSelectListener {
	void onSelect(int index);
}
