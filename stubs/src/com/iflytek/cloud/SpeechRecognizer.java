// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served here): only the members this app calls.
// The speech service is not available here: recognition ends in onError.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Recognition settings. Making one reports success to the InitListener; recognition itself goes through
 * RecognizerDialog.
 */
public class SpeechRecognizer {

	private final HashMap<String, String> parameters = new HashMap<>();

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return new SpeechRecognizer();
	}

	/** Sets (or with a null value clears; key "params" with null clears all) a recognition setting. */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			parameters.clear();
		} else if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
		return true;
	}
}
