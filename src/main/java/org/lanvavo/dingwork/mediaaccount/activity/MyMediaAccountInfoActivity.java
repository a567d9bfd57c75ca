/*
 * Shows and edits the profile of a self-media account: the user's own, or a company's when the
 * isBusinessMedia extra is true. On create it fills the name, brief, address and avatar rows from
 * saved state, then requests fresh data from the company-center or user-center endpoint. For
 * personal accounts it also checks authentication over HTTP, while company accounts read their
 * authentication state from the local group table in onResume. Name, brief and certification edits
 * open MyMediaAccountEditActivity and are applied here when a local broadcast with a matching edit
 * action arrives. The avatar passes through a photo picker (request 100), a system crop (request
 * 3), an OSS upload and a save of the object key; the address comes from a DistrictPicker and is
 * saved as soon as it is picked.
 */
package org.lanvavo.dingwork.mediaaccount.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.commonview.pictimeview.DistrictPicker;
import com.brirobex.photo.PhotosActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AuthenticationActivity;
import org.lanvavo.dingwork.authentication.activity.AuthenticationResultActivity;
import org.lanvavo.dingwork.authentication.activity.AuthenticationTipsActivity;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.mediaaccount.entity.Event;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaCompanyInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.util.CropImgFor11Util;
import org.lanvavo.dingwork.util.FileUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.ToastUtil;

/**
 * 自媒体号  编辑资料
 * 已经合并企业头像和信息的编辑
 */
