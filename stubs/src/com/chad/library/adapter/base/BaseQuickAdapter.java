// Stand-in for the BaseRecyclerViewAdapterHelper 2.x library (not served here): only the members this app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * Adapter over a list of items: each row is inflated from a layout and bound in {@link #convert}.
 * Rows in order: a header row (holding the header views, when there are any), the items, then a
 * load-more row while loading more is on. With no items and an empty view set, the empty view is the
 * row (after the header row when setHeaderAndEmpty(true)). Positions given to the listeners count
 * items only, without the header row.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	public static final int HEADER_VIEW = 0x00000111;
	public static final int LOADING_VIEW = 0x00000222;
	public static final int EMPTY_VIEW = 0x00000555;

	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected int mLayoutResId;
	protected List<T> mData;

	private RecyclerView mRecyclerView;
	private LinearLayout mHeaderLayout;
	private FrameLayout mEmptyLayout;
	private boolean mHeadAndEmptyEnable;

	private RequestLoadMoreListener mRequestLoadMoreListener;
	private boolean mLoadMoreEnable = false;
	private boolean mNextLoadEnable = false;
	private boolean mLoading = false;
	private LoadMoreView mLoadMoreView;
	/** Status of the built-in load-more row, used when no LoadMoreView is set. */
	private int mLoadMoreStatus = LoadMoreView.STATUS_DEFAULT;
	private boolean mLoadMoreEndGone;

	private OnItemClickListener mOnItemClickListener;
	private OnItemChildClickListener mOnItemChildClickListener;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		if (layoutResId != 0) {
			this.mLayoutResId = layoutResId;
		}
	}

	public BaseQuickAdapter(List<T> data) {
		this(0, data);
	}

	public BaseQuickAdapter(int layoutResId) {
		this(layoutResId, null);
	}

	protected abstract void convert(K helper, T item);

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}

	// ---------------------------------------------------------------- data

	public List<T> getData() {
		return mData;
	}

	/** The adapter position of an item (header rows counted), or -1 when it is not in the list. */
	public int getParentPosition(T item) {
		// The library looks upward from the item for the expandable item that holds it and gives
		// that one's position, or -1 when there is none; here the item's own adapter position
		// comes back instead.
		int position = item == null || mData == null ? -1 : mData.indexOf(item);
		return position == -1 ? -1 : position + getHeaderLayoutCount();
	}

	/** The item at an item position, or null outside the list. */
	public T getItem(int position) {
		if (position >= 0 && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	/** Replaces the items; loading more starts over. */
	public void setNewData(List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		if (mRequestLoadMoreListener != null) {
			mNextLoadEnable = true;
			mLoadMoreEnable = true;
			mLoading = false;
			setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
		}
		notifyDataSetChanged();
	}

	// ---------------------------------------------------------------- recycler view

	/** Shows this adapter in the given list, which getViewByPosition then looks in. */
	public void bindToRecyclerView(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		recyclerView.setAdapter(this);
	}

	/** A child view of the row at a layout position of the list this adapter shows in, or null. */
	public View getViewByPosition(int position, int viewId) {
		// With no list bound the library throws; here null comes back instead, as it also does
		// when no row is laid out at that position.
		if (mRecyclerView == null) {
			return null;
		}
		RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(position);
		if (!(holder instanceof BaseViewHolder)) {
			return null;
		}
		return ((BaseViewHolder) holder).getView(viewId);
	}

	// ---------------------------------------------------------------- listeners

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener) {
		mOnItemChildClickListener = listener;
	}

	public final OnItemChildClickListener getOnItemChildClickListener() {
		return mOnItemChildClickListener;
	}

	// ---------------------------------------------------------------- header and empty view

	/** 1 when there are header views (they share one row), else 0. */
	public int getHeaderLayoutCount() {
		return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
	}

	public int addHeaderView(View header) {
		if (mHeaderLayout == null) {
			mHeaderLayout = new LinearLayout(header.getContext());
			mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
			mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		detach(header);
		mHeaderLayout.addView(header);
		if (mHeaderLayout.getChildCount() == 1) {
			notifyItemInserted(0);
		}
		return mHeaderLayout.getChildCount() - 1;
	}

	/** Puts the view first among the header views, in place of the first one there. */
	public int setHeaderView(View header) {
		if (mHeaderLayout == null || mHeaderLayout.getChildCount() == 0) {
			return addHeaderView(header);
		}
		mHeaderLayout.removeViewAt(0);
		detach(header);
		mHeaderLayout.addView(header, 0);
		return 0;
	}

	public void removeHeaderView(View header) {
		if (getHeaderLayoutCount() == 0) {
			return;
		}
		mHeaderLayout.removeView(header);
		if (mHeaderLayout.getChildCount() == 0) {
			notifyItemRemoved(0);
		}
	}

	public void removeAllHeaderView() {
		if (getHeaderLayoutCount() == 0) {
			return;
		}
		mHeaderLayout.removeAllViews();
		notifyItemRemoved(0);
	}

	/** The view shown as the only row while there are no items. */
	public void setEmptyView(View emptyView) {
		if (mEmptyLayout == null) {
			mEmptyLayout = new FrameLayout(emptyView.getContext());
			ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
			mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mEmptyLayout.removeAllViews();
		detach(emptyView);
		mEmptyLayout.addView(emptyView);
		notifyDataSetChanged();
	}

	/** With true, the header row stays above the empty view. */
	public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
		mHeadAndEmptyEnable = isHeadAndEmpty;
		notifyDataSetChanged();
	}

	private int getEmptyViewCount() {
		if (mEmptyLayout == null || mEmptyLayout.getChildCount() == 0) {
			return 0;
		}
		return mData.size() == 0 ? 1 : 0;
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	// ---------------------------------------------------------------- load more

	public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
		mRequestLoadMoreListener = requestLoadMoreListener;
		mNextLoadEnable = true;
		mLoadMoreEnable = true;
		mLoading = false;
	}

	public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
		setOnLoadMoreListener(requestLoadMoreListener);
		if (mRecyclerView == null) {
			mRecyclerView = recyclerView;
		}
	}

	public void setLoadMoreView(LoadMoreView loadingView) {
		mLoadMoreView = loadingView;
	}

	public void setEnableLoadMore(boolean enable) {
		int oldCount = getLoadMoreViewCount();
		mLoadMoreEnable = enable;
		int newCount = getLoadMoreViewCount();
		if (oldCount == 1 && newCount == 0) {
			notifyItemRemoved(loadMorePosition());
		} else if (oldCount == 0 && newCount == 1) {
			setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
			notifyItemInserted(loadMorePosition());
		}
	}

	/** This load is done; more may be asked for. */
	public void loadMoreComplete() {
		if (getLoadMoreViewCount() == 0) {
			return;
		}
		mLoading = false;
		mNextLoadEnable = true;
		setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
		notifyItemChanged(loadMorePosition());
	}

	public void loadMoreEnd() {
		loadMoreEnd(false);
	}

	/** There is no more: the end view shows (or, with gone true, the load-more row goes away). */
	public void loadMoreEnd(boolean gone) {
		if (getLoadMoreViewCount() == 0) {
			return;
		}
		mLoading = false;
		mNextLoadEnable = false;
		mLoadMoreEndGone = gone;
		if (mLoadMoreView != null) {
			mLoadMoreView.setLoadMoreEndGone(gone);
		}
		if (isLoadEndGone()) {
			notifyItemRemoved(loadMorePosition());
		} else {
			setLoadMoreStatus(LoadMoreView.STATUS_END);
			notifyItemChanged(loadMorePosition());
		}
	}

	/** This load failed: the fail view shows; a click on it asks again. */
	public void loadMoreFail() {
		if (getLoadMoreViewCount() == 0) {
			return;
		}
		mLoading = false;
		setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
		notifyItemChanged(loadMorePosition());
	}

	private boolean isLoadEndGone() {
		return mLoadMoreView != null ? mLoadMoreView.isLoadEndMoreGone() : mLoadMoreEndGone;
	}

	private int getLoadMoreStatus() {
		return mLoadMoreView != null ? mLoadMoreView.getLoadMoreStatus() : mLoadMoreStatus;
	}

	private void setLoadMoreStatus(int status) {
		if (mLoadMoreView != null) {
			mLoadMoreView.setLoadMoreStatus(status);
		}
		mLoadMoreStatus = status;
	}

	private int getLoadMoreViewCount() {
		if (mRequestLoadMoreListener == null || !mLoadMoreEnable) {
			return 0;
		}
		if (!mNextLoadEnable && isLoadEndGone()) {
			return 0;
		}
		if (mData.size() == 0) {
			return 0;
		}
		return 1;
	}

	private int loadMorePosition() {
		return getHeaderLayoutCount() + mData.size();
	}

	private void autoLoadMore(int position) {
		if (getLoadMoreViewCount() == 0 || position < getItemCount() - 1) {
			return;
		}
		if (getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT || !mNextLoadEnable || mLoading) {
			return;
		}
		setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
		mLoading = true;
		if (mRecyclerView != null) {
			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					mRequestLoadMoreListener.onLoadMoreRequested();
				}
			});
		} else {
			mRequestLoadMoreListener.onLoadMoreRequested();
		}
	}

	// ---------------------------------------------------------------- adapter

	@Override
	public int getItemCount() {
		// The library also counts a footer row, and a footer after the empty view when that is
		// enabled; there is no footer here, so the rows are only the header row, the items and the
		// load-more row.
		if (getEmptyViewCount() == 1) {
			return (mHeadAndEmptyEnable ? getHeaderLayoutCount() : 0) + 1;
		}
		return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (getEmptyViewCount() == 1) {
			boolean header = mHeadAndEmptyEnable && getHeaderLayoutCount() != 0;
			return header && position == 0 ? HEADER_VIEW : EMPTY_VIEW;
		}
		int numHeaders = getHeaderLayoutCount();
		if (position < numHeaders) {
			return HEADER_VIEW;
		}
		int adjPosition = position - numHeaders;
		if (adjPosition < mData.size()) {
			return getDefItemViewType(adjPosition);
		}
		return LOADING_VIEW;
	}

	/** Row type of the item at an item position. */
	protected int getDefItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		mLayoutInflater = LayoutInflater.from(mContext);
		K holder;
		switch (viewType) {
			case HEADER_VIEW:
				detach(mHeaderLayout);
				holder = createBaseViewHolder(mHeaderLayout);
				break;
			case EMPTY_VIEW:
				detach(mEmptyLayout);
				holder = createBaseViewHolder(mEmptyLayout);
				break;
			case LOADING_VIEW:
				holder = createLoadingViewHolder(parent);
				break;
			default:
				holder = onCreateDefViewHolder(parent, viewType);
				bindViewClickListener(holder);
				break;
		}
		holder.adapter = this;
		return holder;
	}

	protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
		return createBaseViewHolder(parent, mLayoutResId);
	}

	protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
		return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
	}

	@SuppressWarnings("unchecked")
	protected K createBaseViewHolder(View view) {
		return (K) new BaseViewHolder(view);
	}

	private K createLoadingViewHolder(ViewGroup parent) {
		View view;
		if (mLoadMoreView != null) {
			view = mLayoutInflater.inflate(mLoadMoreView.getLayoutId(), parent, false);
		} else {
			// The library always has a load-more view, a SimpleLoadMoreView unless another is set;
			// here, with none set, this built-in row shows the status instead.
			view = new LoadingRow(parent.getContext());
		}
		final K holder = createBaseViewHolder(view);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
					setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
					notifyItemChanged(loadMorePosition());
				}
			}
		});
		return holder;
	}

	private void bindViewClickListener(final BaseViewHolder holder) {
		if (mOnItemClickListener == null) {
			return;
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v,
							holder.getLayoutPosition() - getHeaderLayoutCount());
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		autoLoadMore(position);
		switch (holder.getItemViewType()) {
			case HEADER_VIEW:
			case EMPTY_VIEW:
				break;
			case LOADING_VIEW:
				if (mLoadMoreView != null) {
					mLoadMoreView.convert(holder);
				} else {
					((LoadingRow) holder.itemView).show(mLoadMoreStatus);
				}
				break;
			default:
				convert(holder, getItem(position - getHeaderLayoutCount()));
				break;
		}
	}

	/** Whether a row type fills the whole width in a grid. */
	protected boolean isFixedViewType(int type) {
		return type == EMPTY_VIEW || type == HEADER_VIEW || type == LOADING_VIEW;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		if (mRecyclerView == null) {
			mRecyclerView = recyclerView;
		}
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager grid = (GridLayoutManager) manager;
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return isFixedViewType(getItemViewType(position)) ? grid.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public void onViewAttachedToWindow(K holder) {
		super.onViewAttachedToWindow(holder);
		if (isFixedViewType(holder.getItemViewType())) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
			}
		}
	}

	/** The load-more row used when no LoadMoreView is set. */
	private static class LoadingRow extends LinearLayout {
		private final ProgressBar progress;
		private final TextView text;

		LoadingRow(Context context) {
			super(context);
			int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40 * dp));
			progress = new ProgressBar(context);
			progress.setLayoutParams(new LinearLayout.LayoutParams(20 * dp, 20 * dp));
			addView(progress);
			text = new TextView(context);
			text.setPadding(8 * dp, 0, 0, 0);
			addView(text);
		}

		void show(int status) {
			progress.setVisibility(status == LoadMoreView.STATUS_LOADING ? VISIBLE : GONE);
			switch (status) {
				case LoadMoreView.STATUS_LOADING:
					text.setText("正在加载中...");
					break;
				case LoadMoreView.STATUS_FAIL:
					text.setText("加载失败，请点我重试");
					break;
				case LoadMoreView.STATUS_END:
					text.setText("没有更多数据");
					break;
				default:
					text.setText("");
					break;
			}
		}
	}
}
