/*
 * Hosts school and course web pages and answers the named calls their script sends through the
 * bridge: audio list control and status queries, video progress kept per user in a LitePal table,
 * coupon choice, payment results and moves to other screens. Answers go back through completion
 * handlers taken from jsApi, and each is sent only when its handler is non-null. On creation each
 * instance takes a fresh activity_id from a counter kept in preferences. The playinfo_* preference
 * keys record which instance's page is playing audio, so a later page can stop it, and onDestroy
 * clears them only for its own id. Local broadcasts from the player module pause or resume the
 * page audio, and an EventBus event makes open ebook cover pages reload.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.Alipay;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.WxPay;
import org.lanvavo.dingwork.coupon.activity.MyCouponActivity;
import org.lanvavo.dingwork.entity.WxPayOrderInfo;
import org.lanvavo.dingwork.interface2.PayListener;
import org.lanvavo.dingwork.qyxy.QyxyWebActivity;
import org.lanvavo.dingwork.qyxy.SchoolPlayProgressIncludeVideo;
import org.lanvavo.dingwork.qyxy.SchoolPlayUtil;
import org.lanvavo.dingwork.schoolCollege.activity.CollegeActivity;
import org.lanvavo.dingwork.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingwork.schoolCollege.entity.RefreEbookProgress;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;

/**
 * 学校页面WebActivity
 */
public class SchoolWebActivity extends CommonWebActivity {
    /**
     * Created on first use by h5PayforAli and released and set to null in onDestroy; wxPay below
     * follows the same rule.
     */
    private Alipay alipay;
    private WxPay wxPay;
    /**
     * Obtained lazily with AudioController.getInstance(this) by every audio bridge call, so none
     * of them needs onCreate to set it.
     */
    private AudioController audioRecordUtil;
    /**
     * Reloaded from the database on each h5GetCoursePlayTime call; it holds every progress row of
     * the current user, whatever their cid or url.
     */
    private List<SchoolPlayProgressIncludeVideo> historyInfos;
    //接收“播放模块”暂停、恢复、停止播放的广播
    protected IntentFilter mFilter_school;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so it
     * only reacts while this screen exists.
     */
    protected BroadcastReceiver mReceiver_school;
    /**
     * Read from the launch intent; when true, destroying this screen restarts FirstPageActivity if
     * none is in the registry.
     */
    private boolean from_notify;
    /**
     * Set by openSubjectDetails when started from a push message; finish() then sends the user
     * back to the college view.
     */
    private boolean fromPush;
    /**
     * Id of the message this screen was opened from; when present, onCreate reports the click to
     * the server once.
     */
    private String broadcast_id;

    /**
     * 当前的activity_id ，用于结束播放界面时记录
     */

    private int activity_id;

    /**
     * onActivityResult compares only the result code with this value, not the request code, so any
     * child that returns 100 is taken as a coupon choice.
     */
    public static int RESULTCODE_COUPONUSE = 100;//使用优惠券

