/*
 * Hosts exactly one content child under an inflated refresh header and, once enabled, a search bar
 * above the content, and slides them vertically in response to drag gestures.
 * onInterceptTouchEvent decides whether a vertical drag should reveal or hide the search bar or
 * pull the content down for refresh, and sets pullDown. onTouchEvent then moves the views through
 * offsetSearch or offsetRefresh and, on release, either starts a refresh or animates back. Every
 * position flows through mCurrentContentOffsetTop, which the layout methods read, and a reusable
 * Animation replays intermediate offsets through the same two offset methods. Touch handling stays
 * off until setCantouch(true), and a refresh ends only when the owner calls refreshSuccess,
 * refreshFailed or stopRefresh.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;

import wendu.dsbridge.DWebView;

/**
 * Child order is kept through contentIndex, refreshIndex and searchIndex, because the header and
 * search bar are inserted with addView at computed positions while the content child comes from
 * the caller.
 */
public class RefreshSearchWebLayout extends ViewGroup {
    private TextView search_txt;

    /**
     * Down time stamped on synthetic events replayed to the content view, so the replayed MOVE and
     * UP events share the downTime of the injected DOWN.
     */
    private long downttime = 0;
    /**
     * Coordinates captured when replaying to the content begins; the synthetic ACTION_DOWN is
     * placed here.
     */
    private float lastevent_y = 0;
    private float lastevent_x = 0;



    /**
     * Number of moves replayed to the content in the current gesture; 0 means the next replayed
     * move must first be preceded by a synthetic DOWN. Reset on every DOWN, UP and CANCEL.
     */
    private int moveindex = 0;
    /**
     * Set to 2 whenever onTouchEvent re-dispatches a move as ACTION_DOWN, and decremented on each
     * qualifying intercepted move; while positive, a release in onInterceptTouchEvent is turned
     * into a CANCEL for the content view.
     */
    private int sended_down = 0;
    /**
     * Gates replaying of the gesture to the content view in onTouchEvent; cleared on DOWN, UP and
     * CANCEL.
     */
    private boolean event_to_conetnt = false;



    /**
     * Top of the search view captured on the first move of a drag; serves as the baseline from
     * which the drag distance is turned into a search offset.
     */
    private int search_off_whendown = 0;

    /**
     * Updated only when a step exceeds mySlop, so small jitter never flips the direction;
     * offsetSearch reads it to decide clamping and header movement.
     */
    private boolean last_adding_y = false;//true 正在增加
    /**
     * Y of the last move that exceeded mySlop; 0 stands for "not set yet" and is reseeded on the
     * next move.
     */
    private float last_y = 0;
    private float reversal_y = 0;//y转折点


    /**
     * Assigned in onMeasure from the child at contentIndex, so it stays null until the first
     * measure pass.
     */
    private View contentView;
    private View refreshView;
    private View searchView;
    /**
     * Clickable area inside the search layout that fires OnSearchListener.onStartSearch.
     */
    private View search_lay2;
    private OnSearchListener onSearchListener;

    /**
     * Ends up as the smaller of the system touch slop and 12dp (see init); a drag must exceed it
     * before it is intercepted.
     */
    private int mTouchSlop;
    private float downY;
    private float downX;
    /**
     * Baseline for drag distance inside onTouchEvent; 0 means "take the next move as baseline" and
     * it is reset on every intercepted DOWN.
     */
    private float firstY;


    /**
     * Enables pull-to-refresh; turned on by setRefreshable or implicitly by setOnStartListener.
     */
    private boolean isRefreshable;
    /**
     * True from startRefresh until stopRefresh; while true both touch methods defer to the
     * superclass, so the content scrolls normally during a refresh.
     */
    private boolean isRefreshOrLoading;

    private OnStartListener onStartListener;
    private RefreshViewListener refreshViewListener;
    private DecelerateInterpolator mDecelerateInterpolator;

    /**
     * Milliseconds for snap-back animations and for the delay before onReset; init overrides the
     * default to 300.
     */
    private int animationDuration = 500;
    /**
     * Damping factor between finger travel and view travel: with 0.5 a 300px drag moves the
     * content 150px. getScorllDistanceForRefresh divides by it to convert back, so animation
     * endpoints round-trip.
     */
    private float speedBeforeEnable = 0.5f;
    /**
     * Refresh threshold used only when no refresh header exists; init scales it by screen density.
     */
    private int defaultBeforeDistance = 50;
    private int contentIndex = 0, refreshIndex = 0, searchIndex = 0;
    /**
     * Content top measured below the top padding: equals mSearchViewHeight when the search bar is
     * fully shown, 0 when it is hidden (and at rest without a search bar), and larger while the
     * header is pulled into view.
     */
    private int mCurrentContentOffsetTop;

    /**
     * Delay in ms between showing the success or failure state and starting stopRefresh.
     */
    private int sucessOrFailedDuration = 500;
    /**
     * 64dp when the search bar is enabled, otherwise 0, which lets the same offset arithmetic
     * serve both modes.
     */
    private int mSearchViewHeight;

    /**
     * Single animation instance; reset() retargets it before each start.
     */
    private final ToPositionForRefreshAnimation refreshAnimation = new ToPositionForRefreshAnimation();

