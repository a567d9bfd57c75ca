// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served here): only the members this app calls.
// No patch is ever fetched or applied here.
package com.taobao.sophix;

/**
 * Codes a PatchLoadStatusListener is given.
 */
public final class PatchStatus {

	/** The patch is loaded. */
	public static final int CODE_LOAD_SUCCESS = 1;
	/** The patch is ready and takes effect when the app restarts. */
	public static final int CODE_LOAD_RELAUNCH = 12;

	private PatchStatus() {
	}
}
