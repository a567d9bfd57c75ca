// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The calls the app makes on a refresh layout through this interface.
 */
public interface RefreshLayout {

	RefreshLayout setRefreshHeader(RefreshHeader header);

	/** How far the content moves per pixel dragged. */
	RefreshLayout setDragRate(float rate);

	/** Milliseconds the spinner takes to move back. */
	RefreshLayout setReboundDuration(int duration);

	RefreshLayout setEnableRefresh(boolean enabled);

	RefreshLayout setEnableLoadMore(boolean enabled);

	RefreshLayout setOnRefreshListener(OnRefreshListener listener);

	/** Opens the header and starts a refresh as if pulled. */
	boolean autoRefresh();

	RefreshLayout finishRefresh(boolean success);
}
