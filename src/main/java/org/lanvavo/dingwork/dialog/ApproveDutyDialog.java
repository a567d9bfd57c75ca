/*
 * Wraps an Android Dialog built from a fixed layout and style, so callers get a centered message
 * box from one constructor call. The constructor inflates the layout, finds the content TextView,
 * optionally sets its text and shows the dialog at once, so callers need not call show themselves.
 * hide, dismiss and the setters then all act on that same Dialog instance.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/**
 * 普通的一个选择弹出框
 */
public class ApproveDutyDialog {

    /**
     * Created once in the constructor and used directly by every method, so each method relies on
     * construction having completed.
     */
    private Dialog dialog;

    private Context context;
    private TextView content;

    private OnDialogClickListener onDialogClickListener;

    /**
     * 构造器
     *
     * @param context 上下文
     * @param title   显示的内容
     */
    public ApproveDutyDialog(Context context, String title) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_approve_zhize);
        content = (TextView) dialog.findViewById(R.id.content);

        // A null title keeps whatever text the layout defines for the content view.
        if (title != null) {
            content.setText(title);
        }
        show();
    }

    /**
     * 弹出对话框
     */
    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the gravity call changes placement; the attributes object is written back as it was
        // read.
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * 使对话框消失
     */
    public void hide() {
        dialog.hide();
    }

    /**
     * 取消对话框
     */
    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * 设置显示的内容
     *
     * @param text
     */
    public void setContent(String text) {
        content.setText(text);
    }

    /**
     * 设置content字体颜色
     *
     * @param color
     */
    public void setContentColor(int color) {
        // color is a color resource id, not a raw ARGB value; ContextCompat resolves it against
        // the context stored by the constructor.
        content.setTextColor(ContextCompat.getColor(context, color));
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

        /**
         * dialog点击确认事件
         */
        void dialogClickConfirmListener();
    }
}
