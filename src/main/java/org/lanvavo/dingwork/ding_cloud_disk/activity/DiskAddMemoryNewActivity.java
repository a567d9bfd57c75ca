/*
 * Runs a screen that buys extra storage for one cloud disk and walks the user through payment. On
 * creation it loads the disk's paid period (request 526) and the coin balance (request 378), then
 * fills the reminder and date-range texts. Confirm works only while the agreement image is
 * selected; it opens a pay-type dialog whose choice is stored in rechargeType and sent as the
 * order request 527. The order response is routed by rechargeType: 1 runs Alipay on a worker
 * thread that reports to AlipayHandler, 2 sends a WeChat request whose result comes back as a
 * broadcast, and 3 is confirmed by fetching the wallet again with isFirstInto cleared. The Alipay
 * and WeChat success paths and the type-3 wallet refresh each show the same toast and close the
 * screen after 800 ms.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.ding_cloud_disk.entity.DiskPayInfo;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.entity.AlipayOrderInfo;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.messagearrive.FragmentDialogArrivePaySelType;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class DiskAddMemoryNewActivity extends BaseFragmentActivity implements View.OnClickListener {


    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private FrameLayout title;
    private TextView addMemoryRemindTv;
    private TextView addMemoryTimeTv;
    private TextView addMemoryMoneyTv;
    private ImageView addMemoryAgreeIv;
    private TextView addMemoryProtocolTv;
    private Button addMemoryConfirmBt;
    String status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, and the view fields are read right after it
        // without findView being called here, so this order must be kept.
        setContentView(R.layout.activity_disk_add_memory_new);
        super.onCreate(savedInstanceState);
        text_title.setText("盯盘扩容");
        button_title_right.setText("扩容记录");
        // The agreement starts accepted, so the selected image and isAgree begin in step; the
        // onClick toggle keeps them and the confirm button background matched from then on.
        addMemoryAgreeIv.setSelected(true);
        isAgree = true;
        SpannableStringBuilder builder = null;
        builder = new SpannableStringBuilder("同意为该企业购/团队/个人购买，已阅读并确认《盯盯盯盘补充协议》");
        // Offsets 22 to 32 cover the bracketed agreement title at the end of the 32-character
        // text, from the opening bracket at index 22 to the end, so changing the wording means
        // recounting both numbers; a tap opens DingCloudDiskProtocolActivity with isReplenish set
        // to true.
        builder.setSpan(new Clickable() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, DingCloudDiskProtocolActivity.class);
                intent.putExtra("isReplenish", true);
                startActivity(intent);
            }
        }, 22, 32, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        addMemoryProtocolTv.setText(builder);
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpan, and the
        // link would not respond.
        addMemoryProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Registered here and unregistered in onDestroy, so the WeChat pay result is only heard
        // while this screen exists.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingwork.wxpay.result"));
        // Both requests start together; their responses are told apart by request id, 526 in
        // callBackForServerData and 378 in callBackForServerSucess.
        getPayInfo();
        get_my_wallet();
    }
    /**
     * Asks for the paid period of the disk named by the diskType and diskId extras; the reply is
     * read in callBackForServerData under id 526.
     */
    private void getPayInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        getDataFromServer(new HttpRequest(526, "https://cloud-disk.example/app/dingpan/payInfo", params) {
            @Override
            public BaseResult parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title = (FrameLayout) findViewById(R.id.title);
        addMemoryRemindTv = (TextView) findViewById(R.id.addMemoryRemindTv);
        addMemoryTimeTv = (TextView) findViewById(R.id.addMemoryTimeTv);
        addMemoryMoneyTv = (TextView) findViewById(R.id.addMemoryMoneyTv);
        addMemoryAgreeIv = (ImageView) findViewById(R.id.addMemoryAgreeIv);
        addMemoryProtocolTv = (TextView) findViewById(R.id.addMemoryProtocolTv);
        addMemoryConfirmBt = (Button) findViewById(R.id.addMemoryConfirmBt);
    }

    String expiration;
    String end_data;

    String diskId;
    String diskType;

    @Override
    protected void getExras() {
        // diskId and diskType are sent with the pay-info, order and record requests, so a missing
        // extra reaches the server as a null parameter value.
        expiration = mIntent.getStringExtra("expiration");
        end_data = mIntent.getStringExtra("end_data");
        diskId = mIntent.getStringExtra("diskId");
        diskType = mIntent.getStringExtra("diskType");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        addMemoryAgreeIv.setOnClickListener(this);
        addMemoryConfirmBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                intent = new Intent(this,AddMemoryRecordActivity.class);
                intent.putExtra("diskId", diskId);
                intent.putExtra("diskType", diskType);
                startActivity(intent);

                break;
            case R.id.addMemoryAgreeIv:
                // Each tap flips isAgree together with the image state and swaps the confirm
                // button between the gray and green backgrounds.
                if (isAgree) {
                    addMemoryAgreeIv.setSelected(false);
                    isAgree = false;
                    addMemoryConfirmBt.setBackgroundResource(R.drawable.shape_gray_bg_23);
                } else {
                    addMemoryAgreeIv.setSelected(true);
                    isAgree = true;
                    addMemoryConfirmBt.setBackgroundResource(R.drawable.shape_green_bg_23);
                }
                break;
            case R.id.addMemoryConfirmBt:
                // While the agreement is unchecked the confirm tap does nothing, even though the
                // button stays clickable.
                if (!isAgree) {
                    return;
                }
                showPaySeldialog();
                break;
        }
    }

    private void showPaySeldialog() {
        FragmentDialogArrivePaySelType paySelTypeDialogFragment = new FragmentDialogArrivePaySelType();
        Bundle args = new Bundle();
        // The amount shown in the dialog is a fixed 1000.0, formatted through
        // BaseUtil.formatXiaoshu1wei; it is not taken from the pay info the server returned.
        args.putString("money", BaseUtil.formatXiaoshu1wei(1000.0));
        paySelTypeDialogFragment.setArguments(args);
        paySelTypeDialogFragment.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        // The chosen pay type comes back through paySelListener, which stores it and starts goPay.
        paySelTypeDialogFragment.setPaySelListener(paySelListener);
    }

    boolean isAgree;

    /**
     * Fetches the coin balance as request 378; the reply is handled in callBackForServerSucess,
     * where isFirstInto decides whether it also counts as a finished type-3 payment.
     */
    private void get_my_wallet() {
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(378, url, params) {
            @Override // xtom.frame.http.HttpRequest
            public Object parse(JSONObject src) throws DataParseException {
                return new MResult<DingCoin>(src) {

                    @Override // org.lanvavo.dingwork.MResult
                    public DingCoin parse(JSONObject jobj) throws DataParseException {
                        return new DingCoin(jobj);
                    }
                };
            }
        });
    }

    /**
     * Expects msgApi to have been created just before; the result is not returned here but comes
     * back later through resultReceiver.
     */
    private void dealWithWxOrderPay(WxPayOrderInfo wxPayOrderInfo) {
        // If registration fails the method returns before showing the progress dialog, so nothing
        // is left waiting on screen.
        if (!msgApi.registerApp(wxPayOrderInfo.getAppid())) {
            log_w("--registerApp失败");
            return;
        }
        PayReq req = new PayReq();
        // This dialog stays up until resultReceiver gets the pay result broadcast and cancels it.
        showProgressDialog("等待支付");
        req.appId = wxPayOrderInfo.getAppid();
        req.partnerId = wxPayOrderInfo.getPartid();
        req.prepayId = wxPayOrderInfo.getPrepayid();
        req.packageValue = wxPayOrderInfo.getPackageName();
        req.nonceStr = wxPayOrderInfo.getNoncestr();
        req.timeStamp = wxPayOrderInfo.getTimestamp();
        req.sign = wxPayOrderInfo.getSign();
        msgApi.sendReq(req);
    }

    /**
     * Reads the raw order response for request 527 and starts the payment matching rechargeType.
     */
    private void parseRechargeArriveData(String result) {
        try {
            JSONArray jArray;
            JSONObject jobj = new JSONObject(result);
            if (jobj.getInt("errcode") == 0) {
                if (jobj.has("data")) {
                    JSONObject dataJobj = null;
                    // data may be a single object or an array, in which case only its first
                    // element is used; any other shape leaves dataJobj null.
                    if (jobj.get("data") instanceof JSONObject) {
                        dataJobj = jobj.getJSONObject("data");
                    } else if ((jobj.get("data") instanceof JSONArray) && (jArray = jobj.getJSONArray("data")).length() > 0) {
                        dataJobj = jArray.getJSONObject(0);
                    }
                    switch (rechargeType) {
                        case 1:
                            new AlipayThread(new AlipayOrderInfo(dataJobj).getResult()).start();
                            break;
                        case 2:
                            // msgApi is created fresh for each WeChat payment, right before
                            // dealWithWxOrderPay, which calls it.
                            msgApi = WXAPIFactory.createWXAPI(this, null);
                            dealWithWxOrderPay(new WxPayOrderInfo(dataJobj));
                            break;
                    }
                }
                // Type 3 starts no payment SDK; a successful reply counts as paid, so isFirstInto
                // is cleared before the wallet refresh to make its success handler show the toast
                // and finish. This check runs whether or not data was present.
                if (3 == rechargeType) {
                    isFirstInto = false;
                    get_my_wallet();
                    EventBus.getDefault().post(new EventBusBean("7"));
                    return;
                }
                return;
            }
            // For a non-zero errcode, the server message is shown if there is one, otherwise a
            // generic failure text.
            ToastUtil.showToast(this, jobj.has("msg") ? jobj.getString("msg") : "请求失败");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 378:
                showProgressDialog("请稍后");
                break;
            case 526:
                showProgressDialog("请稍后");
                break;

            case 527:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 378:
                cancelProgressDialog();
                break;
            case 526:
                cancelProgressDialog();
                break;

            case 527:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        final JSONObject jobj;
        switch (request.getId()) {
            case 526:
                try {
                    jobj = new JSONObject(result);
                    // The reply is used only with errcode 0 and a non-null data field; otherwise
                    // the reminder and time texts stay as the layout set them.
                    if (jobj.getInt("errcode") == 0&&!jobj.isNull("data")) {
                        DiskPayInfo diskPayInfo = new Gson().fromJson(jobj.getString("data"),DiskPayInfo.class);
                        log_i(diskPayInfo.toString());

                        // Status 1 shows the renewal reminder built from getStartDate, status 2
                        // the expired notice, and any other status hides the reminder.
                        switch (diskPayInfo.getStatus()){
                            case 1:
                                addMemoryRemindTv.setVisibility(View.VISIBLE);
                                addMemoryRemindTv.setText("你的盯盘扩容将于" + diskPayInfo.getStartDate() + "到期，\n到期后您的盯盘扩容将无法使用，请及时续费使用");
                                break;
                            case 2:
                                addMemoryRemindTv.setVisibility(View.VISIBLE);
                                addMemoryRemindTv.setText("你的盯盘扩容已到期，盯盘扩容服务已停止，\n请及时续费使用。");
                                break;
                            default:
                                addMemoryRemindTv.setVisibility(View.GONE);
                                break;
                        }
                        // The range is the two dates joined by a hyphen, so a start of A and an
                        // end of B shows as "A-B".
                        addMemoryTimeTv.setText(diskPayInfo.getStartDate()+"-"+diskPayInfo.getEndDate());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 527:
                parseRechargeArriveData(result);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 378:
                MResult<DingCoin> mResult = (MResult) result;
                // Only the first DingCoin of the result is read.
                DingCoin coin = mResult.getObjects().get(0);
                String coinStr = "0.00";
                try {
                    double coinNum = Double.parseDouble(coin.getCoin_num());
                    // A zero balance is stored as "0.00"; any other value goes through
                    // BaseUtil.formatDouble3.
                    if (coinNum == 0.0d) {
                        coinStr = "0.00";
                    } else {
                        coinStr = BaseUtil.formatDouble3(coinNum);
                    }
                    // The key includes the user id, so user 42 is stored under "coin_num_42"; if
                    // coin_num is not a number the exception is swallowed and nothing is stored,
                    // but the isFirstInto check below still runs.
                    PreferenceUtil.putString2(mContext, "coin_num_" + getCurrentUser().getId(), coinStr);
                } catch (NumberFormatException e) {
                }
                // isFirstInto is true for the load from onCreate, so that first fetch only caches
                // the balance; parseRechargeArriveData clears it before the fetch that follows a
                // type-3 payment.
                if (!isFirstInto) {
                    ToastUtil.showToast(this, "扩容成功！");
                    addMemoryConfirmBt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 800);
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    /**
     * Starts at 3 and is replaced with the dialog's choice before each order request, so
     * parseRechargeArriveData branches on the type of the order just sent.
     */
    private int rechargeType = 3;
    boolean isFirstInto = true;
    FragmentDialogArrivePaySelType.PaySelListener paySelListener = new FragmentDialogArrivePaySelType.PaySelListener() {
        @Override
        public void pay(int paySelType) {
            rechargeType = paySelType;
            goPay(paySelType);
        }
    };
    private IWXAPI msgApi;
    private AlipayHandler alipayHandler = new AlipayHandler(this);

    /**
     * Sends the order for the chosen pay type with devicetype 2, capacity 100 and years 1 fixed;
     * the response for id 527 is handled in parseRechargeArriveData.
     */
    private void goPay(int paySelType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("paytype", paySelType + "");
        params.put("devicetype", 2 + "");
        params.put("capacity", 100 + "");
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        params.put("years", 1 + "");
        getDataFromServer(new HttpRequest(527, "https://cloud-disk.example/app/dingpan/pay", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new MResult<WxPayOrderInfo>(jsonObject) {
                    @Override
                    public WxPayOrderInfo parse(JSONObject jobj) throws DataParseException {
                        return new WxPayOrderInfo(jobj);
                    }
                };
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Built during field setup by the no-Looper Handler constructor, so it uses the looper of the
     * thread that creates the activity; messages from AlipayThread are therefore handled on that
     * thread, where the views can be touched.
     */
    private class AlipayHandler extends Handler {
        private static final int SDK_PAY_FLAG = 1;
        private Context context;

        public AlipayHandler(Context context) {
            this.context = context;
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // 1 is the what value AlipayThread sets on its message; other messages are ignored.
            if (msg.what == 1) {
                String resultStatus = new PayResult((Map) msg.obj).getResultStatus();
                // The status from PayResult picks the outcome: 9000 is treated as success, 6001 as
                // cancelled, 8000 as still being confirmed, and anything else as a failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtil.showToast(mContext, "扩容成功！");
                    EventBus.getDefault().post(new EventBusBean("7"));
                    addMemoryConfirmBt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 800);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    ToastUtil.showToast(mContext, "已取消支付！");
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(this.context, "支付结果确认中", 0).show();
                } else {
                    ToastUtil.showToast(mContext, "支付失败！");
                }
            }
        }
    }

    /**
     * Base for the agreement link: it keeps ClickableSpan's normal drawing but removes the
     * underline and uses the disk_protocol color; each use supplies its own onClick.
     */
    abstract class Clickable extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
            paint.setColor(getResources().getColor(R.color.disk_protocol));
        }
    }
    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on this thread instead of the UI
     * thread.
     */
    private class AlipayThread extends Thread {
        private static final int SDK_PAY_FLAG = 1;
        private String orderInfo;

        private AlipayThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            Map<String, String> result = new PayTask(mContext).payV2(this.orderInfo, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            // The result map reaches the UI thread through alipayHandler with what 1.
            alipayHandler.sendMessage(msg);
        }
    }
    /**
     * Handles the WeChat pay result broadcast: it first cancels the dialog shown by
     * dealWithWxOrderPay, then acts on arrcode.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
                cancelProgressDialog();
                // A missing arrcode defaults to -2 and is reported as a cancel; codes other than
                // 0, -1 and -2 only close the dialog.
                int arrCode = intent.getIntExtra("arrcode", -2);
                switch (arrCode) {
                    case 0:
                        ToastUtil.showToast(mContext, "扩容成功！");
                        EventBus.getDefault().post(new EventBusBean("7"));
                        addMemoryConfirmBt.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 800);
                        return;
                    case -1:
                        ToastUtil.showToast(mContext, "支付失败！");
                        return;
                    case -2:
                        ToastUtil.showToast(mContext, "已取消支付！");
                        return;
                    default:
                        return;
                }
            }
        }
    };

}