    private final static float DECELERATE_INTERPOLATION_FACTOR = 2f;
    /**
     * Attribute set used to read android:enabled from XML.
     */
    private final static int[] LAYOUT_ATTRS = new int[]{android.R.attr.enabled};

    /**
     * Distance a single move must exceed before the up/down direction tracking updates.
     */
    private int mySlop;

    /**
     * False while the constructor runs, so init never takes its search-bar branches;
     * setHas_sreachview turns it on afterwards.
     */
    private boolean has_sreachview = false;

    public RefreshSearchWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RefreshSearchWebLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RefreshSearchWebLayout(Context context) {
        // Delegates so init runs exactly once per construction path.
        this(context, null);
    }

    /**
     * Must run before any XML children are added: inserting the refresh header while contentView
     * is still null bumps contentIndex so the later XML child lands at index 1.
     */
    private void init(Context context, AttributeSet attrs) {
        Log.w("mlp", "init ---");

        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);

        float density = this.getResources().getDisplayMetrics().density;
        // Compound assignment truncates back to int, e.g. 50 * 2.75 = 137.5 becomes 137 px.
        defaultBeforeDistance *= density;

        TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        setEnabled(a.getBoolean(0, true));
        a.recycle();

        // Caps the slop at 12dp and uses the result for both thresholds; e.g. a system slop of
        // 24px with 12dp = 36px gives 24 for both.
        mySlop = BaseUtil.dip2px(context, 12);
        if (mySlop > mTouchSlop) {
            mySlop = mTouchSlop;
        }
        mTouchSlop = mySlop;
        // has_sreachview is always false at this point, so the content rests at offset 0 until
        // setHas_sreachview changes it.
        if (has_sreachview) {
            mSearchViewHeight = BaseUtil.dip2px(context, 64);
            mCurrentContentOffsetTop = mSearchViewHeight;
        } else {
            mSearchViewHeight = 0;
            mCurrentContentOffsetTop = mSearchViewHeight;
        }
        setRefreshView(R.layout.refresh_normal3, new RefeshListener());
        if (has_sreachview) {
            setSearchView(R.layout.search_web_lay);
        }
        setAnimationDuration(300);
    }


    /**
     * Turns on the search bar after construction: sets its 64dp height, places the content just
     * below it so the bar starts fully shown, and inflates the search layout.
     */
    public void setHas_sreachview() {
        has_sreachview = true;
        mSearchViewHeight = BaseUtil.dip2px(this.getContext(), 64);
        mCurrentContentOffsetTop = mSearchViewHeight;
        setSearchView(R.layout.search_web_lay);
    }

    /**
     * Measures the refresh header with the parent's specs, the search bar at exactly the padded
     * width by mSearchViewHeight, and the content at exactly the padded size, so the content
     * always fills the parent even while shifted down.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.w("mlp", "onMeasure ---");

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        if (refreshView != null) {
            // Header and search bar are excluded from the count; anything other than one remaining
            // child throws, except in the layout editor.
            childCount--;
        }
        if (searchView != null) {
            childCount--;
        }

        if (childCount != 1 && !isInEditMode()) {
            throw new IllegalStateException("RefreshSearchWebLayout must host only one direct child");
        }
        contentView = getChildAt(contentIndex);
        if (refreshView != null) {
            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec);
        }

        if (searchView != null) {
            int widthMeasureSpec2 = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int heightMeasureSpec2 = mSearchViewHeight;

            searchView.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightMeasureSpec2, MeasureSpec.EXACTLY));
        }
        if (contentView != null) {
            int widthMeasureSpec2 = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int heightMeasureSpec2 = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            contentView.measure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightMeasureSpec2, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Each layout method derives its position from mCurrentContentOffsetTop, so a relayout
     * reproduces the offsets that offsetTopAndBottom applied during a drag instead of discarding
     * them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRefreshView();
        layoutSearchView();
        layoutContentView();
        Log.w("mlp", "onLayout ---");

    }

    @Override
    public void setVisibility(int visibility) {
        // Skips the call when the visibility would not change.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Places the header with its bottom edge at the top padding, sliding it down only by the part
     * of the content offset beyond the search bar. Example: search height 192, offset 300, header
     * height 150 gives top = paddingTop - 150 + 108.
     */
    private void layoutRefreshView() {
        if (refreshView != null) {
            int width = getMeasuredWidth();
            int height = refreshView.getMeasuredHeight();

            int left = getPaddingLeft();
            int top = getPaddingTop() - height;

            if (mCurrentContentOffsetTop > mSearchViewHeight) {
                top += (mCurrentContentOffsetTop - mSearchViewHeight);
            }
            int childWidth = width - getPaddingLeft() - getPaddingRight();
            int childHeight = height;

            refreshView.layout(left, top, left + childWidth, top + childHeight);
        }
    }

    /**
     * Top is offset - height + paddingTop: with offset equal to the bar height the bar sits at the
     * padding edge, and with offset 0 it lies fully above it.
     */
    private void layoutSearchView() {
        if (searchView != null) {
            int width = getMeasuredWidth();
            int height = searchView.getMeasuredHeight();

            int left = getPaddingLeft();
            int top = mCurrentContentOffsetTop - mSearchViewHeight + getPaddingTop();

            int childWidth = width - getPaddingLeft() - getPaddingRight();
            int childHeight = height;

            searchView.layout(left, top, left + childWidth, top + childHeight);
        }
    }


    private void layoutContentView() {
        if (contentView != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            int left = getPaddingLeft();
            int top = mCurrentContentOffsetTop + getPaddingTop();

            int childWidth = width - getPaddingLeft() - getPaddingRight();
            int childHeight = height - getPaddingTop() - getPaddingBottom();

            contentView.layout(left, top, left + childWidth, top + childHeight);
        }
    }

    /**
     * Reports whether the content can still scroll toward its top; a DWebView is judged by the
     * scrollY of the view its getView() returns, other views by ViewCompat.canScrollVertically
     * with direction -1.
     */
    public boolean canContentScrollUp() {
        if (contentView == null) {
            return false;
        }
        if (contentView instanceof DWebView) {
            return ((DWebView) contentView).getView().getScrollY() > 0;
        }
        boolean b = ViewCompat.canScrollVertically(this.contentView, -1);
        Log.w("mlp", "canContentScrollUp b = " + b);
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets every event pass to the children until setCantouch(true).
        if (!cantouch) {
            return false;
        }

        // With neither search bar nor refresh enabled this layout takes no part in touch handling.
        if (!has_sreachview && !isRefreshable) {
            return super.onInterceptTouchEvent(event);
        }

        if (isRefreshOrLoading) {
            return super.onInterceptTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.w("mlp", "onInterceptTouchEvent  ACTION_UP");
                event_to_conetnt = false;
                moveindex = 0;
                if (sended_down > 0) {
                    Log.w("mlp", "onInterceptTouchEvent ACTION_CANCEL");

                    // A re-dispatched DOWN is still pending, so the release is rewritten to CANCEL
                    // and sent to the content, ending the gesture that DOWN started; the event is
                    // then consumed here.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    contentView.dispatchTouchEvent(event);
                    sended_down = 0;
                    return true;
                }
                break;
            // Records the gesture origin, resets firstY so onTouchEvent rebases, and seeds last_y
            // so direction tracking starts from the touch point.
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                firstY = 0;
                last_y = downY;
                reversal_y = last_y;
                event_to_conetnt = false;
                moveindex = 0;
                downttime2 = System.currentTimeMillis();
                sended_down = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY() - downY;
                float moveX = event.getX() - downX;
                float absMoveY = Math.abs(moveY);
                float absMoveX = Math.abs(moveX);
                if (has_sreachview) {
                    if (last_y == 0) {
                        last_y = event.getY();
                        reversal_y = event.getY();
                    } else {
                        float this_adding_y = (event.getY() - last_y);
                        if (this_adding_y < 0) {
                            this_adding_y = 0 - this_adding_y;
                        }
                        // Only a step larger than mySlop updates direction. Example: mySlop 24,
                        // last_y 500: a move to 510 (step 10) is ignored; a move to 530 (step 30)
                        // sets last_adding_y true and last_y to 530.
                        if (this_adding_y > mySlop) {
                            boolean last_adding_y2 = false;
                            if ((event.getY() - last_y) > 0) {
                                last_adding_y2 = true;
                            }
                            if ((last_adding_y && last_adding_y2) || (!last_adding_y && !last_adding_y2)) {
                                //continue adding
                            } else {
                                //reverse
                                reversal_y = event.getY();
                            }
                            last_y = event.getY();
                            last_adding_y = last_adding_y2;
                        }
                    }
                    Log.w("mlp", "onInterceptTouchEvent  reversal_y=" + reversal_y + ",last_adding_y=" + last_adding_y + ",ey=" + event.getY());
                    // Only mostly vertical drags beyond the touch slop are candidates for
                    // interception.
                    if (absMoveY > absMoveX && absMoveY > mTouchSlop) {
                        Log.w("mlp", "onInterceptTouchEvent  ACTION_MOVE moveY=" + moveY);

                        if (sended_down > 0) {
                            sended_down -= 1;
                        }
                        // Dragging down while the search bar is not fully shown: claim the gesture
                        // so the bar can be pulled into view.
                        if (moveY > 0 && mCurrentContentOffsetTop < mSearchViewHeight) {
                            pullDown = true;
                            Log.w("mlp", "mCurrentContentOffsetTop =" + mCurrentContentOffsetTop);
                            Log.w("mlp", "onInterceptTouchEvent  return true 360");
                            return true;
                        } else if (moveY > 0 && !canContentScrollUp() && isRefreshable) {
                            Log.w("mlp", "!canContentScrollUp()");
                            pullDown = true;
                            Log.w("mlp", "onInterceptTouchEvent  return true 367");
                            return true;
                        } else {
                            if (moveY < 0) {
                                Log.w("mlp", "onInterceptTouchEvent  mCurrentContentOffsetTop =" + mCurrentContentOffsetTop);
                                // Dragging up while the bar is partly or fully visible: claim the
                                // gesture to hide it, with pullDown false.
                                if (mCurrentContentOffsetTop > 0 && mCurrentContentOffsetTop <= mSearchViewHeight) {
                                    pullDown = false;
                                    Log.w("mlp", "onInterceptTouchEvent  return true 376");
                                    return true;
                                }
                            }
                        }
                    }

                } else {
                    // Without a search bar only a downward drag with the content at its top is
                    // claimed.
                    if (isRefreshable && moveY > 0 && !canContentScrollUp()) {
                        pullDown = true;
                        return true;
                    }
                }

                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Wall-clock time of the last intercepted ACTION_DOWN.
     */
    private long downttime2 = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cantouch) {
            return false;
        }

        if (!has_sreachview && !isRefreshable) {
            return super.onTouchEvent(event);
        }
        if (isRefreshOrLoading) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();

        float moveX;
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.w("mlp", "onTouchEvent  ACTION_UP");

                if (event_to_conetnt) {
                    // Ends the replayed gesture on the content with an UP carrying the same
                    // downTime as the replayed DOWN.
                    contentView.dispatchTouchEvent(MotionEvent.obtain(downttime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, event.getX(), event.getY(), 0));
                    Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_UP  getY=" + event.getY());
                }
                event_to_conetnt = false;
                moveindex = 0;
                sended_down = 0;
                if (has_sreachview) {
                    // Release decisions use the content's actual top rather than
                    // mCurrentContentOffsetTop.
                    int currentOffTopTop = contentView.getTop();

                    // Bar only partly shown: the release leaves everything where it is, with no
                    // snap in either direction.
                    if (currentOffTopTop < mSearchViewHeight && currentOffTopTop > 0) {
                        Log.w("mlp", "onTouchEvent  ACTION_UP  currentOffTopTop < mSearchViewHeight");
                    } else {
                        int currentOffTop = 0;
                        if (contentView != null) {
                            currentOffTop = contentView.getTop();
                        }

                        if (pullDown) {
                            // Refresh starts only if the content has been pulled past the bar plus
                            // the header height; e.g. bar 192 and header 150 need a top of at
                            // least 342. Otherwise it animates back to the bar fully shown.
                            if (currentOffTop >= getDistanceToRefresh() + mSearchViewHeight && isRefreshable) {
                                startRefresh();
                            } else {
                                Log.w("mlp", "onTouchEvent  ACTION_UP  animateToPositionForRefresh");
                                animateToPositionForRefresh(mSearchViewHeight);
                            }
                        }
                    }

                } else {
                    int currentOffTop = 0;
                    if (contentView != null) {
                        currentOffTop = contentView.getTop();
                    }

                    if (pullDown) {
                        // Without a search bar the threshold is the header height alone, and a
                        // short pull animates back to 0.
                        if (currentOffTop >= getDistanceToRefresh() && isRefreshable) {
                            startRefresh();
                        } else {
                            animateToPositionForRefresh(0);
                        }
                    }
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                Log.w("mlp", "onTouchEvent  MotionEvent.ACTION_DOWN return true");
                // Consuming DOWN keeps the rest of the gesture coming here when the touch lands on
                // this view itself.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (has_sreachview) {
                    if (last_y == 0) {
                        last_y = event.getY();
                        reversal_y = event.getY();
                    } else {
                        float this_adding_y = (event.getY() - last_y);
                        if (this_adding_y < 0) {
                            this_adding_y = 0 - this_adding_y;
                        }
                        if (this_adding_y > mySlop) {
                            boolean last_adding_y2 = false;
                            if ((event.getY() - last_y) > 0) {
                                last_adding_y2 = true;
                            }
                            if ((last_adding_y && last_adding_y2) || (!last_adding_y && !last_adding_y2)) {
                                //continue adding
                            } else {
                                //reverse
                                reversal_y = event.getY();

                            }
                            last_y = event.getY();
                            last_adding_y = last_adding_y2;
                        }
                    }
                    // Replay the gesture to the content view as a fresh down/move sequence
                    if (event_to_conetnt) {
                        // The first replayed move injects a DOWN at the captured point and posts
                        // the matching MOVE 8ms later; the coordinates are copied into finals
                        // because the event object is not kept.
                        if (moveindex == 0) {
                            long clicktime = System.currentTimeMillis();
                            downttime = clicktime;
                            contentView.dispatchTouchEvent(MotionEvent.obtain(clicktime, clicktime, MotionEvent.ACTION_DOWN, lastevent_x, lastevent_y, 0));
                            Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_DOWN  getY=" + lastevent_y + ",ex =" + lastevent_x);

                            final float ex = event.getX();
                            final float ey = event.getY();

                            contentView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    contentView.dispatchTouchEvent(MotionEvent.obtain(downttime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, ex, ey, 0));
                                    Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  --1 getY=" + ex + ",ex=" + ey);


                                }
                            }, 8);
                        } else {
                            contentView.dispatchTouchEvent(MotionEvent.obtain(downttime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, event.getX(), event.getY(), 0));
                            Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY=" + event.getY() + ",ex=" + event.getX());

                        }
                        moveindex++;
                    }
                    Log.w("mlp", "onTouchEvent  firstY=" + firstY + ",ey=" + event.getY());

                    // First move of the drag: baseline becomes last_y and the search bar's current
                    // top is recorded.
                    if (firstY == 0) {
                        firstY = last_y;
                        search_off_whendown = searchView.getTop();

                    }

                    float moveY = event.getY() - firstY;
                    Log.w("mlp", "onTouchEvent  moveY=" + moveY + ",search_off_whendown= " + search_off_whendown);
                    if (pullDown) {
                        // When the bar started fully hidden (top = -height), nudging the baseline
                        // by 1 makes a zero-distance first move give off = height - 1 instead of
                        // height, keeping it below the re-dispatch check that follows.
                        if (search_off_whendown == (0 - mSearchViewHeight)) {
                            search_off_whendown += 1;
                        }
                    }
                    if (contentView != null) {
                        // off is how much of the bar should be hidden. Example: bar 192 fully
                        // shown (top 0), finger moves up 50 so moveY = -50, off = 50, and
                        // offsetSearch sets the content top to 192 - 50 = 142.
                        int off = ((int) (0 - moveY)) - search_off_whendown;
                        boolean can_content_scroll_up = canContentScrollUp();
                        offsetSearch(off, can_content_scroll_up);

                        // Bar fully hidden: the move is re-dispatched as a DOWN so the children
                        // begin a fresh gesture and the content scrolls, and sended_down marks
                        // that a cancel may be owed on release.
                        if (off >= mSearchViewHeight) {//down
                            event.setAction(MotionEvent.ACTION_DOWN);
                            super.dispatchTouchEvent(event);
                            Log.w("mlp", "onTouchEvent  dispatchTouchEvent");
                            sended_down = 2;

                        }
                        if (pullDown) {
                            Log.w("mlp", "pullDown  off=" + off);
                            // Pulling down while the content can still scroll up and the bar is
                            // fully shown or beyond: hand the gesture back to the children as a
                            // DOWN, capturing its position and time first if no replay is running.
                            if (can_content_scroll_up && off <= 0) {
                                Log.w("mlp", "onTouchEvent  dispatchTouchEvent 447 off=" + off);
                                if (!event_to_conetnt) {
                                    downttime = System.currentTimeMillis();
                                    lastevent_x = event.getX();
                                    lastevent_y = event.getY();
                                }
                                event.setAction(MotionEvent.ACTION_DOWN);
                                super.dispatchTouchEvent(event);
                                Log.w("mlp", "onTouchEvent  dispatchTouchEvent 2");
                                sended_down = 2;
                            }
                        }
                    }

                } else {
                    // Calling the intercept logic here refreshes pullDown for this move.
                    onInterceptTouchEvent(event);
                    if (firstY == 0) {
                        firstY = event.getY();
                    }

                    // moveX holds the vertical distance from the baseline, passed raw to
                    // offsetRefresh, which applies the damping.
                    moveX = event.getY() - firstY;

                    if (pullDown) {
                        offsetRefresh((int) moveX);
                    }
                }

                // Every move is consumed once this view owns the gesture.
                return true;
        }

        return super.onTouchEvent(event);
    }


    /**
     * Set during interception: true for a downward drag that reveals the bar or the header, false
     * for an upward drag hiding the bar; release logic acts only when it is true.
     */
    private boolean pullDown;

    /**
     * Threshold in content pixels: the header's measured height, or the density-scaled default
     * without a header.
     */
    private int getDistanceToRefresh() {
        if (refreshView == null) {
            return defaultBeforeDistance;
        }

        return refreshView.getMeasuredHeight();
    }

    /**
     * Sets the flag first so touch handling steps aside, animates the content to sit exactly one
     * header height below the search bar, then notifies the header listener and the start
     * listener.
     */
    private void startRefresh() {
        isRefreshOrLoading = true;
        animateToPositionForRefresh(getDistanceToRefresh() + mSearchViewHeight);
        if (refreshViewListener != null) {
            refreshViewListener.onRefresh(refreshView);
        }
        if (onStartListener != null) {
            onStartListener.onStartRefresh(this);
        }

    }

    /**
     * Animates back to the resting position for the current mode and posts onReset after
     * animationDuration, so the header is restored once it has slid out of view.
     */
    public void stopRefresh() {
        isRefreshOrLoading = false;

        if (has_sreachview) {
            animateToPositionForRefresh(mSearchViewHeight);

        } else {
            animateToPositionForRefresh(0);

        }
        if (refreshViewListener != null) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshViewListener.onReset(refreshView);
                }
            }, animationDuration);
        }
    }

    /**
     * Shows the success state at once and starts stopRefresh after sucessOrFailedDuration.
     */
    public void refreshSuccess() {
        refreshViewListener.onSuccess(refreshView);
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * Same timing as refreshSuccess, showing the failure state instead.
     */
    public void refreshFailed() {
        refreshViewListener.onFailed(refreshView);
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * offsetTarget is a content top in pixels; reset converts it into drag distance for the
     * animation.
     */
    private void animateToPositionForRefresh(int offsetTarget) {
        refreshAnimation.reset(offsetTarget);
        refreshAnimation.setDuration(animationDuration);
        refreshAnimation.setInterpolator(mDecelerateInterpolator);
        startAnimation(refreshAnimation);
    }

    /**
     * offset is raw finger travel; the content top becomes offset * speedBeforeEnable, with
     * negative travel clamped to 0. Example: travel 300, factor 0.5 gives target 150; with current
     * top 100 the content and header both shift by 50, and percent 150/150 = 1 tells the listener
     * the threshold is reached.
     */
    private void offsetRefresh(int offset) {
        if (contentView == null) {
            return;
        }

        int currentTop = contentView.getTop();
        int distanceToRefresh = getDistanceToRefresh();

        int targetY = 0;
        if (offset < 0) {
            targetY = 0;
        } else {
            targetY = (int) (offset * speedBeforeEnable);
        }

        offset = targetY - currentTop;

        if (null != contentView) {
            contentView.offsetTopAndBottom(offset);
            mCurrentContentOffsetTop = contentView.getTop();
        }

        if (null != refreshView) {
            refreshView.offsetTopAndBottom(offset);
        }



        // Pulling updates are skipped while the animation runs, so the prompt does not flip during
        // snap-back.
        if (refreshViewListener != null && !refreshAnimation.isRunning) {
            float percent = (float) targetY / distanceToRefresh;
            refreshViewListener.onPulling(refreshView, Math.abs(percent));
        }
        invalidate();
    }

    /**
     * offset is how much of the bar is hidden: 0 fully shown, mSearchViewHeight fully hidden,
     * negative pulled past shown. The content and bar are moved to top = mSearchViewHeight -
     * offset.
     */
    private void offsetSearch(int offset, boolean can_content_scroll_up) {
        Log.w("mlp", "offsetSearch  offset =" + offset);
        if (contentView == null) {
            return;
        }
        // Moving down while the content can still scroll up: negative values are clamped to 0 so
        // the bar stops at fully shown instead of exposing the header.
        if (last_adding_y && can_content_scroll_up) {
            if (offset < 0) {
                offset = 0;
            }
        }
        // Pulling past fully shown is damped; e.g. -100 becomes -50, placing the content top 50px
        // below the bar height.
        if (offset < 0) {
            offset = (int) (offset * speedBeforeEnable);
        }
        if (offset > mSearchViewHeight) {
            offset = mSearchViewHeight;
        }


        int off2 = 0;
        if (contentView != null) {
            int currentTop = contentView.getTop();

            // Converts the desired top into a relative shift from the content's current top.
            off2 = (mSearchViewHeight - offset - currentTop);
            contentView.offsetTopAndBottom(off2);
            mCurrentContentOffsetTop = contentView.getTop();
            Log.w("mlp", "offsetSearch  offset2 =" + off2);
        }

        if (searchView != null) {
            searchView.offsetTopAndBottom(off2);
        }

        Log.w("mlp", "offsetSearch  last_adding_y =" + last_adding_y + ", canScrollUp=" + can_content_scroll_up);

        // The header follows only when pulling past the bar or moving down with the content at its
        // top; percent = -offset / threshold, so -150 with a 150px header reports 1.
        if ((offset < 0 || last_adding_y) && !can_content_scroll_up) {
            int pullOffset = 0 - offset;
            if (refreshView != null) {
                refreshView.offsetTopAndBottom(off2);
            }
            if (refreshViewListener != null && !refreshAnimation.isRunning) {
                float percent = (float) pullOffset / getDistanceToRefresh();
                refreshViewListener.onPulling(refreshView, Math.abs(percent));
            }
        }
        invalidate();
    }

    /**
     * Inverse of the drag damping: a content top of 100 maps to a drag distance of 200 at factor
     * 0.5; negative tops map to 0.
     */
    private int getScorllDistanceForRefresh(int offset) {
        if (offset < 0) {
            return 0;
        }
        return (int) (offset / speedBeforeEnable);
    }

    public void setRefreshView(int refreshViewLayouId, RefreshViewListener refreshViewListener) {
        setRefreshView(refreshViewLayouId);
        setRefreshViewListener(refreshViewListener);
    }

    public void setRefreshView(View refreshViewLayou, RefreshViewListener refreshViewListener) {
        setRefreshView(refreshViewLayou);
        setRefreshViewListener(refreshViewListener);
    }

    /**
     * Inflated with no parent, so the layout's root layout params are ignored and addView supplies
     * defaults.
     */
    public void setRefreshView(int refreshViewLayouId) {
        View v = LayoutInflater.from(getContext()).inflate(refreshViewLayouId, null);
        setRefreshView(v);
    }

    /**
     * Edit mode skips insertion. The first call shifts contentIndex if the content is not known
     * yet, otherwise places the header after the content and after the search bar if present;
     * later calls replace the view at refreshIndex.
     */
    public void setRefreshView(View refreshView) {
        if (isInEditMode()) {
            return;
        }

        if (this.refreshView == null) {
            if (contentView == null) {
                contentIndex++;
            } else {
                refreshIndex++;
            }
            if (searchView != null) {
                refreshIndex++;
            }
        } else {
            removeViewAt(refreshIndex);
        }
        this.refreshView = refreshView;
        addView(refreshView, refreshIndex);
    }

    public void setSearchView(int searchViewLayouId, RefreshViewListener refreshViewListener) {
        setSearchView(searchViewLayouId);
    }

    /**
     * Inflates the search layout with no parent and installs it.
     */
    public void setSearchView(int searchViewLayouId) {
        View v = LayoutInflater.from(getContext()).inflate(searchViewLayouId, null);
        setSearchView(v);
    }

    /**
     * Injects a synthetic down, two moves and an up into the content at fixed coordinates, spaced
     * 15, 30 and 40ms apart; each event carries its own current time as downTime.
     */
    private void ppostevents() {
        contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 500, 560, 0));
        Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_DOWN  getY= --0");

        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 743, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY --1");


            }
        }, 15);

        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY --2");


            }
        }, 30);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_UP  getY --3");


            }
        }, 40);
    }

    private long dt = 0;

    /**
     * Variant of ppostevents where every event shares the downTime in dt, set 10ms in the past, so
     * they form one gesture; the down and first move are sent at once and the rest 10 and 20ms
     * later.
     */
    private void ppostevents2() {

        dt = SystemClock.uptimeMillis() - 10;
        contentView.dispatchTouchEvent(MotionEvent.obtain(dt, dt, MotionEvent.ACTION_DOWN, 500, 560, 0));
        contentView.dispatchTouchEvent(MotionEvent.obtain(dt, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 743, 0));

        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(dt, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_MOVE  getY --2");


            }
        }, 10);

        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.dispatchTouchEvent(MotionEvent.obtain(dt, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 500, 915, 0));
                Log.w("mlp", "contentView.dispatchTouchEvent  ACTION_UP  getY --3");


            }
        }, 20);
    }
    /**
     * Index bookkeeping mirrors setRefreshView. The layout is expected to contain search_lay2 and
     * search_txt, since both lookups are used directly; both start INVISIBLE until
     * setSearchVisable.
     */
    public void setSearchView(View searchView) {
        if (isInEditMode()) {
            return;
        }

        if (this.searchView == null) {
            if (contentView == null) {
                contentIndex++;
            } else {
                searchIndex++;
            }
            if (refreshView != null) {
                searchIndex++;
            }
        } else {
            removeViewAt(searchIndex);
        }
        this.searchView = searchView;
        addView(searchView, searchIndex);
        this.search_lay2 = searchView.findViewById(R.id.search_lay2);
        search_lay2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchListener != null) {
                    onSearchListener.onStartSearch();
                }
            }
        });

        this.search_txt = (TextView) searchView.findViewById(R.id.search_txt);


        search_lay2.setVisibility(INVISIBLE);
        search_txt.setVisibility(INVISIBLE);

    }


    /**
     * Callbacks driven by this layout: onPulling during drags with the fraction of the threshold
     * (may exceed 1), onRefresh when a refresh starts, onSuccess or onFailed from the owner, and
     * onReset after the return animation.
     */
    public interface RefreshViewListener {
        public void onPulling(View refreshView, float percent);

        public void onRefresh(View refreshView);

        public void onSuccess(View refreshView);

        public void onFailed(View refreshView);

        public void onReset(View refreshView);
    }

    public RefreshViewListener getRefreshViewListener() {
        return refreshViewListener;
    }

    public void setRefreshViewListener(RefreshViewListener refreshViewListener) {
        this.refreshViewListener = refreshViewListener;
    }


    public OnStartListener getOnStartListener() {
        return onStartListener;
    }

    /**
     * Registering a start listener also turns pull-to-refresh on.
     */
    public void setOnStartListener(OnStartListener onStartListener) {
        setRefreshable(true);
        this.onStartListener = onStartListener;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public boolean isRefreshable() {
        return isRefreshable;
    }

    /**
     * INVISIBLE keeps the header's measured height, so thresholds based on it still apply.
     */
    public void setRefreshable(boolean refreshable) {
        isRefreshable = refreshable;
        if (refreshView != null) {
            refreshView.setVisibility(refreshable ? VISIBLE : INVISIBLE);
        }
    }

    public void setSpeedBefore(float number) {
        // Out-of-range values fall back to 0.6, not to the initial 0.5.
        this.speedBeforeEnable = (number < 0 || number > 1) ? 0.6f : number;
    }

    private float speedAfterEnable = 0.3f;

    public void setSpeedAfterEnable(float number) {
        this.speedAfterEnable = (number < 0 || number > 1) ? 0.3f : number;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }


    public void setSucessOrFailedDuration(int sucessOrFailedDuration) {
        this.sucessOrFailedDuration = sucessOrFailedDuration;
    }


    /**
     * onStartRefresh is called from startRefresh right after the header listener's onRefresh.
     */
    public interface OnStartListener {
        public void onStartRefresh(RefreshSearchWebLayout refreshLayout);

        public void onStartLoadmore(RefreshSearchWebLayout refreshLayout);
    }


    /**
     * Interpolates a drag distance from the current position to the target and feeds each frame
     * through offsetSearch or offsetRefresh, so animated moves reuse the same clamping and
     * listener updates as finger drags.
     */
    private class ToPositionForRefreshAnimation extends Animation {
        private int from;
        private int target;
        /**
         * Set by the animation listener on start and cleared on end, or earlier once a frame
         * reaches the target.
         */
        private boolean isRunning = false;
        private AnimationListener listener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRunning = false;
            }
        };

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            if (isRunning) {
                // Linear blend on the interpolated time: t = 0 gives from, t = 1 gives target;
                // e.g. from 400, target 384, t = 0.5 gives 392.
                int offset = (int) (target + (from - target) * (1.0f - interpolatedTime));

                if (has_sreachview) {
                    // Turns the drag distance into offsetSearch's hidden amount, height / speed -
                    // offset. Example: bar 192, target top 342 gives distance 684, so off = 384 -
                    // 684 = -300, damped to -150, placing the content top at 342.
                    int nnn = offset - (int) (mSearchViewHeight / speedBeforeEnable);
                    int off = 0 - nnn;
                    offsetSearch(off, false);
                } else {

                    offsetRefresh(offset);

                }
                // Stops applying frames once the offset is at or below the target.
                if (offset <= target) {
                    isRunning = false;
                }
            }
        }


        /**
         * Converts both the target and the current content top into drag distances and re-attaches
         * the listener that tracks isRunning.
         */
        public void reset(int target) {
            reset();
            this.target = getScorllDistanceForRefresh(target);
            this.from = getScorllDistanceForRefresh(mCurrentContentOffsetTop);
            setAnimationListener(listener);
        }
    }

    public interface OnSearchListener {
        public void onStartSearch();
    }

    /**
     * Default header behaviour: looks up the arrow, text and progress views lazily and swaps text,
     * icon and arrow rotation for each state.
     */
    private class RefeshListener implements RefreshViewListener {
        private RefeshListener() {
        }

        private TextView textView;
        private ImageView arrowView;
        private ProgressBar progressBar;
        private final int ROTATE_ANIM_DURATION = 180;
        /**
         * Remember which side of the threshold the last pull was on, so each rotate animation
         * fires only when the threshold is crossed.
         */
        private boolean pull_min1 = true;
        private boolean pull_max1 = false;
        /**
         * Rotates the arrow 180 degrees about its centre; fillAfter keeps the final angle after
         * the animation ends.
         */
        private Animation mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        {
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
        }

        private Animation mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        {
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        @Override
        public void onPulling(View refreshView, float percent) {
            //percent = 0.0~1.0  or 1.0~
            findView(refreshView);
            // A value below 1 means the pull has not reached the refresh threshold; the prompt
            // text and arrow change only on a crossing.
            if (percent < 1.0f) {
                if (pull_max1) {
                    textView.setText("下拉刷新");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateDownAnim);
                }
                pull_min1 = true;
                pull_max1 = false;
            } else {
                if (pull_min1) {
                    textView.setText("释放刷新");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateUpAnim);
                }
                pull_min1 = false;
                pull_max1 = true;
            }
        }

        @Override
        public void onReset(View refreshView) {
            findView(refreshView);
            // Clears the kept rotation so the arrow returns to its unrotated state before its
            // image is restored.
            arrowView.clearAnimation();
            pull_min1 = true;
            pull_max1 = false;
            arrowView.setImageResource(R.drawable.refresh_new_arrow);
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("下拉刷新");
            textView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRefresh(View refreshView) {
            findView(refreshView);
            arrowView.clearAnimation();
            arrowView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(View refreshView) {
            findView(refreshView);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_ok);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新成功");
            textView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailed(View refreshView) {
            findView(refreshView);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_fail);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新失败");
            textView.setVisibility(View.VISIBLE);

        }

        /**
         * Caches the three views on first use and looks all three up again if any is still
         * missing.
         */
        private void findView(View refreshView) {
            if (arrowView == null || textView == null || progressBar == null) {
                arrowView = (ImageView) refreshView.findViewById(R.id.refresh_arrow);
                textView = (TextView) refreshView.findViewById(R.id.refresh_textview);
                progressBar = (ProgressBar) refreshView.findViewById(R.id.refresh_progressbar);

            }
        }

    }

    /**
     * Shows the search area and text, which setSearchView leaves INVISIBLE.
     */
    public void setSearchVisable() {
        if (null != search_lay2 && null != search_txt) {
            search_lay2.setVisibility(VISIBLE);
            search_txt.setVisibility(VISIBLE);
        }
    }

    public void setSearchHint(String hint)
    {
        // The guard covers the time before setHas_sreachview has created the search views.
        if(null!= search_txt)
        {
            search_txt.setText(hint);
        }
    }
    /**
     * true moves the content straight to the fully hidden position (offset = bar height); false
     * moves it to fully shown (offset 0). Both go through offsetSearch.
     */
    public void hideSearch(boolean anim) {
        if (anim) {
            int off = mSearchViewHeight;
            boolean can_content_scroll_up = canContentScrollUp();
            offsetSearch(off, can_content_scroll_up);

        } else {
            int off = 0;
            boolean can_content_scroll_up = canContentScrollUp();
            offsetSearch(off, can_content_scroll_up);

        }
    }
    /**
     * Default false: both touch methods return false until setCantouch(true).
     */
    private boolean cantouch = false;



    public boolean isCantouch() {
        return cantouch;
    }

    public void setCantouch(boolean cantouch) {
        this.cantouch = cantouch;
    }
}
