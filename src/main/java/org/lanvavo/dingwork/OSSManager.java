/*
 * Wraps one OSS client for a single fixed bucket. Its credentials are temporary tokens fetched
 * from an STS address stored in preferences. On top of that it offers blocking and callback-based
 * download, upload, append and delete, an existence check, and static helpers that build public
 * URLs, optionally with an image-style query suffix. The instance is a process-wide singleton, and
 * most methods rebuild the client first if it is null. Service errors are logged and also appended
 * through DingHandlerThread.write_file.
 */
package org.lanvavo.dingwork;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.exception.RequestException;
import xtom.frame.FrameConstants;
import xtom.frame.util.PreferenceUtil;

public class OSSManager {

	/**
	 * Created on the first getInstance() call. The Context given then is kept and used for later
	 * preference reads and client creation.
	 */
	private static OSSManager instance;
	private Context mcontext;
	private OSS oss;

	private final static String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
	private final static String bucketName = "dx-dingding";
	public final static String urlpre = "http://dx-dingding.oss-cn-hangzhou.aliyuncs.com/";
	/**
	 * These query suffixes are appended to public URLs to request a named server-side image style.
	 * Only approve_img_preview is used in this class.
	 */
	public final static String avatar_samll = "?x-oss-process=style/avatar";
	public final static String img_preview = "?x-oss-process=style/workgroup_file";
	public final static String approve_img_preview = "?x-oss-process=style/h5100";

