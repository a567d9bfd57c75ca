// Stand-in for the Easemob 2.x IM SDK (com.easemob, not served here; its successor hyphenate-chat 3.x is served
// but needs its native core and a login): only the members this app calls. Conversations live in memory;
// no server is reached, so no message arrives from elsewhere.
package com.easemob.util;

import android.os.Environment;

import java.io.File;

/**
 * Where chat files go.
 */
public class PathUtil {

	private static final PathUtil INSTANCE = new PathUtil();

	public static PathUtil getInstance() {
		return INSTANCE;
	}

	/** The folder for chat images (made if missing). */
	public File getImagePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "easemob/image");
		dir.mkdirs();
		return dir;
	}
}
