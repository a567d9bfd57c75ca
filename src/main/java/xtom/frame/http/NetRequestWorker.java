/*
 * Runs HttpRequest objects on background threads and reports each request's progress back to a
 * NetRequestListener on a looper thread. submit checks connectivity. It then starts a RequestTask
 * on the shared pool, or on a new thread when offline but a cached response exists, and records
 * the request in a list that isIdle reads and release clears. Each RequestTask may sign the
 * parameters, posts a start message, sends the form or multipart request, parses the JSON and
 * retries on failure, then posts a success or failure message. WorkerHandler turns those messages
 * into listener calls: onPreExecute first, then success or failure, then onPostExecute.
 */
package xtom.frame.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirobex.ddjni.JniUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.DingHandlerThread;

import xtom.frame.BaseRequest;
import xtom.frame.FrameConstants;
import xtom.frame.TokenRefresher;
import xtom.frame.exception.DataParseException;
import xtom.frame.exception.RequestException;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.RandomStringUtil;

public class NetRequestWorker  extends BaseRequest {
	private NetRequestListener listener;
	private WorkerHandler handler;
	/**
	 * In-flight requests, added by submit and removed when a task posts its final result. The list
	 * is null until the first submit and again after release, and a task that finds it null stops
	 * without any callback.
	 */
	private ArrayList<HttpRequest> requests;
	private boolean enabled = false;

	private Context context;

	/**
	 * Callbacks are delivered on the calling thread's looper, or on the main looper when the
	 * caller has none. Only the application context is kept, so the worker does not hold onto an
	 * activity.
	 */
	public NetRequestWorker(Context context, int preallocate) {

		Looper myLooper = Looper.myLooper();
		if (myLooper != null) {
			this.handler = new WorkerHandler(this, myLooper);
		} else {
			myLooper = Looper.getMainLooper();
			if (myLooper != null) {
				this.handler = new WorkerHandler(this, myLooper);
			} else {
				this.handler = null;
			}
		}
		this.context = context.getApplicationContext();
	}

	public NetRequestWorker(Context context) {
		Looper myLooper = Looper.myLooper();
		if (myLooper != null) {
			this.handler = new WorkerHandler(this, myLooper);
		} else {
			myLooper = Looper.getMainLooper();
			if (myLooper != null) {
				this.handler = new WorkerHandler(this, myLooper);
			} else {
				this.handler = null;
			}
		}
		this.context = context.getApplicationContext();
	}

	/**
	 * With a connection, the task runs on the shared pool. Offline, a request without files still
	 * runs on its own thread when HttpUtil reports a cached response for this path, params and
	 * stored user id. Otherwise the listener is told at once, on the caller's thread, with
	 * onPostExecute followed by onExecuteFailed and code -4.
	 */
	public void submit(HttpRequest task) {

		if (isNetworkAvailable()) {
			// Adding inside the lock that execute also takes before removing means a task that
			// finishes quickly cannot try to remove itself before it has been added.
			synchronized (this) {
				if (this.requests == null) {
					this.requests = new ArrayList<HttpRequest>();
				}
				RequestTask request = new RequestTask(task);
				ThreadPoolManager.getExecutor().execute(request);
				this.requests.add(task);
			}
		} else {
			if (task.getFiles() == null) {
				String now_user_id = PreferenceUtil.getString2(context, "now_user_id");
				if (HttpUtil.hasCache(task.getPath(), task.getParams(), now_user_id)) {
					synchronized (this) {
						if (this.requests == null) {
							this.requests = new ArrayList<HttpRequest>();
						}
						RequestTask request = new RequestTask(task);
						new Thread(request).start();
						this.requests.add(task);
						return;
					}
				}
			}
			if (listener != null) {
				listener.onPostExecute(this, task);
				listener.onExecuteFailed(this, task, -4);
			}
		}

	}

	/**
	 * Idle means nothing has been submitted yet, the worker was released, or every request in the
	 * list has posted its final result.
	 */
	public boolean isIdle() {
		if (requests == null) {
			return true;
		}
		return requests.size() == 0 ? true : false;
	}

