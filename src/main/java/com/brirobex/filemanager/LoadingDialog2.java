/*
 * Shows a modal loading dialog with a looping frame animation and an optional message. The
 * constructor builds the dialog, starts the animation and shows it straight away. dismiss stops
 * the animation and closes the dialog.
 */
package com.brirobex.filemanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog2 {

    Context context;
    Dialog dialog;
    ImageView imageView;
    TextView messageView;

    private final AnimationDrawable animation;

    public LoadingDialog2(Context context, String message) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_file_compressing);
        imageView = (ImageView)dialog.findViewById(R.id.img);
        messageView = (TextView)dialog.findViewById(R.id.content);
        // The layout's img view must have an AnimationDrawable as its background, or this cast
        // throws.
        animation = (AnimationDrawable) imageView.getBackground();
        if (!animation.isRunning()) {
            animation.start();
        }

        // A null or empty message hides the text view, leaving only the animation.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        // The dialog is visible as soon as it is constructed; callers do not need to call show.
        show();
    }

    public void show()
    {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int gravity = Gravity.CENTER;
        // Centers the dialog window on the screen.
        dialogWindow.setGravity(gravity);
        dialogWindow.setAttributes(lp);

        // Not cancelable, so the back key does not close it; only dismiss does.
        dialog.setCancelable(false);

        dialog.show();
    }

    public void dismiss()
    {
        // The animation is stopped before the dialog closes so it does not keep running after the
        // dialog is gone.
        animation.stop();
        dialog.dismiss();
    }
}
