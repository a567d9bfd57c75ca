/*
 * Base activity shared by the app's screens: it builds service URLs, sends HTTP requests through
 * the framework superclass, and connects those requests to the shared TokenRefresher. Requests
 * whose params carry a "token" key are held in failedTasks while the token is marked expired. They
 * are then replayed with the new token, or failed with code -2, once a refresh result arrives
 * through request id 5, request id 166 or onGetToken. Successful replies are routed by
 * callBackForGetDataSuccess to the abstract server callbacks. The class also manages reused
 * progress and text dialogs, screen transitions, image loading and status bar styling.
 */
package org.lanvavo.dingwork;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingwork.activity.StartActivity;
import org.lanvavo.dingwork.dialog.DxProgressDialog;
import org.lanvavo.dingwork.dialog.DxTextDialog;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.Token;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomFragmentActivity;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.TokenListener;
import xtom.frame.TokenRefresher;

public abstract class BaseFragmentActivity extends XtomFragmentActivity implements TokenListener
{
	private static final String	TAG	= "BaseFragmentActivity";
	/**
	 * Selects the opening transition in startActivityForResult: 1 means no animation, and any
	 * other value slides right-in, left-out.
	 */
	private int					animation_type			= 0;
	/**
	 * Time in milliseconds of the last in-app activity start that was let through; starts within
	 * 600 ms of it are dropped.
	 */
	private long                last_start_activity_time =0;

	public BaseFragmentActivity() {
		super();
	}

	public User getCurrentUser() {
		return getApplicationContext().getCurrentUser();
	}

