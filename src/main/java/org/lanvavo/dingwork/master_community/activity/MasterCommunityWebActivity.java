/*
 * Hosts the community web page in the shared web container and adds native controls around it. The
 * page drives the native side through otherMothdForH5: it can swap the title bar for an author
 * header, open the comment bar, or turn pull-to-refresh on and off. Native actions answer back to
 * the page: a typed comment goes through the h5GetInputMessage completion handler, and a refresh
 * calls the page's h5RefreshData handler, which reports back through h5RefreshCompleted. Follow
 * and unfollow change the header button at once, then send a request whose id (559 or 560) tells
 * the server callbacks whether to keep or undo that change.
 */
package org.lanvavo.dingwork.master_community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.master_community.widget.WebRefreshHeader;
import org.lanvavo.dingwork.view.DingAvatarView;
import org.lanvavo.dingwork.widget.SingleDoubleClickListener;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 达人圈子网页页面
 */
public class MasterCommunityWebActivity extends CommonWebActivity {
    private int isAttention;//是否只看关注的人，1为只看关注

    /**
     * Last payload from an h5GetInputMessage call, kept so udpUIRunnable can read replyName later
     * on the main thread.
     */
    private JSONObject jo;

    private RelativeLayout mTitleRl;
    private RelativeLayout mDetailsRl;
    private TextView mContentSwitchTv;//内容切换按钮
    private DingAvatarView mAvatarIv;
    private TextView mNameTv;
    private TextView mIntroTv;
    private TextView mAttentionTv;
    private TextView mShowAllTv;

    private View input_bottom;//底部输入栏
    private ViewStub viewStub_input;
    private View view_bottom;
    private EditText et_sendmessage;
    private TextView btn_send;
    private Context mContext;

    //h5是否显示头部详情 0-隐藏 1-显示
    private int mDetailsShow;
    /**
     * Author id from the last h5ShowAttentionButton payload; it is sent as author_uuid in the
     * follow and unfollow requests.
     */
    private String mAuthorUUid;
    private String mDetailsAvatar;
    private String mDetailsName;
    private String mDetailsIntro;
    /**
     * Follow state shown on mAttentionTv, 1 for followed and anything else for not followed; the
     * click handler flips it and the server callbacks confirm or undo it.
     */
    private int mDetailsAttention;

