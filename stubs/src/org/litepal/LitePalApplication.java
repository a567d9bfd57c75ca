// Stand-in for the LitePal ORM library (not served here): only the members this app calls.
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context LitePal works with; it is set by {@link LitePal#initialize(Context)}.
 */
public class LitePalApplication extends Application {

	static Context sContext;

	public static Context getContext() {
		return sContext;
	}
}
