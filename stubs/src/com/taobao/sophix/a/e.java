// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served here): only the members this app calls.
// No patch is ever fetched or applied here.
// The app names this class only by its obfuscated name.
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * The SophixManager instance; loading a local patch file is not possible here and does nothing.
 */
public class e extends SophixManager {

	public void a(String patchPath, PatchLoadStatusListener listener) {
	}
}