	/**
	 * Dropping the listener stops WorkerHandler from making calls. Nulling the list makes running
	 * tasks stop before their next request or result. A later submit creates a new list.
	 */
	public void release() {
		listener = null;
		synchronized (this) {
			requests = null;
		}
	}

	/**
	 * The handler is static, so it reaches the worker only through its field. The listener is
	 * looked up per message, so one set or cleared after submit still takes effect.
	 */
	private static class WorkerHandler extends Handler {

		private NetRequestWorker worker;

		public WorkerHandler(NetRequestWorker worker, Looper looper) {
			super(looper);
			this.worker = worker;
		}

		private NetRequestListener getListener() {
			return worker.getListener();
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void handleMessage(Message msg) {
			NetRequestListener listener = getListener();
			if (listener != null) {
				// Every message carries a ResultHolder whose task is the request; only
				// REQUEST_FINISH_SIGN also reads the parsed result.
				ResultHolder mResult = (ResultHolder) msg.obj;
				switch (msg.what) {
				case BAD_SERVER_ERROR:
					listener.onExecuteFailed(worker, (HttpRequest) mResult.getTask(), msg.what);
					listener.onPostExecute(worker, (HttpRequest) mResult.getTask());
					break;
				case BAD_DATA_PARSE:
					listener.onExecuteFailed(worker, (HttpRequest) mResult.getTask(), msg.what);
					listener.onPostExecute(worker, (HttpRequest) mResult.getTask());
					break;
				case REQUEST_START_SIGN:
					listener.onPreExecute(worker, (HttpRequest) mResult.getTask());
					break;
				case REQUEST_FINISH_SIGN:
					listener.onExecuteSuccess(worker, (HttpRequest) mResult.getTask(), mResult.getResult());
					listener.onPostExecute(worker, (HttpRequest) mResult.getTask());
					break;
				default:
					listener.onPostExecute(worker, (HttpRequest) mResult.getTask());
				}
			}
			super.handleMessage(msg);
		}
	}

	private class RequestTask implements Runnable {

		private HttpRequest hRequest;

		public RequestTask(HttpRequest hRequest) {
			this.hRequest = hRequest;
		}

		@Override
		public void run() {
			ResultHolder<HttpRequest, Object> result = new ResultHolder<HttpRequest, Object>();
			String path = hRequest.getPath();
			// requests to these hosts are signed
			if (path != null && (path.startsWith("http://flow.corp.example/")
					|| path.startsWith("http://flow.corp.example/")
					|| path.startsWith("https://location.corp.example/")
					|| path.startsWith("https://pan.corp.example/"))
					|| path.startsWith("https://academy.corp.example/")
					|| path.startsWith("https://approval.corp.example/")
					|| path.startsWith("https://company.corp.example/")
					|| path.startsWith("https://newcompany.corp.example/")) {
				signParams(hRequest.getParams(), 1);
			}
			HashMap<String, String> params = this.hRequest.getParams();
			if (params != null) {
				// When the params carry this key, the native helper instance is obtained with the
				// context before the request is made.
				if (params.containsKey("dx_encrypt_login")) {
					JniUtils.getInstance(context);
				}
			}
			result.setTask(this.hRequest);
			sendPreExecute(result);
			execute(result, handler.obtainMessage());
		}

		private void sendPreExecute(ResultHolder<HttpRequest, Object> result) {
			Message getter = handler.obtainMessage();
			getter.what = REQUEST_START_SIGN;
			getter.obj = result;
			handler.sendMessage(getter);
		}

