package org.lanvavo.dingwork;

import java.lang.reflect.Method;

/**
 * Reads the system's ROM version properties.
 */
public class OSUtils {
	/**
	 * The MIUI version name, for example "V12", or "" on other systems.
	 */
	public static String MIUIVersion() {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			String v = (String) get.invoke(null, "ro.miui.ui.version.name", "");
			return v == null ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}
}
