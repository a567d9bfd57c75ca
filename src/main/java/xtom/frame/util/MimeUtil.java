package xtom.frame.util;

import android.webkit.MimeTypeMap;

public class MimeUtil {
	/**
	 * The MIME type for a file path's extension, e.g. "a/b.jpg" gives "image/jpeg"; an unknown
	 * or missing extension gives "application/octet-stream".
	 */
	public static String getMimeType(String path) {
		String type = null;
		int dot = path.lastIndexOf('.');
		if (dot >= 0 && dot < path.length() - 1) {
			String ext = path.substring(dot + 1).toLowerCase();
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type == null ? "application/octet-stream" : type;
	}
}
