package org.lanvavo.dingwork.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import org.lanvavo.dingwork.R;

/**
 * The app's list footer for load-more: loading, failed (tap to retry) and no-more states.
 */
public class CustomLoadMoreView extends LoadMoreView {

	public int getLayoutId() {
		return R.layout.view_custom_load_more;
	}

	protected int getLoadingViewId() {
		return R.id.load_more_loading_view;
	}

	protected int getLoadFailViewId() {
		return R.id.load_more_load_fail_view;
	}

	protected int getLoadEndViewId() {
		return R.id.load_more_load_end_view;
	}
}
