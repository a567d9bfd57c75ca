/*
 * Builds the sheet content as a vertical column: a top bar with cancel button, title and confirm
 * button (or a custom top view), an optional divider, the main content from createMainContent
 * stretched to fill the remaining height, and an optional bottom view. createContentView runs on
 * every show, so the top bar and its buttons are rebuilt each time. The title view and the main
 * content are cached and moved from the previous column into the new one. Both buttons first start
 * dismissing the sheet and then call the onCancelClick or onConfirmClick hook for subclasses.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.util.BaseUtil;

/**
 * 可选确定 取消 标题等按钮
 */
public abstract class ButtonPickerView<V extends View> extends BasePickerView<View> {

    /**
     * Replaced with new instances on each show; null before the first show, and not built at all
     * when customTopView is set.
     */
    protected TextView confirmButton, cancelButton;

    protected boolean showDivider = true;
    /**
     * dividerHeight is used directly as a pixel height. topBarHeight, buttonPadding and the
     * content paddings are passed through BaseUtil.dip2px as dp values, and a content padding of
     * zero or less means no padding.
     */
    protected int dividerColor = 0xFFdddddd, dividerHeight = 1, topBarColor = 0xFFFFFFFF,
            topBarHeight = 46, buttonPadding = 15,
            contentPaddingHorizontal = 0, contentPaddingVertical = 0;

    protected boolean showCancel = true;
    /**
     * An empty text leaves the button's text unset; the constructor replaces the cancel and
     * confirm texts with the platform's cancel and OK strings.
     */
    protected CharSequence cancelText = "", confirmText = "", titleText = "";
    /**
     * Each normal/pressed pair is combined into one ColorStateList, so the button changes color
     * while it is pressed.
     */
    protected int cancelTextColor = 0xff888888,
            confirmTextColor = 0xFF2DC4B9,
            titleTextColor = 0XFF555555,
            cancelTextPressedColor = 0xff888888,
            confirmTextPressedColor = 0xFF27C2B6;
    /**
     * Sizes in dip; zero keeps the TextView's default size.
     */
    protected int cancelTextSize = 15, confirmTextSize = 15, titleTextSize = 16;
    protected int backgroundColor = 0xFFFFFFFF;

    /**
     * May be any View set by a subclass; if it is null a centered TextView is built once and
     * reused on later shows.
     */
    protected View titleView;
    protected View bottomView;
    protected View customTopView;
    /**
     * Created through createMainContent only while it is null, so the same content view and its
     * state carry over between shows.
     */
    protected View contentView;

    public ButtonPickerView(Activity activity) {
        super(activity);

        cancelText = activity.getString(android.R.string.cancel);
        confirmText = activity.getString(android.R.string.ok);
    }

    /**
     * Before the first show the color is stored and used when the button is built. Once the button
     * exists, a single plain color with no pressed state is applied to it and confirmTextColor is
     * left unchanged.
     */
    public void setConfirmTextColor(int color) {
        if (confirmButton != null) {
            confirmButton.setTextColor(color);
        } else {
            confirmTextColor = color;
        }
    }

    /**
     * Final so the layout order stays fixed; subclasses change the parts through initView,
     * createMainContent and createBottomView.
     */
    @Override
    protected final View createContentView() {
        LinearLayout llRoot = new LinearLayout(activity);
        llRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llRoot.setBackgroundColor(backgroundColor);
        llRoot.setOrientation(LinearLayout.VERTICAL);
        llRoot.setGravity(Gravity.CENTER);
        llRoot.setPadding(0, 0, 0, 0);
        llRoot.setClipToPadding(false);

        View topView = initView();
        if (topView != null)
            llRoot.addView(topView);
        if (showDivider) {
            View divider = new View(activity);
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
            divider.setBackgroundColor(dividerColor);
            llRoot.addView(divider);
        }

        if (contentView == null) {
            contentView = createMainContent();
        }
        int marginH = 0;
        if (contentPaddingHorizontal > 0)
            marginH = BaseUtil.dip2px(activity, contentPaddingHorizontal);
        int marginV = 0;
        if (contentPaddingVertical > 0)
            marginV = BaseUtil.dip2px(activity, contentPaddingVertical);

        // Applied as padding on the content view itself, the same value on both sides of each
        // axis.
        contentView.setPadding(marginH, marginV, marginH, marginV);
        // The cached view is still a child of the column built on the previous show; it is
        // detached first, since addView throws for a view that already has a parent.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null)
            parent.removeView(contentView);
        // A height of 0 with weight 1 gives the content whatever height is left after the top bar,
        // divider and bottom view.
        llRoot.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        View bottomView = createBottomView();
        if (bottomView != null)
            llRoot.addView(bottomView);
        return llRoot;
    }

