/*
 * Shows a centred new-user guide popup from a fixed layout as soon as it is constructed. The
 * picture itself is the action target and sits next to a close image. Each tap reports to the
 * optional OnDialogClickListener and then dismisses the dialog. The listener is read at tap time,
 * so it can be set after the constructor returns.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.view.RoundImageView;

/**
 * 新用户引导弹窗
 */
public class NewUserGuideDialog {
    Context context;
    Dialog dialog;

    RoundImageView pic;//广告图

    ImageView close;//关闭


    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    OnDialogClickListener onDialogClickListener;
    public interface OnDialogClickListener{
        public void dialogClickPicListener();
        public void dialogClickCloseListener();
    }



    public NewUserGuideDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_new_user_guide);
        pic= (RoundImageView) dialog.findViewById(R.id.pic);
        close= (ImageView) dialog.findViewById(R.id.close);



        // A tap anywhere on the picture counts as the positive action.
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing listener only skips the callback; the dialog is still dismissed.
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickPicListener();
                }
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickCloseListener();
                }
                dismiss();
            }
        });

        // The constructor displays the dialog, so callers need no separate show() call.
        show();
    }

    public void show() {
        Window window = dialog.getWindow();
        // The attributes are written back unchanged and only the gravity is set, so the size comes
        // from the dialog_push style and the layout.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        // An outside tap does nothing. The back key still cancels the dialog without calling
        // either callback, because setCancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
