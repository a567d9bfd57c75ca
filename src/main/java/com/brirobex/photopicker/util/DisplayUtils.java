package com.brirobex.photopicker.util;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.brirobex.filemanager.FileUtils2;

/**
 * Sizes and system-UI flags for the picture and video pickers.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A byte count as text, such as "4.76MB". */
    public static String formatFileSize(long size) {
        return FileUtils2.formatFileSize(size);
    }

    /**
     * The given flags, plus dark status-bar icons when lightStatusBar is set (API 23 and above).
     */
    public static int getSystemUiFlags(Context context, int flags, boolean lightStatusBar) {
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return flags;
    }
}
