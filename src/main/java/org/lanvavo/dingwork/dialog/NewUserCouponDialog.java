/*
 * Shows a centred, full-screen-width coupon popup the moment it is constructed. It offers a
 * use-now image and a close image. Each tap first notifies the optional OnDialogClickListener and
 * then dismisses the dialog. The listener field is read at tap time, so a listener set right after
 * the constructor returns still receives the taps.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.schoolCollege.view.RoundImageView;

/**
 * 新用户领取优惠券弹窗
 */
public class NewUserCouponDialog {
    Context context;
    Dialog dialog;

    RoundImageView pic;//广告图

    ImageView nowUsed;//立即使用
    ImageView close;//关闭


    /**
     * Can be called after construction, even while the dialog is already visible, because each
     * click handler reads the field only when a tap arrives.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    OnDialogClickListener onDialogClickListener;
    public interface OnDialogClickListener{
        public void dialogClickNowUsedListener();
        public void dialogClickCloseListener();
    }



    public NewUserCouponDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_new_user_coupon);
        pic= (RoundImageView) dialog.findViewById(R.id.pic);

        nowUsed= (ImageView) dialog.findViewById(R.id.nowUsed);
        close= (ImageView) dialog.findViewById(R.id.close);



        nowUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the tap still dismisses the dialog.
                if (onDialogClickListener!=null){
                    onDialogClickListener.dialogClickNowUsedListener();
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

        // Called from the constructor, so callers do not need to call show() themselves.
        show();
    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // MATCH_PARENT makes the window span the screen width; the height is left as the
        // attributes already had it.
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Outside taps do not close it. setCancelable is never changed, so the back key can still
        // cancel it, and that path reaches neither callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * hide() keeps the dialog so a later show() can bring it back, while dismiss() removes it.
     */
    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
