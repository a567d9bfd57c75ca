/*
 * Runs an Alipay payment off the main thread and reports the outcome to a PayListener. pay starts
 * an AlipayThread that blocks in PayTask.payV2 and then posts the result map to AlipayHandler,
 * which handles it on the thread that built this object. The handler maps the result status to
 * exactly one listener callback. onDestroy clears the handler, activity and listener, so a result
 * that arrives afterwards is not delivered.
 */
package org.lanvavo.dingwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.interface2.PayListener;

/**
 * 支付宝SDK
 *
 */
public class Alipay {
    private Activity activity;
    private PayListener payListener;
    /**
     * 支付宝Handler
     */
    private AlipayHandler alipayHandler;

    public Alipay(Activity activity, PayListener payListener) {
        this.activity = activity;
        // Handler() with no Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and handleMessage runs there.
        alipayHandler = new AlipayHandler(activity);
        this.payListener = payListener;
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo 订单信息
     */
    public void pay(String orderInfo) {
        // Each call starts its own thread, because payV2 blocks until the payment finishes.
        AlipayThread alipayThread = new AlipayThread(orderInfo);
        alipayThread.start();
    }


    private class AlipayHandler extends Handler {
        private static final int SDK_PAY_FLAG = 1;
        private Context context;

        public AlipayHandler(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the Map returned by payV2; the cast is unchecked, so only
                    // AlipayThread should send this what value.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult(
                            (Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        if (payListener != null) {
                            payListener.doWhenPaySuccess();
                        }
                    } else if(TextUtils.equals(resultStatus, "6001")) {
                        // 判断resultStatus 为6001则代表用户取消支付
                        if (payListener != null) {
                            // Status 6001 goes to dealWithLogoutClick rather than to a failure
                            // callback.
                            payListener.dealWithLogoutClick();
                        }
                    } else if(TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus为8000则代表支付结果确认中
                        if (payListener != null) {
                            payListener.doWhenPaying();
                        }
                    } else {
                        // 其他值判断为支付失败
                        if (payListener != null) {
                            payListener.doWhenPayFailed();
                        }
                    }
                    break;
            }
        }
    }


    /**
     * 支付宝支付线程
     *
     */
    private class AlipayThread extends Thread {
        /**
         * Must match AlipayHandler.SDK_PAY_FLAG, since the handler switches on it.
         */
        private static final int SDK_PAY_FLAG = 1;
        private String orderInfo;

        private AlipayThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            // Reads the field once into a local, so onDestroy clearing it between the check and
            // sendMessage cannot cause a NullPointerException; if it is already cleared, the
            // result is dropped.
            AlipayHandler handler = alipayHandler;
            if (handler == null) {
                return;
            }
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Call from the owning Activity's teardown; afterwards a finishing thread returns early, and a
     * message already queued finds payListener null and fires nothing.
     */
    public void onDestroy() {
        alipayHandler = null;
        activity = null;
        payListener = null;
    }

}
