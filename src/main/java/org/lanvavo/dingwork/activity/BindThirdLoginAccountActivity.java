/*
 * Finishes a third-party login by asking for a password and sending it with the openid, username,
 * login type and union id taken from the launching intent. Requests 363 and 364 share one success
 * path. It saves the returned user, writes the session into preferences, calls Logineasemob, flags
 * a device change, closes the earlier login screens and opens FirstPageActivity. A server failure
 * or a data failure reveals the close button. That button lets the user abandon the flow by
 * finishing the check-user and register screens along with this one.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.User;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * @Description: 绑定
 */
public class BindThirdLoginAccountActivity extends BaseActivity {
    private ImageButton back;
    private Button finish;
    private ImageButton close;
    private EditText pswText1;
    private String openid;
    private String username;
    private String type;


    /**
     * Starts as an empty string, but getExras replaces it with the "unionid" extra, which may be
     * null.
     */
    private String wx_unionid = "";

    private String psw1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bindthirdlogin);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result)
    {
        int reqId = req.getId();
        // 363: 绑定三方登录账号, 364: 三方登录注册
        if (reqId == 363 || reqId == 364)
        {
            MResult res = (MResult) result;
            // Only the first object of the result is used, cast to User.
            User user = (User) res.getObjects().get(0);
            //保存用户信息

            saveUser(user);
            String id = user.getId();
            // This local username shadows the field read from the intent; everything below uses
            // the value the server returned.
            String username = user.getUsername();
            String nickName = user.getNickname();
            String userJob = user.getUserjob();
            String userAvatar = user.getAvatar();
            String teamId = user.getTeamid();
            String temppwd = user.getRand_password();

            // The comparison must run before "username" is overwritten below. When a different
            // account signs in, the PersionDBClient data is cleared so the previous user's local
            // records are not kept.
            if (!username.equals(PreferenceUtil.getString2(mContext, "username")))
            {
                PersionDBClient.get(mappContext).clear();
            }

            PreferenceUtil.putString2(mContext, "lastlogintype", type);
            PreferenceUtil.putString2(mContext, "openid", openid);
            PreferenceUtil.putString2(mContext, "wx_unionid", wx_unionid);
            PreferenceUtil.putString2(mContext, "automaticlogin", "on");
            PreferenceUtil.putString2(mContext, "password", "");// 密码不存本机
            PreferenceUtil.putString2(mContext, "userId", id);
            PreferenceUtil.putString2(mContext, "username", username);
            PreferenceUtil.putString2(mContext, "nickName", nickName);
            PreferenceUtil.putString2(mContext, "userJob", userJob);
            PreferenceUtil.putString2(mContext, "userAvatar", userAvatar);
            PreferenceUtil.putString2(mContext, "teamId", teamId);
            PreferenceUtil.putString2(mContext, "temppwd", temppwd);

            getApplicationContext().Logineasemob();
            //判断设备ID是否变化
            String device_sn = user.getDevice_sn();
            // When the device id from DeviceIdUtil differs from the one the server returned, a
            // per-user flag is set; for user id "42" the key is "bchanged_device_pb_42".
            if (!DeviceIdUtil.getDeviceId2(mContext).equals(device_sn))
            {
                String s = "bchanged_device_pb_" + id;
                PreferenceUtil.putBoolean2(mContext, s, true);
            }

            String user_secret = user.getUser_secret();
            PreferenceUtil.putString2(mContext, "user_secret", user_secret);

            // Each earlier screen is finished only if the registry still holds it; screens that
            // are absent are simply skipped.
            Activity a =  ActivityRegistry.findActivity(CheckUserActivity.class);
            if (a != null) {
                a.finish();
            }
            Activity b =  ActivityRegistry.findActivity(RegisterActivity.class);
            if (b != null) {
                b.finish();
            }
            Activity c =  ActivityRegistry.findActivity(LoginActivity.class);
            if (c != null) {
                c.finish();
            }
            startActivity(new Intent(mContext, FirstPageActivity.class));
            finish();
            // The transition is overridden right after startActivity and finish, so it applies to
            // this switch of screens.
            overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result)
    {
        // The close button is shown on every server failure, whatever the request id, so the user
        // has a way out after a rejected attempt.
        close.setVisibility(View.VISIBLE);
        int reqId = req.getId();
        if (reqId == 363)
        {
            ToastUtil.showToast(mappContext, result.getMsg());
        }
        else if (reqId == 364)
        {
            ToastUtil.showToast(mappContext, result.getMsg());
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        close = (ImageButton) this.findViewById(R.id.button_title_close);
        finish = (Button) this.findViewById(R.id.resetpsw_finish);
        pswText1 = (EditText) this.findViewById(R.id.restpsw_new1);
    }

    @Override
    protected void getExras()
    {
        openid = mIntent.getStringExtra("openid");

        wx_unionid = mIntent.getStringExtra("unionid");

        username = mIntent.getStringExtra("username");
        type = mIntent.getStringExtra("lastlogintype");
    }

    @Override
    protected void setListener()
    {

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                psw1 = pswText1.getText().toString();
                // The password is checked raw, without trimming: empty input and anything under 6
                // characters are refused before any request is sent.
                if (isNull(psw1))
                {
                    ToastUtil.showToast(mappContext, "请输入密码");
                    return;
                }
                if (psw1.length() < 6)
                {
                    ToastUtil.showToast(mappContext, "密码最少6位");
                    return;
                }

                bindThirdLogin(openid, username, psw1, type, wx_unionid);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Unlike the success path, LoginActivity is not finished here.
                Activity a =  ActivityRegistry.findActivity(CheckUserActivity.class);
                if (a != null) {
                    a.finish();
                }
                Activity b =  ActivityRegistry.findActivity(RegisterActivity.class);
                if (b != null) {
                    b.finish();
                }

                finish();
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req)
    {
        int reqId = req.getId();
        if (reqId == 363)
        {
            showProgressDialog("请稍后");
        }
        else if (reqId == 364)
        {
            showProgressDialog("请稍后");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req)
    {
        int reqId = req.getId();
        if (reqId == 363)
        {
            cancelProgressDialog();
        }
        else if (reqId == 364)
        {
            cancelProgressDialog();
        }
    }

    @Override
    protected void callBackForGetDataFailed(int where, int action)
    {
        // The base handling runs first, then the close button is revealed, the same as in the
        // server-failure callback.
        super.callBackForGetDataFailed(where, action);
        close.setVisibility(View.VISIBLE);
    }

}
