package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.util.Logger;

/**
 * Common base of the framework's objects and the app's entities: JSON field readers, an empty
 * string test and logging under the concrete class's simple name.
 */
public class BaseRequest {

	/**
	 * Returns null when the key is missing or holds JSON null; numbers come back in string form.
	 */
	protected String get(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getString(key);
		}
		return null;
	}

	/**
	 * Returns 0 when the key is missing or holds JSON null.
	 */
	protected int getInt(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getInt(key);
		}
		return 0;
	}

	/**
	 * Returns 0 when the key is missing or holds JSON null.
	 */
	protected long getlong(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getLong(key);
		}
		return 0;
	}

	/**
	 * Returns 0 when the key is missing or holds JSON null.
	 */
	protected double getdouble(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getDouble(key);
		}
		return 0;
	}

	/**
	 * Returns false when the key is missing or holds JSON null.
	 */
	protected boolean getBoolean(JSONObject jsonObject, String key) throws JSONException {
		if (!jsonObject.isNull(key)) {
			return jsonObject.getBoolean(key);
		}
		return false;
	}

	/**
	 * An empty string counts as null, but a string of spaces does not.
	 */
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	protected void log_d(String msg) {
		Logger.logDebug(getClass().getSimpleName(), msg);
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

	protected void println(Object obj) {
		Logger.print(obj);
	}
}
