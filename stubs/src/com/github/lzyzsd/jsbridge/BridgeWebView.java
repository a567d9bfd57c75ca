// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge, not served here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A web view whose page calls the app's handlers by name: the page calls
 * {@code WebViewJavascriptBridge.send(handlerName, data, callbackName)}; the handler registered under that
 * name (the default handler when none is) runs on the main thread, and what it passes to its
 * CallBackFunction is handed to the page's global function callbackName.
 */
public class BridgeWebView extends WebView {

	private final Map<String, BridgeHandler> handlers = new HashMap<>();
	private BridgeHandler defaultHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), "WebViewJavascriptBridge");
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		handlers.put(handlerName, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	/** The object the page reaches as WebViewJavascriptBridge. */
	private class Bridge {

		@JavascriptInterface
		public void send(final String handlerName, final String data, final String callbackName) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
					if (handler == null) {
						handler = defaultHandler;
					}
					if (handler == null) {
						return;
					}
					handler.handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String response) {
							if (callbackName == null || callbackName.isEmpty()) {
								return;
							}
							evaluateJavascript("try{window[" + JSONObject.quote(callbackName) + "]("
									+ JSONObject.quote(response == null ? "" : response) + ");}catch(e){}", null);
						}
					});
				}
			});
		}
	}
}
