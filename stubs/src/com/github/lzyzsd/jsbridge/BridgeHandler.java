// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge, not served here): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/**
 * Answers a call the page makes by handler name.
 */
public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}
