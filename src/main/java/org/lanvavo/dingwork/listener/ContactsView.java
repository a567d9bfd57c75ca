package org.lanvavo.dingwork.listener;

/**
 * A contacts list screen, told by its adapter when a contact is selected or unselected.
 */
public interface ContactsView {
	void onSelectChanged(boolean select, int index);
}
