// Stand-in for the BaseRecyclerViewAdapterHelper 2.x library (not served here): only the members this app calls.
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more row of a BaseQuickAdapter: a layout holding a loading, a failed and an end view; the one
 * for the current status is shown. With isLoadEndGone the end view stays hidden.
 */
public abstract class LoadMoreView {

	public static final int STATUS_DEFAULT = 1;
	public static final int STATUS_LOADING = 2;
	public static final int STATUS_FAIL = 3;
	public static final int STATUS_END = 4;

	private int mLoadMoreStatus = STATUS_DEFAULT;
	private boolean mLoadMoreEndGone = false;

	public void setLoadMoreStatus(int loadMoreStatus) {
		this.mLoadMoreStatus = loadMoreStatus;
	}

	public int getLoadMoreStatus() {
		return mLoadMoreStatus;
	}

	public void convert(BaseViewHolder holder) {
		switch (mLoadMoreStatus) {
			case STATUS_LOADING:
				show(holder, true, false, false);
				break;
			case STATUS_FAIL:
				show(holder, false, true, false);
				break;
			case STATUS_END:
				show(holder, false, false, true);
				break;
			default:
				show(holder, false, false, false);
				break;
		}
	}

	private void show(BaseViewHolder holder, boolean loading, boolean fail, boolean end) {
		holder.setGone(getLoadingViewId(), loading);
		holder.setGone(getLoadFailViewId(), fail);
		if (getLoadEndViewId() != 0) {
			holder.setGone(getLoadEndViewId(), end);
		}
	}

	public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
		this.mLoadMoreEndGone = loadMoreEndGone;
	}

	public final boolean isLoadEndMoreGone() {
		if (getLoadEndViewId() == 0) {
			return true;
		}
		return mLoadMoreEndGone;
	}

	public abstract int getLayoutId();

	protected abstract int getLoadingViewId();

	protected abstract int getLoadFailViewId();

	protected abstract int getLoadEndViewId();
}
