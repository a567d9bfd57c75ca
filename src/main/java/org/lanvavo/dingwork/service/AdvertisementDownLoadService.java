/*
 * Downloads a file named by the intent's "url" extra and saves it under the download directory,
 * but only while the active network is Wi‑Fi. The transfer manager runs the download and calls
 * back with the object's stream. onSuccess copies that stream to disk in 2 KB chunks. It then
 * stores the saved path in preferences, keyed by the file's bare name, so the file can be found by
 * that name later. Off Wi‑Fi the request is only logged and dropped.
 */
package org.lanvavo.dingwork.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.filemanager.FileTransferManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lanvavo.dingwork.util.FileUtils;

import xtom.frame.util.PreferenceUtil;

public class AdvertisementDownLoadService extends Service {

    public AdvertisementDownLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no url to read, so the call returns without starting a download.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (isWifi(getApplicationContext())) {
            Handler handler = new Handler();
            String url = intent.getStringExtra("url");
            FileTransferManager.getInstance(this.getApplicationContext()).downloadFile(url, "", new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    Log.d("yyq", "下載成功");
                    // Keeps only the text after the last '/'. For example, key "ads/banner.png"
                    // gives lastIndexOf 3 and filename "banner.png". A key with no slash gives -1,
                    // so substring(0) keeps the whole key.
                    String filename = request.getObjectKey().trim().substring(request.getObjectKey().lastIndexOf("/") + 1);
                    String filePath = FileUtils.getDownloadDir() + filename;
                    final InputStream inputStream = result.getObjectContent();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(filePath);
                        while ((len = inputStream.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // Runs only after both streams are closed, so the stored path points at a
                        // fully copied file; an IOException skips it.
                        PreferenceUtil.putString2(getApplicationContext(), filename, filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExceptionArg, ServiceException serviceException) {
                    Log.d("yyq", "下載失敗" + (clientExceptionArg != null ? clientExceptionArg.getMessage() : serviceException));
                }
            });
        } else {
            Log.d("yyq", "不在wifi状态");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the system returns null, which counts as not Wi‑Fi.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
