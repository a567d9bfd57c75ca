/*
 * Reads the "ro.miui.ui.version.name" system property by reflection, to report the ROM version
 * name and whether that property is set.
 */
package xtom.frame.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MiuiInfo {
    /**
     * 获取MIUI版本
     */
    public static String getMiuiVersionName() {
        // Stays the empty string when isMiui is false. The property is read a second time only
        // when it is set.
        String miuiVer = "";
        if (isMiui()) {
            miuiVer = getSystemProperty("ro.miui.ui.version.name", null);
        }
        return miuiVer;
    }

    /**
     * ROM是否是Miui
     */
    public static boolean isMiui() {
        String miuiVer = getSystemProperty("ro.miui.ui.version.name", null);
        return !TextUtils.isEmpty(miuiVer);
    }

    /**
     * 获取系统属性
     *
     * @param key   属性名
     * @param value 默认值
     */
    private static String getSystemProperty(String key, String value) {
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // value is reassigned only on success, so a reflection failure returns the caller's
            // default, which is null here.
            value = (String) (get.invoke(c, key, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


}
