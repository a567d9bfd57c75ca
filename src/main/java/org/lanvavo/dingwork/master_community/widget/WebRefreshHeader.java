/*
 * Pull-down refresh header that swaps between an arrow with a text label and a progress bar as the
 * refresh layout reports state changes. On each transition onStateChanged updates the views. While
 * pulling, the arrow is turned back to its rest angle with "下拉刷新" (pull to refresh). Past the
 * release point, the arrow flips 180 degrees with "释放刷新" (release to refresh). During Refreshing,
 * both are hidden in favour of the spinner. onFinish then shows the finished text, and the two
 * rotations are built once and reused for every pull.
 */
package org.lanvavo.dingwork.master_community.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.UIUtils;

/**
 * 支持拖动的刷新控件
 */
public class WebRefreshHeader extends LinearLayout implements RefreshHeader {
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Both flips keep their end angle (fill after), so the arrow stays turned until the other
     * animation runs.
     */
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    private final int ROTATE_ANIM_DURATION = 180;
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    public WebRefreshHeader(Context context) {
        this(context,null);
    }

    public WebRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WebRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // Inflates the header layout straight into this LinearLayout, so the arrow, text and
        // progress bar looked up below are its children.
        View view = inflate(context, R.layout.refresh_web_header, this);
        imageView = (ImageView) view.findViewById(R.id.refresh_arrow);
        textView = (TextView) view.findViewById(R.id.refresh_textview);
        progressBar = (ProgressBar) view.findViewById(R.id.refresh_progressbar);
        initAnimation();
        // Keeps the header at least 60 dp tall, converted to pixels by UIUtils.dip2Px.
        setMinimumHeight(UIUtils.dip2Px(60));
    }

    private void initAnimation() {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5F on each axis turns the arrow about
        // its own centre; this one goes from 0 to -180 degrees.
        mRotateUpAnim = new RotateAnimation(0.0F, -180.0F,
                1, 0.5F,
                1, 0.5F);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0F, 0.0F,
                1, 0.5F,
                1, 0.5F);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        imageView.clearAnimation();
        progressBar.setVisibility(GONE);
        imageView.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        textView.setText("刷新完成");
        // Returned to the refresh layout as a delay in milliseconds; "刷新完成" (refresh finished)
        // stays shown for these 400 ms before the header closes.
        return 400;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States not listed below fall through and leave the views as they are; onFinish sets the
        // look at the end of a refresh.
        switch (newState) {
            // None and PullDownToRefresh share this branch, turning the arrow from -180 back to
            // its rest angle of 0.
            case None:
            case PullDownToRefresh:
                imageView.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                imageView.setImageResource(R.drawable.refresh_new_arrow2);
                textView.setText("下拉刷新");
                imageView.startAnimation(mRotateDownAnim);
                break;
            case Refreshing:
                // The arrow's held rotation is cleared before it is hidden, leaving only the
                // spinner visible.
                imageView.clearAnimation();
                imageView.setVisibility(GONE);
                textView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case ReleaseToRefresh:
                imageView.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                imageView.setImageResource(R.drawable.refresh_new_arrow2);
                // Flips the arrow to -180 degrees, where fill-after holds it until the state
                // returns to pulling.
                imageView.startAnimation(mRotateUpAnim);
                textView.setText("释放刷新");
                break;
        }
    }

    @Override
    public void onGetMessage(String message) {

    }
}
