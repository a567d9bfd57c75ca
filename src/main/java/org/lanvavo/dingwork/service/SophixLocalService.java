/*
 * Downloads a hot-patch jar from object storage, checks it against the object's MD5, and hands it
 * to the Sophix patch manager. Each loaded file name is recorded in preferences so that file is
 * not fetched or loaded again. Nothing runs in debug builds. When started without a file name, the
 * name is built from the app version and the query runs at most once per five hours; when started
 * with a name, that name must carry the current version. The download is asynchronous:
 * onHandleIntent sets the shared file field, and the callback writes the file, verifies it and
 * calls loadPatch.
 */
package org.lanvavo.dingwork.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.brirobex.filemanager.OssManager;
import com.taobao.sophix.PatchStatus;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xtom.frame.FrameConstants;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;

public class SophixLocalService extends IntentService {

    private final static String TAG = SophixLocalService.class.getSimpleName();

    /**
     * Intent extra holding an explicit patch file name.
     */
    private static final String TAG_PATCH_FILE = "patch_file";

    /**
     * Target path set by onHandleIntent before the download starts, then read by the download
     * callback and by loadPatch.
     */
    private File file;

    public SophixLocalService() {
        super(TAG);
    }

    public SophixLocalService(String name) {
        super(name);
    }

    public static void startService(Context context) {

        Intent intent = new Intent(context, SophixLocalService.class);
        context.startService(intent);
    }

    public static void startService(Context context, String fileName) {

        Intent intent = new Intent(context, SophixLocalService.class);
        intent.putExtra(TAG_PATCH_FILE, fileName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (FrameConstants.DEBUG) {
            return;
        }

        String patchFileName = intent.getStringExtra(TAG_PATCH_FILE);

        if (TextUtils.isEmpty(patchFileName)) {
            patchFileName = "sophix-patch-" + getVersionString() + ".jar";
            // A name already marked as loaded is skipped before the time check.
            if(PreferenceUtil.getBoolean2(getApplicationContext(), "sophix_loaded_"+patchFileName)){
                return;
            }
            long lastQueryTime = PreferenceUtil.getLong2(getApplicationContext(), "sophix_query_time");
            long now = System.currentTimeMillis();
            // 5 * 60 * 60 * 1000 is 18,000,000 ms, or five hours, so a last query made 3,600,000
            // ms ago returns here. The new time is saved before downloading, so a failed download
            // also waits out the interval.
            if (now - lastQueryTime < 5 * 60 * 60 * 1000) return;
            PreferenceUtil.putLong2(getApplicationContext(), "sophix_query_time", now);

        } else {
            // With version 2.3.1, a name such as "sophix-2.3.1-fix.jar" passes, while a name
            // carrying any other version returns.
            if (!patchFileName.startsWith("sophix-" + getVersionString())) {
                return;
            } else if (PreferenceUtil.getBoolean2(getApplicationContext(), "sophix_loaded_" + patchFileName)) {
                return;
            }
        }
        OssManager ossManager = OssManager.getInstance(getApplicationContext());
        String fileDir = FileUtil.getMyFilesPath(getApplicationContext()) + "sophix/";
        File dir = new File(fileDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level.
            dir.mkdir();
        }
        file = new File(fileDir, patchFileName);

        Log.w(TAG, "ossManager.getFileAsync");
        ossManager.asyncDownloadDefault("sophix/" + patchFileName, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                Log.w(TAG, "ossManager.getFileAsync onSuccess");
                final InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[4096];
                int len = 0;
                FileOutputStream out = null;
                try {
                    // Overwrites any earlier copy with the same name.
                    out = new FileOutputStream(file);
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    out.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    // The patch loads only when the Base64 MD5 of the written file equals the
                    // object's Content-MD5 metadata. If computing the digest throws, the exception
                    // is dropped and the comparison still decides.
                    ObjectMetadata metadata = result.getMetadata();
                    String contentMD5 = metadata.getContentMD5();
                    String fileMd5 = "";
                    try {
                        fileMd5 = BinaryUtil.calculateBase64Md5(file.getAbsolutePath());
                    } catch (Exception ex) {

                    }
                    if (fileMd5 != null && fileMd5.equals(contentMD5)) {
                        loadPatch();
                    }
                } catch (IOException e) {
                    // A failed copy closes both streams and deletes the partial file so it is not
                    // loaded later.
                    e.printStackTrace();
                    FileUtil.closeQuietly(out);
                    FileUtil.closeQuietly(inputStream);
                    file.delete();
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExceptionArg, ServiceException serviceException) {
                Log.w(TAG, "ossManager.getFileAsync onFailure");
            }
        });

    }

    private void loadPatch() {
        if (file.exists()) {
            String filePath = file.getAbsolutePath();
            final String fileName = getFileName(filePath);
            // Checked again at load time, because the earlier check ran before the asynchronous
            // download.
            if (PreferenceUtil.getBoolean2(getApplicationContext(), "sophix_loaded_" + fileName)) return;
            com.taobao.sophix.a.e patchManager = (com.taobao.sophix.a.e) SophixManager.getInstance();
            patchManager.a(filePath, new PatchLoadStatusListener() {

                @Override
                public void onLoad(final int mode, final int code, final String info, final int handlerCode) {
                    // 补丁加载回调通知
                    if (code == PatchStatus.CODE_LOAD_SUCCESS) {
                        // 表明补丁加载成功
                        Log.i(TAG, "sophix load patch success!");
                        // Both an immediate success and a load that needs a restart mark this name
                        // as loaded and save it as the current patch name. Any other code stores
                        // nothing, so a later run can try again.
                        PreferenceUtil.putBoolean2(getApplicationContext(), "sophix_loaded_" + fileName, true);
                        PreferenceUtil.putString2(getApplicationContext(), "sophix_patch_name", fileName);

                    } else if (code == PatchStatus.CODE_LOAD_RELAUNCH) {
                        // 表明新补丁生效需要重启
                        Log.i(TAG, "sophix preload patch success. restart app to make effect.");
                        PreferenceUtil.putBoolean2(getApplicationContext(), "sophix_loaded_" + fileName, true);
                        PreferenceUtil.putString2(getApplicationContext(), "sophix_patch_name", fileName);
                    }
                }
            });
        }
    }

    /**
     * 获取版本号
     */
    private String getVersionString() {

        // Used when the package's version name cannot be read.
        String version = "1.0.0";
        try {
            version = ParamUtil.getVersionName(SophixLocalService.this);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    private String getFileName(String filePath) {
        // For example, "files/sophix/p.jar" gives "p.jar"; a path with no '/' gives null.
        if (TextUtils.isEmpty(filePath)) return null;
        int index = filePath.lastIndexOf('/');
        if (index < 0) return null;
        return filePath.substring(index + 1);
    }
}
