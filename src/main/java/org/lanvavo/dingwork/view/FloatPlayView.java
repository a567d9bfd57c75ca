/*
 * A draggable floating panel placed through WindowManager. Drags move its window position within
 * bounds read from preferences. On release it slides to the nearer left or right edge and stores
 * that edge position. Touches in its top strip are also copied to the top activity, so that strip
 * does not block what lies beneath. The inAnimation flag is set for the length of the edge slide
 * and turns off interception and forwarding, while lastX/lastY carry the raw pointer position from
 * onInterceptTouchEvent into onTouchEvent.
 */
package org.lanvavo.dingwork.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import xtom.frame.ActivityRegistry;
import xtom.frame.util.PreferenceUtil;

public class FloatPlayView extends LinearLayout {
    private static final String TAG = "FloatPlayView";

    private WindowManager windowManager;
    private ValueAnimator sideValueAnimator;
    private WindowManager.LayoutParams mLayoutParams;
    private int moveoldx;
    private boolean moved = false;
    /**
     * Height of the top strip in pixels: 55dp rounded, e.g. 165 at density 3.0.
     */
    private int topH;

    private int floatplay_maxx;
    private int floatplay_minx;
    private int floatplay_maxy;
    private int floatplay_miny;
    private boolean inAnimation = false;

    float lastX;
    float lastY;
    float changeX;
    float changeY;
    int newX, newY;
    private float upX;
    private float upY;
    private float downX;
    private float downY;


    public FloatPlayView(Context context) {
        super(context);
        init(context);
    }

    public FloatPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Horizontal bounds run from 0 to the stored maximum, and vertical bounds from the stored
     * minimum to the stored maximum. A stored maximum that reads as 0 falls back to the screen
     * size in pixels.
     */
    private void init(Context context){
        floatplay_minx = 0;
        floatplay_maxx = PreferenceUtil.getInt2(context,"floatplay_maxx");
        floatplay_miny = PreferenceUtil.getInt2(context,"floatplay_miny");
        floatplay_maxy = PreferenceUtil.getInt2(context,"floatplay_maxy");
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        if(floatplay_maxx==0) floatplay_maxx = dm.widthPixels;
        if(floatplay_maxy==0) floatplay_maxy = dm.heightPixels;
        topH = (int) (55 * dm.density + 0.5f);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(inAnimation) return false;
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:

                downX = ev.getRawX();
                downY = ev.getRawY();

                // lastX/lastY start here, so when a drag is intercepted, the first ACTION_MOVE in
                // onTouchEvent applies the whole distance since the finger went down.
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                Log.w(TAG, "onInterceptTouchEvent ACTION_DOWN: lastX="+lastX);

                break;
            case MotionEvent.ACTION_MOVE:

                changeX = ev.getRawX() - lastX;
                changeY = ev.getRawY() - lastY;

                // Movement beyond the touch slop in any direction is taken from the children here.
                // Smaller moves are left to the default interception.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(changeX) > touchSlop || Math.abs(changeY) > touchSlop) {
                    return true;
                } else {
                    return super.onInterceptTouchEvent(ev);
                }

        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(inAnimation) return super.dispatchTouchEvent(ev);
        // Touches whose view-local y falls inside the top strip are copied, moved to raw screen
        // coordinates, dispatched to the top activity and then recycled. The original event still
        // goes through normal dispatch afterwards.
        if((int)ev.getY()<topH){
            Activity activity = ActivityRegistry.getTopActivity();
            if(activity!=null){
                MotionEvent e=MotionEvent.obtain(ev);
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                e.setLocation(rawX, rawY);
                activity.dispatchTouchEvent(e);
                e.recycle();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                changeX = ev.getRawX() - lastX;
                changeY = ev.getRawY() - lastY;

                // The layout params are cached on first use and cast to
                // WindowManager.LayoutParams, so this view must be attached through WindowManager.
                if (mLayoutParams == null) {
                    mLayoutParams = (WindowManager.LayoutParams) getLayoutParams();
                }
                // Each move adds the pointer delta to the window position, and lastX/lastY then
                // advance so the same distance is never applied twice.
                newX = (int) (mLayoutParams.x + changeX);
                newY = (int) (mLayoutParams.y + changeY);

                updateXY(newX, newY);

                lastX = ev.getRawX();
                lastY = ev.getRawY();
                moved = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The edge slide starts only after a real drag; a plain tap still saves the
                // snapped position.
                if(moved){
                    startSideAnimation();
                }
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                savePosition();
                break;

        }
        return super.onTouchEvent(ev);
    }

    /**
     * Clamps before writing. With maxx 1080 and width 200, x 950 becomes 880 and x -20 becomes 0.
     */
    private void updateXY(int x, int y) {

        if (x < floatplay_minx) {
            x = floatplay_minx;
        } else if (x + getWidth() > floatplay_maxx) {
            x = floatplay_maxx - getWidth();
        }

        if (y < floatplay_miny) {
            y = floatplay_miny;
        } else if (y + getHeight() > floatplay_maxy) {
            y = floatplay_maxy - getHeight();
        }

        mLayoutParams.x = x;
        mLayoutParams.y = y;
        windowManager.updateViewLayout(this, mLayoutParams);
    }

    private void savePosition() {

        if (mLayoutParams != null) {
            int x = mLayoutParams.x ;
            int y = mLayoutParams.y;
            int width = getWidth();

            // Saves the edge the panel will slide to, not the current x, while y is stored
            // unchanged. With maxx 1080 and width 200, x 500 has its centre at 600, past 540, so
            // 880 is stored.
            x = (x + width/2)>(floatplay_maxx/2)? floatplay_maxx - getWidth() : 0;

            PreferenceUtil.putInt2(getContext(),"floatplay_x",x);
            PreferenceUtil.putInt2(getContext(),"floatplay_y",y);
        }

    }

    public void startSideAnimation() {

        if (mLayoutParams == null) {
            return;
        }

        int x = 0;
        int width = getWidth();
        // x here is a distance to travel, not a position. From x 500 with width 200 and maxx 1080
        // it is 1080-200-500 = 380, and the animator adds 0..380 to moveoldx.
        x = (mLayoutParams.x + width/2)>(floatplay_maxx/2)? floatplay_maxx - getWidth() - mLayoutParams.x : 0- mLayoutParams.x;

        sideValueAnimator = ValueAnimator.ofInt(0, x);
        moveoldx = mLayoutParams.x;
        sideValueAnimator.addUpdateListener(animatorUpdateListener);
        sideValueAnimator.addListener(animatorListener);
        // Duration scales with distance, 1200 ms for a full screen width. 380 px on a 1080 px
        // width gives 456000/1080 = 422 ms after integer division.
        int duration = 1200 * Math.abs(x) / floatplay_maxx;
        sideValueAnimator.setDuration(duration);
        inAnimation = true;
        if (!sideValueAnimator.isRunning()) {
            sideValueAnimator.start();//动画开始
        }

    }


    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            inAnimation = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            inAnimation = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            //得到属性值
            Integer value = (Integer) animation.getAnimatedValue();
            mLayoutParams.x = moveoldx + value;
            windowManager.updateViewLayout(FloatPlayView.this, mLayoutParams);
        }
    };



}
