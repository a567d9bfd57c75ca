package org.lanvavo.dingwork.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.lanvavo.dingwork.DingdingApplication;

/**
 * Small view helpers that work on the application's resources.
 */
public class UIUtils {

	public static Resources getResources() {
		return DingdingApplication.getmAppContext().getResources();
	}

	/** dp to pixels, by the screen density. */
	public static int dip2Px(float dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	/** Strikes the text through (an original price beside a new one). */
	public static void setDeleteLine(TextView tv) {
		tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	public static void setUnderLine(TextView tv) {
		tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	/** Opens the soft keyboard. */
	public static void showInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** A video's thumbnail, scaled to width x height; kind is a MediaStore.Images.Thumbnails kind. */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
}
