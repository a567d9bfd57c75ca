/*
 * Queues local files for upload to OSS storage and then registers each uploaded file with the app
 * server, as a process-wide singleton. upload and retry append an UploadFileData to fileList,
 * record it through UploadFileDBClient and call start. start launches the first entry not yet
 * uploading and keeps its OSSAsyncTask in ossTasksMap under the object key. The OSS callbacks take
 * the entry out of fileList; on success uploadFileToServer posts its fields, and either the server
 * outcome or an OSS failure sets the flags, posts an "event_upload_file" RxBus event, updates the
 * database and calls start for the next entry.
 */
package org.lanvavo.dingwork.ding_cloud_disk.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileTransferManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.UploadFileDBClient;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingwork.rxbus.RxBus;
import org.lanvavo.dingwork.rxbus.RxManager;

import rx.functions.Action1;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.util.ToastUtil;

/**
 * 文件上传管理器.
 */
public class UploadFileManager {

    private static final String TAG = UploadFileManager.class.getSimpleName();

    /**
     * Pending and running tasks in append order; an entry leaves when its OSS transfer ends,
     * through findInList with removal.
     */
    private LinkedList<UploadFileData> fileList = new LinkedList<>();
    /**
     * Running OSS tasks keyed by objectKey; start caps transfers by its size, and the cancel
     * listener searches it.
     */
    private HashMap<String, OSSAsyncTask> ossTasksMap = new HashMap<>();
    private boolean isUploading = false;
    private boolean cancelListenerAdded = false;
    /**
     * mContext and uid are overwritten by init and by every upload call, so later database and
     * group lookups use the latest values.
     */
    private Context mContext;
    private String uid;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UploadFileManager mInstance;
    private RxManager mRxManager = new RxManager();

