/*
 * Starts a WeChat payment through the open SDK and reports the outcome to a PayListener through a
 * broadcast receiver. The constructor registers the receiver, pay sends the request, and the
 * result broadcast's "arrcode" value picks the callback. onDestroy unregisters the receiver and
 * drops every reference, so pay must only be called before it.
 */
package org.lanvavo.dingwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.interface2.PayListener;

import xtom.frame.BaseRequest;

public class WxPay extends BaseRequest {

    private IWXAPI msgApi;
    private Context context;
    private PayListener payListener;

    public WxPay(Context context, PayListener payListener) {
        this.context = context;
        this.payListener = payListener;
        // No app id is given at creation, and it is registered on each pay call instead.
        msgApi = WXAPIFactory.createWXAPI(context, null);
        context.registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingwork.wxpay.result"));
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
                if (null != payListener) {
                    // The progress dialog is dismissed on every result broadcast, before the code
                    // is dispatched.
                    payListener.cancelPayProgressDialog();
                }
                // A missing "arrcode" defaults to -2 and is handled like -2, calling
                // dealWithLogoutClick. Codes 0 and -1 map to success and failure, and any other
                // code only dismisses the dialog.
                int errcode = intent.getIntExtra("arrcode", -2);
                switch (errcode) {
                    case 0:
                        if (null != payListener) {
                            payListener.doWhenPaySuccess();
                        }
                        break;
                    case -1:
                        if (null != payListener) {
                            payListener.doWhenPayFailed();
                        }
                        break;
                    case -2:
                        if (null != payListener) {
                            payListener.dealWithLogoutClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void onDestroy() {
        context.unregisterReceiver(resultReceiver);
        resultReceiver = null;
        context = null;
        payListener = null;
        msgApi = null;
    }

    public void pay(WxPayOrderInfo payInfo) {
        // When registerApp fails, the failure is only logged: no dialog is shown and no listener
        // method is called.
        if (!msgApi.registerApp(payInfo.getAppid())) {
            log_w("--registerApp失败");
        } else {
            PayReq request = new PayReq();
            if (null != payListener) {
                // The dialog is shown before the request is sent, and only the result broadcast
                // dismisses it.
                payListener.showPayProgressDialog("等待支付");
            }
            request.appId = payInfo.getAppid();
            request.partnerId = payInfo.getPartid();
            request.prepayId = payInfo.getPrepayid();
            request.packageValue = payInfo.getPackageName();
            request.nonceStr = payInfo.getNoncestr();
            request.timeStamp = payInfo.getTimestamp();
            request.sign = payInfo.getSign();
            System.out.println(request.appId + "," + request.partnerId + "," + request.prepayId + ","
                    + request.packageValue + "," + request.nonceStr + "," + request.timeStamp + "," + request.sign);
            //调起微信支付
            msgApi.sendReq(request);
        }
    }

}
