// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends MessageBody {

	private final String localUrl;
	private final String thumbnailPath;
	private final int length;
	private final long fileLength;

	public VideoMessageBody(File videoFile, String thumbnailPath, int length, long fileLength) {
		this.localUrl = videoFile.getAbsolutePath();
		this.thumbnailPath = thumbnailPath;
		this.length = length;
		this.fileLength = fileLength;
	}
}
