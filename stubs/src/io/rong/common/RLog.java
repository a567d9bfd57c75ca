// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.common;

import android.util.Log;

public class RLog {
	public static int d(String tag, String msg) { return Log.d(tag, msg); }

	public static int i(String tag, String msg) { return Log.i(tag, msg); }

	public static int e(String tag, String msg) { return Log.e(tag, msg); }

	public static int e(String tag, String msg, Throwable t) { return Log.e(tag, msg, t); }
}