    private RefreshLayout mSmartRefreshLayout;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so a context that is not an Activity can start this page; the
     * "show all" button also uses this overload.
     */
    public static void start(Context context, String url, int isAttention) {
        Intent intent = new Intent(context, MasterCommunityWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("weburl", url);
        intent.putExtra("isAttention", isAttention);
        context.startActivity(intent);
    }

    /**
     * No isAttention extra is passed, so onCreate falls back to 0, the full list.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, MasterCommunityWebActivity.class);
        intent.putExtra("weburl", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate so they are in place for any work the base class
        // does while it creates the page.
        this.layoutResID = R.layout.activity_master_circle_web;
        url = getIntent().getStringExtra("weburl");
        isAttention = getIntent().getIntExtra("isAttention", 0);//0为默认全部，1为我关注的人
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void findView() {
        super.findView();
        mTitleRl = findViewById(R.id.title_rl);
        mContentSwitchTv = findViewById(R.id.content_switch_tv);
        mDetailsRl = findViewById(R.id.details_rl);
        mAvatarIv = findViewById(R.id.avatar_iv);
        mNameTv = findViewById(R.id.name_tv);
        mIntroTv = findViewById(R.id.intro_tv);
        mAttentionTv = findViewById(R.id.attention_tv);
        mShowAllTv = findViewById(R.id.show_all_tv);

        initSmartRefreshLayout();
        //底部输入
        init_bottom_view();

        // The label names the mode a tap switches to, not the current one; any value other than 0
        // or 1 keeps the layout's own text.
        if (isAttention == 1) {
            mContentSwitchTv.setText("查看全部");
        } else if (isAttention == 0) {
            mContentSwitchTv.setText("只看我的关注");
        }
    }

    @Override
    protected void reloadUrl() {
        // Skips loading when isNull reports the url empty, so a bad intent extra loads nothing.
        if (isNull(url)) {
            return;
        }
        loadUrl(url);
    }

    @Override
    protected void initwebparame() {
        super.initwebparame();
        // The video settings are only applied when the web view has its extension available;
        // otherwise its default playback is kept.
        if (webView != null && webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);// 标准全屏
            data.putBoolean("supportLiteWnd", false);// 关闭小窗模式
            data.putInt("DefaultVideoScreen", 1);
            // 以页面内开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void initSmartRefreshLayout() {
        mSmartRefreshLayout = (RefreshLayout) findViewById(R.id.smart_refresh_layout);
        WebRefreshHeader webRefreshHeader = new WebRefreshHeader(this);
        mSmartRefreshLayout.setRefreshHeader(webRefreshHeader);
        // A drag rate of 0.5 moves the header half as far as the finger; load-more is off, so only
        // pull-down refresh is possible.
        mSmartRefreshLayout.setDragRate(0.5f);
        mSmartRefreshLayout.setReboundDuration(400);
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * Called by the page through h5AllowRefresh and by a double tap on the title, which turns
     * refresh back on.
     */
    private void setIsRefresh(boolean isRefresh) {
        mSmartRefreshLayout.setEnableRefresh(isRefresh);
    }


    /**
     * 最底部view
     */
    private void init_bottom_view() {
        viewStub_input = findViewById(R.id.viewstub_input);
        // A ViewStub can only be inflated once, so this method must run only once, from findView.
        input_bottom = viewStub_input.inflate();
        view_bottom = input_bottom.findViewById(R.id.view_bottom);
        et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
        btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);

        // 输入内容变化时更新发送按钮状态
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Example: an empty field disables send; at 200 or more characters each further
                // change shows the limit toast, but send stays enabled.
                int len = charSequence.length();
                if (len == 0) {
                    btn_send.setEnabled(false);
                } else {
                    if (len >= 200) {
                        ToastUtil.showToast(mContext, "评论不能超过200字");
                    }
                    btn_send.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        view_bottom.setOnClickListener(new View.OnClickListener() {
            //点击输入栏外部区域时收起输入框
            @Override
            public void onClick(View view) {
                View v = getWindow().peekDecorView();
                if (null != v) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Closing without sending still returns the text with send "0", so the page
                // receives the unsent draft.
                input_bottom.setVisibility(View.GONE);

                JSONObject jo = new JSONObject();
                try {
                    jo.put("send", "0");
                    // The JSON is built before the field is cleared below; clearing first would
                    // send an empty inputMsg.
                    jo.put("inputMsg", et_sendmessage.getText().toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                et_sendmessage.setText("");
                jsApi.getCompleteHandler_h5GetInputMessage().complete(jo.toString());
            }
        });

        //点击发送按钮
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming only decides whether the reply is blank, so whitespace alone is
                // refused; the untrimmed text is what goes to the page.
                String message = et_sendmessage.getText().toString().trim();
                if (isNull(message)) {
                    ToastUtil.showToast(mContext, "回复不能为空");
                } else {
                    //通知h5
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("inputMsg", et_sendmessage.getText().toString());
                        jo.put("send",  "1");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // The page is answered before the field is cleared, since the JSON is built
                    // from the field's current text.
                    jsApi.getCompleteHandler_h5GetInputMessage().complete(jo.toString());
                    View v1 = getWindow().peekDecorView();
                    if (null != v1) {
                        mInputMethodManager.hideSoftInputFromWindow(v1.getWindowToken(), 0);
                    }
                    input_bottom.setVisibility(View.GONE);
                    et_sendmessage.setText("");
                }
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        mContentSwitchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 1 counts as "all" and switches to followed-only; the list
                // URL is rebuilt with the current user's id and an isattent flag matching the new
                // mode.
                if (isAttention == 1) {
                    isAttention = 0;
                    mContentSwitchTv.setText("只看我的关注");
                    url = "https://web.community.example/moments/v2/list.html?userId=" + getCurrentUser().getId()+"&isattent=0";
                    reloadUrl();
                } else {
                    isAttention = 1;
                    mContentSwitchTv.setText("查看全部");
                    url = "https://web.community.example/moments/v2/list.html?userId=" + getCurrentUser().getId()+"&isattent=1";
                    reloadUrl();
                }
            }
        });

        mShowAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new instance in "all" mode instead of reloading this one, so this page
                // keeps its current list.
                String url = "https://web.community.example/moments/v2/list.html?userId=" + getCurrentUser().getId()+"&isattent=0";
                MasterCommunityWebActivity.start(mContext, url, 0);
            }
        });

        mAttentionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the page has shown the author header (show = 1), which is
                // what supplies mAuthorUUid.
                if (mDetailsShow == 1) {
                    if (mDetailsAttention == 1) {
                        mDetailsAttention = 0;
                        mAttentionTv.setBackgroundResource(R.drawable.infostream_care_bg);
                        mAttentionTv.setText("关注");
                        mAttentionTv.setTextColor(0xffffffff);
                        //取消关注
                        cancleAttention();
                    } else {
                        mDetailsAttention = 1;
                        mAttentionTv.setBackgroundResource(R.drawable.infostream_hascare_bg);
                        mAttentionTv.setText("已关注");
                        mAttentionTv.setTextColor(0xffaaaaaa);
                        //添加关注
                        addAttention();
                    }
                }
            }
        });

        // A double tap turns refresh back on even if the page disabled it, starts the refresh
        // animation and asks the page to reload its data.
        title.setOnTouchListener(new SingleDoubleClickListener(new SingleDoubleClickListener.ClickCallBack() {
            @Override
            public void doubleClick() {
                setIsRefresh(true);
                MasterCommunityWebActivity.this.mSmartRefreshLayout.autoRefresh();
                MasterCommunityWebActivity.this.webView.callHandler("h5RefreshData", null);
            }

            @Override
            public void oneClick() {

            }
        }));

        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The header stays in its refreshing state until the page reports back through
                // h5RefreshCompleted.
                MasterCommunityWebActivity.this.webView.callHandler("h5RefreshData", null);
            }
        });

    }

    @Override
    protected void h5RefreshCompleted(JSONObject dataJson) {
        // If refresh_success is missing or not a boolean, the exception is ignored and this call
        // does not finish the refresh.
        try {
            boolean isSuccess = dataJson.getBoolean("refresh_success");
            if (isSuccess) {
                mSmartRefreshLayout.finishRefresh(true);
            } else {
                mSmartRefreshLayout.finishRefresh(false);
            }
        } catch (JSONException e) {
        }

    }

    /**
     * 关注
     */
    private void addAttention() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("author_uuid", mAuthorUUid);
        // Request id 559 is how callBackForServerData and callBackForServerFailed tell this
        // request apart from the unfollow request.
        HttpRequest request = new HttpRequest(559, "https://circle.community.example/app/attention/addAttention", params) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    /**
     * 取消关注
     */
    private void cancleAttention() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("author_uuid", mAuthorUUid);
        // Request id 560 sets the unfollow branch of both server callbacks.
        HttpRequest request = new HttpRequest(560, "https://circle.community.example/app/attention/cancleAttention", params) {

            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        };

        getDataFromServer(request);
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json) {
        // Success applies again the state the click already set and shows a toast; ids other than
        // 559 and 560 are ignored.
        switch (request.getId()) {
            case 559://关注
                mDetailsAttention = 1;
                mAttentionTv.setBackgroundResource(R.drawable.infostream_hascare_bg);
                mAttentionTv.setText("已关注");
                mAttentionTv.setTextColor(0xffaaaaaa);
                ToastUtil.showToast(mContext, "关注成功");
                break;
            case 560://取消关注
                mDetailsAttention = 0;
                mAttentionTv.setBackgroundResource(R.drawable.infostream_care_bg);
                mAttentionTv.setText("关注");
                mAttentionTv.setTextColor(0xffffffff);
                ToastUtil.showToast(mContext, "取消成功");
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Failure undoes the change made when the button was tapped, so the button matches the
        // server again.
        switch (request.getId()) {
            case 559://关注
                mDetailsAttention = 0;
                mAttentionTv.setBackgroundResource(R.drawable.infostream_care_bg);
                mAttentionTv.setText("关注");
                mAttentionTv.setTextColor(0xffffffff);
                break;
            case 560://取消关注
                mDetailsAttention = 1;
                mAttentionTv.setBackgroundResource(R.drawable.infostream_hascare_bg);
                mAttentionTv.setText("已关注");
                mAttentionTv.setTextColor(0xffaaaaaa);
                break;
        }
    }

    @Override
    public void otherMothdForH5(String methodName, JSONObject dataJson) {
        // Each page method handled here stops at its own branch; any other name goes to the base
        // class.
        if ("h5ShowAttentionButton".equals(methodName)) {//显示详情逻辑
            h5ShowAttentionButton(dataJson);
        } else if ("h5GetInputMessage".equals(methodName)) {
            this.jo = dataJson;
            // The payload is stored first; the posted runnable then runs on the main thread,
            // because handler was created with the activity.
            new Thread() {
                @Override
                public void run() {
                    handler.post(udpUIRunnable);
                }
            }.start();
        } else if ("h5AllowRefresh".equals(methodName)) {//h5设置是否允许下拉刷新
            // A missing or non-boolean isRefresh is ignored, leaving refresh as it was.
            try {
                boolean isRefresh = dataJson.getBoolean("isRefresh");
                setIsRefresh(isRefresh);
            } catch (JSONException e) {
            }
        } else {
            super.otherMothdForH5(methodName, dataJson);
        }
    }

    private void h5ShowAttentionButton(JSONObject dataJson) {
        // A show value other than 0 or 1 stores the fields but leaves both the title bar and the
        // header as they are.
        mDetailsShow = getJsonInt(dataJson, "show");
        mAuthorUUid = getJsonString(dataJson, "uid");
        mDetailsAvatar = getJsonString(dataJson, "avatar");
        mDetailsName = getJsonString(dataJson, "name");
        mDetailsIntro = getJsonString(dataJson, "intro");
        mDetailsAttention = getJsonInt(dataJson, "attention");
        if (mDetailsShow == 0) {
            mTitleRl.setVisibility(View.VISIBLE);
            mDetailsRl.setVisibility(View.GONE);
        } else if (mDetailsShow == 1) {
            mTitleRl.setVisibility(View.GONE);
            mDetailsRl.setVisibility(View.VISIBLE);
        }
    }

    /*用户点击返回按钮应该关闭整个页面*/
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so any back handling in the base class is skipped.
        finish();
    }

    /*显示底部输入框并设置回复提示*/
    Runnable udpUIRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If replyName is missing, get throws, the error is logged and the bar is not
                // opened.
                final String replyName = get(jo, "replyName");
                // The bar only opens when it is hidden; if it is already open, the hint is not
                // changed. It opens after a 200 ms delay.
                if (input_bottom.getVisibility() == View.GONE) {
                    input_bottom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            input_bottom.setVisibility(View.VISIBLE);
                            et_sendmessage.setFocusable(true);
                            et_sendmessage.setFocusableInTouchMode(true);
                            et_sendmessage.requestFocus();
                            et_sendmessage.setHint(replyName);
                        }
                    }, 200);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A no-argument Handler uses the looper of the thread that creates it, here the main thread
     * that builds the activity, so the posted runnable can change views.
     */
    private Handler handler = new Handler();
}
