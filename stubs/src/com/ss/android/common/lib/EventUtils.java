// Stand-in for an app-analytics SDK (com.ss.android, not served here): only the members this app calls.
// No analytics service exists here; nothing is sent.
package com.ss.android.common.lib;

public class EventUtils {

	/** Reports a registration by the given method (phone, QQ, Wechat ...) and whether it succeeded. */
	public static void setRegister(String method, boolean isSuccess) {
	}
}
