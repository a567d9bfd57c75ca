/*
 * Requests a fixed list of runtime permissions. When the user can no longer be prompted, it points
 * them to the app's system settings. checkAndRequestPermissions collects the denied entries and
 * tests the first one with the rationale API and the stored first-run flag. It may then show a
 * settings snackbar, and finally requests all denied entries with request code 1.
 */
package org.lanvavo.dingwork.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.R;

public class PermissionsUtil {
    private static final int REQUEST_PERMISSION_SETTING = 2;
    private static final int REQUEST_STATUS_CODE = 1;
    /**
     * Normal permissions such as INTERNET are granted at install time, so they are not reported as
     * denied.
     */
    private static String[] PERMISSIONS_GROUP = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
    };
    public static void checkAndRequestPermissions(final Activity activity) {
        ArrayList<String> permissions = new ArrayList<>();
        for (String permission : PERMISSIONS_GROUP) {
            if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                permissions.add(permission);
            }
        }
        String[] permissionArray = permissions.toArray(new String[permissions.size()]);
        if (permissionArray.length > 0) {
            // only the first missing permission decides whether to point the user to the settings
            Iterator<String> iterator = permissions.iterator();
            // The snackbar shows when no rationale is due for the first denied permission and this
            // is not the first run. After an earlier denial, that means the system dialog will not
            // appear again. Because of short-circuiting, isAppFirstRun is only called (and its
            // flag only used up) when the rationale check is false. The activity must contain
            // R.id.fragment_container.
            if (iterator.hasNext() && !showRationaleUI(activity, iterator.next()) && !isAppFirstRun(activity)) {
                Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.fragment_container), "这次是真的需要去授权了", Snackbar.LENGTH_LONG);
                snackbar.setAction("前往设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        // Request code 2 lets the activity recognise the return from the settings
                        // screen.
                        activity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                });
                snackbar.show();
            }
            // The request is made whether or not the snackbar was shown.
            requestPermissions(activity, permissionArray);
        }
    }
    public static boolean showRationaleUI(Activity activity, String permissionName) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
    }

    public static void requestPermissions(Activity activity, String[] requestPermissionsNames) {
        ActivityCompat.requestPermissions(activity, requestPermissionsNames, REQUEST_STATUS_CODE);
    }
    public static boolean isAppFirstRun(Activity activity) {

        // Returns true only while the "config" preferences have no first_run value, and every call
        // writes false, so any later call returns false.
        SharedPreferences preferences = activity.getSharedPreferences("config", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = preferences.edit();

        boolean isFirstTime = preferences.getBoolean("first_run", true);

        if (isFirstTime) {

            edit.putBoolean("first_run", false);
            edit.commit();
            return true;

        } else {

            edit.putBoolean("first_run", false);
            edit.commit();
            return false;
        }
    }
}
