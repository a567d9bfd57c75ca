/*
 * Loads a native library once and exposes static native methods that take strings and return
 * strings. getInstance builds the single instance on its first call, which loads the library and
 * passes the context to native_init. Because the static native methods only work after the library
 * is loaded, getInstance has to be called before any of them.
 */
package com.brirobex.ddjni;

import android.content.Context;

public class JniUtils {
    private JniUtils(Context context) {
        // The library must be loaded before native_init is called; until then any native call
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("JNIDxDdWork");
        native_init(context);
    }

    private static JniUtils instance;

    public native static void native_init(Context context);

    public native static String getJniAesKey(String md5);

    public native static String getJniAesIV(String md5);

    public native static String getJniAesKey2(String md5);

    public native static String getJniAesIV2(String md5);

    public native static String getJniMd5String(String str);

    public native static String getJniMd5String2(String str, int times);

    public static JniUtils getInstance(Context context) {
        if (instance == null) {
            instance = new JniUtils(context);
        }
        return instance;
    }
}
