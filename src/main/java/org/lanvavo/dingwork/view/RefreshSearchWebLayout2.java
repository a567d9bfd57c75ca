/*
 * Hosts a pull-down refresh header, a content child (often a DWebView) and an optional search bar,
 * and moves them together as the user drags down. The header is added in the constructor at child
 * index 0, so the content child is looked up by index on each measure pass. While touch is enabled
 * and no refresh is running, a vertical downward drag on content that is already at its top is
 * intercepted. Each move shifts all three children through offsetRefresh. On release, the layout
 * either starts a refresh, animating to the header height and notifying listeners, or animates
 * back to zero. While the web content scrolls, the search bar slides out of view and back in, up
 * to its own height.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
 * Offsets made during a drag are kept in mCurrentContentOffsetTop, so a layout pass in the middle
 * of a gesture places the children at the dragged position rather than at rest.
 */
public class RefreshSearchWebLayout2 extends ViewGroup {
    /**
     * Called when the clickable area found by setSearchView is tapped.
     */
    public interface OnSearchListener {
        public void onStartSearch();
    }

    /**
     * Starts INVISIBLE in setSearchView and becomes visible only through setSearchVisable.
     */
    private View search_lay2;
    private OnSearchListener onSearchListener;

    /**
     * Used for the snap animation and as the delay before the header's onReset; init lowers it to
     * 300.
     */
    private int animationDuration = 500;
    /**
     * Delay between showing the success or failure state and calling stopRefresh.
     */
    private int sucessOrFailedDuration = 500;
    /**
     * Ratio of content movement to finger movement: offsetRefresh multiplies by it, and
     * getScorllDistanceForRefresh divides by it to go back. At 0.5, a 200px finger drag moves the
     * content 100px.
     */
    private float speedBeforeEnable = 0.5F;
    private float speedAfterEnable = 0.3F;
    /**
     * Given in dp and converted to pixels in init; it is the refresh threshold only when there is
     * no header view.
     */
    private int defaultBeforeDistance = 50;
    /**
     * Lets android:enabled from XML set the initial enabled state.
     */
    private static final int[] LAYOUT_ATTRS = new int[] {android.R.attr.enabled};
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;

    /**
     * Child index of the content view, read in onMeasure. When init inserts the header,
     * contentView is still null, so this becomes 1 and the header takes index 0.
     */
    private int contentIndex = 0;
    /**
     * Index where the header is inserted, and where it is removed when the header is replaced.
     */
    private int refreshIndex = 0;
    private int searchIndex = 0;

    private View refreshView;
    private View contentView;
    private View searchView;
    private TextView search_txt;

    private RefreshViewListener refreshViewListener;
    private OnStartListener onStartListener;

    /**
     * Set by startRefresh and cleared by stopRefresh; while true, both touch handlers skip their
     * own logic and defer to super.
     */
    private boolean isRefreshOrLoading = false;
    /**
     * Must be true for a downward drag to be intercepted; set by setRefreshable or
     * setOnStartListener.
     */
    private boolean isRefreshable = false;
    private boolean isLoadmoreable = false;
    private boolean has_sreachview = false;

    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent; later moves are measured from this point
     * to decide whether to intercept.
     */
    private float downX;
    private float downY;
    private float lastevent_x;
    private float lastevent_y;
    /**
     * Replaced in init by the smaller of the system touch slop and 12dp.
     */
    private int mTouchSlop;
    private int mySlop;
    private DecelerateInterpolator mDecelerateInterpolator;


    /**
     * A single instance is reused for every snap, so a new snap restarts it with fresh from and
     * target values.
     */
    private final ToPositionForRefreshAnimation refreshAnimation = new ToPositionForRefreshAnimation();


    /**
     * Set when the intercept claims a downward drag; onTouchEvent moves the children and decides
     * on refresh only when it is set.
     */
    private boolean pullDown;

