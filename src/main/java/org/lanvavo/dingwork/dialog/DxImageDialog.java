/*
 * Shows a single image resource in a dialog that opens on construction. Until setCancelable(true)
 * is called, the back key and outside touches cannot close it. cancel closes it from code.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ImageView;

import org.lanvavo.dingwork.R;

public class DxImageDialog {

    private Dialog mDialog;

    public DxImageDialog(Context context, int imgRes) {
        mDialog = new Dialog(context, R.style.dialog);
        // The layout's root must itself be an ImageView, because the inflated view is cast
        // directly and used as the content view.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.image_toast_fragment, null);
        imageView.setImageResource(imgRes);
        setCancelable(false);
        mDialog.setContentView(imageView);
        mDialog.show();
    }

    public void setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mDialog.setOnCancelListener(cancelListener);
    }

    public void show() {
        // show and cancel check isShowing first, so repeated calls do nothing extra; cancel also
        // fires any listener set through setOnCancelListener.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void cancel() {
        if (mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    public boolean isShwoing() {
        return mDialog.isShowing();
    }
}
