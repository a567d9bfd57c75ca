package xtom.frame.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast is kept and reused, so a new message replaces the one on screen instead of queueing
 * behind it.
 */
public class ToastUtil {
	private static Toast toast;

	public static void showToast(Context context, String msg) {
		display(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		display(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		display(context, msg, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, int resId) {
		display(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	/**
	 * Hides the message on screen, if any.
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	private static void display(Context context, String msg, int duration) {
		// A null context (a screen already gone) shows nothing.
		if (context == null) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
