/*
 * Base activity for the app's screens that decides whether each HTTP request is sent now or held
 * until a token is renewed. Requests with a "token" parameter wait in failedTasks while the shared
 * TokenRefresher reports the token expired. They are sent again when a token reply (request 166)
 * or a user reply (request 5) arrives, or when onGetToken is called. Requests sent through
 * getDataFromServer_OAuth get the stored access_token and wait in failedAuthTasks until
 * onGetOAuthToken. Each reply is read as a BaseResult and passed to the subclass through
 * callBackForServerData, callBackForServerSucess or callBackForServerFailed, unless its error code
 * signals an expired token. The class also builds service addresses and handles dialogs, image
 * loading, OSS transfers, screen transitions, repeated-start filtering and the status bar.
 */
package org.lanvavo.dingwork;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.ddjni.JniUtils;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.dialog.DxProgressDialog;
import org.lanvavo.dingwork.dialog.DxTextDialog;
import org.lanvavo.dingwork.entity.Position;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.Token;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.rxbus.RxManager;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.TokenListener;
import xtom.frame.TokenRefresher;
import xtom.frame.OAuthListener;
import xtom.frame.OAuthManager;
import xtom.frame.XtomCompatActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Base of the app's AppCompat screens: the token handling of BaseActivity, plus the OAuth
 * access_token handling of BaseFragment for the organisation service (requests sent through
 * getDataFromServer_OAuth wait while the access token is refreshed).
 */
public abstract class BaseCompatActivity extends XtomCompatActivity implements TokenListener, OAuthListener {
	/**
	 * Obtained from TokenRefresher.getInstance(); its expired and pending flags decide whether a
	 * request with a token is sent or queued.
	 */
	private TokenRefresher mtokenmanager;
	private OAuthManager mOAuthTokenManager;
	/**
	 * Requests waiting for a new user token; filled by token_expired and emptied by onGetToken or
	 * by a successful user reply with id 5.
	 */
	private ArrayList<HttpRequest> failedTasks;
	/**
	 * Requests waiting for a new access token; filled by access_token_expired and emptied by
	 * onGetOAuthToken.
	 */
	private ArrayList<HttpRequest> failedAuthTasks;
	/**
	 * 1 makes startActivityForResult use no transition; any other value slides right-in/left-out.
	 */
	private int animation_type = 0;
	/**
	 * Time in milliseconds of the last start that startActivityForResult let through; the initial
	 * 0 always lets the first start pass.
	 */
	private long last_start_activity_time = 0;

	/**
	 * Event bus subscriptions of this screen; cleared when it is destroyed.
	 */
	public RxManager mRxManager = new RxManager();

