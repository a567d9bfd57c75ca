/*
 * Receives the outcome of one request dispatched by NetWorkBuilder. The hooks for request start
 * and end, raw or parsed result delivery and network errors do nothing unless overridden. Every
 * subclass must implement onFailure and onSuccess, where T is the type of the reply's data.
 */
package org.lanvavo.dingwork.network;

import xtom.frame.http.HttpRequest;

/**
 * 执行网络请求后的业务分发
 * 
 * @param <T> 请求结果中Data部分得数据类型
 */
public abstract class AbsNetWorkCallBack<T> {

    public void onBefore(HttpRequest httpRequest) {
    }

    public void onAfter(HttpRequest httpRequest) {
    }

    public void onNetWorkFailure(int errorCode, HttpRequest httpRequest) {
    }

    public void onSuccessResultOnly() {
    }

    public void onResultData(HttpRequest httpRequest, String resultInfo) {
    }

    public void onResultData(HttpRequest httpRequest, BaseResult_New baseResult) {
    }

    public abstract void onFailure(HttpRequest httpRequest, BaseResult_New baseResult);

    public abstract void onSuccess(HttpRequest httpRequest, T data);
}
