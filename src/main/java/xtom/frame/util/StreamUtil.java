package xtom.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xtom.frame.FrameConstants;

public class StreamUtil {
	/**
	 * Reads the stream to its end and decodes it with FrameConstants.CHARSET. The stream is
	 * closed afterwards.
	 */
	public static String streamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString(FrameConstants.CHARSET);
	}
}