	/**
	 * Created on first use and reused, so repeated show calls update one dialog instead of
	 * stacking new ones.
	 */
	private DxProgressDialog progressDialog = null;
	private DxTextDialog textDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 18 and up, installs the VM policy built from a fresh builder, replacing any
		// policy set earlier in the process.
		if (Build.VERSION.SDK_INT >= 18) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
	}

	@Override
	protected void addTokenManager() {
		// Registers this screen with both shared managers, so they can call its TokenListener and
		// OAuthListener methods when a refresh finishes.
		mtokenmanager = TokenRefresher.getInstance();
		mtokenmanager.addListener(this);
		mOAuthTokenManager = OAuthManager.getInstance();
		mOAuthTokenManager.addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The application-wide foreground flag is set again on any resume; onStop clears it only
		// when BaseUtil reports the whole app is in the background, so moving between screens
		// leaves it set.
		if (!getisonforground()) {
			setisonforground(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!BaseUtil.isAppOnForeground(this)) {
			setisonforground(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Dialogs are closed before super.onDestroy so they do not outlive their window.
		cancelProgressDialog();
		ToastUtil.cancelToast();
		// The managers are fetched again if addTokenManager never ran, so the listener can still
		// be removed without a null field.
		if (mtokenmanager == null) mtokenmanager = TokenRefresher.getInstance();
		mtokenmanager.removeListener(this);
		if (mOAuthTokenManager == null) mOAuthTokenManager = OAuthManager.getInstance();
		mOAuthTokenManager.removeListener(this);
		mRxManager.clear();
		super.onDestroy();
	}

	@Override
	public DingdingApplication getApplicationContext() {
		return (DingdingApplication) super.getApplicationContext();
	}

	public User getCurrentUser() {
		return getApplicationContext().getCurrentUser();
	}

	public User getLoginUser() {
		return getApplicationContext().getLoginUser();
	}

	/**
	 * Returns null when no user is signed in; requests built with it then carry a null "token"
	 * value.
	 */
	public String getToken() {
		User user = getApplicationContext().getCurrentUser();
		return user == null ? null : user.getToken();
	}

	public SysInitInfo getSysInitInfo() {
		return getApplicationContext().getSysInitInfo();
	}

	public Position getPosition() {
		return getApplicationContext().getPosition();
	}

	// ========================= addresses =========================
	public String addSysWebService(String url) {
		// Full addresses pass through unchanged. The init call always uses the fixed web-service
		// root. Paths starting "webservice.php?" are joined to the init info's web root, and every
		// other path to its web service. Each of those falls back to a fixed address while init
		// info is missing. For example, "user.php?a=1" becomes getSys_web_service() +
		// "user.php?a=1" once init info is loaded.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		if (url.equals("index.php?action=get_init"))
			return "https://dd.service.example/web/webservice/" + url;
		SysInitInfo info = getSysInitInfo();
		if (url.startsWith("webservice.php?")) {
			if (info == null || info.getSys_web_root() == null)
				return "https://dd.service.example/" + url;
			return info.getSys_web_root() + url;
		}
		if (info == null || info.getSys_web_service() == null)
			return "https://dd.service.example/web/webservice/" + url;
		return info.getSys_web_service() + url;
	}

	public String addLoginService(String url) {
		return "https://gateway.service.example/v1/" + url;
	}

	public String addWebSignService(String url) {
		return "https://kaoqin.service.example/" + url;
	}

	public String addCRMWebService(String url) {
		return "https://crm.work.example/" + url;
	}

	public String addWebInfoService(String url) {
		return "http://flow.corp.example/" + url;
	}

	public String addCompanyWebService(String url) {
		return "https://org.work.example/v1/organization/" + url;
	}

	/**
	 * Signature of a shared link's parameter string ("a=card&...&v=..."), lower-case, from the
	 * request-signing library.
	 */
	public String getUrlParamSignature(String param) {
		// The instance is created with the application context before the static digest call.
		JniUtils.getInstance(mappContext);
		return JniUtils.getJniMd5String(param).toLowerCase();
	}

	/**
	 * Common parameters of the college service: user and token, signed for the action.
	 */
	public HashMap<String, String> setAcademyCommData(String action) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("uid", getCurrentUser().getId());
		// The token and uid are put in the map before signing, so they are covered by the
		// signature that BaseUtil adds for the action.
		return BaseUtil.setSignCommonData(map, action);
	}

	public HashMap<String, String> setSignCommonData(HashMap<String, String> map, String uuid) {
		return BaseUtil.setSignCommonData(map, uuid);
	}

	// ========================= requests and token =========================
	protected void getDataFromServer(String url, HashMap<String, String> params, HttpCallback callback) {
		getDataFromServer(new HttpRequest(url, params, callback));
	}

	protected void getDataFromServer(String url, HashMap<String, String> params, String tag, HttpCallback callback) {
		getDataFromServer(new HttpRequest(url, params, tag, callback));
	}

	/**
	 * A request carrying a "token" parameter is held back while the shared refresher reports the
	 * token expired, and sent again once a new token arrives.
	 */
	@Override
	public void getDataFromServer(HttpRequest task) {
		// Every request is stamped with the version, including requests that are then held back.
		task.setVersion(getVersionString());
		if (task.getParams() != null && task.getParams().containsKey("token")) {
			if (mtokenmanager == null) mtokenmanager = TokenRefresher.getInstance();
			// checkExpired runs first so that isExpired reads the refresher's current state and
			// not an old flag.
			mtokenmanager.checkExpired();
			boolean wait_token = mtokenmanager.isExpired();
			log_d("getDataFromServer   wait_token=" + wait_token);
			if (wait_token) {
				token_expired(task);
				return;
			}
		}
		super.getDataFromServer(task);
	}

	@Override
	protected void callBackForGetDataSuccess(HttpRequest taskInfo, Object connectionResult) {
		// Replies that arrive after the screen is destroyed are dropped, so no subclass callback
		// runs on a dead screen.
		if (isDestroyed) {
			return;
		}
		BaseResult result = (BaseResult) connectionResult;
		// New-API replies skip the status handling below and go as raw JSON to
		// callBackForServerData.
		if (result.isNewApi()) {
			callBackForServerData(taskInfo, result.getJsonString());
			return;
		}
		switch (result.getStatus()) {
		case 1:
			// Request 5 returns the full user: it is saved, and any requests queued for a token
			// are sent again with the new token.
			if (taskInfo.getId() == 5) {
				User user = (User) ((MResult) result).getObjects().get(0);
				saveUser(user);
				if (failedTasks != null && failedTasks.size() > 0) {
					// A copy is iterated because getDataFromServer may call token_expired, which
					// adds to failedTasks; changing the list while looping over it would throw.
					ArrayList<HttpRequest> tasks = new ArrayList<HttpRequest>(failedTasks);
					failedTasks.clear();
					for (HttpRequest mTaskInfo : tasks) {
						HashMap<String, String> params = mTaskInfo.getParams();
						if (params.get("token") != null)
							params.put("token", getToken());
						getDataFromServer(mTaskInfo);
					}
					// The subclass success callback only runs for this reply when no requests were
					// waiting.
					return;
				}
			} else if (taskInfo.getId() == 166) {
				// Request 166 is the token refresh: the new token is stored, both refresher flags
				// are reset, and its listeners are told the refresh succeeded. The subclass never
				// sees this reply.
				Token token = (Token) ((MResult) result).getObjects().get(0);
				saveUserToken(token.getToken());
				if (mtokenmanager == null) mtokenmanager = TokenRefresher.getInstance();
				mtokenmanager.setExpired(false);
				mtokenmanager.setPending(false);
				mtokenmanager.notifyListeners(true);
				return;
			}
			callBackForServerSucess(taskInfo, result);
			break;
		case 0:
			// Error 200 means the user token expired and 1401 means the access token expired; both
			// queue the request for a retry instead of reporting failure. Status values other than
			// 1 and 0 reach no callback.
			if (result.getError_code() == 200) {
				token_expired(taskInfo);
				break;
			} else if (result.getError_code() == 1401) {
				access_token_expired(taskInfo);
				break;
			}
			callBackForServerFailed(taskInfo, result);
			break;
		}
	}

	/**
	 * Queues the request, then either sends the queue again at once or starts at most one token
	 * refresh.
	 */
	private void token_expired(HttpRequest taskInfo) {
		if (failedTasks == null) {
			failedTasks = new ArrayList<HttpRequest>();
		}
		failedTasks.add(taskInfo);
		String token1 = taskInfo.getParams().get("token");
		String token2 = getToken();
		// If the stored token differs from the one the request carried, a refresh has already
		// happened. For example, a request sent with "t1" that fails after "t2" is stored is sent
		// again right away without a new refresh.
		if (token2 != null && !token2.equals(token1)) {
			onGetToken(true);
		} else {
			if (mtokenmanager == null) mtokenmanager = TokenRefresher.getInstance();
			mtokenmanager.setExpired(true);
			// The pending flag stops several screens or requests from each starting their own
			// refresh while one is in progress.
			if (!mtokenmanager.isPending()) {
				mtokenmanager.setPending(true);
				getApplicationContext().getMyToken();
			}
		}
	}

	@Override
	public void onGetToken(boolean isok) {
		if (failedTasks != null && failedTasks.size() > 0) {
			if (isok) {
				// super.getDataFromServer is used to skip the expiry check, because the refresher
				// may not have cleared its expired flag yet when this runs.
				for (HttpRequest mTaskInfo : failedTasks) {
					HashMap<String, String> params = mTaskInfo.getParams();
					if (params.get("token") != null)
						params.put("token", getToken());
					super.getDataFromServer(mTaskInfo);
				}
			} else {
				for (HttpRequest mTaskInfo : failedTasks) {
					// When the refresh failed, each queued request is reported as failed with code
					// -2 and its own request id.
					callBackForGetDataFailed(-2, mTaskInfo.getId());
				}
			}
			failedTasks.clear();
		}
	}

	// ========================= OAuth access token =========================
	protected void getDataFromServer_OAuth(String url, HashMap<String, String> params, HttpCallback callback) {
		getDataFromServer_OAuth(new HttpRequest(url, params, callback));
	}

	protected void getDataFromServer_OAuth(String url, HashMap<String, String> params, String tag, HttpCallback callback) {
		getDataFromServer_OAuth(new HttpRequest(url, params, tag, callback));
	}

	/**
	 * Puts the stored access_token (or "a" when none is stored) into the params; unless the
	 * token is valid (state 2) the request waits for a refresh.
	 */
	public void getDataFromServer_OAuth(HttpRequest request) {
		// Requests with null params skip the access-token check and are sent as they are.
		if (request.getParams() != null) {
			if (mOAuthTokenManager == null) mOAuthTokenManager = OAuthManager.getInstance();
			int access_status = mOAuthTokenManager.getTokenState(mContext);
			String access_token = mOAuthTokenManager.getAccessToken(mContext);
			if (!isNull(access_token)) {
				request.getParams().put("access_token", access_token);
			} else {
				// The key is always present, so onGetOAuthToken, which only replaces an existing
				// access_token, fills it in when the request is sent again.
				request.getParams().put("access_token", "a");
			}
			// Any state other than 2, including no stored token, sends the request to the queue
			// instead of the network.
			if (access_status != 2) {
				access_token_expired(request);
				return;
			}
		}
		super.getDataFromServer(request);
	}

	private void access_token_expired(HttpRequest request) {
		if (failedAuthTasks == null) {
			failedAuthTasks = new ArrayList<HttpRequest>();
		}
		synchronized (failedAuthTasks) {
			failedAuthTasks.add(request);
		}
		if (mOAuthTokenManager == null) mOAuthTokenManager = OAuthManager.getInstance();
		// Same check as token_expired: a stored token that differs from the request's token (for
		// example "a" against a newly stored token) means a refresh has already finished, so the
		// queue is sent again at once.
		String request_token = request.getParams().get("access_token");
		String cur_token = mOAuthTokenManager.getAccessToken(mContext);
		if (!isNull(cur_token) && !cur_token.equals(request_token)) {
			onGetOAuthToken();
		} else {
			mOAuthTokenManager.setRefreshing(true);
			// Only one refresh is started while the manager reports busy; later requests just wait
			// in the queue.
			if (!mOAuthTokenManager.isBusy()) {
				getApplicationContext().getOAuthToken(true);
			}
		}
	}

	@Override
	public void onGetOAuthToken() {
		if (failedAuthTasks != null && failedAuthTasks.size() > 0) {
			if (mOAuthTokenManager == null) mOAuthTokenManager = OAuthManager.getInstance();
			// The loop sends requests through super, so none of them is queued again while the
			// list is being read.
			for (HttpRequest task : failedAuthTasks) {
				HashMap<String, String> params = task.getParams();
				if (params.get("access_token") != null) {
					params.put("access_token", mOAuthTokenManager.getAccessToken(mContext));
				}
				super.getDataFromServer(task);
			}
			failedAuthTasks.clear();
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errCode, int request_code) {
		cancelProgressDialog();
		super.callBackForGetDataFailed(errCode, request_code);
		// A failed token refresh (request 166) clears both flags, so the next request with a token
		// can start a new refresh instead of waiting on one that will never finish.
		if (request_code == 166) {
			if (mtokenmanager == null) mtokenmanager = TokenRefresher.getInstance();
			mtokenmanager.setExpired(false);
			mtokenmanager.setPending(false);
		}
	}

	public abstract void callBackForServerSucess(HttpRequest request, BaseResult result);

	public abstract void callBackForServerFailed(HttpRequest request, BaseResult result);

	/**
	 * Does nothing by default; subclasses override it to receive the JSON text of new-API replies.
	 */
	public void callBackForServerData(HttpRequest request, String alldata) {
	}

	protected void saveUser(User user) {
		if (user != null) {
			getApplicationContext().setUser(user);
		}
	}

	/**
	 * Changes only the token of the current user and stores the user again; nothing happens when
	 * no user is signed in.
	 */
	protected void saveUserToken(String token) {
		User user = getCurrentUser();
		if (user != null) {
			user.setToken(token);
			getApplicationContext().setUser(user);
		}
	}

	/**
	 * Uploads an image or voice file; the reply (request id 9) carries the uploaded addresses.
	 */
	public void sendImg(String keytype, String filepath) {
		String url = addSysWebService("system_service.php?action=upload_file");
		HashMap<String, String> params = new HashMap<String, String>();
		// Because the upload carries a token, it is also held back while a token refresh is
		// pending.
		params.put("token", getToken());
		params.put("keytype", keytype);
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", filepath);
		getDataFromServer(new HttpRequest(9, url, params, files) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<UpImages>(jo) {
					@Override
					public UpImages parse(JSONObject json) throws DataParseException {
						return new UpImages(json);
					}
				};
			}
		});
	}

	/**
	 * Sends an SMS code to the number (request 2); "type" tells the service what it is for (1
	 * sign-in, 2 binding or changing the number, 3 closing the account).
	 */
	public void getCode2(String mobile, String type) {
		String url = addLoginService("user/sms/send");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("type", type);
		// These calls carry no token parameter, so they are sent even while a token refresh is
		// pending.
		params.put("dx_encrypt_login", "1");
		getDataFromServer(new HttpRequest(2, url, params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		});
	}

	/**
	 * Sends a code to the e-mail address (request 2).
	 */
	public void getEmailCode(String email) {
		String url = addLoginService("user/email/send");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("dx_encrypt_login", "1");
		getDataFromServer(new HttpRequest(2, url, params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new BaseResult(jo);
			}
		});
	}

	/**
	 * A picture shown for a moment like a toast (for example a success badge); when it goes away
	 * the listener is told.
	 */
	public void showImageToast(int imageRes, DialogInterface.OnCancelListener listener) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(imageRes);
		dialog.setContentView(imageView);
		dialog.setOnCancelListener(listener);
		dialog.show();
		// The dialog is cancelled after 1500 ms, which calls the listener. The isShowing check
		// keeps a dialog the user already closed from being cancelled a second time.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, 1500);
	}

	protected boolean checkLoginStatus() {
		String auto = PreferenceUtil.getString2(mContext, "automaticlogin");
		// True means the user is NOT signed in: the "automaticlogin" preference is empty or "off".
		boolean islogin = isNull(auto) || "off".equals(auto);
		if (islogin) {
			// super.finish skips this class's finish override (keyboard hiding and transition).
			// The screen then opens the start screen in a cleared task and sets the transition
			// itself.
			super.finish();
			startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
		return islogin;
	}

	protected String getVersionString() {
		// If the package name lookup fails, requests are stamped with "1.0.0".
		String verName = "1.0.0";
		try {
			verName = ParamUtil.getVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	public boolean getisonforground() {
		return getApplicationContext().getisonforground();
	}

	public void setisonforground(boolean isonforground) {
		getApplicationContext().setisonforground(isonforground, true);
	}

	// ========================= dialogs =========================
	public void showProgressDialog(String message) {
		showProgressDialog(message, false);
	}

	public void showProgressDialog(String message, boolean isSetCancelable) {
		if (progressDialog == null) {
			progressDialog = new DxProgressDialog(this);
		}
		progressDialog.setText(message);
		progressDialog.setCancelable(isSetCancelable);
		progressDialog.show();
	}

	/**
	 * The wait dialog, its box coming in with the given animation resource.
	 */
	public void showProgressDialogNew(String message, int animResId) {
		showProgressDialog(message, false);
		// Relies on the call above having created progressDialog; the animation runs on the dialog
		// window's decor view.
		progressDialog.getWindow().getDecorView().startAnimation(android.view.animation.AnimationUtils.loadAnimation(this, animResId));
	}

	public void showProgressDialog(int message_resid) {
		showProgressDialog(message_resid, false);
	}

	public void showProgressDialog(int message_resid, boolean isSetCancelable) {
		if (progressDialog == null) {
			progressDialog = new DxProgressDialog(this);
		}
		progressDialog.setText(message_resid);
		progressDialog.setCancelable(isSetCancelable);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.setCancelable(false);
			progressDialog.cancel();
		}
	}

	public boolean isProgressDialogShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public void showTextDialog(String title, String text) {
		if (textDialog == null) textDialog = new DxTextDialog(this);
		textDialog.setText(title, text);
		textDialog.show();
	}

	public void showTextDialog(int content_ResId) {
		if (textDialog == null) textDialog = new DxTextDialog(this);
		textDialog.setText(content_ResId);
		textDialog.show();
	}

	/**
	 * A short notice with one "知道了" button.
	 */
	public void showAskDialog(String message) {
		new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton("知道了", null).show();
	}

	public void setTextLister(DxTextDialog.OnCancelBtnClickListener lister) {
		if (textDialog != null) textDialog.SetOnCancelBtnClickLister(lister);
	}

	public void cancelTextDialog() {
		if (textDialog != null) textDialog.cancel();
	}

	// ========================= pictures =========================
	public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> picPathList) {
		startToShowPicAnimationActivity(index, picPathList, true, false);
	}

	public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> picPathList, boolean isfirst2thacv) {
		startToShowPicAnimationActivity(index, picPathList, isfirst2thacv, false);
	}

	public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> picPathList, boolean isfirst2thacv, boolean isFromLocal) {
		ShowPicAnimationActivity.startAcvity(this, index, picPathList);
	}

	public ImageInfos getImageInfos(ImageView view, String origImageUrl, String thumImageUrl) {
		if (view != null) {
			Rect frame = new Rect();
			view.invalidate();
			view.getGlobalVisibleRect(frame);
		}
		return new ImageInfos(origImageUrl, thumImageUrl);
	}

	public void loadImage(String imageurl, ImageView imageview) {
		// Images are cached on disk only, not in memory; the oval and rounded variants below use
		// the same caching.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options, null);
	}

	public void loadImageOval(String imageurl, ImageView imageview) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new OvalBitmapDisplayer())
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options, null);
	}

	public void loadImageOval(String imageurl, int defImg, ImageView imageview) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defImg)
				.showImageForEmptyUri(defImg)
				.showImageOnFail(defImg)
				.displayer(new OvalBitmapDisplayer())
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options, null);
	}

	public void loadImageOval_all(String imageurl, ImageView imageview) {
		loadImageOval(imageurl, imageview);
	}

	public void loadImageOval_all(String imageurl, int defImg, ImageView imageview) {
		loadImageOval(imageurl, defImg, imageview);
	}

	public void loadImageOval_all(String imageurl, ImageView imageview, int defImg) {
		loadImageOval(imageurl, defImg, imageview);
	}

	public void loadImageround(String imageurl, int defImg, ImageView imageview) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defImg)
				.showImageForEmptyUri(defImg)
				.showImageOnFail(defImg)
				.displayer(new RoundedBitmapDisplayer(6))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options, null);
	}

	public void loadImageround(String imageurl, ImageView imageview) {
		// Delegates to the version without a default image, so nothing is shown until the image
		// loads.
		loadImageround_all(imageurl, imageview);
	}

	public void loadImageround_all(String imageurl, ImageView imageview) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(6))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options, null);
	}

	public void loadImageround_all(String imageurl, ImageView imageview, int defImg) {
		loadImageround(imageurl, defImg, imageview);
	}

	public void loadImageround_all(String imageurl, int defImg, ImageView imageview) {
		loadImageround(imageurl, defImg, imageview);
	}

	// ========================= OSS =========================
	public OSSAsyncTask sendFileToOss(String postfix, String localPath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> listener) {
		// The remote object name comes from getOSSFileName, so each upload gets a new name even
		// for the same local file.
		return OssManager.getInstance(mappContext).asyncUpload(localPath, getOSSFileName(postfix, localPath), listener);
	}

	public OSSAsyncTask sendFileToOss(String postfix, String localPath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> listener, OSSProgressCallback<PutObjectRequest> progressListener) {
		// The null arguments leave the optional upload settings of asyncUploadWithOptions unset.
		return OssManager.getInstance(mappContext).asyncUploadWithOptions(localPath, getOSSFileName(postfix, localPath), null, null, listener, progressListener, null);
	}

	public OSSAsyncTask getFileFromOss(String objectKey, OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
		return OssManager.getInstance(mappContext).asyncDownloadDefault(objectKey, callback);
	}

	public boolean isUploadedOssFile(String path) {
		return BaseUtil.isUploadedOssFile(path);
	}

	/**
	 * Object name: prefix, time, 18 random characters, "_", user id, then the local file's
	 * extension.
	 */
	public String getOSSFileName(String postfix, String localPath) {
		String fileName = "";
		// The extension is kept only if its dot comes after the last slash: "/sdcard/p.jpg" gives
		// ".jpg", while "/sdcard/dir.d/file" gives "" because its dot sits inside a folder name.
		int idx = localPath.lastIndexOf(".");
		if (idx > 0 && idx > localPath.lastIndexOf("/")) {
			fileName = localPath.substring(idx);
		}
		return postfix + BaseUtil.getnowdaytimestrForOss() + BaseUtil.getRandomString(18) + "_" + getCurrentUser().getId() + fileName;
	}

	// ========================= transitions and status bar =========================
	@Override
	public void finish() {
		super.finish();
		try {
			// Any exception while hiding the keyboard, such as a missing decor view, is ignored,
			// so finishing always goes on to the transition.
			View v = getWindow().peekDecorView();
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
		}
		leftInRightOut();
	}

	public void leftInRightOut() {
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	public void rightInLeftOut() {
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void setoutanimation(int tp) {
		animation_type = tp;
	}

	/**
	 * Starts of this app's own screens within 600 ms of the last accepted one are dropped.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		if (cn != null && "org.lanvavo.dingwork".equals(cn.getPackageName())) {
			// Only explicit intents for this package are filtered; other intents always start.
			// Example: after a start accepted at 1000 ms, a start at 1400 ms is dropped (400 <
			// 600) and one at 1600 ms is accepted. A dropped start does not move the timestamp.
			long now = System.currentTimeMillis();
			if (now - last_start_activity_time < 600) {
				return;
			}
			last_start_activity_time = now;
		}
		super.startActivityForResult(intent, requestCode);
		// The transition is chosen by animation_type, which setoutanimation sets: 1 gives no
		// animation, and any other value gives the right-in/left-out slide.
		if (animation_type == 1) overridePendingTransition(R.anim.none, R.anim.none);
		else rightInLeftOut();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setStatusBar();
	}

	protected void setStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23 and up the status bar is made white with dark icons; older versions keep
			// their default bar.
			getWindow().setStatusBarColor(Color.WHITE);
			int visible = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			visible = setStatusBarDarkFont(visible, true);
			getWindow().getDecorView().setSystemUiVisibility(visible);
		}
	}

	public int setStatusBarDarkFont(int visibility, boolean dark) {
		// With dark set on API 23+, the flags become visibility | LIGHT_STATUS_BAR; otherwise only
		// LAYOUT_STABLE is added, so dark icons are never turned off here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dark) {
			return visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		return visibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	}
}
