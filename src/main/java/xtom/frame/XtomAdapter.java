package xtom.frame;

import android.content.Context;
import android.widget.BaseAdapter;

import xtom.frame.util.Logger;

/**
 * Base of the app's list adapters: keeps the context and offers the framework's empty-string test
 * and logging under the concrete class's simple name.
 */
public abstract class XtomAdapter extends BaseAdapter {
	protected Context mContext;

	public XtomAdapter() {
	}

	public XtomAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * An empty string counts as null, but a string of spaces does not.
	 */
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	protected void log_i(String msg) {
		Logger.logInfo(getClass().getSimpleName(), msg);
	}

	protected void log_w(String msg) {
		Logger.logWarn(getClass().getSimpleName(), msg);
	}

	protected void log_e(String msg) {
		Logger.logError(getClass().getSimpleName(), msg);
	}
}
