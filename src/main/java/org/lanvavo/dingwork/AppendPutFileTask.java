/*
 * Uploads a growing local file to OSS in pieces, appending only the bytes added since the last
 * successful append. setVoiceInfo supplies the object key and path, start schedules the first pass
 * one interval later, and each pass reschedules itself until stop gives the final size.
 * uploaded_size holds the next append position reported by OSS. buping marks an append in flight
 * so that a pass finding one running just reschedules, and bwaituping holds the final pass
 * requested by stop until that append finishes. The listener hears each append's success or
 * failure, and destroy cancels pending passes.
 */
package org.lanvavo.dingwork;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.brirobex.filemanager.OssManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import xtom.frame.util.FileUtil;

public class AppendPutFileTask {
    private Context mContext;
    private Handler handler;
    /**
     * 1000*60*1 = 60000 ms, one minute.
     */
    public final int UPLOAD_INTERVAL = 1000*60*1;
    /**
     * Also the read offset and the append position, so bytes already uploaded are skipped.
     */
    private long uploaded_size = 0;
    /**
     * Zero means the final length is not known yet; stop sets it, and rescheduling ends once it is
     * reached.
     */
    private long total_size = 0;
    private String object_key = null;
    private boolean buping = false;
    private boolean bwaituping = false;
    private String voiceFilePath;

    public AppendPutFileTask(Context context){
        mContext = context;
        handler = new Handler();
        init();
    }

    /**
     * Resets all progress; call before reusing the task for another file.
     */
    public void init(){
        uploaded_size = 0;
        total_size = 0;
        object_key = null;
        buping = false;
        bwaituping = false;
        voiceFilePath = null;
    }

    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            long size = 0;
            try {
                if(buping){
                    handler.postDelayed(uploadRunnable, UPLOAD_INTERVAL);
                    return;
                }
                buping = true;
                //开始上传
                OssManager ossManager = com.brirobex.filemanager.OssManager.getInstance(mContext);
                String file_path = voiceFilePath;
                File file = new File(file_path);
                // With 300 bytes on disk and 120 uploaded, 180 bytes from offset 120 are read and
                // appended at position 120.
                size = file.length();
                ossManager.asyncAppendObject(FileUtil.readBytes(new FileInputStream(file),(int)(size - uploaded_size), uploaded_size), object_key, uploaded_size, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>(){
                    @Override
                    public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                        Log.d("AppendObject", "AppendSuccess");
                        Log.d("NextPosition", "" + result.getNextPosition());
                        // The position reported by OSS, not the local size, becomes the next
                        // offset, so the next pass resumes where the server's object ends.
                        uploaded_size = result.getNextPosition();//拿到游标位置
                        buping = false;
                        // A stop call that arrived during this append gets its final pass now.
                        if(bwaituping){
                            bwaituping = false;
                            if(handler!=null)
                                handler.post(uploadRunnable);
                        }
                        // Once the final size is reached, every pending pass is removed.
                        if(uploaded_size >= total_size && total_size > 0){
                            //已上传到总大小，停止定时上传
                            if(handler!=null)
                                handler.removeCallbacksAndMessages(null);
                        }
                        if (muploadListener != null) {
                            muploadListener.onUploadSuccess(request.getObjectKey());
                        }
                    }

                    @Override
                    public void onFailure(AppendObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        buping = false;
                        if (muploadListener != null) {
                            muploadListener.onUploadFail();
                        }
                    }
                });
            } catch (IOException e) {
                buping = false;
                if (muploadListener != null) {
                    muploadListener.onUploadFail();
                }
            }
            // Runs right after the asynchronous append is started, not after it completes; it
            // reschedules while the final size is unknown or the file is still shorter than that
            // size.
            if(total_size == 0 || total_size>size){
                //未上传完之前，继续定时读取新增数据上传
                handler.postDelayed(uploadRunnable, UPLOAD_INTERVAL);
            }
        }
    };

    public void setVoiceInfo(String obj_key, String path){
        object_key = obj_key;
        voiceFilePath = path;

    }
    /**
     * The first upload waits one full interval.
     */
    public void start(){
        handler.postDelayed(uploadRunnable, UPLOAD_INTERVAL);
    }
    /**
     * size is the file's final length; the final pass runs at once, or after the in-flight append
     * if one is running.
     */
    public void stop(long size){
        total_size = size;
        if(buping){
            bwaituping = true;
        }else{//没有正在上传就直接上传
            handler.post(uploadRunnable);
        }
    }
    /**
     * Call last: start and stop use handler without a null check.
     */
    public void destroy(){
        mContext = null;
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public interface  UploadListener {
        void onUploadFail();
        void onUploadSuccess(String objectKey);
    }

    private UploadListener muploadListener;

    public UploadListener getUploadListener() {
        return muploadListener;
    }

    public void setUploadListener(UploadListener listener) {
        muploadListener = listener;
    }
}
