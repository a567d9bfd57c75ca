/*
 * Runs the company certification form: the user enters a company name and credit code, picks a
 * business-licence photo that is uploaded to OSS, accepts the service agreement, then chooses a
 * payment method. Submitting posts request 701 with the form, the uploaded object key and the
 * legal person's real-name data taken from the launching intent. Its raw reply is parsed in
 * parseRechargeArriveData, which either starts an Alipay PayTask on a worker thread, sends a
 * WeChat PayReq, or treats type 3 as already paid. Alipay results return through AlipayHandler and
 * WeChat results through a broadcast; both end in paySucess. Request 378 caches the wallet balance
 * in preferences.
 */
package org.lanvavo.dingwork.authentication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alipay.sdk.app.PayTask;
import com.brirobex.photo.PhotosActivity;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.DeclareActivity;
import org.lanvavo.dingwork.alipay.PayResult;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.AlipayOrderInfo;
import org.lanvavo.dingwork.entity.DingCoin;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.messagearrive.FragmentDialogArrivePaySelType;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class AuthenticationEditActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton back;
    private TextView title;

    private Button buybtn;

    private EditText applyNameEt;
    private EditText applyCodeEt;

    private ImageView port_up_img;
    private LinearLayout port_up_img_add;
    private ImageView del_port;

    /**
     * Starts true, so the agreement icon is selected when the screen opens; each tap on agreeIv
     * flips it and buyClick refuses to continue while it is false.
     */
    private boolean isAgree = true;
    private ImageView agreeIv;
    private TextView agreement;

    /**
     * OSS object key of the uploaded licence, set only in the upload success callback; buyClick
     * treats null as not uploaded, so a picked but still-uploading or failed image cannot be
     * submitted.
     */
    private String port_up_path;

    /**
     * Local file path of the picked licence, used for the preview and to decide whether tapping
     * the image opens the picker or the full-screen viewer.
     */
    private String port_img_path;

    /**
     * Request codes passed to the photo picker so onActivityResult knows which slot the returned
     * image belongs to.
     */
    private final int PIC_PORT_SEL_REQUEST_CODE = 101;
    private final int PIC_SFZ_SEL_REQUEST_CODE = 102;

    /**
     * Object key and local path for the second image slot, filled by the PIC_SFZ_SEL_REQUEST_CODE
     * branch of onActivityResult.
     */
    private String sfz_up_path;

    private String sfz_img_path;

    private String company_name;
    private String credit_code;
    /**
     * Set from intent extras in getExras: creat selects the "type" sent in goPay, group supplies
     * node_id and is updated after payment, and entry defaults to 1 when the extra is absent.
     */
    private Group group;
    private boolean creat;
    private int entry;

    /**
     * Real-name data from the launching intent; buyClick stops with a prompt when either is null
     * or empty, and goPay sends both to the server.
     */
    private String realName;
    private String realIDCardNumber;

    /**
     * Payment method chosen in the selection dialog; parseRechargeArriveData reads it later to
     * decide how to finish the order, so it must be set before request 701 replies. Default 3 is
     * the branch that needs no payment SDK.
     */
    private int rechargeType = 3;
    private IWXAPI msgApi;

    /**
     * Created during field initialisation, which happens on the thread creating the activity, so
     * its messages are handled on that thread and can show toasts.
     */
    private AlipayHandler alipayHandler = new AlipayHandler(this);

    /**
     * Receives the result map that AlipayThread posts and turns the SDK status into a toast or
     * into paySucess.
     */
    private class AlipayHandler extends Handler {
        private static final int SDK_PAY_FLAG = 1;
        private Context context;

        public AlipayHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Status 9000 leads to paySucess, 6001 gets the cancel toast, 8000 the "confirming"
            // toast, and any other value is reported as a failure.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySucess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showToast(mContext, "已取消支付！");
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtil.showToast(mContext, "支付失败！");
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs here rather than on the UI thread; the
     * returned map is handed back through alipayHandler with the same SDK_PAY_FLAG value that the
     * handler switches on.
     */
    private class AlipayThread extends Thread {
        private static final int SDK_PAY_FLAG = 1;
        private String orderInfo;

        private AlipayThread(String alipayMsg) {
            orderInfo = alipayMsg;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(mContext);
            //调用payV2接口
            Map<String, String> resultMap = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = resultMap;
            alipayHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_edit);
        // Listens for the WeChat payment result broadcast; the matching unregisterReceiver is in
        // onDestroy.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingwork.wxpay.result"));

        // Requests the wallet balance (request 378) as soon as the screen is created.
        get_my_wallet();
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        buybtn = (Button) findViewById(R.id.buybtn);

        applyNameEt = (EditText) findViewById(R.id.applyNameEt);
        applyCodeEt = (EditText) findViewById(R.id.applyCodeEt);
        port_up_img = (ImageView) findViewById(R.id.port_up_img);
        port_up_img_add = (LinearLayout) findViewById(R.id.port_up_img_add);
        del_port = (ImageView) findViewById(R.id.del_port);

        agreeIv = (ImageView) findViewById(R.id.agreeIv);
        agreement = (TextView) findViewById(R.id.agreement);
    }

    @Override
    protected void getExras() {
        // Reads every value the form depends on; setListener uses credit_code and company_name, so
        // these fields must be filled before it runs.
        credit_code = mIntent.getStringExtra("credit_code");
        company_name = mIntent.getStringExtra("company_name");
        group = mIntent.getParcelableExtra("group");
        creat = mIntent.getBooleanExtra("creat", false);
        entry = mIntent.getIntExtra("entry", 1);

        realName = mIntent.getStringExtra("realName");
        realIDCardNumber = mIntent.getStringExtra("realIDCardNumber");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        buybtn.setOnClickListener(this);
        port_up_img.setOnClickListener(this);
        del_port.setOnClickListener(this);

        agreeIv.setOnClickListener(this);
        agreement.setOnClickListener(this);
        title.setText("企业认证");

        setAgressIv();

        // Values supplied by the caller are shown and locked so the user cannot submit a different
        // name or code.
        if (!isNull(credit_code)) {
            applyCodeEt.setText(credit_code);
            applyCodeEt.setEnabled(false);
        }
        if (!isNull(company_name)) {
            applyNameEt.setText(company_name);
            applyNameEt.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    /**
     * Handles the WeChat result: it dismisses the "waiting for payment" dialog opened in
     * dealWithWxOrderPay and maps the status code to paySucess or a toast.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("org.lanvavo.dingwork.wxpay.result")) {
                cancelProgressDialog();
                // A missing extra falls back to -2 and is shown as a cancellation; codes other
                // than 0, -1 and -2 are ignored.
                int arrcode = intent.getIntExtra("arrcode", -2);// 支付状态码  0 成功 -1 错误 -2用户取消

                switch (arrcode) {
                    case 0:
                        paySucess();
                        break;
                    case -1:
                        ToastUtil.showToast(mContext, "支付失败！");
                        break;
                    case -2:
                        ToastUtil.showToast(mContext, "已取消支付！");
                        break;
                }

            }
        }
    };

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Only the certification request 701 shows a blocking progress dialog, and
        // callAfterDataBack closes it for the same id.
        switch (request.getId()) {
            case 701:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 701:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        switch (request.getId()) {
            case 701:
                // Request 701 is handled from the raw response string instead of the parsed
                // result, because its data may be an object or an array and its contents depend on
                // the payment type.
                parseRechargeArriveData(result);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {

            // Wallet reply: only the first DingCoin in the result is read.
            case 378:
                MResult<DingCoin> mResult = (MResult<DingCoin>) result;
                DingCoin dingCoin = mResult.getObjects().get(0);
                try {
                    double coin_num = Double.parseDouble(dingCoin.getCoin_num());
                    String coin_str;
                    // A zero balance is stored as the literal "0.00"; other values go through
                    // BaseUtil.formatDouble3.
                    if (coin_num == 0) {
                        coin_str = "0.00";
                    } else {
                        coin_str = BaseUtil.formatDouble3(coin_num);
                    }
                    // Per-user key, so accounts on one device keep separate balances; a user id of
                    // 42 gives "coin_num_42".
                    String amoney_key = "coin_num_" + getCurrentUser().getId();
                    PreferenceUtil.putString2(mContext, amoney_key, coin_str);
                } catch (NumberFormatException e) {
                }

                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.buybtn:
                buyClick();
                break;
            case R.id.port_up_img:
                port_img_click();
                break;
            case R.id.del_port:
                // Deleting the licence clears both the local path and the uploaded key, so
                // buyClick will demand a new upload.
                port_img_path = null;
                port_up_path = null;
                setPortLay();
                break;
            case R.id.agreeIv:
                isAgree = !isAgree;
                setAgressIv();
                break;
            case R.id.agreement:
                intent = new Intent(mContext, DeclareActivity.class);
                intent.putExtra("enterprisedeal", true);
                startActivity(intent);
                break;
        }
    }

    private void port_img_click() {
        // With no image yet, it opens the picker limited to one photo; otherwise it shows the
        // current image full screen.
        if (isNull(port_img_path)) {
            Intent intent = new Intent(mappContext,
                    PhotosActivity.class);
            intent.putExtra("maxselnum", 1);
            startActivityForResult(intent, PIC_PORT_SEL_REQUEST_CODE);
            overridePendingTransition(R.anim.bottom_in, R.anim.none);
        } else {
            ArrayList<ImageInfos> temps = new ArrayList<ImageInfos>(1);
            temps.add(new ImageInfos(port_img_path, null));
            ShowPicAnimationActivity.startAcvity(mContext, 0, temps, false);
        }
    }

    /**
     * Same pick-or-preview logic as port_img_click, for the second image slot.
     */
    private void sfz_img_click() {
        if (isNull(sfz_img_path)) {
            Intent intent = new Intent(mappContext,
                    PhotosActivity.class);
            intent.putExtra("maxselnum", 1);
            startActivityForResult(intent, PIC_SFZ_SEL_REQUEST_CODE);
            overridePendingTransition(R.anim.bottom_in, R.anim.none);
        } else {
            ArrayList<ImageInfos> temps = new ArrayList<ImageInfos>(1);
            temps.add(new ImageInfos(sfz_img_path, null));
            ShowPicAnimationActivity.startAcvity(mContext, 0, temps, false);
        }
    }

    boolean isFirstInto = true;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and the method returns before reaching
        // super.onActivityResult.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<Uri> pic_uri;
        switch (requestCode) {
            case PIC_PORT_SEL_REQUEST_CODE:
            case PIC_SFZ_SEL_REQUEST_CODE:
                // The picker returns a list of Uris in EXTRA_RETURN_RESULT; only the first is
                // used, and an empty or missing list leaves the form unchanged.
                pic_uri = data
                        .getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                if (pic_uri == null || pic_uri.size() == 0) {
                    return;
                }
                Uri uri = pic_uri.get(0);
                String file_path;
                // File Uris already carry a path; any other scheme is resolved through the
                // MediaStore DATA column.
                if (uri.getScheme().startsWith("file")) {
                    file_path = uri.getEncodedPath();
                } else {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    // If the resolver returns no cursor the pick is dropped without a message.
                    if (cursor == null) {
                        return;
                    }
                    try {
                        int columnIndex = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // Only the first row is read, since a single image Uri is expected; the
                        // finally block closes the cursor even when the column lookup throws.
                        cursor.moveToFirst();
                        file_path = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                }
                if (requestCode == PIC_PORT_SEL_REQUEST_CODE) {

                    port_img_path = file_path;
                    showProgressDialog("正在上传");
                    // Uploads under the "authentication/" prefix; the progress dialog opened just
                    // above is closed in both callbacks.
                    sendFileToOss("authentication/",
                            file_path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    cancelProgressDialog();
                                    // The key the request was stored under becomes the value later
                                    // sent to the server as "license".
                                    port_up_path = request.getObjectKey();
                                    log_w("port_up_path =" + port_up_path);
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    cancelProgressDialog();
                                    ToastUtil.showToast(mContext, "上传失败");
                                }
                            });
                    // The preview switches to the local file at once, before the upload finishes,
                    // so a visible image does not by itself mean port_up_path is set.
                    setPortLay();
                } else {
                    sfz_img_path = file_path;
                    showProgressDialog("正在上传");
                    sendFileToOss("authentication/",
                            file_path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    cancelProgressDialog();
                                    sfz_up_path = request.getObjectKey();
                                    log_w("sfz_up_path =" + sfz_up_path);
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                    cancelProgressDialog();
                                    ToastUtil.showToast(mContext, "上传失败");
                                }
                            });
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPortLay() {
        if (isNull(port_img_path)) {
            del_port.setVisibility(View.GONE);
            port_up_img_add.setVisibility(View.VISIBLE);
            port_up_img.setImageResource(R.drawable.authentication_port_nook);
        } else {
            del_port.setVisibility(View.VISIBLE);
            port_up_img_add.setVisibility(View.GONE);
            loadImage("file://" + port_img_path, port_up_img);
        }
    }

    private void setAgressIv() {
        if (isAgree) {
            agreeIv.setSelected(true);
        } else {
            agreeIv.setSelected(false);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: name,
     * credit code, uploaded licence, agreement, then real-name data.
     */
    private void buyClick() {
        String company_name = applyNameEt.getEditableText().toString();
        String code = applyCodeEt.getEditableText().toString();
        if (isNull(company_name)) {
            ToastUtil.showToast(mContext, "请填写企业名称");
            return;
        }
        if (isNull(code)) {
            ToastUtil.showToast(mContext, "请填写统一信用代码");
            return;
        }
        if (isNull(port_up_path)) {
            ToastUtil.showToast(mContext, "请点击上传营业执照");
            return;
        }
        if (!isAgree) {
            ToastUtil.showToast(mContext, "需同意《认证服务协议》");
            return;
        }
        if (isNull(realName) || isNull(realIDCardNumber)) {
            ToastUtil.showToast(mContext, "请法人先进行实名认证");
            return;
        }

        // The button is disabled for 1500 ms so a quick second tap cannot open a second payment
        // dialog.
        buybtn.setEnabled(false);
        showPaySeldialog();
        buybtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                buybtn.setEnabled(true);
            }
        }, 1500);
    }

    /**
     * Called from the selection dialog; rechargeType is saved before the request is sent because
     * the reply handler needs it.
     */
    FragmentDialogArrivePaySelType.PaySelListener paySelListener = new FragmentDialogArrivePaySelType.PaySelListener() {
        @Override
        public void pay(int type) {
            rechargeType = type;
            goPay(type);
        }
    };

    /**
     * The dialog gets the amount, period and recharge hint as strings, and its choice comes back
     * through paySelListener.
     */
    private void showPaySeldialog() {
        FragmentDialogArrivePaySelType fragToPayAlarmArrive = new FragmentDialogArrivePaySelType();
        Bundle args = new Bundle();
        args.putString("money", "600");
        args.putString("rate", "/年");
        args.putString("rechargeHint", "余额不足，去充值/立即认证");
        fragToPayAlarmArrive.setArguments(args);
        fragToPayAlarmArrive.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        fragToPayAlarmArrive.setPaySelListener(paySelListener);
    }

    /**
     * Re-reads the form fields instead of the values checked in buyClick, so edits made while the
     * dialog was open are what gets sent.
     */
    private void goPay(int payType) {
        String company_name = applyNameEt.getEditableText().toString();
        String code = applyCodeEt.getEditableText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("credit_code", code);
        params.put("company_name", company_name);
        // The dialog's type is translated to the server's pay_type: 1 becomes "2", 2 becomes "1",
        // and any other value, including 3, becomes "3".
        if (payType == 1) {
            params.put("pay_type", "2");
        } else if (payType == 2) {
            params.put("pay_type", "1");
        } else {
            params.put("pay_type", "3");
        }

        // A new company is sent as type 1; otherwise type 2, with node_id added only when a group
        // was passed in.
        if (creat) {
            params.put("type", "1");
        } else {
            params.put("type", "2");
            if (group != null) {
                params.put("node_id", group.getGroup_id());
            }
        }
        params.put("license", port_up_path);

        params.put("identify_name", realName);
        params.put("identification_number", realIDCardNumber);
        params.put("app_type", "android");
        params.put("entry", String.valueOf(entry));
        // Request 701; its reply is handled in callBackForServerData as a raw string.
        getDataFromServer(new HttpRequest(701,
                "https://company.example/app/company/certifyv3", params) {
            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                MResult<WxPayOrderInfo> result = new MResult<WxPayOrderInfo>(jobject) {
                    @Override
                    public WxPayOrderInfo parse(JSONObject jobject) throws DataParseException {
                        return new WxPayOrderInfo(jobject);
                    }
                };
                return result;
            }
        });
    }

    /**
     * Fetches the wallet with the token and version; the reply arrives as request 378 in
     * callBackForServerSucess.
     */
    private void get_my_wallet() {
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(378, url, params) {
            @Override
            public Object parse(JSONObject jobject) throws DataParseException {
                MResult<DingCoin> mResult = new MResult<DingCoin>(jobject) {
                    @Override
                    public DingCoin parse(JSONObject jobject) throws DataParseException {
                        return new DingCoin(jobject);
                    }
                };

                return mResult;
            }
        });
    }

    /**
     * Only errcode 0 continues; otherwise the server's msg, or a default text when it has none, is
     * shown.
     */
    private void parseRechargeArriveData(String result) {
        try {
            JSONObject jobject = new JSONObject(result);
            int errcode = jobject.getInt("errcode");
            if (errcode == 0) {
                if (jobject.has("data")) {
                    JSONObject json = null;
                    // data may be an object or an array; for an array the first element is used,
                    // and an empty array leaves json null.
                    if (jobject.get("data") instanceof JSONObject) {
                        json = jobject.getJSONObject("data");
                    } else if (jobject.get("data") instanceof JSONArray) {
                        if (jobject.getJSONArray("data").length() > 0) {
                            json = jobject.getJSONArray("data").getJSONObject(0);
                        }
                    }
                    // Type 1 starts the Alipay flow from the order string and type 2 the WeChat
                    // flow; other types start no payment SDK.
                    switch (rechargeType) {
                        case 1:
                            AlipayOrderInfo alipayOrderInfo = new AlipayOrderInfo(json);
                            AlipayThread alipayThread = new AlipayThread(alipayOrderInfo.getResult());
                            alipayThread.start();
                            break;
                        case 2:
                            msgApi = WXAPIFactory.createWXAPI(this, null);
                            WxPayOrderInfo wxPayOrderInfo = new WxPayOrderInfo(json);
                            dealWithWxOrderPay(wxPayOrderInfo);
                            break;
                    }
                }
                // Type 3 needs no SDK step: success is shown at once and the wallet is fetched
                // again to refresh the cached balance.
                if (3 == rechargeType) {
                    paySucess();
                    isFirstInto = false;
                    get_my_wallet();
                }
            } else {
                String msg = "请求失败";
                if (jobject.has("msg")) {
                    msg = jobject.getString("msg");
                }
                ToastUtil.showToast(this, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 微信支付
    private void dealWithWxOrderPay(WxPayOrderInfo info) {
        // The app id from the order must be registered with the WeChat API before sendReq; if that
        // fails the method returns without opening the waiting dialog.
        boolean register = msgApi.registerApp(info.getAppid());
        if (!register) {
            log_w("--registerApp失败");
            return;
        }

        // Each PayReq field is copied from the server's order; the result comes back later through
        // resultReceiver, which closes this dialog.
        PayReq req = new PayReq();
        showProgressDialog("等待支付");
        req.appId = info.getAppid();
        req.partnerId = info.getPartid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackageName();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        System.out.println(req.appId + "," + req.partnerId + "," + req.prepayId + "," + req.packageValue + ","
                + req.nonceStr + "," + req.timeStamp + "," + req.sign);
        msgApi.sendReq(req);
    }

    /**
     * Shows a success image whose cancel closes this screen, then closes the other certification
     * screens and announces the change.
     */
    private void paySucess() {
        showImageToast(R.drawable.authentication_success2, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AuthenticationEditActivity.this.finish();
            }
        });
        ActivityRegistry.finishActivity(AuthenticationTipsActivity.class);
        ActivityRegistry.finishActivity(AuthenticationResultActivity.class);
        Intent intent = new Intent("org.lanvavo.dingwork.company.authing");
        intent.putExtra("company_code", applyCodeEt.getEditableText().toString());
        // With a group, its authentication state is set to 1 and saved in the local group database
        // for the current user, and its id is added to the broadcast.
        if (group != null) {
            group.setAuthentication_state(1);
            GroupListDBClient.get(AuthenticationEditActivity.this).updateGroupAuthenticationState(group, getCurrentUser().getId());
            intent.putExtra("workgroup_id", group.getGroup_id());
        }
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // the company code and group id.
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

}
