/*
 * Returns a device identifier, read from the "device_id" preference or else derived once, cached
 * in a static UUID and saved back to that preference.
 */
package xtom.frame.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一表示
 */
public class DeviceIdUtil {

    private static UUID deviceUuid;

    public static String getDeviceId2(Context context) {
            // Once the UUID is cached, preferences are skipped. Returning a stored value leaves
            // the UUID null, so the preference is read again on every call.
            if (deviceUuid == null) {
                String deviceId = PreferenceUtil.getString2(context, "device_id");
                // A stored "wait" returns "0" without deriving or saving anything. A stored
                // "error" counts as missing and forces a new derivation.
                if("wait".equals(deviceId)){
                    return "0";
                }
                if("error".equals(deviceId)){
                    deviceId = null;
                }
                if (!TextUtils.isEmpty(deviceId)) { // 判断是否已生成过UUID
                    return deviceId;
                }
                final String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                try {
                    // Uses a name-based UUID of the ANDROID_ID unless it is empty or equals the
                    // one excluded value. Otherwise it uses a name-based UUID of the telephony
                    // device id, and a random UUID when that is empty too.
                    if (!"9774d56d682e549c".equals(androidId)
                            && !TextUtils.isEmpty(androidId)) {
                        deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        final String deviceId2 = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                .getDeviceId();
                        if (TextUtils.isEmpty(deviceId2)) {
                            deviceUuid = UUID.randomUUID();
                        }else{
                            deviceUuid = UUID.nameUUIDFromBytes(deviceId2.getBytes("utf8"));
                        }
                    }
                } catch (final UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                // 保存UUID
                PreferenceUtil.putString2(context,"device_id",deviceUuid.toString());
            }

        return deviceUuid.toString();
    }
}
