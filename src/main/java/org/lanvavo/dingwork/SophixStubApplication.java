/*
 * Stub application that sets up MultiDex and then the Sophix hot-fix manager before
 * DingdingApplication, named in @SophixEntry, starts as the real application. attachBaseContext
 * runs these steps in order: super, MultiDex.install, initSophix.
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import xtom.frame.util.ParamUtil;

public class SophixStubApplication extends SophixApplication {

    private final String TAG = "SophixStubApplication";

    //这里的SophixEntry注解指的是提供给SophixManager的真实Application类
      @SophixEntry(DingdingApplication.class)
      static class RealApplicationStub {}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        initSophix();
    }




    private void initSophix() {
        // If the version-name lookup throws NameNotFoundException, the error is swallowed and
        // "1.0" is reported as the app version.
        String appVersion = "1.0";
        try {
            appVersion = ParamUtil.getVersionName(this);
        } catch (PackageManager.NameNotFoundException e) {
        }
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setSecretMetaData(null, null, null)
                .setEnableDebug(false)
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // Status codes other than 1 and 12 are ignored without logging.
                        if (code == 1) {//补丁加载成功
                            Log.i(TAG, "sophix load patch success!");
                        } else if (code == 12) {//补丁预加载成功，需重启生效
                            Log.i(TAG, "sophix preload patch success. restart app to make effect.");
                        }
                    }
                }).initialize();
    }


}
