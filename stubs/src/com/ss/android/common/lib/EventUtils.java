// Stand-in for an app-analytics SDK (com.ss.android, not served here): only the members this app calls.
// The app names this class only by its obfuscated name. No analytics service exists here; nothing is sent.
package com.ss.android.a.e;

public class b_2 {

	/** Reports a registration by the given method (phone, QQ, Wechat ...) and whether it succeeded. */
	public static void b(String method, boolean isSuccess) {
	}
}
