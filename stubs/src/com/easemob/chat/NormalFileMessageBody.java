// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends MessageBody {

	private final String localUrl;

	public NormalFileMessageBody(File file) {
		this.localUrl = file.getAbsolutePath();
	}
}
