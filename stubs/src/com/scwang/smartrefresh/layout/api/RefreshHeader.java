// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

/**
 * The view above the content, shown while pulled down and refreshing.
 */
public interface RefreshHeader extends RefreshInternal {

	/** A message to show, given through SmartRefreshLayout#a(int, String). */
	void onGetMessage(String message);
}
