package org.lanvavo.dingwork.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.lanvavo.dingwork.interface2.PermissionResult;

/**
 * Runs an action that needs runtime permissions: request() answers onGranted at once when all are
 * held; otherwise it asks the system for them and answers onDenied for this attempt.
 */
public class PermissionReq {
	private static final int REQUEST_CODE = 0x5e;
	private final Activity activity;
	private String[] permissions = new String[0];
	private PermissionResult result;

	private PermissionReq(Activity activity) {
		this.activity = activity;
	}

	public static PermissionReq with(Activity activity) {
		return new PermissionReq(activity);
	}

	public PermissionReq permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public PermissionReq result(PermissionResult result) {
		this.result = result;
		return this;
	}

	public void request() {
		boolean granted = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			if (result != null) {
				result.onGranted();
			}
			return;
		}
		ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
		if (result != null) {
			result.onDenied();
		}
	}
}
