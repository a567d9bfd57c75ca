// Stand-in for the Huawei channel of the Umeng/agoo push SDK (not served here): only the members this app calls.
// There is no vendor push service here, so registering does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

	public static void register(Application application) {
	}
}
