// Stand-in for the real-person (face) verification SDK (com.alibaba.security.rp, not served here): only the
// members this app calls. Verification is not available here: every attempt is refused (reported as failed).
package com.alibaba.security.rp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {

	/** Outcome of a verification. */
	public enum AUDIT {
		AUDIT_PASS,
		AUDIT_FAIL,
		AUDIT_IN_AUDIT,
		AUDIT_NOT,
		AUDIT_EXCEPTION
	}

	public interface RPCompletedListener {
		void onAuditResult(AUDIT audit, String msg, String outerOrderNo);
	}

	public static void initialize(Context context) {
	}

	/** Refuses: reports AUDIT_FAIL to the listener, on the main thread. */
	public static void start(String token, Activity activity, final RPCompletedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAuditResult(AUDIT.AUDIT_FAIL, "face verification is not available", null);
			}
		});
	}
}
