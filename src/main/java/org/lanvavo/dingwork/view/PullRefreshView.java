/*
 * A RelativeLayout that lets its content child be dragged down by touch and then either starts a
 * refresh, springs back to the top, or slides all the way down. Touch input enters through
 * dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent, or through onPullTouchEvent when a
 * caller feeds it offsets. Each path moves contentView with offsetTopAndBottom and copies its new
 * top into mCurrentContentOffsetTop, which onLayout reads to keep the offset across layout passes.
 * On release the offset picks the downward animation, a refresh or the return-to-top animation,
 * while the inner RefeshListener updates the arrow, progress bar and text in the header. Callers
 * end a refresh with refreshSuccess or refreshFailed, which reset the header after a pause through
 * stopRefresh.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/**
 * The children with ids contentView, refreshlay and title_front are looked up on the first layout
 * pass, so they must be in the layout before any drag begins.
 */
public class PullRefreshView extends RelativeLayout {
    /**
     * Read in init with index 0, so the order of this array matters.
     */
    private static final int[] LAYOUT_ATTRS = new int[]{
            android.R.attr.enabled
    };
    /**
     * A factor of 2 makes the animations ease out more sharply than DecelerateInterpolator's
     * default factor of 1.
     */
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;

    //动画时长
    private int animationDuration = 300;
    //刷新成功或失败后的停留时间,保持在显示刷新成功或失败后显示的时间
    private int sucessOrFailedDuration = 500;

    /**
     * These values start in dp and are turned into pixels in init; on a density of 3, 50 becomes
     * 150 px and 130 becomes 390 px.
     */
    private int defaultBeforeDistance = 50; //找不到刷新头部时使用的刷新距离
    /**
     * Compared with the finger's travel during a move, to choose the header text, and with the
     * content offset on release, to choose the downward animation.
     */
    private int pullDownDistance = 130;     //超过这个距离代表拉开拉伸
    /**
     * Below this travel the header is kept invisible during a drag, so small moves don't flash it.
     */
    private int refreshSlop;                 //超出这个距离会显示刷新布局

    private DecelerateInterpolator mDecelerateInterpolator;
    private int mTouchSlop; //防抖动

    /**
     * One instance of each animation is reused; resetSelf must run before each start so that from
     * and target reflect the current offset.
     */
    private final ToPositionForRefreshAnimation refreshAnimation = new ToPositionForRefreshAnimation();
    private final ToPositionForDownAnimation downAnimation = new ToPositionForDownAnimation();
    private final ToPositionForUpAnimation upAnimation = new ToPositionForUpAnimation();

    /**
     * Built during field initialisation, before init and before refreshView is found, so its
     * header widgets are resolved lazily on later calls.
     */
    private RefeshListener refreshViewListener = new RefeshListener();
    private boolean isRefreshable = true;  //默认是可以启用下拉刷新
    /**
     * While true, all three touch overrides pass events straight to the default handling, and
     * onPullTouchEvent ignores input.
     */
    private boolean isRefreshing;          //是否在刷新
    /**
     * Set by onPullTouchEvent and cleared only when one of the three animations ends; while true,
     * dispatchTouchEvent sends moves and releases straight to onTouchEvent.
     */
    private boolean isPulling;

    //通过XML中的id和PullRefreshView关联起来
    private View contentView;               //内容布局
    private View refreshView;    //刷新头部
    /**
     * Shown as soon as a pull starts, and hidden again on spring-back or when the refresh stops.
     */
    private View title_front;   //已拉到第一位


    //mCurrentContentOffsetTop 为contentView当前的Y偏移值,和contentView.getTop()拿到的值是一样的
    private int mCurrentContentOffsetTop = 0;

    /**
     * Unlike the other constructors this one does not call init, so the distances stay as raw
     * pixel values and refreshSlop stays 0.
     */
    public PullRefreshView(Context context) {
        super(context);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 设置为false，viewGroup 才能绘制,改变背景颜色
        setWillNotDraw(false);

        // The touch slop and interpolator come from the context's ViewConfiguration and a fixed
        // factor.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);

        //因为屏幕分辨率的不同,需要对尺寸进行处理
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scaling is applied once; on a density of 2, refreshSlop becomes 24 px and
        // pullDownDistance becomes 260 px.
        float density = dm.density;
        defaultBeforeDistance = (int) (defaultBeforeDistance * density);
        pullDownDistance = (int) (pullDownDistance * density);
        refreshSlop = (int) (12 * density);

        // Index 0 is android:enabled from LAYOUT_ATTRS; when the attribute is absent the view is
        // enabled.
        final TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        setEnabled(a.getBoolean(0, true)); //如果没有配置,就启用
        a.recycle();
    }

