/*
 * Shows an info-stream article in the inherited web view and connects the page to native UI.
 * onCreate takes the article id from the incoming url before the base class runs, and the static
 * starters build article urls with query flags and a source_type extra. Calls from the page arrive
 * in otherMothdForH5, which fills the source header, opens a reply bar or sends broadcasts;
 * answers go back through completion handlers kept by jsApi, as do the share listeners' results.
 * Pages opened with a channelId add the time between onResume and onPause to a per-day,
 * per-channel total in preferences. A left-to-right fling closes the page, and finish sends push
 * launches back to FirstPageActivity.
 */
package org.lanvavo.dingwork.infostream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingwork.mediaaccount.activity.TransmitActivity;
import org.lanvavo.dingwork.mediaaccount.entity.MediaContent;
import org.lanvavo.dingwork.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingwork.util.CountInfoUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.DingAvatarView;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.OnReturnValue;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Acts as its own gesture and touch listener: onTouch passes web view touches to detector, and
 * detector calls onFling here.
 */
public class InfoStreamWebActivity extends CommonWebActivity
        implements OnGestureListener, OnTouchListener {

    /**
     * Start in milliseconds of the current reading span. The value 0 means no span is open, and
     * addTime then records nothing. onResume sets it when channelId is present, and addTime moves
     * it forward.
     */
    private long    startTime = 0l;

    /**
     * Built with this activity as listener; it receives every web view touch through onTouch.
     */
    private GestureDetector detector = new GestureDetector(this);

    /**
     * Pixel distance and velocity a fling must pass to close the page; setMinDistance derives both
     * from screen density.
     */
    private int minDistance;
    private int minVelocity;

    private ViewStub viewStub_input;

    /**
     * Article id parsed from the launch url in onCreate; used as item_id in share click reports
     * and as the extra in the empty-detail broadcast.
     */
    private String  infoid;
    private String  channelId;
    /**
     * Launch flags read in onCreate; finish uses them to decide whether FirstPageActivity must be
     * opened or notified.
     */
    private boolean frompush;
    private boolean fromPushBackground;
    private String  broadcast_id; //推送的消息id
    private String source_type;   //信息来源


    private View view_bottom;
    private View input_bottom;
    private TextView btn_send;
    private EditText et_sendmessage;

    private View container_layout;

    /**
     * Payload of the latest input-message call from the page, read later by udpUIRunnable for its
     * replyName.
     */
    private JSONObject jo;
    /**
     * Created together with the activity on the main thread, so runnables posted to it run on that
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // layoutResID and url belong to the base class and are set ahead of super.onCreate so the
        // values are already in place during that call.
        layoutResID = R.layout.infostream_web_activity;
        url = getIntent().getStringExtra("weburl");
        String idUrl = H5UrlFactory.getH5InfoStreamFullHttpUrl("articleDetail/articleDetail.html") + "?id=";
        // infoid is the text after "?id=" up to the next "&", if any. A url
        // with any other prefix gets a fixed id instead, and the url is rebuilt from that id with
        // no author.
        if(url.startsWith(idUrl)){
            int length = idUrl.length();
            // Example: prefix + "42&author_id=7&media=0" gives end at the '&' after 42, so infoid
            // is 42; prefix + "42" has no '&', end is -1 and the whole tail is taken.
            int end = url.indexOf('&', length);
            infoid = end < 0 ? url.substring(length) : url.substring(length, end);
        }else{
            infoid = "111111111111111111111111111111111";
            url = getUrlFormId(infoid,"");
        }
        // Runs after url has been checked or rebuilt, so the base class receives the final url.
        super.onCreate(savedInstanceState);
        container_layout = findViewById(R.id.container_layout);
        // The input bar stub is inflated and its listeners attached here, before the page can ask
        // for input.
        init_bottom_view();

        channelId = getIntent().getStringExtra("channelId");

        // Puts the share-result listener into the inherited mplatformActionListener field.
        initMplatformActionListener();

        frompush = getIntent().getBooleanExtra("frompush", false);
        fromPushBackground = getIntent().getBooleanExtra("fromPushBackground", false);
        broadcast_id = getIntent().getStringExtra("broadcast_id");
        // A push launch that carries a message id reports one click for that message to the
        // server.
        if(!isNull(broadcast_id)){
            saveBdMsgClickNum();
        }
        source_type = getIntent().getStringExtra("source_type");

        // Touches go to the gesture detector, but onTouch returns false, so the web view still
        // handles them.
        webView.setOnTouchListener(this);
        // Thresholds are computed once here; onFling recomputes them if minDistance is still zero.
        setMinDistance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Timing starts only for pages opened with a channel; addTime, run from onPause, closes
        // the span.
        if (!isNull(channelId)) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        addTime();
    }


    /**
     * 从列表跳转，加载h5
     */
    public static void startActivity(Context mContext, String id, String author_id, boolean isforshare) {
        // Adds media=1 when isforshare and media=0 otherwise. source_type is "0" here and "1" in
        // the media starters; shareToDd passes it on to the share payload.
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        if (isforshare) {
            intent.putExtra("weburl", getUrlFormId(id, author_id) + "&media=1");
        } else {
            intent.putExtra("weburl", getUrlFormId(id, author_id) + "&media=0");
        }
        intent.putExtra("source_type","0");
        // From an activity it starts for result with request code 1, which lets that caller
        // receive the result set for h5RefreshMediaData. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, 1);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }


    }

    /*
    * 媒体详情列表跳转
    * */

    public static void startMediaActivity(Context mContext, String id, String author_id,boolean fromCompanyMedia) {
        // A null id returns without starting anything. Otherwise an id beginning with "c-" counts
        // as company media: "c-15" gives isCompanyMedia true, "15" gives false.
        if (id == null) {
            return;
        }
        startMediaActivity(mContext, id, author_id, fromCompanyMedia, id.startsWith("c-"));
    }


    /*
    * 此方法默认source_type 为1
    * */
    public static Intent getStartMediaIntent(Context context, final String id, final String author_id,
                                             final boolean fromCompanyMedia, final boolean isCompanyMedia) {
        // The two flags become query values. For example, fromCompanyMedia true with
        // isCompanyMedia false yields the media article url plus "&media=1&isCompanyMedia=0".
        Intent intent = new Intent(context, InfoStreamWebActivity.class);
        if (fromCompanyMedia) {
            if (isCompanyMedia) {
                intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&media=1&isCompanyMedia=1");
            } else {
                intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&media=1&isCompanyMedia=0");
            }
        } else {
            if (isCompanyMedia) {
                intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&media=0&isCompanyMedia=1");
            } else {
                intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&media=0&isCompanyMedia=0");
            }
        }
        intent.putExtra("source_type","1");
        return intent;
    }

    /**
     * 从列表跳转，加载h5
     * 调用此方法 source_type 默认为 1
     */
    public static void startMediaActivity(Context context, final String id, final String author_id,
                                          final boolean fromCompanyMedia, final boolean isCompanyMedia) {
        // Same launch rule as startActivity: request code 1 from an activity, NEW_TASK from any
        // other context.
        Intent intent = getStartMediaIntent(context, id, author_id, fromCompanyMedia, isCompanyMedia);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 从列表跳转到评论
     */
    public static void startActivityForComment(Context mContext, String id, String author_id) {
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        // Adds type=comment and a fixed media=1 to the info-stream article url.
        intent.putExtra("weburl", getUrlFormId(id, author_id) + "&type=comment&media=1");
        intent.putExtra("source_type","0");
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, 1);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public static void startActivityForMediaComment(Context mContext, String id, String author_id, boolean isCompanyMedia) {
        Intent intent = getStartMediaCommentIntent(mContext, id, author_id, isCompanyMedia);
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, 1);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public static Intent getStartMediaCommentIntent(Context mContext, String id, String author_id, boolean isCompanyMedia) {
        // Media article url with type=comment and media=1; isCompanyMedia is 1 or 0 from the flag.
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        if (isCompanyMedia) {
            intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&type=comment&media=1&isCompanyMedia=1");
        } else {
            intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&type=comment&media=1&isCompanyMedia=0");
        }
        intent.putExtra("source_type","1");
        return intent;
    }

    public static Intent getStartMediaZanIntent(Context mContext, String id, String author_id, boolean isCompanyMedia) {
        // Same as the comment intent but with type=zan.
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        if (isCompanyMedia) {
            intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&type=zan&media=1&isCompanyMedia=1");
        } else {
            intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&type=zan&media=1&isCompanyMedia=0");
        }
        intent.putExtra("source_type","1");
        return intent;
    }

    public static Intent getStartMediaReplyIntent(Context mContext, String id,String commentId, String author_id, boolean isCompanyMedia) {
        // Also carries comment_id. For example, commentId 9 for a non-company article yields
        // "...&type=reply&comment_id=9&media=1&isCompanyMedia=0".
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        if (isCompanyMedia) {
            intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&type=reply&comment_id="+commentId+"&media=1&isCompanyMedia=1");
        } else {
            intent.putExtra("weburl", getUrlFormId_Media(id, author_id) + "&type=reply&comment_id="+commentId+"&media=1&isCompanyMedia=0");
        }
        intent.putExtra("source_type","1");

        return intent;
    }
    /**
     * 从推送消息跳转
     */
    public static void startActivityFromPush(Context mContext, String id, String author_id, String messageId) {
        // Adds no media flag or source_type. frompush routes finish back to FirstPageActivity, and
        // broadcast_id triggers the click report in onCreate. NEW_TASK lets a non-activity context
        // start the page.
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        intent.putExtra("weburl", getUrlFormId(id, author_id));
        intent.putExtra("frompush", true);
        intent.putExtra("broadcast_id", messageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void startMediaActivityFromPush(Context mContext, String id, String author_id, String messageId) {
        // Media counterpart of startActivityFromPush, built on the media page url.
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        intent.putExtra("weburl", getUrlFormId_Media(id, author_id));
        intent.putExtra("frompush", true);
        intent.putExtra("broadcast_id", messageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * Passing channelId turns on reading-time tracking in onResume and onPause. The context is
     * used as given, with no NEW_TASK flag.
     */
    public static void startActivity(Context mContext, String id, String author_id, String channelId) {
        Intent intent = new Intent(mContext, InfoStreamWebActivity.class);
        intent.putExtra("weburl", getUrlFormId(id, author_id));
        intent.putExtra("channelId", channelId);
        mContext.startActivity(intent);
    }

    /**
     * A null or empty id leaves the id value blank. author_id is concatenated as is, so null
     * becomes the text "null". For example, id 42 and author 7 give prefix?id=42&author_id=7.
     */
    public static String getUrlFormId(String id, String author_id) {
        String url = H5UrlFactory.getH5InfoStreamFullHttpUrl("articleDetail/articleDetail.html") + "?id=";

        if (!TextUtils.isEmpty(id)) {
            url += id;
        }
        url += "&author_id=" + author_id;
        return url;
    }

    /**
     * Same shape as getUrlFormId but on the media page base url from
     * H5UrlFactory.getH5MediaHttpUrl.
     */
    public static String getUrlFormId_Media(String id, String author_id) {
        String url = H5UrlFactory.getH5MediaHttpUrl("articleDetail/articleDetail.html") + "?id=";

        if (!TextUtils.isEmpty(id)) {
            url += id;
        }
        url += "&author_id=" + author_id;
        return url;
    }


    /**
     * 添加推送消息的点击数
     */
    private void saveBdMsgClickNum(){
        // Sends the current user's token and broadcast_id. parse only wraps the reply in an
        // MResult of BaseResult.
        String url = addSysWebService("system_service.php?action=click_message_broadcast");
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", getCurrentUser().getToken());
        params.put("broadcast_id", broadcast_id);

        getDataFromServer(new HttpRequest(404, url, params) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws DataParseException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }

    @Override
    public void finish() {
        // A push launch with no FirstPageActivity alive opens one with toInfo set and closes. When
        // one exists, a local broadcast is sent instead, and the page then closes normally.
        if (frompush) {
            if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                intent.putExtra("toInfo", true);
                startActivity(intent);
                super.finish();
                return;
            }
            Intent intent = new Intent("org.lanvavo.dingwork.school.h5goRecommendInfo");
            LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
        } else if (fromPushBackground) {
            // A background push launch opens FirstPageActivity only when none is alive. The early
            // returns keep super.finish from running twice.
            if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
                startActivity(new Intent(mContext, FirstPageActivity.class));
                super.finish();
                return;
            }
        }
        super.finish();
    }

    private DingAvatarView sourceImg;
    private TextView sourceName;
    private TextView sourceFans;
    private ImageView searchImg;
    private ImageView moreImg;
    private Button careBtn;

    @Override
    protected void findView() {
        // Looks up the title-bar views that h5ShowAttentionButton fills in.
        super.findView();
        sourceImg = (DingAvatarView) findViewById(R.id.sourceimg);
        sourceName = (TextView) findViewById(R.id.sourcename);
        sourceFans = (TextView) findViewById(R.id.sourcefans);
        searchImg = (ImageView) findViewById(R.id.button_title_right2);
        moreImg = (ImageView) findViewById(R.id.button_title_right1);
        careBtn = (Button) findViewById(R.id.carebtn);
    }

    @Override
    protected void setListener() {
        super.setListener();
        searchImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens search on a url whose keyword value is left empty and passes 50 as
                // max_searchlength. Both transition animations are set to none.
                Intent intent = new Intent(mappContext, SearchInfoActivity.class);
                intent.putExtra("search_url", H5UrlFactory.getH5SchoolFullHttpUrl("sousuo/sousuo.html?keyword="));
                intent.putExtra("max_searchlength", 50);
                startActivity(intent);
                overridePendingTransition(R.anim.none, R.anim.none);
            }
        });

        careBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The follow button changes nothing natively: it tells the page through
                // h5AttentionButtonPressed, and the return value is only logged.
                webView.callHandler("h5AttentionButtonPressed", null, new OnReturnValue() {
                    @Override
                    public void onValue(String value) {
                        Logger.logDebug("jsbridge", "call succeed,return value is " + value);
                    }
                });
            }
        });
        moreImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing is driven by the page. This button only calls h5ShareButtonPressed, and
                // the page later opens the share view.
                webView.callHandler("h5ShareButtonPressed", null, new OnReturnValue() {
                    @Override
                    public void onValue(String value) {
                        Logger.logDebug("jsbridge", "call succeed,return value is " + value);
                    }
                });
            }
        });
    }

    @Override
    protected void setTitleFromH5(String title) {
    }

    @Override
    public void otherMothdForH5(String handlerAction, JSONObject data) {
        // Handlers not matched here fall through to the base class.
        if ("h5ShowAttentionButton".equals(handlerAction)) {
            h5ShowAttentionButton(data);
        } else if("h5GetInputMessage".endsWith(handlerAction)){
            // The payload is kept in jo, and udpUIRunnable is posted through handler so the input
            // bar is changed on the main thread.
            jo = data;
            new Thread(){
                public void run() {
                    handler.post(udpUIRunnable);
                };
            }.start();
        }else if("h5InforFlowDetailEmpty".equals(handlerAction)){
            h5InforFlowDetailEmpty();
        } else if ("h5RefreshMediaData".equals(handlerAction)) {
            // Sets PersonalMediaActivity.RESULTCODE_REFRESH as the result for a caller that
            // started this page for result.
            setResult(PersonalMediaActivity.RESULTCODE_REFRESH);
        } else{
            super.otherMothdForH5(handlerAction, data);
        }
    }

    /**
     * Reads the source header data from the page. show 0 hides the header and keeps the search
     * icon; any other value fills the header and hides search. The more icon is made visible in
     * both cases.
     */
    private void h5ShowAttentionButton(JSONObject data) {
        String avatar = getJsonString(data, "avatar");
        String name = getJsonString(data, "name");
        final String uid = getJsonString(data, "uid");
        int fansnumber = getJsonInt(data, "fansnumber");
        int show = getJsonInt(data, "show");
        int attention = getJsonInt(data, "attention");
        final String media_type = getJsonString(data, "media_type");
        final String company_id = getJsonString(data, "company_id");
        moreImg.setVisibility(View.VISIBLE);
        searchImg.setVisibility(View.VISIBLE);
        if (show == 0) {
            sourceImg.setVisibility(View.INVISIBLE);
            sourceName.setVisibility(View.INVISIBLE);
            sourceFans.setVisibility(View.INVISIBLE);
            careBtn.setVisibility(View.GONE);
            searchImg.setVisibility(View.VISIBLE);
        } else {
            sourceImg.setAvatarInfoShowErrorImg(avatar, R.drawable.icon_media, R.drawable.icon_media, 36, 36);
            sourceName.setText(name);

            // Counts of 10000 and above show whole ten-thousands, truncated: 25300 becomes "2万粉丝",
            // while 9999 stays "9999粉丝".
            if (fansnumber < 10000) {
                sourceFans.setText(fansnumber + "粉丝");
            } else {
                int wanNum = fansnumber / 10000;
                sourceFans.setText(wanNum + "万粉丝");
            }
            // attention 1 and 2 use the followed background with grey text and differ only in
            // label. Any other value shows the follow style with white text.
            if (attention == 1) {
                careBtn.setBackgroundResource(R.drawable.infostream_hascare_bg);
                careBtn.setText("已关注");
                careBtn.setTextColor(0xffaaaaaa);
            } else if (attention == 2) {
                careBtn.setBackgroundResource(R.drawable.infostream_hascare_bg);
                careBtn.setText("互相关注");
                careBtn.setTextColor(0xffaaaaaa);
            } else {
                careBtn.setBackgroundResource(R.drawable.infostream_care_bg);
                careBtn.setText("关注");
                careBtn.setTextColor(0xffffffff);
            }
            sourceImg.setVisibility(View.VISIBLE);
            sourceName.setVisibility(View.VISIBLE);
            sourceFans.setVisibility(View.VISIBLE);
            careBtn.setVisibility(View.VISIBLE);
            searchImg.setVisibility(View.INVISIBLE);

            // The avatar opens a profile only when media_type is "0". With an empty company_id,
            // the personal profile opens as own or others by comparing uid with the current user;
            // otherwise the business media page for company_id opens.
            sourceImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!"0".equals(media_type)) {
                        return;
                    }
                    Intent intent = new Intent(InfoStreamWebActivity.this, PersonalMediaActivity.class);
                    if (TextUtils.isEmpty(company_id)) {
                        if (uid.equals(getCurrentUser().getId())) {
                            startActivity(intent.putExtra("userid", uid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
                        } else {
                            startActivity(intent.putExtra("userid", uid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
                        }
                    } else {
                        startActivity(intent.putExtra("isBusinessMedia", true)
                                .putExtra("businessId", company_id));
                    }
                }
            });
        }
    }

    private void init_bottom_view() {
        viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
        // The stub is inflated once. Later code shows and hides input_bottom by visibility rather
        // than inflating it again.
        input_bottom = viewStub_input.inflate();
        view_bottom = input_bottom.findViewById(R.id.view_bottom);
        et_sendmessage = (EditText) input_bottom
                .findViewById(R.id.et_sendmessage);
        btn_send = (TextView) input_bottom
                .findViewById(R.id.btn_send);
        et_sendmessage.addTextChangedListener(watcher);
        view_bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the decor view's token, and only when a decor
                // view exists.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    mInputMethodManager
                            .hideSoftInputFromWindow(
                                    view.getWindowToken(), 0);
                }
                // A dismiss reports send=0 with the typed text, then clears the field.
                input_bottom.setVisibility(View.GONE);
                JSONObject childConfig = new JSONObject();
                try {
                    childConfig.put("send","0");
                    childConfig.put("inputMsg", et_sendmessage.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                et_sendmessage.setText("");
                // Dismiss and send both answer through the handler jsApi holds for
                // h5GetInputMessage.
                jsApi.getCompleteHandler_h5GetInputMessage().complete(childConfig.toString());
            }
        });

        btn_send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The blank check uses trimmed text, but the untrimmed text is sent, so "  hi "
                // passes and goes out with its spaces.
                String msg = et_sendmessage.getText().toString().trim();
                if (isNull(msg)) {
                    ToastUtil.showToast(mContext, "回复不能为空");
                } else {
                    // The reply JSON is built before the field is cleared at the end, so it holds
                    // the typed text.
                    JSONObject childConfig = new JSONObject();
                    try {
                        childConfig.put("inputMsg", et_sendmessage.getText().toString());
                        childConfig.put("send","1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsApi.getCompleteHandler_h5GetInputMessage().complete(childConfig.toString());
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        mInputMethodManager
                                .hideSoftInputFromWindow(
                                        view.getWindowToken(), 0);
                    }
                    input_bottom.setVisibility(View.GONE);
                    et_sendmessage.setText("");
                }
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Empty text disables send. At 200 or more characters a toast appears on every change,
            // but send stays enabled.
            int length = s.length();
            if (length == 0) {
                btn_send.setEnabled(false);
            } else {
                if (length >= 200) {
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

    /**
     * Called when the share sent through DdShareManager succeeds. It answers the page's share view
     * with share_type 1 and share_result 1, then reports a share click with type 2 and infoid. If
     * no share view handler is waiting, it returns early and nothing is reported.
     */
    private DdShareCallBack ddShareCallBack = new DdShareCallBack() {
        //发送成功的回调
        @Override
        public void onSendMessage() {
            CompletionHandler completeHandler = jsApi.getCompleteHandler_h5ShowShareView();
            if (completeHandler == null) {
                return;
            }

            // 返回分享结果
            // 钉钉分享
            JSONObject childConfig = new JSONObject();
            try {
                childConfig.put("share_type", 1);
                childConfig.put("share_result", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            completeHandler.complete(childConfig.toString());

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type","2");
            params.put("item_id",infoid);
            params.put("share_type","1");

            HttpRequest request = new HttpRequest(420, "http://flow.example/flow/system/click", params) {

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
    };

    @Override
    protected void shareToMedia(MediaContent mediaContent) {
        // Hands the prepared MediaContent to TransmitActivity.
        Intent intent = new Intent(this, TransmitActivity.class);
        intent.putExtra("media", mediaContent);
        startActivity(intent);
    }

    @Override
    protected void shareToDd() {
        //创建ShareMessageContent对象
        ShareMessageContent shareMessageContent = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);

       try{
           JSONObject ddsendinfo = new JSONObject();
           ddsendinfo.put("infocategory", 1);
           if (shareId != null) {
               ddsendinfo.put("infoid", shareId);
           }
           ddsendinfo.put("author_id", author_id);
           ddsendinfo.put("source_type", source_type);
           ddsendinfo.put("isDynamic", isDynamic);
           ddsendinfo.put("media", media);
           ddsendinfo.put("avatar", avatar);
           ddsendinfo.put("user_name", user_name);
           ddsendinfo.put("pic", pic);
           shareMessageContent.setDdsendinfo(ddsendinfo.toString());
       }catch(JSONException e){

       }

        // Passes ddShareCallBack, so a sent share is answered to the page and reported to the
        // server.
        DdShareManager.startShare2(mContext, shareMessageContent, getCurrentUser().getId(), 39, "分享", "分享", false, ddShareCallBack);
    }

    private void h5InforFlowDetailEmpty(){
        // Local broadcast that this article's detail is empty, carrying infoid.
        Intent intent = new Intent("org.lanvavo.dingwork.infoflow.empty");
        intent.putExtra("infoid", infoid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void initMplatformActionListener() {
        // One listener serves every ShareSDK platform. On success it reports a share click and
        // answers the page with result 1; on error and cancel it answers with result 0.
        mplatformActionListener = new PlatformActionListener() {
            //成功的回调
            public void onComplete(Platform platform , int action , HashMap<String, Object > hashMap) {
                String platform_id = platform.getName();
                // Platform names map to share_type codes: QQ 4, Wechat 3, WechatMoments 2. Any
                // other name sends an empty string in the click report.
                String share_type = "";
                if ("QQ".equals(platform_id)) {
                    share_type = "4";
                } else if("Wechat".equals(platform_id)){
                    share_type = "3";
                }else if("WechatMoments".equals(platform_id)){
                    share_type = "2";
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type","2");
                params.put("item_id",infoid);
                params.put("share_type",share_type);

                HttpRequest request = new HttpRequest(420, "http://flow.example/flow/system/click", params) {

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

                shareResult(platform, true);
            }

            //失败的回调
            public void onError(Platform platform , int action , Throwable throwable) {
                shareResult(platform, false);
            }

            //取消的回调
            public void onCancel(Platform platform , int action) {
                // 返回分享结果
                shareResult(platform, false);
            }

            // Returns early when no share view handler is waiting. It repeats the name-to-code
            // mapping as an int, with 0 for other names; a cancelled Wechat share, for example,
            // answers share_type 3 and share_result 0.
            private void shareResult(Platform platform, boolean result) {
                CompletionHandler completeHandler = jsApi.getCompleteHandler_h5ShowShareView();
                if (completeHandler == null) {
                    return;
                }
                String platform_id = platform.getName();

                int share_type = 0;
                if ("QQ".equals(platform_id)) {
                    share_type = 4;
                } else if("Wechat".equals(platform_id)){
                    share_type = 3;
                }else if("WechatMoments".equals(platform_id)){
                    share_type = 2;
                }

                JSONObject childConfig = new JSONObject();
                try {
                    childConfig.put("share_type", share_type);
                    childConfig.put("share_result", result ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                completeHandler.complete(childConfig.toString());
            }
        };
    }

    /**
     * Adds the span since startTime to today's total for channelId. The preference holds JSON
     * shaped as date, then channel, then milliseconds.
     */
    private void addTime() {
        if (isNull(channelId)) {
            return;
        }

        // A value of 0 means onResume opened no span.
        if (startTime == 0l) {
            return;
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;

        if (duration < 100) {// 小于0.1s，不记录
            // The short span is dropped, but the span still restarts from now.
            startTime = endTime;
            return;
        }

        String date = CountInfoUtil.getTodayStr();
        // Example: stored {D:{c:5000}} plus a 2000 ms span on day D for channel c gives
        // {D:{c:7000}}. If day D is not today, the stored value is replaced by a new object
        // holding only today's entry.
        String jsonStr = PreferenceUtil.getString2(mappContext, "infoTimeJsonStr");
        try {
            if (!isNull(jsonStr)) {
                JSONObject jo = new JSONObject(jsonStr);
                if (jo.has(date)) {// 包含今天
                    JSONObject todayJo = jo.getJSONObject(date);
                    if (todayJo.has(channelId)) {// 频道操作时间累加
                        long dTime = todayJo.getLong(channelId);
                        dTime += duration;
                        todayJo.put(channelId, dTime);
                    } else {// 增加频道
                        todayJo.put(channelId, duration);
                    }
                    String saveStr = jo.toString();
                    PreferenceUtil.putString2(mappContext, "infoTimeJsonStr", saveStr);
                    return;
                }
            }

            // 不包含今天
            JSONObject jo = new JSONObject();
            JSONObject todayJo = new JSONObject();
            todayJo.put(channelId, duration);
            jo.put(date, todayJo);
            String saveStr = jo.toString();
            PreferenceUtil.putString2(mappContext, "infoTimeJsonStr", saveStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startTime = endTime;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Closes the page for a left-to-right fling longer than minDistance and faster than
        // minVelocity. On a density-3 screen that means more than 390 px and 195 px/s. It returns
        // true either way.
        if (minDistance == 0) {
            setMinDistance();
        }
        if (e2.getX() - e1.getX() > minDistance && Math.abs(velocityX) > minVelocity) {
            finish();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is ignored and false is returned, so the web view keeps its own
        // scrolling and taps.
        detector.onTouchEvent(event);
        return false;
    }
    /**
     * Reads replyName from jo, and the JSONException from get is caught. If the input bar is
     * hidden, it is shown after 200 ms, focused and given replyName as hint. If it is already
     * visible, nothing changes, not even the hint.
     */
    Runnable udpUIRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                final String replyName = get(jo, "replyName");
                if (input_bottom.getVisibility()==View.GONE){
                    input_bottom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            input_bottom.setVisibility(View.VISIBLE);
                            et_sendmessage.setFocusable(true);
                            et_sendmessage.setFocusableInTouchMode(true);
                            et_sendmessage.requestFocus();
                            et_sendmessage.setHint(replyName);
                        }
                    },200);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Converts 130 dp and 65 dp to pixels, rounding by adding 0.5 before the cast. Density 1.5
     * gives 195 and 98.
     */
    private void setMinDistance(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        minDistance = (int) (130 * density + 0.5f);
        minVelocity = (int) (65 * density + 0.5f);
    }
}