	@Override
	public DingdingApplication getApplicationContext() {
		return (DingdingApplication)super.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logDebug(TAG, "onCreate: "+ this.getClass().getSimpleName());
		if(Build.VERSION.SDK_INT>=18){
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
	}
	
	@Override
	protected void addTokenManager() {
		// Registers this activity on the process-wide refresher so it hears when a token refresh
		// finishes; onDestroy removes it again.
		mtokenmanager=TokenRefresher.getInstance();
		mtokenmanager.addListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Marks the app as in the foreground on every resume; onStop clears the flag only when no
		// screen of the app is left in front.
		if(!this.getisonforground()){
			this.setisonforground(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Checked after super.onStop, so moving between this app's own activities keeps the
		// foreground flag set.
		if (!BaseUtil.isAppOnForeground(this)) {
			// app 进入后台
			this.setisonforground(false);
		}
	}

	@Override
	protected void onDestroy() {
		this.cancelProgressDialog();
		ToastUtil.cancelToast();

		// Fetched here because the field may still be null if addTokenManager never ran; removing
		// the listener stops the refresher from calling back into a destroyed activity.
		if(mtokenmanager==null)mtokenmanager=TokenRefresher.getInstance();
		mtokenmanager.removeListener(this);

		super.onDestroy();
	}

	
	/**
	 * Builds a full address by appending url unchanged to a fixed base; addLoginService does the
	 * same with a different base.
	 */
	public String addWebSignService(String url) {
		String request;
		request = "https://kaoqin.service.example/" + url;
		return request;
	}
	
	//==============login==========登录========================
	public String addLoginService(String url) {
		String request = "https://gateway.service.example/v1/" + url;
		return request;
	}

	//============================token刷新=======================
	protected void getDataFromServer(String url,HashMap<String, String> params,HttpCallback callback)
	{
		// Both overloads wrap their arguments in an HttpRequest and go through the token-aware
		// getDataFromServer below.
		this.getDataFromServer(new HttpRequest(url, params, callback));
	}
	protected void getDataFromServer(String url,HashMap<String, String> params,String tag,HttpCallback callback){
		this.getDataFromServer(new HttpRequest(url, params,tag, callback));
	}
	@Override
	public void getDataFromServer(HttpRequest task){
		// Only requests whose params contain a "token" key wait on token expiry; all others go
		// straight to the superclass. checkExpired lets the refresher update its flag before
		// isExpired reads it.
		if(task.getParams().containsKey("token")){
			if(mtokenmanager==null)mtokenmanager=TokenRefresher.getInstance();
			
			mtokenmanager.checkExpired();
			
			boolean wait_token=mtokenmanager.isExpired();
			
			this.log_d("getDataFromServer   wait_token="+wait_token);
			
			// While the token is expired the request is queued by token_expired instead of being
			// sent, and it is replayed or failed when the refresh result comes in.
			if(wait_token){
				this.token_expired(task);
				return;
			}
		}
		super.getDataFromServer(task);
	}
	public String getToken() {
		User uc=this.getApplicationContext().getCurrentUser();
		// Null when no user is logged in, which token_expired treats as having no newer token.
		return uc==null?null:uc.getToken();
	}
	

	//=======get-web-url=========网络接口========================
	public String addSysWebService(String url) {
		// The init request always uses the fixed base, whatever init info is stored.
		if(url.equals("index.php?action=get_init"))
			return "https://dd.service.example/web/webservice/" + url;
		
		
		String request;
		SysInitInfo info = this.getApplicationContext().getSysInitInfo();

		// Paths starting with "webservice.php?" go under sys_web_root and all others under
		// sys_web_service. Each falls back to a fixed base when there is no init info or the field
		// is null. No separator is added: a sys_web_service of "X/" and a path of "a.php" give
		// "X/a.php".
		if (url.startsWith("webservice.php?")) {
			if (info == null)
				return "https://dd.service.example/" + url;
			
			request = info.getSys_web_root();
			if(request == null)
				return "https://dd.service.example/" + url;
			request += url;
			return request;
			
		}
		if (info == null)
			return "https://dd.service.example/web/webservice/" + url;
		
		
		request = info.getSys_web_service();
		if (request == null)
			return "https://dd.service.example/web/webservice/" + url;
		request += url;
		return request;
	}
	
	
	//================所有接口调用后会回调到此方法上=============================
	@Override
	protected void callBackForGetDataSuccess(HttpRequest taskInfo, Object connectionResult) {

		// Replies that arrive after the activity is destroyed are dropped, so no callback touches
		// a dead screen.
		if (isDestroyed) {
			//已释放
			//不处理返回
			return;
		}

		BaseResult result = (BaseResult) connectionResult;
		
		// Responses with neither "status" nor the "errcode"/"ret_code" pair are handed to
		// callBackForServerData as raw JSON, skipping all status handling.
		if(result.isNewApi()){
			callBackForServerData(taskInfo,result.getJsonString());
			return;
		}
		
		// A status other than 0 or 1 reaches neither server callback.
		switch (result.getStatus()) {
				case 1:
					
					// Request id 5 returns a user. After saving it, any queued requests are resent
					// with the user's new token, and in that case the subclass callback is
					// skipped.
					if (taskInfo.getId() == 5) {
						User user = (User) ((MResult) result).getObjects().get(0);
						this.saveUser(user);

						if (failedTasks != null && failedTasks.size() > 0) {
							// The queue is copied and cleared first because resending goes through
							// getDataFromServer, which may call token_expired and add to
							// failedTasks while the loop is running.
							ArrayList<HttpRequest> pendingTasks = new ArrayList<HttpRequest>(failedTasks);
							failedTasks.clear();
							for (HttpRequest mTaskInfo : pendingTasks) {
								//覆盖掉旧的：用最新的token覆盖旧的token
								HashMap<String, String> params = mTaskInfo.getParams();
								if(params.get("token") != null)
									params.put("token", this.getToken());
								this.getDataFromServer(mTaskInfo);
							}
							return;
						}
					}
					else if (taskInfo.getId() == 166) {
						// Request id 166 returns a fresh token. It is stored on the current user,
						// the expired and pending flags are cleared, and listeners are notified so
						// queued requests can be replayed; subclasses never see this reply.
						Token token=((Token)((MResult) result).getObjects().get(0));
						this.saveUserToken(token.getToken());
						if(mtokenmanager==null)mtokenmanager=TokenRefresher.getInstance();
						mtokenmanager.setExpired(false);
						mtokenmanager.setPending(false);

						log_d("mtokenmanager.setwaittokenflag(false)");
						mtokenmanager.notifyListeners(true);
						return;
					}
					
					this.callBackForServerSucess(taskInfo, result);
					break;
				case 0:
					// Status 0 with error code 200 means the token was rejected, and BaseResult
					// also maps ret_code 499 to this code. The request is queued for a retry
					// instead of being reported as failed.
					if (result.getError_code() == 200) {
						this.token_expired(taskInfo);
						break;
					}
					this.callBackForServerFailed(taskInfo, result);
					break;
		}
	}
	
	/**
	 * Requests waiting for a new token, in arrival order; created lazily and emptied each time
	 * they are replayed or failed.
	 */
	private ArrayList<HttpRequest> failedTasks;
	private TokenRefresher mtokenmanager;
	/**
	 * Queues the request, then decides whether a refresh is needed. If the user already holds a
	 * token different from the one the request was sent with, the token was refreshed meanwhile,
	 * so onGetToken(true) resends the queue at once. Otherwise the refresher is marked expired
	 * and, only if no refresh is pending, the application is asked for a new token. Many failing
	 * requests therefore start a single refresh.
	 */
	private void token_expired(HttpRequest taskInfo){
		if (failedTasks == null) {
			failedTasks = new ArrayList<HttpRequest>();
		}
		failedTasks.add(taskInfo);
		
		HashMap<String, String> params = taskInfo.getParams();
		String token1=params.get("token");
		String token2=this.getToken();
		if(token2!=null && !token2.equals(token1)){
			this.onGetToken(true);
		}
		else{
			if(mtokenmanager==null)mtokenmanager=TokenRefresher.getInstance();
			mtokenmanager.setExpired(true);
			
			this.log_d("mtokenmanager.setwaittokenflag(true)");
			
			if (!mtokenmanager.isPending()) {
				mtokenmanager.setPending(true);
				getApplicationContext().getMyToken();
			}
		}
	}

	
	@Override
	protected void callBackForGetDataFailed(int errCode,int request_code) {
		this.cancelProgressDialog();
		super.callBackForGetDataFailed(errCode,request_code);
		
		// A failed token request (id 166) clears both flags, so later token-bearing requests are
		// sent normally instead of queuing indefinitely; requests already in failedTasks are left
		// there.
		if(request_code == 166){
			if(mtokenmanager==null)mtokenmanager=TokenRefresher.getInstance();
			mtokenmanager.setExpired(false);
			mtokenmanager.setPending(false);
		}
	}
	
	private void saveUser(User user) {
		if (user != null) {
			getApplicationContext().setUser(user);
		}
	}
	
	/**
	 * Writes the token onto the current user and stores the user again; does nothing when no user
	 * is logged in.
	 */
	protected void saveUserToken(String token) {
		User user = getCurrentUser();
		
		if (user != null) {
			user.setToken(token);
			getApplicationContext().setUser(user);
		}
	}
	
	public SysInitInfo getSysInitInfo() {
		return getApplicationContext().getSysInitInfo();
	}

	//============================图片加载===========================================
	public void loadImageOval(String imageurl, ImageView imageview)
	{
		// Caches only on disk, not in memory, and sets no placeholder. The overload below shows
		// defImg while loading, for an empty URL and on failure.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.displayer(new OvalBitmapDisplayer())
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options2,null);
	}
	public void loadImageOval(String imageurl, int defImg, ImageView imageview)
	{
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(defImg)
				.showImageForEmptyUri(defImg)
				.showImageOnFail(defImg)
				.displayer(new OvalBitmapDisplayer())
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options2,null);
	}
	//=================================工作=================================

	public boolean getisonforground() {
		return getApplicationContext().getisonforground();
	}

	public void setisonforground(boolean isonforground) {
		getApplicationContext().setisonforground(isonforground,true);
	}

	/**
	 * One dialog per activity, created on first use and reused by every showProgressDialog
	 * overload; the overloads without a flag make it non-cancelable.
	 */
	private DxProgressDialog progressDialog = null;
	public void showProgressDialog(String message){
		if (progressDialog == null) {
			progressDialog=new DxProgressDialog(this);
		}
		
		progressDialog.setText(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void showProgressDialog(String message, boolean isSetCancelable){
		if (progressDialog == null) {
			progressDialog=new DxProgressDialog(this);
		}

		progressDialog.setText(message);
		progressDialog.setCancelable(isSetCancelable);
		progressDialog.show();
	}

	public void showProgressDialog(int message_resid){
		if (progressDialog == null) {
			progressDialog=new DxProgressDialog(this);
		}

		progressDialog.setText(message_resid);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void showProgressDialog(int message_resid, boolean isSetCancelable){
		if (progressDialog == null) {
			progressDialog=new DxProgressDialog(this);
		}
		progressDialog.setText(message_resid);
		progressDialog.setCancelable(isSetCancelable);
		progressDialog.show();
	}

	public void cancelProgressDialog(){
		if(progressDialog!=null){
			progressDialog.setCancelable(false);
			progressDialog.cancel();
		}
	}

	private DxTextDialog textDialog = null;
	public void showTextDialog(String title,String text) {
		if(textDialog==null)textDialog=new DxTextDialog(this);
		textDialog.setText(title, text);
		textDialog.show();
	}
	public void showTextDialog(int content_ResId) {
		if(textDialog==null)textDialog=new DxTextDialog(this);
		textDialog.setText(content_ResId);
		textDialog.show();
	}
	public void cancelTextDialog() {
		if(textDialog!=null)textDialog.cancel();
	}

	@Override
	public void onGetToken(boolean isok) {
		// Called when a refresh finishes and also from token_expired. On success, each queued
		// request gets the current token (if it carried one) and is sent through
		// super.getDataFromServer, which skips the expiry check, so no request is queued again
		// during this loop. On failure, each request is reported through callBackForGetDataFailed
		// with code -2. The queue is emptied either way.
		if (failedTasks != null && failedTasks.size() > 0) {
			if(isok){
				for (HttpRequest mTaskInfo : failedTasks) {
					//覆盖掉旧的：用最新的token覆盖旧的token
					HashMap<String, String> params = mTaskInfo.getParams();
					if(params.get("token") != null)
						params.put("token", this.getToken());
					super.getDataFromServer(mTaskInfo);
				}
			}
			else{
				for (HttpRequest mTaskInfo : failedTasks) {
					callBackForGetDataFailed(-2,mTaskInfo.getId());
				}
			}
			failedTasks.clear();
		}
	}

	public void loadImageround(String imageurl, int defImg, ImageView imageview) {
		// Same caching and placeholders as loadImageOval, but with corners rounded to a radius of
		// 6 pixels.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(defImg)
				.showImageForEmptyUri(defImg)
				.showImageOnFail(defImg)
				.displayer(new RoundedBitmapDisplayer(6))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(imageurl, imageview, options2,null);
	}
	
	/**
	 * Returns true when the automatic-login preference is missing or "off". In that case the
	 * activity finishes and StartActivity opens in a new task that clears the old one. Otherwise
	 * it returns false and does nothing.
	 */
	protected boolean checkLoginStatus() {
		
		boolean islogin = false;
		
		String token = PreferenceUtil.getString2(this.mContext, "automaticlogin");
		if (isNull(token) || "off".equals(token)) {
			islogin = true;
		}
		
		if(islogin){
			super.finish();
			this.startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
		return islogin;
	}
	
	@Override
	public void finish() {
		super.finish();
		try {
			// Hides the keyboard for the closing window. Any exception, such as one from a null
			// decor view, is ignored so that finishing still completes.
			View v = getWindow().peekDecorView();
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
		}
		this.leftInRightOut();
	}
	
	public void leftInRightOut() {
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	public void rightInLeftOut() {
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	public void setoutanimation(int tp){
		animation_type=tp;
	}
	/**
	 * Starts aimed at components in this app's own package are dropped if they come under 600 ms
	 * after the last accepted start. For example, with a start accepted at 1000 ms, one at 1400 is
	 * dropped and one at 1700 passes, because dropped starts do not reset the timer. Intents for
	 * other packages, and intents without a component, are never throttled.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();

		if(cn!=null){
			String packageName = cn.getPackageName();
			if("org.lanvavo.dingwork".equals(packageName)){
				long now = System.currentTimeMillis();
				if(now - last_start_activity_time< 600){
					//间隔时间太短则丢弃请求
					return;
				}
				last_start_activity_time = now;
			}
		}

		super.startActivityForResult(intent, requestCode);
		
		if(animation_type==1)overridePendingTransition(R.anim.none, R.anim.none);
		else this.rightInLeftOut();
	}

	protected void resumeforground(){
	}

	/**
	 * Subclasses receive parsed replies here: success for status 1, and failure for status 0 other
	 * than an expired token.
	 */
	public abstract void callBackForServerSucess(HttpRequest taskInfo, BaseResult result);
	public abstract void callBackForServerFailed(HttpRequest taskInfo, BaseResult result);
	/**
	 * Only reached for responses without a status field; the default ignores them.
	 */
	public void callBackForServerData(HttpRequest taskInfo, String alldata) {}
	
	protected String getVersionString() {
		// Fallback used when the installed package's version name cannot be read.
		String verName="1.0.0";
		try {
			verName=ParamUtil.getVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		// Only this resource-id overload applies the status bar styling after setting the layout.
		setStatusBar();
	}
	
	/**
	 * On API 23 and up the status bar turns white and the light-status-bar flag keeps its icons
	 * dark; older versions keep the default look.
	 */
	protected void setStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//改变状态栏颜色
			getWindow().setStatusBarColor(Color.WHITE);

			//沉浸模式显示统一div   android6.0状态栏字体白色的问题
			int visible = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			visible = setStatusBarDarkFont(visible, true);
			//系统状态栏
			getWindow().getDecorView().setSystemUiVisibility(visible);
		}
	}
	
	/**
	 * 设置Android状态栏的字体颜色，状态栏为亮色的时候字体和图标是黑色，状态栏为暗色的时候字体和图标为白色
	 *
	 * @param dark     状态栏字体是否为深色
	 */
	public int setStatusBarDarkFont(int visibility, boolean dark) {
		
		// With dark requested on API 23 and up, returns visibility plus LIGHT_STATUS_BAR. If
		// OSUtils reports a non-empty version whose number after the first character is at least
		// 6, the window's extra flag is also set. Every other case returns visibility plus
		// LAYOUT_STABLE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dark){
			
			String MIUIVersion = OSUtils.MIUIVersion();
			if (!MIUIVersion.isEmpty()) {
				if (Integer.valueOf(MIUIVersion.substring(1)) >= 6) {
					// MIUI 6 及以上
					MIUISetStatusBarLightMode(dark);
				}
			}
			
			return visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			
		}
		return visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	}
	
	/**
	 * 小米：设置状态栏字体图标为 深色/亮色
	 * @param dark 是否把状态栏字体及图标颜色设置为深色
	 */
	private boolean MIUISetStatusBarLightMode(boolean dark) {
		// Reads the dark-mode flag constant from a vendor LayoutParams class by reflection, then
		// calls setExtraFlags(value, mask): it sets the flag for dark and clears it otherwise.
		// Returns true only when every reflective step succeeds. On windows without that class the
		// lookup throws, the error is logged, and the result is false.
		boolean result = false;
		
		Window window = getWindow();
		
		if (window != null) {
			Class clazz = window.getClass();
			try {
				int darkModeFlag = 0;
				Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
				if (dark) {
					//状态栏透明且黑色字体   正常模式
					extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
				} else {
					//清除黑色字体
					extraFlagField.invoke(window, 0, darkModeFlag);
				}
				result = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 魅族：设置状态栏图标为深色和魅族特定的文字风格
	 * @param dark 是否把状态栏文字及图标颜色设置为深色
	 */
	private boolean FlymeSetStatusBarLightMode(boolean dark) {
		boolean result = false;
		
		Window window = getWindow();
		
		if (window != null) {
			try {
				WindowManager.LayoutParams lp = window.getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class
						.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				window.setAttributes(lp);
				result = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
}
