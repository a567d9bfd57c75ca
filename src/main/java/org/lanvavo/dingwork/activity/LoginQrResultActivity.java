/*
 * Native confirm screen for a scanned QR login: it reads the code and type from the launching
 * intent and, when the login button is tapped, sends the confirm operation to the server. A
 * successful reply shows a toast and closes the screen. Failures and the before and after hooks do
 * nothing, so no progress dialog or error message appears.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class LoginQrResultActivity extends BaseActivity {

    private String loginCode;
    private String type;

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qr_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        switch (req.getId()) {
            case 273:
                ToastUtil.showToast(this, getResources().getString(R.string.login_qr_success));
                finish();
                break;
        }
    }

    @Override
    protected void getExras() {
        // Either extra may be null, and loginBtnClick checks both before sending.
        loginCode = mIntent.getStringExtra("qrcode");
        type = mIntent.getStringExtra("type");
    }

    /**
     * 关闭Activity
     *
     * @param v
     */
    public void closeActivity(View v) {
        finish();
    }

    /**
     * 扫码登陆执行
     *
     * @param v
     */
    public void loginBtnClick(View v) {
        // A missing code or type shows the invalid-code toast instead of sending a request.
        if (!isNull(loginCode) && !isNull(type)) {
            getQrLogin(loginCode, type);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.login_qr_invalid));
        }
    }

    /**
     * Confirms the scanned login (operate "2"); request 273 answers in callBackForServerSucess.
     */
    private void getQrLogin(String qrcode, String type) {
        String url = addSysWebService("system_service.php?action=login_qrcode_v2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("qrcode", qrcode);
        params.put("type", type);
        params.put("v", getVersionString());
        params.put("token", getToken());
        params.put("operate", "2");
        getDataFromServer(new HttpRequest(273, url, params) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo);
            }
        });
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {

    }
}
