/*
 * Presents a bottom-anchored dialog listing text options taken from a list of PopMenuItem, with an
 * optional cancel row, and reports the choice to a listener as a JSON object. show() builds the
 * dialog and its views on the first call and only re-shows it afterwards, so setIsTurnOff and
 * setCancelColor take effect only if called before the first show. Each option click passes the
 * row's displayed text to doWhenBtnClick, which packs the menu type, the string from setExtraStr
 * and that text, hands them to the listener, then dismisses. Cancel hands the listener null
 * instead.
 */
package org.lanvavo.dingwork.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.PopMenuItem;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.BaseRequest;

public class MenuAttendanceBottomView extends BaseRequest {

    private Activity mContext;
    private LinearLayout shareContentLayout;
    /**
     * Created by the first show(); dissmiss() dereferences it, so it may only be called after
     * show() has run.
     */
    private AlertDialog dlg = null;
    private OnShareBtnClickListener shareBtnClickListener;
    /**
     * Echoed as the "type" field of every result object, separate from the clicked row's text.
     */
    private String type = "";
    /**
     * When true, both click handlers return without notifying the listener or dismissing.
     */
    private boolean isShareMenumDissing = false;
    /**
     * "on" shows the cancel row, "off" hides it, and any other value leaves the layout's own
     * visibility.
     */
    private String isTurnOff = "on";
    private LinearLayout optionLayout;
    /**
     * Order decides placement: the first entry goes to the "delete" row, the last to the "stop"
     * row, and those between to rows inserted in the middle container.
     */
    private ArrayList<PopMenuItem> typelist = new ArrayList<>();
    /**
     * Zero keeps the cancel text color from the layout.
     */
    private int cancelColor = 0;
    /**
     * Sent as the "extra" field of each option result.
     */
    private String number;
    private ViewGroup mViewGroup;

    public MenuAttendanceBottomView(Activity context,
                           String type,
                           ArrayList<PopMenuItem> typelist) {
        this.mContext = context;
        this.type = type;
        this.typelist = typelist;
    }

    /**
     * Receives a JSON object with type, extra and typeTxt for an option click, or null for a
     * cancel click.
     */
    public interface OnShareBtnClickListener {

        void onShareBtnCLick(JSONObject res);
    }

    public void setIsTurnOff(String on) {
        isTurnOff = on;
    }

