package org.lanvavo.dingwork.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import org.lanvavo.dingwork.R;

/**
 * A load-more footer that shows nothing once there is no more to load.
 */
public class LoadMoreViewNone extends LoadMoreView {

	public int getLayoutId() {
		return R.layout.view_custom_load_more;
	}

	protected int getLoadingViewId() {
		return R.id.load_more_loading_view;
	}

	protected int getLoadFailViewId() {
		return R.id.load_more_load_fail_view;
	}

	/** No end view: the footer stays empty at the end. */
	protected int getLoadEndViewId() {
		return 0;
	}
}
