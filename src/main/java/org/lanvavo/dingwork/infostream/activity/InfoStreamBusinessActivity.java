/*
 * Hosts an enterprise-information web page and connects its JavaScript calls to native screens and
 * to a reply input bar. Page calls arrive in otherMothdForH5, which sends each known method name
 * to a handler on the UI thread and passes any other name to the parent class. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, turns authentication and refresh
 * events into page callbacks. A reply refresh sent by h5AddReplyRefreshDetails therefore comes
 * back through handleEvent to the page. The bottom input bar is inflated once at creation, shown
 * when the page asks for input, and reports its text through the page's pending input callback.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.brirobex.share.DdShareManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.AuthenticationActivity;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.infostream_business.activity.BusinessInfoOneActivity;
import org.lanvavo.dingwork.infostream_business.activity.BusinessInfoThreeActivity;
import org.lanvavo.dingwork.infostream_business.activity.BusinessInfoTwoActivity;
import org.lanvavo.dingwork.infostream_business.activity.BusinessProductActivity;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.KeyBoardListener;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.util.ToastUtil;

public class InfoStreamBusinessActivity extends CommonWebActivity {
    /**
     * 认证成功 改变认证状态
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Created in onCreate and only forwards each received intent to handleEvent, so all event
     * logic lives in one place.
     */
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These three action strings must match the ones compared in handleEvent; an action added
        // here but not there is received and silently ignored.
        mFilter = new IntentFilter("org.lanvavo.dingwork.change.anthenticaiton");
        mFilter.addAction("org.lanvavo.dingwork.company.refresh");
        mFilter.addAction("org.lanvavo.dingwork.company.authing");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registration here is paired with unregisterReceiver in onDestroy, which stops broadcasts
        // from reaching a destroyed activity.
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // A ViewStub can be inflated only once, so this setup must run a single time per activity
        // instance.
        init_bottom_view();
        KeyBoardListener.getInstance(this).init();

        //企业详情页需等待页面全部加载完成
        if (url != null && url.startsWith("https://web.enterprise.example/enterprise/v3/#" + "/detail?creditcode=")) {
            // Set only when the loaded URL starts with the enterprise detail prefix; every other
            // page keeps the inherited value.
            waitAllLoadFinisd = true;
        }
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingwork.change.anthenticaiton".equals(action)) {
            //成功认证
            CompletionHandler handler = jsApi.getCompleteHandler_h5ClickPeopleCertify();
            // Null when the page has no pending certify callback; the broadcast is then ignored.
            if (handler != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page receives the JSON text {"result":"1"} as the answer to its earlier
                // certify request.
                handler.complete(result.toString());
            }
        } else if ("org.lanvavo.dingwork.company.refresh".equals(action)) {
            //关于详情信息回复之后刷新
            String content = intent.getStringExtra("content");
            // The content extra is the JSON text put into the intent by h5AddReplyRefreshDetails.
            webView.callHandler("h5AddReplyRefreshDetails", new Object[]{content});
        } else if ("org.lanvavo.dingwork.company.authing".equals(action)) {
            try {
                // Sends {"type":"1"} to the same page handler that is used for reply refreshes.
                JSONObject jso = new JSONObject();
                jso.put("type", "1");
                webView.callHandler("h5AddReplyRefreshDetails", new Object[]{jso.toString()});
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    /**
     * Shared between otherMothdForH5 and udpUIRunnable; a second input request overwrites the
     * first before it is read.
     */
    private JSONObject jo;

    @Override
    public void otherMothdForH5(final String method, final JSONObject jsonObject) {
        if ("h5ClickBusinessAboutInfo".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5ClickBusinessAboutInfo(jsonObject);
                }
            });
        } else if ("h5ShowBusinessProductList".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5ShowBusinessProductList(jsonObject);
                }
            });
        } else if ("h5ClickPeopleCertify".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5ClickPeopleCertify();
                }
            });
        } else if ("h5AddReplyRefreshDetails".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5AddReplyRefreshDetails(jsonObject);
                }
            });
        } else if ("h5GetInputMessage".endsWith(method)) {
            // Stored before the post so that the runnable reads this request's data.
            this.jo = jsonObject;
            new Thread() {
                @Override
                public void run() {
                    // The background thread only posts the runnable, which then runs on handler1's
                    // looper rather than on this thread.
                    handler1.post(udpUIRunnable);
                }
            }.start();
        } else if ("h5PageAllLoadFinished".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressbar.setVisibility(View.GONE);
                }
            });
        } else {
            super.otherMothdForH5(method, jsonObject);
        }
    }

    /**
     * 查看企业产品列表
     */
    private void h5ShowBusinessProductList(JSONObject jsonObject) {
        try {
            String businessId = "";
            // A missing or empty credit_code leaves businessId empty, and no screen is opened.
            if (jsonObject.has("credit_code")) {
                businessId = jsonObject.getString("credit_code");
            }
            if (!TextUtils.isEmpty(businessId)) {
                Intent intent = new Intent(mContext, BusinessProductActivity.class);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    private void h5AddReplyRefreshDetails(JSONObject jsonObject) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingwork.company.refresh");
        // This activity's own receiver also gets this broadcast and passes the content back to the
        // page through handleEvent.
        intent.putExtra("content", jsonObject.toString());
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 底部输入框
     */
    private ViewStub viewStub_input;
    private View input_bottom;
    private View view_bottom;
    private EditText et_sendmessage;
    private TextView btn_send;

    private void init_bottom_view() {
        viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
        input_bottom = viewStub_input.inflate();
        view_bottom = input_bottom.findViewById(R.id.view_bottom);
        et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
        btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);
        et_sendmessage.addTextChangedListener(watcher);
        // Tapping this area cancels input: it hides the keyboard and the bar and reports the draft
        // with send "0".
        view_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getWindow().peekDecorView();
                if (null != view) {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                input_bottom.setVisibility(View.GONE);
                JSONObject result = new JSONObject();
                try {
                    result.put("send", "0");
                    // The text is read here before it is cleared below, so the page still receives
                    // the discarded draft.
                    result.put("inputMsg", et_sendmessage.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                et_sendmessage.setText("");
                jsApi.getCompleteHandler_h5GetInputMessage().complete(result.toString());
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim is used only for the emptiness check; for "  ok " the page receives "
                // ok " untrimmed with send "1".
                String msg = et_sendmessage.getText().toString().trim();
                if (isNull(msg)) {
                    ToastUtil.showToast(mContext, "回复不能为空");
                } else {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("inputMsg", et_sendmessage.getText().toString());
                        result.put("send", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The callback is completed before the field is cleared so that the reported
                    // text is intact.
                    jsApi.getCompleteHandler_h5GetInputMessage().complete(result.toString());
                    View view = getWindow().peekDecorView();
                    if (null != view) {
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    input_bottom.setVisibility(View.GONE);
                    et_sendmessage.setText("");
                }
            }
        });
    }
    Runnable udpUIRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                final String replyName = get(jo, "replyName");
                // If the bar is already visible, the request is dropped and the hint keeps the
                // earlier reply name.
                if (input_bottom.getVisibility() == View.GONE) {
                    // The bar is shown and focused 200 ms later rather than immediately.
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
     * A Handler built without a looper argument binds to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler1 = new Handler();
    /**
     * 内容监听
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field disables the send button; any non-empty text enables it.
            int len = s.length();
            if (len == 0) {
                btn_send.setEnabled(false);
            } else {
                // The toast repeats on every change at 200 or more characters, but the text is not
                // cut and sending stays enabled, so 250 characters can still be sent.
                if (len >= 200) {
                    ToastUtil.showToast(mContext, "评论不能超过200字");
                }
                btn_send.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        broadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * 人名认证
     */
    private void h5ClickPeopleCertify() {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        // The page learns the outcome later, when the authentication-change broadcast reaches
        // handleEvent.
        intent.putExtra("type", "0");
        startActivity(intent);
    }

    /**
     * 公司名片--信用介绍具体介绍信息
     */
    private void h5ClickBusinessAboutInfo(JSONObject jsonObject) {
        try {
            String businessId = "";
            if (jsonObject.has("credit_code")) {
                businessId = jsonObject.getString("credit_code");
            }
            String aboutCode = "";
            if (jsonObject.has("about_code")) {
                aboutCode = jsonObject.getString("about_code");
            }
            String aboutTitle = "";
            if (jsonObject.has("about_name")) {
                aboutTitle = jsonObject.getString("about_name");
            }
            // A missing about_code stays empty and falls to default, as does any unlisted code, so
            // nothing opens.
            switch (aboutCode) {
                case "gongshang":
                case "beian":
                case "change":
                case "member":
                case "yichang":
                case "susong":
                case "kaiting":
                case "gonggao":
                case "zhixing":
                case "shuiwupingji":
                case "zizhizhengshu":
                case "chufa":
                case "chuzhi":
                case "check":
                case "outtouzi":
                case "rongzi":
                case "shixin":
                    // Each group shares one detail screen, and each screen receives the same id,
                    // code and title arguments; the code tells that screen what to show.
                    BusinessInfoOneActivity.startAction(this, businessId, aboutCode, aboutTitle);
                    break;
                case "gudong":
                case "gaoguan":
                case "brach":
                case "zhuanli":
                case "ruanzhu":
                case "zuozhu":
                    BusinessInfoTwoActivity.startAction(this, businessId, aboutCode, aboutTitle);
                    break;
                case "shangbiao":
                    BusinessInfoThreeActivity.startAction(this, businessId, aboutCode, aboutTitle);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void shareToDd() {
        ShareMessageContent content = ShareMessageContent.obtain(shareTitle, shareContent, shareUrl, shareImageurl);
        try {
            JSONObject jsObj = new JSONObject();
            // A URL containing "&service_id" is tagged infocategory 4; any other URL, for example
            // one with only "?id=", is tagged 3.
            if (shareUrl.contains("&service_id")) {
                jsObj.put("infocategory", 4);
            } else {
                jsObj.put("infocategory", 3);
            }
            // infoid is omitted when shareId is null, and the rest of the payload is still sent.
            if (shareId != null) {
                jsObj.put("infoid", shareId);
            }
            jsObj.put("source_type", "0");
            content.setDdsendinfo(jsObj.toString());
        } catch (JSONException e) {
        }
        DdShareManager.startShare2(mContext, content, getCurrentUser().getId(), 39, "分享", "分享", false, null);
    }
}
