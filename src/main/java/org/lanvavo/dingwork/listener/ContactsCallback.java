package org.lanvavo.dingwork.listener;

/**
 * Implemented by the activity hosting a contacts list fragment: told when a contact is selected
 * or unselected.
 */
public interface ContactsCallback {
	void onSelectChanged(boolean select, int index);
}