    /**
     * Launches this screen on the given url. A requestCode of 0 uses a plain start. Any other
     * value asks for a result, which needs an Activity context; with a non-Activity context and a
     * non-zero code nothing is launched. A push launch adds FLAG_ACTIVITY_NEW_TASK, which a
     * non-Activity context needs in order to start an activity.
     */
    public static void openSubjectDetails(Context context, String url, boolean fromPush, int
            requestCode) {
        Intent intent = new Intent(context, SchoolWebActivity.class);
        if (fromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fromPush", true);
        }
        intent.putExtra("weburl", url);
        // The code 0 means no result is wanted; the coupon screen, for one, is started with
        // request code 1.
        if (requestCode == 0) {
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before anything else so activity_id is set before the page can ask for playback
        // to be recorded under it.
        setActivity_id();

        mFilter_school = new IntentFilter("org.lanvavo.dingwork.play.Pause");
        mFilter_school.addAction("org.lanvavo.dingwork.play.Resume");
        mFilter_school.addAction("org.lanvavo.dingwork.play.Stop");
        // Pause and Stop both map to the page's htmlAudioPause handler and Resume maps to
        // htmlAudioPlay, so the page keeps its player state in step with the native player.
        mReceiver_school = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("org.lanvavo.dingwork.play.Pause".equals(action)) {
                    webView.callHandler("htmlAudioPause", null);//学校界面 音频模块停止
                } else if ("org.lanvavo.dingwork.play.Resume".equals(action)) {
                    webView.callHandler("htmlAudioPlay", null);//学校界面 音频模块开始播放
                } else if ("org.lanvavo.dingwork.play.Stop".equals(action)) {
                    webView.callHandler("htmlAudioPause", null);//学校界面 音频模块停止
                }
            }
        };
        // The manager goes into the inherited broadcastManager field, which onDestroy uses to
        // unregister this receiver.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver_school, mFilter_school);
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        fromPush = getIntent().getBooleanExtra("fromPush", false);
        log_i( "SchoolWebActivity---------fromPush: " + fromPush);
        broadcast_id = getIntent().getStringExtra("broadcast_id");
        // Any non-empty broadcast_id counts as a clicked message, so saveBdMsgClickNum runs once
        // per creation of this screen.
        if (!isNull(broadcast_id)) {//点击过消息
            saveBdMsgClickNum();
        }
        //注册EventBus
        EventBus.getDefault().register(this);
    }



    /**
     * Every registered instance gets this event, the one that posted it included. Only those whose
     * current url begins with the ebook cover page prefix reload, so they show the new reading
     * progress; all other pages ignore it.
     */
    @Subscribe
    public void onMessageEvent(RefreEbookProgress refreEbookProgress) {
        if (url.startsWith("http://web.school.example/ebook/v1/cover.html?id=")) {
            loadUrl(url);
        }
    }

    /**
     * 修改全屏逻辑
     */
    @Override
    protected void initwebparame() {
        // The base setup runs first, so these video settings are applied on top of it. They take
        // effect only when the X5 extension is there; without it the base setup stands unchanged.
        super.initwebparame();
        if (webView != null) {
            if (webView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏
                data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
                data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
                webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        }
    }


    //从推送打开时，关闭后回到学院界面
    @Override
    public void finish() {
        // When opened from a push and FirstPageActivity is not in the registry, a new one is
        // started with toCollege set. If it is already open, the college broadcast is sent to it
        // instead. Either way this screen still closes through super.finish().
        if (fromPush) {
            Activity ac = ActivityRegistry.findActivity(FirstPageActivity.class);
            if (ac == null) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                intent.putExtra("toCollege", true);
                startActivity(intent);
                log_i( "fromPush----------------ac == null");
            } else {
                Intent bt = new Intent("org.lanvavo.dingwork.school.h5goCollageInfo");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(bt);
                log_i( "fromPush----------------ac != null");
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A screen opened from a notification may be the only one left, so the main screen is
        // started again if the registry has none.
        if (from_notify && ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
            startActivity(new Intent(mContext, FirstPageActivity.class));
        }

        if (alipay != null) {
            alipay.onDestroy();
            alipay = null;
        }
        if (wxPay != null) {
            wxPay.onDestroy();
            wxPay = null;
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver_school);
        }
        // The shared playback record is cleared only when this instance owns it. With playing set
        // and an owner id of 12, only the screen whose activity_id is 12 removes the four keys,
        // and others leave them alone.
        if (PreferenceUtil.getBoolean2(mappContext, "playinfo_isPlaying") && PreferenceUtil.getInt2(mappContext,
                "playinfo_activity_id") == activity_id) {
            PreferenceUtil.removePreference(mappContext, "playinfo_isPlaying");
            PreferenceUtil.removePreference(mappContext, "playinfo_audioName");
            PreferenceUtil.removePreference(mappContext, "playinfo_audioImage");
            PreferenceUtil.removePreference(mappContext, "playinfo_activity_id");
        }
        //注销EventBus
        EventBus.getDefault().unregister(this);
        // EventBus is unregistered before super.onDestroy, so no ebook refresh event reaches this
        // screen after teardown.
        super.onDestroy();
    }

    /**
     * Urls holding the order detail path or the app_college/v1/ path open in QyxyWebActivity.
     * Every other url opens in a new SchoolWebActivity, and so does a payload with no url, since
     * the JSONException is swallowed and falls through to the default.
     */
    @Override
    protected void h5openWebView(JSONObject jsonObject) {
        //订单详情和学院页面用QyxyWebActivity打开
        try {
            String weburl = jsonObject.getString("url");
            if (weburl.contains("orderDetail/orderDetail.html?order_number=") ||
                    weburl.contains("app_college/v1/")) {
                h5openWebView(jsonObject, QyxyWebActivity.class, null);
                return;
            }
        } catch (JSONException e) {
        }
        h5openWebView(jsonObject, SchoolWebActivity.class, null);
    }

    /**
     * The base class handles its own methods first; this override then adds the school ones by
     * exact name, and names it doesn't know do nothing here.
     */
    @Override
    public void otherMothdForH5(String method, JSONObject jsonObject) {
        super.otherMothdForH5(method, jsonObject);
        if ("h5XYPlayAudio".equals(method)) {//播放音频
            h5XYPlayAudio(jsonObject);
        } else if ("h5XYGetPlayAudioInfo".equals(method)) {//获取是否有正在播放的音频
            h5XYGetPlayAudioInfo();
        } else if ("h5XYReturnPlayView".equals(method)) {//回到播放界面
            h5XYReturnPlayView();
        } else if ("h5AudioPlayList".equals(method)) {//播放音频
            log_w( "mlp_0524 SchoolWebActivity h5AudioPlayList , jsonObject=" + jsonObject.toString());
            h5AudioPlayList(jsonObject);
        } else if ("h5AudioProgress".equals(method)) {//音频播放进度
            h5AudioProgress();
        } else if ("h5AudioPause".equals(method)) {//暂停播放
            log_w( "mlp_0524 SchoolWebActivity h5AudioPause");
            h5AudioPause();
        } else if ("h5AudioStop".equals(method)) {//停止播放
            log_w( "mlp_0524 SchoolWebActivity h5AudioStop");
            h5AudioStop();
        } else if ("h5AudioSetPlayRate".equals(method)) {//设置音频播放速率
            h5AudioSetPlayRate(jsonObject);
        } else if ("h5AudioPlayNext".equals(method)) {//播放下一个
            h5AudioPlayNext();
        } else if ("h5AudioPlayPrevious".equals(method)) {//播放上一个
            h5AudioPlayPrevious();
        } else if ("h5AudioSeekToTime".equals(method)) {//从指定位置播放
            h5AudioSeekToTime(jsonObject);
        } else if ("h5AudioCurrentPlayItem".equals(method)) {//当前播放item
            h5AudioCurrentPlayItem();
        } else if ("h5goRecommendInfo".equals(method)) {//跳转到推荐
            h5goRecommendInfo(jsonObject);
        } else if ("collegePaySuccess".equals(method)) {//学院购买成功后回调
            collegePaySuccess();
        } else if ("buyCollegeVipSuccess".equals(method)) {//开通课程VIP之后的逻辑
            buyCollegeVipSuccess(jsonObject);
        } else if ("h5PayCourseCoupon".equals(method)) {//课程支付界面选择优惠券
            h5PayCourseCoupon(jsonObject);
        } else if ("h5RefreshEbookProgress".equals(method)) {//刷新电子书加载进度
            h5RefreshEbookProgress(jsonObject);
        } else if ("h5AudioCurrentPlayInfo".equals(method)) {//是否有正在播放的音频
            h5AudioCurrentPlayInfo();
        } else if ("h5VideoPlayTime".equals(method)) {//记录视频的播放时间
            h5VideoPlayTime(jsonObject);
        } else if ("h5GetCoursePlayTime".equals(method)) {//进入章节列表时，获取视频播放度
            h5GetCoursePlayTime(jsonObject);
        } else if ("h5goCollageInfo".equals(method)) {//回到课程界面
            h5goCollageInfo();
        }
    }

    /**
     * Any open CollegeActivity is finished first so only one stays, then a new one is started and
     * this screen closes itself.
     */
    private void h5goCollageInfo() {
        Activity activity = ActivityRegistry.findActivity(CollegeActivity.class);
        if (activity != null) {
            activity.finish();
        }
        Intent intent = new Intent(mContext, CollegeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Answers with a JSON array holding one entry per id in cIds. For cIds "1,2" and a single
     * stored row with cid 1, nowplaytime 30 and audioduration 120, the reply is
     * [{"cid":"1","playtime":30,"allTime":120},{"cid":"2","playtime":0,"allTime":0}]. An empty or
     * missing cIds gives "[]".
     */
    private void h5GetCoursePlayTime(JSONObject jsonObject) {
        /*
         * 获取当前用户记录的播放时间
         * cIds为逗号分隔的课程id，例如：1,2,3,4
         */
        historyInfos = LitePal.where("uid = ?", getCurrentUser().getId()).
                find(SchoolPlayProgressIncludeVideo.class);
        long playtime;
        long alltime;
        String cids = getJsonString(jsonObject, "cIds");
        JSONArray jsonArray = new JSONArray();
        if(!isNull(cids)){
            // Ids are compared exactly as split, with no trimming, so "1, 2" yields " 2", which
            // won't match a row stored as "2".
            String[] cIds = cids.split(",");
            try {
                for (String cid : cIds) {
                    playtime = 0;
                    alltime = 0;
                    if (historyInfos != null && historyInfos.size() > 0) {
                        // Only cid is matched here, not url, so when a course has rows for more
                        // than one url the first row in list order supplies the times.
                        for (SchoolPlayProgressIncludeVideo historyInfo : historyInfos) {
                            if (historyInfo.getCid().equals(cid)) {
                                playtime = historyInfo.getNowplaytime();
                                alltime = historyInfo.getAudioduration();
                                break;
                            }
                        }
                    }
                    JSONObject playTimeInfo = new JSONObject();
                    playTimeInfo.put("cid", cid);
                    playTimeInfo.put("playtime", playtime);
                    playTimeInfo.put("allTime", alltime);
                    jsonArray.put(playTimeInfo);
                }
            } catch (JSONException e) {
            }
        }
        CompletionHandler handler = jsApi.getCompleteHandler_h5GetCoursePlayTime();
        if (handler != null) {
            handler.complete(jsonArray.toString());
        }
    }

    /**
     * Needs cid, url, currentTime and allTime in the payload; if any is missing or not a number
     * the exception is caught and nothing is saved.
     */
    private void h5VideoPlayTime(JSONObject jsonObject) {
        try {
            String cid = get(jsonObject, "cid");
            String url = get(jsonObject, "url");
            long nowPlayTime = jsonObject.getLong("currentTime");
            long allTime = jsonObject.getLong("allTime");
            saveAudioProgressIncludeComplete(cid, url, nowPlayTime, allTime);
        } catch (Exception e) {
            return;
        }
    }

    //保存播放时长：nowPlayTime，总时长：allTime
    public void saveAudioProgressIncludeComplete(String cid, String url, long nowPlayTime, long
            allTime) {
        // Acts as an upsert keyed on the current user's id, cid and url. An existing row gets only
        // its play time and duration updated, leaving uid, cid and url as they are. A missing row
        // is inserted with all five fields.
        if (getAudioProgressInfo1(cid, url) != null) {
            SchoolPlayProgressIncludeVideo courseEntity = new SchoolPlayProgressIncludeVideo();
            courseEntity.setNowplaytime(nowPlayTime);
            courseEntity.setAudioduration(allTime);
            courseEntity.updateAll("uid = ? and cid = ? and url = ?", getCurrentUser().getId(), cid, url);
        } else {
            SchoolPlayProgressIncludeVideo playInfo = new SchoolPlayProgressIncludeVideo();
            playInfo.setUid(getCurrentUser().getId());
            playInfo.setCid(cid);
            playInfo.setNowplaytime(nowPlayTime);
            playInfo.setAudioduration(allTime);
            playInfo.setUrl(url);
            playInfo.save();
        }
    }

    //获取学习记录
    public SchoolPlayProgressIncludeVideo getAudioProgressInfo1(String cid, String url) {
        // Any failure in the query, including one from getCurrentUser, yields null, which makes
        // saveAudioProgressIncludeComplete insert a new row.
        try {
            return LitePal.where("uid = ? and cid = ? and url = ?", getCurrentUser().getId(), cid, url).
                    findFirst(SchoolPlayProgressIncludeVideo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The payload is not read; the event alone makes every open ebook cover page reload through
     * onMessageEvent.
     */
    private void h5RefreshEbookProgress(JSONObject jsonObject) {
        EventBus.getDefault().post(new RefreEbookProgress());
    }

    /**
     * Opens the coupon list in selection mode (from = 1) for the given keytype and keyid. The
     * choice comes back either through onActivityResult with result code 100 or through
     * onNewIntent with flag "coupon", and each answers the page's coupon handler.
     */
    private void h5PayCourseCoupon(JSONObject jsonObject) {
        try {
            String keytype = get(jsonObject, "keytype");
            String keyid = get(jsonObject, "keyid");
            Intent intent = new Intent(this, MyCouponActivity.class);
            intent.putExtra("keytype", keytype);
            intent.putExtra("keyid", keyid);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the page's collegeId to the tab position of CourseTypeListActivity by swapping 2 with 4
     * and 3 with 5; other numbers pass through. So "2" opens position 4, "5" opens 3, "1" opens 1,
     * and an empty id opens 0. A non-numeric id throws, is caught, and this screen then stays
     * open.
     */
    private void buyCollegeVipSuccess(JSONObject jsonObject) {
        try {
            String collegeId = get(jsonObject, "collegeId");
            Intent intent = new Intent(this, CourseTypeListActivity.class);
            int pos = 0;
            if (!TextUtils.isEmpty(collegeId)) {
                pos = Integer.valueOf(collegeId);
                if (2 == pos) {
                    pos = 4;
                } else if (4 == pos) {
                    pos = 2;
                } else if (3 == pos) {
                    pos = 5;
                } else if (5 == pos) {
                    pos = 3;
                }
            }
            intent.putExtra("selectedPos", pos);
            startActivity(intent);
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Only sends the local pay-success action; no payload is attached, and other screens decide
     * what to refresh.
     */
    private void collegePaySuccess() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
        Intent localIntent = new Intent();
        localIntent.setAction("org.lanvavo.dingwork.college.pay.success");
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Taken from the application context on first need in h5AudioCurrentPlayInfo; it is a
     * different player object from audioRecordUtil.
     */
    private SchoolPlayUtil schoolPlayUtil;

    /**
     * 播放列表
     */
    private void h5AudioPlayList(JSONObject jsonObject) {
        // Builds the playlist from the playlist array and starts it at currentIndex, which
        // defaults to 0. The rate "1.5" gives 1.5, while an empty value or "0" gives 1. Each item
        // is tagged with this page's url. When the current user's id is "3", every item gets play
        // permission 0. A JSON error drops the whole call, so nothing starts playing.
        try {
            ArrayList<AudioItem> audioItems = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("playlist");
            String currentIndexStr = get(jsonObject, "currentIndex");
            String ratestr = get(jsonObject, "playRate");
            String audioSource = get(jsonObject, "audioSource");
            float rate = 1f;
            if (!TextUtils.isEmpty(ratestr)) {
                rate = Float.parseFloat(ratestr);
            }
            if (rate == 0) {
                rate = 1f;
            }

            boolean isTourist = "3".equals(getCurrentUser().getId());
            int currentIndex = 0;
            if (!isNull(currentIndexStr)) {
                currentIndex = Integer.parseInt(currentIndexStr);
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                int len = jsonArray.length();
                JSONObject singleJsonObject;
                AudioItem audioItem;
                for (int i = 0; i < len; i++) {
                    singleJsonObject = jsonArray.getJSONObject(i);
                    audioItem = new AudioItem(singleJsonObject);
                    audioItem.setWebUrl(url);
                    if (isTourist) {
                        audioItem.setPlayPermission(0);
                    }
                    audioItems.add(audioItem);
                }
            }
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(this);
            }
            audioRecordUtil.playList(audioItems, currentIndex, rate, audioSource);
        } catch (JSONException e) {
        }
    }

    /**
     * Reports progress and duration only when the stored playaudioSource is "Academy"; for any
     * other source both stay 0. The raw values are divided by 1000 with integer division, so 65999
     * becomes 65. Both go out as strings, and isPausing is the inverse of the stored
     * audio_isPlaying flag.
     */
    private void h5AudioProgress() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
        }
        String audioSource = PreferenceUtil.getString2(this, "playaudioSource");
        long duration = 0;
        long currentProgress = 0;
        if ("Academy".equals(audioSource)) {
            currentProgress = audioRecordUtil.getCurrentPosition() / 1000;
            duration = audioRecordUtil.getDuration() / 1000;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("progress", currentProgress + "");
            jsonObject.put("duration", duration + "");
            jsonObject.put("isPausing", !PreferenceUtil.getBoolean2(this, "audio_isPlaying"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler handler = jsApi.getCompleteHandler_h5AudioProgress();
        if (handler != null) {
            handler.complete(jsonObject.toString());
        }
    }

    //获取当前正在播放的课程，isPlaying：当前是否有音频正在播放
    private void h5AudioCurrentPlayInfo() {
        String audioSource = PreferenceUtil.getString2(this, "playaudioSource");
        JSONObject jsonObject = new JSONObject();
        try {
            // Defaults are put first, so the reply stays "0" with an empty id when the source
            // isn't Academy, nothing is playing, or reading cid fails.
            jsonObject.put("isPlaying", "0");
            jsonObject.put("currentAudioId", "");
            if ("Academy".equals(audioSource)) {
                if (schoolPlayUtil == null) {
                    schoolPlayUtil = SchoolPlayUtil.getInstance(
                            DingdingApplication.getmAppContext());
                }
                AudioItem audioItem = schoolPlayUtil.getCurrentPlayItem();
                if (audioItem != null && schoolPlayUtil.isPlaying()) {
                    // The cid comes from the item's extra info; if it has none, getString throws
                    // before "1" is written, and the defaults are sent.
                    JSONObject jsonObject_audioItem = audioItem.getExtraInfo();
                    String cid = jsonObject_audioItem.getString("cid");

                    jsonObject.put("isPlaying", "1");
                    jsonObject.put("currentAudioId", cid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler handler = jsApi.getCompleteHandler_h5AudioCurrentPlayInfo();
        if (handler != null) {
            handler.complete(jsonObject.toString());
        }
    }

    /**
     * This and the other short audio methods below share one pattern: fetch the controller lazily,
     * then hand the command to it.
     */
    private void h5AudioPlayNext() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
        }
        audioRecordUtil.playNext();
    }

    private void h5AudioPlayPrevious() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
        }
        audioRecordUtil.playPrevious();
    }

    private void h5AudioPause() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
        }
        audioRecordUtil.pause();
    }

    private void h5AudioPlay() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
        }
        audioRecordUtil.resume();
    }

    private void h5AudioStop() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioController.getInstance(this);
        }
        audioRecordUtil.stopAndReset();
    }

    /**
     * playRate must parse as a float; on a missing or bad value the exception is caught and the
     * controller is not called.
     */
    private void h5AudioSetPlayRate(JSONObject jsonObject) {
        try {
            String playRate = get(jsonObject, "playRate");
            float rate = Float.parseFloat(playRate);
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(this);
            }
            audioRecordUtil.setVolume(rate);
        } catch (Exception e) {
        }
    }

    /**
     * seekPercent is parsed as a float; a missing or bad value is caught, and then nothing is
     * passed to the controller.
     */
    private void h5AudioSeekToTime(JSONObject jsonObject) {
        try {
            float seekPercent = Float.parseFloat(get(jsonObject, "seekPercent"));
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(this);
            }
            audioRecordUtil.setSpeed(seekPercent);
        } catch (Exception e) {
        }
    }

    /**
     * When the source isn't Academy or no item is current, the page gets empty url, title and
     * extraInfo with isPausing false, and the method returns early. Otherwise it gets the item's
     * data and the inverse of audio_isPlaying.
     */
    private void h5AudioCurrentPlayItem() {
        AudioItem audioItem = null;
        String audioSource = PreferenceUtil.getString2(this, "playaudioSource");
        if ("Academy".equals(audioSource)) {
            if (audioRecordUtil == null) {
                audioRecordUtil = AudioController.getInstance(this);
            }
            audioItem = audioRecordUtil.getCurrentItem();
        }
        JSONObject jsonObject = new JSONObject();

        if (audioItem == null) {
            try {
                jsonObject.put("url", "");
                jsonObject.put("title", "");
                jsonObject.put("isPausing", false);
                jsonObject.put("extraInfo", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = jsonObject.toString();
            CompletionHandler handler = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
            if (handler != null) {
                handler.complete(str);
            }
            return;
        }
        try {
            jsonObject.put("url", audioItem.getUrl());
            jsonObject.put("title", audioItem.getTitle());
            jsonObject.put("extraInfo", audioItem.getExtraInfo());
            jsonObject.put("isPausing", !PreferenceUtil.getBoolean2(this,
                    "audio_isPlaying"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = jsonObject.toString();
        log_w( "h5AudioCurrentPlayItem =" + str);

        CompletionHandler handler = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
        if (handler != null) {
            handler.complete(str);
        }
    }


    /**
     * Pays with the orderInfo string from the page; the outcome reaches the page through
     * payListener_ali. A missing orderInfo or any failure in paying is caught, and then no reply
     * is sent from here.
     */
    private void h5PayforAli(JSONObject jsonObject) {
        try {
            String orderinfo = get(jsonObject, "orderInfo");
            if (alipay == null) {
                alipay = new Alipay(this, payListener_ali);
            }
            alipay.pay(orderinfo);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Builds the order from the whole payload and creates the wxPay helper on first use; the
     * outcome reaches the page through payListener_wx.
     */
    private void h5PayforWx(JSONObject jsonObject) {
        WxPayOrderInfo wxPayOrderInfo = new WxPayOrderInfo(jsonObject);
        if (wxPay == null) {
            wxPay = new WxPay(this, payListener_wx);
        }
        wxPay.pay(wxPayOrderInfo);
    }

    /**
     * Maps each payment outcome to a result code for the page's pay handler: 1 success, 0 failure,
     * 2 the logout-click case, 3 still paying. The progress dialog calls are passed to this
     * screen's own dialog.
     */
    private PayListener payListener_ali = new PayListener() {
        @Override
        public void doWhenPaySuccess() {//成功
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforAli();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 1);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPayFailed() {//失败
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforAli();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void dealWithLogoutClick() {
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforAli();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 2);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPaying() {//支付中
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforAli();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 3);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void showPayProgressDialog(String msg) {
            showProgressDialog(msg);
        }

        @Override
        public void cancelPayProgressDialog() {
            cancelProgressDialog();
        }
    };
    /**
     * Same result codes as payListener_ali (1, 0, 2, 3), but each answer goes to the handler kept
     * for h5PayforWx.
     */
    private PayListener payListener_wx = new PayListener() {
        @Override
        public void doWhenPaySuccess() {//成功
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforWx();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 1);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPayFailed() {//失败
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforWx();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 0);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void dealWithLogoutClick() {
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforWx();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 2);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void doWhenPaying() {//支付中
            CompletionHandler handler = jsApi.getCompleteHandler_h5PayforWx();
            if (handler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 3);
                    handler.complete(jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void showPayProgressDialog(String msg) {
            showProgressDialog(msg);
        }

        @Override
        public void cancelPayProgressDialog() {
            cancelProgressDialog();
        }
    };

    /**
     * Tracks which screen's page is playing. When a new page starts while another is marked as
     * playing, the owning instance, found by its stored id, is told through h5XYStopPlayAudio to
     * stop, and this may be this very screen. The record is then rewritten with this screen's
     * name, image and id, or all four keys are removed when playback stops.
     */
    private void h5XYPlayAudio(JSONObject jsonObject) {
        try {
            boolean isPlaying = jsonObject.getBoolean("isPlaying");//是否正在播放音频
            String audioName = jsonObject.getString("audioName");//音频名称
            String audioImage = jsonObject.getString("audioImage");//音频图片

            boolean ifPlaying = PreferenceUtil.getBoolean2(mappContext, "playinfo_isPlaying");//当前是否在播放
            if (isPlaying && ifPlaying) {//原来的停止播放
                int stopId = PreferenceUtil.getInt2(mappContext, "playinfo_activity_id");
                // Ids handed out by setActivity_id are taken to be above 0, so a value of 0 or
                // less means no owner is recorded and no stop is sent.
                if (stopId > 0) {
                    SchoolWebActivity webActivity = getActivityById(stopId);
                    if (webActivity != null) {
                        webActivity.webView.callHandler("h5XYStopPlayAudio", null);//停止播放
                    }
                }
            }
            if (isPlaying) {
                PreferenceUtil.putBoolean2(mappContext, "playinfo_isPlaying", isPlaying);
                PreferenceUtil.putString2(mappContext, "playinfo_audioName", audioName);
                PreferenceUtil.putString2(mappContext, "playinfo_audioImage", audioImage);
                PreferenceUtil.putInt2(mappContext, "playinfo_activity_id", activity_id);
            } else {
                PreferenceUtil.removePreference(mappContext, "playinfo_isPlaying");
                PreferenceUtil.removePreference(mappContext, "playinfo_audioName");
                PreferenceUtil.removePreference(mappContext, "playinfo_audioImage");
                PreferenceUtil.removePreference(mappContext, "playinfo_activity_id");
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Tells listeners through a local broadcast to show the recommend view, then closes this
     * screen and any open WorkStoreActivity so that view is shown.
     */
    private void h5goRecommendInfo(JSONObject obj) {
        Intent bt = new Intent("org.lanvavo.dingwork.school.h5goRecommendInfo");
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(bt);
        finish();
        Activity activity = ActivityRegistry.findActivity(WorkStoreActivity.class);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Name and image are sent only while the playing flag is set; otherwise both are empty
     * strings. If building the JSON fails, the handler receives an empty string.
     */
    private void h5XYGetPlayAudioInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            boolean isPlaying = PreferenceUtil.getBoolean2(mappContext, "playinfo_isPlaying");//当前是否在播放

            jsonObject.put("isPlaying", isPlaying);
            String audioName;
            String audioImage;
            if (isPlaying) {
                audioName = PreferenceUtil.getString2(mappContext, "playinfo_audioName");
                audioImage = PreferenceUtil.getString2(mappContext, "playinfo_audioImage");
                jsonObject.put("audioName", audioName);
                jsonObject.put("audioImage", audioImage);
            } else {
                jsonObject.put("audioName", "");
                jsonObject.put("audioImage", "");
            }
            String str = jsonObject.toString();
            CompletionHandler handler = jsApi.getCompleteHandler_h5XYGetPlayAudioInfo();
            if (handler != null) {
                handler.complete(str);
            }

        } catch (JSONException e) {
            CompletionHandler handler = jsApi.getCompleteHandler_h5XYGetPlayAudioInfo();
            if (handler != null) {
                handler.complete("");
            }
        }
    }

    /**
     * Returns to the screen that owns the current playback by finishing every screen opened above
     * it; with no owner id recorded nothing happens.
     */
    private void h5XYReturnPlayView() {
        int stopId = PreferenceUtil.getInt2(mappContext, "playinfo_activity_id");
        if (stopId > 0) {
            finishAboveId(stopId);
        }
    }

    public int getActivity_id() {
        return activity_id;
    }

    /**
     * 实时获取activity_id ,用于区分当前播放来自那个界面
     */
    private void setActivity_id() {
        // Bumps the shared counter by one and keeps it, so each new instance gets a larger id than
        // the one before. If the stored value is 7, this screen gets 8 and 8 is written back.
        activity_id = PreferenceUtil.getInt2(mappContext, "activity_id") + 1;
        PreferenceUtil.putInt2(mappContext, "activity_id", activity_id);
    }

    //通过id，获取当前界面，不存在则为null
    public static SchoolWebActivity getActivityById(int id) {
        ArrayList<Activity> activities = ActivityRegistry.getActivities();
        for (Activity activity : activities) {
            if (activity instanceof SchoolWebActivity) {
                SchoolWebActivity playAudioActivity = ((SchoolWebActivity) activity);
                if (playAudioActivity.getActivity_id() == id) {
                    return (SchoolWebActivity) activity;
                }
            }
        }
        return null;
    }

    /**
     * The first pass checks that a screen with this id is in the registry, and without it nothing
     * is closed. The second pass walks the list from its last entry back and finishes each
     * activity until it meets that screen, which stays open. With A, B(id 5), C, D, calling it
     * with 5 finishes D and C.
     */
    public static void finishAboveId(int id) {
        ArrayList<Activity> activities = ActivityRegistry.getActivities();
        boolean hasId = false;
        for (Activity activity : activities) {
            if (activity instanceof SchoolWebActivity) {
                SchoolWebActivity playAudioActivity = ((SchoolWebActivity) activity);
                if (playAudioActivity.getActivity_id() == id) {
                    hasId = true;
                    break;
                }
            }
        }
        if (hasId) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity instanceof SchoolWebActivity) {
                    SchoolWebActivity playAudioActivity = ((SchoolWebActivity) activity);
                    if (playAudioActivity.getActivity_id() == id) {
                        break;
                    }
                }
                activity.finish();
            }
        }
    }

    /**
     * Reports one click of the push message with the user's token and broadcast_id. The reply is
     * parsed into a BaseResult, and nothing else is done with it here.
     */
    private void saveBdMsgClickNum(){//保存推送点击
        String url = addSysWebService("system_service.php?action=click_message_broadcast");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", getCurrentUser().getToken());
        map.put("broadcast_id", broadcast_id);
        getDataFromServer(new HttpRequest(404, url, map) {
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
    /** 当是正在播放音视频页面时，不添加悬浮窗
     */
    @Override
    protected void addFloatPlayView() {
        // The floating player is left off the audio and video player pages; a null or empty url
        // counts as not a player page, so the float view is added.
        boolean isPlayAudio = !isNull(url) &&( url.contains("academy/v24/playAudio/playAudio.html") ||url.contains("academy/v24/playAudio/playVideo2.html"));
        if (!isPlayAudio) {
            super.addFloatPlayView();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the chosen coupon's id, money and minmoney back to the page's coupon handler; this
        // path expects data to carry those extras.
        if(resultCode == RESULTCODE_COUPONUSE){//使用优惠券
            CompletionHandler completionHandler = jsApi.getH5PayCourseCoupon();
            if (completionHandler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",data.getStringExtra("id"));
                    jsonObject.put("money",data.getStringExtra("money"));
                    jsonObject.put("minmoney",data.getStringExtra("minmoney"));
                    completionHandler.complete(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A coupon chosen while this screen was already open comes back here with flag "coupon";
        // this path sends id and money but not minmoney.
        String flag = intent.getStringExtra("flag");
        if("coupon".equals(flag)){
            CompletionHandler completionHandler = jsApi.getH5PayCourseCoupon();
            if (completionHandler != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",intent.getStringExtra("id"));
                    jsonObject.put("money",intent.getStringExtra("money"));
                    completionHandler.complete(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
