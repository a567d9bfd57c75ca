// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/**
 * Where a SmartRefreshLayout is in a pull-to-refresh or pull-to-load cycle.
 */
public enum RefreshState {
	None,
	PullDownToRefresh,
	PullUpToLoad,
	ReleaseToRefresh,
	ReleaseToLoad,
	Refreshing,
	Loading,
	RefreshFinish,
	LoadFinish
}
