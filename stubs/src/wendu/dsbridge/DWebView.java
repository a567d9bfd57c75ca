// Stand-in for the DSBridge library (not served here): only the members this app calls.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web view whose page and native code call each other.
 * <p>Page to native: the page calls {@code _dsbridge.call(method, argsJson)}. The method is looked up on
 * the object given to {@link #setJavascriptInterface(Object)}; only methods marked @JavascriptInterface
 * answer. When argsJson holds "_dscbstub" (the name of a page function), the method is asynchronous,
 * {@code (JSONObject, CompletionHandler)}: what it completes with is passed to that page function. Otherwise
 * it is {@code (JSONObject)} and its String result is returned at once.
 * <p>Native to page: {@link #callHandler} calls the page's global function of that name with the given
 * arguments and hands its result, as a string, to the OnReturnValue.
 */
public class DWebView extends WebView {

	private static final String BRIDGE_NAME = "_dsbridge";

	private Object jsInterface;
	private OnScrollChangeListener onScrollChangeListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Told when the page scrolls, and when the view resumes. */
	public interface OnScrollChangeListener {
		void onScrollChanged(int newX, int newY, int oldX, int oldY);

		void onRemumeView();
	}

	public DWebView(Context context) {
		super(context);
		init();
	}

	public DWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
	}

	/** The object whose @JavascriptInterface methods the page may call. */
	public void setJavascriptInterface(Object object) {
		jsInterface = object;
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		onScrollChangeListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onRemumeView();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void callHandler(String method, Object[] args) {
		callHandler(method, args, null);
	}

	public void callHandler(String method, Object[] args, final OnReturnValue handler) {
		JSONArray array = new JSONArray();
		if (args != null) {
			for (Object arg : args) {
				array.put(arg);
			}
		}
		final String script = "(function(){var f=window[" + JSONObject.quote(method) + "];"
				+ "if(typeof f!=='function'){return null;}"
				+ "var r=f.apply(null," + array.toString() + ");"
				+ "return r===undefined||r===null?null:String(r);})()";
		runOnMain(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						if (handler != null) {
							handler.onValue(unquote(value));
						}
					}
				});
			}
		});
	}

	/** evaluateJavascript gives a JSON value: a JSON string becomes its text, "null" becomes null. */
	private static String unquote(String value) {
		if (value == null || "null".equals(value)) {
			return null;
		}
		try {
			Object parsed = new JSONArray("[" + value + "]").get(0);
			return String.valueOf(parsed);
		} catch (JSONException e) {
			return value;
		}
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private void callPage(final String callback, final String value, final boolean end) {
		final String script = "try{var f=window[" + JSONObject.quote(callback) + "];"
				+ (value != null ? "if(f){f(" + JSONObject.quote(value) + ");}" : "")
				+ (end ? "delete window[" + JSONObject.quote(callback) + "];" : "")
				+ "}catch(e){}";
		runOnMain(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	/** The object the page reaches as _dsbridge. */
	private class Bridge {

		@JavascriptInterface
		public String call(String methodName, String argsJson) {
			if (jsInterface == null) {
				return "";
			}
			JSONObject args;
			try {
				args = argsJson == null || argsJson.isEmpty() ? new JSONObject() : new JSONObject(argsJson);
			} catch (JSONException e) {
				return "";
			}
			final String callback = args.optString("_dscbstub", null);
			args.remove("_dscbstub");
			Class<?> type = jsInterface.getClass();
			try {
				if (callback != null) {
					Method method = type.getMethod(methodName, JSONObject.class, CompletionHandler.class);
					if (!method.isAnnotationPresent(JavascriptInterface.class)) {
						return "";
					}
					method.invoke(jsInterface, args, new CompletionHandler() {
						@Override
						public void complete(String retValue) {
							callPage(callback, retValue == null ? "" : retValue, true);
						}

						@Override
						public void complete() {
							callPage(callback, null, true);
						}

						@Override
						public void setProgressData(String value) {
							callPage(callback, value == null ? "" : value, false);
						}
					});
					return "";
				}
				Method method = type.getMethod(methodName, JSONObject.class);
				if (!method.isAnnotationPresent(JavascriptInterface.class)) {
					return "";
				}
				Object ret = method.invoke(jsInterface, args);
				return ret == null ? "" : String.valueOf(ret);
			} catch (NoSuchMethodException | IllegalAccessException e) {
				return "";
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
