/*
 * Shows the state of a location-sharing request for one group and lets the user answer it.
 * onCreate binds the views and then asks the server for the request status, and refreshUI chooses
 * which panel and buttons to show from that result. Tapping agree or refuse posts the choice with
 * the current user id and groupId. On success the code starts LocationUploadService only for an
 * agreement, shows a toast, sends a private RongIM reply to targetId and reloads the status so the
 * screen shows the handled state. groupId, targetId and userName come from intent extras and are
 * shared by the requests and the reply message.
 */
package org.lanvavo.dingwork.stuffLocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.dingwork.stuffLocation.entity.GroupMessage;
import org.lanvavo.dingwork.stuffLocation.entity.Locationstatus;
import org.lanvavo.dingwork.stuffLocation.service.LocationUploadService;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 位置请求详情
 */
public class LocationStatusDetail extends BaseActivity implements View.OnClickListener {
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
    private LinearLayout mContentlayout1;

    /**
     * Set from the groupId extra in getExras and sent as group_id in both server requests; it also
     * goes into the reply payload. It is null if the extra is missing.
     */
    private String groupId;
    /**
     * Id of the private conversation that receives the reply in sendBackMessage.
     */
    private String targetId;
    /**
     * Joined into the result toast, so a missing extra shows as the text null.
     */
    private String userName; //用户名称
    /**
     * Shown instead of mContentlayout1 only when the server reports is_exit as 0.
     */
    private LinearLayout mContentlayout2;
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationstatus);
        // initView must run before the status request, because refreshUI writes to the layouts
        // that initView looks up.
        initView();
        getLocationRequestStatus();
    }

    @Override
    protected void findView() {

    }


    @Override
    protected void getExras() {
        // Extra keys are case-sensitive: username is all lower case, while groupId and targetId
        // are camel case.
        groupId = getIntent().getStringExtra("groupId");
        userName = getIntent().getStringExtra("username");
        targetId = getIntent().getStringExtra("targetId");
    }

    /**
     * 控件找寻
     */
    private void initView() {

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
        // onClick has no case for these four views, so taps on them reach the default branch and
        // do nothing.
        mTvTitleRight.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mLlStatus = (LinearLayout) findViewById(R.id.ll_status);
        mLlStatus.setOnClickListener(this);
        mBtnStatus = (Button) findViewById(R.id.btn_status);
        mBtnStatus.setOnClickListener(this);
        mTextTitle.setText("详情");
        mContentlayout1 = (LinearLayout) findViewById(R.id.contentlayout1);
        mContentlayout2 = (LinearLayout) findViewById(R.id.contentlayout2);

    }


    @Override
    protected void setListener() {

    }

    /*按钮监听*/
    @Override
    public void onClick(View v) {
        // Refuse sends status 2 and agree sends 1, which match the server's status codes noted in
        // refreshUI.
        switch (v.getId()) {
            // 返回键
            case R.id.button_title_left:
                finish();
                break;
            case R.id.btn_refuse:
                // 拒绝
                agreeOrRefuseLocationRequest(2);
                break;
            case R.id.btn_agree:
                // 同意
                agreeOrRefuseLocationRequest(1);
                break;
            default:
                break;
        }
    }

    /*获取位置共享请求状态*/
    private void getLocationRequestStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);
        // The response is parsed through BaseResult_New into a Locationstatus, so the success
        // callback receives it already typed.
        HttpRequest request = new HttpRequest(0, "https://location.api.example/app/message/getStatus", map) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return BaseResult_New.fromJsonObject(json.toString(), Locationstatus.class);
            }
        };
        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack<Locationstatus>() {


            @Override
            public void onSuccess(HttpRequest request, Locationstatus locationstatus) {
                // Each successful load, including the reload after an answer, redraws the screen
                // from the latest server state.
                refreshUI(locationstatus);
            }


            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult) {
                // On failure the server's message is shown and the layouts keep their current
                // visibility.
                ToastUtil.showToast(LocationStatusDetail.this, baseResult.getMsg());

            }
        });
    }

    /*刷新界面*/
    private void refreshUI(Locationstatus locationstatus) {
        // Only the exact strings 1 and 0 are handled, so any other is_exit value leaves both
        // content layouts as they were. Example: is_exit 1 with status 2 hides the agree/refuse
        // row and shows the status button reading 已拒绝.
        if ("1".equals(locationstatus.getIs_exit())) {
            mContentlayout1.setVisibility(View.VISIBLE);
            mContentlayout2.setVisibility(View.GONE);
            if ("0".equals(locationstatus.getStatus())) {// 未处理       status  0未处理 1已同意 2已拒绝
                mLlStatus.setVisibility(View.VISIBLE);
                mBtnStatus.setVisibility(View.GONE);
            } else {// 已处理
                mLlStatus.setVisibility(View.GONE);
                mBtnStatus.setVisibility(View.VISIBLE);
                // For a status other than 0, 1 or 2, mBtnStatus is still shown but keeps whatever
                // text it already had.
                if ("1".equals(locationstatus.getStatus())) {  // 同意
                    mBtnStatus.setText("已同意");
                } else if ("2".equals(locationstatus.getStatus())) {  // 拒绝
                    mBtnStatus.setText("已拒绝");
                }
            }
        } else if ("0".equals(locationstatus.getIs_exit())) {// 群不存在
            mContentlayout1.setVisibility(View.GONE);
            mContentlayout2.setVisibility(View.VISIBLE);
        }


    }

    /*拒绝同意*/
    private void agreeOrRefuseLocationRequest(final int status) {
        // status is final so the anonymous callback below can still read it after the request
        // returns.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("group_id", groupId);
        // The int becomes text by concatenation, so agree sends "1" and refuse sends "2".
        map.put("status", status + "");  // status   0未处理1同意  2拒绝

        HttpRequest request = new HttpRequest(0, "https://location.api.example/app/message/agree", map) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                // This response is parsed without an entity class, so success only signals that
                // the server accepted the answer; the returned object is not read.
                return BaseResult_New.fromJsonObject(json.toString());
            }
        };
        NetWorkBuilder.get().getDataFromServer(request, new AbsNetWorkCallBack() {


            @Override
            public void onSuccess(HttpRequest request, Object object) {

                // The upload service starts only after an agreement; a refusal starts nothing.
                if (status == 1) {
                    Intent intent = new Intent(LocationStatusDetail.this, LocationUploadService.class);
                    startService(intent);
                }
                // Example: refusing for a userName of A shows 已拒绝A获取你的位置信息.
                ToastUtil.showToast(LocationStatusDetail.this, status == 1 ? "已同意" + userName + "获取你的位置信息" : "已拒绝" + userName + "获取你的位置信息");
                // The flag is true only for agreement, and it selects the 已同意 wording in the
                // reply.
                sendBackMessage(status == 1);

                // Reloading here lets refreshUI replace the agree/refuse row with the
                // handled-status button, since the server should now report status 1 or 2.
                getLocationRequestStatus();
            }


            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult) {
                ToastUtil.showToast(LocationStatusDetail.this, baseResult.getMsg());

            }
        });
    }

    /*回调*/
    private void sendBackMessage(boolean is_agree0r_refuse) {
        // The message text fills the location_Requestback string resource with 已同意 or 已拒绝. The
        // second argument is a JSON built by GroupMessage.toJson from groupId.
        LocationMessageContent locationMessageContent = LocationMessageContent.obtain(getResources().getString(R.string.location_Requestback, is_agree0r_refuse ? "已同意" : "已拒绝"), GroupMessage.toJson(groupId, "", "Y"));
        // The reply is sent as a private conversation message to targetId, with location_Request
        // as the push text. Both send callbacks are empty, so the user sees no sign of whether the
        // send worked.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, locationMessageContent,
                getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer integer) {

                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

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
