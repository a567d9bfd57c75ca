// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served here): only the members this app calls.
// The speech service is not available here: recognition ends in onError.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

/**
 * The listening dialog. With no speech service here, show() reports an error to the listener instead of
 * listening.
 */
public class RecognizerDialog {

	/** The speech component is not available. */
	private static final int ERROR_NOT_AVAILABLE = 21001;

	private RecognizerDialogListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RecognizerDialog(Context context, final InitListener initListener) {
		if (initListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(0);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final RecognizerDialogListener l = listener;
		if (l == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onError(new SpeechError(ERROR_NOT_AVAILABLE, "语音识别不可用"));
			}
		});
	}

	public void dismiss() {
	}
}
