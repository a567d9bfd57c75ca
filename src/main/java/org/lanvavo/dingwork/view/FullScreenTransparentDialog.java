/*
 * Wraps an AlertDialog that is shown as soon as it is constructed and covers the whole display
 * with a caller-supplied layout over a transparent background. Callers reach the inflated views
 * through getContentWindow() and control the dialog through show(), cancel(), setCancelable() and
 * the dismiss listener.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class FullScreenTransparentDialog extends BaseRequest {

    private AlertDialog dlg;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Starts not cancelable, so the back key does not close it until setCancelable(true) is
     * called. After the first show(), the window is sized to the display, given an empty
     * BitmapDrawable as a see-through background and filled with layoutId.
     */
    public FullScreenTransparentDialog(Activity mContext, int layoutId, boolean canCelOnTouchOutside) {
        dlg = new AlertDialog.Builder(mContext).create();
        dlg.setCanceledOnTouchOutside(canCelOnTouchOutside);
        dlg.setCancelable(false);
        dlg.show();

        Display defaultDisplay = mContext.getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.height = defaultDisplay.getHeight();
        lp.width = defaultDisplay.getWidth();
        dlg.getWindow().setAttributes(lp);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(layoutId);
        if (dismissListener != null) {
            dlg.setOnDismissListener(dismissListener);
        }

    }

    public Window getContentWindow() {
        return dlg.getWindow();
    }

    public void setCancelable(boolean cancelable) {
        dlg.setCancelable(cancelable);
    }

    /**
     * Both show() and cancel() check isShowing() first, so a repeated call does nothing.
     */
    public void show() {
        if (!dlg.isShowing()) {
            dlg.show();
        }
    }

    public void setDissmissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        dlg.setOnDismissListener(dismissListener);
    }

    public void cancel() {
        if (dlg.isShowing()) {
            dlg.cancel();
        }
    }
}
