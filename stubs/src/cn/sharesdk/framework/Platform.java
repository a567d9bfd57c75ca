// Stand-in for the ShareSDK library (not served here): only the members this app calls. Sharing and
// third-party sign-in are not available here: every request ends in the listener's onError.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * A sharing / sign-in platform. Asking it for the user or to share reports "not available" to the
 * listener's onError, on the main thread.
 */
public abstract class Platform {

	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** No sign-in is ever held here. */
	public boolean isAuthValid() {
		return false;
	}

	public void SSOSetting(boolean disable) {
	}

	public void removeAccount(boolean removeCookie) {
	}

	public void showUser(String account) {
		notAvailable(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		notAvailable(ACTION_SHARE);
	}

	void notAvailable(final int action) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, action, new Throwable(getName() + " is not available"));
			}
		});
	}

	/** What to share. */
	public static class ShareParams {
		private String imagePath;
		private int shareType;

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
