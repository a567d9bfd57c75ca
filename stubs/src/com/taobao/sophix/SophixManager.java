// Stand-in for the Sophix hot-fix SDK (com.taobao.sophix, not served here): only the members this app calls.
// No patch is ever fetched or applied here.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * Hot-fix settings; initialize() takes them and does nothing more, as no patch source exists here.
 */
public class SophixManager {

	private static final SophixManager INSTANCE = new com.taobao.sophix.a.e();

	protected SophixManager() {
	}

	public static SophixManager getInstance() {
		return INSTANCE;
	}

	public SophixManager setContext(Application application) {
		return this;
	}

	public SophixManager setAppVersion(String appVersion) {
		return this;
	}

	public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
		return this;
	}

	public SophixManager setEnableDebug(boolean enable) {
		return this;
	}

	public SophixManager setEnableFullLog() {
		return this;
	}

	public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
		return this;
	}

	public void initialize() {
	}
}