    /**
     * 设置是否可以下拉刷新
     */
    public void setRefreshable(boolean flag) {
        isRefreshable = flag;
    }

    /**
     * Takes pixels and replaces the density-scaled value that init set.
     */
    public void setPullDownDistance(int dis) {
        this.pullDownDistance = dis;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no offset, RelativeLayout lays out every child normally; with an offset, only
        // contentView is placed at the stored top, so a layout pass during a drag or after goDowm
        // does not snap the content back.
        if (mCurrentContentOffsetTop == 0) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            layoutContentView();
        }

        // Lookups happen once, after the first layout; until then contentView and the header
        // references are null.
        if (contentView == null) {
            // 获取contentView、refreshView和title_front
            contentView = findViewById(R.id.contentView);
            refreshView = findViewById(R.id.refreshlay);
            title_front = findViewById(R.id.title_front);
        }
    }

    /* 当前拉伸距离不为0时执行该方法,
     * 通过 mCurrentContentOffsetTop拿到当前contentView的top值,重新布局内容区域
     */
    private void layoutContentView() {

        if (contentView != null) {
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            int childLeft = getPaddingLeft();
            // mCurrentContentOffsetTop is read from getTop(), so it already includes the top
            // padding.
            int childTop = mCurrentContentOffsetTop;
            // The content fills the padded area, whatever its own layout params say.
            int childWidth = width - getPaddingLeft() - getPaddingRight();
            int childHeight = height - getPaddingTop() - getPaddingBottom();

            contentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    /**
     * 获取当前是否在刷新
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * Called from startRefresh, after the header has switched to its refreshing state.
     */
    public interface OnStartListener {
        void onStartRefresh(PullRefreshView view);
    }

    private OnStartListener onStartListener;

    public void setOnStartListener(OnStartListener listener) {
        this.onStartListener = listener;
    }

    /**
     * onMove receives the new content top after every offset change, onDown fires when the
     * downward animation ends, and onRefreshFinish fires from stopRefresh.
     */
    public interface OnMoveListener {
        void onMove(int dis);

        void onDown();

        void onRefreshFinish();
    }

    private OnMoveListener onMoveListener;

    public void setOnMoveListener(OnMoveListener l) {
        this.onMoveListener = l;
    }

    /**
     * Raw y of the latest dispatched event; onPullTouchEvent uses it to rebuild the gesture's
     * start point.
     */
    private int lastY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While refreshing, events go to children without any of the pull handling below.
        if (isRefreshing) {//如果在刷新,则交给相应子控件
            return super.dispatchTouchEvent(ev);
        }
        final int action = ev.getAction();
        // Recorded for every action before the switch, so it always holds the current finger
        // position.
        lastY = (int) ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.w(TAG, "dispatchTouchEvent  ACTION_DOWN");
                // Cleared on each new gesture so that the next onPullTouchEvent move rebuilds
                // downY.
                setted_downY = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pull, moves skip the children and onInterceptTouchEvent and go straight
                // to this view's onTouchEvent.
                if (isPulling) {
                    onTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.w(TAG, "dispatchTouchEvent  ACTION_UP");
                if (isPulling) {
                    onTouchEvent(ev);
                    return true;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Lets a caller such as a scrolling child drive the pull; a negative dy moves the content down
     * by that amount, and each call adds to the offset.
     */
    public void onPullTouchEvent(int action, int dy) {
        if (isRefreshing) {//如果在刷新,则交给相应子控件
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.w(TAG, "onPullTouchEvent  ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.w(TAG, "onPullTouchEvent  ACTION_MOVE  dy=" + dy);
                if (!setted_downY) {
                    // Rebuilds the start point so that onTouchEvent's later moveY equals the
                    // offset; for example, lastY 500 and dy -20 give downY 480, so a move at 500
                    // yields moveY 20, matching the 20 px shift.
                    downY = lastY + dy;
                    setted_downY = true;
                }
                // From now on dispatchTouchEvent sends moves and releases to onTouchEvent.
                isPulling = true;

                int offSetY = dy;
                contentView.offsetTopAndBottom(0 - offSetY);
                mCurrentContentOffsetTop = contentView.getTop();

                if (onMoveListener != null) {
                    onMoveListener.onMove(mCurrentContentOffsetTop);
                }

                // Here the header is shown at once, whereas onTouchEvent waits for refreshSlop.
                if (isRefreshable) {
                    if (title_front != null) {
                        title_front.setVisibility(View.VISIBLE);
                    }
                    if (refreshView != null)
                        refreshView.setVisibility(View.VISIBLE);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.w(TAG, "onPullTouchEvent  ACTION_CANCEL");
                break;
            case MotionEvent.ACTION_UP:
                Log.w(TAG, "onPullTouchEvent  ACTION_UP");
                break;
        }
    }

    private float downY = 0;
    private boolean setted_downY = false;
    private float firstY;
    private float downX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isRefreshing) {//如果在刷新,则交给相应子控件
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so moving contentView does not shift the
                // reference point.
                downY = ev.getRawY();
                downX = ev.getRawX();
                firstY = 0;
                Log.w(TAG, "onInterceptTouchEvent: ACTION_DOWN" + " downY=" + downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Interception only happens once a pull is already under way.
                if (isPulling) {
                    float moveY = ev.getRawY() - downY;                        //计算真实滑动动位移
                    float moveX = ev.getRawX() - downX;
                    // Only a mainly vertical move is handled; a mainly horizontal one falls
                    // through to the default handling.
                    boolean isM = Math.abs(moveY) > Math.abs(moveX);
                    // A downward move is intercepted so that onTouchEvent follows the finger.
                    if (moveY > 0 && isM) {
                        Log.w(TAG, "onInterceptTouchEvent: ACTION_MOVE moveY=" + moveY + ",ey=" + ev.getRawY());
                        return true;
                    } else if (moveY <= 0 && isM) {
                        int mmm = mCurrentContentOffsetTop;
                        int offSetY = 0 - mCurrentContentOffsetTop;
                        contentView.offsetTopAndBottom(offSetY);
                        mCurrentContentOffsetTop = contentView.getTop();

                        if (onMoveListener != null) {
                            onMoveListener.onMove(mCurrentContentOffsetTop);
                        }
                        Log.w(TAG, "onInterceptTouchEvent: ACTION_MOVE moveY=" + moveY + ",top" + "=" + mmm);
                        return false;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    String TAG = "PullRefreshView";

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isRefreshing) {//如果在刷新,则交给相应子控件
            return super.onTouchEvent(ev);
        }
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.w(TAG, "onTouchEvent: ACTION_DOWN getRawY=" + ev.getRawY());
                // Returning true on ACTION_DOWN claims the gesture, so the later moves and the
                // release arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getRawY() - downY;
                if (moveY > 0) {
                    // Shifts by the difference so the top ends at moveY and the content follows
                    // the finger one to one; for example, a top of 40 and moveY of 100 give a
                    // shift of 60, leaving the top at 100.
                    int offSetY = (int) moveY - mCurrentContentOffsetTop;
                    // 移动相应的控件，并提示拉动距离，如果touch停止，则执行相应的动画
                    contentView.offsetTopAndBottom(offSetY);
                    mCurrentContentOffsetTop = contentView.getTop();
                    if (onMoveListener != null) {
                        onMoveListener.onMove(mCurrentContentOffsetTop);
                    }
                    if (isRefreshable) {
                        if (distanceToRefresh == 0) {
                            distanceToRefresh = getDistanceToRefresh();
                        }
                        // Tells the header which side of pullDownDistance the finger is on; it
                        // changes text only when that side changes.
                        if (moveY > pullDownDistance) {
                            refreshViewListener.onPulling(refreshView, true);
                        } else {
                            refreshViewListener.onPulling(refreshView, false);
                        }

                        if (refreshView != null) {
                            // The header appears only after more than refreshSlop of travel.
                            if (moveY > refreshSlop) {
                                refreshView.setVisibility(View.VISIBLE);
                            } else {
                                refreshView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    invalidate();

                    return true;
                } else {
                    // The finger has gone back above its start, so the content returns to the top
                    // and the event is refused.
                    int mmm = mCurrentContentOffsetTop;
                    int offSetY = 0 - mCurrentContentOffsetTop;
                    contentView.offsetTopAndBottom(offSetY);
                    mCurrentContentOffsetTop = contentView.getTop();
                    if (onMoveListener != null) {
                        onMoveListener.onMove(mCurrentContentOffsetTop);
                    }
                    invalidate();
                    Log.w(TAG, "onTouchEvent: ACTION_MOVE moveY=" + moveY + ",top" + "=" + mmm);
                    return false;
                }

            // Cancel is handled like a release; pullDownDistance is checked first, so the refresh
            // branch is reached only when the header height is below it.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isRefreshable) {
                    // With density 2 (pullDownDistance 260) and a 180 px header, an offset of 300
                    // slides down, 200 starts a refresh and 100 springs back.
                    if (mCurrentContentOffsetTop >= pullDownDistance) {
                        animateToPositionForDown();
                    } else {
                        if (mCurrentContentOffsetTop >= getDistanceToRefresh()
                        ) {
                            startRefresh();
                        } else {  //回弹后在内容动画结束时还原刷新头部
                            animateToPositionForRefresh();
                            if (title_front != null) {
                                title_front.setVisibility(View.GONE);
                            }
                            if (refreshView != null)
                                refreshView.setVisibility(View.GONE);
                            // The header reset waits one animation length, so its icon and text
                            // change only after the content has slid back.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshViewListener.resetRefreshViews();
                                }
                            }, animationDuration);
                        }
                    }
                } else {  //不可刷新时只做下拉或回弹动画
                    if (mCurrentContentOffsetTop >= pullDownDistance) {
                        animateToPositionForDown();
                    } else {
                        animateToPositionForRefresh();
                    }
                }

                break;
        }
        // Reached for release, cancel and other actions, since both move branches return early.
        return super.onTouchEvent(ev);

    }

    // 获取当前离刷新需要在拉多少距离
    private int distanceToRefresh = 0;

    /**
     * 刷新头部的高度,即触发刷新所需的拉动距离
     */
    private int getDistanceToRefresh() {
        // Falls back to defaultBeforeDistance with no header, and to the margin_90 dimension when
        // the header has not been measured yet.
        if (refreshView == null) {
            return defaultBeforeDistance;
        } else {
            int height = refreshView.getMeasuredHeight();
            if (height == 0) {
                height = Math.round(getResources().getDimension(R.dimen.margin_90));
            }
            return height;
        }
    }

    /**
     * The flag is set first, so touch handling stops during the return animation; the content
     * animates back to the top while the header shows the spinner.
     */
    private void startRefresh() {

        isRefreshing = true;

        // 开始刷新之后，需要将当前的View的状态返回到刷新状态
        animateToPositionForRefresh();

        // refresh请求
        if (refreshViewListener != null) {
            refreshViewListener.onRefresh(refreshView);
        }
        if (onStartListener != null) {
            onStartListener.onStartRefresh(PullRefreshView.this);
        }

    }

    /**
     * Changes only state, visibility and listeners, not offsets; the content was already sent to
     * the top by startRefresh.
     */
    private void stopRefresh() {

        isRefreshing = false;

        //隐藏并还原刷新头部
        if (title_front != null) {
            title_front.setVisibility(View.GONE);
        }
        if (refreshView != null)
            refreshView.setVisibility(View.GONE);
        refreshViewListener.onReset(refreshView);
        // 通知监听器
        if (onMoveListener != null) {
            onMoveListener.onRefreshFinish();
        }
        Log.w(TAG, "stopRefresh");
    }

    /**
     * Clears the refreshing state and hides the header without touching title_front or calling
     * onRefreshFinish.
     */
    public void maskRefreshView() {
        isRefreshing = false;
        refreshViewListener.onReset(refreshView);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * 刷新成功后的操作
     */
    public void refreshSuccess() {
        // onSuccessing is set by onSuccess and cleared only by resetRefreshViews, so repeated
        // calls during the pause are ignored; refreshFailed has no such check.
        if (refreshViewListener.isOnSuccessing()) {
            return;
        }
        Log.w(TAG, "refreshSuccess");
        refreshViewListener.onSuccess(refreshView);
        // 停顿0.5秒 将界面还原成最顶部开始的状态
        postDelayed(new Runnable() {

            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * 刷新失败后的相应设置
     */
    public void refreshFailed() {
        Log.w(TAG, "refreshFailed");
        refreshViewListener.onFailed(refreshView);
        // 停顿0.5秒 将界面还原成最顶部开始的状态
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
            }
        }, sucessOrFailedDuration);
    }

    /**
     * 将View从当前位置返回到可刷新的位置
     */
    private void animateToPositionForRefresh() {
        // resetSelf runs first so that from captures the current offset before the animation
        // starts.
        refreshAnimation.resetSelf();
        refreshAnimation.setDuration(animationDuration);
        refreshAnimation.setInterpolator(mDecelerateInterpolator);
        // Runs on this container; applyTransformation leaves the Transformation unchanged and only
        // shifts contentView, so the container itself is not drawn transformed.
        startAnimation(refreshAnimation);
    }

    /**
     * 将View从当前位置返回到最底部的位置
     */
    public void animateToPositionForDown() {
        // Slides the content from its current offset to the container's full height.
        downAnimation.resetSelf();
        downAnimation.setDuration(animationDuration);
        downAnimation.setInterpolator(mDecelerateInterpolator);
        startAnimation(downAnimation);
    }

    /**
     * Always starts from the container's full height, which suits content left at the bottom by
     * goDowm or the downward animation.
     */
    public void animateToPositionForUp() {
        upAnimation.resetSelf();
        upAnimation.setDuration(animationDuration);
        upAnimation.setInterpolator(mDecelerateInterpolator);
        startAnimation(upAnimation);
    }

    /**
     * Moves at once, with no animation and no onMove call; the stored offset is reset to 0 even
     * without contentView.
     */
    public void goTop() {
        if (contentView != null) {
            contentView.offsetTopAndBottom(0 - mCurrentContentOffsetTop);
        }
        mCurrentContentOffsetTop=0;
    }
    /**
     * Shifts by the full height relative to the current offset; since the offset is then nonzero,
     * onLayout keeps the content there.
     */
    public void goDowm() {
        if (contentView != null) {
            contentView.offsetTopAndBottom(getHeight());
            mCurrentContentOffsetTop = contentView.getTop();
        }
    }


    /**
     * description: 松手时恢复顶部动画
     */
    private class ToPositionForRefreshAnimation extends Animation {
        /**
         * from is the offset when started and target is 0, the top.
         */
        private int from;
        private int target;
        private boolean isRunning = false;
        /**
         * applyTransformation does nothing until onAnimationStart sets isRunning; the end clears
         * isPulling, which stops dispatchTouchEvent's rerouting.
         */
        private AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRunning = false;
                isPulling = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            if (isRunning) {
                // Applies a difference so the top lands on the interpolated value; for example,
                // from 200, target 0 and time 0.5 give 100, and with a current top of 150 the
                // shift is -50.
                int target_ = (from + (int) ((target - from) * interpolatedTime)) - mCurrentContentOffsetTop;
                contentView.offsetTopAndBottom(target_);

                mCurrentContentOffsetTop = contentView.getTop();
                if (onMoveListener != null) {
                    onMoveListener.onMove(mCurrentContentOffsetTop);
                }

                invalidate();
            }
        }

        /**
         * reset() clears Animation's internal state so the same instance can be started again.
         */
        public void resetSelf() {
            reset();
            target = 0;
            from = mCurrentContentOffsetTop;
            setAnimationListener(listener);
        }
    }

    /**
     * description: 松手时下拉到底部的动画
     */
    private class ToPositionForDownAnimation extends Animation {
        private int from;
        private int target;
        private boolean isRunning = false;
        private AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRunning = true;
            }

            // The end also calls onDown, so a listener can react once the content has left the
            // bottom edge.
            @Override
            public void onAnimationEnd(Animation animation) {
                isRunning = false;
                isPulling = false;
                if (onMoveListener != null) {
                    onMoveListener.onDown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            if (isRunning) {

                int target_ = (from + (int) ((target - from) * interpolatedTime)) - mCurrentContentOffsetTop;

                contentView.offsetTopAndBottom(target_);

                mCurrentContentOffsetTop = contentView.getTop();
                if (onMoveListener != null) {
                    onMoveListener.onMove(mCurrentContentOffsetTop);
                }

                invalidate();
            }
        }

        /**
         * 节约每次新建对象所需的开销
         */
        public void resetSelf() {
            reset();
            // The target is the container's full height, so the content ends just below the
            // visible area.
            target = getHeight();
            from = mCurrentContentOffsetTop;
            setAnimationListener(listener);
        }
    }

    // 从底部回到顶部的动画
    private class ToPositionForUpAnimation extends Animation {
        private int from;
        private int target;
        private boolean isRunning = false;
        private AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRunning = false;
                isPulling = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            if (isRunning) {
                int target_ = (from + (int) ((target - from) * interpolatedTime)) - mCurrentContentOffsetTop;
                contentView.offsetTopAndBottom(target_);

                mCurrentContentOffsetTop = contentView.getTop();
                // The content is made visible again in case it was hidden while it sat at the
                // bottom.
                if (!(contentView.getVisibility() == View.VISIBLE)) {
                    contentView.setVisibility(View.VISIBLE);
                }
                if (onMoveListener != null) {
                    onMoveListener.onMove(mCurrentContentOffsetTop);
                }
                invalidate();
            }
        }

        public void resetSelf() {
            reset();
            target = 0;
            // from is fixed at the full height whatever the current offset, so the first frame
            // places the content at the bottom edge.
            from = getHeight();
            setAnimationListener(listener);
            Log.w(TAG, "resetSelf: from=" + from);
        }
    }

    /**
     * Duration in milliseconds given to the two arrow rotations.
     */
    private final int ROTATE_ANIM_DURATION = 180;

    //下拉刷新头部需要实现的功能
    private class RefeshListener {
        /**
         * Resolved lazily from the header by id and cached.
         */
        private ImageView arrowView;
        private ProgressBar progressBar;
        private TextView textView;

        /**
         * Track which side of pullDownDistance was last reported, starting below it, so the text
         * changes only when the threshold is crossed.
         */
        private boolean pull_min1 = true;
        private boolean pull_max1 = false;

        /**
         * refreshView is still null when this runs, so this findView call returns at once.
         */
        private RefeshListener() {
            mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                    .RELATIVE_TO_SELF, 0.5f);
            mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateUpAnim.setFillAfter(true);
            mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                    .RELATIVE_TO_SELF, 0.5f);
            mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
            mRotateDownAnim.setFillAfter(true);

            findView(refreshView);
        }

        public void onPulling(View view, boolean isPullDown) {
            findView(view);
            // A missing progress bar means the header widgets were not found, so nothing is
            // updated.
            if (progressBar == null) {
                return;
            }
            if (!isPullDown) {
                // Crossing back below the threshold restores the arrow and the same text that
                // resetRefreshViews shows.
                if (pull_max1) {
                    arrowView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    textView.setText("释放刷新");
                }
                pull_min1 = true;
                pull_max1 = false;
            } else {
                if (pull_min1) {
                    arrowView.setVisibility(View.GONE);
                    textView.setText("成长，从这里开始");
                    progressBar.setVisibility(View.GONE);
                }
                pull_min1 = false;
                pull_max1 = true;
            }
        }

        /**
         * The argument is ignored; the reset always works on refreshView.
         */
        public void onReset(View view) {
            resetRefreshViews();
        }

        public void onRefresh(View view) {
            findView(view);
            if (progressBar == null) {
                return;
            }

            arrowView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            textView.setText("正在刷新");
        }

        public void onSuccess(View view) {
            // The flag is set before the null check, so refreshSuccess's guard works even when the
            // header widgets are missing.
            onSuccessing = true;
            findView(view);
            if (progressBar == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // The arrow image is swapped here; resetRefreshViews puts back refresh_release.
            arrowView.setImageResource(R.drawable.refresh_new_ok2);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新成功");

            Log.w(TAG, "RefeshListener onSuccess");
        }

        public void onFailed(View view) {
            findView(view);
            if (progressBar == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            arrowView.setImageResource(R.drawable.refresh_new_fail);
            arrowView.setVisibility(View.VISIBLE);
            textView.setText("刷新失败");


        }

        /**
         * Looks up views only while one of the three is null; once all are found, later calls keep
         * them even when given a different view.
         */
        public void findView(View view) {
            if (view == null) return;
            if (arrowView == null || textView == null || progressBar == null) {
                arrowView = (ImageView) view.findViewById(R.id.refresh_arrow);
                textView = (TextView) view.findViewById(R.id.refresh_textview);
                progressBar = (ProgressBar) view.findViewById(R.id.refresh_progressbar);
                Log.w(TAG, "findView: ");
            }
        }

        private Animation mRotateUpAnim;
        private Animation mRotateDownAnim;

        /**
         * Restores the header's icon, visibility and text to their starting state, and clears
         * onSuccessing even when there is no header.
         */
        public void resetRefreshViews() {
            if (refreshView != null) {
                findView(refreshView);

                arrowView.setImageResource(R.drawable.refresh_release);
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                textView.setText("释放刷新");
            }
            onSuccessing = false;
        }

        public boolean isOnSuccessing() {
            return onSuccessing;
        }

        /**
         * Set only by onSuccess and cleared only by resetRefreshViews.
         */
        private boolean onSuccessing = false;
    }


}