		/**
		 * Sends the form request (no files) or the multipart request, then parses the JSON with
		 * the request's callback when it has one, or else with the request itself. On success it
		 * removes the request from the list and posts REQUEST_FINISH_SIGN. RequestException and
		 * DataParseException go to retry with their failure code; other exceptions are not caught
		 * here.
		 */
		private void execute(ResultHolder<HttpRequest, Object> result, Message getter) {
			HttpRequest request = result.getTask();
			log_d("Do task !!!" + "Try " + (request.getTryTimes() + 1));
			log_d("The Task Description: " + request.getDescription());
			// A released worker drops the task here with no callback.
			if (requests == null) {
				return;
			}
			try {
				Object obj = null;
				if (request.getFiles() == null) {
					String now_user_id = PreferenceUtil.getString2(context, "now_user_id");
					JSONObject json = HttpUtil.postForm(request.getPath(), request.getParams(), FrameConstants.CHARSET, now_user_id, request.getVersion());
					if (request.getCallBack() != null) {
						obj = request.getCallBack().parse(json);
					} else {
						obj = request.parse(json);
					}
				} else {
					JSONObject json = HttpUtil.postMultipartJson(request.getPath(), request.getFiles(), request.getParams(), FrameConstants.CHARSET);
					if (request.getCallBack() != null) {
						obj = request.getCallBack().parse(json);
					} else {
						obj = request.parse(json);
					}
				}

				// set reuses the holder already sent with the start message, so both messages
				// point at the same object.
				getter.obj = result.set(request, obj);
				getter.what = REQUEST_FINISH_SIGN;
				// Removal happens before posting, so isIdle already reports true when the listener
				// hears of the last result.
				synchronized (NetRequestWorker.this) {
					if (requests == null) {
						return;
					}
					requests.remove(request);
				}
				handler.sendMessage(getter);
				// Any successful request whose params include a token key updates the time
				// recorded in TokenRefresher.
				if (this.hRequest.getParams() != null) {
					if (this.hRequest.getParams().containsKey("token")) {
						TokenRefresher.getInstance().setLastTime(System.currentTimeMillis());
					}
				}
			} catch (RequestException e) {
				retry(request, BAD_SERVER_ERROR, getter, result, e.toString());
			} catch (DataParseException e) {
				retry(request, BAD_DATA_PARSE, getter, result, e.toString());
			}
		}

		/**
		 * Counts the failed attempt. Below FrameConstants.MAX_TRY_TIMES it calls execute again at
		 * once, on the same thread with the same message; otherwise it removes the request, posts
		 * the failure code and writes a log line. With a limit of N, tryTimes goes 0, 1, … N, so a
		 * request that keeps failing is tried N times.
		 */
		private void retry(HttpRequest request, int what, Message getter, ResultHolder<HttpRequest, Object> result, String errmsg) {
			request.setTryTimes(request.getTryTimes() + 1);
			log_d("tryAgain  ---");
			if (requests == null) {
				return;
			}
			if (request.getTryTimes() >= FrameConstants.MAX_TRY_TIMES) {
				getter.what = what;
				getter.obj = result;
				synchronized (NetRequestWorker.this) {
					if (requests == null) {
						return;
					}
					requests.remove(request);
				}
				handler.sendMessage(getter);
				logFailure(errmsg);
			} else {
				log_e("haha tryAgain");
				execute(result, getter);
			}
		}

		/**
		 * Writes one line through DingHandlerThread.write_file with the time and the request path.
		 * The rest of the line is either a note that no network is available, or the error text,
		 * network type, a local IPv4 address and the resolved address of a fixed host.
		 */
		private void logFailure(String errmsg) {

			String path = this.hRequest.getPath();

			String online_time = getCurrentTime();

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

			boolean net_work = mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;

			String info = "";

			String ipAddress = null;

			String mmzzbip = null;

			if (net_work) {
				int inttype = mNetworkInfo.getType();

				String type = null;

				// 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; other types are
				// logged as their number.
				if (inttype == 0) {
					type = "mobile";
				} else if (inttype == 1) {
					type = "wifi";

				} else {
					type = inttype + "";
				}

				try {
					// break only leaves the inner loop, so the address kept is the first
					// non-loopback IPv4 of the last interface that has one. It stays null if none
					// do, or if listing the interfaces fails.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
						NetworkInterface intf = en.nextElement();

						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								ipAddress = inetAddress.getHostAddress();
								break;
							}
						}
					}
				} catch (SocketException e) {
				}
				// A failed lookup is logged as a marker string in place of an address.
				try {
					InetAddress mmzzbaddres = InetAddress.getByName(
							"dingding.corp.example");
					mmzzbip = mmzzbaddres.getHostAddress();
				} catch (UnknownHostException e) {
					mmzzbip = "get_mmzzbip_error";
				}

