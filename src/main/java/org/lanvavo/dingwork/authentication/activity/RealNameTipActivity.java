/*
 * Runs a real-name verification step. The start button checks camera and storage permissions on
 * Android 6.0 and later, then asks the server for a verification token (request 702) and passes it
 * to RPSDK.start. When the audit passes, it posts the ticket id back (request 703) to get the
 * verified name and ID number. Those values are saved to preferences and forwarded, with the
 * extras this screen received, to AuthenticationEditActivity. token and ticket_id are set by the
 * 702 reply and read by later steps, so 703 only works after a successful 702. Each reply is
 * routed by request id through callBackForServerData.
 */
package org.lanvavo.dingwork.authentication.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 实名认证提示页面
 */

public class RealNameTipActivity extends BaseCompatActivity implements View.OnClickListener {
    private TextView text_title;
    private ImageButton button_title_left;
    private Button authenticationStartBt;
    /**
     * Both are filled from the 702 reply: token is passed to RPSDK.start, and ticket_id is sent
     * with the 703 request. If a reply has no ticket_id, the previous value is kept.
     */
    private String token, ticket_id;
    /*实名认证需要的信息*/
    private String realName;
    /**
     * Set from the 703 reply, then used for the preference keys and for the extras sent to the
     * next screen.
     */
    private String realIDCardNumber;
    private int entry;
    private Group group;
    /*实名认证成功后保留公司姓名及统一社会信用代码*/
    private boolean creat;
    /**
     * credit_code and company_name come in as extras and are passed on unchanged; a non-empty
     * credit_code also decides the preference key in saverealInfo.
     */
    private String credit_code, company_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realnametip);

        // The SDK is initialized here, once per screen, before goAuthenticationOpeNext can call
        // RPSDK.start.
        RPSDK.initialize(getApplicationContext());
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        authenticationStartBt = (Button)findViewById(R.id.authenticationStartBt);
    }

    @Override
    protected void getExras() {
        // Missing extras fall back to null, false for creat, and 1 for entry; all of them are
        // forwarded by goNextAuthentication.
        credit_code = mIntent.getStringExtra("credit_code");
        company_name = mIntent.getStringExtra("company_name");
        group = mIntent.getParcelableExtra("group");
        creat = mIntent.getBooleanExtra("creat", false);
        entry = mIntent.getIntExtra("entry", 1);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        authenticationStartBt.setOnClickListener(this);
        text_title.setText("实名认证");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.authenticationStartBt:
                //拍照需要此权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,};
                    // True when either the storage permission (index 0) or the camera permission
                    // (index 1) has not been granted.
                    boolean bPermission = (ContextCompat.checkSelfPermission(RealNameTipActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED)
                            || (ContextCompat.checkSelfPermission(RealNameTipActivity.this, permissions[1]) != PackageManager.PERMISSION_GRANTED);
                    if (bPermission) {
                        // Returning here means the token request only goes out later, from
                        // onRequestPermissionsResult, once the user has answered the system
                        // prompt.
                        ActivityCompat.requestPermissions(RealNameTipActivity.this, permissions, REQUEST_PERMISSION_CAMERA);
                        return;
                    }
                }
                goAuthenticationOpe();
                break;
        }
    }

    /**
     * The code 9 sent with the permission request, used to recognise its result in
     * onRequestPermissionsResult.
     */
    int REQUEST_PERMISSION_CAMERA = 9;

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            //判断 读取相机，存储是否授权
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    goAuthenticationOpe();
                } else {
                    // Storage was granted but camera was not. "Settings" opens this app's system
                    // details page, while "Cancel" still starts the verification without the
                    // permission.
                    new AlertDialog.Builder(RealNameTipActivity.this)
                            .setTitle("去设置")
                            .setMessage("需要开启相机及存储权限才能使用此功能")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goAuthenticationOpe();
                                }
                            })
                            .create().show();
                }
            } else {
                // Reached when storage is denied or the result array is empty; the dialog works
                // the same way as the one above.
                new AlertDialog.Builder(RealNameTipActivity.this)
                        .setTitle("去设置")
                        .setMessage("需要开启相机及存储权限才能使用此功能")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goAuthenticationOpe();
                            }
                        })
                        .create().show();
            }
        }

    }

    /*
        实名认证 获取token
     */
    private void goAuthenticationOpe() {
        // uid is null when no user is logged in, and the null is put into the map as is.
        HashMap<String, String> maps = new HashMap<>();
        String uid = getCurrentUser() == null ? null : getCurrentUser().getId();
        maps.put("uid", uid);
        // Id 702 selects this request's branches in callBeforeDataBack, callAfterDataBack and
        // callBackForServerData.
        getDataFromServer(new HttpRequest(702, "https://api.example/companyauth/token.php", maps) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Only the token request shows a progress dialog; the 703 request runs without one.
        switch (request.getId()) {
            case 702:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 702:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        // Stays at -1 when the reply has no code, but the check below tests for a missing code
        // separately, so a reply without one is treated as success.
        int code = -1;
        String errmsg = null;
        JSONObject data;
        switch (request.getId()) {
            case 702: {
                try {
                    JSONObject object = new JSONObject(result);
                    if (!object.isNull("code")) {
                        code = object.getInt("code");
                    }
                    if (!object.isNull("errmsg")) {
                        errmsg = object.getString("errmsg");
                    }
                    // The SDK starts only when the response has no error code and its data
                    // carries a token. Otherwise the message is shown instead.
                    if ((object.isNull("code") || code == 0) && !object.isNull("data")) {
                        data = object.getJSONObject("data");
                        // An empty or missing token leaves this.token null or empty, and the flow
                        // falls through to the toast.
                        this.token = data.isNull("token") ? null : data.getString("token");
                        if (!data.isNull("ticket_id")) {
                            this.ticket_id = data.getString("ticket_id");
                        }
                        // The token value is masked in the log, and only whether it is null is
                        // shown.
                        log_i("-------------------------------token：" + (this.token == null ? "null" : "***"));
                        if (!isNull(this.token)) {
                            goAuthenticationOpeNext();
                            // This break skips the toast. For example,
                            // {"code":0,"data":{"token":"t"}} starts the SDK,
                            // {"code":1,"errmsg":"x"} shows "x", and a reply with no errmsg shows
                            // the default failure text.
                            break;
                        }
                    }
                    ToastUtil.showToast(mContext, isNull(errmsg) ? "获取认证信息失败" : errmsg);
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the user sees no message.
                    e.printStackTrace();
                }
                break;
            }
            /*实名认证保存后返回需要实名的数据*/
            case 703:
                try {
                    JSONObject object = new JSONObject(result);
                    if (!object.isNull("code")) {
                        code = object.getInt("code");
                    }
                    if (!object.isNull("errmsg")) {
                        errmsg = object.getString("errmsg");
                    }

                    // This branch ignores code and errmsg and acts only on data.
                    if (!object.isNull("data")) {
                        data = object.getJSONObject("data");
                        if (!data.isNull("name")) {
                            this.realName = data.getString("name");
                        }
                        if (!data.isNull("identification_number")) {
                            this.realIDCardNumber = data.getString("identification_number");
                        }
                        // If either value is missing, nothing is saved, the screen does not move
                        // on, and no message is shown.
                        if (isNull(this.realName) || isNull(this.realIDCardNumber))
                            return;
                        // The values are saved before navigating, so they are stored even if the
                        // next screen is left.
                        saverealInfo();
                        goNextAuthentication();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /*
    实名认证
 */
    private void goAuthenticationOpeNext() {
        // Only two audit results act: AUDIT_PASS sends request 703, and AUDIT_FAIL shows a toast.
        // In-audit, not-audited and exception results do nothing.
        RPSDK.start(token, RealNameTipActivity.this, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String s, String s1) {
                log_w("onAuditResult audit=" + audit);
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    goSaveAuthentication();
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    ToastUtil.showToast(mContext, "认证失败");
                } else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {

                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {

                } else if (audit == RPSDK.AUDIT.AUDIT_EXCEPTION) {

                }
            }
        });
    }

    /*
        实名认证保存 获取姓名 身份证号等
     */
    private void goSaveAuthentication() {
        HashMap<String, String> maps = new HashMap<>();
        String uid = getCurrentUser() == null ? null : getCurrentUser().getId();
        maps.put("uid", uid);
        // ticket_id comes from the last successful 702 reply and is null if that reply had none.
        maps.put("ticket_id", ticket_id);
        getDataFromServer(new HttpRequest(703, "https://api.example/companyauth/notify.php", maps) {

            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new BaseResult(jsonObject);
            }
        });
    }

    private void goNextAuthentication() {
        // group is added only when non-null and creat only when true, so otherwise the receiver
        // sees its own defaults; the remaining extras are always put, even when null.
        Intent intent = new Intent(mContext, AuthenticationEditActivity.class);
        if (group != null) {
            intent.putExtra("group", group);
        }
        if (creat)
            intent.putExtra("creat", creat);
        intent.putExtra("credit_code", credit_code);
        intent.putExtra("company_name", company_name);
        intent.putExtra("entry", entry);
        intent.putExtra("realName", realName);
        intent.putExtra("realIDCardNumber", realIDCardNumber);
        startActivity(intent);
    }

    /*
     * 保存实名信息
     * */
    private void saverealInfo() {
        // Repeats the caller's check so the method does nothing when called without both values.
        if (isNull(realName) || isNull(realIDCardNumber))
            return;
        String prefix;
        // A credit code takes precedence over the group. For example, uid 5 with credit code ABC
        // gives the key "uid_5_credit_code_ABC_realname_". With neither a credit code nor a group,
        // nothing is stored.
        if (!isNull(credit_code)) {
            prefix = "uid_" + getCurrentUser().getId() + "_credit_code_" + credit_code;
        } else if (group != null) {
            prefix = "uid_" + getCurrentUser().getId() + "_groupid_" + group.getGroup_id();
        } else {
            return;
        }
        String s0 = prefix + "_realname_";
        PreferenceUtil.putString2(mappContext, s0, realName);
        String s1 = prefix + "_realidnumber_";
        PreferenceUtil.putString2(mappContext, s1, realIDCardNumber);
    }

    /**
     * Left empty because this screen handles its replies in callBackForServerData.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult bean) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult bean) {
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
