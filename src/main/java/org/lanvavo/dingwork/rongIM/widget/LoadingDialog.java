/*
 * Builds its view in code: a bare ProgressBar centered in a padded LinearLayout inside an untitled
 * dialog.
 */
package org.lanvavo.dingwork.rongIM.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 加载中的转圈对话框，点对话框外不会关闭
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        // Converts 16dp to pixels; on a density-3.0 screen this is 48 pixels.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }
}
