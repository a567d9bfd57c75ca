/*
 * Shows a company's profile in a parent/child linking flow, in one of two modes chosen by the
 * isStartApply extra. In start mode, the relation extra decides whether the action button is
 * blocked, and a tap forwards the ids and the fetched company name to
 * AddParentCompanyVerifyActivity. In review mode, the status and origin extras set the button and
 * source texts, and a pending application can be approved with request 520. That request
 * broadcasts the new status locally and then closes the screen. In both modes getCompanyInfo loads
 * the profile into applyCompanyInfo, and refreshUi fills the views from it.
 */
package org.lanvavo.dingwork.parent_son_company.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.parent_son_company.entity.ApplyCompanyInfo;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * 申请信息
 */

public class ApplyCompanyInfoActivity extends BaseCompatActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private TextView text_title;
    private ImageView title_bottom_line;
    private ImageView userimg;
    private ImageView authimg;
    private ImageView flag_company;
    private TextView username;
    private LinearLayout namelay;
    private TextView userid;
    private ImageView line1;
    private TextView userlocation;
    private LinearLayout useridlay;
    private RelativeLayout infolay;
    private ImageView qrcode;
    private LinearLayout topView;
    private TextView fuJiaXinXiTv;
    private LinearLayout applyMessageLl;
    private TextView souceTv;
    private RelativeLayout sourceRl;
    private TextView stateTv;
    private TextView faRenNameTv;
    private RelativeLayout faRenRl;
    private TextView guiMoTv;
    private TextView hangYeTv;
    private TextView agreeAdd;
    private View shadeView;

    /**
     * These are review-mode extras. companyid is the node queried for the profile, status is
     * compared against pending, approved and rejected, and applyId identifies the application that
     * agree approves.
     */
    String companyid;
    String content;
    String status;   //状态
    String applyId;
    /**
     * getExras defaults this to 0 when the extra is absent, and 0 hides the source row in
     * onCreate.
     */
    int origin;   //来源  1 搜索  2 扫一扫  3  创建  4  历史添加  5  附近企业
    int addchild; //1 申请添加子公司   0 申请添加母公司
    /**
     * getExras defaults this to false, so an intent without the extra opens in review mode.
     */
    boolean isStartApply = false; //是否是发起申请
    String myCompanyId;
    String myCompanyName;
    String fromstr; //申请从哪里发起的，扫一扫，创建公司，附近企业，历史添加，搜索
    String targetCompanyId;
    String targetCompanyName;
    /**
     * The value "mother" or "child" marks an existing link. Any other value, including null, lets
     * a new application start.
     */
    String relation; //已存在关系

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_company_info);
        // The views and extras are used directly after setContentView, so they must already be
        // bound and read by then.
        title_bottom_line.setVisibility(View.GONE);

        // An existing relation queries with from_id (getCompanyInfo(true)) and shows shadeView,
        // which makes onClick ignore the button. Otherwise from_id is omitted and the button stays
        // active.
        if (isStartApply) {
            if("mother".equals(relation)){
                agreeAdd.setText("已添加为母公司");
                shadeView.setVisibility(View.VISIBLE);
                getCompanyInfo(true);
            }else if("child".equals(relation)){
                agreeAdd.setText("已添加为子公司");
                shadeView.setVisibility(View.VISIBLE);
                getCompanyInfo(true);
            }else {
                agreeAdd.setText("添加为子/母公司");
                shadeView.setVisibility(View.GONE);
                getCompanyInfo(false);
            }


            // fromstr is shown as-is as the source label. Empty or null hides the source row.
            if(TextUtils.isEmpty(fromstr)){
                sourceRl.setVisibility(View.GONE);
            }else {
                souceTv.setText(fromstr);
            }
        } else {
            // The message from the extra is shown at once. refreshUi overwrites the message views
            // only in start mode, so this text stays.
            fuJiaXinXiTv.setText(content);

            // Only pending leaves the button active. For approved, addchild 1 shows 已添加为母公司 and
            // any other value shows 已添加为子公司, the same mapping as the 520 success path. Any other
            // status changes neither the text nor the shade here.
            if ("pending".equals(status)) {
                agreeAdd.setText("同意添加");
                shadeView.setVisibility(View.GONE);
            } else if ("approved".equals(status)) {
                if (1 == addchild) {
                    agreeAdd.setText("已添加为母公司");
                } else {
                    agreeAdd.setText("已添加为子公司");
                }
                shadeView.setVisibility(View.VISIBLE);
            } else if ("rejected".equals(status)) {
                agreeAdd.setText("已拒绝");
                shadeView.setVisibility(View.VISIBLE);

            }


            // Maps the numeric origin back to the labels AddParentCompanyVerifyActivity sends as
            // codes 1 to 5. A 0 from a missing extra, or any other value, hides the source row.
            if (1 == origin) {
                souceTv.setText("搜索");
            } else if (2 == origin) {
                souceTv.setText("扫一扫");
            } else if (3 == origin) {
                souceTv.setText("创建");
            } else if (4 == origin) {
                souceTv.setText("历史添加");
            } else if (5 == origin) {
                souceTv.setText("附近企业");
            } else {
                sourceRl.setVisibility(View.GONE);
            }

            getCompanyInfo(false);
        }


    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        userimg = (ImageView) findViewById(R.id.userimg);
        authimg = (ImageView) findViewById(R.id.authimg);
        flag_company = (ImageView) findViewById(R.id.flag_company);
        username = (TextView) findViewById(R.id.username);
        namelay = (LinearLayout) findViewById(R.id.namelay);
        userid = (TextView) findViewById(R.id.userid);
        line1 = (ImageView) findViewById(R.id.line1);
        userlocation = (TextView) findViewById(R.id.userlocation);
        useridlay = (LinearLayout) findViewById(R.id.useridlay);
        infolay = (RelativeLayout) findViewById(R.id.infolay);
        qrcode = (ImageView) findViewById(R.id.qrcode);
        topView = (LinearLayout) findViewById(R.id.topView);
        fuJiaXinXiTv = (TextView) findViewById(R.id.fuJiaXinXiTv);
        applyMessageLl = (LinearLayout) findViewById(R.id.applyMessageLl);
        souceTv = (TextView) findViewById(R.id.souceTv);
        sourceRl = (RelativeLayout) findViewById(R.id.sourceRl);
        stateTv = (TextView) findViewById(R.id.stateTv);
        faRenNameTv = (TextView) findViewById(R.id.faRenNameTv);
        faRenRl = (RelativeLayout) findViewById(R.id.faRenRl);
        guiMoTv = (TextView) findViewById(R.id.guiMoTv);
        hangYeTv = (TextView) findViewById(R.id.hangYeTv);
        agreeAdd = (TextView) findViewById(R.id.agreeAdd);
        shadeView = findViewById(R.id.shadeView);


    }

    @Override
    protected void getExras() {
        companyid = mIntent.getStringExtra("companyid");
        content = mIntent.getStringExtra("content");
        status = mIntent.getStringExtra("status");
        applyId = mIntent.getStringExtra("applyId");
        origin = mIntent.getIntExtra("origin", 0);
        addchild = mIntent.getIntExtra("addchild", 0);
        isStartApply = mIntent.getBooleanExtra("isStartApply", false);
        myCompanyId = mIntent.getStringExtra("myCompanyId");
        myCompanyName = mIntent.getStringExtra("myCompanyName");
        fromstr = mIntent.getStringExtra("fromstr");
        targetCompanyId = mIntent.getStringExtra("targetCompanyId");
        targetCompanyName = mIntent.getStringExtra("targetCompanyName");
        relation = mIntent.getStringExtra("relation");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        agreeAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left: {
                finish();
                break;
            }
            // In start mode a tap is refused with a toast until the profile has loaded. The target
            // name passed on is taken from applyCompanyInfo, not from the targetCompanyName extra.
            // A visible shadeView marks an existing relation and also blocks the tap.
            case R.id.agreeAdd: {//同意添加
                if (isStartApply) {
                    if (applyCompanyInfo == null) {
                        ToastUtil.showToast(mContext, "正在获取数据，请稍后再试");
                        return;
                    }
                    if (shadeView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    Intent intent = new Intent(mContext, AddParentCompanyVerifyActivity.class);
                    intent.putExtra("myCompanyId", myCompanyId);
                    intent.putExtra("myCompanyName", myCompanyName);
                    intent.putExtra("targetCompanyId", targetCompanyId);
                    intent.putExtra("targetCompanyName", applyCompanyInfo.getFullname());
                    intent.putExtra("fromstr", fromstr);
                    startActivity(intent);
                } else {
                    // In review mode a visible shade marks an application that is already decided.
                    // Only pending calls agree; approved and rejected do nothing.
                    if (shadeView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if ("pending".equals(status)) {
                        agree();
                    } else if ("approved".equals(status)) {

                    } else if ("rejected".equals(status)) {

                    }
                }
                break;
            }
        }
    }

    /*********************************************   网络请求     ********************************************************/

    private void agree() {
        // Request id 520 links this call to callBackForServerSucess. The only parameter is
        // applyId. The response is parsed as a GResult of NearGroup, but the success path reads
        // nothing from it.
        String url = addCompanyWebService("applications/approve");

        HashMap<String, String> map = new HashMap<>();
        map.put("id", applyId);

        HttpRequest request = new HttpRequest(520, url, map) {
            @Override
            public Object parse(JSONObject data) throws DataParseException {
                return new GResult<NearGroup>(data) {
                    @Override
                    public NearGroup parse(JSONObject data) throws DataParseException {
                        return new NearGroup(data);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }


    /**
     * 获取申请的企业信息
     *
     * @param isParent 是否附带本企业 id 查询
     */
    private void getCompanyInfo(boolean isParent) {
        // node_id is targetCompanyId in start mode and companyid in review mode. from_id is added
        // only when isParent is true, which onCreate passes only for an existing mother or child
        // relation. This request uses an inline HttpCallback, so its progress dialog and error
        // toast are handled here rather than in the activity callbacks.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        if (isStartApply) {
            map.put("node_id", targetCompanyId);
        } else {
            map.put("node_id", companyid);
        }
        if (isParent) {
            map.put("from_id", myCompanyId);
        }

        getDataFromServer("https://newcompany.service.example/app/index/companyStatus", map, new HttpCallback() {
            @Override
            public Object parse(JSONObject data) throws DataParseException {
                return new NewResult<>(data, ApplyCompanyInfo.class);
            }


            @Override
            public void onSuccess(HttpRequest request, NetResponse result) {
                // Null data leaves the views as they were and applyCompanyInfo null, so start-mode
                // taps keep showing the wait toast.
                applyCompanyInfo = (ApplyCompanyInfo) ((NewResult) result).getData();
                if (applyCompanyInfo != null) {
                    refreshUi();
                }
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse response) {
                ToastUtil.showToast(mContext, response.getMsg());
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onBefore() {
                ApplyCompanyInfoActivity.this.showProgressDialog("正在获取数据");
            }

            @Override
            public void onAfter() {
                ApplyCompanyInfoActivity.this.cancelProgressDialog();
            }
        });

    }


    /**
     * Stays null until getCompanyInfo returns data. onClick uses it as the loaded flag.
     */
    private ApplyCompanyInfo applyCompanyInfo;

    /**
     * 刷新UI
     */
    private void refreshUi() {
        // The default company avatar is used both as the placeholder while loading and as the
        // image on error.
        GlideApp.with(DingdingApplication.getmAppContext()).load(applyCompanyInfo.getAvatarThumb())
                .placeholder(R.drawable.default_company_avatar).error(R.drawable.default_company_avatar).into(userimg);
        username.setText(applyCompanyInfo.getFullname());
        userid.setText("ID: " + applyCompanyInfo.getCode());
        // An empty location hides both the divider and the location text. The else branch sets
        // both back to visible explicitly.
        if (TextUtils.isEmpty(applyCompanyInfo.getLocation())) {
            line1.setVisibility(View.GONE);
            userlocation.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.VISIBLE);
            userlocation.setVisibility(View.VISIBLE);
            userlocation.setText(applyCompanyInfo.getLocation());
        }


        // Only authentication state "3" counts as verified and reveals the legal-person row. Any
        // other value, including null, shows 未认证 (not verified) and hides the row.
        if ("3".equals(applyCompanyInfo.getAuthenticationState())) {
            stateTv.setText("已认证");
            faRenRl.setVisibility(View.VISIBLE);
            faRenNameTv.setText(applyCompanyInfo.getLegalPerson());
        } else {
            stateTv.setText("未认证");
            faRenRl.setVisibility(View.GONE);
        }

        String peopleSize = applyCompanyInfo.getPeopleSize();
        // A value rejected by isNull, or one already equal to 未知 (unknown), is shown as 未知.
        if (isNull(peopleSize) || "未知".equals(peopleSize)) {
            guiMoTv.setText("未知");
        } else
            guiMoTv.setText(peopleSize);
        hangYeTv.setText(applyCompanyInfo.getOneIndustry());

        // The applicant message is taken from the server only in start mode. An empty message
        // hides the whole message block.
        if (isStartApply) {
            if (TextUtils.isEmpty(applyCompanyInfo.getAppplica_message())) {
                applyMessageLl.setVisibility(View.GONE);
            } else
                fuJiaXinXiTv.setText(applyCompanyInfo.getAppplica_message());
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 520: { //同意添加
                // status is updated so the approval is reflected in this activity's state. The
                // local broadcast on action org.lanvavo.dingwork.status carries applyId and the
                // new status to any receiver registered for that action, and the screen finishes
                // 500 ms later.
                status = "approved";
                if (1 == addchild) {
                    agreeAdd.setText("已添加为母公司");
                } else {
                    agreeAdd.setText("已添加为子公司");
                }
                shadeView.setVisibility(View.VISIBLE);

                Intent intent = new Intent("org.lanvavo.dingwork.status");
                intent.putExtra("applyId", applyId);
                intent.putExtra("status", status);
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);

                agreeAdd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
                break;
            }
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 520: {

                break;
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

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
