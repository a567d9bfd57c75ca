/*
 * Sends an HttpRequest through a new NetRequestWorker and turns the worker's listener events into
 * calls on an AbsNetWorkCallBack. A shared instance comes from get(). It uses the application
 * context, so the toasts shown on network errors are not tied to any activity. Successful payloads
 * are routed by their run-time type: strings go to the raw-data hook, and BaseResult_New replies
 * are split into success or failure by errcode.
 */
package org.lanvavo.dingwork.network;

import android.content.Context;

import java.util.ArrayList;

import org.lanvavo.dingwork.DingdingApplication;

import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetRequestWorker;
import xtom.frame.http.NetRequestWorker.NetRequestListener;
import xtom.frame.util.ToastUtil;
import xtom.frame.TokenRefresher;

public class NetWorkBuilder {

    /**
     * All three messages hold the same text; only NO_NETWORK is shown in this class.
     */
    protected static final String NO_NETWORK ="网络好像出问题了，请检查网络设置";

    protected static final String FAILED_GETDATA_HTTP = "网络好像出问题了，请检查网络设置";

    protected static final String FAILED_GETDATA_DATAPARSE = "网络好像出问题了，请检查网络设置";


    private Context mContext;
    private boolean isRunNewst = false;
    private NetRequestWorker netWorker;
    private ArrayList<HttpRequest> failedTasks;
    private TokenRefresher mtokenmanager;
    private static NetWorkBuilder builder;

    /**
     * Creates the shared instance on the first call. The constructor is public as well, so
     * separate instances can also exist.
     */
    public static NetWorkBuilder get() {
        if (builder == null) {
            builder = new NetWorkBuilder();
        }
        return builder;
    }

    public NetWorkBuilder() {
        super();
        mContext = DingdingApplication.getmAppContext();
    }

    public void getDataFromServer(HttpRequest httpRequest, final AbsNetWorkCallBack callBack) {
        requestData(mContext, httpRequest, callBack);
    }

    // ------------------------------------------------------------------------------
    // private

    private void requestData(Context context, final HttpRequest httpRequest, final AbsNetWorkCallBack callBack) {
        // A new worker is made for each request, and its reference replaces the previous one in
        // netWorker.
        netWorker = new NetRequestWorker(context);
        netWorker.setEnabled(isRunNewst);
        netWorker.setListener(new NetRequestListener() {
            @Override
            public void onPreExecute(NetRequestWorker worker, HttpRequest httpRequest) {
                callBack.onBefore(httpRequest);
            }

            @Override
            public void onPostExecute(NetRequestWorker worker, HttpRequest httpRequest) {
                callBack.onAfter(httpRequest);
            }

            @Override
            public void onExecuteSuccess(NetRequestWorker worker, HttpRequest httpRequest, Object result) {
                // A null payload is reported through onFailure with a new BaseResult_New that
                // carries only this message, so errcode is 0 and data is null.
                if (null == result) {
                    BaseResult_New errorResult = new BaseResult_New();
                    errorResult.setMsg("数据异常");
                    callBack.onFailure(httpRequest, errorResult);
                } else if (result instanceof String) {
                    callBack.onResultData(httpRequest, (String) result);
                } else if (result instanceof BaseResult_New) {
                    BaseResult_New baseResult = (BaseResult_New) result;
                    callBack.onResultData(httpRequest, baseResult);
                    // onResultData has already run at this point. errcode 0 sends the data to
                    // onSuccess and then calls onSuccessResultOnly, while any other code, for
                    // example 1, passes the whole reply to onFailure.
                    if (baseResult.getErrcode() == 0) {
                        callBack.onSuccess(httpRequest, baseResult.getData());
                        callBack.onSuccessResultOnly();
                    } else {
                        callBack.onFailure(httpRequest, baseResult);
                    }
                }
            }

            @Override
            public void onExecuteFailed(NetRequestWorker worker, HttpRequest httpRequest, int errorCode) {
                // Codes -2, -3 and -4 show the no-network toast. Every code, listed or not, is
                // then passed on to onNetWorkFailure.
                switch (errorCode) {
                    case -4:
                        ToastUtil.showToast(mContext, NO_NETWORK);
                        break;
                    case -3:
                        ToastUtil.showToast(mContext, NO_NETWORK);
                        break;
                    case -2:
                        ToastUtil.showToast(mContext, NO_NETWORK);
                        break;
                }
                callBack.onNetWorkFailure(errorCode, httpRequest);
            }
        });
        netWorker.submit(httpRequest);
    }


}
