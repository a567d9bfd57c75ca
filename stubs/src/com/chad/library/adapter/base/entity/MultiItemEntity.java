// Stand-in for the BaseRecyclerViewAdapterHelper 2.x library (not served here): only the members this app calls.
package com.chad.library.adapter.base.entity;

/**
 * An item that names the row type it is shown with.
 */
public interface MultiItemEntity {

	int getItemType();
}
