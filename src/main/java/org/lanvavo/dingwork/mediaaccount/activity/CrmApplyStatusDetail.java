/*
 * Shows one incoming request to become the other user's enterprise customer and lets the current
 * user agree or refuse it. onCreate binds the views and asks the getPotential endpoint for the
 * request's status, and refreshUI then shows either the agree and refuse buttons or a
 * finished-status label. Agreeing or refusing posts to addPotential, tells the requester through a
 * private RongIM message and fetches the status again, so the screen switches to the label. Both
 * requests and the message rely on companyid and targetId, which getExras reads from the launching
 * intent.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rongIM.widget.provider.ApplyCustomerResultMessageContent;
import org.lanvavo.dingwork.stuffLocation.entity.Locationstatus;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CrmApplyStatusDetail extends BaseActivity implements View.OnClickListener {

    private ImageButton mButtonTitleLeft;
    private Button mButtonTitleRight;
    private TextView mTvTitleRight;
    private ImageView mIvRight;
    private TextView mTextTitle;
    private ImageView mTitleBottomLine;
    private FrameLayout mTitle;
    private Button mBtnRefuse;
    private Button mBtnAgree;
    private LinearLayout mLlStatus;
    private Button mBtnStatus;
    private TextView tips;
    /**
     * Prompt text for the tips view, taken from the intent and extended in getExras; it is only
     * put on screen once refreshUI runs.
     */
    private String tipstr;
    /**
     * Id of the other user: sent as user_id in both requests and used as the private conversation
     * target in sendBackMessage.
     */
    private String targetId;
    private String companyid;
    private LinearLayout mContentlayout1;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crmapplystatus);
        initView();
        getRequestStatus();
    }

    @Override
    protected void getExras() {
        companyid = getIntent().getStringExtra("companyid");
        targetId = getIntent().getStringExtra("targetId");
        tipstr = getIntent().getStringExtra("tipstr");
        // Appends a notice that agreeing gives the other side your mobile contact details, so the
        // prompt always ends with this warning.
        tipstr += "\n\n如同意申请，对方将获得您的手机联系方式，请知悉！";

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Registers this activity as click listener on several views, but onClick only acts on the
     * back, refuse and agree ids; clicks on the others fall through the switch with no effect.
     */
    private void initView(){
        tips = (TextView) findViewById(R.id.tips);

        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);
        mBtnRefuse = (Button) findViewById(R.id.btn_refuse);
        mBtnRefuse.setOnClickListener(this);
        mBtnAgree = (Button) findViewById(R.id.btn_agree);
        mBtnAgree.setOnClickListener(this);
        mTvTitleRight.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mLlStatus = (LinearLayout) findViewById(R.id.ll_status);
        mLlStatus.setOnClickListener(this);
        mBtnStatus = (Button) findViewById(R.id.btn_status);
        mBtnStatus.setOnClickListener(this);
        mTextTitle.setText("详情");
        // This content block is made visible only in refreshUI, after a status reply has arrived.
        mContentlayout1 = (LinearLayout)findViewById(R.id.contentlayout1);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void findView() {

    }

    @Override
    public void onClick(View v) {
        // The refuse and agree buttons send status 2 and 1, the same codes refreshUI later reads
        // back as refused and agreed.
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.btn_refuse:
                //拒绝申请
                agreeOrRefuseRequest(2);
                break;
            case R.id.btn_agree:
                //同意申请
                agreeOrRefuseRequest(1);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult json) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult json) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }
    /**
     * Looks up the current request state for this company, requester and current user. The reply
     * is parsed into a Locationstatus and handed to refreshUI; a failure only shows the server's
     * message as a toast.
     */
    private void getRequestStatus() {
        HashMap<String,String> params = new HashMap<>();
        params.put("user_id",targetId);
        params.put("company_id",companyid);
        params.put("client_id",getCurrentUser().getId());
        HttpRequest getPotential = new HttpRequest(0,"http://flow.app.example/app/company/getPotential",params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString(), Locationstatus.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(getPotential, new AbsNetWorkCallBack<Locationstatus>() {
            @Override
            public void onSuccess(HttpRequest request, Locationstatus locationstatus) {
                refreshUI(locationstatus);
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                ToastUtil.showToast(CrmApplyStatusDetail.this,result.getMsg());
            }
        });
    }

    /**
     * Picks the bottom area from the status string: "0" means still pending and shows the
     * agree/refuse row, while any other value hides that row and shows the status button. For "1"
     * the button reads agreed and for "2" refused; any other value keeps the button's existing
     * text.
     */
    private void refreshUI(Locationstatus l) {
        mContentlayout1.setVisibility(View.VISIBLE);
        tips.setText(tipstr);
        if ("0".equals(l.getStatus())) {
            mLlStatus.setVisibility(View.VISIBLE);
            mBtnStatus.setVisibility(View.GONE);
        } else {
            mLlStatus.setVisibility(View.GONE);
            mBtnStatus.setVisibility(View.VISIBLE);
            if ("1".equals(l.getStatus())) {
                mBtnStatus.setText("已同意");
            } else if ("2".equals(l.getStatus())) {
                mBtnStatus.setText("已拒绝");
            }
        }
    }
    /**
     * Sends the decision (1 agree, 2 refuse) with the same ids as getRequestStatus. Only on
     * success does it toast, notify the requester and re-query; on failure the buttons stay so the
     * user can try again.
     */
    private void agreeOrRefuseRequest(final int status){
        HashMap<String,String> params = new HashMap<>();
        params.put("user_id",targetId);
        params.put("company_id",companyid);
        params.put("client_id",getCurrentUser().getId());
        params.put("status",status+"");
        HttpRequest getContacts = new HttpRequest(0,"http://flow.app.example/app/company/addPotential",params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };
        NetWorkBuilder.get().getDataFromServer(getContacts, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object result) {
                ToastUtil.showToast(CrmApplyStatusDetail.this,status==1?"已同意成为对方的企业客户":"已拒绝成为对方的企业客户");
                // Any status other than 1 is reported as "2", so the message carries only an agree
                // or a refuse code.
                sendBackMessage(status==1?"1":"2");
                // Reloading is what hides the agree/refuse row, since refreshUI then sees a
                // non-zero status.
                getRequestStatus();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                ToastUtil.showToast(CrmApplyStatusDetail.this, result.getMsg());
            }
        });
    }

    /**
     * Builds an ApplyCustomerResultMessageContent whose extra JSON carries companyid and the agree
     * code, with a readable agreed or refused sentence as its text, and sends it to targetId in a
     * private conversation. If building the JSON throws, nothing is sent and no error is shown.
     */
    private void sendBackMessage(String status) {
        String content = "1".equals(status) ? "已同意成为你的企业客户" : "已拒绝成为你的企业客户";
        try {
            JSONObject json = new JSONObject();
            json.put("companyid",companyid);
            json.put("agree",status);
            ApplyCustomerResultMessageContent mMessageContent = ApplyCustomerResultMessageContent.obtain(content,json.toString());
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, mMessageContent, content, null, null);
        }catch (JSONException e){

        }
    }
}
