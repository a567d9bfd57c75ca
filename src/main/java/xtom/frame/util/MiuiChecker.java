/*
 * Detects the ROM from system properties whose keys start with "ro.miui", read through
 * BuildProperties, through android.os.SystemProperties via reflection, or from build.prop in the
 * system root directory. The presence checks accept any one of three keys, and a failed read
 * counts as absent. isMiuiV8OrAbove instead compares the version code with 8.
 */
package xtom.frame.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

public class MiuiChecker {
    /**
     * Returns true only if every named property is non-null; an IOException from BuildProperties
     * or any missing name gives false.
     */
    private static boolean hasAllProperties(String... propertiesName) {
        try {
            BuildProperties properties = BuildProperties.newInstance();
            for (String name : propertiesName) {
                if (null == properties.getProperty(name)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each key is checked in its own call, so one present key is enough.
     */
    public static boolean isMiuiProperty() {
        if (hasAllProperties("ro.miui.ui.version.code")) {
            return true;
        }
        if (hasAllProperties("ro.miui.ui.version.name")) {
            return true;
        }
        return hasAllProperties("ro.miui.internal.storage");
    }

    public static boolean isMiuiV8OrAbove() {
        // A missing property falls back to "7" and so gives false. A reflection failure yields
        // null, parseInt throws, and the catch returns false as well.
        String verCode = getSystemProperty("ro.miui.ui.version.code","7");
        try {
            return Integer.parseInt(verCode) >= 8;
        } catch (Exception e) {
            if (TextUtils.equals("8", verCode)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 根据Android SDK版本判断是否为MIUI
     * SDK 25以上通过getSystemProperty读取系统属性
     * 否则通过加载build.prop文件读取
     */
    public static boolean isMiuiBySdk() {
        // Above SDK 25 the properties are read by reflection, and a null from a failed lookup
        // counts as empty. Otherwise build.prop is loaded, and an unreadable file gives false.
        if (Build.VERSION.SDK_INT > 25) {
            String miuiVerCode = getSystemProperty("ro.miui.ui.version.code", "");
            if (!TextUtils.isEmpty(miuiVerCode)) {
                return true;
            }
            String miuiVerName = getSystemProperty("ro.miui.ui.version.name", "");
            if (!TextUtils.isEmpty(miuiVerName)) {
                return true;
            }
            String miuiStorage = getSystemProperty("ro.miui.internal.storage", "");
            return !TextUtils.isEmpty(miuiStorage);
        } else {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            String miuiVerCode = properties.getProperty("ro.miui.ui.version.code", null);
            if (miuiVerCode != null) {
                return true;
            }
            String miuiVerName = properties.getProperty("ro.miui.ui.version.name", null);
            if (miuiVerName != null) {
                return true;
            }
            String miuiStorage = properties.getProperty("ro.miui.internal.storage", null);
            return miuiStorage != null;
        }
    }

    /**
     * 获取系统属性
     */

    private static String getSystemProperty(String key, String defaultValue) {
        // Calls SystemProperties.get(key, default) through reflection, passing the class object as
        // the ignored receiver of a static method. Any reflection failure returns null rather than
        // defaultValue.
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(clz, key, defaultValue);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore) {
            return null;
        }
    }
}