    private UploadFileManager() {

        // Registered once, because the private constructor runs only once, through getInstance;
        // any UploadFileData posted under this tag is requeued through retry.
        mRxManager.on("event_upload_file_retry", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof UploadFileData) {
                    UploadFileData data = (UploadFileData) o;
                    retry(data);
                }
            }
        });

    }

    public static UploadFileManager getInstance() {
        if (mInstance == null) {
            synchronized (UploadFileManager.class) {
                if (mInstance == null) {
                    mInstance = new UploadFileManager();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context, String uid) {
        mContext = context;
        this.uid = uid;
    }

    public synchronized void upload(Context context, UploadFileData data) {

        mContext = context;
        // uid comes from the task's own bundle, so the bundle must contain user_id for the
        // database calls below.
        uid = data.bundle.get("user_id");

        // Duplicate guard keyed on objectKey. If a queued entry has the same key, remove deletes
        // it and returns true, and this call neither appends, persists nor starts anything.
        if (!remove(data)) {

            // A new task starts with cleared flags and zero progress before it is appended at the
            // tail.
            data.isFailure = 0;
            data.isSuccess = 0;
            data.progress = 0;
            fileList.add(data);

            UploadFileDBClient.get(mContext, uid).insert(data, uid);

            start();
        }

    }

    /**
     * 启动上传任务.
     */
    private synchronized void start() {

        if (fileList.isEmpty()) {
            return;
        }

        // Caps concurrent transfers. The check runs before the put below, so with 8 tasks running
        // a ninth still starts; at 9 the call returns and the queued entry waits for a later
        // start.
        if (ossTasksMap.size() > 8) {
            return;
        }

        /*
          找一个没有正在上传的.
         */
        UploadFileData uploadFileData = findNextToUp();

        if (uploadFileData == null) {
            return;
        }
        // Marked so that later start calls skip this entry while its transfer runs.
        uploadFileData.uploading = true;
        OSSAsyncTask task = FileTransferManager.getInstance(mContext).uploadFile(uploadFileData.filePath, uploadFileData.objectKey,
                null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        // The map is changed under the manager's lock, the same monitor that start
                        // and the cancel listener use.
                        synchronized (UploadFileManager.this) {
                            ossTasksMap.remove(request.getObjectKey());
                        }

                        // Removing the entry here means a later retry or upload with this key
                        // finds no duplicate and appends a fresh entry.
                        UploadFileData data = findInList(request.getObjectKey(), true);

                        if (data != null) {
                            data.isSuccess = 1;
                            data.isFailure = 0;
                            // start is not called here; the queue advances only after the server
                            // request in getDataFromServer finishes.
                            uploadFileToServer(data);
                        }

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                        synchronized (UploadFileManager.this) {
                            ossTasksMap.remove(request.getObjectKey());
                        }

                        UploadFileData data = findInList(request.getObjectKey(), true);

                        if (data != null) {
                            data.isSuccess = 0;
                            data.isFailure = 1;

                            /**
                             * 发送上传文件失败的广播
                             */
                            RxBus.getInstance().post("event_upload_file", data);

                            // The arguments follow the flags just set: failure 1, success 0.
                            UploadFileDBClient.get(mContext, uid).update(data, 1, 0);
                        }

                        isUploading = false;
                        // A failed transfer has already freed its map slot, so the next queued
                        // entry can launch at once.
                        start();

                    }
                }, new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {


                        // Looked up without removal, since the transfer is still running.
                        UploadFileData data = findInList(request.getObjectKey(), false);

                        if (data != null) {
                            data.isFailure = 0;
                            data.isSuccess = 0;
                            data.totel = totalSize;
                            // Example: a 2000000-byte file that is half sent gives totel 2000000
                            // and progress 1000000, and each call posts the updated entry.
                            data.progress = currentSize;

                            /** 发送广播，更新文件上传进度 */
                            RxBus.getInstance().post("event_upload_file", data);
                        }

                        isUploading = true;
                    }
                }, null

        );

        // Keyed by objectKey, so when two running tasks share a key the map keeps only the later
        // task.
        ossTasksMap.put(uploadFileData.objectKey, task);

        // This listener is registered once, on the first start().
        // Cancel only reaches tasks still in ossTasksMap.
        if (!cancelListenerAdded) {
        cancelListenerAdded = true;
        mRxManager.on("event_upload_file_cancel", new Action1<Object>() {
            @Override
            public void call(Object o) {

                if (o instanceof UploadFileData) {

                    UploadFileData data = (UploadFileData) o;

                    synchronized (UploadFileManager.this) {
                    // Every running task whose key equals the posted data's objectKey is
                    // cancelled; a task that is only queued is not in the map and is left alone.
                    for (Map.Entry<String, OSSAsyncTask> entry : ossTasksMap.entrySet()) {
                        if (TextUtils.equals(data.objectKey, entry.getKey())) {
                            entry.getValue().cancel();
                        }
                    }
                    }

                }

            }
        });
        }

    }

    /**
     * Scans in append order, so the oldest entry that is not uploading goes next.
     */
    private UploadFileData findNextToUp() {

        if (fileList != null && fileList.size() > 0) {

            for (UploadFileData file : fileList) {

                if (!file.uploading) {
                    return file;
                }

            }

        }

        return null;
    }

    public synchronized void retry(UploadFileData data) {

        // The entry may already be gone from fileList after its transfer ended; either way the
        // data is appended anew at the tail.
        remove(data);
        data.isFailure = 0;
        data.isSuccess = 0;
        data.progress = 0;
        data.uploading = false;
        fileList.add(data);

        // The database flags are reset to 0, 0 to match the cleared fields.
        UploadFileDBClient.get(mContext, uid).update(data, 0, 0);

        start();

        RxBus.getInstance().post("event_upload_file", data);

    }


    /**
     * 上传文件成功后需要向服务器发送文件信息.
     */
    private void uploadFileToServer(final UploadFileData data) {

        String requestUrl = "https://pan.cloudfiles.example/app/dingpan/add";

        // Server fields come from the bundle except objectkey, which is taken from data.objectKey;
        // the bundle's filePath, objectKey and upload_time entries are not sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("objectkey", data.objectKey);
        params.put("user_id", data.bundle.get("user_id"));
        params.put("size", data.bundle.get("size"));
        params.put("type", data.bundle.get("type"));
        params.put("parent_id", data.bundle.get("parent_id"));
        params.put("name", data.bundle.get("name"));
        params.put("disk_type", data.bundle.get("disk_type"));
        params.put("disk_id", data.bundle.get("disk_id"));
        params.put("content", data.bundle.get("content"));

        HttpRequest request = new HttpRequest(488, requestUrl, params) {
            @Override
            public BaseResult parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        };

        getDataFromServer(mContext, data, request);

    }


    private void getDataFromServer(final Context context, final UploadFileData data, final HttpRequest request) {

        // A new worker is made for each request; its listener captures data, so the outcome
        // updates the right task.
        NetRequestWorker mWorker = new NetRequestWorker(context, 5);
        mWorker.setListener(new NetRequestWorker.NetRequestListener() {
            @Override
            public void onPreExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onPostExecute(NetRequestWorker worker, HttpRequest request) {

            }

            @Override
            public void onExecuteSuccess(NetRequestWorker worker, HttpRequest request, Object result) {
                BaseResult baseResult = (BaseResult) result;
                String response = baseResult.getJsonString();
                try {
                    JSONObject obj = new JSONObject(response);
                    // getInt throws JSONException if errcode is absent or not numeric. The catch
                    // below only prints it, leaving the flags, database and queue untouched.
                    int code = obj.getInt("errcode");
                    if (code == 0) {

                        data.isSuccess = 1;
                        data.isFailure = 0;

                        RxBus.getInstance().post("event_upload_file", data);

                        // update(data, 0, 1) records success, mirroring the flags set above.
                        UploadFileDBClient.get(context, uid).update(data, 0, 1);

                        isUploading = false;
                        // After an OSS success, this is the point where the next queued file
                        // launches.
                        start();

                        EventBus.getDefault().post(new EventBusBean("3"));

                        String disk_type = request.getParams().get("disk_type");
                        // A null disk_type also passes the first test, because "0".equals(null) is
                        // false.
                        if (!"0".equals(disk_type) && !obj.isNull("data")) { //非 0 类型的盯盘向聊天页面发送上传成功的消息

                            JSONObject object = obj.getJSONObject("data");
                            String filename;
                            // The name in the server reply wins; the request's name parameter is
                            // the fallback.
                            if (!object.isNull("name"))
                                filename = object.getString("name");
                            else
                                filename = request.getParams().get("name");
                            String file_id;
                            if (!object.isNull("file_id"))
                                file_id = object.getString("file_id");
                            else
                                file_id = "";
                            String disk_id = request.getParams().get("disk_id");
                            String objectkey = request.getParams().get("objectkey");
                            String size = request.getParams().get("size");
                            String title = DingdingApplication.getInstance().getLoginUser().getNickname() + "上传了文件";
                            sendDingDiskTips(title, filename, disk_id, disk_type, file_id, objectkey, size);

                        }

                    } else {
                        // On a server rejection, the reply's msg is toasted on the application
                        // context, or the default text if msg is missing or null.
                        String msg = "上传失败";
                        if (!obj.isNull("msg"))
                            msg = obj.getString("msg");

                        ToastUtil.showToast(DingdingApplication.getmAppContext(), msg);

                        data.isSuccess = 0;
                        data.isFailure = 1;

                        /**
                         * 发送广播文件上传失败.
                         */
                        RxBus.getInstance().post("event_upload_file", data);

                        UploadFileDBClient.get(context, uid).update(data, 1, 0);

                        isUploading = false;
                        start();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExecuteFailed(NetRequestWorker worker, HttpRequest request, int errorCode) {

                data.isSuccess = 0;
                data.isFailure = 1;

                /** 发送广播，文件上传失败 */
                RxBus.getInstance().post("event_upload_file", data);

                UploadFileDBClient.get(context, uid).update(data, 1, 0);

                isUploading = false;
                // onSuccess already removed this entry, so remove only drops a same-key entry that
                // was queued again since then.
                remove(data);
                start();

            }
        });

        mWorker.submit(request);
    }

    /**
     * Returns the first entry whose objectKey equals key and removes it through the iterator when
     * needRemove is set; returns null if none matches.
     */
    private synchronized UploadFileData findInList(String key, boolean needRemove) {

        for (Iterator<UploadFileData> it = fileList.iterator(); it.hasNext(); ) {
            UploadFileData s = it.next();
            if (TextUtils.equals(s.objectKey, key)) {
                if (needRemove) {
                    it.remove();
                }
                return s;
            }
        }

        return null;
    }

    /**
     * Removes only the first same-key entry; the return value tells upload whether the task was
     * already queued.
     */
    private synchronized boolean remove(UploadFileData data) {
        boolean result = false;
        for (Iterator<UploadFileData> it = fileList.iterator(); it.hasNext(); ) {
            UploadFileData s = it.next();
            if (TextUtils.equals(s.objectKey, data.objectKey)) {
                it.remove();
                result = true;
                break;
            }
        }

        return result;
    }

    //向盯盘对应的群聊发送上传成功的消息
    private void sendDingDiskTips(String title, String filename, String disk_id, String disk_type, String file_id, String objectkey, String size) {

        // Only a chat group stored under this disk_id for the current uid receives the tip; with
        // no such group nothing is sent.
        Group group = GroupListDBClient.get(mContext).select(disk_id, uid);
        if (group != null) {
            JSONObject content = new JSONObject();
            try {
                content.put("title", title);
                content.put("filename", filename);
                content.put("disk_id", disk_id);
                content.put("disk_type", disk_type);
                content.put("file_id", file_id);
                content.put("file_objectkey", objectkey);
                content.put("file_size", size);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON fields travel as one string inside a DingDiskMessageContent, which is then
            // forwarded to the group under the login user's username.
            DingDiskMessageContent messageContent = DingDiskMessageContent.obtain("[盯盘]", content.toString());
            new ForwardOrShareMessagecontent(mContext).onMessageForwardOrShare(messageContent, group, DingdingApplication.getInstance().getLoginUser().getUsername());
        }
    }

}
