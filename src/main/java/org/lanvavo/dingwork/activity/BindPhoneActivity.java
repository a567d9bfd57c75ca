/*
 * Collects a mobile number for a third-party login that still needs one, requests a verification
 * code, and hands off to VerifyCodeActivity. getExras sets the flow type, defaulting to
 * "register", and reads the "from" extra. setListener checks the number when the field loses focus
 * and again when Next is pressed. The Next handler stores the number in "username". The success
 * callback for request id 2 forwards that number together with the third-party identifiers, each
 * taken from the launching intent or, when that extra is empty, from saved preferences.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * @Description: 三方登录绑定手机号界面
 */
public class BindPhoneActivity extends BaseActivity {
    private ImageButton back;
    private EditText loginname;
    private Button next;

    private String username;
    /**
     * The "bind" default is overwritten in getExras, which falls back to "register" when the extra
     * is missing.
     */
    private String type = "bind";
    private TextView title;
    private String from="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bindphone);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Returns true only when the screen was opened with "from" equal to "FirstPageActivity"; a
        // null or empty "from" gives false.
        if (!isNull(from) && from.equals("FirstPageActivity")) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result)
    {
        if (req.getId() == 2)
        {
            Intent intent = new Intent(mContext, VerifyCodeActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("type", type);
            // Each identifier prefers the incoming extra; when isNull holds for it, the value
            // stored under the matching preference key is used instead.
            String openid = mIntent.getStringExtra("openid");
            openid = isNull(openid) ? PreferenceUtil.getString2(mContext, "openid") : openid;
            intent.putExtra("openid", openid);
            String unionid = mIntent.getStringExtra("unionid");
            unionid = isNull(unionid) ? PreferenceUtil.getString2(mContext, "unionid") : unionid;
            intent.putExtra("unionid", unionid);
            String accessToken = mIntent.getStringExtra("thirdAccessToken");
            // The token is read from the preference "third_accessToken" but sent under the extra
            // name "thirdAccessToken".
            accessToken = isNull(accessToken) ? PreferenceUtil.getString2(mContext, "third_accessToken") : accessToken;
            intent.putExtra("thirdAccessToken", accessToken);
            // lastlogintype is forwarded with no preference fallback, so it may be null.
            intent.putExtra("lastlogintype", mIntent.getStringExtra("lastlogintype"));
            startActivity(intent);
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result)
    {
        if (req.getId() == 2)
        {
            ToastUtil.showToast(mappContext, result.getMsg());
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        loginname = (EditText) findViewById(R.id.loginname);

        next = (Button) findViewById(R.id.next);
    }

    @Override
    protected void getExras() {
        type = mIntent.getStringExtra("type");
        if (isNull(type)) {
            type = "register";
        }
        from = mIntent.getStringExtra("from");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This check runs only when focus leaves the field and only warns; it never blocks
                // Next, which repeats the check.
                if (!hasFocus) {
                    username = loginname.getText().toString().trim();
                    // The pattern needs exactly 11 digits, starting with 1 and then 3–9:
                    // "13812345678" passes, while "12812345678" and "1381234567" fail.
                    if (!username.matches("^[1][3-9]\\d{9}$")) {
                        ToastUtil.showToast(mappContext, R.string.error_code_101);
                    }
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the focus check, this value is not trimmed, so a number with a trailing
                // space fails the pattern here.
                username = loginname.getText().toString();
                if (isNull(username)) {
                    ToastUtil.showToast(mappContext, R.string.error_empty_phone);
                    return;
                }
                if (!username.matches("^[1][3-9]\\d{9}$")) {
                    ToastUtil.showToast(mappContext, R.string.error_code_101);
                    return;
                }
                // A "nophone" flow passes "2" as the second argument to getCode2; every other
                // type, including "register" and "bind", passes "1".
                if ("nophone".equals(type))
                {
                    getCode2(username,"2");
                }
                else
                {
                    getCode2(username,"1");
                }
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        if (req.getId() == 2) {
            showProgressDialog(R.string.coding);
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        if (req.getId() == 2) {
            cancelProgressDialog();
        }
    }

}