				info = "\r\nerrmsg =" + errmsg + ", type = " + type + ", ip =" + ipAddress + ", mmzzbip =" + mmzzbip + "\r\n";
			} else {
				info = "  -- net not available \r\n";
			}

			DingHandlerThread.write_file(online_time + " -- " + path + info);

		}

	}

	/**
	 * These are Message.what values, passed on to onExecuteFailed as the failure code; submit uses
	 * -4 directly for an offline request.
	 */
	private static final int REQUEST_START_SIGN = -5;
	private static final int BAD_DATA_PARSE = -3;
	private static final int BAD_SERVER_ERROR = -2;
	private static final int REQUEST_FINISH_SIGN = -1;

	/**
	 * Pairs a request with its parsed result; one instance travels through both the start message
	 * and the final message of a task.
	 */
	private static class ResultHolder<Task, Result> {
		private Task task;
		private Result result;

		public ResultHolder<Task, Result> set(Task task, Result result) {
			setTask(task);
			setResult(result);
			return this;
		}

		public void setTask(Task task) {
			this.task = task;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		public Task getTask() {
			return task;
		}

		public Result getResult() {
			return result;
		}

	}

	/**
	 * True only when there is an active network that reports itself available; submit uses this to
	 * choose between the pool and the cache path.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null && activeNetworkInfo.isAvailable());
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static interface NetRequestListener {

		public void onPreExecute(NetRequestWorker worker, HttpRequest pack);

		public void onExecuteSuccess(NetRequestWorker worker, HttpRequest pack, Object object);

		public void onExecuteFailed(NetRequestWorker worker, HttpRequest pack, int code);

		public void onPostExecute(NetRequestWorker worker, HttpRequest pack);

	}

	public NetRequestListener getListener() {
		return listener;
	}

	public void setListener(NetRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds nonce (16 random characters) and timestamp to params. It then joins every entry with a
	 * non-empty value as key=value, sorted by key and separated by '&', passes that string and
	 * platform to the native helper, and stores the lowercased result under sign. The map is
	 * changed in place and returned; null params return null with nothing added. For example {b=2,
	 * a=1, c=} gives a=1&b=2&nonce=…&timestamp=…, with c skipped as empty.
	 */
	public HashMap<String, String> signParams(HashMap<String, String> params, int platform) {
		StringBuilder paramsUrl = new StringBuilder();

		String nonce = RandomStringUtil.randomString(16);
		String timestamp = String.valueOf(System.currentTimeMillis());
		// Keeps the first 10 digits of the millisecond clock, which is the time in whole seconds.
		String cutTime = timestamp.length() > 10 ? timestamp.substring(0, 10) : timestamp;

		if (params == null) {
			return null;
		}
		params.put("nonce", nonce);
		params.put("timestamp", cutTime);

		try {
			if (params != null && !params.isEmpty()) {
				List<Map.Entry<String, String>> temp = new ArrayList<Map.Entry<String, String>>(params.entrySet());

				Collections.sort(temp, new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
						return compareEntries(o1, o2);
					}

					public int compareEntries(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
						String key1 = entry1.getKey();
						String key2 = entry2.getKey();
						return key1.compareTo(key2);
					}
				});

				for (Map.Entry<String, String> item : temp) {

					String value = item.getValue();
					if (value != null && value.length() > 0) {
						paramsUrl.append(item.getKey()).append("=").append(value).append("&");
					}
				}
			}
		} catch (Exception e) {
		}

		// Removes the '&' after the last pair.
		paramsUrl.deleteCharAt(paramsUrl.length() - 1);

		JniUtils.getInstance(context);

		String sign = JniUtils.getJniMd5String2(paramsUrl.toString(), platform);

		params.put("sign", sign.toLowerCase());

		return params;
	}

	/**
	 * Builds a new SimpleDateFormat on each call, in the device's default time zone, to give the
	 * time for failure log lines.
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

}
