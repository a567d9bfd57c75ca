// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served here): only the members this app calls.
// The speech service is not available here: recognition ends in onError.
package com.iflytek.cloud;

/**
 * A piece of recognized text, as the JSON the service sends.
 */
public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
