package org.lanvavo.dingwork.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page where the user can grant this app its permissions.
 */
public class PermissionPageUtils {
	private final Context mContext;

	private PermissionPageUtils(Context context) {
		mContext = context;
	}

	public static PermissionPageUtils getInstance(Context context) {
		return new PermissionPageUtils(context);
	}

	/** The app's details page in the system settings, or the settings themselves if that fails. */
	public void jumpPermissionPage() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + mContext.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Intent settings = new Intent(Settings.ACTION_SETTINGS);
			settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(settings);
		}
	}
}
