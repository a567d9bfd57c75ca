// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served here): only the members this app calls.
// The speech service is not available here: recognition ends in onError.
package com.iflytek.cloud;

public interface InitListener {

	/** 0 when the engine is ready. */
	void onInit(int code);
}
