/*
 * Bottom-sheet style screen for publishing to a personal media account. On creation it registers a
 * local receiver that closes the screen on two actions, then asks the server for the user's media
 * account. The response sets isOpen: 1 when the account has a user name, 2 otherwise, and 0 until
 * then. The three publish buttons stay blocked while isOpen is 0 and pass its value on to the next
 * screen. For an unopened account, a highlighted agreement link opens AgreementActivity. Agreeing
 * there triggers openPersion, which calls the open endpoint, broadcasts a media-account change and
 * closes the screen.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GlideApp;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.mediaaccount.activity.AgreementActivity;
import org.lanvavo.dingwork.mediaaccount.activity.MediaDraftActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PublishVideoActivity;
import org.lanvavo.dingwork.mediaaccount.activity.SendMediaArticleActivity;
import org.lanvavo.dingwork.mediaaccount.entity.MediaAccountInfo;
import org.lanvavo.dingwork.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.dingwork.view.RoundImageView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class IWantPublicActivity extends BaseCompatActivity implements View.OnClickListener {

    private RoundImageView avatarIv;//头像
    private TextView nicknameTv;//用户昵称
    private TextView draftTv;//草稿
    private TextView briefTv;//用户简介
    private LinearLayout publishDongtaiLl;//发表动态
    private LinearLayout publishTuwenLl;//发表图文
    private LinearLayout publishShipinLl;//发表视频
    private TextView xieyiTv;//协议
    private View view2;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    /**
     * 0 means the account request has not returned yet, 1 means the account has a user name, and 2
     * means it has none or the data was missing. A failed request leaves it at 0, so the publish
     * buttons keep showing the wait toast.
     */
    int isOpen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_want_public);

        // Both actions lead to the same result in handleEvent: the screen finishes.
        mFilter = new IntentFilter("org.lanvavo.dingwork.goto.infostream");
        mFilter.addAction("org.lanvavo.dingwork.mediaaccount.userOpen");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // The request starts after the receiver is registered; its callback fills the header
        // views, so the views from findView must exist by the time it answers.
        getMediaaccount();
    }

    /**
     * Either action closes the screen; any other action is ignored, though the filter admits only
     * these two.
     */
    private void handleEvent(Intent intent) {
        String eventType = intent.getAction();
        if ("org.lanvavo.dingwork.goto.infostream".equals(eventType)) {
            finish();
        } else if ("org.lanvavo.dingwork.mediaaccount.userOpen".equals(eventType)) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistering keeps the receiver from outliving the activity. Any exception is swallowed
        // so super.onDestroy still runs.
        try {
            broadcastManager.unregisterReceiver(mReceiver);
            broadcastManager = null;
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {//6.0以上透明状态栏、深色字体
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            int vis = setStatusBarDarkFont(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true // 通过设置该参数值改变statusBar字体的深浅色
            );
            getWindow().getDecorView().setSystemUiVisibility(vis);
        } else {
            super.setStatusBar();
        }
    }

    @Override
    protected void findView() {
        avatarIv = (RoundImageView) findViewById(R.id.avatarIv);
        nicknameTv = (TextView) findViewById(R.id.nicknameTv);
        draftTv = (TextView) findViewById(R.id.draftTv);
        briefTv = (TextView) findViewById(R.id.briefTv);
        publishDongtaiLl = (LinearLayout) findViewById(R.id.publishDongtaiLl);
        publishTuwenLl = (LinearLayout) findViewById(R.id.publishTuwenLl);
        publishShipinLl = (LinearLayout) findViewById(R.id.publishShipinLl);
        xieyiTv = (TextView) findViewById(R.id.xieyiTv);
        view2 = findViewById(R.id.view2);
    }

    @Override
    protected void setListener() {
        publishDongtaiLl.setOnClickListener(this);
        publishTuwenLl.setOnClickListener(this);
        publishShipinLl.setOnClickListener(this);
        view2.setOnClickListener(this);
        draftTv.setOnClickListener(this);
        xieyiTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publishDongtaiLl:
                // Blocks publishing until the account request answers; the toast asks the user to
                // try again later.
                if(isOpen == 0){
                    ToastUtil.showToast(this, "正在获取数据，请稍后再试");
                    return;
                }
                // The screen closes before the publish screen opens, so going back from there does
                // not return here. The draft entry below does not close it.
                finish();
                Intent intent = new Intent(this, PublishDynamicActivity.class);
                intent.putExtra("isOpen",isOpen);
                startActivity(intent);
                break;
            case R.id.publishTuwenLl:
                if(isOpen == 0){
                    ToastUtil.showToast(this, "正在获取数据，请稍后再试");
                    return;
                }
                finish();
                Intent intent2 = new Intent(this, SendMediaArticleActivity.class);
                intent2.putExtra("fromInfoStream", true);
                intent2.putExtra("isOpen",isOpen);
                startActivity(intent2);
                break;
            case R.id.publishShipinLl:
                if(isOpen == 0){
                    ToastUtil.showToast(this, "正在获取数据，请稍后再试");
                    return;
                }
                finish();
                Intent intent3 = new Intent(this, PublishVideoActivity.class);
                intent3.putExtra("fromInfoStream", true);
                intent3.putExtra("isOpen",isOpen);
                startActivity(intent3);
                break;
            case R.id.draftTv:
                Intent intent4 = new Intent(this, MediaDraftActivity.class);
                startActivity(intent4);
                break;
            case R.id.xieyiTv:
                Intent intent5 = new Intent(mContext, AgreementActivity.class);
                intent5.putExtra("type", 2);
                // Request code 1 is the only code onActivityResult handles itself.
                startActivityForResult(intent5, 1);
                overridePendingTransition(R.anim.bottom_in, R.anim.none);
                break;
            case R.id.view2:
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
                break;
        }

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

    /**
     * Posts user_id and parses the reply into NewResult of MediaAccountInfo. On failure it only
     * shows the server message, leaving isOpen at 0.
     */
    public void getMediaaccount() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        getDataFromServer("http://flow.app.example/app/company/center", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject jobj) throws DataParseException {
                return new NewResult<MediaAccountInfo>(jobj, MediaAccountInfo.class);
            }


            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onFailure(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, resp.getMsg());
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse resp) {
                NewResult<MediaAccountInfo> result = (NewResult<MediaAccountInfo>) resp;
                MediaAccountInfo media_info = result.getData();
                // A missing account object is handled by the outer else below, which matches the
                // no-user-name branch step for step.
                if (media_info != null) {
                    MediaPersonalInfo info = media_info.getUser();
                    // A non-empty user name marks the account as open: drafts are shown, the
                    // agreement line is hidden, and the account's own name, brief and avatar fill
                    // the header.
                    if (info != null && !isNull(info.getUserName())) {
                        isOpen = 1;
                        draftTv.setVisibility(View.VISIBLE);
                        xieyiTv.setVisibility(View.GONE);
                        nicknameTv.setText(info.getUserName());
                        briefTv.setText(info.getAbstractX());
                        // An avatar that starts with http is loaded as is; otherwise it is treated
                        // as a relative path and prefixed with the storage host. If loading fails,
                        // Glide shows icon_media.
                        if (info.getAvatar().startsWith("http")) {
                            GlideApp.with(mappContext).load(info.getAvatar()).error(R.drawable.icon_media).into(avatarIv);
                        } else {
                            GlideApp.with(mappContext).load("https://oss.app.example/" + info.getAvatar()).error(R.drawable.icon_media).into(avatarIv);
                        }
                    } else {
                        // Account not open: drafts are hidden and the agreement line is shown. The
                        // header falls back to the signed-in user's avatar, using the same
                        // http-prefix rule.
                        isOpen = 2;
                        draftTv.setVisibility(View.GONE);
                        briefTv.setText("暂未开通");
                        xieyiTv.setVisibility(View.VISIBLE);
                        SpannableString sp = new SpannableString("发布成功即代表同意《媒体号使用协议》并开通个人媒体号");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2DC4B9"));
                        // Start 9 and exclusive end 18 color characters 9 through 17, which is the
                        // bracketed agreement title including both brackets. Changing the text
                        // means moving these indices.
                        sp.setSpan(colorSpan, 9, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        xieyiTv.setText(sp);
                        nicknameTv.setText("个人媒体号");
                        if (getCurrentUser().getAvatar().startsWith("http")) {
                            GlideApp.with(mappContext).load(getCurrentUser().getAvatar()).error(R.drawable.icon_media).into(avatarIv);
                        } else {
                            GlideApp.with(mappContext).load("https://oss.app.example/" + getCurrentUser().getAvatar()).error(R.drawable.icon_media).into(avatarIv);
                        }
                    }
                } else {
                    // Repeats the not-open branch above for a null account object, including
                    // setting isOpen to 2.
                    isOpen = 2;
                    draftTv.setVisibility(View.GONE);
                    briefTv.setText("暂未开通");
                    xieyiTv.setVisibility(View.VISIBLE);
                    SpannableString sp = new SpannableString("发布成功即代表同意《媒体号使用协议》并开通个人媒体号");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2DC4B9"));
                    sp.setSpan(colorSpan, 9, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    xieyiTv.setText(sp);
                    nicknameTv.setText("个人媒体号");
                    if (getCurrentUser().getAvatar().startsWith("http")) {
                        GlideApp.with(mappContext).load(getCurrentUser().getAvatar()).error(R.drawable.icon_media).into(avatarIv);
                    } else {
                        GlideApp.with(mappContext).load("https://oss.app.example/" + getCurrentUser().getAvatar()).error(R.drawable.icon_media).into(avatarIv);
                    }
                }
            }

            @Override
            public void onNetFailure(HttpRequest req) {
                super.onNetFailure(req);
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result returns early, without calling super.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Reads the agree flag from the agreement screen; only true opens the account, and
                // anything else goes to super.
                boolean reUseAPP = data.getBooleanExtra("agree", false);
                if (reUseAPP) {
                    openPersion();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Posts user_id to the open endpoint with a progress dialog shown from onBefore to onAfter. On
     * failure it only shows the server message and stays on the screen.
     */
    private void openPersion() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        getDataFromServer("http://flow.app.example/app/company/userOpen", params, new HttpCallback() {

            @Override
            public Object parse(JSONObject jobj) throws DataParseException {
                return new NewResult<BaseResult>(jobj, BaseResult.class);
            }


            @Override
            public void onBefore() {
                showProgressDialog("正在开通");
            }

            @Override
            public void onAfter() {
                cancelProgressDialog();
            }

            @Override
            public void onFailure(HttpRequest req, NetResponse resp) {
                ToastUtil.showToast(mContext, resp.getMsg());
            }

            @Override
            public void onSuccess(HttpRequest req, NetResponse resp) {

                // Tells other screens the media account changed. This action is not in this
                // screen's own filter, so the receiver here does not react to it.
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(new Intent("org.lanvavo.dingwork.mediaaccount.change"));
                finish();
                overridePendingTransition(R.anim.none, R.anim.bottom_out);
            }

            @Override
            public void onNetFailure(HttpRequest request) {
                super.onNetFailure(request);
            }
        });
    }
}
