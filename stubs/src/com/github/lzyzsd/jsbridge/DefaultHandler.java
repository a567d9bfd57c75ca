// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge, not served here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/**
 * Answers calls for which no handler is registered.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}
}
