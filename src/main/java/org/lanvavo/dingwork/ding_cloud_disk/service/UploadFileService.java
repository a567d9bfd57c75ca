/*
 * Handles each start intent on the IntentService worker thread, building an UploadFileData from
 * the intent's "data" Bundle and passing it to the singleton UploadFileManager.
 */
package org.lanvavo.dingwork.ding_cloud_disk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import org.lanvavo.dingwork.DingdingApplication;

/**
 * 上传服务.
 */
public class UploadFileService extends IntentService {

    public UploadFileService() {
        super("UploadFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        // This extra is required: with no "data" Bundle, bundle is null and the getString calls
        // throw NullPointerException.
        Bundle bundle = intent.getBundleExtra("data");
        String filePath = bundle.getString("filePath");
        String objectKey = bundle.getString("objectKey");

        UploadFileData data = new UploadFileData();
        data.filePath = filePath;
        data.objectKey = objectKey;
        data.setBundle(bundle);

        // The application context is passed because the manager keeps it in a field of its
        // long-lived singleton.
        UploadFileManager.getInstance().upload(DingdingApplication.getmAppContext(), data);

    }

}
