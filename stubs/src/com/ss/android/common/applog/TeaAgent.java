// Stand-in for an app-analytics SDK (com.ss.android, not served here): only the members this app calls.
// The app names this class only by its obfuscated name. No analytics service exists here; nothing is sent.
package com.ss.android.a.b;

public class b_2 {

	/** Sets the signed-in user's id for later events (null when signing out). */
	public static void a(String userUniqueId) {
	}
}
