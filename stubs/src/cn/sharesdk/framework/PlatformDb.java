// Stand-in for the ShareSDK library (not served here): only the members this app calls. Sharing and
// third-party sign-in are not available here: every request ends in the listener's onError.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * What a platform keeps of its signed-in user. Nobody signs in here, so it stays empty.
 */
public class PlatformDb {

	private final HashMap<String, String> values = new HashMap<>();

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return values.get("userID");
	}

	public String getUserName() {
		return values.get("nickname");
	}

	public String getUserIcon() {
		return values.get("icon");
	}

	public String getToken() {
		return values.get("token");
	}
}
