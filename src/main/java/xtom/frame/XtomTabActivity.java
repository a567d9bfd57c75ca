/*
 * Abstract base for tab activities. onCreate registers the instance with ActivityRegistry, caches
 * the activity, its launch intent and the input method service, then runs the subclass hooks
 * initViews, initData and initListeners in that order. Network requests go through one lazily
 * created NetRequestWorker, whose listener forwards start, end, success and failure callbacks to
 * abstract or overridable hooks; failures end in a toast by default. Back and menu keys are
 * offered to subclasses before default handling, and onDestroy marks the activity destroyed,
 * unregisters it and releases the worker.
 */
package xtom.frame;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import xtom.frame.http.NetRequestWorker;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * <strong>标签Activity。</strong><br>
 * 常用的ＴａｂＡｃｔｉｖｉｔｙ基类
 */
public abstract class XtomTabActivity extends TabActivity {

    protected Activity activity;
    protected Intent intent;

    /**
     * Set by both finish and onDestroy and returned by isDestroyed, so it reads true as soon as
     * finish is called, before the system actually destroys the activity.
     */
    protected boolean destroyed = false;
    private LayoutInflater inflater;

    private String simpleName = getClassName();

    protected InputMethodManager inputMethod;
    private NetRequestWorker loader;

    protected XtomTabActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the registry holds this instance for
        // the whole created lifetime.
        ActivityRegistry.register(this);

        this.activity = this;
        intent = this.getIntent();

        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs after activity, intent and inputMethod are assigned, so the subclass hooks can rely
        // on those fields.
        initComponents();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        ActivityRegistry.unregister(this);
        // Does nothing if getDataFromServer was never called, since the worker is only created on
        // the first request.
        releaseLoader();
    }

    @Override
    public void finish() {
        destroyed = true;
        super.finish();
    }

    /**
     * 按返回按钮
     */
    protected abstract boolean handleBackKey();

    /**
     * 按菜单按钮
     */
    protected abstract boolean handleMenuKey();

    /**
     * 处理请求返回的数据
     */
    protected abstract void onDataReceived(HttpRequest request, Object data);

    /**
     * 开始请求，显示加载框
     */
    protected abstract void onLoadStart(HttpRequest request);

    /**
     * 结束请求
     */
    protected abstract void onLoadEnd(HttpRequest request);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化界面
     */
    protected abstract void initViews();

    /**
     * 初始化事件监听
     */
    protected abstract void initListeners();

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the subclass hook consumes back or menu, true is returned at once and TabActivity
        // never sees the key; otherwise the platform's default handling decides the result.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回按钮
                if (handleBackKey()) {
                    return true;
                }
                result = super.onKeyDown(keyCode, event);
                break;

            case KeyEvent.KEYCODE_MENU: // 菜单按钮
                if (handleMenuKey()) {
                    return true;
                }
                result = super.onKeyDown(keyCode, event);
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 初始化所有组件
     */
    private void initComponents() {
        // initData runs after initViews, so data setup can refer to views created there, and
        // listeners are attached last.
        initViews();
        initData();
        initListeners();
    }

    /**
     * 执行网络请求，从服务器加载数据
     */
    public void getDataFromServer(HttpRequest request) {
        // One NetRequestWorker is created on the first request and reused for later ones. Its listener
        // routes every callback to this activity's abstract hooks.
        if (null == loader) {
            loader = new NetRequestWorker(activity);
            loader.setListener(new TaskListener());
        }
        loader.submit(request);
    }

    /**
     * @param request 对网络请求进行处理，当请求发生错误的时候对策
     */
    protected void handleRequestError(HttpRequest request) {
        // The request's id is passed on as the argument; the default handleErrorCode ignores it
        // and shows the network toast.
        handleErrorCode(request.getId());
    }

    /**
     * @param errorCode 当请求发生错误的时候的对策
     */
    protected void handleErrorCode(int errorCode) {
        showNetworkError();
    }

    protected void showNetworkError() {
        ToastUtil.showToast(activity, "无网络连接，请检查网络设置");
    }

    public void fresh() {
    }

    /**
     * 请求错误码
     */
    protected void handleRequestErrorCode(int errorCode, HttpRequest request) {
        // errorCode selects the message and the request id goes on as subCode, which the default
        // handler does not read.
        handleErrorCodes(errorCode, request.getId());
    }

    /**
     * 请求错误码
     */
    protected void handleErrorCodes(int errorCode, int subCode) {
        // For example, errorCode -2 or -3 shows the same network toast, while any other value
        // falls to default and shows nothing unless a subclass overrides this method.
        switch (errorCode) {
            case -3:
                ToastUtil.showToast(activity, "无网络连接，请检查网络设置");
                break;

            case -2:
                ToastUtil.showToast(activity, "无网络连接，请检查网络设置");
                break;

            default:
                break;
        }
    }

    @Override
    public boolean isDestroyed() {
        // Replaces the platform check with the local flag, so it reports true right after finish
        // as well.
        return destroyed;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // Created from this activity on the first call and cached for later calls.
        return inflater == null ? (inflater = LayoutInflater.from(this)) : inflater;
    }

    private class TaskListener implements NetRequestWorker.NetRequestListener {
        @Override
        public void onPreExecute(NetRequestWorker loader, HttpRequest request) {
            onLoadStart(request);
        }

        @Override
        public void onPostExecute(NetRequestWorker loader, HttpRequest request) {
            onLoadEnd(request);
        }

        @Override
        public void onExecuteSuccess(NetRequestWorker loader, HttpRequest request, Object object) {
            onDataReceived(request, object);
        }

        @Override
        public void onExecuteFailed(NetRequestWorker loader, HttpRequest resq, int errorCode) {
            // A -4 failure takes the request-only path through handleRequestError, -3 and -2 go to
            // handleRequestErrorCode with the code, and any other code reaches no hook at all.
            switch (errorCode) {
                case -4:
                    handleRequestError(resq);
                    break;

                case -3:
                case -2:
                    handleRequestErrorCode(errorCode, resq);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 释放Loader资源。
     */
    private void releaseLoader() {
        if (null != loader) {
            loader.release();
        }
    }

    /**
     * 获取当前类名。
     *
     * @return 当前类名。
     */
    private String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * <strong>判断是否有网络。</strong><br>
     * 通过ConnectivityManager类。<br>
     * <pre>
     * 1.判断手机是否已经连接到网络
     * 2.判断网络是否可以使用。如,手机已经连接到wifi,但是wifi不能上网
     * 3.在manifest里面android.permission.ACCESS_NETWORK_STATE
     * </pre>
     *
     * @return boolean:是否有网路
     */
    public boolean hasNetWork() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which falls through to
        // false; otherwise the result is isAvailable.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // 判断手机是否已经连接到网络
        if (mNetworkInfo != null) {
            // 判断网络是否可以使用。如,手机已经连接到wifi,但是wifi不能上网
            if (mNetworkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
