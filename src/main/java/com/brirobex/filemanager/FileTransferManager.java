/*
 * Gathers the app's file operations. Static helpers open the file detail screen and the file
 * picker, passing their arguments as intent extras. Instance methods forward uploads and downloads
 * to OssManager and return the OSS task. copyFile copies a file path or content URI into the
 * user's work directory on an AsyncTask, picks a non-clashing name, can record the copy in
 * SentFileDb, and reports the result through a local broadcast. recordFiles adds records to
 * SentFileDb for listed files that exist. The singleton keeps the context from the first
 * getInstance call.
 */
package com.brirobex.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.activity.DdFileInfoActivity;
import com.brirobex.filemanager.activity.DdFileManagerActivity;
import com.brirobex.filemanager.database.SentFileDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class FileTransferManager {

    private static FileTransferManager instance;

    private Context context;

    private FileTransferManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static FileTransferManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileTransferManager(context);
        }
        return instance;
    }


    /**
     * Same as the full overload with an empty folder path.
     */
    public static void openFileInfo(Context context, String web_path, String local_path, String name, long size, String size_str, String myuid) {
        openFileInfo(context, web_path, local_path, name, size, size_str, myuid, "");
    }

    /**
     * 进入文件详情
     *
     * @param context
     * @param web_path
     * @param local_path
     * @param name
     * @param size
     * @param size_str
     * @param myuid
     * @param fileFolderPath
     */
    public static void openFileInfo(Context context, String web_path, String local_path, String name,
                                    long size, String size_str, String myuid, String fileFolderPath) {
        // Optional extras are left out when empty, or when the size is zero or less, so the detail
        // screen sees them as absent. The name, user id and folder path are always put, even when
        // null.
        Intent intent1 = new Intent(context, DdFileInfoActivity.class);
        if (!TextUtils.isEmpty(web_path)) {
            intent1.putExtra("web_path", web_path);
        }
        if (!TextUtils.isEmpty(local_path)) {
            intent1.putExtra("local_path", local_path);
        }
        intent1.putExtra("file_name", name);
        if (size > 0) {
            intent1.putExtra("file_size", size);
        }
        if (!TextUtils.isEmpty(size_str)) {
            intent1.putExtra("file_size_str", size_str);
        }

        intent1.putExtra("myuid", myuid);
        intent1.putExtra("fileFolderPath", fileFolderPath);

        // This overload always asks the detail screen for a completion broadcast.
        intent1.putExtra("need_complete_broadcast", true);
        context.startActivity(intent1);
    }

    /**
     * 进入文件管理器, 选取文件
     * 需要处理 onActivityResult
     */
    public static void startFileManager(Activity context, int requestCode, String myid, long maxfilesize, int maxfilenum) {
        // The size and count limits are added only when positive. The caller receives the picked
        // files in onActivityResult under the same requestCode.
        Intent intent = new Intent(context, DdFileManagerActivity.class);
        intent.putExtra("myid", myid);
        if (maxfilesize > 0) {
            intent.putExtra("maxfilesize", maxfilesize);
        }
        if (maxfilenum > 0) {
            intent.putExtra("maxfilenum", maxfilenum);
        }
        context.startActivityForResult(intent, requestCode);
        // The picker slides in from the bottom while the current screen stays still.
        context.overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * 进入文件管理器, 选取文件
     * 需要处理 onActivityResult
     */
    public static void startFileManager(Fragment fragment, int requestCode, String myid, long maxfilesize, int maxfilenum) {
        Intent intent = new Intent(fragment.getActivity(), DdFileManagerActivity.class);
        intent.putExtra("myid", myid);
        if (maxfilesize > 0) {
            intent.putExtra("maxfilesize", maxfilesize);
        }
        if (maxfilenum > 0) {
            intent.putExtra("maxfilenum", maxfilenum);
        }
        fragment.startActivityForResult(intent, requestCode);
        // getActivity() is used twice, so the fragment must be attached to an activity when this
        // is called.
        fragment.getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }


    /**
     * 上传文件
     *
     * @param objectKey          云上唯一标志
     * @param localPath          本地文件路径
     * @param completedCallback  回调
     * @return OSSAsyncTask
     */
    public OSSAsyncTask uploadFile(String objectKey,
                                   String localPath,
                                   OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // The returned OSSAsyncTask gives the caller a handle on the running upload.
        return OssManager.getInstance(context).asyncUpload(objectKey, localPath, completedCallback);
    }

    /**
     * 带进度上传文件
     * @param objectKey objectKey
     * @param localPath 本地地址
     * @param headers headers
     * @param callBackVars callBackVars
     * @param putCallback 完成回调
     * @param uploadCallback 进度回调
     * @param customMetadata customMetadata
     * @return OSSAsyncTask
     */
    public OSSAsyncTask uploadFile(String objectKey,
                                   String localPath,
                                   Map<String, String> headers,
                                   Map<String, String> callBackVars,
                                   OSSCompletedCallback<PutObjectRequest, PutObjectResult> putCallback,
                                   OSSProgressCallback<PutObjectRequest> uploadCallback,
                                   ObjectMetadata customMetadata){
        return OssManager.getInstance(context).asyncUploadWithOptions(objectKey, localPath, headers, callBackVars, putCallback, uploadCallback, customMetadata);
    }

    /**
     * 下载文件
     *
     * @param objectKey          云上唯一标志
     * @param localPath          本地存储的路径
     * @param completedCallback  回调
     * @return OSSAsyncTask
     */
    public OSSAsyncTask downloadFile(String objectKey,
                                     String localPath,
                                     OSSCompletedCallback<GetObjectRequest, GetObjectResult> completedCallback) {
        return OssManager.getInstance(context).asyncDownload(objectKey, localPath, completedCallback);
    }

    /**
     * 复制文件
     *
     * @param filePath 文件路径
     * @param myid     用户id
     * @param need_record 是否需要记录到文件管理器
     */
    public void copyFile(String filePath, String myid, boolean need_record) {
        // AsyncTask parameters here are all Strings, so the record flag is passed as "1" or "0".
        new CopyFileTask()
                .execute(filePath, myid, need_record?"1":"0");
    }

    /**
     * 复制文件
     *
     * @param uri    文件地址
     * @param myid   用户id
     * @param need_record 是否需要记录到文件管理器
     */
    public void copyFile(Uri uri, String myid, boolean need_record) {
        new CopyFileTask()
                .execute(uri.toString(), myid, need_record?"1":"0");
    }

    /**
     * 将文件记录到文件管理器
     *
     * @param files 文件名称(相对于工作目录)或以"/"开头的绝对路径
     * @param myId  用户id
     */
    public void recordFiles(ArrayList<String> files, String myId) {
        // Null or empty input returns before SentFileDb is opened.
        if (files == null || files.size() == 0) {
            return;
        }

        SentFileDb sentFileDb = SentFileDb.getInstance(context, myId);
        // Every record from one call shares this timestamp.
        long modifyTime = System.currentTimeMillis();
        ArrayList<FileRecord> records = new ArrayList<>();
        File file;

        String dingWorkDir = FileUtils2.getDingWorkDir(context, myId);
        for (String fileName : files) {
            // Names starting with "/" are checked as absolute paths and others relative to the
            // work directory; the record stores the name exactly as it was given.
            if (fileName.startsWith("/")) {
                file = new File(fileName);
            } else {
                file = new File(dingWorkDir, fileName);
            }
            if (file.exists()) {
                records.add(new FileRecord(fileName, modifyTime));
            }
        }

        sentFileDb.replaceFiles(true, records, myId);
    }


    /**
     * Expects three parameters: a path or URI string, the user id, and "1" or "0" for recording. A
     * new instance is created for each copy because an AsyncTask can be executed only once.
     */
    private class CopyFileTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            return copyFile(params);
        }

        protected Void copyFile(String... params) {
            String filePath = params[0];
            String myid = params[1];
            String need_record = params[2]; // 1-记录到文件管理器, 0-不记录

            String fileName;
            String filePathBase;
            String filePathExtName = "";
            InputStream inStream = null;
            FileOutputStream outStream = null;
            Uri uri = null;
            boolean success = false;

            if (filePath != null) {
                // A content URI is parsed and filePath is set to null, so the branch below opens
                // the stream through the ContentResolver instead of the file system.
                if (filePath.startsWith("content://")) {
                    uri = Uri.parse(filePath);
                    filePath = null;
                }
            }

            try {
                if (filePath != null) {
                    // Takes the part after the last slash: "/sdcard/a/b.pdf" gives "b.pdf". With
                    // no slash, lastIndexOf returns -1 and the whole string is used.
                    fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    File file = new File(filePath);
                    if (file.exists()) {
                        inStream = new FileInputStream(filePath);
                    } else {
                        // A missing source file returns without sending a broadcast.
                        return null;
                    }

                } else if (uri != null) {
                    fileName = getFileName(uri);
                    inStream = context.getContentResolver().openInputStream(uri);

                } else {
                    return null;
                }

                // mkdirs also creates any missing parent directories of the work directory.
                String workdir = FileUtils2.getDingWorkDir(context, myid);
                File workDirFile = new File(workdir);
                if (!workDirFile.exists()) {
                    workDirFile.mkdirs();
                }

                File destFile;
                File tempFile;
                String tempName;

                destFile = new File(workdir, fileName);
                if (destFile.exists()) { // 已存在,则拆分文件名与后缀名，重名之后文件名规则：xxx(1).xx, xxx(2).xx ...
                    // Splits at the last dot: "report.tar.gz" becomes base "report.tar" and
                    // extension ".gz", so the first rename is "report.tar(1).gz". A name like
                    // ".profile" has its dot at index 0, so the whole name is kept as the base and
                    // the result is ".profile(1)".
                    int index = fileName.lastIndexOf('.');
                    if (index > 0) {
                        filePathBase = fileName.substring(0, index);
                        filePathExtName = fileName.substring(index);
                    } else {
                        filePathBase = fileName;
                    }
                    for (int i = 1; i < 10000; i++) { // 支持复制同名文件万次
                        fileName = filePathBase + "(" + i + ")" + filePathExtName;
                        File candidate = new File(workdir, fileName);
                        if (!candidate.exists()) {
                            destFile = candidate;
                            break;
                        }
                    }
                }

                // 以临时文件名保存
                tempName = fileName + ".mlpeng";
                // The data is written under a temporary name and renamed only after the full copy,
                // so the final name appears only for a complete file.
                tempFile = new File(workdir, tempName);
                outStream = new FileOutputStream(tempFile);

                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[4096];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                }

                // Both streams are closed before the rename, so all data is flushed to the
                // temporary file.
                inStream.close();
                outStream.close();

                tempFile.renameTo(destFile);
                Log.w("DdFileManager", "复制文件完成!");
                success = true;

                // 记录到文件管理器
                if ("1".equals(need_record)) {
                    // The record uses the final fileName, including any "(n)" suffix added above.
                    SentFileDb sentFileDb = SentFileDb.getInstance(context, myid);
                    long modifyTime = System.currentTimeMillis();
                    sentFileDb.insertFile(true, new FileRecord(fileName, modifyTime), myid);
                }

                // 复制结果
                if (uri != null)
                    sendResultBroadcast(uri, success);
                else
                    sendResultBroadcast(filePath, success);
                return null;

            } catch (Exception e) {
                // Any failure in the copy closes whichever streams were opened, ignoring close
                // errors, and sends a failure broadcast for the same source.
                Log.e("DdFileManager", "复制单个文件操作出错! e=" + e);
                e.printStackTrace();
                try {
                    if (inStream != null) inStream.close();
                } catch (Exception ignored) {
                }
                try {
                    if (outStream != null) outStream.close();
                } catch (Exception ignored) {
                }
                if (uri != null)
                    sendResultBroadcast(uri, false);
                else
                    sendResultBroadcast(filePath, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the copy; onResult is an empty hook for subclasses.
            onResult(result);
        }

        protected void onResult(Void result) {
        }

        /**
         * Uses the last segment of the URI's path: "/document/12/photo.jpg" gives "photo.jpg". A
         * path with no slash leaves the name null.
         */
        private String getFileName(Uri uri) {
            if (uri == null) return null;

            String fileName = null;
            String path = uri.getPath();

            int cut = path.lastIndexOf('/');
            if (cut != -1) {
                fileName = path.substring(cut + 1);
            }
            return fileName;
        }

        private void sendResultBroadcast(String filePath, boolean success) {
            // A path-based copy reports its source in the "file_path" extra; a URI-based copy
            // (below) sets the URI as the intent data. Both use the same action, and
            // LocalBroadcastManager delivers only to receivers in this process.
            Intent copyResult = new Intent("com.brirobex.filemanager.CopyTask");
            copyResult.putExtra("suc", success);
            copyResult.putExtra("file_path", filePath);

            LocalBroadcastManager.getInstance(context).sendBroadcast(copyResult);
        }

        private void sendResultBroadcast(Uri uri, boolean success) {
            Intent copyResult = new Intent("com.brirobex.filemanager.CopyTask");
            copyResult.putExtra("suc", success);
            copyResult.setData(uri);

            LocalBroadcastManager.getInstance(context).sendBroadcast(copyResult);
        }
    }
}
