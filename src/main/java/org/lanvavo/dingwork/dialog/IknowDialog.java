/*
 * A centered acknowledgement dialog with up to two lines of text and a single confirm button,
 * shown immediately by the constructor. The constructor writes titleStr into the content view and
 * contentStr into content1, hiding each one whose string is null or empty. It leaves the title
 * view with its layout text until setTitle is called. Pressing the confirm button reports
 * dialogClickKnowListener and dismisses; outside touches do not close it. The setters restyle the
 * views afterwards, and the color setters take color resource ids rather than color values.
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
 * 确认提示框
 * */
public class IknowDialog {
    TextView title;
    TextView content;
    TextView content1;
    TextView iknowTv;

    Context context;
    Dialog dialog;


    public IknowDialog(Context context, String titleStr, String contentStr) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_i_know);
        title = (TextView) dialog.findViewById(R.id.title);
        content = (TextView) dialog.findViewById(R.id.content);
        content1 = (TextView) dialog.findViewById(R.id.content1);
        iknowTv = (TextView) dialog.findViewById(R.id.iknowTv);

        // Null and zero-length strings both hide the view with GONE, which also frees its layout
        // space.
        if (TextUtils.isEmpty(titleStr)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(titleStr);
        }

        if (TextUtils.isEmpty(contentStr)) {
            content1.setVisibility(View.GONE);
        } else {
            content1.setVisibility(View.VISIBLE);
            content1.setText(contentStr);
        }

        iknowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickKnowListener();
                }
                dismiss();
            }
        });

        show();
    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);//设置居中显示
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void setTitleColor(int id) {
        title.setTextColor(ContextCompat.getColor(context, id));
    }

    /**
     * Only changes the text: if the constructor hid content because titleStr was empty, the new
     * text stays invisible.
     */
    public void setContent(String str) {
        content.setText(str);
    }

    /**
     * The id is resolved through ContextCompat.getColor against the stored context, so pass an
     * R.color id.
     */
    public void setContentColor(int id) {
        content.setTextColor(ContextCompat.getColor(context, id));
    }

    public void setConfirmText(String str) {
        iknowTv.setText(str);
    }

    public void setConfirmColor(int id) {
        iknowTv.setTextColor(ContextCompat.getColor(context, id));
    }


    OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(
            OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {

        /**
         * 知道了事件
         */
        void dialogClickKnowListener();

    }
}
