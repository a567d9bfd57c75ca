/*
 * Pops up a centered notice with a title and a score string, shows it from the constructor and
 * closes it automatically after three seconds. Outside touches are ignored for the first second;
 * after that, touching outside also closes it. The timers are posted on the dialog's own views, so
 * they run on the UI thread.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

public class CourseScoreDialog {

    private Context context;
    private Dialog dialog;
    private TextView title;
    private TextView scoreNum;
    private LinearLayout layout;
    private OnDialogClickListener onDialogClickListener;

    /**
     * @param context  上下文
     * @param titleStr 题目
     */
    public CourseScoreDialog(Context context, String titleStr, String scoreStr) {
        // The context must be an Activity, because the auto-close check casts it to one.
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_course_score);
        title = (TextView) dialog.findViewById(R.id.title);
        layout = (LinearLayout) dialog.findViewById(R.id.layout);
        scoreNum = (TextView) dialog.findViewById(R.id.scoreNum);
        title.setText(titleStr);
        scoreNum.setText(scoreStr);

        show();
        // The 3000 ms auto-close runs only if the dialog is still showing and the Activity is not
        // destroyed, so an earlier dismissal or a closed screen turns it into a no-op.
        scoreNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && CourseScoreDialog.this.context != null
                        && !((Activity) CourseScoreDialog.this.context).isDestroyed()) {
                    dismiss();
                }
            }
        }, 3000);

    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        // Outside touches start closing the dialog only 1000 ms after show, and each call to show
        // posts this switch again.
        title.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setCanceledOnTouchOutside(true);
            }
        }, 1000);

        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * 点击事件监听
     *
     * @param onDialogClickListener
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        /**
         * dialog点击取消事件
         */
        void dialogClickCloseListener();
    }
}
