/*
 * A load-more footer built in code that mirrors ClassicsHeader but uses fixed labels: a hidden
 * spinner and a grey label in a horizontal row. onStateChanged switches the label and spinner
 * through pull, release and loading. onFinish hides the spinner and shows a success or failure
 * text. Unlike the header it stores no message, so the result text depends only on success.
 */
package org.lanvavo.dingwork.infostream.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 上拉加载更多的底部：“上拉加载更多”“释放加载”、加载中的转圈和“正在加载”，结束后显示“加载完成”
 */
public class CustomFooter extends LinearLayout implements RefreshFooter {
    private final ProgressBar progressBar;
    private final TextView textView;

    public CustomFooter(Context context) {
        this(context, null);
    }

    public CustomFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp times density: at density 2, the minimum height is 100 px and the spinner
        // is 36 px.
        setMinimumHeight((int) (50 * density));
        progressBar = new ProgressBar(context);
        int size = (int) (18 * density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = (int) (8 * density);
        addView(progressBar, lp);
        // Hidden until the Loading state.
        progressBar.setVisibility(GONE);
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Same text as the None and PullUpToLoad states, so a new footer matches its idle state.
        textView.setText("上拉加载更多");
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Only the first color is applied, as the background; no colors leaves it unchanged.
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    }

    /**
     * Drag progress is ignored; the text changes only on state changes and in onFinish.
     */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight) {
    }

    /**
     * Returns 300, less than the header's 400, as the finish duration in milliseconds.
     */
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(GONE);
        textView.setText(success ? "加载完成" : "加载失败");
        return 300;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is not supported, so onHorizontalDrag stays empty.
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None and PullUpToLoad both show the idle text. States not listed keep the current label,
        // so the onFinish result stays until the state returns to None.
        switch (newState) {
            case None:
            case PullUpToLoad:
                progressBar.setVisibility(GONE);
                textView.setText("上拉加载更多");
                break;
            case ReleaseToLoad:
                progressBar.setVisibility(GONE);
                textView.setText("释放加载");
                break;
            case Loading:
                progressBar.setVisibility(VISIBLE);
                textView.setText("正在加载");
                break;
            default:
                break;
        }
    }
}
