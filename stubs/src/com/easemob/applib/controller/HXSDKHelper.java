// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.applib.controller;

import com.easemob.applib.model.HXNotifier;

public class HXSDKHelper {

	private static final HXSDKHelper INSTANCE = new HXSDKHelper();
	private final HXNotifier notifier = new HXNotifier();

	public static HXSDKHelper getInstance() {
		return INSTANCE;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}
}
