/*
 * Shows a centered confirm/cancel prompt that can also name a file, and opens itself from the
 * constructor. Each button first notifies the listener, if one is set, and then dismisses, so
 * every button press closes the dialog, while touches outside it are ignored. The message, button
 * labels and their colors can be changed later through the setters, which act on views found once
 * in the constructor.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/**
 * 网盘警告提示框
 */
public class CloudDiskWarnDialog {

    private Context context;

    private Dialog dialog;
    private TextView content;
    private TextView fileName;
    private TextView cancel;
    private TextView confirm;

    private OnDialogClickListener onDialogClickListener;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public CloudDiskWarnDialog(Context context, String fileName) {
        this.context = context;

        dialog = new Dialog(this.context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_cloud_disk_warn);
        content = (TextView) dialog.findViewById(R.id.content);
        // The constructor parameter fileName shadows this field, so the view must be reached
        // through this.fileName here and below.
        this.fileName = (TextView) dialog.findViewById(R.id.fileName);
        cancel = (TextView) dialog.findViewById(R.id.cancel);
        confirm = (TextView) dialog.findViewById(R.id.confirm);

        // A null or empty name hides the file-name line entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(fileName)){
            this.fileName.setVisibility(View.GONE);
        }else {
            this.fileName.setVisibility(View.VISIBLE);
            this.fileName.setText(fileName);
        }


        // Confirm notifies before dismissing, so the listener runs while the dialog is still
        // showing; cancel keeps the same order.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null){
                    onDialogClickListener.dialogClickConfirmListener();
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null){
                    onDialogClickListener.dialogClickCloseListener();
                }
                dismiss();
            }
        });
        show();
    }

    /**
     * 弹出对话框
     */
    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the gravity call changes placement; the attributes are written back as read.
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        // Outside touches are disabled so a button makes the choice; the back key is not disabled
        // here.
        dialog.setCanceledOnTouchOutside(false);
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
        // color is a color resource id; this and the other color setters resolve it with
        // ContextCompat against the stored context.
        content.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * 设置cancel字体内容
     *
     * @param text
     */
    public void setCancelText(String text) {
        cancel.setText(text);
    }

    /**
     * 设置cancel字体颜色
     *
     * @param color
     */
    public void setCancelColor(int color) {
        cancel.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * 设置confirm字体内容
     *
     * @param text
     */
    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    /**
     * 设置confirm字体颜色
     *
     * @param color
     */
    public void setConfirmColor(int color) {
        confirm.setTextColor(ContextCompat.getColor(context, color));
    }


    /**
     * 点击事件监听
     *
     * @param onDialogClickListener
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
        this.onDialogClickListener = onDialogClickListener;
    }
    /**
     * Both callbacks are invoked only from the two button handlers, so closing with the back key
     * calls neither.
     */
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