    /**
     * Zero means unset; the first move seen by onTouchEvent anchors it, so the drag distance
     * starts at zero at the moment this view takes over.
     */
    private float firstY;

    /**
     * Exact height given to the search bar in onMeasure: 64dp when the search bar is enabled,
     * otherwise 0. It is also the limit for how far the bar slides up.
     */
    private int mSearchViewHeight;
    /**
     * Content top after the last offsetRefresh. Layout adds it to the children's positions, and
     * the snap animation starts from it.
     */
    private int mCurrentContentOffsetTop;
    /**
     * Off by default; both touch handlers return false until setCantouch(true) is called.
     */
    private boolean cantouch = false;


    /**
     * 自动滚动到刷新位置的动画
     */
    private class ToPositionForRefreshAnimation extends Animation {
        /**
         * Both values are in finger-distance units, the unit offsetRefresh takes, and are
         * converted by getScorllDistanceForRefresh.
         */
        private int target;
        private int from;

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
            // Moves linearly from `from` toward `target` as interpolatedTime goes from 0 to 1.
            // With from 240 and target 0, a time of 0.5 gives 120, which offsetRefresh scales down
            // to a content top of 60. The Transformation is left untouched, so the view itself is
            // not transformed.
            if(isRunning) {
                // 计算偏移位置
                int pos = (int)(target + (from - target) * (1.0f - interpolatedTime));
                offsetRefresh(pos);
                // 结束动画
                if(pos <= target) {
                    isRunning = false;
                }
            }
        }

