// Stand-in for an app-analytics SDK (com.ss.android, not served here): only the members this app calls.
// No analytics service exists here; nothing is sent.
package com.ss.android.common.applog;

public class TeaAgent {

	/** Sets the signed-in user's id for later events (null when signing out). */
	public static void setUserUniqueID(String userUniqueId) {
	}
}