    public void setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
    }

    public void show() {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCustomTitle(null);
            // The dialog is shown before its window is configured so AlertDialog builds its own
            // content first, which the custom view then replaces at the end of this block.
            dlg.show();
            Window window = dlg.getWindow();
            window.setGravity(Gravity.BOTTOM);
            Display display = mContext.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            // Display width in pixels, so the sheet spans the full screen width.
            lp.width = display.getWidth();
            dlg.getWindow().setAttributes(lp);
            window.setWindowAnimations(R.style.dialog_style);

            LayoutInflater inflater = LayoutInflater.from(mContext);
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.menu_attendance_bottom_dialog, null);
            shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
            optionLayout = (LinearLayout) mViewGroup.findViewById(R.id.option_layout);
            TextView delete = (TextView) mViewGroup.findViewById(R.id.delete);
            TextView stop = (TextView) mViewGroup.findViewById(R.id.stop);
            TextView cancel = (TextView) mViewGroup.findViewById(R.id.cancel);
            View middle_line = mViewGroup.findViewById(R.id.middle_line);

            delete.setOnClickListener(optionTextClickListener());
            stop.setOnClickListener(optionTextClickListener());
            cancel.setOnClickListener(cancelClickListener());

            // With two items, item 0 fills delete and item 1 fills stop. With one, stop and its
            // divider are hidden and delete gets the full rounded background. With more than two,
            // the middle rows are added too. An empty list leaves the layout's default texts.
            if (typelist.size() == 2) {
                stop.setVisibility(View.VISIBLE);
                stop.setText(typelist.get(1).getText());
                if (!isNull(typelist.get(1).getColor())) {
                    // Color strings go through Color.parseColor, which accepts forms such as
                    // "#FF0000" and throws IllegalArgumentException for a string it cannot parse.
                    stop.setTextColor(Color.parseColor(typelist.get(1).getColor()));
                }
                delete.setText(typelist.get(0).getText());
                if (!isNull(typelist.get(0).getColor())) {
                    delete.setTextColor(Color.parseColor(typelist.get(0).getColor()));
                }
            } else if (typelist.size() == 1) {
                stop.setVisibility(View.GONE);
                middle_line.setVisibility(View.GONE);
                delete.setBackgroundResource(R.drawable.bg_menu_all_attendance);
                delete.setText(typelist.get(0).getText());
                if (!isNull(typelist.get(0).getColor())) {
                    delete.setTextColor(Color.parseColor(typelist.get(0).getColor()));
                }
            } else if (typelist.size() > 2) {
                delete.setText(typelist.get(0).getText());
                if (!isNull(typelist.get(0).getColor())) {
                    delete.setTextColor(Color.parseColor(typelist.get(0).getColor()));
                }
                stop.setVisibility(View.VISIBLE);
                stop.setText(typelist.get(typelist.size() - 1).getText());
                if (!isNull(typelist.get(typelist.size() - 1).getColor())) {
                    stop.setTextColor(Color.parseColor(typelist.get(typelist.size() - 1).getColor()));
                }
                LinearLayout middle_container = (LinearLayout) mViewGroup.findViewById(R.id.middle_container);
                // Covers indices 1 to size-2. With 4 items it adds rows for items 1 and 2, each
                // followed by a 1-px divider, while item 3 went to stop.
                for (int i = 1; i < typelist.size() - 1; i++) {
                    TextView textView = (TextView) LayoutInflater.from(mContext)
                            .inflate(R.layout.layout_bottom_menu_middle, null);
                    textView.setText(typelist.get(i).getText());
                    if (!isNull(typelist.get(i).getColor())) {
                        textView.setTextColor(Color.parseColor(typelist.get(i).getColor()));
                    }

                    textView.setBackgroundResource(R.drawable.bg_menu_middle_attendance);

                    textView.setOnClickListener(optionTextClickListener());
                    // Reuses the stop row's layout params, so middle rows are sized like the stop
                    // row.
                    middle_container.addView(textView, stop.getLayoutParams());


                    // Full-width 1-px divider inset 10 dp on each side, converted to pixels for
                    // this context.
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    /** 设置分割线的高度 ,单位是px*/
                    mParams.height = 1;
                    /** 设置分割线的左右margin*/
                    mParams.setMargins(BaseUtil.dip2px(mContext, 10), 0, BaseUtil.dip2px(mContext, 10), 0);

                    View deviderView = new View(mContext);
                    deviderView.setBackgroundColor(mContext.getResources().getColor(R.color.grayE6));
                    middle_container.addView(deviderView, mParams);
                }

            }
            if (isTurnOff.equals("on")) {
                if (cancelColor != 0) {
                    cancel.setTextColor(cancelColor);
                }
                cancel.setVisibility(View.VISIBLE);
            } else if (isTurnOff.equals("off")) {
                cancel.setVisibility(View.GONE);
            }
            // Installs the inflated tree as the window content, replacing the dialog's default
            // layout.
            window.setContentView(mViewGroup);
        } else {
            // Later calls re-show the same dialog, so views built from the list and settings at
            // the first show are kept.
            dlg.show();
        }
    }

    /**
     * A fresh listener for each row. The result carries the row's displayed text, not its index,
     * so rows are told apart only by their text.
     */
    private View.OnClickListener optionTextClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                doWhenBtnClick(textView.getText().toString());
            }
        };
    }

    private View.OnClickListener cancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShareMenumDissing) {
                    return;
                }
                if (shareBtnClickListener != null) {
                    // Null tells the listener that cancel was pressed rather than an option.
                    shareBtnClickListener.onShareBtnCLick(null);
                }
                dissmiss();
            }
        };
    }

    private void doWhenBtnClick(String type) {
        if (isShareMenumDissing) {
            return;
        }
        JSONObject res = new JSONObject();
        try {
            res.put("type", this.type);
            // If setExtraStr was never called, number is null and org.json's put removes the
            // "extra" key instead of storing it.
            res.put("extra", number);
            res.put("typeTxt", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (shareBtnClickListener != null) {
            shareBtnClickListener.onShareBtnCLick(res);
        }
        dissmiss();
    }

    /**
     * On the first call it builds and shows the dialog, then slides the content in with top_in2
     * followed by a 500 ms translationY settle from 5 px to 0. Later calls only re-show, with no
     * animation.
     */
    public void showAnimation() {
        if (dlg != null) {
            dlg.show();
            return;
        }
        show();
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.top_in2);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(shareContentLayout, "translationY",
                        new float[]{5f, 0});
                animator.setDuration(500);
                animator.start();
            }
        });
        // setAnimation rather than startAnimation, so the animation begins on the view's next
        // drawn frame, after the dialog content is laid out.
        shareContentLayout.setAnimation(animation);
    }

    /**
     * Dismisses with no exit animation of its own, and needs show() to have created dlg first.
     */
    public void dissmiss() {
        popmenuAnimationDissmiss();
    }

    private void popmenuAnimationDissmiss() {
        dlg.dismiss();
    }

    public void setOnShareBtnClickListener(OnShareBtnClickListener onShareBtnClickListener) {
        this.shareBtnClickListener = onShareBtnClickListener;
    }

    public boolean isShowing() {
        // False before the first show as well as after a dismiss.
        return dlg != null && dlg.isShowing();
    }

    public void setExtraStr(String extra) {
        this.number = extra;
    }

}
