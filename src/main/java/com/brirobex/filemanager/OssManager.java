/*
 * Wraps one OSS client for uploading, downloading, appending and deleting objects in a single
 * bucket. initClient builds the client with a federation credential provider, which fetches
 * temporary credentials by POSTing to a URL kept in preferences; the SDK calls that provider when
 * it needs credentials. Most operations first rebuild the client if it is missing. They then
 * create a request for the bucket and key and hand it to the SDK, either blocking or with a
 * completion callback. Static helpers build public object addresses without contacting the
 * service.
 */
package com.brirobex.filemanager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.DingHandlerThread;

import xtom.frame.FrameConstants;
import xtom.frame.exception.DataParseException;
import xtom.frame.exception.RequestException;
import xtom.frame.util.PreferenceUtil;

public class OssManager {

    private OSS oss;
    private Context context;
    private OSSCredentialProvider credentialProvider;
    private static OssManager instance;

    /**
     * getInstance creates the process-wide instance on the first call, using that call's context;
     * later calls return the same instance and ignore their argument.
     */
    public static OssManager getInstance(Context context) {
        if (instance == null) {
            instance = new OssManager(context);
        }
        return instance;
    }

    private OssManager(Context context) {
        // The context is held for the singleton's whole life and is used for preference reads and
        // client construction.
        this.context = context;
        initClient();
    }

    public void initClient() {
        // The provider is created only once and then reused; calling initClient again replaces
        // only the OSS client below.
        if (credentialProvider == null) {
            credentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    try {
                        // Both the credential service address and the user_secret value come from
                        // stored preferences, so they must be saved before the first request needs
                        // credentials.
                        String sts_url = PreferenceUtil.getString2(context, "sts_url");
                        String params = "user_secret=" + PreferenceUtil.getString2(context, "user_secret");
                        URL url = new URL(sts_url);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(FrameConstants.TIMEOUT);
                        conn.setReadTimeout(FrameConstants.TIMEOUT);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Charset", FrameConstants.CHARSET);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // The body is a single form field, and Content-Length is set from its byte
                        // length before the body is written.
                        byte[] data = params.getBytes();
                        conn.setRequestProperty("Content-Length", String.valueOf(data.length));

                        DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                        outputStream.write(data);
                        outputStream.flush();
                        outputStream.close();

                        // Only status 200 counts as success; any other code returns null without
                        // reading the body.
                        if (conn.getResponseCode() == 200) {
                            is = conn.getInputStream();
                            String jsonText = IOUtils.readStreamAsString(is, FrameConstants.CHARSET);
                            JSONObject objJson = new JSONObject(jsonText);
                            // Expects an infor array whose first element holds a Credentials
                            // object with AccessKeyId, AccessKeySecret, SecurityToken and
                            // Expiration strings; a missing key throws and ends in null.
                            JSONObject json = objJson.getJSONArray("infor").getJSONObject(0).getJSONObject("Credentials");

                            String ak = json.getString("AccessKeyId");
                            String sk = json.getString("AccessKeySecret");
                            String token = json.getString("SecurityToken");
                            String expiration = json.getString("Expiration");

                            return new OSSFederationToken(ak, sk, token, expiration);
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ignored) {
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    return null;
                }
            };
        }

        // Each client allows 15 seconds to connect and 15 seconds per socket read, up to 5
        // concurrent requests, and 2 retries on error.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
        // Each run of initClient builds a new OSSClient that replaces any earlier one.
        oss = new OSSClient(context, endpoint, credentialProvider, conf);

    }

    /**
     * Blocking download: returns the object's content stream, which the caller must read and
     * close, or null on failure.
     */
    public InputStream downloadStream(String objectKey, String process) {
        if (oss == null) {
            initClient();
        }
        // Only the literal text null is rejected here; every other key goes straight into the
        // request.
        if ("null".equals(objectKey)) {
            return null;
        }
        GetObjectRequest get = new GetObjectRequest("your-bucket-name", objectKey);
        // When process is non-empty, it is sent as the x-oss-process parameter, so the service
        // transforms the object before returning it.
        if (!TextUtils.isEmpty(process)) {
            get.setxOssProcess(process);
        }
        GetObjectResult getResult = null;
        try {
            getResult = oss.getObject(get);
            return getResult.getObjectContent();
        } catch (ClientException e1) {
            e1.printStackTrace();
        } catch (ServiceException e1) {
            Log.e("RequestId", e1.getRequestId());
            Log.e("ErrorCode", e1.getErrorCode());
            Log.e("HostId", e1.getHostId());
            Log.e("RawMessage", e1.getRawMessage());
            DingHandlerThread.write_file("-- start -- " + "\nErrorCode :" + e1.getErrorCode() + "\nRawMessage :" + e1.getRawMessage() + "\n");
        }

        return null;
    }

    public OSSAsyncTask asyncDownload(String objectKey, String process,
                                      OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        if (oss == null) {
            initClient();
        }
        // The request is built before the check so that onFailure can receive it.
        GetObjectRequest get = new GetObjectRequest("your-bucket-name", objectKey);
        // For the literal null key, onFailure runs synchronously on the caller's thread with both
        // exceptions null, and no task is returned, so both the callback and the caller must
        // accept nulls.
        if ("null".equals(objectKey)) {
            callback.onFailure(get, null, null);
            return null;
        }
        if (!TextUtils.isEmpty(process)) {
            get.setxOssProcess(process);
        }
        return oss.asyncGetObject(get, callback);
    }

