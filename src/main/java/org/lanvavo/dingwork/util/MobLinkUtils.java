/*
 * Maps link paths to the activity that should open them. The public HashMap is filled once in the
 * static initializer with a single entry that sends OPENWEB_PATH to StartActivity.
 */
package org.lanvavo.dingwork.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.lanvavo.dingwork.activity.StartActivity;

public class MobLinkUtils {

    /**
     * H5 跳转到我们自己的app路径
     */
    public static final String OPENWEB_PATH = "/DDOpenWebView";

    /**
     * 路径对应的MobLinkActivity
     */
    public static final Map<String, Class<? extends Activity>> PATH_MAP_LOCAL = new HashMap<>();

    static {
        (PATH_MAP_LOCAL).put(OPENWEB_PATH, StartActivity.class);
    }

}
