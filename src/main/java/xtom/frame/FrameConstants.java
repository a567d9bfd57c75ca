package xtom.frame;

/**
 * Framework-wide settings.
 */
public class FrameConstants {
	/**
	 * Debug build: turns on logging; crash reports are not uploaded and hot-fix patches are not
	 * loaded.
	 */
	public static final boolean DEBUG = false;
	/**
	 * Character set of request bodies and replies.
	 */
	public static final String CHARSET = "UTF-8";
	/**
	 * Connect and read timeout of HTTP calls, in milliseconds.
	 */
	public static final int TIMEOUT = 30 * 1000;
	/**
	 * Attempts per request before it is reported as failed.
	 */
	public static final int MAX_TRY_TIMES = 3;
}
