// Stand-in for the SmartRefreshLayout 1.x library (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. Pulling the content down past the header's height and letting go starts a
 * refresh (OnRefreshListener); pulling it up at its end past the footer's height starts a load
 * (OnLoadMoreListener). The header sits above the content and the footer below it, and both move with it.
 * finishRefresh / finishLoadMore close them again after the delay the header or footer asks for.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

	private View mContent;
	private RefreshHeader mHeader;
	private RefreshFooter mFooter;
	private int mHeaderHeight;
	private int mFooterHeight;
	private float mDragRate = 0.5f;
	private int mReboundDuration = 300;
	private boolean mEnableRefresh = true;
	private boolean mEnableLoadMore = false;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private RefreshState mState = RefreshState.None;
	private int mSpinner;
	private float mTouchY;
	private float mDownY;
	private boolean mDragging;
	private final int mTouchSlop;
	private ValueAnimator mAnimator;
	/** Height the header stays open at, after a refresh, while it shows a message (see a(int, String)). */
	private int mMessageHeight;

	/**
	 * The kernel handed to headers and footers through onInitialized has no methods in this stub,
	 * so a header cannot use it to move the spinner or change the state, unlike the library's
	 * kernel, which offers calls for both.
	 */
	private final RefreshKernel mKernel = new RefreshKernel() {
	};

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = dp(100);
		mFooterHeight = dp(60);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RefreshHeader && mHeader == null) {
				mHeader = (RefreshHeader) child;
			} else if (child instanceof RefreshFooter && mFooter == null) {
				mFooter = (RefreshFooter) child;
			} else if (mContent == null) {
				mContent = child;
			}
		}
	}

	// ---------------------------------------------------------------- settings

	@Override
	public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
		if (mHeader != null) {
			removeView(mHeader.getView());
		}
		mHeader = header;
		addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return this;
	}

	public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
		if (mFooter != null) {
			removeView(mFooter.getView());
		}
		mFooter = footer;
		addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return this;
	}

	@Override
	public SmartRefreshLayout setDragRate(float rate) {
		mDragRate = rate;
		return this;
	}

	@Override
	public SmartRefreshLayout setReboundDuration(int duration) {
		mReboundDuration = duration;
		return this;
	}

	@Override
	public SmartRefreshLayout setEnableRefresh(boolean enabled) {
		mEnableRefresh = enabled;
		return this;
	}

	@Override
	public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
		mEnableLoadMore = enabled;
		return this;
	}

	@Override
	public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
		return this;
	}

	/** Also turns loading more on. */
	public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		mEnableLoadMore = true;
		return this;
	}

	/**
	 * Gives the header a message to show (onGetMessage); when the running refresh finishes, the header
	 * stays open at the given height for a second so the message can be read.
	 */
	public void a(int height, String message) {
		if (mHeader != null) {
			mHeader.onGetMessage(message);
			mMessageHeight = height;
		}
	}

	// ---------------------------------------------------------------- refresh and load

	@Override
	public boolean autoRefresh() {
		if (mState != RefreshState.None || !mEnableRefresh || mHeader == null) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				setState(RefreshState.PullDownToRefresh);
				startRefreshing();
			}
		});
		return true;
	}

	public SmartRefreshLayout finishRefresh() {
		return finishRefresh(true);
	}

	@Override
	public SmartRefreshLayout finishRefresh(final boolean success) {
		if (mState != RefreshState.Refreshing) {
			return this;
		}
		setState(RefreshState.RefreshFinish);
		int delay = mHeader != null ? mHeader.onFinish(this, success) : 0;
		final int messageHeight = mMessageHeight;
		mMessageHeight = 0;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (messageHeight > 0) {
					animateSpinner(messageHeight, new Runnable() {
						@Override
						public void run() {
							postDelayed(new Runnable() {
								@Override
								public void run() {
									closeSpinner();
								}
							}, 1000);
						}
					});
				} else {
					closeSpinner();
				}
			}
		}, Math.max(0, delay));
		return this;
	}

	public SmartRefreshLayout finishLoadMore() {
		return finishLoadMore(true);
	}

	public SmartRefreshLayout finishLoadMore(boolean success) {
		if (mState != RefreshState.Loading) {
			return this;
		}
		setState(RefreshState.LoadFinish);
		int delay = mFooter != null ? mFooter.onFinish(this, success) : 0;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				closeSpinner();
			}
		}, Math.max(0, delay));
		return this;
	}

	private void startRefreshing() {
		setState(RefreshState.Refreshing);
		if (mHeader != null) {
			mHeader.onReleased(this, mHeaderHeight, mHeaderHeight * 2);
			mHeader.onStartAnimator(this, mHeaderHeight, mHeaderHeight * 2);
		}
		animateSpinner(mHeaderHeight, null);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	private void startLoading() {
		setState(RefreshState.Loading);
		if (mFooter != null) {
			mFooter.onReleased(this, mFooterHeight, mFooterHeight * 2);
			mFooter.onStartAnimator(this, mFooterHeight, mFooterHeight * 2);
		}
		animateSpinner(-mFooterHeight, null);
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore(this);
		}
	}

	private void closeSpinner() {
		animateSpinner(0, new Runnable() {
			@Override
			public void run() {
				setState(RefreshState.None);
			}
		});
	}

	private void setState(RefreshState state) {
		RefreshState old = mState;
		if (old == state) {
			return;
		}
		mState = state;
		if (mHeader != null) {
			mHeader.onStateChanged(this, old, state);
		}
		if (mFooter != null) {
			mFooter.onStateChanged(this, old, state);
		}
	}

	// ---------------------------------------------------------------- spinner

	private void moveSpinner(int spinner, boolean dragging) {
		mSpinner = spinner;
		if (mContent != null) {
			mContent.setTranslationY(spinner);
		}
		if (mHeader != null) {
			// The header's getSpinnerStyle is never asked in this stub, and the footer's below is
			// not asked either: both always move with the content, as Translate does. In the
			// library, styles such as FixedBehind or Scale place or size them differently.
			mHeader.getView().setTranslationY(spinner);
			if (spinner >= 0) {
				mHeader.onMoving(dragging, mHeaderHeight == 0 ? 0 : spinner * 1f / mHeaderHeight, spinner,
						mHeaderHeight, mHeaderHeight * 2);
			}
		}
		if (mFooter != null) {
			mFooter.getView().setTranslationY(spinner);
			if (spinner <= 0) {
				mFooter.onMoving(dragging, mFooterHeight == 0 ? 0 : -spinner * 1f / mFooterHeight, -spinner,
						mFooterHeight, mFooterHeight * 2);
			}
		}
	}

	private void animateSpinner(int target, final Runnable end) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(mSpinner, target);
		mAnimator.setDuration(mReboundDuration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveSpinner((Integer) animation.getAnimatedValue(), false);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && end != null) {
					end.run();
				}
			}
		});
		mAnimator.start();
	}

	// ---------------------------------------------------------------- touch

	private boolean canPullDown() {
		// With no header set, pulling down and autoRefresh do nothing in this stub, while the
		// library puts in a default header when none was given.
		return mEnableRefresh && mHeader != null && mContent != null && !mContent.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		// Loading more starts only on a pull past the footer's height in this stub. The library,
		// by default, also starts it on its own when the content is scrolled to its end.
		return mEnableLoadMore && mContent != null && !mContent.canScrollVertically(1);
	}

	private boolean idle() {
		return mState == RefreshState.None || mState == RefreshState.PullDownToRefresh
				|| mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToRefresh
				|| mState == RefreshState.ReleaseToLoad;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mTouchY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (idle() && Math.abs(dy) > mTouchSlop && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
					mDragging = true;
					mTouchY = ev.getY();
					// the pull is this layout's: a scrolling parent does not take it over
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mTouchY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging) {
					return true;
				}
				// The pull here is linear and has no limit: each pixel dragged moves the content
				// by mDragRate. The library damps the pull as it nears its maximum drag height.
				int spinner = (int) (mSpinner + (ev.getY() - mTouchY) * mDragRate);
				mTouchY = ev.getY();
				if (spinner > 0 && !canPullDown()) {
					spinner = 0;
				} else if (spinner < 0 && !canPullUp()) {
					spinner = 0;
				}
				if (spinner > 0) {
					setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
				} else if (spinner < 0) {
					setState(-spinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
				} else {
					setState(RefreshState.None);
				}
				moveSpinner(spinner, true);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					if (mState == RefreshState.ReleaseToRefresh) {
						startRefreshing();
					} else if (mState == RefreshState.ReleaseToLoad) {
						startLoading();
					} else {
						closeSpinner();
					}
				}
				return true;
			default:
				return true;
		}
	}

	// ---------------------------------------------------------------- layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mContent != null) {
			measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				height = mContent.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			}
		}
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (mHeader != null) {
			View header = mHeader.getView();
			header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
			if (header.getMeasuredHeight() > 0) {
				if (mHeaderHeight != header.getMeasuredHeight()) {
					mHeaderHeight = header.getMeasuredHeight();
					mHeader.onInitialized(mKernel, mHeaderHeight, mHeaderHeight * 2);
				}
			}
		}
		if (mFooter != null) {
			View footer = mFooter.getView();
			footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
			if (footer.getMeasuredHeight() > 0 && mFooterHeight != footer.getMeasuredHeight()) {
				mFooterHeight = footer.getMeasuredHeight();
				mFooter.onInitialized(mKernel, mFooterHeight, mFooterHeight * 2);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mContent != null) {
			int left = getPaddingLeft();
			int top = getPaddingTop();
			mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
		}
		if (mHeader != null) {
			View header = mHeader.getView();
			header.layout(0, -header.getMeasuredHeight(), width, 0);
		}
		if (mFooter != null) {
			View footer = mFooter.getView();
			footer.layout(0, height, width, height + footer.getMeasuredHeight());
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (mContent == null && !(child instanceof RefreshInternal)
				&& (mHeader == null || child != mHeader.getView()) && (mFooter == null || child != mFooter.getView())) {
			mContent = child;
		}
	}
}
