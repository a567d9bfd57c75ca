/*
 * Shows the company-authentication prompt screen in one of three modes and either starts the
 * identity flow or pays for a yearly renewal. Extras read in getExras choose the mode: the renewal
 * flag shows the renew row and due date, a passed group shows a single authenticate-now button,
 * and otherwise the user can authenticate-and-create or pick one of their companies from the local
 * database. Authentication buttons go through gotoAuth, which picks the next screen from cached
 * real-name data. Renewal runs from the pay dialog to goPay (request 701) to
 * parseRechargeArriveData, which hands off to Alipay on a worker thread, to the WeChat SDK with a
 * broadcast result, or finishes at once; each success path ends in paySucess.
 */
package org.lanvavo.dingwork.authentication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.dialog.SelectCompanyDialogFragment;
import org.lanvavo.dingwork.entity.AlipayOrderInfo;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.messagearrive.FragmentDialogArrivePaySelType;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Screen state lives in fields filled by getExras and findView and then read by onCreate,
 * setListener and the payment callbacks.
 */
public class AuthenticationTipsActivity extends BaseCompatActivity {

    private ImageView back;
    private TextView titletext;
    private NestedScrollView scroolview;
    private Button auth_and_creat;
    private Button authmy;
    private Button authnow;
    private Group group;
    private String credit_code;
    private String company_name;
    private SelectCompanyDialogFragment selectFragment;
    /**
     * Companies of the logged-in user offered in the picker; entries with authentication state 3
     * are dropped in onCreate.
     */
    private ArrayList<Group> groups;
    /**
     * True only when a group extra was passed; switches the screen to the single authenticate-now
     * button.
     */
    private boolean bnow = false;//立即去认证
    /**
     * Renewal mode; setListener checks it before bnow, so it wins when both are set.
     */
    private boolean brenew = false;
    private View methodlay;
    private View expirelay;
    private TextView expiretime;
    private View renewlay;
    /**
     * Due time in seconds as a decimal string, converted to milliseconds in onCreate.
     */
    private String companyDueTime;
    /**
     * Last payment type chosen in the dialog; parseRechargeArriveData reads it to decide how to
     * treat the order, so it must be set before goPay sends request 701.
     */
    private int rechargeType = 3;
    private int entry;
    boolean isFirstInto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_tips);
        // Reads bnow and later touches authmy, so getExras and findView must already have filled
        // these fields. In authenticate-now mode no companies are loaded, since the picker is
        // hidden.
        if (!bnow) {
            groups = GroupListDBClient.get(mappContext).getAllCompany(getLoginUser().getId());
            if (groups != null && groups.size() > 0) {
                for (Iterator<Group> iterator = groups.iterator(); iterator.hasNext(); ) {
                    Group g = iterator.next();
                    // Iterator.remove drops entries during the walk without a
                    // ConcurrentModificationException, so state-3 companies never reach the
                    // picker.
                    if (g.getAuthentication_state() == 3) {
                        iterator.remove();
                        continue;
                    }
                }
            }
            // With no companies left the pick-my-company button is hidden, since its picker would
            // be empty.
            if (groups == null || groups.size() == 0) {
                authmy.setVisibility(View.GONE);
            }
        }
        if (brenew) {
            // The wallet balance is requested only in renewal mode; its reply arrives later in
            // callBackForServerSucess.
            get_my_wallet();
            long timems = 0;
            if (!isNull(companyDueTime)) {
                // Seconds times the long literal 1000 keeps the product in long range, e.g.
                // "86400" becomes 86400000 ms. An empty value leaves timems 0 and the expiry row
                // hidden; a non-numeric value throws NumberFormatException.
                timems = Long.parseLong(companyDueTime) * 1000l;
            }
            if (timems > 0) {
                Date date = new Date();
                date.setTime(timems);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);//获取年份
                // Calendar months start at 0, hence the +1 for display.
                int month = cal.get(Calendar.MONTH) + 1;//获取月份
                int day = cal.get(Calendar.DATE);

                expirelay.setVisibility(View.VISIBLE);
                expiretime.setText(year + "年" + month + "月" + day + "日");
            }

        }
        // Receives the WeChat payment outcome; must stay paired with unregisterReceiver in
        // onDestroy or the receiver is leaked.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingwork.wxpay.result"));
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Status bar colour is applied only on API 23 and later.
            getWindow().setStatusBarColor(0xff2dc4b9);
            int systemUIVisi = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUIVisi = setStatusBarDarkFont(systemUIVisi, true);
            getWindow().getDecorView().setSystemUiVisibility(systemUIVisi);
        }
    }

    /**
     * Overload without a group, so bnow stays false and the default mode is shown.
     */
    public static void startAction(Context context, String credit_code, String company_name, int entry) {
        startAction(context, credit_code, company_name, entry, null);
    }

    /**
     * Neither overload sets brenew or companyDueTime, so an intent built here never opens renewal
     * mode; a non-null group switches to authenticate-now mode.
     */
    public static void startAction(Context context, String credit_code, String company_name, int entry, Group group) {
        Intent intent = new Intent(context, AuthenticationTipsActivity.class);
        intent.putExtra("credit_code", credit_code);
        intent.putExtra("company_name", company_name);
        intent.putExtra("entry", entry);
        if (group != null) intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected void findView() {
        back = findViewById(R.id.button_title_left);
        titletext = findViewById(R.id.text_title);
        scroolview = (NestedScrollView) findViewById(R.id.scroolview);
        auth_and_creat = findViewById(R.id.auth_and_creat);
        authmy = findViewById(R.id.authmy);
        authnow = findViewById(R.id.authnow);
        methodlay = findViewById(R.id.methodlay);
        expirelay = findViewById(R.id.expirelay);
        expiretime = findViewById(R.id.expiretime);
        renewlay = findViewById(R.id.renewlay);
    }

    @Override
    protected void getExras() {
        group = mIntent.getParcelableExtra("group");
        credit_code = mIntent.getStringExtra("credit_code");
        company_name = mIntent.getStringExtra("company_name");
        companyDueTime = mIntent.getStringExtra("companyDueTime");
        brenew = mIntent.getBooleanExtra("brenew", false);
        if (group != null) bnow = true;
        // entry defaults to 1 when absent and is forwarded unchanged by gotoAuth.
        entry = mIntent.getIntExtra("entry", 1);
    }

    /**
     * On API 23+, true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark icons) and false clears it,
     * leaving the other visibility flags as they were.
     */
    public void changStatusIconCollor(boolean bDrak) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (bDrak) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthenticationTipsActivity.this.finish();
            }
        });
        // Renewal replaces every authentication button with the renew row; authenticate-now shows
        // only authnow; otherwise the default layout stays, minus authmy if onCreate hid it.
        if (brenew) {
            methodlay.setVisibility(View.GONE);
            auth_and_creat.setVisibility(View.GONE);
            authmy.setVisibility(View.GONE);
            renewlay.setVisibility(View.VISIBLE);
        } else if (bnow) {
            methodlay.setVisibility(View.GONE);
            authnow.setVisibility(View.VISIBLE);
            auth_and_creat.setVisibility(View.GONE);
            authmy.setVisibility(View.GONE);
        }
        back.setColorFilter(Color.WHITE);
        authnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAuth(false);
            }
        });
        auth_and_creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAuth(true);
            }
        });
        authmy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for 1500 ms so a quick double tap cannot open two picker dialogs.
                authmy.setEnabled(false);
                showSeletDialog();
                authmy.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        authmy.setEnabled(true);
                    }
                }, 1500);
            }
        });
        renewlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaySeldialog();
            }
        });
    }

    /**
     * bCreat is true only from auth_and_creat and is forwarded as the "creat" extra; the target
     * screen depends on whether a real name and ID number were saved for this user and company.
     */
    private void gotoAuth(boolean bCreat) {
        Intent intent;
        String key = "";
        // credit_code is preferred over group for the cache key, and with neither the tap does
        // nothing. E.g. user id "7" and credit code "X1" give "uid_7_credit_code_X1", then
        // "uid_7_credit_code_X1_realname_" for the name.
        if (!isNull(credit_code)) {
            key = "uid_" + getLoginUser().getId() + "_" + "credit_code" + "_" + credit_code;
        } else if (group != null) {
            key = "uid_" + getLoginUser().getId() + "_" + "groupid" + "_" + group.getGroup_id();
        } else {
            return;
        }

        String showidkey = key + "_realname_";
        String showid = PreferenceUtil.getString2(mappContext, showidkey);
        String idkey = key + "_realidnumber_";
        String idNumber = PreferenceUtil.getString2(mappContext, idkey);

        // If either cached value is missing the flow starts at the real-name tip screen; only when
        // both exist is the edit screen opened with them prefilled.
        if (isNull(showid) || isNull(idNumber)) {
            intent = new Intent(mContext, RealNameTipActivity.class);
        } else {
            intent = new Intent(mContext, AuthenticationEditActivity.class);
            intent.putExtra("realName", showid);
            intent.putExtra("realIDCardNumber", idNumber);
        }
        if (group != null) intent.putExtra("group", group);
        if (bCreat) intent.putExtra("creat", bCreat);
        intent.putExtra("credit_code", credit_code);
        intent.putExtra("company_name", company_name);
        intent.putExtra("entry", entry);
        startActivity(intent);
    }

    private void showSeletDialog() {
        selectFragment = new SelectCompanyDialogFragment();
        // Groups reach the dialog through the TempDataUtil singleton, so they must be stored
        // before show.
        TempDataUtil.getInstance().setGroups(groups);
        selectFragment.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen Group is read from the tapped view's R.id.TAG tag and replaces the
                // field, though a non-empty credit_code still decides the cache key in gotoAuth.
                group = (Group) v.getTag(R.id.TAG);
                gotoAuth(false);
                selectFragment.dismiss();
            }
        });
        selectFragment.show(getSupportFragmentManager(), "SelectCompanyDialogFragment");
    }

    @Override
    public void callBackForServerData(HttpRequest request, String dataResult) {
        // The renewal reply is handled from raw text so parseRechargeArriveData can accept data as
        // either an object or an array.
        if (request.getId() == 701) {
            parseRechargeArriveData(dataResult);
        }

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // Wallet reply: the balance is formatted and cached per user under "coin_num_<id>". Zero
        // is stored as "0.00"; a non-numeric coin_num leaves the cached value unchanged because
        // the exception is caught before putString2.
        if (request.getId() == 378) {
            MResult mResult = (MResult) result;
            DingCoin dingCoin = (DingCoin) mResult.getObjects().get(0);

            double dCoinBalance;
            String strCoinNum = "0.00";
            try {
                dCoinBalance = Double.parseDouble(dingCoin.getCoin_num());
                if (dCoinBalance == 0) {
                    strCoinNum = "0.00";
                } else {
                    strCoinNum = BaseUtil.formatDouble3(dCoinBalance);
                }
                String key = "coin_num_" + getLoginUser().getId();
                PreferenceUtil.putString2(mContext, key, strCoinNum);
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // The progress dialog wraps only the renewal request; the wallet query runs without one.
        if (request.getId() == 701) {
            showProgressDialog("请稍后");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 701) {
            cancelProgressDialog();
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    /**
     * Price and period are fixed texts here ("600" per year); the chosen payment type comes back
     * through paySelListener.
     */
    private void showPaySeldialog() {
        FragmentDialogArrivePaySelType fragDia = new FragmentDialogArrivePaySelType();
        Bundle b = new Bundle();
        b.putString("money", "600");
        b.putString("rate", "/年");
        b.putString("rechargeHint", "余额不足，去充值/立即认证");
        fragDia.setArguments(b);
        fragDia.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        fragDia.setPaySelListener(paySelListener);
    }


    FragmentDialogArrivePaySelType.PaySelListener paySelListener = new FragmentDialogArrivePaySelType.PaySelListener() {
        @Override
        public void pay(int type) {
            // Stored before goPay so the 701 reply is handled for the same type.
            rechargeType = type;
            goPay(type);
        }
    };


    private void goPay(int type) {
        HashMap<String, String> rechargeTypeMap = new HashMap<>();
        rechargeTypeMap.put("user_id", getLoginUser().getId());
        // group must be non-null here: its company code and nickname identify the company being
        // renewed.
        rechargeTypeMap.put("credit_code", group.getCompany_code());
        rechargeTypeMap.put("company_name", group.getNickname());
        // Dialog type maps to the server's pay_type: 1 to "2", 2 to "1", anything else to "3".
        // parseRechargeArriveData treats type 1 as Alipay and 2 as WeChat.
        if (type == 1) {
            rechargeTypeMap.put("pay_type", "2");
        } else if (type == 2) {
            rechargeTypeMap.put("pay_type", "1");
        } else {
            rechargeTypeMap.put("pay_type", "3");
        }
        rechargeTypeMap.put("app_type", "android");
        String typeUrl = "https://company.app-service.example/app/company/renew";

        // Id 701 ties this request to the progress and raw-data callbacks above.
        getDataFromServer(new HttpRequest(701, typeUrl, rechargeTypeMap) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<WxPayOrderInfo>(json) {
                    @Override
                    public WxPayOrderInfo parse(JSONObject json)
                            throws DataParseException {
                        WxPayOrderInfo order = new WxPayOrderInfo(json);
                        return order;
                    }
                };
            }
        });
    }

    private void get_my_wallet() {
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        // Id 378 routes the reply to callBackForServerSucess.
        getDataFromServer(new HttpRequest(378, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<DingCoin>(json) {
                    @Override
                    public DingCoin parse(JSONObject json)
                            throws DataParseException {
                        DingCoin dingcoin = new DingCoin(json);
                        return dingcoin;
                    }
                };
            }
        });
    }

    private void parseRechargeArriveData(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("errcode") == 0) {// 说明请求成功
                if (json.has("data")) {
                    JSONObject data = null;
                    // data may be an object or an array whose first element is used; an empty
                    // array leaves data null.
                    if (json.get("data") instanceof JSONObject) {
                        data = json.getJSONObject("data");
                    } else if ((json.get("data") instanceof JSONArray)) {
                        JSONArray array = json.getJSONArray("data");
                        if (array.length() > 0) {
                            data = array.getJSONObject(0);
                        }
                    }
                    // Types 1 and 2 need a third-party SDK step whose own result later calls
                    // paySucess; other values skip this switch.
                    switch (rechargeType) {
                        case 1:// 支付宝支付
                            AlipayOrderInfo aliOrder = new AlipayOrderInfo(data);
                            AlipayThread alipayThread = new AlipayThread(aliOrder.getResult());
                            alipayThread.start();
                            break;
                        case 2:// 微信支付
                            // A new API object is made per order and registered in
                            // dealWithWxOrderPay with the order's app id.
                            msgApi = WXAPIFactory.createWXAPI(this, null);
                            WxPayOrderInfo info = new WxPayOrderInfo(data);
                            dealWithWxOrderPay(info);
                            break;
                    }
                }
                // Type 3 completes at once, even without a data field: success is shown and the
                // wallet balance reloaded.
                if (3 == rechargeType) {
                    paySucess();
                    isFirstInto = false;
                    get_my_wallet();
                }
            } else {
                // A non-zero errcode shows the server's msg, or a generic failure text when msg is
                // absent.
                ToastUtil.showToast(this, json.has("msg") ? json.getString("msg") : "请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private IWXAPI msgApi;

    private void dealWithWxOrderPay(WxPayOrderInfo wxPayOrderInfo) {
        // On failed registration the method returns before the progress dialog appears, so nothing
        // is left to cancel.
        boolean isSuccess = msgApi.registerApp(wxPayOrderInfo.getAppid());
        if (!isSuccess) {
            log_w("--registerApp失败");
            return;
        }
        PayReq request = new PayReq();
        // Stays up until resultReceiver gets the WeChat result broadcast and cancels it.
        showProgressDialog("等待支付");
        // Fields are copied unchanged from the server order, which also supplies the matching
        // sign.
        request.appId = wxPayOrderInfo.getAppid();
        request.partnerId = wxPayOrderInfo.getPartid();
        request.prepayId = wxPayOrderInfo.getPrepayid();
        request.packageValue = wxPayOrderInfo.getPackageName();
        request.nonceStr = wxPayOrderInfo.getNoncestr();
        request.timeStamp = wxPayOrderInfo.getTimestamp();
        request.sign = wxPayOrderInfo.getSign();
        System.out.println(request.appId + "," + request.partnerId + "," + request.prepayId + "," + request.packageValue + "," + request.nonceStr + "," + request.timeStamp + "," + request.sign);
        msgApi.sendReq(request);
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
                cancelProgressDialog();
                // Only cancel, success and general-error codes get a message; any other code just
                // closes the progress dialog.
                int arrcode = intent.getIntExtra("arrcode", -2);
                switch (arrcode) {
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtil.showToast(mContext, "已取消支付！");
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        paySucess();
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        ToastUtil.showToast(mContext, "支付失败！");
                        break;
                }
            }
        }
    };


    private void paySucess() {
        // Cancelling the image toast also finishes this screen, besides the registry call below.
        showImageToast(R.drawable.authentication_success2, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AuthenticationTipsActivity.this.finish();
            }
        });
        // Asks the app's activity registry to finish this screen and the authentication result
        // screen.
        ActivityRegistry.finishActivity(AuthenticationTipsActivity.class);
        ActivityRegistry.finishActivity(AuthenticationResultActivity.class);

        // Local broadcast announcing that authentication is under way; company_code is sent empty,
        // and workgroup_id only when a group is known, after its state is set to 1 in memory and
        // in the local database.
        Intent intent = new Intent("org.lanvavo.dingwork.company.authing");
        intent.putExtra("company_code", "");
        if (group != null) {
            group.setAuthentication_state(1);
            GroupListDBClient.get(this).updateGroupAuthenticationState(group, getLoginUser().getId());
            intent.putExtra("workgroup_id", group.getGroup_id());
        }
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
    }

    /**
     * Built during activity construction on the main thread, so Alipay results posted from the
     * worker thread are handled there.
     */
    private AlipayHandler alipayHandler = new AlipayHandler(this);

    private class AlipayHandler extends Handler {

        private Context context;

        public AlipayHandler(Context context) {
            super();
            this.context = context;
        }

        /**
         * Must equal AlipayThread's SDK_PAY_FLAG, otherwise its messages fall through the switch.
         */
        private static final int SDK_PAY_FLAG = 1;

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // Status "9000" counts as success, "6001" as cancelled, "8000" as still being
                    // confirmed with no success shown yet, anything else as failure.
                    if (TextUtils.equals(resultInfo, "9000")) {
                        paySucess();
                    } else {
                        if (TextUtils.equals(resultInfo, "6001")) {
                            ToastUtil.showToast(mContext, "已取消支付！");
                        } else if (TextUtils.equals(resultInfo, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtil.showToast(mContext, "支付失败！");
                        }
                    }
                    break;
                }
            }
        }

        ;
    }

    /**
     * payV2 blocks until the user finishes in the Alipay flow, so it runs on this thread and posts
     * the result map back through alipayHandler.
     */
    private class AlipayThread extends Thread {

        private static final int SDK_PAY_FLAG = 1;

        private String orderInfo;

        private AlipayThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(mContext);
            // true asks the SDK to show its own loading indicator.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            alipayHandler.sendMessage(msg);
        }
    }

    /**
     * Packs four floats in 0..1 into an 0xAARRGGBB int, rounding each by adding 0.5 before
     * truncation; casts bind before shifts. E.g. argb(1, 1, 0, 0) gives 255<<24 | 255<<16 =
     * 0xFFFF0000, and alpha 0.5 gives 127.5 + 0.5 = 128. Inputs above 1 spill into the next
     * channel's bits.
     */
    private int argb(float alpha, float red, float green, float blue) {
        return (int) (alpha * 255.0f + 0.5f) << 24
                | (int) (red * 255.0f + 0.5f) << 16
                | (int) (green * 255.0f + 0.5f) << 8
                | (int) (blue * 255.0f + 0.5f);
    }
}
