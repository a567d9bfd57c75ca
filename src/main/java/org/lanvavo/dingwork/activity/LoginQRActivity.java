/*
 * Hosts the scanned-QR login page in a web view and relays the user's answer to the server. On
 * open, unless launched with from_cmd, it asks the server whether the code is valid (request 273)
 * and keeps the page hidden until the reply arrives. Buttons on the page report back through
 * otherMothdForH5, which sends the confirm or cancel operation (request 379) or returns to the
 * scanner. Server errors go to the page's loginShowError handler at once, or wait in
 * wait_loginShowError until the page finishes loading.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 扫码登录
 */
public class LoginQRActivity extends CommonWebActivity {
    private String qrcode;
    private String type;
    private boolean from_cmd;

    /**
     * Error text waiting for the page to load; null means nothing is pending.
     */
    private String wait_loginShowError = null;

    private Runnable runnable = new Runnable() {
        public void run() {
            finishall();
        }
    };

    @Override
    protected void getExras() {
        super.getExras();
        qrcode = getIntent().getStringExtra("qrcode");
        type = getIntent().getStringExtra("type");
        from_cmd = getIntent().getBooleanExtra("from_cmd",false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. The validity query is not
        // repeated here.
        setIntent(intent);
        qrcode = getIntent().getStringExtra("qrcode");
        type = getIntent().getStringExtra("type");
        from_cmd = getIntent().getBooleanExtra("from_cmd",false);

        log_w("LoginQRActivity   onNewIntent");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With from_cmd the query is skipped and the page stays visible. Otherwise container and
        // title stay hidden until request 273 answers, whether it succeeds or fails.
        if(!from_cmd){
            Scan_qrcode();
            container.setVisibility(View.INVISIBLE);
            title.setVisibility(View.INVISIBLE);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishall();
            }
        });

        log_w("LoginQRActivity   onCreate");
    }

    @Override
    protected boolean onKeyBack() {
        // Returns true after closing, so the back key counts as handled.
        finishall();
        return true;
    }

    private void finishall() {
            // Closes through ActivityRegistry by class rather than through finish().
            ActivityRegistry.finishActivity(LoginQRActivity.class);
    }

    @Override
    public void otherMothdForH5(String methodName, JSONObject jo) {
        super.otherMothdForH5(methodName, jo);
        if("h5ConfirmLogin".equals(methodName)){
            try {
                String whichBtn = jo.getString("whichBtn");
                // 确认登录 sends operate "2", and 取消 sends "3" in both type branches.
                if("确认登录".equals(whichBtn)){
                    getQrLogin("2");
                } else if("取消".equals(whichBtn)) {
                    if("3".equals(type)){
                        getQrLogin("3");
                    } else {//其他登录
                        getQrLogin("3");
                    }
                } else if ("重新扫描".equals(whichBtn)){
                    finishall();//关闭登录扫码界面
                    Intent intent = new Intent(mappContext, CaptureActivity.class);
                    // NO_HISTORY keeps the scanner out of the back stack once it is left.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询二维码是否有效
     */
    public void Scan_qrcode() {
        // Request 273 shows no progress dialog; only 379 gets one.
        String url = addSysWebService("system_service.php?action=scan_qrcode_v2");
        HashMap<String, String> params = new HashMap<>();
        params.put("qrcode", qrcode);
        params.put("type", type);
        params.put("v", getVersionString());
        params.put("token", getToken());

        getDataFromServer(new HttpRequest(273, url,
                params) {

            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });

    }

    /**
     * 扫码登录
     */
    public void getQrLogin(String operate) {
        // Confirm and cancel both reuse qrcode and type from the intent, and the server tells them
        // apart by operate.
        String url = addSysWebService("system_service.php?action=login_qrcode_v2");
        HashMap<String, String> params = new HashMap<>();
        params.put("qrcode", qrcode);
        params.put("type", type);
        params.put("v", getVersionString());
        params.put("token", getToken());
        params.put("operate", operate);//2确认登录，3取消登录
        getDataFromServer(new HttpRequest(379, url,
                params) {

            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });
    }


    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        super.callBeforeDataBack(req);
        switch (req.getId()) {
            case 379:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        super.callAfterDataBack(req);
        switch (req.getId()) {
            case 379:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        super.callBackForServerSucess(req, result);
        switch (req.getId()) {
            case 273:
                //扫码查询成功
                container.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                break;
            case 379:

                // The operate value is read back from the request's own params, since one request
                // id serves both confirm and cancel. Only a confirm shows the success toast, and
                // both close the screen.
                HashMap<String, String> params = req.getParams();
                String operate = params.get("operate");
                if ("2".equals(operate)) {
                    ToastUtil.showToast(this, getResources().getString(R.string.login_qr_success));
                }
                finishall();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {
        super.callBackForServerFailed(req, result);
        switch (req.getId()) {
            case 273:
                //扫码查询失败
                container.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);

                // isFinish() decides whether the page can take the error now. If not,
                // onWebPageFinished sends it later.
                if(isFinish()){
                    webView.callHandler("loginShowError", new Object[]{result.getMsg()});
                } else {
                    wait_loginShowError = result.getMsg();
                }

                break;
            case 379:

                if(isFinish()){
                    webView.callHandler("loginShowError", new Object[]{result.getMsg()});
                } else {
                    wait_loginShowError = result.getMsg();
                }

                HashMap<String, String> params = req.getParams();
                if(params!=null){
                    String operate = params.get("operate");
                    // A failed confirm shows the failure toast unless type is "5" and leaves the
                    // screen open so the page can show the error. A failed cancel still closes the
                    // screen.
                    if ("2".equals(operate)&&!"5".equals(type)) {
                        ToastUtil.showToast(this,getResources().getString(R.string.login_qr_fail));
                    } else if ("3".equals(operate)) {
                        finishall();
                    }
                }
                break;
        }
    }


    // --------------处理各个回调------------------

    @Override
    protected void onWebPageFinished(WebView webView, String url) {
        super.onWebPageFinished(webView, url);

        // A held error is sent once and then cleared, so a later page load does not show it again.
        if(!isNull(wait_loginShowError)){
            this.webView.callHandler("loginShowError", new Object[]{wait_loginShowError});
            wait_loginShowError = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes any pending run of runnable from title's queue before the activity is destroyed.
        title.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    protected void h5openWebView(JSONObject jo) {
        // Pages opened from here use CommonWebActivity rather than this class.
        super.h5openWebView(jo,CommonWebActivity.class,null);
    }
}
