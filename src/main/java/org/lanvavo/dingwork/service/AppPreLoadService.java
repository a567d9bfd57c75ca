/*
 * Starts the X5 web engine's initialization from the IntentService worker thread. When the engine
 * finishes its view setup, the callback logs whether the X5 core loaded and applies two TBS
 * settings.
 */
package org.lanvavo.dingwork.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

/**
 * 应用启动服务
 */

public class AppPreLoadService extends IntentService {

    private final static String TAG = AppPreLoadService.class.getSimpleName();

    public AppPreLoadService() {
        // The class's simple name is also used as the name of the worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initMobSDK();
        // X5内核
        initX5();

    }

    private void initMobSDK() {


    }

    /**
     * 初始化X5内核
     */
    private void initX5() {
// 腾讯的X5内核
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + b);
                // These settings are applied in the view-init callback whether or not the X5 core
                // loaded.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }


}
