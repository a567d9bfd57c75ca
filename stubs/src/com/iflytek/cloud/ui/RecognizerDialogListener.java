// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served here): only the members this app calls.
// The speech service is not available here: recognition ends in onError.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
