/*
 * Runs a fragment's network requests. getDataFromServer builds one NetRequestWorker on first use,
 * and its callback sends each request's stages first to the fragment's abstract hooks and then to
 * the request's own callback. onDestroy releases that worker and cancels the downloads on
 * fileWorker. Failures with error types -4, -3 and -2 show a toast and call onNetFailure. Replies
 * served from cache show the no-network toast unless setNo_show_cache_toast(true) was called.
 */
package xtom.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xtom.frame.download.DownloadManager;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.http.NetRequestWorker.NetRequestListener;
import xtom.frame.http.NetResponse;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtil;

/**
 * Fragment counterpart of XtomActivity. A subclass sets its layout with setContentView before
 * super.onCreate; onCreate then runs addTokenManager, findView and setListener, and
 * onCreateView hands out that layout.
 */
public abstract class XtomFragment extends Fragment {
	protected Context mappContext; // 全局Context，通过getApplicationContext获得
	protected View rootView; // setContentView设置的布局
	public DownloadManager fileWorker;

	private NetRequestWorker netWorker;
	private boolean no_show_cache_toast = false;

	protected final static String FAILED_GETDATA_DATAPARSE = "网络好像出问题了，请检查网络设置";
	protected final static String FAILED_GETDATA_HTTP = "网络好像出问题了，请检查网络设置";
	protected final static String NO_NETWORK = "网络好像出问题了，请检查网络设置";

	/**
	 * getClass() in a field initializer already returns the concrete subclass, so each subclass
	 * logs under its own simple name.
	 */
	public String TAG = getClass().getSimpleName();  // Logcat标签

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDataFromServer and every toast here use mappContext, so they need onCreate to have
		// run first.
		mappContext = getActivity().getApplicationContext();
		fileWorker = new DownloadManager(mappContext);
		// addTokenManager runs before findView and setListener, so both can use what it sets up.
		addTokenManager();
		findView();
		setListener();
	}

	/**
	 * Inflates the layout that onCreateView returns. Call it before super.onCreate so that
	 * findView can look up the views in rootView.
	 */
	public void setContentView(int layoutResID) {
		// With a null parent, the layout parameters of the layout's root element are not applied
		// by the inflater.
		rootView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// The same layout comes back when the view is recreated; it must first leave its old
		// parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// netWorker stays null until the first getDataFromServer call, so a fragment that made no
		// request has nothing to release.
		if (netWorker != null) {
			netWorker.release();
		}
		if (fileWorker != null) {
			fileWorker.cancelAll();
		}
	}

	//=================网络请求begin===========================================
	public void getDataFromServer(HttpRequest httpRequest) {
		if (netWorker == null) {
			// The worker gets the application context, and unlike XtomFragmentActivity no
			// setEnabled call is made on it.
			netWorker = new NetRequestWorker(mappContext);
			netWorker.setListener(new NetRequestCallback());
		}
		netWorker.submit(httpRequest);
	}

	private class NetRequestCallback implements NetRequestListener {

		@Override
		public void onPreExecute(NetRequestWorker worker, HttpRequest httpRequest) {
			callBeforeDataBack(httpRequest);
			if (httpRequest.getCallBack() != null) {
				httpRequest.getCallBack().onBefore();
			}
		}

		@Override
		public void onPostExecute(NetRequestWorker worker, HttpRequest httpRequest) {
			callAfterDataBack(httpRequest);
			if (httpRequest.getCallBack() != null) {
				httpRequest.getCallBack().onAfter();
			}
		}

		@Override
		public void onExecuteSuccess(NetRequestWorker worker, HttpRequest httpRequest, Object result) {
			callBackForGetDataSuccess(httpRequest, result);
			// As in XtomActivity: status 1 goes to onSuccess, other statuses to onFailure except
			// the two token error codes.
			if (httpRequest.getCallBack() != null && result instanceof NetResponse) {
				NetResponse netResponse = (NetResponse) result;
				if (netResponse.getStatus() == 1) {
					httpRequest.getCallBack().onSuccess(httpRequest, netResponse);
				} else if (netResponse.getError_code() != 200 && netResponse.getError_code() != 1401) {
					httpRequest.getCallBack().onFailure(httpRequest, netResponse);
				}
			}
			// This check runs whether or not the request has a callback, after
			// callBackForGetDataSuccess.
			if (!no_show_cache_toast && result instanceof NetResponse && ((NetResponse) result).getFrom_DdNetCache()) {
				ToastUtil.showToast(mappContext, NO_NETWORK);
			}
		}

		@Override
		public void onExecuteFailed(NetRequestWorker worker, HttpRequest httpRequest, int errorType) {
			// Any other errorType reaches neither callBackForGetDataFailed nor onNetFailure.
			switch (errorType) {
			case -4:
			case -3:
			case -2:
				callBackForGetDataFailed(errorType, httpRequest);
				if (httpRequest.getCallBack() != null) {
					httpRequest.getCallBack().onNetFailure(httpRequest);
				}
				break;
			}
		}
	}

	/**
	 * The flag is read on each successful reply, so it affects replies that arrive after the call.
	 */
	public void setNo_show_cache_toast(boolean no_show_cache_toast) {
		this.no_show_cache_toast = no_show_cache_toast;
	}

	/**
	 * 向服务器请求数据之前的回调函数
	 */
	protected abstract void callBeforeDataBack(HttpRequest httpRequest);

	/**
	 * 接收服务器返回数据
	 */
	protected abstract void callBackForGetDataSuccess(HttpRequest httpRequest, Object result);

	/**
	 * 服务器请求失败后的回调函数
	 */
	protected void callBackForGetDataFailed(int reason, HttpRequest httpRequest) {
		// A subclass may override either overload; this one hands on only the request's id.
		callBackForGetDataFailed(reason, httpRequest.getId());
	}

	protected void callBackForGetDataFailed(int reason, int httpRequestId) {
		// All three message constants hold the same text, so each handled reason shows the same
		// toast, and any other reason shows nothing.
		switch (reason) {
		case -4:
			ToastUtil.showToast(mappContext, FAILED_GETDATA_HTTP);
			break;
		case -3:
			ToastUtil.showToast(mappContext, FAILED_GETDATA_DATAPARSE);
			break;
		case -2:
			ToastUtil.showToast(mappContext, NO_NETWORK);
			break;
		}
	}

	/**
	 * 无网络时的提示
	 */
	protected void noNetWork(HttpRequest httpRequest) {
		// The request argument is not read; the toast matches the one for reason -2.
		ToastUtil.showToast(mappContext, NO_NETWORK);
	}

	/**
	 * 网络请求结束后,执行的回调函数
	 */
	protected abstract void callAfterDataBack(HttpRequest httpRequest);

	//======================================网络请求end

	protected void log_d(String msg) {
		Logger.logDebug(TAG, msg);
	}

	protected void log_i(String msg) {
		Logger.logInfo(TAG, msg);
	}

	protected void log_w(String msg) {
		Logger.logWarn(TAG, msg);
	}

	protected boolean isNull(String str) {
		// An empty string counts as null, but a string of spaces does not.
		return str == null || "".equals(str);
	}

	//==========================抽象方法==============================
	//添加token登录授权管理
	protected abstract void addTokenManager();

	/**
	 * 查找对应的控件
	 */
	protected abstract void findView();

	/**
	 * 为控件增加监听器
	 */
	protected abstract void setListener();
}