public class MyMediaAccountInfoActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Title bar views; the right button is hidden in onCreate but still gets this activity as its
     * click listener.
     */
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;

    /**
     * The avatar image, plus a frame with a coloured oval and a text label that imgLoadFailed
     * fills in; addHeadPic always hides the frame and shows the image.
     */
    private ImageView mediaAccountAvatarIv;
    private ImageView mediaAccountAvatarBgIv;
    private TextView mediaAccountAvatarTv;
    private FrameLayout mediaAccountAvatarFl;

    private RelativeLayout mediaAccountAvatarRv;
    private TextView mediaAccountNameTv;
    private RelativeLayout mediaAccountNameRl;
    private TextView mediaAccountBriefTv;
    private RelativeLayout mediaAccountBriefRl;
    private TextView mediaAccountCertificationTv;
    /**
     * The authentication label text depends on the account type ("企业认证" or "实名认证"), and the icon
     * next to it shows the authentication status.
     */
    private TextView mediaAccountRenzhengTv;
    private ImageView mediaAccountRenzhengIv;
    /**
     * Shown while the authentication icon offers an action, and hidden once the status is complete
     * (group state 3, or code 0 from the check request).
     */
    private ImageView temp4;
    private RelativeLayout mediaAccountCertificationRl;
    private TextView mediaAccountAddressTv;
    private RelativeLayout mediaAccountAddressRl;

    /**
     * Registered in onCreate with the three edit actions and unregistered in onDestroy, so edits
     * are only applied while this activity exists.
     */
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;
    /**
     * 拍照、裁剪 变量
     */
    private final int PIC_SEL_REQUEST_CODE = 100;
    /**
     * Local path of the cropped avatar image. Below API 30, getTempFile sets it just before the
     * crop starts, and onActivityResult may move it to a copy. An empty value means no local image
     * is pending.
     */
    private String tempPath = "";
    /**
     * 个人消息是否有改动。
     */
    private boolean isPersonInfoChange = false;

    /**
     * Taken from the current user in onCreate; imgLoadFailed uses its last character to pick a
     * background.
     */
    private String userId = "";
    /**
     * Becomes true only after a crop result is accepted, and gates whether tempPath goes into the
     * saved instance state.
     */
    private boolean imgFlag = false;
    /**
     * Remote avatar value from the server, or from saved state; it is displayed only when no local
     * tempPath image is pending.
     */
    private String avatar = "";
    private String name = "";
    private String brief = "";
    private String certification = "";
    private String address = "";
    /**
     * Last personal profile returned by the user-center request; null until that request succeeds.
     */
    MediaPersonalInfo mediaPersonalInfo;
    String selectedProvice = "";
    /**
     * Picker codes stay 0 until the user picks a district, so the first picker opens without a
     * preselection. Server loads fill only the names, not these codes.
     */
    Integer selectedProviceCode = 0;
    String selectedCity = "";
    Integer selectedCityCode = 0;
    String selectedArea = "";
    Integer selectedAreaCode = 0;
    /**
     * Sent to the edit activity with every edit request. It comes from the personal profile and is
     * forced to "1" after a certification edit broadcast.
     */
    String fillApprove = "";
    /**
     * Read from the launching intent in getExras and false when the extra is absent. It decides
     * the endpoints, the extra company_id parameter and which authentication flow runs.
     */
    boolean isBusinessMedia = false;
    /**
     * Company id used to pick the matching entry from the company list, to query the local group
     * table, and as company_id on saves.
     */
    String businessId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and text_title and isBusinessMedia are read
        // right after it. That code therefore relies on findView and getExras having already run
        // by the time super.onCreate returns.
        setContentView(R.layout.activity_my_mediaaccount_info);
        super.onCreate(savedInstanceState);

        text_title.setText("编辑资料");
        button_title_right.setVisibility(View.INVISIBLE);

        userId = getCurrentUser().getId();

        // After recreation, the last known values are restored so the rows show something before
        // the network reload replaces them.
        if (savedInstanceState != null) {
            avatar = savedInstanceState.getString("avatar");
            name = savedInstanceState.getString("name");
            brief = savedInstanceState.getString("brief");
            certification = savedInstanceState.getString("certification");
            address = savedInstanceState.getString("address");

            tempPath = savedInstanceState.getString("tempPath");
        }

        if (!isNull(name)) {
            mediaAccountNameTv.setText(name);
        }
        if (!isNull(brief)) {
            mediaAccountBriefTv.setText(brief);
        } else {
            mediaAccountBriefTv.setText("暂无简介");
        }

        if (!isNull(address)) {
            mediaAccountAddressTv.setText(address);
        } else {
            mediaAccountAddressTv.setText("暂无位置");
        }

        // A pending local crop wins over the server avatar. The path is wrapped with the image
        // loader's file scheme, so "/x/a.jpg" becomes a file URI the loader can display.
        if (!isNull(tempPath)) {
            addHeadPic(ImageDownloader.Scheme.FILE.wrap(tempPath));
        } else if (!isNull(avatar)) {
            addHeadPic(avatar);
        }
        // Company accounts get their data and authentication icon from getMediaaccount and
        // onResume. Personal accounts use checkAuthentication (request 452) and initHeadData
        // (request 439).
        if (isBusinessMedia) {
            mediaAccountRenzhengTv.setText("企业认证");
            getMediaaccount();
        } else {
            mediaAccountRenzhengTv.setText("实名认证");
            checkAuthentication();
            initHeadData();
        }

        // One filter covers the name, brief and certification actions; handleEvent tells them
        // apart by action string.
        mFilter = new IntentFilter("org.lanvavo.dingwork.mediaaccount.edit.name");
        mFilter.addAction("org.lanvavo.dingwork.mediaaccount.edit.brief");
        mFilter.addAction("org.lanvavo.dingwork.mediaaccount.edit.certification");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        // Registered with the application context's LocalBroadcastManager, so only broadcasts sent
        // inside this app reach handleEvent.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from an authentication screen refreshes the icon from
        // the local group table. Personal accounts skip this block.
        super.onResume();
        if (isBusinessMedia) {
            // A missing group row leaves the icon and its click listener as they were.
            Group groupinfo = GroupListDBClient.get(this).select(businessId, getCurrentUser().getId());
            if (groupinfo != null) {
                // State 3 shows icon_yirenzheng and removes the prompt marker without setting a
                // click listener. Any listener set by an earlier resume stays in place.
                if (groupinfo.getAuthentication_state() == 3) {
                    temp4.setVisibility(View.INVISIBLE);
                    mediaAccountRenzhengIv.setImageResource(R.drawable.icon_yirenzheng);
                } else if (groupinfo.getAuthentication_state() == 2) {
                    temp4.setVisibility(View.VISIBLE);
                    mediaAccountRenzhengIv.setImageResource(R.drawable.icon_renzhengshibai);
                    mediaAccountRenzhengIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, AuthenticationResultActivity.class);
                            intent.putExtra("group", groupinfo);
                            intent.putExtra("state", groupinfo.getAuthentication_state());
                            intent.putExtra("entry", 2);
                            startActivity(intent);
                        }
                    });
                } else if (groupinfo.getAuthentication_state() == 1) {
                    temp4.setVisibility(View.VISIBLE);
                    mediaAccountRenzhengIv.setImageResource(R.drawable.icon_renzhenging);
                    mediaAccountRenzhengIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, AuthenticationResultActivity.class);
                            intent.putExtra("group", groupinfo);
                            intent.putExtra("state", groupinfo.getAuthentication_state());
                            intent.putExtra("entry", 2);
                            startActivity(intent);
                        }
                    });
                } else {
                    temp4.setVisibility(View.VISIBLE);
                    mediaAccountRenzhengIv.setImageResource(R.drawable.icon_woyaorenzheng);
                    mediaAccountRenzhengIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, AuthenticationTipsActivity.class);
                            intent.putExtra("group", groupinfo);
                            intent.putExtra("entry", 2);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads every company of the current user and shows only the entry whose company_id equals
     * businessId. If nothing matches, or the list is empty, the screen keeps its current values.
     */
    public void getMediaaccount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        getDataFromServer("http://flow.service.example/app/company/center", params, new HttpCallback() {
            @Override
            public Object parse(JSONObject jsonObject) throws DataParseException {
                return new NewResult<MediaAccountInfo>(jsonObject, MediaAccountInfo.class);
            }

            @Override
            public void onFailure(HttpRequest request, NetResponse netResponse) {

            }

            @Override
            public void onSuccess(HttpRequest request, NetResponse netResponse) {
                NewResult<MediaAccountInfo> result = (NewResult<MediaAccountInfo>) netResponse;
                MediaAccountInfo mediaAccountInfo = result.getData();
                // The first match fills all fields and returns, so later entries with the same id
                // are ignored.
                if (mediaAccountInfo.getCompany().size() > 0) {
                    for (int i = 0; i < mediaAccountInfo.getCompany().size(); i++) {
                        if (businessId.equals(mediaAccountInfo.getCompany().get(i).getCompany_id())) {
                            MediaCompanyInfo companyInfo = mediaAccountInfo.getCompany().get(i);
                            avatar = companyInfo.getAvatar();
                            name = companyInfo.getCompany_name();
                            brief = companyInfo.getAbstractX();
                            certification = companyInfo.getApprove();
                            selectedProvice = companyInfo.getProvince();
                            selectedCity = companyInfo.getCity();
                            selectedArea = companyInfo.getDistrict();
                            // Only when province, city and district are all empty (or null) does
                            // the address default to "北京市-北京市-朝阳区". Partial data is joined as it
                            // is, so province "浙江省" with empty city and district shows "浙江省--".
                            if (TextUtils.isEmpty(selectedProvice) && TextUtils.isEmpty(selectedCity) && TextUtils.isEmpty(selectedArea)) {
                                selectedProvice = "北京市";
                                selectedCity = "北京市";
                                selectedArea = "朝阳区";
                            }
                            address = selectedProvice + "-" + selectedCity + "-" + selectedArea;
                            if (!isNull(name)) {
                                mediaAccountNameTv.setText(name);
                            }
                            if (!isNull(brief)) {
                                mediaAccountBriefTv.setText(brief);
                            } else {
                                mediaAccountBriefTv.setText("暂无简介");
                            }
                            if (!isNull(certification)) {
                                mediaAccountCertificationTv.setText(certification);
                            }
                            if (!isNull(selectedProvice) || !isNull(selectedCity) || !isNull(selectedArea)) {
                                mediaAccountAddressTv.setText(address);
                            }
                            // The avatar is redrawn from the server value even if a local crop was
                            // shown from saved state.
                            addHeadPic(avatar);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }

            @Override
            public void onAfter() {

            }
        });
    }


    /**
     * Applies an edit made in MyMediaAccountEditActivity to both the label and the matching field.
     * Any received action counts as a change, including one with a null editText.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        isPersonInfoChange = true;
        if ("org.lanvavo.dingwork.mediaaccount.edit.name".equals(action)) {
            String text = intent.getStringExtra("editText");
            mediaAccountNameTv.setText(text);
            name = text;
        } else if ("org.lanvavo.dingwork.mediaaccount.edit.brief".equals(action)) {
            String text = intent.getStringExtra("editText");
            // An empty brief is replaced by the placeholder "暂无简介". The placeholder is stored in
            // brief too, so later saves and edit screens see that text rather than an empty
            // string.
            if (TextUtils.isEmpty(text)) {
                text = "暂无简介";
            }
            mediaAccountBriefTv.setText(text);
            brief = text;
        } else if ("org.lanvavo.dingwork.mediaaccount.edit.certification".equals(action)) {
            String text = intent.getStringExtra("editText");
            mediaAccountCertificationTv.setText(text);
            certification = text;
            // After any certification edit, fillApprove becomes "1" and is passed to later edit
            // screens.
            fillApprove = "1";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-empty values are saved; onCreate then reads absent keys back as null.
        if (!isNull(name)) {
            outState.putString("name", name);
        }
        if (!isNull(brief)) {
            outState.putString("brief", brief);
        }
        if (!isNull(certification)) {
            outState.putString("certification", certification);
        }
        if (!isNull(address)) {
            outState.putString("address", address);
        }
        if (!isNull(avatar)) {
            outState.putString("avatar", avatar);
        }
        // tempPath is saved only after a crop has been accepted (imgFlag). A path created by
        // getTempFile for a crop still in progress is not kept across recreation.
        if (imgFlag && !isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would keep the
        // destroyed activity reachable.
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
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
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    /**
     * Binds every view field. It must run before onCreate touches text_title or the rows, and
     * before setListener.
     */
    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);

        mediaAccountAvatarIv = (ImageView) findViewById(R.id.mediaAccountAvatarIv);
        mediaAccountAvatarBgIv = (ImageView) findViewById(R.id.mediaAccountAvatarBgIv);
        mediaAccountAvatarTv = (TextView) findViewById(R.id.mediaAccountAvatarTv);
        mediaAccountAvatarFl = (FrameLayout) findViewById(R.id.mediaAccountAvatarFl);

        mediaAccountAvatarRv = (RelativeLayout) findViewById(R.id.mediaAccountAvatarRv);
        mediaAccountNameTv = (TextView) findViewById(R.id.mediaAccountNameTv);
        mediaAccountNameRl = (RelativeLayout) findViewById(R.id.mediaAccountNameRl);
        mediaAccountBriefTv = (TextView) findViewById(R.id.mediaAccountBriefTv);
        mediaAccountBriefRl = (RelativeLayout) findViewById(R.id.mediaAccountBriefRl);
        mediaAccountCertificationTv = (TextView) findViewById(R.id.mediaAccountCertificationTv);
        mediaAccountRenzhengTv = (TextView) findViewById(R.id.mediaAccountRenzhengTv);
        mediaAccountRenzhengIv = (ImageView) findViewById(R.id.mediaAccountRenzhengIv);
        temp4 = (ImageView) findViewById(R.id.temp4);
        mediaAccountCertificationRl = (RelativeLayout) findViewById(R.id.mediaAccountCertificationRl);
        mediaAccountAddressTv = (TextView) findViewById(R.id.mediaAccountAddressTv);
        mediaAccountAddressRl = (RelativeLayout) findViewById(R.id.mediaAccountAddressRl);

        /**无认证功能 暂时隐藏*/
        mediaAccountCertificationTv.setVisibility(View.GONE);
    }

    @Override
    protected void getExras() {
        // A missing businessId extra leaves businessId null, not the empty default.
        isBusinessMedia = getIntent().getBooleanExtra("isBusinessMedia", false);
        businessId = getIntent().getStringExtra("businessId");
    }

    @Override
    protected void setListener() {
        // The certification row is not registered here, so its onClick case is only reached if a
        // listener is added for it.
        mediaAccountAvatarRv.setOnClickListener(MyMediaAccountInfoActivity.this);
        mediaAccountNameRl.setOnClickListener(MyMediaAccountInfoActivity.this);
        mediaAccountBriefRl.setOnClickListener(MyMediaAccountInfoActivity.this);
        mediaAccountAddressRl.setOnClickListener(MyMediaAccountInfoActivity.this);

        button_title_left.setOnClickListener(MyMediaAccountInfoActivity.this);
        button_title_right.setOnClickListener(MyMediaAccountInfoActivity.this);
    }

    @Override
    public void onClick(View v) {
        // One dispatcher for all rows. Name, brief and certification open the edit screen with
        // edit types "1", "2" and "3" and the label's current trimmed text.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.mediaAccountAvatarRv:     //编辑账号头像
                // The avatar flow ends in an upload, so it is blocked up front when there is no
                // network; the other rows are not checked here.
                if (!hasNetWork()) {
                    ToastUtil.showToast(mappContext, "无网络连接，不能编辑头像。");
                    return;
                }
                showPopupMenu();
                break;
            case R.id.mediaAccountNameRl:       //编辑账号名称
                goToEditActivity("1", mediaAccountNameTv.getText().toString().trim());
                break;
            case R.id.mediaAccountBriefRl:      //编辑账号简介
                goToEditActivity("2", mediaAccountBriefTv.getText().toString().trim());
                break;
            case R.id.mediaAccountCertificationRl:      //编辑账号认证
                goToEditActivity("3", mediaAccountCertificationTv.getText().toString().trim());
                break;
            case R.id.mediaAccountAddressRl:
                showAddressPicker();
                break;
        }
    }

    /**
     * Sends request 452, whose raw response is handled in callBackForServerData rather than in a
     * callback here.
     */
    private void checkAuthentication() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());
        getDataFromServer(new HttpRequest(452, "https://auth.service.example/aliauth/check.php", params) {
            @Override
            public BaseResult parse(JSONObject obj) throws DataParseException {
                return new BaseResult(obj);
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        // Responses are routed by request id. Id 558 only checks that the body has a "data" array
        // and discards it.
        switch (request.getId()) {
            case 558: {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getJSONArray("data");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 452: {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or null "code" stays at -1 and is treated like any other non-zero
                    // code, so the icon offers authentication. A body that is not JSON leaves the
                    // icon unchanged.
                    int code = -1;
                    if (!jsonObject.isNull("code")) {
                        code = jsonObject.getInt("code");
                    }
                    log_i("--------------------------------------code:" + code);
                    if (0 == code) {
                        mediaAccountRenzhengIv.setImageResource(R.drawable.icon_yirenzheng);
                        temp4.setVisibility(View.INVISIBLE);
                    } else {
                        temp4.setVisibility(View.VISIBLE);
                        mediaAccountRenzhengIv.setImageResource(R.drawable.icon_woyaorenzheng);
                        mediaAccountRenzhengIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens AuthenticationActivity with type "0", the only flag value
                                // used in this class.
                                gotoAuthentication(0 + "");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    private void gotoAuthentication(String flag) {
        Intent intent = new Intent(MyMediaAccountInfoActivity.this, AuthenticationActivity.class);
        intent.putExtra("type", flag);
        startActivity(intent);
    }

    /**
     * Request 439 to the user-center endpoint, parsed into MediaPersonalInfo. A null result leaves
     * every field and label as it was.
     */
    private void initHeadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(439, "http://flow.service.example/app/user/center", params) {
            @Override
            public Object parse(JSONObject jsonObject) {
                return BaseResult_New.fromJsonObject(jsonObject.toString(), MediaPersonalInfo.class);
            }
        }, new AbsNetWorkCallBack<MediaPersonalInfo>() {
            @Override
            public void onSuccess(HttpRequest request, MediaPersonalInfo result) {
                mediaPersonalInfo = result;
                if (mediaPersonalInfo == null) {
                    return;
                }
                avatar = mediaPersonalInfo.getAvatar();
                name = mediaPersonalInfo.getUserName();
                brief = mediaPersonalInfo.getAbstractX();
                certification = mediaPersonalInfo.getApprove();
                // Unlike the company path, this also refreshes fillApprove from the server,
                // overwriting a "1" set by an earlier certification broadcast.
                fillApprove = mediaPersonalInfo.getFill_approve();
                selectedProvice = mediaPersonalInfo.getProvince();
                selectedCity = mediaPersonalInfo.getCity();
                selectedArea = mediaPersonalInfo.getDistrict();
                if (TextUtils.isEmpty(selectedProvice) && TextUtils.isEmpty(selectedCity) && TextUtils.isEmpty(selectedArea)) {
                    selectedProvice = "北京市";
                    selectedCity = "北京市";
                    selectedArea = "朝阳区";
                }
                address = selectedProvice + "-" + selectedCity + "-" + selectedArea;
                if (!isNull(name)) {
                    mediaAccountNameTv.setText(name);
                }
                if (!isNull(brief)) {
                    mediaAccountBriefTv.setText(brief);
                } else {
                    mediaAccountBriefTv.setText("暂无简介");
                }
                if (!isNull(certification)) {
                    mediaAccountCertificationTv.setText(certification);
                }
                if (!isNull(selectedProvice) || !isNull(selectedCity) || !isNull(selectedArea)) {
                    mediaAccountAddressTv.setText(address);
                }
                // An empty avatar makes addHeadPic fall back to icon_media.
                addHeadPic(avatar);
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult_new) {

            }
        });
    }

    /**
     * 上传自媒体头像
     */
    private void savaInfoAvatar() {
        // Step three of the avatar flow: after the crop is accepted, tempPath is uploaded under
        // the "avatar/" prefix. On success the resulting object key, not a URL, is what
        // saveMediaInfo sends to the server.
        showProgressDialog(R.string.uploading);
        sendFileToOss("avatar/", tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                //上传完成之后，保存资料信息
                cancelProgressDialog();
                String key = request.getObjectKey();
                /**
                 * 保存头像信息
                 */
                saveMediaInfo(key);
                log_w("send file ok");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                cancelProgressDialog();
                // The toast is posted with runOnUiThread, so it runs on the main thread whichever
                // thread delivers the failure callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                // Either exception may be null, depending on whether the failure was local or came
                // from the service; each is logged only if present.
                if (clientExcepion != null) {
                    log_w("clientExcepion =" + clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }

    /**
     * Saves only the avatar field. Company accounts switch to the company edit endpoint and add
     * company_id; both send user_id.
     */
    private void saveMediaInfo(String avatarId) {
        HashMap<String, String> params = new HashMap<>();
        String url = "http://flow.service.example/app/user/edit";
        if (isBusinessMedia) {
            url = "http://flow.service.example/app/company/edit";
            params.put("company_id", businessId);
        }
        params.put("user_id", getCurrentUser().getId());
        params.put("avatar", avatarId);
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(444, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) {
                return BaseResult_New.fromJsonObject(jsonObject.toString());
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            @Override
            public void onSuccess(HttpRequest request, Object result) {

            }

            @Override
            public void onResultData(HttpRequest request, BaseResult_New baseResult_new) {
                // Errcode 0 posts an EventBus Event with refreshHead set so other screens can
                // reload; any other errcode shows the server's message.
                if (baseResult_new.getErrcode() == 0) {
                    ToastUtil.showToast(mContext, "保存成功");
                    Event event = new Event(true, true, false);
                    event.setRefreshHead(true);
                    EventBus.getDefault().post(event);
                } else {
                    ToastUtil.showToast(mContext, baseResult_new.getMsg());
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult_new) {

            }
        });
    }

    /**
     * Saves province, city and district as picked. It uses the same endpoint choice and request id
     * 444 as saveMediaInfo, but a default-constructed Event.
     */
    private void saveAddress() {
        // With no network it returns with a toast and sends nothing.
        if (!hasNetWork()) {
            ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        String url = "http://flow.service.example/app/user/edit";
        if (isBusinessMedia) {
            url = "http://flow.service.example/app/company/edit";
            params.put("company_id", businessId);
        }
        params.put("user_id", getCurrentUser().getId());
        params.put("province", selectedProvice);
        params.put("city", selectedCity);
        params.put("district", selectedArea);
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(444, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) {
                return BaseResult_New.fromJsonObject(jsonObject.toString());
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            @Override
            public void onSuccess(HttpRequest request, Object result) {

            }

            @Override
            public void onResultData(HttpRequest request, BaseResult_New baseResult_new) {
                if (baseResult_new.getErrcode() == 0) {
                    ToastUtil.showToast(mContext, "保存成功");
                    Event event = new Event();
                    event.setRefreshHead(true);
                    EventBus.getDefault().post(event);
                } else {
                    ToastUtil.showToast(mContext, baseResult_new.getMsg());
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New baseResult_new) {

            }
        });
    }


    /**
     * Opens the edit screen with startActivity, so no result comes back here. A finished edit
     * reaches this screen only through the broadcast receiver.
     */
    private void goToEditActivity(String editType, String oldText) {
        Intent intent = new Intent(MyMediaAccountInfoActivity.this, MyMediaAccountEditActivity.class);
        intent.putExtra("editType", editType);
        intent.putExtra("oldText", oldText);
        intent.putExtra("fillApprove", fillApprove);
        intent.putExtra("isBusinessMedia", isBusinessMedia);
        intent.putExtra("businessId", businessId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and crops return here without calling super.onActivityResult.
        if (resultCode != RESULT_OK) return;
        // Request 3 is the crop started by startPhotoZoom. API 30 and above read the crop from
        // CropImgFor11Util.crop_uri; older versions read the file at tempPath.
        if (requestCode == 3) {
            //如果在裁剪的时候点击了取消，也能返回RESULT_OK，
            //导致tempPath的路径错误，因此加上如下判断，保证裁剪成功。
            if (Build.VERSION.SDK_INT >= 30) {
                // A null crop_uri ends the flow without touching tempPath or starting an upload.
                if (CropImgFor11Util.crop_uri != null) {
                    final File cropFile = CropImgFor11Util.getCropFile(this, CropImgFor11Util.crop_uri);
                    tempPath = cropFile.getAbsolutePath();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            } else {
                // Below API 30 the crop output is the file getTempFile created. When it reads as 0
                // bytes, its contents are copied into a fresh temp file and tempPath moves to that
                // copy. An empty copy means the crop was cancelled, and the result is dropped.
                File file = new File(tempPath);
                // A non-empty crop file is used as it is, at the tempPath getTempFile set. For
                // example, a 48 KB file skips this block and goes straight to display and upload.
                file.setReadable(true);
                long fileSize1 = file.length(); //防止出现空文件
                if (fileSize1 == 0) {
                    final File cropFile = getCopyTempFile();
                    FileUtils.copyFile(file, cropFile, false);
                    long fileSize = cropFile.length(); //防止出现空文件;
                    tempPath = cropFile.getAbsolutePath();
                    log_w("send file 611 tempPath=" + tempPath + ",size=" + fileSize);
                    if (fileSize == 0) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                }
            }

            // Shows the local crop at once and marks it accepted before the upload, so the image
            // is displayed even if the upload later fails.
            isPersonInfoChange = true;
            addHeadPic(ImageDownloader.Scheme.FILE.wrap(tempPath));
            imgFlag = true;
            /**上传头像资料到服务器*/
            savaInfoAvatar();

        } else if (requestCode == PIC_SEL_REQUEST_CODE) {
            // Only the first Uri of the picker's result list is used; maxselnum is 1 when the
            // picker is launched.
            ArrayList<Uri> list = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
            dealImages(list);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same naming as getTempFile (files directory, generated name, ".jpg"), but it leaves tempPath
     * alone, so the caller decides whether to switch to the copy.
     */
    private File getCopyTempFile(){
        String path = FileUtil.getFilesPath(mContext);
        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //临时文件路径
        StringBuilder temp = new StringBuilder();
        temp.append(path);
        temp.append(ParamUtil.getFileName());
        temp.append(".jpg");
        path = temp.toString();

        File file = new File(path);
        try {
            // A failed createNewFile is ignored; the File object is returned either way.
            file.createNewFile();
        } catch (IOException e) {
        }

        return file;
    }

    /**
     * Address Picker
     */
    private void showAddressPicker() {
        // The picker's selected codes are stored and fed back as its preselection, so reopening it
        // starts at the last pick made in this session.
        DistrictPicker picker = new DistrictPicker(this, 0);
        if (selectedProviceCode > 0 || selectedCityCode > 0 || selectedAreaCode > 0) {
            picker.setSelectedIndex(selectedProviceCode, selectedCityCode, selectedAreaCode);
        }
        picker.setThemeColor(ContextCompat.getColor(this, R.color.dilog_green));
        picker.setOnDistrictPickedListener(new DistrictPicker.OnDistrictPickedListener() {
            @Override
            public void onDistrictTimePicked(String province, int procode, String city, int citycode, String area, int areacode) {
                selectedProviceCode = procode;
                selectedCityCode = citycode;
                selectedAreaCode = areacode;
                selectedProvice = province;
                selectedCity = city;
                selectedArea = area;
                address = selectedProvice + "-" + selectedCity + "-" + selectedArea;
                mediaAccountAddressTv.setText(address);
                isPersonInfoChange = true;
                // Each pick updates the label and fields first and then saves right away; there is
                // no separate confirm step.
                saveAddress();
            }
        });
        picker.show();
    }

    /**
     * Step one of the avatar flow: a single-photo picker whose result comes back under
     * PIC_SEL_REQUEST_CODE and continues in dealImages.
     */
    private void showPopupMenu() {
        Intent intent = new Intent(mappContext, PhotosActivity.class);
        intent.putExtra("maxselnum",1);
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Step two of the avatar flow: it turns the picked Uri into a file path for the crop. A
     * file-scheme Uri uses its path directly; any other scheme is resolved through the MediaStore
     * DATA column of the first cursor row.
     */
    private void dealImages(List<Uri> images) {
        if (images != null && images.size() != 0) {
            Uri uri = images.get(0);
            if (uri.getScheme().startsWith("file")) {
                // Request code 3 here must match the crop branch in onActivityResult. Outputs 0,0
                // select the default 640x640 size.
                editImage(uri.getPath(), 3, 0, 0);
            } else {
                //查询选择图片
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                //查询我们需要的数据
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String picturePath = cursor.getString(columnIndex); //获取照片路径
                cursor.close();
                editImage(picturePath, 3, 0, 0);
            }
        }
    }

    /**
     * The path is wrapped back into a file Uri, because the crop intent takes its source as a Uri.
     */
    private void editImage(String path, int requestCode, int outputX, int outputY) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        startPhotoZoom(uri, requestCode, outputX, outputY);
    }

    private void startPhotoZoom(Uri uri, int requestCode, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // API 30 and above write the crop to crop_uri from CropImgFor11Util. Older versions write
        // to a new file from getTempUri, which also moves tempPath to that file as a side effect.
        if (Build.VERSION.SDK_INT >= 30) {
            CropImgFor11Util.getCropUriFor11(mContext);
            intent.putExtra("output", CropImgFor11Util.crop_uri);
        } else {
            intent.putExtra("output", getTempUri());
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例.
        intent.putExtra("aspectX", 1001);
        intent.putExtra("aspectY", 1000);
        if (outputX != 0 && outputY != 0) {
            //可以由外传入输出图片大小（取两者最小值）
            int size = Math.min(outputX, outputY);
            if (size < 640) {
                //根据外传值自适应输出图片大小，不足640才输出对应大小
                intent.putExtra("outputX", size);
                intent.putExtra("outputY", size);
            } else {
                intent.putExtra("outputX", 640);
                intent.putExtra("outputY", 640);
            }
        } else {
            //默认输出640*640
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        // With return-data false the cropped image is not returned in the result intent;
        // onActivityResult reads it from the output location instead.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Creates an empty file in the files directory and sets tempPath to it before returning.
     * onActivityResult (below API 30) depends on this side effect to find the crop output.
     */
    private File getTempFile() {
        String path = FileUtil.getFilesPath(mContext);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //临时文件路径
        StringBuilder temp = new StringBuilder();
        temp.append(path);
        temp.append(ParamUtil.getFileName());
        temp.append(".jpg");
        tempPath = temp.toString();

        File file = new File(tempPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }

        return file;
    }

    /**
     * 显示头像
     */
    private void addHeadPic(String photoId) {
        if (!isNull(photoId)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_media).showImageForEmptyUri(R.drawable.icon_media)
                    .showImageOnFail(R.drawable.icon_media)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
                    .cacheInMemory(false).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(photoId, mediaAccountAvatarIv, options);
            mediaAccountAvatarIv.setVisibility(View.VISIBLE);
            mediaAccountAvatarFl.setVisibility(View.GONE);
        } else {
            imgLoadFailed1();
        }
    }

    /**
     * Fallback for an empty avatar: shows the icon_media placeholder in the image view and hides
     * the oval frame.
     */
    private void imgLoadFailed1() {
        mediaAccountAvatarIv.setVisibility(View.VISIBLE);
        mediaAccountAvatarFl.setVisibility(View.GONE);
        mediaAccountAvatarIv.setImageResource(R.drawable.icon_media);
    }

    /**
     * Builds a text avatar: the last digit of userId picks one of ten oval backgrounds, and the
     * label shows the last two characters of name. For example, userId ending in 7 selects
     * bg_oval_7, and name "abcde" shows "de".
     */
    private void imgLoadFailed() {
        mediaAccountAvatarIv.setVisibility(View.VISIBLE);
        mediaAccountAvatarFl.setVisibility(View.GONE);
        //破图，放默认图像
        int imgL = userId.length();
        // Integer.parseInt on the last character throws if that character is not a digit. For a
        // digit, exactly one of the ten cases applies.
        switch (Integer.parseInt(userId.substring(imgL - 1))) {
            case 0:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_0);
                break;
            case 1:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_1);
                break;
            case 2:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_2);
                break;
            case 3:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_3);
                break;
            case 4:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_4);
                break;
            case 5:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_5);
                break;
            case 6:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_6);
                break;
            case 7:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_7);
                break;
            case 8:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_8);
                break;
            case 9:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_9);
                break;
        }
        int imgLen = name.length();
        String text1 = name;
        // Names of one or two characters are shown in full.
        if (imgLen > 2) {
            text1 = name.substring(imgLen - 2);
        }
        mediaAccountAvatarTv.setText(text1);
    }
}
