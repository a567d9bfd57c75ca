// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

	void onLoadMore(RefreshLayout refreshLayout);
}
