// Stand-in for the ShareSDK library (not served here): only the members this app calls. Sharing and
// third-party sign-in are not available here: every request ends in the listener's onError.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * One share: its content, then show(). With a platform named, that platform is asked to share and
 * reports "not available" to the callback's onError. Without one there would be a choice of platforms;
 * none is available here, so a short notice says so.
 */
public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;
	private String imagePath;
	private String venueName;
	private String venueDescription;
	private String installUrl;
	private String executeUrl;
	private String platform;
	private boolean silent;
	private boolean dialogMode;
	private View viewToShare;
	private OnekeyShareTheme theme;
	private PlatformActionListener callback;
	private final ArrayList<String> hiddenPlatforms = new ArrayList<>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setVenueDescription(String venueDescription) {
		this.venueDescription = venueDescription;
	}

	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}

	public void setExecuteUrl(String executeUrl) {
		this.executeUrl = executeUrl;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}

	public void setViewToShare(View viewToShare) {
		this.viewToShare = viewToShare;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void show(Context context) {
		Platform target = platform == null ? null : ShareSDK.getPlatform(platform);
		if (target == null) {
			Toast.makeText(context, "分享不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setImagePath(imagePath);
		target.setPlatformActionListener(callback);
		target.share(params);
	}
}
