// Stand-in for the ShareSDK library (not served here): only the members this app calls. Sharing and
// third-party sign-in are not available here: every request ends in the listener's onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
