// Stand-in for the vivo channel of the Umeng/agoo push SDK (not served here): only the members this app calls.
// There is no vendor push service here, so registering and unregistering do nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {

	public static void register(Context context) {
	}

	public static void unregister() {
	}
}
