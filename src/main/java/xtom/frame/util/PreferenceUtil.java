/*
 * Wraps one private SharedPreferences file named "sp" for reading and writing single values. Each
 * setter and remover commits synchronously and ignores the returned success flag. Every getter
 * except getString2 returns a fixed fallback for a null context, while setters, removers and
 * getString2 use the context directly.
 */
package xtom.frame.util;

import android.content.Context;

import java.util.Set;

public class PreferenceUtil {
    /** 设置键值对 */
    public static void putString2(Context context, String key, String value) {
        // commit writes to disk on the calling thread before returning.
        context.getSharedPreferences("sp", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    public static void putFloat2(Context context, String key, float value) {
        context.getSharedPreferences("sp", Context.MODE_PRIVATE)
                .edit().putFloat(key, value).commit();
    }

    public static String getString2(Context context, String key) {
        // A missing key returns null.
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE).getString(key, null);
    }


    /**
     * A missing key and a null context both give false.
     */
    public static boolean getBoolean2(Context context, String key) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("sp",
                Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * With a null context this returns false, not defaultVal; the default applies only to a
     * missing key.
     */
    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultVal) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("sp",
                Context.MODE_PRIVATE)
                .getBoolean(key, defaultVal);
    }

    public static int getInt2(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("sp",
                Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    /**
     * Likewise, this returns 0 rather than defaultVal for a null context.
     */
    public static int getIntWithDefault(Context context, String key, int defaultVal) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("sp",
                Context.MODE_PRIVATE)
                .getInt(key, defaultVal);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        context.getSharedPreferences("sp",
                Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    public static void putInt2(Context context, String key, int value) {
        context.getSharedPreferences("sp",
                Context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }

    public static void putLong2(Context context, String key, long value) {
        context.getSharedPreferences("sp",
                Context.MODE_PRIVATE).edit()
                .putLong(key, value).commit();
    }

    public static long getLong2(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("sp",
                Context.MODE_PRIVATE)
                .getLong(key, 0);
    }

    public static float getFloat2(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("sp",
                Context.MODE_PRIVATE)
                .getFloat(key, 0);
    }

    /**
     * Has the same effect as removePreference.
     */
    public static void removeValue(Context context, String key) {
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit()
                .remove(key).commit();
    }

    public static void putStringSet2(Context context, String key, Set<String> value) {
        context.getSharedPreferences("sp", Context.MODE_PRIVATE)
                .edit().putStringSet(key, value).commit();
    }

    /**
     * The returned set is the instance held by SharedPreferences, and the platform requires
     * callers not to modify it.
     */
    public static Set<String> getStringSet2(Context context, String key) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("sp", Context.MODE_PRIVATE).getStringSet(key, null);
    }


    public static void removePreference(Context context, String key) {
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
