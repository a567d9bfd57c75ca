/*
 * Shows a daily radio station screen. On create it checks the network, then fetches station info
 * (request 542) and flattens today's items and the history into one list with a marker entry
 * between them. It then builds the RecyclerView adapter, requests the apply-word data (569) and
 * mirrors the list into an AudioItem playlist for the shared SchoolPlayUtil player. Each row's
 * playback state is stored in its bean as "0", "1" or "2" and recomputed from the player's current
 * item on resume and on EventBus events; the last row touched is saved to preferences under the
 * current day. Scrolling fades a title bar in or out and flips the status bar font color.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.audio.AudioItem;
import com.brirobex.share.DdShareManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.RadioStationRvAdapter;
import org.lanvavo.dingwork.dialog.ShareCommomFragment;
import org.lanvavo.dingwork.entity.EverydayRadio;
import org.lanvavo.dingwork.entity.RadioEventBean;
import org.lanvavo.dingwork.entity.RadioItemlistBean;
import org.lanvavo.dingwork.entity.RadioStationWord;
import org.lanvavo.dingwork.entity.StudyGetScoreBean;
import org.lanvavo.dingwork.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingwork.qyxy.SchoolPlayUtil;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CalendarUtil;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 电台的详情页
 */
public class RadioStationActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * img, content and name come from the launching Intent in getExras and are passed straight to
     * the adapter as header data.
     */
    String img;
    String content;
    String name;
    /**
     * Apply-form state from request 569. It stays null until that reply arrives, and the apply
     * click treats null as an error.
     */
    RadioStationWord radioStationWord;
    private ImageView back;
    private ImageView share;
    private TextView titleTv;
    private View topLine;
    private RecyclerView radioStationRv;
    /**
     * Created only in initRadioStationRv after a successful 542 reply, so code that may run before
     * then must null-check it.
     */
    RadioStationRvAdapter radioStationRvAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ImageView topBarBg;
    private TextView replyTv;
    private LinearLayout noNetworkLl;
    private SchoolPlayUtil schoolPlayUtil;
    /**
     * Prefix of the saved "everydayRadioPos" preference, so startPlay ignores a position saved on
     * another day.
     */
    private String currentDay;
    private EverydayRadio everydayRadio;
    /**
     * Display list for the adapter: today's items, then a marker bean built with "4", then the
     * history items. Each bean's isPlaying flag is set here to "0" for idle, "1" for playing or
     * "2" for paused.
     */
    ArrayList<RadioItemlistBean> everydayRadioList = new ArrayList<>();

    /**
     * Request code for ApplyForRadioListActivity; a RESULT_OK for it marks today's application as
     * done.
     */
    private static final int REQUEST_CODE_APPLY = 0x09;

    /**
     * Playlist handed to SchoolPlayUtil. initPlayData builds it with one AudioItem per entry of
     * everydayRadioList, marker included, so a list position is also a playlist index.
     */
    private ArrayList<AudioItem> audioInfos = new ArrayList<>();
    /**
     * 课件播放倍速
     */
    private float audioRate = 1.0f;
    /**
     * 点击开始播放电台的列表位置ID
     */
    private int courseIndex = 0;
    private int title_move_threshold = 0;
    /**
     * Tracks whether the opaque title bar is shown, so the scroll listener calls showTitleBg or
     * hideTitleBg only when the state changes, not on every scroll event.
     */
    boolean statusBarDarkFont = false;

    /**
     * Set when the retry button starts the fetch, so the successful reply knows to swap the
     * no-network page back to the list.
     */
    boolean isReplyGetData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The alpha calls below read the view fields, so they depend on findView having assigned
        // them by the time super.onCreate returns.
        setContentView(R.layout.activity_radio_station);
        super.onCreate(savedInstanceState);
        BaseUtil.setUmengEvent(this, "743_radioindex");
        currentDay = CalendarUtil.getCurrentDay();
        // The title bar starts fully transparent; the scroll listener reveals it once the header
        // has scrolled far enough.
        topBarBg.setAlpha(0f);
        titleTv.setAlpha(0f);
        topLine.setAlpha(0f);
        schoolPlayUtil = SchoolPlayUtil.getInstance(DingdingApplication.getmAppContext());
        // Paired with unregister in onDestroy; both subscriber methods receive events only while
        // the activity is registered.
        EventBus.getDefault().register(this);
        //判断有没有网络如果没有网络就显示没有网络页面，如果又有网络就进行数据请求
        if (!hasNetWork()) {
            // Offline: show the no-network page with the title and top line visible, a dark back
            // arrow and no share button. A retry that still finds no network reapplies the same
            // layout.
            setStatusFontColor(true);
            noNetworkLl.setVisibility(View.VISIBLE);
            radioStationRv.setVisibility(View.GONE);
            titleTv.setAlpha(1f);
            topLine.setAlpha(1f);
            back.setImageResource(R.drawable.arrow_back2_s);
            share.setVisibility(View.GONE);
        } else {
            getEverydayRadio();
        }
    }

    /**
     * No threadMode is given, so EventBus delivers on the posting thread, and refreshItemPlayState
     * posts the adapter notify to the UI thread itself. Id "1" refreshes only when time is 0 or 1,
     * id "3" only for the listed player statuses, id "4" always, and id "2" does nothing.
     */
    @Subscribe
    public void onMessageEvent(RadioEventBean radioEventBean) {
        if ("1".equals(radioEventBean.id)) {
            if (radioEventBean.time == 0 || 1 == radioEventBean.time) {
                refreshItemPlayState();
            }
        } else if ("2".equals(radioEventBean.id)) {

        } else if ("3".equals(radioEventBean.id)) {
            if ("play".equals(radioEventBean.status) || "resume".equals(radioEventBean.status) || "pause".equals(radioEventBean.status)
                    || "stop".equals(radioEventBean.status) || "close".equals(radioEventBean.status) || "finish".equals(radioEventBean.status)) {
                refreshItemPlayState();
            }
        } else if ("4".equals(radioEventBean.id)) {
            refreshItemPlayState();
        }
    }

    /**
     * Delivered on the main thread. If the player's current item has a non-empty audio_type, each
     * list entry whose audio URL equals that item's URL is marked read with "1". A JSONException
     * from reading audio_type is swallowed and nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void studyGetScore(StudyGetScoreBean studyGetScoreBean) {
        if (everydayRadioList != null && everydayRadioList.size() != 0) {
            AudioItem audioItem = schoolPlayUtil.getCurrentPlayItem();
            if (audioItem != null) {
                try {
                    if (audioItem.getExtraInfo().has("audio_type") && !TextUtils.isEmpty(audioItem.getExtraInfo().getString("audio_type"))) {
                        for (int i = 0; i < everydayRadioList.size(); i++) {
                            if (audioItem.getUrl().equals(everydayRadioList.get(i).getAudio())) {
                                everydayRadioList.get(i).setIs_read("1");
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 填充所有需要播放的资源列表
     */
    private void initPlayData() {
        // Clears and refills the existing list when there is one, so the instance handed to the
        // player earlier is reused rather than replaced.
        try {
            if (audioInfos == null) {
                audioInfos = new ArrayList<AudioItem>();
            } else {
                audioInfos.clear();
            }
            for (int i = 0; i < everydayRadioList.size(); i++) {
                // extraInfo carries the ids, title, URL, audio_type, read flag and image.
                // refreshItemPlayState and studyGetScore check its audio_type key to recognize an
                // item as one of this screen's.
                JSONObject extraInfo = new JSONObject();
                extraInfo.put("cid", everydayRadioList.get(i).getCid());
                extraInfo.put("sid", everydayRadioList.get(i).getSid());
                extraInfo.put("course_title", everydayRadioList.get(i).getTitle());
                extraInfo.put("audio_url", everydayRadioList.get(i).getAudio());
                extraInfo.put("audio_type", everydayRadioList.get(i).getAudio_type());
                extraInfo.put("is_read", everydayRadioList.get(i).getIs_read());
                extraInfo.put("img", everydayRadioList.get(i).getImg());
                JSONObject aitemInfo = new JSONObject();
                aitemInfo.put("url", everydayRadioList.get(i).getAudio());
                aitemInfo.put("title", everydayRadioList.get(i).getTitle());
                aitemInfo.put("is_read", everydayRadioList.get(i).getIs_read());
                aitemInfo.put("extraInfo", extraInfo);
                // The marker entry is converted too, which keeps audioInfos the same length and
                // order as everydayRadioList. A JSONException stops the loop, leaving a shorter
                // playlist.
                AudioItem itemInfo = new AudioItem(aitemInfo);
                audioInfos.add(itemInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        // Only request 569 arrives here as raw text, and its reply is parsed by hand rather than
        // through a result object.
        if (request.getId() == 569) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A non-zero errcode leaves radioStationWord untouched and does not update the
                // adapter.
                int errcode = jsonObject.getInt("errcode");
                if (errcode == 0) {
                    if (jsonObject.has("data"))
                        radioStationWord = new Gson().fromJson(jsonObject.getString("data"), RadioStationWord.class);
                    // If "data" is absent and no earlier reply set the field, an empty object is
                    // created so the image and upload defaults below have a target.
                    if (radioStationWord == null)
                        radioStationWord = new RadioStationWord();
                    if (jsonObject.has("images"))
                        radioStationWord.setImg(jsonObject.getString("images"));
                    else
                        radioStationWord.setImg("");
                    // isUpload defaults to 0, which the apply click reads as "may still apply
                    // today".
                    if (jsonObject.has("isUpload"))
                        radioStationWord.setIsUpload(jsonObject.getInt("isUpload"));
                    else
                        radioStationWord.setIsUpload(0);
                    // The adapter exists here because getEverydayRadioWord is only called after
                    // initRadioStationRv has built it.
                    radioStationRvAdapter.setRadioStationWord(radioStationWord);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getEverydayRadioWord() {
        // Sends the current user's user code and id; the parse callback wraps the reply JSON in a
        // plain BaseResult.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dd", getCurrentUser().getusercode());
        params.put("uid", getCurrentUser().getId());
        HttpRequest request = null;
        request = new HttpRequest(569, "https://api.radio.example:8085/list/selList", params) {
            @Override
            public BaseResult parse(JSONObject obj) throws DataParseException {
                return new BaseResult(obj);
            }
        };
        getDataFromServer(request);
    }

    private void getEverydayRadio() {
        // Station info request 542. Its MResult parses each object into an EverydayRadio, and
        // callBackForServerSucess uses only the first one.
        String url = addSysWebService("system_service.php?action=get_radio_station_info");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        HttpRequest request = null;
        request = new HttpRequest(542, url, params) {
            @Override
            public Object parse(JSONObject obj) throws DataParseException {
                return new  MResult<EverydayRadio>(obj){
                    @Override
                    public EverydayRadio parse(JSONObject obj) throws DataParseException {
                        return new EverydayRadio(obj);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    protected void setStatusBar() {
        // From API 23 on, the status bar is transparent with light font so the header image shows
        // behind it; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            setStatusFontColor(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have changed while another screen such as SchoolCoursePlayerActivity was in
        // front, so the row states are recomputed on every resume.
        refreshItemPlayState();
    }

    /**
     * 刷新当前音频播放状态
     */
    private void refreshItemPlayState() {
        // A null or empty list means no data yet, so nothing is touched, the adapter included.
        if (everydayRadioList != null && everydayRadioList.size() != 0) {
            int i = 0;
            AudioItem audioItem = schoolPlayUtil.getCurrentPlayItem();
            if (audioItem != null) {
                try {
                    // Only an item with a non-empty audio_type in its extra info counts as a radio
                    // item; for any other item no flag changes. A JSONException can only come from
                    // this read, before the loop, so the catch block's loop starts with i still 0
                    // and resets every entry.
                    if (audioItem.getExtraInfo().has("audio_type") && !TextUtils.isEmpty(audioItem.getExtraInfo().getString("audio_type"))) {
                        for (; i < everydayRadioList.size(); i++) {
                            // Rows are matched by audio URL. For a match at index 2 while paused,
                            // that entry becomes "2" and the preference becomes the current day
                            // followed by "position2". If several entries share one URL, the saved
                            // position ends up as the last of them.
                            if (audioItem.getUrl().equals(everydayRadioList.get(i).getAudio())) {
                                if (schoolPlayUtil.isPlaying()) {
                                    everydayRadioList.get(i).setIsPlaying("1");
                                } else {
                                    everydayRadioList.get(i).setIsPlaying("2");
                                }
                                PreferenceUtil.putString2(RadioStationActivity.this, "everydayRadioPos", currentDay + "position" + i);
                            } else {
                                everydayRadioList.get(i).setIsPlaying("0");
                            }
                        }
                    }
                } catch (JSONException e) {
                    //这种代表未播放状况
                    for (; i < everydayRadioList.size(); i++) {
                        everydayRadioList.get(i).setIsPlaying("0");
                    }
                }
            } else {
                //这种代表未播放状况
                for (; i < everydayRadioList.size(); i++) {
                    everydayRadioList.get(i).setIsPlaying("0");
                }
            }
            if (radioStationRvAdapter != null) {
                // Posted to the UI thread because this method is also reached from EventBus on the
                // posting thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        radioStationRvAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * 获取到接口的数据以后进行列表数据的填充显示
     */
    private void initRadioStationRv() {
        // Expects a date with at least three "-"-separated parts. With fewer, year, month and day
        // stay empty and the switch below leaves month as "".
        String[] time = everydayRadio.getDate().split("-");
        int timeLength = time.length;
        String year = "";
        String month = "";
        String day = "";
        if (timeLength >= 3) {
            year = time[0];
            month = time[1];
            //如果是08月准换成8月
            if (month.startsWith("0")) {
                month = time[1].substring(1);
            } else {
                month = time[1];
            }
            //如果是08日准换成8日
            if (time[2].startsWith("0")) {
                day = time[2].substring(1);
            } else {
                day = time[2];
            }
        }
        switch (month) {
            case "1":
                month = "Jan.";
                break;
            case "2":
                month = "Feb.";
                break;
            case "3":
                month = "Mar.";
                break;
            case "4":
                month = "Apr.";
                break;
            case "5":
                month = "May.";
                break;
            case "6":
                month = "Jun.";
                break;
            case "7":
                month = "Jul.";
                break;
            case "8":
                month = "Aug.";
                break;
            case "9":
                month = "Sept.";
                break;
            case "10":
                month = "Oct.";
                break;
            case "11":
                month = "Nov.";
                break;
            case "12":
                month = "Dec.";
                break;
        }
        // A new layout manager and adapter are built on each successful fetch, so a retry replaces
        // the previous adapter. The scroll listener reads the linearLayoutManager field set here.
        linearLayoutManager = new LinearLayoutManager(this);
        radioStationRv.setLayoutManager(linearLayoutManager);
        radioStationRvAdapter = new RadioStationRvAdapter(this, img, content, name, year, month, day, everydayRadioList);
        radioStationRv.setAdapter(radioStationRvAdapter);

        radioStationRvAdapter.setOnItemClickSomeThingListener(new RadioStationRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickTitleApplyListener() {
                // isUpload 0 opens the apply screen for a result. Any other value means today's
                // application is already in, and a null word means request 569 has not succeeded.
                if (radioStationWord != null) {
                    if (radioStationWord.getIsUpload() == 0) {
                        Intent intent = new Intent(RadioStationActivity.this, ApplyForRadioListActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_APPLY);
                    } else {
                        ToastUtil.showToast(RadioStationActivity.this, "您今日已经申请过，请明天再来");
                    }
                } else {
                    ToastUtil.showToast(RadioStationActivity.this, "数据出现错误，请稍后再试");
                }
            }

            //点击item选集中的播放音频的控件
            @Override
            public void clickItemPlayListener(int position, String isPlaying) {
                // Every branch sets the clicked row to its new state, sets all other rows to "0"
                // and saves the clicked position for today.
                courseIndex = position;
                //已经在播放——停止播放，第一次播放或者是停止播放了——开始播放，已经暂停了——继续播放
                //正在播放
                if ("1".equals(isPlaying)) {
                    // A playing row is paused in place, so its flag becomes "2" and a later tap
                    // resumes instead of restarting.
                    schoolPlayUtil.pausePlayList();
                    for (int i = 0; i < everydayRadioList.size(); i++) {
                        if (i == position) {
                            everydayRadioList.get(i).setIsPlaying("2");
                        } else {
                            everydayRadioList.get(i).setIsPlaying("0");
                        }
                    }
                    PreferenceUtil.putString2(RadioStationActivity.this.mContext, "everydayRadioPos", currentDay + "position" + position);
                } else if ("2".equals(isPlaying)) {
                    //暂停状态下
                    schoolPlayUtil.resumePlayList();
                    for (int i = 0; i < everydayRadioList.size(); i++) {
                        if (i == position) {
                            everydayRadioList.get(i).setIsPlaying("1");
                        } else {
                            everydayRadioList.get(i).setIsPlaying("0");
                        }
                    }
                    PreferenceUtil.putString2(RadioStationActivity.this.mContext, "everydayRadioPos", currentDay + "position" + position);
                } else if ("0".equals(isPlaying)) {
                    //未开始播放状态下
                    audioRate = schoolPlayUtil.getPlayRate();
                    // An idle row starts the whole playlist at this position at the player's
                    // current rate. This works because audioInfos indexes match list positions.
                    schoolPlayUtil.startPlayList(audioInfos, courseIndex, audioRate, "RadioStation");
                    for (int i = 0; i < everydayRadioList.size(); i++) {
                        if (i == position) {
                            everydayRadioList.get(i).setIsPlaying("1");
                        } else {
                            everydayRadioList.get(i).setIsPlaying("0");
                        }
                    }
                    PreferenceUtil.putString2(RadioStationActivity.this.mContext, "everydayRadioPos", currentDay + "position" + position);
                }
            }

            //点击item的其他区域进入详情
            @Override
            public void clickItemIntoDetailsListener(int position, String cId, String sId, String cTitle, String audio_type, String isFree) {
                courseIndex = position;
                // With isFree "1", the detail screen opens without touching playback. Any other
                // value first starts the playlist from this row, then opens the same screen with
                // the same extras.
                if ("1".equals(isFree)) {
                    Intent intent = new Intent(RadioStationActivity.this.mContext, SchoolCoursePlayerActivity.class);
                    intent.putExtra("cId", cId);
                    intent.putExtra("sId", sId);
                    intent.putExtra("cTitle", cTitle);
                    intent.putExtra("radioId", radioId);
                    intent.putExtra("audio_type", audio_type);
                    startActivity(intent);
                } else {
                    //先开始播放再进入详情
                    audioRate = schoolPlayUtil.getPlayRate();
                    schoolPlayUtil.startPlayList(audioInfos, courseIndex, audioRate, "RadioStation");
                    Intent intent = new Intent(RadioStationActivity.this.mContext, SchoolCoursePlayerActivity.class);
                    intent.putExtra("cId", cId);
                    intent.putExtra("sId", sId);
                    intent.putExtra("cTitle", cTitle);
                    intent.putExtra("radioId", radioId);
                    intent.putExtra("audio_type", audio_type);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Marks the application as done locally, so a second tap today shows the "already applied"
        // toast without a new fetch.
        if (requestCode == REQUEST_CODE_APPLY && resultCode == RESULT_OK) {
            if (radioStationWord != null)
                radioStationWord.setIsUpload(1);
        }
    }

    /**
     * Station id from the latest 542 reply, passed to SchoolCoursePlayerActivity as "radioId";
     * null until that reply arrives.
     */
    String radioId;

    @Override
    protected void findView() {
        noNetworkLl = (LinearLayout) findViewById(R.id.noNetworkLl);
        replyTv = (TextView) findViewById(R.id.replyTv);
        topBarBg = (ImageView) findViewById(R.id.topBarBg);
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);
        titleTv = (TextView) findViewById(R.id.title);
        topLine = (View) findViewById(R.id.topLine);
        radioStationRv = (RecyclerView) findViewById(R.id.radioStationRv);
    }

    @Override
    protected void getExras() {
        // These values reach the adapter only when initRadioStationRv runs.
        img = mIntent.getStringExtra("img");
        content = mIntent.getStringExtra("content");
        name = mIntent.getStringExtra("name");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        replyTv.setOnClickListener(this);
        radioStationRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //第一个可见view的位置
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                View item = linearLayoutManager.findViewByPosition(firstItemPosition);
                //获得每个Item的高
                int itemHeight = item.getHeight();
                //获得第一个可见item的顶部位置
                int firstItemBottom = item.getTop();
                //第一个可见item的位置*Item的高度-第一个可见item的顶部的值等于已经滑动的距离
                int scrolledY = firstItemPosition * itemHeight - firstItemBottom;
                // The offset math assumes every row is as tall as the first visible one. Only
                // position 0 is acted on, and there scrolledY is simply minus the header's top.
                if (firstItemPosition == 0) {
                    if (scrolledY > 0) {
                        // Fraction of a 245dp distance scrolled. If 245dp converts to 735 px and
                        // the header's top is at -800, scrolledY is 800 and the ratio about 1.09,
                        // so the bar is shown; below 1.0, or with no scroll, it is hidden. Once
                        // position 0 leaves the screen nothing changes, so the bar keeps its last
                        // state.
                        float title_bg_alpha = 1.0f * scrolledY / UIUtils.dip2Px(245);
                        if (title_bg_alpha >= 1.0f) {
                            if (!statusBarDarkFont) {
                                showTitleBg();
                            }
                        } else {
                            if (statusBarDarkFont) {
                                hideTitleBg();
                            }
                        }
                    } else {
                        if (statusBarDarkFont) {
                            hideTitleBg();
                        }
                    }
                }
            }
        });
    }

    private void showTitleBg() {
        // Opaque bar: dark status font and dark icons keep them readable on the bar background.
        // hideTitleBg is the exact reverse, for the transparent state over the header image.
        statusBarDarkFont = true;
        setStatusFontColor(true);
        topBarBg.setAlpha(1f);
        titleTv.setAlpha(1f);
        topLine.setAlpha(1f);
        back.setImageResource(R.drawable.arrow_back2_s);
        share.setImageResource(R.drawable.share_radio_icon_black);
    }

    private void hideTitleBg() {
        statusBarDarkFont = false;
        setStatusFontColor(false);
        topBarBg.setAlpha(0f);
        titleTv.setAlpha(0f);
        topLine.setAlpha(0f);
        back.setImageResource(R.drawable.arrow_back_white);
        share.setImageResource(R.drawable.share_radio_icon_write);
    }

    @Override
    protected void addFloatPlayView() {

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
    public void onClick(View view) {
        if (view == back) {
            finish();
        } else if (view == share) {
            // The bundle and the forward listener both read the first item, so sharing is refused
            // until today's list has at least one item.
            if (everydayRadio != null && everydayRadio.getItemlist().size() > 0) {
                BaseUtil.setUmengEvent(this, "radio_station_share");
                ShareCommomFragment shareCommomFragment = new ShareCommomFragment();
                // The platform callbacks only log the outcome.
                shareCommomFragment.setMplatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        log_i("onComplete-------platform:" + platform);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        log_i("onError-------platform:" + platform);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        log_i("onCancel-------platform:" + platform);
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("lesson_type", "电台");
                bundle.putString("lesson_img", everydayRadio.getItemlist().get(0).getImg());
                bundle.putString("myname", getCurrentUser().getNickname());
                bundle.putString("myuid", getCurrentUser().getId());
                shareCommomFragment.setArguments(bundle);
                // ddshreonClickListener handles the in-app forward choice in the share sheet.
                shareCommomFragment.setDdonClickListener(ddshreonClickListener);
                shareCommomFragment.show(getSupportFragmentManager(), "ShareCommomFragment");
            } else {
                ToastUtil.showToast(this, "请稍后，正在获取数据");
            }
        } else if (view == replyTv) {
            // Retry: if still offline, the no-network layout is repeated with a toast. If online,
            // the data is fetched again with isReplyGetData set, so the success handler restores
            // the list view.
            if (!hasNetWork()) {
                setStatusFontColor(true);
                noNetworkLl.setVisibility(View.VISIBLE);
                radioStationRv.setVisibility(View.GONE);
                titleTv.setAlpha(1f);
                topLine.setAlpha(1f);
                back.setImageResource(R.drawable.arrow_back2_s);
                share.setVisibility(View.GONE);
                ToastUtil.showToast(getApplicationContext(), "请检查网络设置");
            } else {
                isReplyGetData = true;
                getEverydayRadio();
            }
        }
    }

    private void setStatusFontColor(boolean dark){
        // Always keeps layout fullscreen and stable so content draws under the status bar; only
        // the dark-font part depends on the argument.
        int vis = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, dark);
        getWindow().getDecorView().setSystemUiVisibility(vis);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Only the station request shows a blocking progress dialog, and callAfterDataBack closes
        // it for the same id; request 569 loads silently.
        if (request.getId() == 542) {
            showProgressDialog("正在获取数据");
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        if (request.getId() == 542) {
            cancelProgressDialog();
        }
    }

    private View.OnClickListener ddshreonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds a JSON payload with a category and the first item's title, wraps it in a
            // message labelled "[电台]" and hands it to the share manager with the current user id.
            // A JSONException is only logged, and the payload goes out with whatever keys were
            // already set.
            JSONObject lesson_json=new JSONObject();
            try {
                lesson_json.put("category","30");
                lesson_json.put("lesson_title","分享电台："+everydayRadio.getItemlist().get(0).getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ExMessageContent mcontent = ExMessageContent.obtain("[电台]", lesson_json.toString());
            DdShareManager.startShare(mContext, mcontent,
                    getCurrentUser().getId(), 39, "分享", "分享");
        }
    };
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        if (request.getId() == 542) {
            MResult mResult = (MResult) result;
            // An empty result leaves the previous data and screen unchanged.
            if (mResult.getObjects().size() > 0) {
                everydayRadio = (EverydayRadio) mResult.getObjects().get(0);
                if (everydayRadioList == null) {
                    everydayRadioList = new ArrayList<RadioItemlistBean>();
                } else {
                    everydayRadioList.clear();
                }
                if (everydayRadio.getItemlist().size() > 0) {
                    everydayRadioList.addAll(everydayRadio.getItemlist());
                }
                // The marker bean is added only when there is history, so a day with no history
                // has no separator. For example, 3 items and 2 history entries give a 6-entry list
                // with the marker at index 3.
                if (everydayRadio.getHistory().size() > 0) {
                    everydayRadioList.add(new RadioItemlistBean("4"));
                    everydayRadioList.addAll(everydayRadio.getHistory());
                }

                if (isReplyGetData) {
                    setStatusFontColor(false);
                    noNetworkLl.setVisibility(View.GONE);
                    radioStationRv.setVisibility(View.VISIBLE);
                    titleTv.setAlpha(0f);
                    topLine.setAlpha(0f);
                    back.setImageResource(R.drawable.arrow_back_white);
                    share.setVisibility(View.VISIBLE);
                    isReplyGetData = false;
                }

                // The order matters: the adapter must exist before the 569 reply can reach
                // setRadioStationWord, and the playlist must be rebuilt before row states are
                // refreshed from the player.
                radioId = everydayRadio.getRadioid();
                initRadioStationRv();
                getEverydayRadioWord();
                initPlayData();
                refreshItemPlayState();
            }
        }
    }

    /**
     * Starts the playlist from the position saved today, unless the player is already playing a
     * radio item. An error while reading the current item falls through to starting playback.
     */
    private void startPlay() {
        AudioItem audioItem = schoolPlayUtil.getCurrentPlayItem();
        if (audioItem != null) {
            try {
                if (audioItem.getExtraInfo().has("audio_type") && !TextUtils.isEmpty(audioItem.getExtraInfo().getString("audio_type"))) {
                    boolean isPlaying = schoolPlayUtil.isPlaying();
                    if (isPlaying) {
                        return;
                    }
                }
            } catch (Exception e) {

            }
        }
        String everydayRadioPos = PreferenceUtil.getString2(RadioStationActivity.this, "everydayRadioPos");
        if (TextUtils.isEmpty(everydayRadioPos)) {
            courseIndex = 0;
        } else {
            // The saved value is the day, then "position", then an index, so a value ending in
            // "position3" yields index 3. A value from another day, a parse failure or an index
            // past the playlist's end all fall back to 0.
            if (everydayRadioPos.startsWith(currentDay)) {
                try {
                    courseIndex = Integer.parseInt(everydayRadioPos.split("position")[1]);
                } catch (Exception e) {
                    courseIndex = 0;
                }
            } else {
                courseIndex = 0;
            }
        }
        if (courseIndex >= audioInfos.size()) {
            courseIndex = 0;
        }
        audioRate = schoolPlayUtil.getPlayRate();
        schoolPlayUtil.startPlayList(audioInfos, courseIndex, audioRate, "RadioStation");
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Shows the server message for any failed request. For 569 the adapter still receives
        // whatever radioStationWord currently holds, possibly null.
        ToastUtil.showToast(this, result.getMsg());
        if (request.getId() == 569) {
            radioStationRvAdapter.setRadioStationWord(radioStationWord);
        }
    }
}
