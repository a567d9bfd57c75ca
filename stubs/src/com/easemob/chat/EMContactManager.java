// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashSet;
import java.util.Set;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();
	private final Set<String> blackList = new HashSet<>();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	/** Blocks messages from the user. */
	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		blackList.add(username);
	}
}
