// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served here): only the members this app calls.
// No patch is ever fetched or applied here.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {

	void onLoad(int mode, int code, String info, int handlePatchVersion);
}
