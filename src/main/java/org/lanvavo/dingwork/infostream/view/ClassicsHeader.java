/*
 * A pull-to-refresh header built in code: a horizontal row with a hidden spinner and a grey label.
 * onStateChanged swaps the label text and spinner visibility as the pull moves through its states.
 * onFinish hides the spinner and shows either a message stored by onGetMessage or a success or
 * failure text. The message is used once and then cleared, so a later finish falls back to the
 * default text.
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

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 下拉刷新的头部：按状态显示“下拉刷新”“释放刷新”、刷新中的转圈和文字，刷新结束后显示“刷新完成”
 * 或刷新返回的消息。三段文字可以在构造时指定。
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {
    /**
     * Defaults for the three state labels; the four-string constructor replaces them.
     */
    private String pullText = "下拉刷新";
    private String refreshingText = "正在刷新";
    private String releaseText = "释放刷新";
    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * Set by onGetMessage; the next onFinish shows it and clears it.
     */
    private String message;

    public ClassicsHeader(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * The delegated constructor has already shown the default pull text, so the label is reset to
     * the new pullText here.
     */
    public ClassicsHeader(Context context, String pullText, String refreshingText, String releaseText) {
        this(context, (AttributeSet) null);
        this.pullText = pullText;
        this.refreshingText = refreshingText;
        this.releaseText = releaseText;
        textView.setText(pullText);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // Sizes are dp times density: at density 3, the minimum height is 180 px and the spinner
        // is 60 px.
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (60 * density));
        progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = (int) (8 * density);
        addView(progressBar, lp);
        // The spinner starts hidden; only the Refreshing state shows it.
        progressBar.setVisibility(GONE);
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(pullText);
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
        // Only the first color is used, as the background; an empty array changes nothing.
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    }

    /**
     * Drag progress is ignored; all feedback comes from onStateChanged and onFinish.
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

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        progressBar.setVisibility(GONE);
        // A message from onGetMessage wins over the default text and is cleared, so it shows for
        // this finish only.
        if (message != null) {
            textView.setText(message);
            message = null;
        } else {
            textView.setText(success ? "刷新完成" : "刷新失败");
        }
        return 400;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is off, so onHorizontalDrag does nothing.
        return false;
    }

    /**
     * Only stores the message; nothing shows until onFinish.
     */
    @Override
    public void onGetMessage(String message) {
        this.message = message;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None resets the label to the pull text, which also covers the return after a finish.
        // States not listed leave the label as it is, so the text set by onFinish stays until the
        // state goes back to None.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                progressBar.setVisibility(GONE);
                textView.setText(pullText);
                break;
            case ReleaseToRefresh:
                progressBar.setVisibility(GONE);
                textView.setText(releaseText);
                break;
            case Refreshing:
                progressBar.setVisibility(VISIBLE);
                textView.setText(refreshingText);
                break;
            default:
                break;
        }
    }
}
