/*
 * Lets the user write a short verification message and send it either as a request to join a group
 * (department, company or team) or as a contact invite to one user. Intent extras read in getExras
 * choose the mode (bgroup), the target id and any prefilled message. setListener then builds the
 * title, the input and the send button from those extras. Each send goes out as a tagged
 * HttpRequest: 511 for the group request and 111 for the contact invite. That id routes the
 * progress dialog, success and failure callbacks below. On success the screen closes, after
 * starting FirstPageActivity if the registry holds no instance of it.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoticeId;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class VerifyPersionActivity extends BaseCompatActivity {

    /**
     * Prefill text passed by the caller; when it is empty, the field is seeded with a
     * self-introduction built from the current user's nickname instead.
     */
    private String verifyContent;
    private ImageButton back;
    private Button right;

    private TextView title;
    private EditText edittxt;

    //来自那个位置
    private int fromtype;
    private String uid;
    private int origin;
    private String company_id;
    private String parent_id;
    //群成员 部门成员 企业成员
    private int type;

    /**
     * Picks between the group join request (true) and the contact invite (false). It drives the
     * title, the send action and so the request id that comes back in the callbacks.
     */
    private boolean bgroup = false;
    /**
     * Read once in onCreate from preferences; when set, a successful group request goes to
     * NewGuideAddGroupActivity instead of the usual toast and return to FirstPageActivity.
     */
    private boolean in_newguide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpersion_edit);
        in_newguide = PreferenceUtil.getBoolean2(mContext, "in_newguide");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Back closes the screen without sending anything; the title back button routes here too.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        edittxt = (EditText) findViewById(R.id.edittxt);
    }

    @Override
    protected void getExras() {
        // Without extras the screen is a contact invite (bgroup false), fromtype and type are 0,
        // and addtome sends origin 0.
        bgroup = mIntent.getBooleanExtra("bgroup", false);
        fromtype = mIntent.getIntExtra("fromtype", 0);
        uid = mIntent.getStringExtra("uid");
        origin = mIntent.getIntExtra("origin", 0);
        type = mIntent.getIntExtra("type", 0);
        company_id = mIntent.getStringExtra("company_id");
        parent_id = mIntent.getStringExtra("parent_id");
        verifyContent = mIntent.getStringExtra("verifyContent");
    }

    @Override
    protected void setListener() {
        // Type 1 gives a department title, 2 a company title, and any other value, including the
        // default 0, a team title; non-group mode always shows a contact title.
        if (bgroup) {
            if (type == 1) {
                title.setText("部门验证");
            } else if (type == 2){
                title.setText("企业验证");
            } else {
                title.setText("团队验证");
            }
        } else {
            title.setText("联系人验证");
        }
        // Caps what the user can type at 20 characters.
        edittxt.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });
        right.setText("发送");
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String editValue = edittxt.getText().toString();
                // Group sends log one Umeng analytics event per entry point, fromtype 1 to 4; any
                // other fromtype sends the request with no event.
                if (bgroup) {
                    if (fromtype == 1) {
                        MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_send_pb");
                    } else if (fromtype == 2) {
                        MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_send_near");
                    } else if (fromtype == 3) {
                        MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_send_scan");

                    } else if (fromtype == 4) {
                        MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_send_search");
                    }
                    addtogroup(uid, editValue);
                } else {
                    addtome(uid, editValue);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });
        // A caller-supplied message wins; the cursor is placed after its last character so typing
        // continues at the end.
        if (!TextUtils.isEmpty(verifyContent)) {
            edittxt.setText(verifyContent);
            edittxt.setSelection(verifyContent.length());
        } else {
            try {
                String verifyMessage = "我是";
                verifyMessage += getCurrentUser().getNickname();
                edittxt.setText(verifyMessage);
                edittxt.setSelection(verifyMessage.length());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Posts a group join application through the OAuth request path, sending the target node id
     * and the message; the reply is parsed as a GResult of NoticeId, but the 511 success branch
     * only uses the outcome.
     */
    private void addtogroup(String uid, String msg) {
        String url = addCompanyWebService("applications");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("node_id", uid);
        params.put("message", msg);
        getDataFromServer_OAuth(new HttpRequest(511, url, params) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new GResult<NoticeId>(json) {
                    @Override
                    public NoticeId parse(JSONObject json) throws DataParseException {
                        return new NoticeId(json);
                    }
                };
            }
        });
    }

    /**
     * Sends a contact invite with the session token, the target user id, the message as attachment
     * and origin as a decimal string; the MResult of NoticeId parsed here feeds the 111 success
     * branch.
     */
    private void addtome(String userid, String msg) {
        String url = addSysWebService("system_service.php?action=add_invite");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("to_uid", userid);
        params.put("attachment", msg);
        params.put("origin", String.valueOf(origin));

        getDataFromServer(new HttpRequest(111, url, params) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<NoticeId>(json) {
                    @Override
                    public NoticeId parse(JSONObject json) throws DataParseException {
                        return new NoticeId(json);
                    }
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest pRequest) {
        // Both request ids share one progress dialog, shown here and dismissed in
        // callAfterDataBack.
        int requestid = pRequest.getId();
        switch (requestid) {
            case 111:
            case 511:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest pRequest) {
        int requestid = pRequest.getId();
        switch (requestid) {
            case 111:
            case 511:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest pRequest,
                                        BaseResult pBaseResult) {
        int requestid = pRequest.getId();
        switch (requestid) {
            case 511:
                // Users still in the new-user guide move on to NewGuideAddGroupActivity; others
                // get a pending-approval toast.
                if (in_newguide) {
                    gotoGuideAdd();
                } else {
                    ToastUtil.showToast(mappContext, "申请发送成功，等待管理员同意…");
                    // FirstPageActivity is started only when the registry has no live instance of
                    // it, so closing this screen lands on either the existing main screen or a new
                    // one.
                    BaseFragmentActivity mainActivity = (BaseFragmentActivity) ActivityRegistry.findActivity(FirstPageActivity.class);
                    if (mainActivity == null) {
                        Intent inte = new Intent(mContext, FirstPageActivity.class);
                        startActivity(inte);
                    }
                    finish();
                }
                break;
            case 111:
                // Takes the first parsed NoticeId and hands its id to the application's
                // add_invite_after before showing the sent toast.
                MResult<NoticeId> data1 = (MResult<NoticeId>) pBaseResult;
                NoticeId notices1 = data1.getObjects().get(0);
                getApplicationContext().add_invite_after(notices1.getId());
                ToastUtil.showToast(mappContext, "好友申请已发送，等待对方同意");
                BaseFragmentActivity mainActivity = (BaseFragmentActivity) ActivityRegistry.findActivity(FirstPageActivity.class);
                if (mainActivity == null) {
                    Intent inte = new Intent(mContext, FirstPageActivity.class);
                    startActivity(inte);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the guide's group step and finishes this screen, so back from there does not return to
     * the verification form.
     */
    private void gotoGuideAdd() {
        Intent intent = new Intent(mContext, NewGuideAddGroupActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackForServerFailed(HttpRequest pRequest,
                                        BaseResult pBaseResult) {
        // A failure on either request only shows the server's message; the screen stays open so
        // the user can edit and resend.
        int requestid = pRequest.getId();
        switch (requestid) {
            case 111:
            case 511:
                ToastUtil.showToast(mappContext, pBaseResult.getMsg());
                break;
        }
    }
}
