/*
 * Touches pass through onInterceptTouchEvent, which takes over a drag only when the content can
 * scroll no further that way. onTouchEvent then scrolls this whole layout, so bars laid out
 * outside its bounds slide into view. On release, startRefresh or startLoadmore pins a bar and
 * calls the listener, or finishRound snaps back. The shared state field gates all of this: until
 * the caller calls a finishing method, the state stays off IDLE and no new pull can begin.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps one scrolling view (its child in the layout file). Pulling down at the top of the content
 * shows a header and, released far enough, starts a refresh; pulling up at the bottom does the
 * same with a footer for loading more. The listener is told through OnStartListener, and the
 * caller ends each round with refreshSuccess/refreshFailed or loadmoreSuccess/loadmoreFailed.
 */
public class XtomRefreshLoadmoreLayout extends FrameLayout {
	/**
	 * IDLE means no gesture and no round. The two PULLING states last while the finger drags, and
	 * REFRESHING and LOADING last until the caller ends the round.
	 */
	private static final int IDLE = 0;
	private static final int PULLING_DOWN = 1;
	private static final int PULLING_UP = 2;
	private static final int REFRESHING = 3;
	private static final int LOADING = 4;

	private OnStartListener startListener;
	private boolean refreshable = true;
	private boolean loadmoreable = true;
	private int state = IDLE;

	private View content;
	private LinearLayout header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private LinearLayout footer;
	private TextView footerText;
	private ProgressBar footerProgress;

	/**
	 * touchSlop is the distance the finger must move before a drag counts. downY is where the
	 * offset is measured from, and it is reset when a pull starts.
	 */
	private int touchSlop;
	private float downY;
	/**
	 * barHeight is both the height of each bar and the pull distance needed to start a round.
	 */
	private int barHeight;

	public XtomRefreshLoadmoreLayout(Context context) {
		super(context);
		init(context);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2 this is 100 px.
		barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = newBar(context);
		// Index 0 is the progress bar and index 1 is the text, because newBar adds them in that
		// order.
		headerProgress = (ProgressBar) header.getChildAt(0);
		headerText = (TextView) header.getChildAt(1);
		footer = newBar(context);
		footerProgress = (ProgressBar) footer.getChildAt(0);
		footerText = (TextView) footer.getChildAt(1);
	}

	private LinearLayout newBar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		TextView text = new TextView(context);
		text.setPadding(barHeight / 5, 0, 0, 0);
		bar.addView(progress);
		bar.addView(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content is taken before the bars are added, so it is always the view from the layout
		// file. With no child it stays null, and both edge checks then report true.
		if (getChildCount() > 0) {
			content = getChildAt(0);
		}
		// Added after the content, so the bars draw above it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The bars sit just outside the visible area; scrolling this layout brings them in.
		int width = right - left;
		int height = bottom - top;
		header.layout(0, -barHeight, width, 0);
		footer.layout(0, height, width, height + barHeight);
	}

	public void setOnStartListener(OnStartListener listener) {
		this.startListener = listener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	public void refreshSuccess() {
		finishRound();
	}

	public void refreshFailed() {
		finishRound();
	}

	public void loadmoreSuccess() {
		finishRound();
	}

	/**
	 * Also used when a pull is released short of barHeight. scrollTo(0, 0) hides both bars; the
	 * texts are left as they were until the next pull rewrites them.
	 */
	private void finishRound() {
		state = IDLE;
		headerProgress.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);
		scrollTo(0, 0);
	}

	private boolean contentAtTop() {
		// canScrollVertically(-1) is false when the content is already at its top.
		return content == null || !content.canScrollVertically(-1);
	}

	private boolean contentAtBottom() {
		return content == null || !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state != IDLE) {
				// A refresh or load is running: touches go to the content.
				return false;
			}
			// A positive dy is a downward finger move. For example, with touchSlop 8 and dy 10 at
			// the top, the state becomes PULLING_DOWN.
			float dy = ev.getY() - downY;
			if (dy > touchSlop && refreshable && contentAtTop()) {
				state = PULLING_DOWN;
				// Resetting downY makes the bar offset start from 0 at this point, not at the
				// first touch.
				downY = ev.getY();
				// Keeps ancestors from taking the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			if (dy < -touchSlop && loadmoreable && contentAtBottom()) {
				state = PULLING_UP;
				downY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != PULLING_DOWN && state != PULLING_UP) {
			return super.onTouchEvent(ev);
		}
		// The bar follows the finger at half speed.
		int offset = (int) ((ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (state == PULLING_DOWN) {
				// The clamp stops a finger that moves back past its start from showing the
				// opposite bar. For example, with barHeight 100, a finger 250 px down gives offset
				// 125, so the header is fully in view.
				offset = Math.max(0, offset);
				scrollTo(0, -offset);
				headerText.setText(offset >= barHeight ? "松开刷新" : "下拉刷新");
			} else {
				offset = Math.max(0, -offset);
				scrollTo(0, offset);
				footerText.setText(offset >= barHeight ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// When pulling up the offset is negative. For example, a finger 220 px up gives offset
			// -110, and 110 >= 100 starts loading.
			if (state == PULLING_DOWN && offset >= barHeight) {
				startRefresh();
			} else if (state == PULLING_UP && -offset >= barHeight) {
				startLoadmore();
			} else {
				finishRound();
			}
			return true;
		}
		return true;
	}

	private void startRefresh() {
		state = REFRESHING;
		// The layout is held at the bar's height so the bar stays in view while the caller works.
		scrollTo(0, -barHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText("正在刷新...");
		if (startListener != null) {
			startListener.onStartRefresh(this);
		}
	}

	private void startLoadmore() {
		state = LOADING;
		scrollTo(0, barHeight);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		if (startListener != null) {
			startListener.onStartLoadmore(this);
		}
	}

	public interface OnStartListener {
		/**
		 * The layout is passed in so the listener can call a finishing method on it.
		 */
		public void onStartRefresh(XtomRefreshLoadmoreLayout v);

		public void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}
}
