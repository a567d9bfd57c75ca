/*
 * A full-width popup lets the user choose an export target, where 1 means email and 2 means the
 * disk option, both for the initial highlight and for the callback. The constructor inflates the
 * layout and sets size, animation and touch behavior. Then initView marks the preselected row and
 * initListener wires the clicks; initView must run first because initListener uses the views it
 * looks up. Picking a row only reports its code through OnClickPopupWindowItemListener and leaves
 * the popup open, while tapping the root layout dismisses it.
 */
package org.lanvavo.dingwork.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.UIUtils;

public class ExportSelectWherePop extends PopupWindow {
    TextView dingDiskTv;
    TextView emailTv;
    LinearLayout rootview1;
    Context mContext;
    private LayoutInflater mInflater;
    private View mContentView;

    ExportSelectWherePop popupWindow;
    /**
     * Preselected code taken from the constructor's source argument. A value of 2 or 1 highlights
     * a row; any other value leaves both rows in their layout default state.
     */
    int selectedPosition = 2;//默认钉盘

    public ExportSelectWherePop(final Context mContext, int source) {
        super(mContext);
        this.mContext = mContext;
        // Self reference so the anonymous click listener in initListener can dismiss this popup.
        this.popupWindow = this;
        this.selectedPosition = source;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mInflater.inflate(R.layout.select_export_to_where, null);

        setContentView(mContentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(UIUtils.dip2Px(110));
        // 设置弹出窗体的动画和背景，并使其可点击
        this.setAnimationStyle(R.style.PopupWindowAlpha);
        this.setBackgroundDrawable(UIUtils.getResources().getDrawable(
                R.drawable.transparent_background));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // Returning true for ACTION_OUTSIDE consumes that event before the popup's own handling
        // sees it. All other events return false and pass through.
        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        initView();
        initListener();

    }

    @Override
    public void showAsDropDown(View parent) {

        // From API 24 the fixed 110dp height is replaced by the space below the anchor. For
        // example, on a 1920px-tall screen with an anchor whose visible bottom is at 300px, the
        // height becomes 1620px. Lower APIs keep the constructor's height.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            // 获取控件在屏幕中的可见区域
            parent.getGlobalVisibleRect(rect);
            int h = parent.getResources().getDisplayMetrics().heightPixels
                    - rect.bottom;
            // 设置其高度为屏幕高度减去控件底部的位置
            this.setHeight(h);
        }

        super.showAsDropDown(parent);
    }

    /**
     * Null until it is set; both row listeners check for null, so clicks before registration are
     * ignored.
     */
    OnClickPopupWindowItemListener onClickPopupWindowItemListener;

    public void setOnClickPopupWindowItemListener(
            OnClickPopupWindowItemListener onClickPopupWindowItemListener) {
        this.onClickPopupWindowItemListener = onClickPopupWindowItemListener;
    }

    public interface OnClickPopupWindowItemListener {
        /**
         * 点击回调
         *
         * @param where 1 邮箱；2 钉盘
         */
        void onClickPopupWindowItem(int where);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        dingDiskTv = (TextView) mContentView.findViewById(R.id.dingDiskTv);
        emailTv = (TextView) mContentView.findViewById(R.id.emailTv);
        rootview1 = (LinearLayout) mContentView.findViewById(R.id.rootview1);

		/* 根据传入的位置设置选中项 */
        if (selectedPosition == 2) {
            emailTv.setSelected(false);
            dingDiskTv.setSelected(true);
        } else if (selectedPosition == 1) {
            dingDiskTv.setSelected(false);
            emailTv.setSelected(true);
        }

    }

    /**
     * 设置监听器
     */
    private void initListener() {

        dingDiskTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onClickPopupWindowItemListener != null) {
                    onClickPopupWindowItemListener.onClickPopupWindowItem(2);
                }
            }
        });

        emailTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onClickPopupWindowItemListener != null) {
                    onClickPopupWindowItemListener.onClickPopupWindowItem(1);
                }
            }
        });

        rootview1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    class ViewHolder {
        TextView tv;
    }
}
