/*
 * Detects a MIUI system by reading the ro.miui.ui.version.name system property: a non-empty value
 * means MIUI, and that value is returned as the version name.
 */
package com.brirobex.filemanager;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MiuiUtils {

  public static String getMiuiVersionName() {
    if (isMiui()) {
      return getSystemProperty("ro.miui.ui.version.name", null);
    } else {
      return "";
    }
  }

  public static boolean isMiui() {
    String miuiVersionName = getSystemProperty("ro.miui.ui.version.name", null);
    if (!TextUtils.isEmpty(miuiVersionName)) {
      return true;
    }
    return false;
  }

  // basic properties which are getting by reflection
  private static String getSystemProperty(String name, String defaultValue) {
    try {
      // SystemProperties is hidden from the public SDK, so it is reached by reflection; any
      // failure prints the trace and returns defaultValue.
      Class<?> clz = Class.forName("android.os.SystemProperties");
      Method getString = clz.getMethod("get", String.class, String.class);
      return (String) getString.invoke(clz, name, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultValue;
  }

}
