/*
 * Base FragmentActivity that keeps itself listed in ActivityRegistry from onCreate to onDestroy,
 * runs the subclass's setup hooks in a fixed order, and sends server requests through a single
 * NetRequestWorker made on the first request. Each worker callback first calls the activity's own
 * hook (callBeforeDataBack, callBackForGetDataSuccess, callBackForGetDataFailed,
 * callAfterDataBack) and then the request's own callback when it has one. onCreate fills the
 * context fields, calls addTokenManager, then getExras, findView and setListener. onDestroy
 * unregisters the activity and releases the worker, and each resume or window attach passes the
 * activity to FloatPlayManager.
 */
package xtom.frame;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import org.lanvavo.dingwork.FloatPlayManager;

import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.http.NetRequestWorker.NetRequestListener;
import xtom.frame.http.NetResponse;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtil;

/**
 * FragmentActivity counterpart of XtomActivity: the same request lifecycle and hooks.
 */
public abstract class XtomFragmentActivity extends FragmentActivity{
	protected Activity mContext; // 每个Activity都应该持有一个mContext指针
	protected Context mappContext; // 全局Context，通过getApplicationContext获得
	protected Intent mIntent;
	protected InputMethodManager mInputMethodManager;
	private LayoutInflater mLayoutInflater;//所有需要使用的LayoutInflater应该由此获取
	
	/**
	 * Set by both finish and onDestroy, so it turns true as soon as finish is called, before the
	 * system destroys the activity.
	 */
	protected boolean isDestroyed = false;
	private boolean isRunNewst = false;
	/**
	 * While false, any reply flagged by getFrom_DdNetCache also shows the no-network toast.
	 */
	private boolean no_show_cache_toast = false;
	
	private NetRequestWorker netWorker;
	
	protected final static String FAILED_GETDATA_DATAPARSE = "网络好像出问题了，请检查网络设置";
	protected final static String FAILED_GETDATA_HTTP = "网络好像出问题了，请检查网络设置";
	protected final static String NO_NETWORK = "网络好像出问题了，请检查网络设置";
	
	/**
	 * Set during field initialisation, but getClass() already gives the runtime subclass, so the
	 * tag is the subclass's simple name.
	 */
	public String TAG = getLogTag();  // Logcat标签
	