    /**
     * A custom top view is returned as it is, and no cancel or confirm buttons are created in that
     * case.
     */
    protected View initView() {
        if (customTopView != null) {
            return customTopView;
        }

        RelativeLayout topView = new RelativeLayout(activity);
        int height = BaseUtil.dip2px(activity, topBarHeight);
        topView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        topView.setBackgroundColor(topBarColor);
        topView.setGravity(Gravity.CENTER_VERTICAL);

        cancelButton = new TextView(activity);
        // GONE removes the button from the layout; the title stays centered because it is centered
        // on the parent rather than placed next to the button.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams cancelButton_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancelButton_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        cancelButton_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cancelButton.setLayoutParams(cancelButton_lp);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setGravity(Gravity.CENTER);
        int padding = BaseUtil.dip2px(activity, buttonPadding);
        cancelButton.setPadding(padding, 0, padding, 0);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        ColorStateList colorStateList = BaseUtil.toColorStateList(cancelTextColor, cancelTextPressedColor);
        cancelButton.setTextColor(colorStateList);
        if (cancelTextSize != 0) {
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelTextSize);
        }

        // dismiss only starts the out animation, so onCancelClick runs while the sheet is still
        // animating away.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCancelClick();
            }
        });
        topView.addView(cancelButton);

        // titleText, titleTextColor and titleTextSize are read only when the TextView is first
        // built here; on later shows the existing title view is reused as it is.
        if (titleView == null) {
            titleView = new TextView(activity);
            RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            title_lp.leftMargin = title_lp.rightMargin = BaseUtil.dip2px(activity, buttonPadding);
            title_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            title_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            titleView.setLayoutParams(title_lp);
            ((TextView) titleView).setGravity(Gravity.CENTER);
            if (!TextUtils.isEmpty(titleText)) {
                ((TextView) titleView).setText(titleText);
            }
            ((TextView) titleView).setTextColor(titleTextColor);
            if (titleTextSize != 0) {
                ((TextView) titleView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
            }
        }
        // The reused title view is detached from the previous show's top bar before it is added to
        // the new one.
        ViewGroup titleParent = (ViewGroup) titleView.getParent();
        if (titleParent != null)
            titleParent.removeView(titleView);
        topView.addView(titleView);

        confirmButton = new TextView(activity);
        RelativeLayout.LayoutParams confirmButton_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmButton_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        confirmButton_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        confirmButton.setLayoutParams(confirmButton_lp);
        confirmButton.setBackgroundColor(Color.TRANSPARENT);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setPadding(padding, 0, padding, 0);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setTextColor(BaseUtil.toColorStateList(confirmTextColor, confirmTextPressedColor));
        if (confirmTextSize != 0) {
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, confirmTextSize);
        }

        // As with cancel, the sheet starts closing before onConfirmClick runs.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirmClick();
            }
        });
        topView.addView(confirmButton);

        return topView;
    }

    /**
     * Returns the bottomView field, or null when no bottom view has been set, in which case
     * nothing is added under the content.
     */
    protected View createBottomView() {
        if (bottomView != null) {
            return bottomView;
        }
        return null;
    }

    /**
     * Called only while contentView is null, normally on the first show.
     */
    protected abstract V createMainContent();

    /**
     * 确认按钮被点击
     */
    protected void onConfirmClick() {
    }

    /**
     * 取消按钮被点击
     */
    protected void onCancelClick() {
    }
}
