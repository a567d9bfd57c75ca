/*
 * Shows one of two agreement pages in a web view, chosen by the isReplenish extra, and on the
 * usage-agreement page lets the user accept it through a server request. getExras copies the
 * launch extras into fields, onCreate uses isReplenish to set the title, the accept button's
 * visibility and the page, and the accept button sends request 496, whose progress dialog and
 * result are handled by the callBeforeDataBack, callAfterDataBack and callBackForServerData trio.
 * On success the preference "isAgreeDingDiskProtocol" becomes "1" and the screen either just
 * closes or forwards to the work store or the disk details screen, passing on what it was given.
 * On a nonzero errcode the preference becomes "0" and a message is shown.
 */
package org.lanvavo.dingwork.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.WorkStoreActivity;
import org.lanvavo.dingwork.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingwork.view.ProgressWebView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * @description: 订盘协议详情
 */
public class DingCloudDiskProtocolActivity extends BaseActivity {

    private TextView title;
    private ImageButton left;
    private Button right;
    private ProgressWebView webview;
    private Button useBt;
    /**
     * goAll picks WorkStoreActivity over DingCloudDiskDetailsActivity after acceptance,
     * fromSelectOrUpload makes both acceptance and back simply close this screen, and isReplenish
     * switches to the supplement page with the accept button hidden; each defaults to false when
     * its extra is absent.
     */
    boolean goAll,isMineDisk,fromSelectOrUpload,isReplenish;
    /**
     * These counts and the mlast strings below are not used on this screen except to be copied
     * unchanged into the WorkStoreActivity intent when goAll is set; missing extras arrive as 0 or
     * null.
     */
    private int mnote_num;
    private int mtask_num;
    private int mapprove_num;
    private int mreport_num;
    private int mokr_num;
    private int mgg_num;
    private int mvote_num;
    private String mlast_note_str;
    private String mlast_task_str;
    private String mlast_approve_str;
    private String mlast_report_str;
    private String mlast_okr_str;
    private String mlast_vote_str;
    private String mlast_gg_str;
    /**
     * Disk fields read from the extras; only diskId, diskName, adminFlag and diskType are
     * forwarded to the details screen, while the others are replaced there by fixed values.
     */
    String expiration;
    String end_data;
    String diskId;
   String folderId;
    String diskName;
    String diskType;
    String adminFlag;
    long capacity;
    long used;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the views and isReplenish used on the
        // following lines are not assigned anywhere in this method, so findView and getExras must
        // have filled them by the time super.onCreate returns.
        setContentView(R.layout.activity_ding_cloud_disk_protocol);
        super.onCreate(savedInstanceState);
        left.setImageResource(R.drawable.bg_button_arrow);
        // In supplement mode the accept button is hidden, so no acceptance request can be sent
        // from that page.
        if (isReplenish){
            title.setText("扩容补充协议");
            useBt.setVisibility(View.GONE);
            webview.loadUrl("http://site.example/dingdinghtml/academy/dingPanSupplement.html");
        }else {
            title.setText("盯盘使用协议");
            useBt.setVisibility(View.VISIBLE);
            webview.loadUrl("http://site.example/dingdinghtml/academy/dingPanAgreement.html");
        }


    }

    @Override
    protected boolean onKeyBack() {
        // Only a screen opened from file selection or upload is notified, with an EventBusBean
        // carrying "6", before this screen closes; returning true marks the key as handled. The
        // title's back arrow calls this same method, so both routes behave alike.
        if (fromSelectOrUpload) {
            EventBus.getDefault().post(new EventBusBean("6"));
        }
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        webview = findViewById(R.id.webview);
        useBt = findViewById(R.id.useBt);
    }

    @Override
    protected void getExras() {
        goAll = mIntent.getBooleanExtra("goAll", false);

        mnote_num = getIntent().getIntExtra("mnote_num", 0);
        mtask_num = getIntent().getIntExtra("mtask_num", 0);
        mapprove_num = getIntent().getIntExtra("mapprove_num", 0);
        mreport_num = getIntent().getIntExtra("mreport_num", 0);
        mokr_num = getIntent().getIntExtra("mokr_num", 0);
        mgg_num = getIntent().getIntExtra("mgg_num", 0);
        mvote_num = getIntent().getIntExtra("mvote_num", 0);
        mlast_note_str = getIntent().getStringExtra("mlast_note_str");
        mlast_task_str = getIntent().getStringExtra("mlast_task_str");
        mlast_approve_str = getIntent().getStringExtra("mlast_approve_str");
        mlast_report_str = getIntent().getStringExtra("mlast_report_str");
        mlast_okr_str = getIntent().getStringExtra("mlast_okr_str");
        mlast_vote_str = getIntent().getStringExtra("mlast_vote_str");
        mlast_gg_str = getIntent().getStringExtra("mlast_gg_str");


        diskName = mIntent.getStringExtra("diskName");
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
        expiration = mIntent.getStringExtra("expiration");
        end_data = mIntent.getStringExtra("end_data");
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        adminFlag = mIntent.getStringExtra("adminFlag");
        isMineDisk=mIntent.getBooleanExtra("isMineDisk", false);
        fromSelectOrUpload = mIntent.getBooleanExtra("fromSelectOrUpload", false);
        isReplenish = mIntent.getBooleanExtra("isReplenish", false);

    }

    @Override
    protected void setListener() {

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });
        // The title's right button has no role on this screen and is hidden.
        right.setVisibility(View.GONE);

        useBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeDingProtocol();
            }
        });

    }

    /**
     * 同意盯盘协议
     */
    private void agreeDingProtocol() {
        // Only the current user's id is sent; the request id 496 is what routes the progress and
        // result callbacks below to this call.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        getDataFromServer(new HttpRequest(496, "https://files.example//app/agreement/consentAgreement", map) {

            @Override
            public BaseResult parse(JSONObject json) throws DataParseException {
                // The parsed BaseResult is not inspected here; callBackForServerData reads the
                // outcome from the raw response text instead.
                return new BaseResult(json);
            }

        });

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 496:
                // The dialog shown for request 496 is dismissed in callAfterDataBack for the same
                // id.
                showProgressDialog("正在进入盯盘");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {

            case 496:
                cancelProgressDialog();
                break;

        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        try {
            JSONObject jsonObject = null;

            switch (request.getId()) {
                case 496:
                    jsonObject = new JSONObject(data);
                    // getInt throws JSONException when errcode is missing, which the catch below
                    // only logs, so the screen stays open with no message and the preference
                    // unchanged.
                    if (jsonObject.getInt("errcode") == 0) {//同意成功

                        // A later failed attempt overwrites this flag with "0", so it reflects the
                        // most recent server answer.
                        PreferenceUtil.putString2(DingCloudDiskProtocolActivity.this, "isAgreeDingDiskProtocol", "1");

                        // fromSelectOrUpload is checked before goAll, so a screen reached from
                        // selection or upload just closes, and unlike the back path no event is
                        // posted.
                        if (fromSelectOrUpload){//从选择文件过来的或者是从上传过来的
                            finish();
                        }else {
                            if (goAll) {
                                // Example: goAll true and fromSelectOrUpload false forward all
                                // seven counts and seven strings, then finish this screen so back
                                // does not return to the agreement.
                                Intent intent = new Intent(this, WorkStoreActivity.class);
                                intent.putExtra("mnote_num", mnote_num);
                                intent.putExtra("mtask_num", mtask_num);
                                intent.putExtra("mapprove_num", mapprove_num);
                                intent.putExtra("mreport_num", mreport_num);
                                intent.putExtra("mokr_num", mokr_num);
                                intent.putExtra("mgg_num", mgg_num);
                                intent.putExtra("mvote_num", mvote_num);
                                intent.putExtra("mlast_note_str", mlast_note_str);
                                intent.putExtra("mlast_task_str", mlast_task_str);
                                intent.putExtra("mlast_approve_str", mlast_approve_str);
                                intent.putExtra("mlast_report_str", mlast_report_str);
                                intent.putExtra("mlast_okr_str", mlast_okr_str);
                                intent.putExtra("mlast_vote_str", mlast_vote_str);
                                intent.putExtra("mlast_gg_str", mlast_gg_str);
                                startActivity(intent);
                                finish();

                            } else {
                                Intent intent = new Intent(this, DingCloudDiskDetailsActivity.class);
                                // The details screen is opened on folder "0" with zero capacity
                                // and used, empty expiration and end_data and isMineDisk false,
                                // whatever those extras held here.
                                intent.putExtra("capacity", 0);
                                intent.putExtra("used", 0);
                                intent.putExtra("expiration", "");
                                intent.putExtra("end_data", "");
                                intent.putExtra("diskId", diskId);
                                intent.putExtra("diskName", diskName);
                                intent.putExtra("folderId", "0");
                                intent.putExtra("adminFlag", adminFlag);
                                intent.putExtra("diskType", diskType);
                                intent.putExtra("isMineDisk", false);

                                startActivity(intent);
                                finish();


                            }
                        }

                    } else {
                        PreferenceUtil.putString2(DingCloudDiskProtocolActivity.this, "isAgreeDingDiskProtocol", "0");

                        // The server's msg is shown when the key exists and is not JSON null,
                        // otherwise the fixed retry text.
                        ToastUtil.showToast(this, !jsonObject.isNull("msg") ? jsonObject.getString("msg") : "同意协议失败，请重试");
                    }


                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }
}