        /**
         * Both ends are converted from content pixels to finger units. A content top of 120 at
         * speed 0.5 becomes from = 240, and offsetRefresh(240) maps back to 120.
         */
        public void reset(int defaultBeforeDistance) {
            reset();
            target = getScorllDistanceForRefresh(defaultBeforeDistance);
            from = getScorllDistanceForRefresh(mCurrentContentOffsetTop);
            this.setAnimationListener(listener);
        }
    }




    // ---------------- constructer -------------------//

    public RefreshSearchWebLayout2(Context context) {
        // Delegates to the two-argument constructor, so init runs once.
        this(context, null);
    }

    public RefreshSearchWebLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RefreshSearchWebLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Log.w("mlp2", "init ---");

        // ViewGroups skip drawing by default; this lets invalidate() after each offset redraw the
        // view.
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); // 用于判断touch事件为滚动
        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);

        // 获取页面size
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels, for example 50 × density 2.0 = 100px.
        defaultBeforeDistance *= metrics.density;

        // 获取是否允许滚动属性
        final TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        // Index 0 is android:enabled, the only entry in LAYOUT_ATTRS; it defaults to true when
        // absent.
        setEnabled(a.getBoolean(0, true));
        a.recycle();


        // Caps the drag-start threshold at 12dp, so a pull is detected no later than the system
        // slop.
        mySlop=BaseUtil.dip2px(context,12);
        if(mySlop>mTouchSlop)
        {
            mySlop=mTouchSlop;
        }
        mTouchSlop=mySlop;

        // Search-bar height and offset are set here and again in setHas_sreachview and
        // setNo_sreachview.
        if(has_sreachview)
        {
            mSearchViewHeight=BaseUtil.dip2px(context,64);
            mCurrentContentOffsetTop=0;
        }else
        {
            mSearchViewHeight=0;
            mCurrentContentOffsetTop=0;
        }



        // Installs the default header layout and its RefeshListener, which inserts the header at
        // index 0.
        setRefreshView(R.layout.refresh_normal3, new RefeshListener()); // 默认
        if(has_sreachview)
        {
            setSearchView();
        }

        // 默认动画
        setAnimationDuration(300);
    }

    /**
     * Turns on the search bar at runtime. setSearchView calls methods on search_lay2 and
     * search_txt directly, so views with those ids must already exist in this layout.
     */
    public void setHas_sreachview()
    {
        has_sreachview=true;
        mSearchViewHeight=BaseUtil.dip2px(getContext(),64);
        mCurrentContentOffsetTop=0;
        setSearchView();
        if(searchView!=null)
        {
            searchView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Hides the search bar with GONE. The reference is kept, so it is still measured, now at
     * height 0.
     */
    public void setNo_sreachview()
    {
        has_sreachview=false;
        mSearchViewHeight=0;
        mCurrentContentOffsetTop=0;
        if(searchView!=null)
        {
            searchView.setVisibility(View.GONE);
        }
    }


    /**
     * The parent first sizes itself from the specs. The header is then measured by measureChild,
     * the search bar at exactly the inner width by mSearchViewHeight, and the content at exactly
     * the inner width and height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.w("mlp2", "onMeasure ---");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();
        View tmprefreshView=refreshView;
        View tmpsearchView=searchView;
        // Resolved by index on each pass, which is 1 after init has inserted the header.
        contentView = getChildAt(contentIndex);

        if(refreshView != null) {
            measureChild(refreshView, widthMeasureSpec, heightMeasureSpec); // 测量refreshView
        }
        if(searchView != null) {
            int originalWidth = getMeasuredWidth();
            int hMy=mSearchViewHeight;
            int originalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(originalWidth-getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(hMy, MeasureSpec.EXACTLY);
            searchView.measure(originalWidthMeasureSpec, newHeightMeasureSpec); // 测量searchViewHeight
        }
        if(contentView != null) {
            int originalWidth = getMeasuredWidth();
            int originalHeight = getMeasuredHeight();
            int originalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(originalWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(originalHeight - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
            contentView.measure(originalWidthMeasureSpec, newHeightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Header, content and search bar are positioned from the same offset, so they stay
        // aligned.
        layoutRefreshView();
        layoutContentView();
        layoutSearchView();
        Log.w("mlp2", "onLayout ---");

        // The scroll listener is attached again on every layout pass, so the search bar follows
        // the web view's scrolling.
        if(contentView instanceof DWebView)
        {
            ((DWebView)contentView).setOnScrollChangeListener(onScrollChangeListener);
        }
    }

    /**
     * Scrolling the web content down moves the bar up by the same delta, clamped at
     * -mSearchViewHeight, and scrolling up moves it back down, clamped at 0. With a height of
     * 128px and a top of 0, a 30px scroll puts it at -30. A further 200px gives cc = -128 - (-30)
     * = -98, which leaves it at -128.
     */
    private DWebView.OnScrollChangeListener onScrollChangeListener=new DWebView.OnScrollChangeListener() {
        @Override
        public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
            if(searchView==null)
            {
                return;
            }
            // A bar hidden by hideSearch is INVISIBLE and keeps its position while the content
            // scrolls.
            if(searchView.getVisibility()==View.INVISIBLE)
            {
                Log.w("mlp2","onScrollChangeListener - searchView - INVISIBLE");
                return;
            }
            int top0=searchView.getTop();
            if(top0<=0&&top0>0-mSearchViewHeight)
            {
                if(newY>oldY)
                {
                    if(top0+(oldY-newY)>0-mSearchViewHeight)
                    {
                        searchView.offsetTopAndBottom(oldY-newY);
                    }else
                    {
                        int cc=0-mSearchViewHeight-top0;
                        searchView.offsetTopAndBottom(cc);
                    }

                    return;
                }
            }
            // Only reached for upward scrolls; the top is kept in [-mSearchViewHeight, 0).
            if(top0<0&&top0>=0-mSearchViewHeight)
            {
                if(newY<oldY)
                {
                    if(top0+(oldY-newY)<0)
                    {
                        searchView.offsetTopAndBottom(oldY-newY);
                    }else
                    {
                        int cc=0-top0;
                        searchView.offsetTopAndBottom(cc);
                    }
                }
            }
        }

        @Override
        public void onRemumeView() {
            Log.w("mlp2","onbringToFront ---");
            if(searchView!=null)
            {
                searchView.bringToFront();
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        // Calls super only when the visibility actually changes.
        if(getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
    }

    // 保证refreshView在最上面
    private void layoutRefreshView() {
        // Puts the header just above the top padding, so it is hidden at rest. A positive offset
        // moves it down: a 60px header with a 40px offset and no padding gets a top of -20.
        if(refreshView != null) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = refreshView.getMeasuredHeight();

            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop() - measuredHeight;
            if(mCurrentContentOffsetTop>0)
            {
                childTop+=mCurrentContentOffsetTop;
            }
            int childWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
            int childHeight = measuredHeight;

            refreshView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            Log.w("mlp2", "layoutRefreshView " + "childTop=" + childTop+",mCurrentContentOffsetTop="+mCurrentContentOffsetTop);
        }
    }

    // 保证searchViewGroup在最上面
    private void layoutSearchView() {
        // The bar is placed at the content's top, so it covers the first mSearchViewHeight pixels
        // of the content.
        if(searchView != null) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = searchView.getMeasuredHeight();
            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop()+mCurrentContentOffsetTop;
            int childWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
            int childHeight = measuredHeight;

            searchView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            Log.w("mlp2", "layoutSearchView " + "childTop=" + childTop + ",childHeight="+childHeight);
        }
    }

    // 保证contentview在searchViewGroup下面
    private void layoutContentView() {
        // The content fills the inner area shifted down by the offset, so while pulled its bottom
        // reaches past this view.
        if(contentView != null) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop()+mCurrentContentOffsetTop;
            int childWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
            int childHeight = measuredHeight- getPaddingTop() - getPaddingBottom();

            contentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            Log.w("mlp2", "layoutContentView " + "childTop=" + childTop + ",childHeight=" + childHeight);
        }
    }

    /**
     * 判断contentView是否能向上滚动
     */
    public boolean canContentScrollUp() {
        // Returns true when the content is not at its top. For a DWebView this is read from the
        // scrollY of its inner view; for other views it comes from ViewCompat with direction -1,
        // meaning up.
        if(contentView == null) {
            return false;
        }
        if (contentView instanceof DWebView) {
            return ((DWebView) contentView).getView().getScrollY()>0;
        }
        boolean b = ViewCompat.canScrollVertically(contentView, -1);
        Log.w("mlp2", "canContentScrollUp b = "+b);
        return b;
    }






    /**
     * On ACTION_DOWN the gesture state is reset. On ACTION_MOVE the gesture is claimed only if it
     * passes all four checks. With a slop of 24, a move from y 100 to y 130 with a 5px x change
     * gives yDiff 30 > 24 and 30 > 5, so it is intercepted if the content is at its top.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!cantouch)
        {
            return false;
        }

            if(!isRefreshOrLoading) {
                switch(ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = ev.getY();
                        downX = ev.getX();
                        firstY = 0;
                        reversal_y = last_y = downY;
                        // Per-gesture bookkeeping, including fields declared near the end of the
                        // class.
                        event_to_conetnt =false;
                        moveindex=0;
                        downttime2=System.currentTimeMillis();
                        sended_down=0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float yDiff = ev.getY() - downY; // 计算y偏移，上下滚动是Y发生偏移
                        float xDiff = ev.getX() - downX;
                        float yDiff2 = Math.abs(yDiff); // 计算xy的绝对值
                        float xDiff2 = Math.abs(xDiff);

                        // 方向向下且内容已到顶部，交由本ParentView处理
                        if(isRefreshable && yDiff > mTouchSlop && yDiff2 > xDiff2 && !canContentScrollUp()) {//向下拉
                            // A mostly vertical downward movement past the touch slop counts, as
                            // long as the content is at its top. From here on the gesture belongs
                            // to this view.
                            pullDown = true;
                            return true;
                        }
                        // Returning the default lets the child keep handling the gesture.
                        return super.onInterceptTouchEvent(ev);
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.w("mlp2","onInterceptTouchEvent  ACTION_UP");
                        event_to_conetnt =false;
                        moveindex=0;
                        if(sended_down>0)
                        {
                            Log.w("mlp2","onInterceptTouchEvent ACTION_CANCEL");
                            // The event's action is changed to CANCEL before it is forwarded, so
                            // the content ends its gesture; returning true then claims the stream.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            contentView.dispatchTouchEvent(ev);
                            sended_down=0;
                            return true;
                        }
                        break;
                }
            }
            return super.onInterceptTouchEvent(ev);

    }

    /**
     * When set, release sends the content a synthesized ACTION_UP that uses downttime as its down
     * time.
     */
    private boolean event_to_conetnt = false;
    private long downttime = 0;
    /**
     * Moves offset the children by the drag distance. Release either starts a refresh or snaps
     * back. All events are consumed while this view is active.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!cantouch)
        {
            return false;
        }
            if(!isRefreshOrLoading) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        Log.w("mlp2","onTouchEvent  MotionEvent.ACTION_DOWN return true");

                        // Returning true on DOWN makes this view receive the rest of a gesture
                        // that no child took.
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.w("mlp2","onTouchEvent  ACTION_UP");
                        if(event_to_conetnt)
                        {//接管了事件，将up发送给contentview
                            // The event is built with MotionEvent.obtain at the release point,
                            // with meta state 0.
                            contentView.dispatchTouchEvent(MotionEvent.obtain(downttime,SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,event.getX(),event.getY(),0));
                            Log.w("mlp2","contentView.dispatchTouchEvent  ACTION_UP  "+"getY="+event.getY());
                        }
                        event_to_conetnt =false;
                        moveindex=0;
                        sended_down=0;

                        // With no content, the top counts as 0, so release never refreshes.
                        int contentTop = contentView == null ? 0 : contentView.getTop();
                        // 下拉刷新
                        if(pullDown) {
                            // Refresh needs the content pulled at least the threshold. With a 60px
                            // header, a top of 75 starts a refresh; a top of 40 snaps back.
                            if(contentTop >= getDistanceToRefresh() && isRefreshable) {
                                startRefresh();
                            } else {
                                animateToPositionForRefresh(0);
                            }
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The intercept logic runs again here so a move delivered straight to this
                        // view can still set pullDown.
                        onInterceptTouchEvent(event);
                        if(firstY == 0) {
                            firstY = event.getY();
                        }
                        float yDiff = event.getY() - firstY;
                        // offsetRefresh clamps a negative pos to 0, so dragging above the start
                        // point returns the content to its rest position.
                        if(pullDown && yDiff < 0) { // 下拉变为上滑

                            // 恢复到初始位置
                            offsetRefresh((int)yDiff);
                            return true;
                        }
                        if(pullDown) {
                            offsetRefresh((int)yDiff);
                            return true;
                        }

                        return true;
                }
            }
            return super.onTouchEvent(event);

    }

    /**
     * The header's measured height, or defaultBeforeDistance in pixels when there is no header.
     */
    private int getDistanceToRefresh() {
        return refreshView == null ? defaultBeforeDistance : refreshView.getMeasuredHeight();
    }

    /**
     * The flag is set first so touches are ignored during the refresh. The content then animates
     * to the threshold, and both listeners are notified.
     */
    private void startRefresh() {
        isRefreshOrLoading = true;
        animateToPositionForRefresh(getDistanceToRefresh());
        if(refreshViewListener != null) {
            refreshViewListener.onRefresh(refreshView);
        }
        if(onStartListener != null) {
            onStartListener.onStartRefresh(this);
        }
    }

    /**
     * onReset is posted after animationDuration so the header's labels reset only once the header
     * has slid out of view.
     */
    public void stopRefresh() {
        isRefreshOrLoading = false;
        animateToPositionForRefresh(0);
        if (refreshViewListener!=null)
            postDelayed(new Runnable() {
                public void run() {
                    refreshViewListener.onReset(refreshView);
                }
            },animationDuration);
    }

    /**
     * With the defaults, the success state stays for 500ms, then the 300ms snap runs before
     * onReset.
     */
    public void refreshSuccess() {
        refreshViewListener.onSuccess(refreshView);
        postDelayed(new Runnable() {

            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * Same timing as refreshSuccess, but shows the failure state.
     */
    public void refreshFailed() {
        refreshViewListener.onFailed(refreshView);
        postDelayed(new Runnable() {

            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }


    /**
     * The argument is a content top in pixels. startAnimation calls applyTransformation on each
     * frame, and that drives offsetRefresh.
     */
    private void animateToPositionForRefresh(int scrollDistanceForRefresh) {
        refreshAnimation.reset(scrollDistanceForRefresh);
        refreshAnimation.setDuration(animationDuration);
        refreshAnimation.setInterpolator(mDecelerateInterpolator);
        this.startAnimation(refreshAnimation);
    }

    /**
     * When positive, release in onInterceptTouchEvent forwards a cancel to the content; it is
     * reset to 0 on DOWN and on release.
     */
    private int sended_down=0;
    /**
     * Computes an absolute content top from pos, pos × speedBeforeEnable with negative values
     * clamped to 0, and shifts all three children by the difference from the current top. Repeated
     * calls therefore do not add up. At speed 0.5, pos 150 and a current top of 40 give to = 75
     * and an offset of 35.
     */
    private void offsetRefresh(int pos) {
        if(contentView == null) {
            return;
        }
        int currentContentTop = contentView.getTop();
        int scrollDistanceForRefresh = getDistanceToRefresh();

        int to = pos < 0 ? 0 : (int)(pos * speedBeforeEnable);
        int offset = to - currentContentTop;

        if(contentView != null) {
            contentView.offsetTopAndBottom(offset);
            // Records the new top for the next layout pass and as the start point of the snap
            // animation.
            mCurrentContentOffsetTop=contentView.getTop();
        }
        if(searchView != null) {
            searchView.offsetTopAndBottom(offset);
        }
        if(refreshView != null) {
            refreshView.offsetTopAndBottom(offset);
        }
        // Skipped while the snap runs, so the header's state does not change mid-animation. A
        // ratio of 75/60 = 1.25 means releasing now would refresh.
        if(refreshViewListener != null && !refreshAnimation.isRunning) {
            refreshViewListener.onPulling(refreshView, Math.abs((float)to / scrollDistanceForRefresh));
        }
        invalidate();
    }

    private int getScorllDistanceForRefresh(int defaultBeforeDistance) {
        // Inverse of the scaling in offsetRefresh: a 60px content top at speed 0.5 gives 120.
        return defaultBeforeDistance < 0 ? 0 : (int)(defaultBeforeDistance / speedBeforeEnable);
    }


    // ------------ 设置监听接口 -----------//

    public void setRefreshView(int layoutResouse, RefreshViewListener listener) {
        setRefreshView(layoutResouse);
        setRefreshViewListener(listener);
    }

    public void setRefreshView(View returnView, RefreshViewListener listener) {
        setRefreshView(returnView);
        setRefreshViewListener(listener);
    }


    public void setRefreshView(int layoutResouse) {
        // Inflating with a null root ignores the layout_ attributes of the layout's root, so
        // addView gives the header default layout params.
        setRefreshView(LayoutInflater.from(getContext()).inflate(layoutResouse, null));
    }

    /**
     * Does nothing in the layout editor. On the first call, the header goes before the content if
     * the content is not yet resolved; otherwise it goes after it, and one place further when a
     * search bar exists. Later calls replace the header at the same index.
     */
    public void setRefreshView(View returnView) {

        if(isInEditMode()) { // 初始化页面才调用
            return;
        }
        if(refreshView == null) {
            if(contentView == null) {
                ++contentIndex;
            } else {
                ++refreshIndex;
            }

            if(searchView != null) {
                ++refreshIndex;
            }
        } else { // 切换refreshView
            removeViewAt(refreshIndex);
        }
        refreshView = returnView;
        addView(refreshView, refreshIndex);
    }
    /**
     * Looks the views up within this layout by id. Tapping search_lay2 calls onStartSearch, and
     * both the button and the text start INVISIBLE.
     */
    public void setSearchView() {
        if(isInEditMode()) {
            return;
        }
        searchView = findViewById(R.id.search_lay);
        search_lay2=findViewById(R.id.search_lay2);
        search_lay2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSearchListener!=null)
                {
                    onSearchListener.onStartSearch();
                }
            }
        });
        search_txt=(TextView)findViewById(R.id.search_txt);
        search_lay2.setVisibility(View.INVISIBLE);
        search_txt.setVisibility(View.INVISIBLE);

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

    public void setOnStartListener(OnStartListener onStartListener ) {
        // Setting a start listener also turns on pull-to-refresh.
        setRefreshable(true); // 有响应就生效
        this.onStartListener = onStartListener;
    }

    public boolean isRefreshable() {
        return isRefreshable;
    }

    public void setRefreshable(boolean canRefresh) {
        this.isRefreshable = canRefresh;
        if(refreshView != null) {
            // INVISIBLE keeps the header's measured height, so the refresh threshold does not
            // change.
            refreshView.setVisibility(isRefreshable ? VISIBLE : INVISIBLE);
        }
    }

    public void setSpeedBefore(float speedBefore) {
        // Values outside [0, 1] fall back to 0.6, not to the initial 0.5.
        this.speedBeforeEnable = speedBefore < 0 || speedBefore > 1 ? 0.6f : speedBefore;
    }

    public void setSpeedAfterEnable(float speedAfterEnable) {
        // Values outside [0, 1] fall back to 0.3.
        this.speedAfterEnable = speedAfterEnable < 0 || speedAfterEnable > 1 ? 0.3f : speedAfterEnable;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    // 刷新成功/失败提示的显示时长，默认500
    public void setSucessOrFailedDuration(int sucessOrFailedDuration) {
        this.sucessOrFailedDuration = sucessOrFailedDuration;
    }
    public void setOnSearchListener(OnSearchListener onSearchListener)
    {
        this.onSearchListener=onSearchListener;
    }
    /**
     * Does nothing until setSearchView has found both views.
     */
    public void setSearchVisable()
    {
        if(search_lay2!=null&&search_txt!=null)
        {
            search_lay2.setVisibility(View.VISIBLE);
            search_txt.setVisibility(View.VISIBLE);
        }
    }
    public void setSearchHint(String hint)
    {
        if(search_txt!=null)
        {
            search_txt.setText(hint);
        }
    }

    /**
     * Hiding makes the bar INVISIBLE, which the scroll listener skips. It saves the web scroll and
     * scrolls the content by the part of the bar still on screen: with a height of 128 and a top
     * of -30, it scrolls 98. Showing restores that scroll and makes the bar visible after 50ms.
     * searchView must already be set.
     */
    public void hideSearch(boolean hide)
    {
        hide_search=hide;
        if(hide)
        {
            searchView.setVisibility(View.INVISIBLE);
            if(contentView instanceof DWebView)
            {
                DWebView mymy=(DWebView)contentView;
                befor_hide_scrooly=mymy.getView().getScrollY();
                int top0=searchView.getTop();
                int cc;
                if(top0<0)
                {
                    cc=mSearchViewHeight+top0;
                }else
                {
                    cc=mSearchViewHeight;
                }

                mymy.getView().scrollBy(0,cc);
            }
        }else
        {
            if(contentView instanceof DWebView)
            {
                DWebView mymy=(DWebView)contentView;
                mymy.getView().scrollTo(0,befor_hide_scrooly);
            }
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.setVisibility(View.VISIBLE);
                }
            },50);

        }
    }

    //----------------- 其他工具方法 ----------------
    public interface RefreshViewListener {
        /**
         * The percentage is the content offset divided by the refresh threshold; 1 or more means
         * releasing will refresh.
         */
        public void onPulling(View refreshView, float percentage);
        public void onReset(View refreshView);
        public void onRefresh(View refreshView);
        public void onSuccess(View refreshView);
        public void onFailed(View refreshView);
    }

    public interface OnStartListener {
        /** start to refresh the content, */
        public void onStartRefresh(RefreshSearchWebLayout2 twinklingRefreshParentView);

        /** start to loadmore the content, */
        public void onStartLoadmore(RefreshSearchWebLayout2 twinklingRefreshParentView);
    }


    /**
     * Default header behavior. pull_min1 and pull_max1 record which side of the threshold the last
     * pull was on, so the arrow rotates only when the pull crosses the threshold.
     */
    private class RefeshListener implements RefreshViewListener {
        private ImageView arrowView;
        private TextView textView;
        private ProgressBar progressBar;
        private final int ROTATE_ANIM_DURATION = 180;
        private boolean pull_min1=true;
        private boolean pull_max1=false;
        /**
         * Fill-after keeps the arrow in its rotated position once the 180ms animation finishes.
         */
        private Animation mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,  // 180
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        private Animation mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,  // reverse
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


        private RefeshListener() {
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);

            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);
        }

        @Override
        public void onPulling(View refreshView, float percentage) {
            findView(refreshView);
            // Below the threshold, the label is reset and the arrow turned back only if the
            // previous pull was above it.
            if(percentage < 1.0f) {
                if(pull_max1)
                {
                    textView.setText("\u4e0b\u62c9\u5237\u65b0");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateDownAnim); // 向下滑动的途中向上滑
                }
                pull_min1=true;
                pull_max1=false;


            } else {
                // Above the threshold, the label is set and the arrow flipped only if the previous
                // pull was below it.
                if(pull_min1)
                {
                    textView.setText("\u91ca\u653e\u5237\u65b0");
                    textView.setVisibility(View.VISIBLE);
                    arrowView.startAnimation(mRotateUpAnim); // 向下滑动超过刷新距离时，开始旋转
                }
                pull_min1=false;
                pull_max1=true;


            }
        }

        @Override
        public void onReset(View refreshView) {
            findView(refreshView);
            arrowView.clearAnimation();
            pull_min1=true;
            pull_max1=false;
            arrowView.setImageResource(R.drawable.refresh_new_arrow);
            arrowView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            textView.setText("\u4e0b\u62c9\u5237\u65b0");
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
            textView.setText("\u5237\u65b0\u6210\u529f");
            textView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailed(View refreshView) {
            findView(refreshView);
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_fail);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("\u5237\u65b0\u5931\u8d25");
            textView.setVisibility(View.VISIBLE);
        }

        /**
         * Looks the views up once and caches them; it looks again only if one is missing.
         */
        private void findView(View refreshView) {
            if(arrowView == null || textView == null || progressBar == null) {
                arrowView = (ImageView)refreshView.findViewById(R.id.refresh_arrow);
                textView = (TextView)refreshView.findViewById(R.id.refresh_textview);
                progressBar = (ProgressBar)refreshView.findViewById(R.id.refresh_progressbar);
            }
        }
    }


    private int moveindex=0;
    /**
     * Time of the last ACTION_DOWN seen by onInterceptTouchEvent.
     */
    private long downttime2=0;

    private int search_off_whendown=0;

    private float reversal_y=0;

    private float last_y=0;
    private boolean last_adding_y=false;

    /**
     * Last value passed to hideSearch.
     */
    private boolean hide_search=false;
    /**
     * Web scroll saved on hide and restored on show.
     */
    private int befor_hide_scrooly=0;

    public boolean isCantouch() {
        return cantouch;
    }

    /**
     * Must be set to true before any drag or refresh gesture is handled.
     */
    public void setCantouch(boolean cantouch) {
        this.cantouch = cantouch;
    }

}
