/*
 * Runs a second check before log-off: the user requests an SMS code for the stored mobile, types
 * it in, and the server verifies it before a warning dialog lets them confirm. Requests are told
 * apart by id: 2 for the code, 712 for the check and 714 for the log-off. The before, after,
 * success and failure callbacks switch on that id to show progress text, start the countdown, open
 * the dialog or tear down the session. The countdown timer, the entry field's focusability and the
 * get-code label's text together decide whether a new code may be requested.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.SignL;
import org.lanvavo.dingwork.stuffLocation.service.LocationUploadService;
import org.lanvavo.dingwork.widget.WorksRemoteViews;

import xtom.frame.ActivityRegistry;
import xtom.frame.OAuthManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 注销二次验证
 */
public class LogOffVerifyActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;

    private EditText verityCodeEt;
    private TextView verityCodeGetTv;
    private TextView verityCodeSecondTv;
    private LinearLayout verityCodeLl;

    private TextView comfirmTv;

    /**
     * Counts down 60 seconds after a code is sent. It is cancelled in onDestroy so ticks stop
     * touching views of a destroyed screen.
     */
    private CountDownTimer timer;
    private View shadeView;

    /**
     * Warning dialog shown once the code passes. It is kept in a field so its button listeners can
     * dismiss it.
     */
    AlertDialog dlg;

    @Override
    protected void getExras() {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log_off_verify);

        // The entry field starts unfocusable and becomes editable only after request 2 succeeds.
        verityCodeEt.setFocusable(false);
        verityCodeEt.setFocusableInTouchMode(false);

        // Ticks every 1000 ms over 60000 ms, and onTick writes the whole seconds left: 45300 ms
        // remaining shows "45". While the label holds a number, onClick ignores taps until
        // onFinish restores "重新获取".
        timer = new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                verityCodeGetTv.setText(""+millisUntilFinished/1000);
            }

            @Override
            public void onFinish() {
                // Restores the grey background and hides the seconds label. The field is locked
                // again, so a fresh code must be requested before typing.
                verityCodeLl.setBackgroundResource(R.drawable.shape_write_gray_bg_4_e1);
                verityCodeSecondTv.setVisibility(View.GONE);
                verityCodeGetTv.setText("重新获取");

                verityCodeEt.setFocusable(false);
                verityCodeEt.setFocusableInTouchMode(false);
            }
        };
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);

        verityCodeEt = (EditText) findViewById(R.id.verityCodeEt);
        verityCodeGetTv = (TextView) findViewById(R.id.verityCodeGetTv);
        verityCodeSecondTv = (TextView) findViewById(R.id.verityCodeSecondTv);
        verityCodeLl = (LinearLayout) findViewById(R.id.verityCodeLl);

        comfirmTv = (TextView) findViewById(R.id.comfirmTv);

        shadeView = findViewById(R.id.shadeView);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        verityCodeGetTv.setOnClickListener(this);
        comfirmTv.setOnClickListener(this);
        shadeView.setOnClickListener(this);

        verityCodeEt.addTextChangedListener(new TextWatcher() {//编辑框内容监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//控制遮罩显示与隐藏
                // Any text hides the shade, and an edit that leaves the field empty shows it
                // again.
                if(s.length()>0){
                    if(shadeView.getVisibility()==View.VISIBLE){
                        shadeView.setVisibility(View.GONE);
                    }
                }else{
                    shadeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.verityCodeGetTv:
                // Only the two idle labels allow a request. During the countdown the label is
                // numeric, so repeated taps send no second code. The user's stored mobile and "3"
                // are passed unchanged to getCode2.
                if("获取验证码".equals(verityCodeGetTv.getText().toString())||"重新获取".equals(verityCodeGetTv.getText().toString())){
                    getCode2(getCurrentUser().getMobile(), "3");
                }
                break;
            case R.id.comfirmTv:
                submit();
                break;
        }
    }

    /**
     * There is no local check, so an empty field is still sent and the server's reply decides.
     */
    private void submit(){
        verifyCode();
    }



    /**
     * Sends the typed code with the user id, mobile, device id and device model as request 712.
     * The reply is parsed as an MResult of SignL, and the success handler reads its first entry.
     */
    private void verifyCode(){
        String dx_code=verityCodeEt.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getCurrentUser().getId());
        params.put("mobile", getCurrentUser().getMobile());
        params.put("code", dx_code);
        params.put("deviceType", "2");
        params.put("deviceSn", DeviceIdUtil.getDeviceId2(mContext));
        params.put("mobileType", Build.MODEL);
        params.put("dx_encrypt_login", "1");
        getDataFromServer(new HttpRequest(712, "https://gateway.api.example/v1/user/sms/checklogout", params) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new MResult<SignL>(jo) {
                    @Override
                    public SignL parse(JSONObject json) throws DataParseException {
                        return new SignL(json);
                    }
                };
            }
        });
    }

    /**
     * Request 714 carries only the user id. It is sent only from the dialog's confirm button, so
     * log-off always follows a passed code check.
     */
    private void userlogout(){
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getCurrentUser().getId());
        getDataFromServer(new HttpRequest(714, "https://dd.api.example/webservice.php?m=webservice&c=public&a=userlogout", params) {
            @Override
            public Object parse(JSONObject jo) throws DataParseException {
                return new BaseResult(jo) {
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        // Progress text depends on the request id, and any other id shows none.
        switch (req.getId()) {
            case 2:
                showProgressDialog(R.string.coding);
                break;
            case 712:
                showProgressDialog("正在验证");
                break;
            case 714:
                showProgressDialog("正在注销");
                break;

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        // Every id, listed or not, ends in cancelProgressDialog, so a dialog opened in
        // callBeforeDataBack is always closed.
        switch (req.getId()) {
            case 2:
                cancelProgressDialog();
                break;
            case 712:
                cancelProgressDialog();
                break;
            case 714:
                cancelProgressDialog();
                break;
            default:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        switch (req.getId()) {
            case 2:
                // The label is set to "60" at once so it is numeric before the first tick, which
                // blocks re-requests in onClick. The field is then unlocked and focused.
                verityCodeGetTv.setText("60");
                verityCodeSecondTv.setVisibility(View.VISIBLE);
                verityCodeLl.setBackgroundResource(R.drawable.shape_write_green_bg_4_2dc4b9);
                verityCodeEt.setFocusable(true);
                verityCodeEt.setFocusableInTouchMode(true);
                verityCodeEt.requestFocus();

                timer.start();

                break;
            case 712:
                SignL signL = (SignL) ((MResult<SignL>) result).getObjects().get(0);

                // The content view is set after show() because an AlertDialog builds its own
                // layout on first show and would replace one set earlier. Taps outside the dialog
                // are ignored, so the user must pick a button.
                dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
                Window window = dlg.getWindow();
                window.setWindowAnimations(R.style.dialog_alpha);
                window.setContentView(R.layout.dialog_log_off_warn);
                // Confirm dismisses the dialog and sends request 714. Cancel dismisses it and
                // closes this screen without logging off.
                window.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        userlogout();
                    }
                });
                window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        finish();
                    }
                });



                break;
            case 714:
                // Clears the local session: saved password and typed names are blanked, auto login
                // is switched off and the login_out flag is set.
                ToastUtil.showToast(mContext,"注销成功");

                com.ss.android.common.applog.TeaAgent.setUserUniqueID(null);

                PreferenceUtil.putBoolean2(mContext, "login_out", true);
                getApplicationContext().logout_RongIm();// 在融云服务器上退出登录
                PreferenceUtil.putString2(mContext, "password", "");
                PreferenceUtil.putString2(mContext, "automaticlogin", "off");
                PreferenceUtil.putString2(mContext, "temp_input_phone", "");
                PreferenceUtil.putString2(mContext, "edit_username", "");
                PreferenceUtil.putString2(mContext, "username", "");
                PreferenceUtil.putString2(mContext, "temp_input_user", "");
                // All registered activities are finished before LoginActivity starts, so the new
                // login screen is not among those closed.
                ActivityRegistry.finishAll();
                getApplicationContext().clearAll_groups();
                startActivity(new Intent(mContext, LoginActivity.class));

                // The home widget then switches to its not-logged-in view. Third-party logins and
                // the OAuth token are cleared, location uploading stops and every notification is
                // removed.
                WorksRemoteViews win = new WorksRemoteViews(this);
                win.set_empty_notlogin();
                win.notifyAppWidgetViewDataChanged();
                quitThirdLogin();
                OAuthManager.getInstance().clearToken(this);

                stopService(new Intent(mContext, LocationUploadService.class));

                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();//清除所有通知

                break;
        }
    }


    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {
        // Every failing request ends here whatever its id. Error code 401 shows the wrong-code
        // message, and any other error shows the server's message.
        switch (req.getId()) {
            default:
                if (result.getError_code() == 401) {
                    ToastUtil.showToast(mContext,"验证码不正确");
                } else {
                    ToastUtil.showToast(mContext,result.getMsg());
                }
                break;
        }
    }

    /**
     * 退出第三方登录
     */
    private void quitThirdLogin() {
        // A stored login type other than the four values checked leaves both platforms null, so
        // nothing is removed.
        Platform qq = null;
        if (PreferenceUtil.getInt2(this, "dinglogintype") == 275 || PreferenceUtil.getInt2(this, "dinglogintype") == 277) {// qq登录
            qq = ShareSDK.getPlatform(QQ.NAME);
        }
        Platform wx = null;
        if (PreferenceUtil.getInt2(this, "dinglogintype") == 276 || PreferenceUtil.getInt2(this, "dinglogintype") == 278) {// 微信登录
            wx = ShareSDK.getPlatform(Wechat.NAME);
        }
        // An account is removed only while its authorization is still valid.
        if (qq != null && qq.isAuthValid()) {
            qq.removeAccount(true);
        }
        if (wx != null && wx.isAuthValid()) {
            wx.removeAccount(true);
        }
    }

}
