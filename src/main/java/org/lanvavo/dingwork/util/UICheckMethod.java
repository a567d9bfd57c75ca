package org.lanvavo.dingwork.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which phone maker's system (MIUI, Flyme, EMUI, Smartisan OS) the app runs on, from system
 * properties and build fields.
 */
public class UICheckMethod {

	private static String getSystemProperty(String key) {
		try {
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method get = clz.getMethod("get", String.class, String.class);
			return (String) get.invoke(clz, key, "");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isMIUI() {
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	public static boolean isEMUI() {
		return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
	}

	/** Flyme by its display id. */
	public static boolean isFlyme() {
		return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
	}

	/** Flyme by Meizu's SmartBar API or its maker name. */
	public static boolean isMeizuFlymeOS() {
		try {
			Build.class.getMethod("hasSmartBar");
			return true;
		} catch (Exception e) {
			return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
		}
	}

	public static boolean isSmartisan() {
		return !TextUtils.isEmpty(getSystemProperty("ro.smartisan.version"))
				|| "smartisan".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
