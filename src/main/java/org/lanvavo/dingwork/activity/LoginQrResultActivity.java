package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Shows a scanned login request. A successful request 273 toasts and closes the screen; failures
 * are ignored.
 */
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
                ToastUtil.show(this, getResources().getString(R.string.login_qr_success));
                finish();
                break;
        }
    }

    @Override
    protected void getExras() {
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
        // Both the code and the type must be present, otherwise only the invalid-code toast is
        // shown.
        if (!isNull(loginCode) && !isNull(type)) {
            getQrLogin(loginCode, type);
        } else {
            ToastUtil.show(this, getResources().getString(R.string.login_qr_invalid));
        }
    }

    /**
     * Failures show nothing, and the user stays on this screen.
     */
    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {

    }
}