    /**
     * Same as asyncDownload, but without a process parameter.
     */
    public OSSAsyncTask asyncDownloadDefault(String objectKey, OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        if (oss == null) {
            initClient();
        }
        GetObjectRequest get = new GetObjectRequest("your-bucket-name", objectKey);
        if ("null".equals(objectKey)) {
            callback.onFailure(get, null, null);
            return null;
        }
        return oss.asyncGetObject(get, callback);
    }

    public OSSAsyncTask asyncUpload(String uploadFilePath, String filekey,
                                    OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        if (oss == null) {
            initClient();
        }
        // Uploads the local file at uploadFilePath under filekey; the result and any errors arrive
        // only through callback.
        PutObjectRequest put = new PutObjectRequest("your-bucket-name", filekey, uploadFilePath);
        return oss.asyncPutObject(put, callback);
    }

    public OSSAsyncTask asyncUploadWithOptions(String uploadFilePath, String filekey,
                                               Map<String, String> callbackParams, Map<String, String> callbackVars,
                                               OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                                               OSSProgressCallback<PutObjectRequest> progressCallback,
                                               ObjectMetadata metadata) {
        if (oss == null) {
            initClient();
        }
        PutObjectRequest put = new PutObjectRequest("your-bucket-name", filekey, uploadFilePath);
        // The progress callback is set even when null; metadata and the server-callback parameters
        // and variables are attached only when given.
        put.setProgressCallback(progressCallback);
        if (null != metadata) {
            put.setMetadata(metadata);
        }
        if (null != callbackParams) {
            put.setCallbackParam(callbackParams);
        }
        if (null != callbackVars) {
            put.setCallbackVars(callbackVars);
        }
        return oss.asyncPutObject(put, callback);
    }

    /**
     * Blocking upload that returns true on success and otherwise throws, so it never returns
     * false. Client errors become RequestException; service errors are logged, written out and
     * become DataParseException.
     */
    public boolean uploadObject(String filePath, String key_string) throws DataParseException, RequestException {
        if (this.oss == null) {
            initClient();
        }
        PutObjectRequest put = new PutObjectRequest("your-bucket-name", key_string, filePath);
        try {
            PutObjectResult putResult = oss.putObject(put);

            Log.d("PutObject", "UploadSuccess");

            // The ETag and request id are only logged, and each is guarded against a null result.
            if (putResult != null && putResult.getETag() != null) {
                Log.d("ETag", putResult.getETag());
            }
            if (putResult != null && putResult.getRequestId() != null) {
                Log.d("RequestId", putResult.getRequestId());
            }
            return true;
        } catch (ClientException e1) {
            e1.printStackTrace();
            throw new RequestException(e1);
        } catch (ServiceException e1) {
            Log.e("RequestId", e1.getRequestId());
            Log.e("ErrorCode", e1.getErrorCode());
            Log.e("HostId", e1.getHostId());
            Log.e("RawMessage", e1.getRawMessage());
            DingHandlerThread.write_file("-- start -- " + "\nErrorCode :" + e1.getErrorCode() + "\nRawMessage :" + e1.getRawMessage() + "\n");
            throw new DataParseException(e1);
        }

    }

    /**
     * Builds the public address by plain concatenation, without encoding the key and without any
     * request to the service.
     */
    public static Uri getObjectUri(String objectKey) {
        return Uri.parse("https://bucket.storage.example/" + objectKey);
    }

    public static String getObjectUrl(String objectKey) {
        return "https://bucket.storage.example/" + objectKey;
    }

    public static String getStyledUrl(String objectKey) {
        // Adds an x-oss-process style parameter so that the service returns the object processed
        // with the named style.
        return getObjectUrl(objectKey) + "?x-oss-process=style/h5100";
    }

    /**
     * Appends data at byte offset position; OSS accepts the append only when position equals the
     * object's current length, so a new object starts at 0.
     */
    public void asyncAppendObject(byte[] data, String objectKey, long position,
                                  OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> completedCallback) {
        AppendObjectRequest append = new AppendObjectRequest("your-bucket-name", objectKey, data);
        ObjectMetadata meta = new ObjectMetadata();
        meta.setContentType("application/octet-stream");
        append.setMetadata(meta);
        append.setPosition(position);
        // Progress is only logged, and the returned task is discarded, so the caller learns the
        // outcome solely through completedCallback.
        append.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
            @Override
            public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                Log.d("AppendObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }

        });
        oss.asyncAppendObject(append, completedCallback);
    }

    public OSSAsyncTask asyncDeleteObject(String objectKey,
                                          OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
        DeleteObjectRequest delete = new DeleteObjectRequest("your-bucket-name", objectKey);
        // A null callback is replaced by a default one that logs success and prints or logs the
        // failure details.
        OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> mCallback = callback == null
                ? new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                Log.d("asyncCopyAndDelObject", "success!");
            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // 调删除失败
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        }
                : callback;
        return oss.asyncDeleteObject(delete, mCallback);
    }
}
