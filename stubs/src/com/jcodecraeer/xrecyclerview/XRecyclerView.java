// Stand-in for the XRecyclerView library (not served here): only the members this app calls.
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with a pull-down refresh header (row 0), optional header views, and a footer row that
 * asks for more when the list is scrolled to its end. The app's adapter is wrapped; its rows follow the
 * headers. With an empty view set, the empty view shows instead of this list while the adapter is empty.
 */
public class XRecyclerView extends RecyclerView {

	private static final int TYPE_REFRESH_HEADER = 10000;
	private static final int TYPE_FOOTER = 10001;
	private static final int TYPE_HEADER_BASE = 10002;
	private static final float DRAG_RATE = 3f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_RELEASE_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;

	private boolean pullRefreshEnabled = true;
	private boolean loadingMoreEnabled = true;
	private boolean isLoadingData;
	private boolean isNoMore;
	private LoadingListener mLoadingListener;
	private final ArrayList<View> mHeaderViews = new ArrayList<>();
	private final RefreshHeader mRefreshHeader;
	private final LoadingFooter mLoadingFooter;
	private View mFootView;
	private View mEmptyView;
	private WrapAdapter mWrapAdapter;
	private float mLastY = -1;

	private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			if (mWrapAdapter != null) {
				mWrapAdapter.notifyDataSetChanged();
			}
			updateEmptyView();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			mWrapAdapter.notifyItemRangeInserted(positionStart + mWrapAdapter.headerCount(), itemCount);
			updateEmptyView();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.headerCount(), itemCount);
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.headerCount(), itemCount, payload);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			mWrapAdapter.notifyItemRangeRemoved(positionStart + mWrapAdapter.headerCount(), itemCount);
			updateEmptyView();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			int offset = mWrapAdapter.headerCount();
			mWrapAdapter.notifyItemMoved(fromPosition + offset, toPosition + offset);
		}
	};

	public XRecyclerView(Context context) {
		this(context, null);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRefreshHeader = new RefreshHeader(context);
		mLoadingFooter = new LoadingFooter(context);
	}

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	public void setLoadingListener(LoadingListener listener) {
		mLoadingListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
		if (!enabled) {
			mLoadingFooter.setState(LoadingFooter.STATE_COMPLETE);
		}
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	/** Adds a row above the app's rows (below the refresh header). */
	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	/** Puts the given view in the footer row, in place of the loading indicator; it shows at the list's end. */
	public void setFootView(View view) {
		mFootView = view;
		if (mWrapAdapter != null) {
			mWrapAdapter.notifyDataSetChanged();
		}
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		updateEmptyView();
	}

	/** Ends a refresh. */
	public void refreshComplete() {
		mRefreshHeader.refreshComplete("刷新完成");
	}

	/** Ends a refresh that brought data. */
	public void refreshSuccess() {
		mRefreshHeader.refreshComplete("刷新成功");
	}

	/** Ends a refresh that failed. */
	public void refreshFail() {
		mRefreshHeader.refreshComplete("刷新失败");
	}

	/** Ends a load of more rows. */
	public void loadMoreComplete() {
		isLoadingData = false;
		mLoadingFooter.setState(isNoMore ? LoadingFooter.STATE_NOMORE : LoadingFooter.STATE_COMPLETE);
	}

	public void loadmoreComplete() {
		loadMoreComplete();
	}

	/** With true, the footer says there is no more and no further load is asked for. */
	public void setNoMore(boolean noMore) {
		isLoadingData = false;
		isNoMore = noMore;
		mLoadingFooter.setState(noMore ? LoadingFooter.STATE_NOMORE : LoadingFooter.STATE_COMPLETE);
	}

	/** Back to the idle state: no refresh or load under way, more may be loaded. */
	public void reset() {
		setNoMore(false);
		loadMoreComplete();
		refreshComplete();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mWrapAdapter != null) {
			mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
		}
		mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(mWrapAdapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(mDataObserver);
		}
		updateEmptyView();
	}

	private void updateEmptyView() {
		if (mEmptyView == null || mWrapAdapter == null) {
			return;
		}
		boolean empty = mWrapAdapter.adapter.getItemCount() == 0;
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled || isNoMore
				|| mRefreshHeader.state >= STATE_REFRESHING) {
			return;
		}
		LayoutManager layoutManager = getLayoutManager();
		if (layoutManager == null) {
			return;
		}
		int last;
		if (layoutManager instanceof LinearLayoutManager) {
			last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
			last = into[0];
			for (int p : into) {
				last = Math.max(last, p);
			}
		} else {
			return;
		}
		if (layoutManager.getChildCount() > 0 && last >= layoutManager.getItemCount() - 1
				&& layoutManager.getItemCount() > layoutManager.getChildCount()) {
			isLoadingData = true;
			mLoadingFooter.setState(LoadingFooter.STATE_LOADING);
			mLoadingListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (pullRefreshEnabled && isOnTop() && mRefreshHeader.state < STATE_REFRESHING) {
					mRefreshHeader.onMove(deltaY / DRAG_RATE);
					if (mRefreshHeader.visibleHeight() > 0) {
						return false;
					}
				}
				break;
			default:
				mLastY = -1;
				if (pullRefreshEnabled && isOnTop() && mRefreshHeader.releaseAction()) {
					if (mLoadingListener != null) {
						mLoadingListener.onRefresh();
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnTop() {
		return mRefreshHeader.getParent() != null;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Row 0: grows while pulled down; past its full height a release starts a refresh. */
	private class RefreshHeader extends LinearLayout {
		int state = STATE_NORMAL;
		private final int fullHeight;
		private final TextView text;
		private final ProgressBar progress;

		/**
		 * Here the refresh header is built from only a progress bar and a line of text, while the
		 * library's own refresh header also shows an arrow and the time of the last refresh.
		 */
		RefreshHeader(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setOrientation(HORIZONTAL);
			fullHeight = dp(60);
			progress = new ProgressBar(context);
			progress.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
			progress.setVisibility(GONE);
			addView(progress);
			text = new TextView(context);
			text.setPadding(dp(8), 0, 0, 0);
			text.setText("下拉刷新");
			addView(text);
			setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		}

		int visibleHeight() {
			ViewGroup.LayoutParams lp = getLayoutParams();
			return lp == null ? 0 : lp.height;
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = Math.max(0, height);
			setLayoutParams(lp);
		}

		void setState(int newState, String message) {
			state = newState;
			progress.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
			text.setText(message);
		}

		void onMove(float delta) {
			if (visibleHeight() > 0 || delta > 0) {
				setVisibleHeight(visibleHeight() + (int) delta);
				if (state <= STATE_RELEASE_TO_REFRESH) {
					if (visibleHeight() > fullHeight) {
						setState(STATE_RELEASE_TO_REFRESH, "释放立即刷新");
					} else {
						setState(STATE_NORMAL, "下拉刷新");
					}
				}
			}
		}

		/** On release: true when a refresh starts. */
		boolean releaseAction() {
			boolean start = false;
			if (visibleHeight() > fullHeight && state < STATE_REFRESHING) {
				setState(STATE_REFRESHING, "正在刷新...");
				start = true;
			}
			smoothTo(state == STATE_REFRESHING ? fullHeight : 0);
			return start;
		}

		void refreshComplete(String message) {
			if (state != STATE_REFRESHING && visibleHeight() == 0) {
				setState(STATE_NORMAL, "下拉刷新");
				return;
			}
			setState(STATE_DONE, message);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					smoothTo(0);
					setState(STATE_NORMAL, "下拉刷新");
				}
			}, 200);
		}

		void smoothTo(int height) {
			ValueAnimator animator = ValueAnimator.ofInt(visibleHeight(), height);
			animator.setDuration(300);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setVisibleHeight((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
	}

	/** The built-in footer row: shows progress while more is loading, and says so when there is no more. */
	private class LoadingFooter extends LinearLayout {
		static final int STATE_LOADING = 0;
		static final int STATE_COMPLETE = 1;
		static final int STATE_NOMORE = 2;
		private final TextView text;
		private final ProgressBar progress;

		LoadingFooter(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setOrientation(HORIZONTAL);
			setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
			progress = new ProgressBar(context);
			progress.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
			addView(progress);
			text = new TextView(context);
			text.setPadding(dp(8), 0, 0, 0);
			addView(text);
			setState(STATE_COMPLETE);
		}

		void setState(int state) {
			switch (state) {
				case STATE_LOADING:
					progress.setVisibility(VISIBLE);
					text.setText("正在加载...");
					setVisibility(VISIBLE);
					break;
				case STATE_NOMORE:
					progress.setVisibility(GONE);
					text.setText("没有更多了");
					setVisibility(VISIBLE);
					break;
				default:
					setVisibility(GONE);
					break;
			}
		}
	}

	/** Puts the refresh header, the header views and the footer around the app's adapter. */
	private class WrapAdapter extends Adapter<ViewHolder> {
		final Adapter adapter;

		WrapAdapter(Adapter adapter) {
			this.adapter = adapter;
		}

		int headerCount() {
			return 1 + mHeaderViews.size();
		}

		boolean hasFooter() {
			return loadingMoreEnabled || mFootView != null;
		}

		View footer() {
			return mFootView != null ? mFootView : mLoadingFooter;
		}

		boolean isHeaderOrFooter(int position) {
			return position < headerCount() || (hasFooter() && position == getItemCount() - 1);
		}

		@Override
		public int getItemCount() {
			return headerCount() + adapter.getItemCount() + (hasFooter() ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_REFRESH_HEADER;
			}
			if (position < headerCount()) {
				return TYPE_HEADER_BASE + position - 1;
			}
			int inner = position - headerCount();
			if (inner < adapter.getItemCount()) {
				return adapter.getItemViewType(inner);
			}
			return TYPE_FOOTER;
		}

		@Override
		public long getItemId(int position) {
			int inner = position - headerCount();
			if (position >= headerCount() && inner < adapter.getItemCount()) {
				return adapter.getItemId(inner);
			}
			return -1;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_REFRESH_HEADER) {
				return new SimpleViewHolder(detach(mRefreshHeader));
			}
			if (viewType == TYPE_FOOTER) {
				return new SimpleViewHolder(detach(footer()));
			}
			if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < mHeaderViews.size()) {
				return new SimpleViewHolder(detach(mHeaderViews.get(viewType - TYPE_HEADER_BASE)));
			}
			return adapter.onCreateViewHolder(parent, viewType);
		}

		private View detach(View view) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return view;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (isHeaderOrFooter(position)) {
				return;
			}
			adapter.onBindViewHolder(holder, position - headerCount());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
			if (isHeaderOrFooter(position)) {
				return;
			}
			adapter.onBindViewHolder(holder, position - headerCount(), payloads);
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			LayoutManager manager = recyclerView.getLayoutManager();
			if (manager instanceof GridLayoutManager) {
				final GridLayoutManager grid = (GridLayoutManager) manager;
				final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
				grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						if (isHeaderOrFooter(position)) {
							return grid.getSpanCount();
						}
						return inner == null ? 1 : inner.getSpanSize(position - headerCount());
					}
				});
			}
			adapter.onAttachedToRecyclerView(recyclerView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			super.onViewAttachedToWindow(holder);
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isHeaderOrFooter(holder.getLayoutPosition())) {
				((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
			}
			if (!(holder instanceof SimpleViewHolder)) {
				adapter.onViewAttachedToWindow(holder);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewDetachedFromWindow(ViewHolder holder) {
			if (!(holder instanceof SimpleViewHolder)) {
				adapter.onViewDetachedFromWindow(holder);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewRecycled(ViewHolder holder) {
			if (!(holder instanceof SimpleViewHolder)) {
				adapter.onViewRecycled(holder);
			}
		}
	}

	private static class SimpleViewHolder extends ViewHolder {
		SimpleViewHolder(View itemView) {
			super(itemView);
		}
	}
}