	protected XtomFragmentActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any hook runs, so ActivityRegistry already lists this screen while the
		// subclass sets itself up.
		ActivityRegistry.register(this);
		mContext = this;
		mappContext = this.getApplicationContext();
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Token set-up runs before init, so it is in place when getExras, findView and setListener
        // run.
        addTokenManager();
		init();
	}
	
	@Override
	protected void onDestroy() {
		this.isDestroyed = true;
		super.onDestroy();
		ActivityRegistry.unregister(this);
		// This stops the request worker only if a request was ever made.
		this.stopNetThread();
	}
	
	@Override
	public void finish() {
		this.isDestroyed = true;
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 捕捉返回键
			// A hook that returns true consumes the key; on false the key goes on to the
			// superclass.
			if (onKeyBack()) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU: // 捕捉菜单键
			if (onKeyMenu()) {
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化：获取Extras参数、控件和事件监听器
	 */
	private void init(){
		// Extras are read first so that findView and setListener can use them.
		getExras(); 
		findView(); 
		setListener();
	}
	//=================网络请求begin===========================================
	public void getDataFromServer(HttpRequest httpRequest){
		// The worker is created on the first request.
		if(netWorker == null){
			netWorker = new NetRequestWorker(mContext);
			// The same worker serves every later request, keeping the listener and the flag set on
			// this first call.
			netWorker.setEnabled(isRunNewst);
			netWorker.setListener(new NetRequestCallback());
		}
		
		netWorker.submit(httpRequest);
	}
	private class NetRequestCallback implements NetRequestListener{
		
		@Override
		public void onPreExecute(NetRequestWorker worker,HttpRequest httpRequest) {
			callBeforeDataBack(httpRequest);
			if(httpRequest.getCallBack() != null){
				httpRequest.getCallBack().onBefore();
			}
		}

		@Override
		public void onPostExecute(NetRequestWorker worker,HttpRequest httpRequest) {			
			callAfterDataBack(httpRequest);
			if(httpRequest.getCallBack() != null){
				httpRequest.getCallBack().onAfter();
			}
		}

		@Override
		public void onExecuteSuccess(NetRequestWorker worker,HttpRequest httpRequest, Object result) {
			// The activity hook gets every result, whatever its type or status; the request
			// callback's onSuccess fires only for a NetResponse whose status is 1.
			callBackForGetDataSuccess(httpRequest, result);
			
			if(httpRequest.getCallBack() != null && result != null&& result instanceof NetResponse){
				NetResponse netRetResponse = (NetResponse)result;
				if(netRetResponse.getStatus() == 1){
					httpRequest.getCallBack().onSuccess(httpRequest, netRetResponse);
				}else{
					if(netRetResponse.getError_code() == 200 || netRetResponse.getError_code() == 1401 ){
						// 这两个错误码不回调onFailure
					}else{
						httpRequest.getCallBack().onFailure(httpRequest, netRetResponse);
					}
				}
			}
			// This check is independent of the request callback. A result flagged by
			// getFrom_DdNetCache shows the no-network toast.
			if(!no_show_cache_toast && result instanceof NetResponse && ((NetResponse)result).getFrom_DdNetCache()){
				ToastUtil.showToast(mContext, NO_NETWORK);
			}
		}
		@Override
		public void onExecuteFailed(NetRequestWorker worker,HttpRequest httpRequest, int errorType) {
			// Example: errorType -3 shows FAILED_GETDATA_DATAPARSE through
			// callBackForGetDataFailed, then calls the request's onNetFailure. Any value other
			// than -4, -3 or -2 calls neither.
			switch (errorType) {
			case -4:
				callBackForGetDataFailed(errorType, httpRequest);
				if(httpRequest.getCallBack() != null){
					httpRequest.getCallBack().onNetFailure(httpRequest);
				}
				break;
			case -3:
			case -2:
				callBackForGetDataFailed(errorType, httpRequest);
				if(httpRequest.getCallBack() != null){
					httpRequest.getCallBack().onNetFailure(httpRequest);
				}
				break;
			}
	
		}
	}
	/**
	 * 向服务器请求数据之前的回调函数
	 * @param httpRequest
	 */
	protected abstract void callBeforeDataBack(HttpRequest httpRequest);
	/**
	 * 接收服务器返回数据
	 * @param httpRequest
	 * @param result
	 */
	protected abstract void callBackForGetDataSuccess(HttpRequest httpRequest, Object result);
	/**
	 * 服务器请求失败后的回调函数
	 * @param httpRequest
	 * @param reason
	 */
	protected void callBackForGetDataFailed(int reason,HttpRequest httpRequest){
		// Reduces the request to its id, so a subclass can override either overload.
		callBackForGetDataFailed(reason,httpRequest.getId());
	}
	/**
	 * 服务器请求失败后的回调函数
	 * @param reason
	 * @param httpRequestId
	 */
	protected void callBackForGetDataFailed(int reason,int httpRequestId){
		// A reason other than -4, -3 or -2 shows no toast.
		switch (reason) {
		case -4:
			ToastUtil.showToast(mContext, FAILED_GETDATA_HTTP);
			break;
		case -3:
			ToastUtil.showToast(mContext, FAILED_GETDATA_DATAPARSE);
			break;
		case -2:
			ToastUtil.showToast(mContext, NO_NETWORK);
			break;
		}
	}
	/**
	 * 无网络时的提示
	 */
	protected void noNetWork(){
		// Uses the application context, so it can be called after the activity's window is gone.
		ToastUtil.showToast(mappContext, NO_NETWORK);
	}
	/**
	 * 网络请求结束后,执行的回调函数
	 * @param httpRequest
	 */
	protected abstract void callAfterDataBack(HttpRequest httpRequest);
	//======================================网络请求end
	//=========================================日志begin
    protected void log_d(String msg){
    	Logger.logDebug(TAG, msg);
    }
    protected void log_i(String msg){
    	Logger.logInfo(TAG, msg);
    }
    protected void log_w(String msg){
    	Logger.logWarn(TAG, msg);
    }
    protected boolean isNull(String str){
    	if(str == null || ("").equals(str)){
    		return true;
    	}
    	return false;
    }
	//=====================================日志end
	public boolean isDestroyed() {
		return isDestroyed;
	}
	/**
	 * 缓存并返回LayoutInflater
	 */
	@Override
	public LayoutInflater getLayoutInflater() {
		// Made once from this activity and reused on later calls.
		if(mLayoutInflater == null){
			mLayoutInflater = LayoutInflater.from(this);
		}
		return mLayoutInflater;
	}

	private void stopNetThread(){
		if(netWorker != null){
			// Nothing to release when no request was ever made.
			netWorker.release();
		}
	}
	private String getLogTag(){
		return getClass().getSimpleName();
	}
	public boolean hasNetWork(){
		ConnectivityManager manager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, or one not available, counts as no network.
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();	  
		if (networkinfo == null || !networkinfo.isAvailable()) {  
			return false;
		} 
		return true;
	}
	//==========================抽象方法==============================
	//添加token登录授权管理
	protected abstract void addTokenManager();
    /**
     * 加载Intent传递的参数
     */
    protected abstract void getExras();
    /**
     * 查找对应的控件
     */
    protected abstract void findView();
    
    /**
     * 为控件增加监听器
     */
    protected abstract void setListener();
    /**
     * 点击菜单键
     * @return 是否被当前Activity拦截
     */
    protected abstract boolean onKeyMenu();
    /**
     * 点击返回键
     * @return 是否被当前Activity拦截
     */
    protected abstract boolean onKeyBack();
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, including the first, so together with onAttachedToWindow the
    	// activity can reach FloatPlayManager more than once.
    	addFloatPlayView();
    }
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	addFloatPlayView();
    }
    protected void addFloatPlayView(){
    	FloatPlayManager.getInstance().addFloatPlayView(this);
    }
}
