/*
 * Abstract base fragment that sends HTTP requests through two token gates and turns server results
 * into subclass callbacks. A request carrying a session "token", or any request sent through the
 * OAuth path, is checked first. If its token is stale, the request is parked in failedTasks or
 * failedAuthTasks and a refresh is started. It is resent once the shared TokenRefresher or
 * OAuthManager singleton reports back through onGetToken or onGetOAuthToken. Those singletons'
 * expired and pending flags are shared by every registered fragment, so only one refresh runs at a
 * time. The class also builds service URLs from server init info and wraps image loading, dialogs,
 * OSS uploads, activity transitions and page tracking.
 */
package org.lanvavo.dingwork;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.entity.SysInitInfo;
import org.lanvavo.dingwork.entity.Token;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.OAuthListener;
import xtom.frame.OAuthManager;
import xtom.frame.TokenListener;
import xtom.frame.TokenRefresher;
import xtom.frame.XtomFragment;
import xtom.frame.download.DownloadRequest;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ParamUtil;

public abstract class BaseFragment extends XtomFragment implements OAuthListener,TokenListener{
	/**
	 * Static, so one version string is shared by every fragment; it is filled on the first
	 * getDataFromServer call and stamped on each request after that.
	 */
	private static String version;
	/**
	 * Requests held back while a session-token refresh runs; created lazily in token_expired and
	 * drained by onGetToken or by a login success (request id 5).
	 */
	private ArrayList<HttpRequest> failedTasks;
	/**
	 * Requests held back while an OAuth access-token refresh runs; additions are synchronized on
	 * the list itself, and onGetOAuthToken drains it.
	 */
	private ArrayList<HttpRequest> failedAuthTasks;
	/**
	 * Singleton whose expired and pending flags are shared across fragments; several methods fetch
	 * it again when it is null, because addTokenManager may not have run yet.
	 */
	private TokenRefresher mtokenmanager;
	private boolean mBusy=false;
	private OAuthManager mOAuthTokenManager;
	public boolean donotgetloc=false;
	/**
	 * A single dialog slot shared by the upload-failed and submitting dialogs; null means no
	 * dialog is currently built.
	 */
	private Dialog mFailedDialog;
	protected IntentFilter mFilter;
	protected BroadcastReceiver mReceiver;
	private SelFragmentUsersDeleteListener deleteListener;
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared options: disk cache only, no memory cache. They are used by loadImage,
		// loadImageByUrlTag and the two-argument loadImageround_all.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisk(true)
		.build();
	      // On API 18 and later, the process-wide StrictMode VM policy is replaced by one built
	      // from a fresh builder.
	      if (Build.VERSION.SDK_INT >= 18) {
	          StrictMode.VmPolicy.Builder b = new StrictMode.VmPolicy.Builder();
	          StrictMode.setVmPolicy(b.build());
	          b.detectFileUriExposure();
	      }		
	}
	@Override
	protected void addTokenManager() {
		// Registering with both singletons is what makes onGetToken and onGetOAuthToken fire here
		// after a refresh; onDestroy removes both registrations.
		mtokenmanager=TokenRefresher.getInstance();
		mtokenmanager.addListener(this);
		mOAuthTokenManager=OAuthManager.getInstance();
		mOAuthTokenManager.addListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//如果不调用此方法，则不会记录页面的访问情况
		MobclickAgent.onPageStart(TAG);
		Log.w("basetag","MobclickAgent.onPageStart :"+TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page record opened in onResume under the same TAG, so the two calls stay
		// paired.
		MobclickAgent.onPageEnd(TAG);
		Log.w("basetag","MobclickAgent.onPageEnd :"+TAG);
	}
	
	//注销token监听
	@Override
	public void onDestroy() {
		// Falls back to getInstance so removal still works when addTokenManager never ran.
		if(mtokenmanager==null){
			mtokenmanager=TokenRefresher.getInstance();
		}
		mtokenmanager.removeListener(this);
		if(mOAuthTokenManager==null){
			mOAuthTokenManager=OAuthManager.getInstance();
		}
		mOAuthTokenManager.removeListener(this);
		// mReceiver is only set by initBroadCast; it is unregistered before super.onDestroy, while
		// getActivity still returns the host.
		if(mReceiver!=null){
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Sends request id 1 with the app version. addSysWebService always maps get_init to the
	 * default base, so this call works before any SysInitInfo exists. Id 1 is not special-cased,
	 * so the parsed MResult reaches callBackForServerSucess.
	 */
	public void getSysInit(){
        String url=addSysWebService("index.php?action=get_init");
        HashMap<String, String> map = new HashMap<String, String>();
        // Used when the package's version name cannot be read.
        String lastloginversion="1.0.0";
        try {
			lastloginversion =ParamUtil.getVersionName(mappContext);
        } catch (PackageManager.NameNotFoundException e) {
        	
        }
        map.put("lastloginversion", lastloginversion);
        getDataFromServer(new HttpRequest(1,url, map) {

            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new MResult<SysInitInfo>(jo) {
                    @Override
                    public SysInitInfo parse(JSONObject json)
                            throws DataParseException {
                        return new SysInitInfo(json);
                    }
                };
            }
        });		
	}
	/**
	 * Same as the five-argument form with no play time, so the duration is sent as "0".
	 */
	public void sendFile(String cirririd,String cir_id,String cirriridtype,String filename){
		 sendFile(cirririd,cir_id,cirriridtype,filename,null);	
	}	
	/**
	 * Multipart upload with request id 9. Because "token" is in the params, getDataFromServer runs
	 * the session-token check first. The duration is "0" when playtime is null and the given value
	 * otherwise.
	 */
	public void sendFile(String cirririd,String cir_id,String cirriridtype,String filename,String playtime){
        String url=addSysWebService("system_service.php?action=upload_file");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("keytype", cirririd);
        map.put("keyid", cir_id);
        if (playtime==null){
            map.put("duration", "0");           
        }else {
            map.put("duration", playtime);            
        }

        map.put("orderby", cirriridtype);
        HashMap<String, String> fileparams = new HashMap<String, String>();
        // The file part is named temp_file and holds the local path given by the caller.
        fileparams.put("temp_file", filename);
        getDataFromServer(new HttpRequest(9,url, map,fileparams) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        }); 

	}
	
	protected void getDataFromServer(String taskname,HashMap<String, String> map,HttpCallback callback){
		getDataFromServer(new HttpRequest(taskname,map,callback));
	}
	
	protected void getDataFromServer(String taskname, HashMap<String, String> map, String cacheflag,HttpCallback callback) {
		getDataFromServer(new HttpRequest(taskname,map,cacheflag,callback));
	}
	
	@Override
	public void getDataFromServer(HttpRequest request) {
		if(isNull(version)){
			version=getVersionString();
		}
		request.setVersion(version);
		if (request.getParams().containsKey("token")) {
			if (mtokenmanager == null) {
				mtokenmanager = TokenRefresher.getInstance();
			}
			mtokenmanager.checkExpired();// 先调用一下检查当前token是否过期可能有一段时间没有调用
			boolean wait_token = mtokenmanager.isExpired();
			log_d("getDataFromServer   wait_token=" + wait_token);
			if (wait_token) {
				token_expired(request);
				return;
			}
		}
		super.getDataFromServer(request);
	}
	/**
	 * 获取用户Token
	 */
	public String getToken() {
		User user = getApplicationContext().getCurrentUser();
		return user == null ? null :user.getToken();
	}
	public User getUser() {
		return  getApplicationContext().getCurrentUser();
	}
	public abstract void callBackForServerSucess(HttpRequest request,BaseResult result);
	public abstract void callBackForServerFailed(HttpRequest request,BaseResult result);
	/**
	 * Hook run right after a login response (id 5) has been saved; empty by default.
	 */
	public void onLoginsuc(){
	}
	public void showNoLoc(){
	}
	/**
	 * Receives the raw JSON text of new-API results, which skip the status dispatch below; empty
	 * by default.
	 */
	public void callBackForServerData(HttpRequest request,String sz){
		
	}
	/**
	 * 数据请求成功的回调
	 * @param request 请求参数
	 * @param result 返回结果
	 */
	@Override
	protected void callBackForGetDataSuccess(HttpRequest request, Object result) {
		BaseResult rs=(BaseResult) result;
		// New-API results bypass status handling entirely, including the token-expiry codes.
		if(rs.isNewApi()){
			callBackForServerData(request,rs.getJsonString());
		}else{
			final int status = rs.getStatus();
			// Only statuses 0 and 1 are handled; any other status reaches no callback. With status
			// 0, error code 200 means the session token expired, 1401 means the OAuth token
			// expired, and anything else is reported through callBackForServerFailed.
			switch (status) {
			case 0:
				if(rs.getError_code()==200){
					token_expired(request);
				}else if(rs.getError_code()==1401){//access token过期
					access_token_expired(request);
				}else{
					callBackForServerFailed(request,rs);
				}
				break;
			case 1:
				// Login response: the first parsed object is the User. If requests are queued,
				// they are resent with the new token and the method returns before
				// callBackForServerSucess. With an empty queue, the method falls through to
				// callBackForServerSucess.
				if(request.getId()==5){
					MResult mrs=(MResult) rs;
					//登录成功后用新token重发失败的请求
					User user=(User) mrs.getObjects().get(0);
					saveUser(user);
					onLoginsuc();
					if(failedTasks!=null&&failedTasks.size()>0){
						for (HttpRequest task : failedTasks) {
							HashMap<String, String> params = task.getParams();
							// Only requests that already carried a token get the new one; the
							// others are resent unchanged.
							if (params.get("token") != null) {
								params.put("token", getToken());
							}
							super.getDataFromServer(task);
						}
						failedTasks.clear();
						return;
					}
				}else if(request.getId()==166){
					//刷新token
					MResult mrs=(MResult) rs;
					Token tok=(Token) mrs.getObjects().get(0);
					saveUserToken(tok.getToken());
					if(mtokenmanager==null){
						mtokenmanager=TokenRefresher.getInstance();
					}
					mtokenmanager.setExpired(false);
					mtokenmanager.setPending(false);
					log_d("mtokenmanager.setwaittokenflag(false)");
					mtokenmanager.notifyListeners(true);
					return;
				}				
				callBackForServerSucess(request,rs);
				break;
			}		
		}
	}


	/**
	 * Queues the request, then chooses between two cases. If the current token differs from the
	 * one the request carried, another refresh already finished, so the queue is resent at once.
	 * Otherwise the shared flag is marked expired and a refresh starts only if none is pending.
	 * For example, when two requests expire together, the first sets pending and calls getMyToken;
	 * the second only joins the queue.
	 */
	private void token_expired(HttpRequest request) {
		
		if(failedTasks==null){
			failedTasks=new ArrayList<HttpRequest>();
		}
		failedTasks.add(request);
		String request_token=request.getParams().get("token");
		String cur_token=getToken();
		// A null current token takes the refresh branch.
		if(cur_token!=null && !cur_token.equals(request_token)){
			//token不一致认为已经刷新过token
			onGetToken(true);
		}else {
			if(mtokenmanager==null){
				mtokenmanager=TokenRefresher.getInstance();
			}
			mtokenmanager.setExpired(true);
			log_d("mtokenmanager.setwaittokenflag(true)");
			if(!mtokenmanager.isPending()){
				mtokenmanager.setPending(true);
				getApplicationContext().getMyToken();
			}
		}
	}
	/**
	 * OAuth counterpart of token_expired. A differing current access token triggers an immediate
	 * resend. Otherwise the state is marked refreshing, and a fetch starts only when the manager
	 * is not busy.
	 */
	private void access_token_expired(HttpRequest request) {
		if(failedAuthTasks==null){
			failedAuthTasks=new ArrayList<HttpRequest>();
		}
		synchronized (failedAuthTasks) {
			failedAuthTasks.add(request);
		}
		if (mOAuthTokenManager == null) {
			mOAuthTokenManager = OAuthManager.getInstance();
		}
		String request_token=request.getParams().get("access_token");
		String cur_token=mOAuthTokenManager.getAccessToken(getActivity());
		if(!isNull(cur_token) && !cur_token.equals(request_token)){
			//token不一致认为已经刷新过access_token
			onGetOAuthToken();
		}else {
			mOAuthTokenManager.setRefreshing(true);
			Log.d("app", "mOAuthTokenManager.setwaittokenflag(true)");
			if(!mOAuthTokenManager.isBusy()){
				getApplicationContext().getOAuthToken(true);
			}
		}
	}
	private void saveUser(User user) {
		// A null user leaves the stored user unchanged.
		if (user != null) {
			getApplicationContext().setUser(user);
		}
	}

	protected void saveUserToken(String token) {
		// With no logged-in user, the new token is dropped.
		User user = getUser();
		if (user != null) {
			user.setToken(token);
			getApplicationContext().setUser(user);
		}
	}

	/**
	 * Shows the failure toast for a request; a fragment overrides it to keep quiet.
	 */
	protected void toastForGetDataFailed(int type, int internetid) {
		super.callBackForGetDataFailed(type, internetid);
	}

	@Override
	protected void callBackForGetDataFailed(int error_code, int action_id) {
		// Any progress dialog is closed first, whatever the failure. A failed token refresh (id
		// 166) clears the expired and pending flags, so a later expiry can start a new refresh.
		cancelProgressDialog();
		toastForGetDataFailed(error_code, action_id);
		if(action_id==166){
			//刷新token
			if(mtokenmanager==null){
				mtokenmanager=TokenRefresher.getInstance();
			}
			mtokenmanager.setExpired(false);
			mtokenmanager.setPending(false);
		}
	}
	/**
	 * Rules, in order: a full http or https URL is returned unchanged; get_init always uses the
	 * default web/webservice base; paths starting "webservice.php?" use sys_web_root; all others
	 * use sys_web_service. Each falls back to the default base when the init info or that field is
	 * null. For example, "user.php?a=1" with no init info yields the default base plus
	 * "web/webservice/user.php?a=1".
	 */
	public String addSysWebService(String orgUrl){
		if (orgUrl.startsWith("http://")||orgUrl.startsWith("https://")){
			return orgUrl;
		}
		// get_init 请求始终使用默认地址
		if (orgUrl.equals("index.php?action=get_init")){
			return "https://api.work.example/web/webservice/"+orgUrl;
		}
		SysInitInfo sysinifo=getApplicationContext().getSysInitInfo();
		if (orgUrl.startsWith("webservice.php?")){
            if (sysinifo==null){
            	return "https://api.work.example/"+orgUrl;
            }else{
            	String singleurl = sysinifo.getSys_web_root();
            	if (singleurl==null){
            		return "https://api.work.example/"+orgUrl;
            	}else{
            		return singleurl+orgUrl;    
            	}
            }
		}else{
            if (sysinifo==null){
            	return "https://api.work.example/web/webservice/"+orgUrl;
            }else{
            	String singleurl = sysinifo.getSys_web_service();
            	if (singleurl==null){
            		return "https://api.work.example/web/webservice/"+orgUrl;
            	}else{
            		return singleurl+orgUrl;    
            	}
            }			
		}
	}
	/**
	 * Fixed host, not affected by SysInitInfo; addWebSignService and addCompanyWebService below
	 * work the same way.
	 */
	public String addCRMWebService(String url){
		return "https://crm.work.example/"+url;
	}
	public String addWebSignService(String url) {
		return "https://sign.work.example/" + url;
	}
	
	/**
	 * 添加签名所需的公共参数
	 */
	public HashMap<String, String> setSignCommonData(
			HashMap<String, String> map, String uuid) {
		// Delegates to BaseUtil, which fills in the common parameters a signed request needs.
		return BaseUtil.setSignCommonData(map, uuid);
	}

	public SysInitInfo getSysInitInfo(){
		return getApplicationContext().getSysInitInfo();
	}
	public void setSysInitInfo(SysInitInfo info){
		getApplicationContext().setSysInitInfo(info);
	}
	public DingdingApplication getApplicationContext(){
		// When the fragment is detached, getActivity is null, so mappContext is used instead; both
		// paths cast to DingdingApplication.
		if(getActivity()!=null){
			return (DingdingApplication) getActivity().getApplicationContext();
		}else{
			return (DingdingApplication) mappContext;
		}
	}
	DisplayImageOptions options;			
	
	public void loadImage(String url,ImageView img_photo){
		ImageLoader.getInstance().displayImage(url, img_photo, options, null);
	}
	public void loadImageByUrlTag(String url,ImageView img_photo){
		ImageLoader.getInstance().displayImage(url, img_photo, options, null);
		// Records on the view the URL it was last asked to show, so code reading R.id.img_url can
		// compare it.
		img_photo.setTag(R.id.img_url, url);
	}
	
	public void loadRoundImage(String url,ImageView img_photo,View maskView){
		// Builds new options on each call with a 6-pixel corner radius and disk-only caching.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
        .cacheInMemory(false).cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}
	//圆角图片
	public void loadRoundImage(String url,ImageView img_photo){
		DisplayImageOptions option = new DisplayImageOptions.Builder()
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
        .cacheInMemory(false).cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}	
	//圆角图片加载错误时显示
	public void loadRoundImage(String url,int defaultImg,ImageView img_photo){
		// defaultImg shows only while loading, not on failure or for an empty URL.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImg)
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
        .cacheInMemory(false).cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}
	
	public void loadImageround_all(String url,ImageView img_photo){
		// Uses the shared options, so no corner rounding is applied.
		ImageLoader.getInstance().displayImage(url, img_photo, options, null);
	}
	public void loadImageround_all(String url,ImageView img_photo,int defaultImg){
		DisplayImageOptions option = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImg)
        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
        .cacheInMemory(false).cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}
	//圆形图片
	public void loadImageOval(String url,ImageView img_photo){
		// Circular display through OvalBitmapDisplayer, with fresh options on each call.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
        .displayer(new OvalBitmapDisplayer())
        .cacheInMemory(false).cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}
	
	//圆形图片加载错误时显示
	public void loadImageOval(String url,int defaultImg,ImageView img_photo){
		// defaultImg covers the loading, empty-URI and failed states.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImg)
		.showImageForEmptyUri(defaultImg)
		.showImageOnFail(defaultImg)
        .displayer(new OvalBitmapDisplayer())
        .cacheInMemory(false).cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}	
	
	public void loadImageOval_all(String url,ImageView img_photo){
		DisplayImageOptions option = new DisplayImageOptions.Builder()
        .displayer(new OvalBitmapDisplayer())
        .cacheInMemory(false).cacheOnDisk(true)
        		.build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}	
	public void loadImageOval_all(String url,ImageView img_photo,int defaultImg){
		// defaultImg covers the loading state only.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImg)
        .displayer(new OvalBitmapDisplayer())
        .cacheInMemory(false).cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(url, img_photo, option, null);
	}	
	
	public DownloadRequest loadfile(String url,Handler h){
        // An unparsable URL is logged and yields null, and nothing is downloaded.
        URL myurl;
        try {
            myurl = new URL(url);
        } catch (MalformedURLException e) {
        	 log_w("loadfile error");
             return null;
        }
        
        
		// The local name is everything after the last slash, query included. For example,
		// ".../b.pdf" gives "b.pdf" and ".../f.doc?x=1" gives "f.doc?x=1".
		String targetfile = url.substring(url.lastIndexOf("/") + 1);
		// This fragment and the handler h are passed with the request; fileWorker starts the
		// download, and the request is returned to the caller.
		DownloadRequest entry = new DownloadRequest(myurl, targetfile,
				this, h);
		fileWorker.download(entry);	
		return entry;
	}
	public void setbusystate(boolean flag){
		mBusy=flag;
	}
	public void showProgressDialog(String msg){
		// Casting fails when the host is another activity type, and getActivity is null when the
		// fragment is detached; both exceptions are swallowed, so nothing is shown.
		try{
			((BaseFragmentActivity) getActivity()).showProgressDialog(msg);
		}catch (Exception e) {
			//this fragment is not a child of BaseFragmentActivity
		}
	}
	public void showProgressDialog(int mid){
		try{
			((BaseFragmentActivity) getActivity()).showProgressDialog(mid);
		}catch (Exception e) {
			//this fragment is not a child of BaseFragmentActivity
		}
	}
	public void cancelProgressDialog(){
		try{
			((BaseFragmentActivity) getActivity()).cancelProgressDialog();
		}catch (Exception e) {
			//this fragment is not a child of BaseFragmentActivity
		}
	}
	public void showTextDialog(String msg,String hint){
		try{
			((BaseFragmentActivity) getActivity()).showTextDialog(msg,hint);
		}catch (Exception e) {
			//this fragment is not a child of BaseFragmentActivity
		}
	}
	public void showTextDialog(int mid){
		try{
			((BaseFragmentActivity) getActivity()).showTextDialog(mid);
		}catch (Exception e) {
			//this fragment is not a child of BaseFragmentActivity
		}
	}	
	public void cancelTextDialog(){
		try{
			((BaseFragmentActivity) getActivity()).cancelTextDialog();
		}catch (Exception e) {
			//this fragment is not a child of BaseFragmentActivity
		}
	}	
	@Override
	public void onGetToken(boolean result) {
		// With result true, each queued request gets the current token and is sent through super,
		// skipping the expiry check. With false, each is reported as a failure with code -2 and
		// its own id. Either way, the queue is cleared.
		if (failedTasks != null && failedTasks.size() > 0) {
			if (result) {
				for (HttpRequest task : failedTasks) {
					HashMap<String, String> params = task.getParams();
					if (params.get("token") != null) {
						params.put("token", getToken());
					}
					super.getDataFromServer(task);//更新token操作完成后，不会再次更新
				}
			} else {
				for (HttpRequest task : failedTasks) {
					callBackForGetDataFailed(-2, task.getId());
				}
			}
			failedTasks.clear();
		}
	}

    public void leftInRightOut(){
        getActivity().overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }
    public void rightInLeftOut(){
        getActivity().overridePendingTransition(R.anim.right_in,R.anim.left_out);
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start from this fragment plays the right-in, left-out transition.
        rightInLeftOut();
    }
    /**
     * Time of the last allowed start of one of this app's own activities; used to drop repeated
     * starts.
     */
    private long last_start_activity_time=0;
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    	// Only explicit intents aimed at this package are throttled. For example, starts at t=1000
    	// and t=1400 ms: the second is dropped because 400 < 600. A start at t=1700 passes,
    	// because 700 ≥ 600 against the kept 1000.
    	ComponentName componet=intent.getComponent();
    	if(componet!=null){
        	String packagename=componet.getPackageName();
        	if("org.lanvavo.dingwork".equals(packagename)){//如果是打开本应用的界面，则需要判断并且阻止重复打开
        		//如果不是重复打开才跳转
        		long nowr=System.currentTimeMillis();
        		if(nowr-last_start_activity_time>=600){
        			last_start_activity_time=nowr;
        		}else{
        			return ;
        		}
        	}
    	}
        super.startActivityForResult(intent, requestCode);
        rightInLeftOut();
    }
    
    public void initBroadCast(){
		// The receiver is registered on the host activity, and onDestroy unregisters it through
		// mReceiver.
		mFilter=new IntentFilter();
		mFilter.addAction("com.dingdingwork.selmember.delete");
		mReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Forwards the "add_users" list to deleteListener only when one has been set.
				if (action.equals("com.dingdingwork.selmember.delete")) {
					if(deleteListener!=null){
						ArrayList users=intent.getParcelableArrayListExtra("add_users");
						deleteListener.onUserChange(users);
					}
				}  
			}
		};
		getActivity().registerReceiver(mReceiver, mFilter);
	}
	public void setDeleteListener(SelFragmentUsersDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	public OSSAsyncTask sendFileToOss(String postfix,String localPath,OSSCompletedCallback<PutObjectRequest, PutObjectResult> listener){
		// Uploads asynchronously under a name from getOSSFileName; the returned task lets the
		// caller track or cancel it.
		return OssManager.getInstance(mappContext).asyncUpload(localPath, getOSSFileName(postfix, localPath), listener);
	}
	public OSSAsyncTask sendFileToOss(String postfix,String localPath,OSSCompletedCallback<PutObjectRequest, PutObjectResult> listener,OSSProgressCallback<PutObjectRequest> progressListener){
		return OssManager.getInstance(mappContext).asyncUploadWithOptions(localPath, getOSSFileName(postfix, localPath), null, null, listener, progressListener, null);
	}
	//生成文件在OSS中的文件名
	public String getOSSFileName(String postfix,String localPath){
		// Name = postfix + timestamp + 18 random characters + "_" + user id + extension. The
		// extension is kept only when the last dot comes after the last slash and is not at index
		// 0. For example, "/sdcard/a.jpg" gives ".jpg" and "/sdcard.d/file" gives "". A logged-in
		// user is required.
		String r="";
		String userid="";
		String randomstr="";
		String nowstr="";
	    String fileName="";
		userid=getUser().getId();
		nowstr=BaseUtil.getnowdaytimestrForOss();
		int idx=localPath.lastIndexOf(".");
		if (idx>0 && idx>localPath.lastIndexOf("/")){
			fileName=localPath.substring(idx);
		}
		randomstr=BaseUtil.getRandomString(18);
		r=postfix+nowstr+randomstr+"_"+userid+fileName;
		return r;
	}
    protected String getVersionString() {
        // Falls back to "1.0.0" when the version name cannot be read; the static version field
        // caches the result.
        String version="1.0.0";
        try {
			version =ParamUtil.getVersionName(getActivity());
        } catch (PackageManager.NameNotFoundException e) {
			
        }
		return version;
    }	
    public void showSubmitFailedDialog(){
    	showUploadFailedDialog(true);
    }
    public void showUploadFailedDialog(){
    	showUploadFailedDialog(false);
    }
    public void showUploadFailedDialog(boolean issubmit){
    	// The dialog is built once and reused until dismissed; the dismiss listener nulls the
    	// slot. issubmit changes the text only when the dialog is built. Because the slot is
    	// shared with showSubmittingDialog, whichever dialog was built first is the one shown.
    	if(mFailedDialog==null){
            mFailedDialog = new Dialog(getActivity(), R.style.dialog);
            mFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                	mFailedDialog = null;
                }
            });
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_uploadfailed, null);
            if(issubmit){
            	((TextView)view.findViewById(R.id.textview)).setText(R.string.submitfailed);
            }
            mFailedDialog.setContentView(view);    		
    	}
    	if(!mFailedDialog.isShowing()){
            mFailedDialog.show();
            // The 130×120 dp size is applied after show, on the window's live attributes.
            WindowManager.LayoutParams params=mFailedDialog.getWindow().getAttributes();
            params.height=BaseUtil.dip2px(mappContext, 120);
            params.width=BaseUtil.dip2px(mappContext, 130);
            mFailedDialog.getWindow().setAttributes(params);
    	}
    }	
    public void showSubmittingDialog(){
    	// This dialog cannot be cancelled by Back or an outside touch, and it has no dismiss
    	// listener. cancelSubmittingDialog is what clears the slot.
    	if(mFailedDialog==null){
            mFailedDialog = new Dialog(getActivity(), R.style.dialog);
            mFailedDialog.setCancelable(false);
            mFailedDialog.setCanceledOnTouchOutside(false);
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progress_alter_style, null);
            mFailedDialog.setContentView(view);    		
    	}
    	if(!mFailedDialog.isShowing()){
            mFailedDialog.show();
            WindowManager.LayoutParams params=mFailedDialog.getWindow().getAttributes();
            params.height=BaseUtil.dip2px(mappContext, 120);
            params.width=BaseUtil.dip2px(mappContext, 130);
            mFailedDialog.getWindow().setAttributes(params);
    	}    	
    }
    public void cancelSubmittingDialog(){
    	if(mFailedDialog!=null&&mFailedDialog.isShowing()){
    		mFailedDialog.dismiss();
    		mFailedDialog=null;
    	}
    }
	public void startToShowPicAnimationActivity(int index, java.util.ArrayList<ImageInfos> picPathList
			) {
		// Both shorter overloads pass default flags and end in the same startAcvity call with the
		// index and list.
		startToShowPicAnimationActivity(index,picPathList,true,false);
	}
	public void startToShowPicAnimationActivity(int index, java.util.ArrayList<ImageInfos> picPathList, boolean isfirst2thacv
			) {
		startToShowPicAnimationActivity(index,picPathList,isfirst2thacv,false);
	}
	public void startToShowPicAnimationActivity(int index, java.util.ArrayList<ImageInfos> picPathList, boolean isfirst2thacv,boolean isFromLocal
			) {
		ShowPicAnimationActivity.startAcvity(getActivity(), index, picPathList);
	}
	
	// 封装成ImageInfos类
	public ImageInfos getImageInfos(ImageView view, String origImageUrl, String thumImageUrl) {
		// Both branches build ImageInfos from the two URLs alone.
		ImageInfos imageInfos = null;
		if(view!=null){
			Rect frame = new Rect();
			view.invalidate();
			view.getGlobalVisibleRect(frame);// 获取要显示图片的位置和大小
			imageInfos = new ImageInfos(origImageUrl, thumImageUrl);			
		}else{
			imageInfos = new ImageInfos(origImageUrl, thumImageUrl);
		}

		return imageInfos;
	}
	public String addCompanyWebService(String orgUrl){
		return "https://org.work.example/v1/organization/"+orgUrl;
	}
	
	protected void getDataFromServer_OAuth(String taskname,HashMap<String, String> map,HttpCallback callback){
		getDataFromServer_OAuth(new HttpRequest(taskname,map,callback));
	}
	
	protected void getDataFromServer_OAuth(String taskname, HashMap<String, String> map, String cacheflag,HttpCallback callback) {
		getDataFromServer_OAuth(new HttpRequest(taskname,map,cacheflag,callback));
	}	
	/**
	 * Unlike getDataFromServer, any request with non-null params is checked here. The current
	 * access token is written into the params, and any token state other than 2 parks the request
	 * through access_token_expired.
	 */
	public void getDataFromServer_OAuth(HttpRequest request) {
		if (request.getParams()!=null) {
			if (mOAuthTokenManager == null) {
				mOAuthTokenManager = OAuthManager.getInstance();
			}
			// 先调用一下检查当前token是否过期可能有一段时间没有调用
			int access_status = mOAuthTokenManager.getTokenState(getActivity());
			log_d("getDataFromServer   access_status=" + access_status);
			String access_token = mOAuthTokenManager.getAccessToken(getActivity());
			if (!isNull(access_token)) {
				request.getParams().put("access_token", access_token);
			}else{
			    // A value is stored even without a token, so the key is present and
			    // onGetOAuthToken's non-null check rewrites it after a refresh.
			    request.getParams().put("access_token", "a");
			}
			if (access_status != 2) {
				//access have expired
				access_token_expired(request);
				return ;
			}
		}
		super.getDataFromServer(request);
	}	
	@Override
	public void onGetOAuthToken() {
		// Each queued request gets the current access token and is sent through super, skipping
		// the OAuth check; the queue is then cleared.
		if (failedAuthTasks != null && failedAuthTasks.size() > 0) {
			if (mOAuthTokenManager == null) {
				mOAuthTokenManager = OAuthManager.getInstance();
			}
			for (HttpRequest task : failedAuthTasks) {
				HashMap<String, String> params = task.getParams();
				if (params.get("access_token") != null) {
					params.put("access_token", mOAuthTokenManager.getAccessToken(getActivity()));
				}
				super.getDataFromServer(task);
			}
			failedAuthTasks.clear();
		}		
	}
}
