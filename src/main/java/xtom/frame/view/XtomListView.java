package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that loads more when scrolled to its end. With setLoadmoreable(true) a footer is shown,
 * and reaching the last row calls OnStartLoadListener.onStartLoadmore once; the caller ends that
 * round with loadmoreSuccess (more may follow) or loadmoreFinished (nothing more).
 */
public class XtomListView extends ListView {
	private OnStartLoadListener startLoadListener;
	private OnScrollListener userScrollListener;

	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerText;

	private boolean loadmoreable = false;
	private boolean loading = false;

	public XtomListView(Context context) {
		super(context);
		build(context);
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build(context);
	}

	public XtomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		build(context);
	}

	private void build(Context context) {
		footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(pad, pad, pad, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerText = new TextView(context);
		footerText.setPadding(pad / 2, 0, 0, 0);
		footer.addView(footerProgress);
		footer.addView(footerText);
		showFooterIdle();

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// The footer counts as a row, so reaching it means the list end is on screen.
				if (loadmoreable && !loading && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					startLoadmore();
				}
			}
		});
	}

	/**
	 * The framework keeps its own scroll listener for load-more; the one set here is called from
	 * it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.userScrollListener = l;
	}

	public void setOnStartLoadListener(OnStartLoadListener listener) {
		this.startLoadListener = listener;
	}

	/**
	 * Turns loading more on or off; the footer is shown only while it is on.
	 */
	public void setLoadmoreable(boolean loadmoreable) {
		if (this.loadmoreable == loadmoreable) {
			return;
		}
		this.loadmoreable = loadmoreable;
		if (loadmoreable) {
			showFooterIdle();
			addFooterView(footer, null, false);
		} else {
			removeFooterView(footer);
		}
	}

	/**
	 * Puts the list back to its first state: no load running, footer idle.
	 */
	public void init() {
		loading = false;
		showFooterIdle();
	}

	/**
	 * The page came in and more may follow; the next scroll to the end loads again.
	 */
	public void loadmoreSuccess() {
		loading = false;
		showFooterIdle();
	}

	/**
	 * The last page came in: the footer goes and no more loads start.
	 */
	public void loadmoreFinished() {
		loading = false;
		setLoadmoreable(false);
	}

	/**
	 * The load failed or was dropped; the next scroll to the end tries again.
	 */
	public void stopLoadmore() {
		loading = false;
		showFooterIdle();
	}

	private void startLoadmore() {
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		if (startLoadListener != null) {
			startLoadListener.onStartLoadmore();
		}
	}

	private void showFooterIdle() {
		footerProgress.setVisibility(View.GONE);
		footerText.setText("上拉加载更多");
	}

	public interface OnStartLoadListener {
		public void onStartLoadmore();
	}
}