	public static OSSManager getInstance(Context context) {
		if (instance == null) {
			instance = new OSSManager(context);
		}
		return instance;
	}
	private OSSManager(Context context) {
		mcontext = context;
		initOSS();
	}
	/**
	 * The SDK calls getFederationToken() whenever it needs credentials. It returns null on a
	 * non-200 response or any exception, including bad JSON, so no token is produced.
	 */
	public void initOSS() {
		// 通过STS获取临时凭证初始化OSSClient
		OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				HttpURLConnection conn = null;
				try {

					String target = PreferenceUtil.getString2(mcontext, "sts_url");
					String compareStrings = "user_secret=" + PreferenceUtil.getString2(mcontext, "user_secret");

					String allStr = compareStrings;
					// The form body is the single field user_secret with the saved value.
					// Content-Length is the byte length of this array, not the character count.
					byte[] data = allStr.getBytes();

					URL url = new URL(target);

					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(FrameConstants.TIMEOUT);
					conn.setReadTimeout(FrameConstants.TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Charset", FrameConstants.CHARSET);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					// 设置请求体的长度
					conn.setRequestProperty("Content-Length",
							String.valueOf(data.length));
					DataOutputStream outStream = new DataOutputStream(
							conn.getOutputStream());
					try {
						outStream.write(data);
						outStream.flush();
					} finally {
						outStream.close();
					}
					// 获取返回数据
					if (conn.getResponseCode() == 200) {
						String result = IOUtils.readStreamAsString(
								conn.getInputStream(), FrameConstants.CHARSET);
						// 解析返回结果获取ak，sk，token信息
						JSONObject jsonObj = new JSONObject(result);
						// Expects a response shaped like {"infor":[{"Credentials":{AccessKeyId,
						// AccessKeySecret, SecurityToken, Expiration}}]}. Only the first array
						// element is read, and a missing key throws JSONException, which is caught
						// below.
						JSONArray array = jsonObj.getJSONArray("infor");
						JSONObject credentials = array.getJSONObject(0).getJSONObject(
								"Credentials");
						String ak = credentials.getString("AccessKeyId");
						String sk = credentials.getString("AccessKeySecret");
						String token = credentials.getString("SecurityToken");
						String expiration = credentials.getString("Expiration");
						return new OSSFederationToken(ak, sk, token, expiration);
					} else {
						// 如果STS获取返回码不是200，则获取STStoken失败
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		};

		// Each request waits up to 15 s to connect or read. At most 5 requests run at once, and a
		// failed one is retried up to 2 times.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		oss = new OSSClient( mcontext,endpoint, credentialProvider, conf);
	}
	/**
	 * 同步方式下载文件
	 */
	public InputStream getFileSync(final String key,String process) {
		// Returns the object's content stream, or null on any failure, because exceptions are
		// logged and not rethrown. The caller owns the returned stream and must close it. A
		// non-empty process value is sent as the x-oss-process image parameter.
		InputStream inputStream = null;

		if(oss == null)
			initOSS();
		// A key that is the literal text "null" returns null without any request.
		if("null".equals(key))
			return inputStream;
		GetObjectRequest get = new GetObjectRequest( bucketName, key);
		if(!TextUtils.isEmpty(process))
			get.setxOssProcess(process);

		try {
			GetObjectResult getObjectResult = oss.getObject(get);
			inputStream = getObjectResult.getObjectContent();
		} catch (ClientException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			// 服务异常
			Log.e("RequestId", e.getRequestId());
			Log.e("ErrorCode", e.getErrorCode());
			Log.e("HostId", e.getHostId());
			Log.e("RawMessage", e.getRawMessage());
			DingHandlerThread.write_file("-- start -- " + "\n" + "ErrorCode :"  + e.getErrorCode() + "\n" + "RawMessage :"  + e.getRawMessage() + "\n");

		}
		return inputStream;
	}
	/**
	 * 异步方式下载文件，保存到filename
	 *
	 * @return 始终返回null
	 */
	public InputStream getFileAsync(final String key,final String filename) {
		if (oss == null)
			initOSS();
		// Downloads in the background and returns null at once. The file is written in the SDK
		// callback. A failure is only logged, so the caller is not told whether the file arrived.
		GetObjectRequest get = new GetObjectRequest( bucketName, key);

		// 异步获取
		oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				// 请求成功
				InputStream inputStream = result.getObjectContent();
                // 获取Object的输入流
				byte[] buffer = new byte[2048];
				int len;
                FileOutputStream out=null;
                try {
                    out = new FileOutputStream(filename);
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }  finally {
                    try {
                        if (out != null)
                        out.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }

                     } catch (IOException e) {
                        e.printStackTrace();
                   }

                }
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
					DingHandlerThread.write_file("-- start -- " + "\n" + "ErrorCode :"  + serviceException.getErrorCode() + "\n" + "RawMessage :"  + serviceException.getRawMessage() + "\n");
				}
			}
		});
		return null;
	}

	/**
	 * 异步方式下载文件
	 *
	 * callback  回调
	 */
	public OSSAsyncTask getFileAsync(final String key,OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
		// Returns the SDK task so the caller can cancel it. For the literal key "null", onFailure
		// runs at once on the calling thread with both exceptions null, and the returned task is
		// null. Callbacks must therefore accept null exceptions.
		OSSAsyncTask getFileAsync = null;
		if (oss == null)
			initOSS();
		GetObjectRequest get = new GetObjectRequest( bucketName, key);
		// 异步获取
		if("null".equals(key)){
			callback.onFailure( get,null,null);
		}else {
			getFileAsync = oss.asyncGetObject(get, callback);
		}
		return getFileAsync;
	}

	/**
	 * 异步上传文件
	 */
	public OSSAsyncTask putFileAsync(String uploadFilePath, final String key,OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
		if (oss == null)
			initOSS();
		// Uploads the local file at uploadFilePath to key. Success or failure is reported only
		// through completedCallback.
		OSSAsyncTask task = null;
		PutObjectRequest put = new PutObjectRequest( bucketName, key, uploadFilePath);
		task = oss.asyncPutObject(put, completedCallback);
		return task;
	}

	/**
	 * 异步上传文件
	 */
	public OSSAsyncTask putFileAsync(String uploadFilePath,
									 final String key, Map< String, String> callbackPraram, Map< String, String> callbackVars, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback, OSSProgressCallback<PutObjectRequest> progressCallback, ObjectMetadata meta) {
		if (oss == null)
			initOSS();
		// Null callbackPraram, callbackVars and meta are skipped, so the request keeps the SDK
		// defaults. progressCallback is set even when it is null.
		OSSAsyncTask task = null;
		PutObjectRequest put = new PutObjectRequest( bucketName, key, uploadFilePath);
		put.setProgressCallback(progressCallback);
		if (null!=meta){
			put.setMetadata(meta);
		}
		if(callbackPraram!=null)
			put.setCallbackParam(callbackPraram);
		if(callbackVars!=null)
			put.setCallbackVars(callbackVars);
		task = oss.asyncPutObject(put, completedCallback);
		return task;
	}


	/**
	 * 同步上传文件
	 *
	 * @throws DataParseException 服务异常
	 * @throws RequestException 本地异常
	 */
	public boolean putFileSync(String uploadFilePath, final String key) throws DataParseException, RequestException {
		// Runs the whole upload on the calling thread and blocks until the service answers.
		if (oss == null)
			initOSS();
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest( bucketName, key, uploadFilePath);

		// Never returns false: a local failure is thrown as RequestException, and a service failure is logged
		// and then thrown as DataParseException.
		try {
			PutObjectResult putResult = oss.putObject(put);

			Log.d("PutObject", "UploadSuccess");

			if (putResult != null && putResult.getETag() != null) {
				Log.d("ETag", putResult.getETag());
			}
			if (putResult != null && putResult.getRequestId() != null) {
				Log.d("RequestId", putResult.getRequestId());
			}
			return true;
		} catch (ClientException e) {
			e.printStackTrace();
			throw new RequestException(e);
		} catch (ServiceException e) {
			Log.e("RequestId", e.getRequestId());
			Log.e("ErrorCode", e.getErrorCode());
			Log.e("HostId", e.getHostId());
			Log.e("RawMessage", e.getRawMessage());
			DingHandlerThread.write_file("-- start -- " + "\n" + "ErrorCode :"  + e.getErrorCode() + "\n" + "RawMessage :"  + e.getRawMessage() + "\n");
			throw new DataParseException(e);
		}
	}
	/**
	 * 获取OSS文件的外链地址
	 */
	public static Uri getExternalUrl(String key) {
		// Plain concatenation with urlpre and no encoding. For example key "docs/a.png" gives
		// urlpre + "docs/a.png".
		return Uri.parse(urlpre+key);
	}

	public static String getExternalUrlpath(String key) {
		return urlpre+key;
	}
	/**
	 * 获取OSS文件的预览图外链地址
	 */
	public static String getExternalUrlpathPreview(String key) {


		// For example key "x.jpg" gives urlpre + "x.jpg" + approve_img_preview.
		return getExternalUrlpath(key)+approve_img_preview;
	}

	/**
	 * 校验文件是否存在
	 *
	 * @param mUriStr
	 * @return -1 非OSS 空间文件不处理或校验失败； 1 OSS文件存在；0 OSS文件不存在
	 */
	public int isFileExist(String mUriStr) {
		// Only URLs that start with urlpre are checked. For urlpre + "dir/f.png" the key becomes
		// "dir/f.png". Any other input, and any client or service exception, leaves the result at
		// -1.
		int result = -1;

		if(null!=mUriStr&&mUriStr.startsWith(urlpre)) {
			if (oss == null)
				initOSS();
			String key = mUriStr.substring(urlpre.length());
			try {
				if (oss.doesObjectExist(bucketName, key))
					result = 1;
				else
					result = 0;
			} catch (ClientException e) {
			} catch (ServiceException e) {
			}
		}
		return result;
	}

	/**
	 * 流式续传上传
	 */
	public void AppendPutFile(final byte[] data, final String key, final long position, OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> callback) {
		// Appends data to key starting at byte offset position, which the caller tracks across
		// calls. The content type is set to application/octet-stream, and progress is only logged.
		// The result arrives through callback.
		AppendObjectRequest append = new AppendObjectRequest( bucketName, key, data);

		// 设置类型
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("application/octet-stream");
		append.setMetadata(metadata);
		// 设置继续上传的位置
		append.setPosition(position);
		// 设置进度回调
		append.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {

			@Override
			public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
				Log.d("AppendObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});

		oss.asyncAppendObject(append,callback);
	}

	public OSSAsyncTask deleteFileSync(final String key, OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
		// Issues an asynchronous delete and returns its task. When callback is null, a default
		// callback logs success or the error details.
		DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucketName,key);
		return oss.asyncDeleteObject(deleteObjectRequest,callback==null?new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
			@Override
			public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
				// 请求成功
				Log.d("asyncCopyAndDelObject", "success!");
			}

			@Override
			public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		}: callback);
	}
}
