// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();
	private final List<GroupChangeListener> listeners = new ArrayList<>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addGroupChangeListener(GroupChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeGroupChangeListener(GroupChangeListener listener) {
		listeners.remove(listener);
	}
}
