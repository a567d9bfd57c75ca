/*
 * Plays one course's audio through the shared SchoolPlayUtil player and shows it in a single
 * RecyclerView: row 0 is a header holding the player controls and course info, and the rows after
 * it are comments. Network requests carry numeric ids, and callBackForServerSucess routes each
 * reply by that id, so a course detail reply rebuilds the header and then starts or resumes
 * playback through freshCourseDetail and startPlayCourse. Player progress and state arrive as
 * EventBus RadioEventBean events and refresh the seek bar, the free-listening limit and the
 * study-reward marker. The buy dialog, the stop-timer chooser, likes, favourites, comment paging
 * and sharing all hang off the same cid and schoolCourseInfo state.
 */
package org.lanvavo.dingwork.qyxy;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioItem;
import com.brirobex.share.DdShareManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.FloatPlayManager;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.FirstPageActivity;
import org.lanvavo.dingwork.activity.SchoolWebActivity;
import org.lanvavo.dingwork.activity.TipActivity;
import org.lanvavo.dingwork.dialog.CourseScoreDialog;
import org.lanvavo.dingwork.dialog.ShareCommomFragment;
import org.lanvavo.dingwork.dialog.ShareDialogFragment;
import org.lanvavo.dingwork.entity.RadioEventBean;
import org.lanvavo.dingwork.entity.StudyGetScoreBean;
import org.lanvavo.dingwork.entity.TipPostEvent;
import org.lanvavo.dingwork.network.AbsNetWorkCallBack;
import org.lanvavo.dingwork.network.BaseResult_New;
import org.lanvavo.dingwork.network.NetWorkBuilder;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.schoolCollege.util.UIUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.ShakeUtils;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.CustomLoadMoreView;
import org.lanvavo.dingwork.view.PlayerSpeedSelTextView;

import xtom.frame.ActivityRegistry;
import xtom.frame.FrameConstants;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;

/**
 * Keeps the cid of the shown course in sync with the player's current item, because events,
 * navigation buttons and detail replies can each move it to another course.
 */
public class SchoolCoursePlayerActivity extends BaseCompatActivity {
    private RecyclerView listview;
    private LinearLayoutManager layoutManager;
    /**
     * Row list shared with the adapter: index 0 is the header item (type 1) and any later rows are
     * comment items (type 2).
     */
    private List<SchoolPlayerItem> listData = new ArrayList<>();
    /**
     * Holds only the most recently fetched page of comments, since each reply clears it before
     * refilling it.
     */
    private List<SchoolCourseComment> commentsListData = new ArrayList<>();
    /**
     * Handed to the adapter by reference in initList, so refilling this same list in place and
     * notifying is enough to update the colleague avatars.
     */
    private List<SchoolCourseComment> matesListData = new ArrayList<>();
    private SchoolCourseAdapter adapter;
    private final int PAGENUM = 10;
    private SeekBar seekBar;
    private TextView currentTimeTx, totalTimeTx;
    private ImageView courseScoreIv, courseScoreIv1;
    /**
     * Seek bar position in seconds, because freshPlayStatus sets the bar's max to the duration in
     * whole seconds.
     */
    private int currentProgress;
    private ImageView rightIco;
    private ObjectAnimator rightIcoAnimator;
    private EditText inputEdit;
    private RelativeLayout course_comment;
    private View layoutTips, layoutInput;
    private TextView inputSend, inputTips, title, comment_num_tv;
    private ImageView courseZan, courseFav;
    private ProgressBar progressBar;
    private AnimationDrawable animationDrawable;
    /**
     * Set by tips_dialog and cleared by the play, next and previous buttons and by "start" or
     * "play" status events; onResume reads it to decide whether to show the buy dialog again.
     */
    private boolean isOutFreeTime;
    private AlertDialog dlg;
    private AlertDialog chooseDlg;
    /**
     * isNoFreeCourse is only ever set to true, so it stays true once one unpaid course without
     * free time has loaded. nextClick is set by next, previous and auto-advance and stops that
     * flag from reaching the player. isFinishPlay marks that playback reached the end with no
     * further course.
     */
    private boolean isNoFreeCourse, isbuyClick, nextClick, isFinishPlay;
    private final int TEXTMAXHEIGHT = 300;
    /**
     * Filled with the five timer options the first time showTimerChoose builds its dialog.
     */
    private List<CloseTime> times = new ArrayList<>();
    private CloseTime selectTime;
    /**
     * Row of the timer option that is ticked, kept in step with the player's stop timer by
     * getTimerIndex.
     */
    private int selectIndex;
    /**
     * Request description for a first-page comment load: page is reset to 0 and all comment rows
     * are dropped before the reply is added. Any other description, such as "loadmore", appends
     * rows instead.
     */
    private final String COMMENTDES = "refresh";

    private SchoolPlayUtil audioRecordUtil;
    private BroadcastReceiver mReceiver_school;
    private AudioController.PlayStatusListener audioPlayListener;
    /**
     * Playback speed that is passed to startPlayList and to the adapter's speed selector;
     * speedChangeListener updates it.
     */
    private float audioRate = 1.0f;
    private AnimationDrawable playBufferAnimator;
    private ImageView playerBufferIv;
    /**
     * When radioId and audio_type are both non-empty, the screen works in radio mode: next and
     * previous also move the player's list, the list is started with the "RadioStation" tag, and
     * the payment URL gets order=diantai.
     */
    private String radioId, audio_type, order;
    private String cid, sId, oldcid, cTitle, titleStr;
    /**
     * Index of the item to play inside audioInfos when the list is handed to startPlayList.
     */
    private int courseIndex;
    /**
     * Request code passed to SchoolWebActivity.openSubjectDetails when the payment page is opened.
     */
    private final int BUYSUBRESULT = 2657;
    private ArrayList<AudioItem> audioInfos = new ArrayList<>();
    /**
     * True between onResume and onPause; tips_dialog and studyGetScore check it so that dialogs
     * only appear while the screen is in front.
     */
    private boolean isVisible = false;
    /**
     * Starts as the placeholder info built in initList and is replaced by each course detail
     * reply.
     */
    private SchoolCourseInfo schoolCourseInfo;
    /**
     * Zero-based comment page index; getCourseComments resets it to 0 for a refresh and the
     * load-more callback increments it before each request.
     */
    private int page;

    private ShakeUtils mShakeUtils;
    /**
     * When true, finish routes the user back to the college section of FirstPageActivity.
     */
    private boolean fromPush;
    private String broadcast_id;

    // 分享用的课程信息
    private String lesson_name, lesson_subtitle, lesson_img, lesson_id, lesson_buyed, lesson_type;
    private String myname;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
     * stacking a second player screen.
     */
    public static void startAction(Activity activity, String cId, String sId, String cTitle) {
        Intent intent = new Intent(activity, SchoolCoursePlayerActivity.class);
        intent.putExtra("cId", cId);
        intent.putExtra("sId", sId);
        intent.putExtra("cTitle", cTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same as the three-argument launcher, but also passes order, which bugSubCourse appends to
     * the payment URL.
     */
    public static void startAction(Activity activity, String cId, String sId, String cTitle, String order) {
        Intent intent = new Intent(activity, SchoolCoursePlayerActivity.class);
        intent.putExtra("cId", cId);
        intent.putExtra("sId", sId);
        intent.putExtra("cTitle", cTitle);
        intent.putExtra("order", order);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate because getExras reads the current play item from this
        // player.
        audioRecordUtil = SchoolPlayUtil.getInstance(DingdingApplication.getmAppContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_course_player_activity);
        initList();
        // initList has already given the adapter the default rate of 1.0; the stored rate read
        // here reaches the adapter on the next freshList call.
        audioRate = audioRecordUtil.getPlayRate();

        // Registers the @Subscribe methods studyGetScore and OnAudioPlayEvent; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);
        Log.w("mlp", "SchoolCoursePlayerActivity onCreate");
        // The broadcast click is reported once, when the screen is created from a broadcast
        // message that carries an id.
        if (!isNull(broadcast_id)) {
            saveBdMsgClickNum();
        }
        if (!TextUtils.isEmpty(radioId) && !TextUtils.isEmpty(audio_type)) {
            BaseUtil.setUmengEvent(this, "743_audioplay");
        }
        // In debug builds only, a shake opens TipActivity and posts the H5 video URL built from
        // cid, sid and cTitle, so the current parameters can be inspected.
        mShakeUtils = new ShakeUtils(this);
        mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
            @Override
            public void onShake() {
                if (FrameConstants.DEBUG) {
                    Intent intent_web = new Intent(mContext, TipActivity.class);
                    mContext.startActivity(intent_web);
                    EventBus.getDefault().post(new TipPostEvent("参数信息", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id=" + cid + "&sid=" + sId + "&title=" + cTitle), getLocalClassName()));
                }
            }
        });

        // The handler is created on the main thread here, so work that the stop-tip helper posts
        // to it runs on the UI thread.
        SchoolPlayStopTipUtil.getInstance().setHandler(new Handler());
        // A local "play.Resume" broadcast closes the buy dialog if it is open, so it does not stay
        // over audio that has started again.
        mReceiver_school = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("org.lanvavo.dingwork.play.Resume".equals(intent.getAction())) {
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app arrive;
        // onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(SchoolCoursePlayerActivity.this)
                .registerReceiver(mReceiver_school,
                        new IntentFilter("org.lanvavo.dingwork.play.Resume"));
    }

    /**
     * 上报广播消息的点击
     */
    private void saveBdMsgClickNum() {
        // Request id 404 matches no branch in callBackForServerSucess, so the reply is parsed and
        // then not used any further.
        Log.d("mlp", "Play saveBdMsgClickNum broadcast_id:" + broadcast_id);
        String url = addSysWebService("system_service.php?action=click_message_broadcast");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("broadcast_id", broadcast_id);

        HttpRequest hr = new HttpRequest(404, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new MResult<BaseResult>(jobDecode) {
                    @Override
                    public BaseResult parse(JSONObject jsonObj)
                            throws DataParseException {
                        return new BaseResult(jsonObj);
                    }
                };
            }
        };
        getDataFromServer(hr);
    }

    @Override
    protected void onResume() {
        // Setting the detail-shown flag on the shared player here is undone only in onDestroy, so
        // it stays true while the screen is paused.
        super.onResume();
        mShakeUtils.onResume();
        audioRecordUtil.setPlayerDetialShow(true);
        isVisible = true;
        // Out of free time: the buy dialog is shown again unless the user just left for the
        // payment page from it. In that case the detail is reloaded here.
        if (isOutFreeTime && !isbuyClick) {
            tips_dialog();
        } else {
            // The detail is reloaded on every resume; its reply runs freshCourseDetail, which
            // resumes or restarts playback through startPlayCourse.
            getInfoDetial(this.cid);
            // Rewards earned while hidden were summed in allIntegral, so one dialog shows the
            // total: events of 0.5 and 1.0 while paused give getCourseScore("1.5") here, and the
            // sum is then reset to 0.
            if (resumeNeedDig) {
                resumeNeedDig = false;
                getCourseScore("" + allIntegral);
                allIntegral = 0;
            }
            log_i("---------------------onResume");
            // If the buy dialog is still open from before and the free limit no longer applies, it
            // is closed here.
            if (null != dlg && dlg.isShowing()) {
                dlg.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mShakeUtils.onPause();
        // From now on tips_dialog will not show and studyGetScore stores its rewards instead of
        // showing them.
        isVisible = false;
        log_i("---------------------onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rotating share icon repeats forever, so its animator is cancelled to stop it running
        // after the screen is gone.
        audioRecordUtil.setPlayerDetialShow(false);
        if (rightIcoAnimator != null) {
            rightIcoAnimator.cancel();
        }
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(SchoolCoursePlayerActivity.this)
                .unregisterReceiver(mReceiver_school);
    }

    // 初始化列表
    private void initList() {
        // Uses listview, so findView must already have run by the time onCreate calls this.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(layoutManager);
        // Item type 1 is the header row; getCourseDetailDone and getCourseCommentsListDone both
        // rely on that type to find or keep it.
        SchoolPlayerItem headItem = new SchoolPlayerItem(1);
        try {
            // 详情返回之前先用默认的课程信息占位
            JSONObject defaultInfo = new JSONObject("{\"cid\":\"0\",\"sid\":\"0\",\"course_title\":\"0\",\"course_slogan\":\"0\",\"course_cover\":\"0\",\"course_intro\":\"0\",\"isaudio\":\"1\",\"isvideo\":\"0\",\"video_url\":\"\",\"video_freetime\":\"5\",\"audio_url\":\"0\",\"audio_freetime\":\"5\",\"zan_num\":\"0\",\"favorite_num\":\"0\",\"keytype\":\"2\",\"subject_title\":\"0\",\"subject_name\":\"0\",\"price\":\"598.00\",\"subscribe_num\":\"0\",\"subject_cover\":\"\",\"course_list_cover\":\"\",\"posted_price\":\"\",\"is_pay\":\"1\",\"is_zan\":\"0\",\"is_favorite\":\"0\",\"prev_cid\":\"0\",\"next_cid\":\"0\",\"learn_status\":\"0\",\"play_status\":\"0\"}");
            // If the placeholder fails to parse, schoolCourseInfo stays null and the header has no
            // info until the first detail reply.
            schoolCourseInfo = new SchoolCourseInfo(defaultInfo);
            headItem.setHeadInfo(schoolCourseInfo);
        } catch (Exception e) {

        }
        listData.add(headItem);
        adapter = new SchoolCourseAdapter(listData, this);
        adapter.setAvatarDataList(matesListData);
        adapter.setAudioSpeed(audioRate);
        adapter.setSpeedChangeListener(speedChangeListener);
        // getViewByPosition, used throughout to reach header views such as the seek bar and play
        // button, looks views up through the RecyclerView bound here.
        adapter.bindToRecyclerView(listview);
        adapter.setEnableLoadMore(true);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Load-more waits 1000 ms, then asks for the next page with the "loadmore" description so
        // the new comments are appended rather than replacing the old ones.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (schoolCourseInfo != null) {
                            page++;
                            getCourseComments(schoolCourseInfo.getCid(), "loadmore");
                        }
                    }
                }, 1000);
            }
        }, listview);
        // headInfo is read from whichever row was clicked; the cases that use it (mates,
        // subscribe, video) expect that row to carry head info.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SchoolCourseInfo headInfo = ((SchoolPlayerItem) adapter.getItem(position)).getHeadInfo();
                switch (view.getId()) {
                    // Collapses the intro to 300 dp, using the text view's max height when the
                    // plain text is visible and the web view and its wrapper otherwise, then swaps
                    // the hide button for pull_all.
                    case R.id.hide_all: {
                        TextView courseInfoTx = (TextView) adapter.getViewByPosition(position, R.id.course_info);
                        if (courseInfoTx.getVisibility() == View.VISIBLE) {
                            courseInfoTx.setMaxHeight(BaseUtil.dip2px(mContext, 300));
                        } else {
                            WebView introWeb = (WebView) adapter.getViewByPosition(position, R.id.intro_web);
                            RelativeLayout.LayoutParams webLp = (RelativeLayout.LayoutParams) introWeb.getLayoutParams();
                            webLp.height = BaseUtil.dip2px(mContext, 300);
                            introWeb.setLayoutParams(webLp);
                            View webLayout = adapter.getViewByPosition(position, R.id.webview_layout);
                            LinearLayout.LayoutParams layoutLp = (LinearLayout.LayoutParams) webLayout.getLayoutParams();
                            layoutLp.height = BaseUtil.dip2px(mContext, 300);
                            webLayout.setLayoutParams(layoutLp);
                        }
                        view.setVisibility(View.GONE);
                        adapter.getViewByPosition(position, R.id.pull_all).setVisibility(View.VISIBLE);
                        adapter.getViewByPosition(position, R.id.info_follow).setVisibility(View.VISIBLE);
                        break;
                    }
                    // A selected like icon means the comment is already liked, so the cancel
                    // action (id 540) is sent; otherwise the set action (id 539) is. These
                    // requests use their own callback instead of callBackForServerSucess, and each
                    // success reloads the first comment page.
                    case R.id.ico_zan:
                    case R.id.zan_layout: {
                        // 评论点赞/取消点赞
                        String comment_id = ((SchoolPlayerItem) adapter.getItem(position)).getCommentInfo().getComment_id();
                        String action = view.isSelected() ? "system_service.php?action=ac_cancel_comment_like"
                                : "system_service.php?action=ac_set_comment_like ";
                        int requestId = view.isSelected() ? 540 : 539;
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("v", getVersionString());
                        params.put("comment_id", comment_id);
                        params.put("token", getToken());
                        String url = addSysWebService(action);
                        NetWorkBuilder.get().getDataFromServer(new HttpRequest(requestId, url, params) {
                            @Override
                            public Object parse(JSONObject jobDecode) throws DataParseException {
                                return BaseResult_New.fromJsonObject(jobDecode.toString());
                            }
                        }, new AbsNetWorkCallBack() {
                            @Override
                            public void onSuccess(HttpRequest hr, Object result) {
                                if (hr.getId() == 540) {
                                    getCourseComments(cid, COMMENTDES);
                                } else if (hr.getId() == 539) {
                                    getCourseComments(cid, COMMENTDES);
                                }
                            }

                            @Override
                            public void onFailure(HttpRequest hr, BaseResult_New result) {

                            }
                        });
                        break;
                    }
                    // The course title is URL-encoded so it can be passed safely as a query value
                    // of the colleague page.
                    case R.id.mates_layout: {
                        Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                        intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("sjdt/sjdt.html?cid=" + headInfo.getCid()
                                + "&title=" + URLEncoder.encode(headInfo.getCourse_title())));
                        startActivity(intent);
                        break;
                    }
                    case R.id.play_1v1:
                        DingdingApplication.startPrivateChat(mContext, "5959", "小助萌萌哒");
                        break;
                    // Moves to the next course: the stop timer is reset and the next detail is
                    // fetched. If next_cid is empty or "0", getInfoDetial pauses playback and
                    // marks play as finished instead.
                    case R.id.player_next: {
                        nextClick = true;
                        isOutFreeTime = false;
                        if (!TextUtils.isEmpty(radioId) && !TextUtils.isEmpty(audio_type)) {
                            audioRecordUtil.nextPlay();
                        }
                        audioRecordUtil.initStopTimer();
                        getInfoDetial(schoolCourseInfo.getNext_cid());
                        break;
                    }
                    // After the toggle, a selected button means paused: playback is paused, the
                    // floating player is closed, and its preference is set to false. Unselected
                    // means play: after a finished course the detail is fetched again so
                    // startPlayCourse restarts the list; otherwise play resumes and the stop tip
                    // is cleared.
                    case R.id.player_play: {
                        isOutFreeTime = false;
                        view.setSelected(!view.isSelected());
                        if (view.isSelected()) {
                            audioRecordUtil.pausePlayList();
                            FloatPlayManager.getInstance().closeFloatView(DingdingApplication.getmAppContext());
                            PreferenceUtil.putBoolean2(mContext, "show_school_play_float", false);
                            break;
                        }
                        if (isFinishPlay) {
                            getCourseDetail(cid);
                            break;
                        }
                        audioRecordUtil.resumePlayList();
                        SchoolPlayStopTipUtil.getInstance().stopPlayTips();
                        break;
                    }
                    // Mirror of player_next, using prev_cid and prePlay.
                    case R.id.player_pre: {
                        nextClick = true;
                        isOutFreeTime = false;
                        if (!TextUtils.isEmpty(radioId) && !TextUtils.isEmpty(audio_type)) {
                            audioRecordUtil.prePlay();
                        }
                        audioRecordUtil.initStopTimer();
                        getInfoDetial(schoolCourseInfo.getPrev_cid());
                        break;
                    }
                    // Expands the intro: the text gets an unlimited max height, or the web view
                    // and its wrapper get a height of -1, the value of MATCH_PARENT.
                    case R.id.pull_all: {
                        TextView courseInfoTx = (TextView) adapter.getViewByPosition(position, R.id.course_info);
                        if (courseInfoTx.getVisibility() == View.VISIBLE) {
                            courseInfoTx.setMaxHeight(Integer.MAX_VALUE);
                        } else {
                            WebView introWeb = (WebView) adapter.getViewByPosition(position, R.id.intro_web);
                            RelativeLayout.LayoutParams webLp = (RelativeLayout.LayoutParams) introWeb.getLayoutParams();
                            webLp.height = -1;
                            introWeb.setLayoutParams(webLp);
                            View webLayout = adapter.getViewByPosition(position, R.id.webview_layout);
                            LinearLayout.LayoutParams layoutLp = (LinearLayout.LayoutParams) webLayout.getLayoutParams();
                            layoutLp.height = -1;
                            webLayout.setLayoutParams(layoutLp);
                        }
                        view.setVisibility(View.GONE);
                        adapter.getViewByPosition(position, R.id.hide_all).setVisibility(View.VISIBLE);
                        adapter.getViewByPosition(position, R.id.info_follow).setVisibility(View.GONE);
                        break;
                    }
                    case R.id.sub_layout:
                        bugSubCourse(headInfo);
                        break;
                    case R.id.timer_close_play:
                        showTimerChoose();
                        break;
                    // Audio is stopped before the video page opens, and this screen finishes so
                    // the video page replaces it.
                    case R.id.video_play: {
                        audioRecordUtil.stopPlayList();
                        Intent intent = new Intent(mappContext, SchoolWebActivity.class);
                        intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("playAudio/playVideo2.html?id="
                                + headInfo.getCid() + "&sid=" + headInfo.getSid() + "&title="
                                + URLEncoder.encode(headInfo.getCourse_title())));
                        startActivity(intent);
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    // 获取课程详情、同事列表和评论列表，没有课程时停止播放
    private void getInfoDetial(String cid) {
        if (!TextUtils.isEmpty(cid) && !"0".equals(cid)) {
            getCourseDetail(cid);
            getCourseColleagueList(cid);
            getCourseComments(cid, COMMENTDES);
            return;
        }
        audioRecordUtil.pausePlayList();
        isFinishPlay = true;
    }

    // 初始化id
    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        // Hidden at first; the scroll listener shows it once the header has moved 40 dp up.
        title.setVisibility(View.GONE);
        rightIco = (ImageView) findViewById(R.id.button_title_right1);
        listview = (RecyclerView) findViewById(R.id.content_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        layoutTips = findViewById(R.id.layout_tips);
        layoutInput = findViewById(R.id.layout_input);
        inputTips = (TextView) findViewById(R.id.input_tips);
        courseZan = (ImageView) findViewById(R.id.course_zan);
        courseFav = (ImageView) findViewById(R.id.course_fav);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        inputSend = (TextView) findViewById(R.id.input_send);
        course_comment = (RelativeLayout) findViewById(R.id.course_comment);
        comment_num_tv = (TextView)findViewById(R.id.comment_num_tv);
    }

    @Override
    protected void getExras() {
        // cTitle fills both titleStr, the text shown in the title bar, and cTitle, which is used
        // for the debug URL.
        titleStr = getIntent().getStringExtra("cTitle");
        cid = getIntent().getStringExtra("cId");
        sId = getIntent().getStringExtra("sId");
        cTitle = getIntent().getStringExtra("cTitle");
        radioId = getIntent().getStringExtra("radioId");
        audio_type = getIntent().getStringExtra("audio_type");
        fromPush = getIntent().getBooleanExtra("fromPush", false);
        order = getIntent().getStringExtra("order");
        broadcast_id = getIntent().getStringExtra("broadcast_id");
        // When no cId is passed, the course comes from the player's current item. A missing item
        // or missing keys leave cid empty, and getInfoDetial then pauses playback.
        if (TextUtils.isEmpty(cid)) {
            try {
                JSONObject extraInfo = audioRecordUtil.getCurrentPlayItem().getExtraInfo();
                cid = extraInfo.getString("cid");
                titleStr = extraInfo.getString("course_title");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void finish() {
        // After a push launch, back must land in the college section: FirstPageActivity is started
        // with toCollege if the registry has none, otherwise a local broadcast asks the existing
        // one to go there.
        if (fromPush) {
            Activity activity = ActivityRegistry.findActivity(FirstPageActivity.class);
            if (activity == null) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                intent.putExtra("toCollege", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(
                        "org.lanvavo.dingwork.school.h5goCollageInfo");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
                        intent);
            }
        }
        super.finish();
    }

    /**
     * 点击setListener
     */
    @Override
    protected void setListener() {
        title.setText(titleStr);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.button_title_left).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

        // The share icon stays hidden until freshCourseDetail has real course data to share.
        rightIco.setImageResource(R.drawable.xyshare_gift);
        rightIco.setVisibility(View.GONE);
        rightIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h5share_lesson();
            }
        });

        // Swaps the tip bar for the input bar and opens the keyboard on the edit field.
        inputTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutTips.setVisibility(View.GONE);
                layoutInput.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                mInputMethodManager.showSoftInput(inputEdit, 0);
            }
        });

        // On finger up anywhere in the list the input bar collapses and the keyboard hides;
        // returning false lets scrolling and clicks carry on.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    layoutTips.setVisibility(View.VISIBLE);
                    layoutInput.setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        courseZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseZan.isSelected()) {
                    doWhenCourseZanCancelClick();
                } else {
                    doWhenCourseZanClick();
                }
            }
        });

        courseFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    doWhenCourseFavCancelClick();
                } else {
                    doWhenCourseFavClick();
                }
            }
        });

        // Only the header's own offset is checked. With firstVisibleItem 0, distanceY is just
        // -top; at a density of 2, 40 dp is 80 px, so a top of -60 gives 0.75 and hides the title,
        // while -100 gives 1.25 and shows it. Once the header is fully off screen the title keeps
        // its last state.
        listview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 头部滑出40dp后显示标题
                int firstVisibleItem = SchoolCoursePlayerActivity.this.layoutManager.findFirstVisibleItemPosition();
                View rv = SchoolCoursePlayerActivity.this.layoutManager.findViewByPosition(firstVisibleItem);
                int itemHeight = rv.getHeight();
                if (firstVisibleItem == 0) {
                    int distanceY = firstVisibleItem * itemHeight - rv.getTop();
                    if (distanceY > 0) {
                        float percent = distanceY * 1.0f / UIUtils.dip2Px(40);
                        if (percent >= 1) {
                            if (title.getVisibility() == View.GONE) {
                                title.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (title.getVisibility() == View.VISIBLE) {
                                title.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (title.getVisibility() == View.VISIBLE) {
                            title.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // If comments exist and the header is still first, the list jumps so row 1, the first
        // comment, sits at the top; with no comments the input bar opens instead.
        course_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(schoolCourseInfo!=null){
                    if(schoolCourseInfo.getComments_num()>0){
                        if (layoutManager != null && listview != null) {
                            int firstVisibleItem = SchoolCoursePlayerActivity.this.layoutManager
                                    .findFirstVisibleItemPosition();
                            if (firstVisibleItem == 0) {
                                layoutManager.scrollToPositionWithOffset(1, 0);
                            }
                        }
                    }else{
                        inputTips.performClick();
                    }
                }
            }
        });

        inputSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        // Routes the same three callbacks that RadioEventBean ids "1" to "3" carry to the shared
        // handlers.
        audioPlayListener = new AudioController.PlayStatusListener() {
            @Override
            public void updateMediaPlayTime(int playtime) {
                doWhenAudioUpdatePlayTime();
            }

            @Override
            public void onPlayComplete() {
                doWhenAudioComplete();
            }

            @Override
            public void updatePlayStatus(String state) {
                doWhenAudioUpdateStatus(state);
            }
        };
    }

    /**
     * Reward total collected by studyGetScore while the screen is hidden; it is shown and reset in
     * onResume.
     */
    private double allIntegral = 0;
    /**
     * Lets handleLearnTime place the reward marker only once per loaded course; freshCourseDetail
     * sets it back to true.
     */
    boolean isFirstShowScore = true;
    boolean resumeNeedDig = false;

    /**
     * Marks the course read so handleLearnTime hides the reward marker. While visible the dialog
     * shows at once; while hidden the amount is added to allIntegral, and a value that does not
     * parse counts as 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void studyGetScore(StudyGetScoreBean bean) {
        schoolCourseInfo.setIs_read("1");
        if (isVisible) {
            Double integral = 0d;
            try {
                integral = Double.valueOf(Double.parseDouble(bean.integral));
            } catch (Exception e) {

            }
            getCourseScore(bean.integral);
        } else {
            Double integral = 0d;
            try {
                integral = Double.parseDouble(bean.integral);
            } catch (Exception e) {
            }
            allIntegral += integral;
            resumeNeedDig = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnAudioPlayEvent(RadioEventBean eventBean) {
        // Syncs cid and the play button with the player before dispatching; any failure here, such
        // as no current item or no header view, is ignored and the dispatch still runs.
        try {
            JSONObject extraInfo = audioRecordUtil.getCurrentPlayItem().getExtraInfo();
            cid = extraInfo.getString("cid");
            adapter.getViewByPosition(0, R.id.player_play).setEnabled(true);
            adapter.getViewByPosition(0, R.id.player_play).setSelected(!audioRecordUtil.isPlaying());
        } catch (Exception e) {

        }

        // Ids: "1" progress tick, "2" completion, "3" status change, "4" prepared (hides the
        // buffering spinner), "5" free-time limit reached (buy dialog and close the floating
        // player).
        switch (eventBean.id) {
            case "1":
                doWhenAudioUpdatePlayTime();
                break;
            case "2":
                doWhenAudioComplete();
                break;
            case "3":
                doWhenAudioUpdateStatus(eventBean.status);
                break;
            case "4":
                Logger.logDebug("schoolplay", "status：prepared");
                hidePlayBufferIv();
                break;
            case "5":
                tips_dialog();
                FloatPlayManager.getInstance().closeFloatView(DingdingApplication.getmAppContext());
                PreferenceUtil.putBoolean2(mContext, "show_school_play_float", false);
                break;
            default:
                break;
        }
    }

    private void doWhenAudioUpdatePlayTime() {
        // runOnUiThread runs at once when already on the main thread, so both the EventBus path
        // and the listener path can call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                freshPlayStatus();
            }
        });
    }

    private void doWhenAudioUpdateStatus(String state) {
        Logger.logDebug("schoolplay", "status" + state);
        // "start" and "play" show the playing state (button unselected) and clear the free-time
        // flag; "firstStart" shows the buffering spinner and "onSeekComplete" hides it; any other
        // state shows the paused button.
        switch (state) {
            case "start":
                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setSelected(false);
                }
                isOutFreeTime = false;
                break;
            case "play":
                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setSelected(false);
                }
                isOutFreeTime = false;
                break;
            case "firstStart":
                showPlayBufferIv();
                break;
            case "onSeekComplete":
                hidePlayBufferIv();
                break;
            default:
                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setSelected(true);
                }
                break;
        }
    }

    /**
     * Checks visibility first so repeated prepared or seek events are cheap once the spinner is
     * already hidden.
     */
    private void hidePlayBufferIv() {
        if (playerBufferIv != null && playerBufferIv.getVisibility() == View.VISIBLE) {
            if (playBufferAnimator != null && playBufferAnimator.isRunning()) {
                playBufferAnimator.stop();
            }
            playerBufferIv.setVisibility(View.GONE);
        }
    }

    private void showPlayBufferIv() {
        if (playerBufferIv != null) {
            playerBufferIv.setVisibility(View.VISIBLE);
            // The view's background must be an AnimationDrawable; it is fetched once and reused
            // for every later show.
            if (playBufferAnimator == null) {
                playBufferAnimator = (AnimationDrawable) playerBufferIv.getBackground();
            }
            playBufferAnimator.start();
        }
    }

    private void doWhenAudioComplete() {
        if (adapter != null) {
            adapter.getViewByPosition(0, R.id.player_play).setSelected(true);
        }
        // -1 is the timer option labelled as stopping after the current audio, so playback ends
        // there and isFinishPlay is set. Any other value, including 0 for off, advances to the
        // next course.
        if (-1 == audioRecordUtil.getStopTimer()) {
            isFinishPlay = true;
        } else {
            nextClick = true;
            getInfoDetial(schoolCourseInfo.getNext_cid());
        }
    }

    /**
     * Returns true only when the player is idle and has no saved progress for this cid and URL;
     * then the position is reset to 0 and startPlayCourse takes that as a reason to restart the
     * list.
     */
    private boolean freshPlayStatus() {
        boolean finish = false;
        int playtime = 0;
        try {
            // The player reports milliseconds; 125400 ms becomes 125 s here, matching the seek
            // bar's second-based scale.
            playtime = (int) audioRecordUtil.getNowplaytime() / 1000;
            if (!audioRecordUtil.isPlaying())
                try {
                    SchoolPlayAudioProgress audioProgressInfo = audioRecordUtil.getAudioProgressInfo(schoolCourseInfo.getCid(),schoolCourseInfo.getAudio_url());
                    if (audioProgressInfo == null) {
                        playtime = 0;
                        audioRecordUtil.seekPercent(0.0f);
                        finish = true;
                    } else {
                        playtime = audioProgressInfo.getNowplaytime();
                    }
                } catch (Exception e) {
                }
            // A zero duration leaves the bar's max and total label from the last real value.
            int duration = (int) audioRecordUtil.getNowDuration() / 1000;
            if (duration > 0) {
                seekBar.setMax(duration);
                totalTimeTx.setText(BaseUtil.getAudioTimeString(duration));
            }
            seekBar.setProgress(playtime);
            currentTimeTx.setText(BaseUtil.getAudioTimeString(playtime));

            // The free-time limit and the reward marker are both driven from this per-tick
            // position.
            handleLearnTime(playtime);
        } catch (Exception e) {
        }

        return finish;
    }


    /**
     * Enforces the free-listening limit for unpaid courses, and otherwise places the reward marker
     * once per course.
     */
    private void handleLearnTime(int playtime) {
        Logger.logDebug("playtime", "当前播放时间" + playtime);
        // Applies when is_pay is "0" and audio_freetime is not 0. With a free time of 300, a tick
        // at 300 s or later triggers the block; with -1 any tick does.
        if (schoolCourseInfo != null && schoolCourseInfo.getAudio_freetime() != 0 && "0".equals(schoolCourseInfo.getIs_pay())) {
            if (playtime >= schoolCourseInfo.getAudio_freetime()) {
                // Disabling the play button, rewinding the display to 0 and closing the floating
                // player keep the user from listening past the limit until they buy.
                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setEnabled(false);
                }
                seekBar.setProgress(0);
                currentTimeTx.setText(BaseUtil.getAudioTimeString(0));

                tips_dialog();
                FloatPlayManager.getInstance().closeFloatView(DingdingApplication.getmAppContext());
                PreferenceUtil.putBoolean2(mContext, "show_school_play_float", false);
            }
        } else {
            if (isFirstShowScore) {
                // Markers are fetched from the header here, and getCourseScore later hides the
                // same views, so that method assumes this branch has already run once.
                courseScoreIv = (ImageView) adapter.getViewByPosition(0, R.id.courseScoreIv);
                courseScoreIv1 = (ImageView) adapter.getViewByPosition(0, R.id.courseScoreIv1);
                int duration = (int) audioRecordUtil.getNowDuration() / 1000;
                // Only audio longer than 1800 s gets a marker, placed 600 s before the end. For
                // 3600 s, pass is 3000, and on a 1000 px track left = 1000 * 3000 / 3600 = 833 px;
                // the two images are then shifted left by 17 dp and 3 dp from that point.
                if (duration > 1800) {
                    int pass = duration - 600;
                    // An is_read of "1" means the reward was already earned, so no marker is
                    // shown.
                    if ("1".equals(schoolCourseInfo.getIs_read())) {
                        courseScoreIv.setVisibility(View.GONE);
                        courseScoreIv1.setVisibility(View.GONE);
                    } else {
                        courseScoreIv.setVisibility(View.VISIBLE);
                        courseScoreIv1.setVisibility(View.VISIBLE);
                        int paddingStart = seekBar.getPaddingStart();
                        int paddingEnd = seekBar.getPaddingEnd();
                        int width = seekBar.getRight() - seekBar.getLeft() - paddingStart - paddingEnd;
                        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) courseScoreIv.getLayoutParams());
                        int left = width * pass / duration;
                        lp.leftMargin = left + seekBar.getLeft() + paddingStart - UIUtils.dip2Px(17);
                        courseScoreIv.setLayoutParams(lp);
                        LinearLayout.LayoutParams lp1 = ((LinearLayout.LayoutParams) courseScoreIv1.getLayoutParams());
                        lp1.leftMargin = left + seekBar.getLeft() + paddingStart - UIUtils.dip2Px(3);
                        courseScoreIv1.setLayoutParams(lp1);
                    }
                } else {
                    courseScoreIv.setVisibility(View.GONE);
                    courseScoreIv1.setVisibility(View.GONE);
                }
                isFirstShowScore = false;
            }
        }
    }

    /**
     * Hides both markers, shows the reward dialog with the amount formatted by getMoneyNo0, and
     * marks the player's current item as read so later loads of it carry is_read.
     */
    public void getCourseScore(String score) {
        courseScoreIv.setVisibility(View.GONE);
        courseScoreIv1.setVisibility(View.GONE);
        String txt = "奖励认真学习的你";
        new CourseScoreDialog(this, txt, "+" + UIUtil.getMoneyNo0(score) + "元");
        audioRecordUtil.setCurrentPlayItemRead();
    }

    // 课程详情
    public void freshCourseDetail() {

        // A title of "0" comes from the placeholder info, so only a real title replaces the title
        // bar text.
        if (schoolCourseInfo.getCourse_title() != null
                && !schoolCourseInfo.getCourse_title().isEmpty()
                && !"0".equals(schoolCourseInfo.getCourse_title())) {
            title.setText(schoolCourseInfo.getCourse_title());
        }

        // A real course id replaces cid, so later likes, comments and play checks use the course
        // the reply returned.
        if (!TextUtils.isEmpty(schoolCourseInfo.getCid())
                && !"0".equals(schoolCourseInfo.getCid()))
            this.cid = schoolCourseInfo.getCid();

        courseZan.setSelected(TextUtils.equals("1",schoolCourseInfo.getIs_zan()));
        courseFav.setSelected(TextUtils.equals("1",schoolCourseInfo.getIs_favorite()));
        setCommentNum();

        rightIco.setVisibility(View.VISIBLE);
        if (rightIcoAnimator != null) {
            rightIcoAnimator.cancel();
        }
        // The first thirteen keyframes swing between +20 and -20 degrees and the rest hold 0, so
        // each 3000 ms repeat is a short shake followed by a still pause.
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(rightIco, "rotation",
                0f, 20f, 0f, -20f, 0f, 20f, 0f, -20f, 0f, 20f, 0f,
                -20f, 0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setDuration(3000).start();
        rightIcoAnimator = mObjectAnimator;
        // Order matters: the marker flag is reset first, handleSeekBar fetches the header views
        // that freshPlayStatus writes to, and only then can startPlayCourse refresh or start
        // playback.
        isFirstShowScore = true;
        handleSeekBar();
        startPlayCourse();
        doWhenSendCommentDone();
    }

    /**
     * A count under 10 gets a space on each side (7 shows as " 7 "), counts from 10 to 999 show as
     * they are, above 999 shows "999+", and 0 or less hides the badge.
     */
    private void setCommentNum() {
        if(schoolCourseInfo.getComments_num()>0){
            comment_num_tv.setVisibility(View.VISIBLE);
            if(schoolCourseInfo.getComments_num()<10){
                comment_num_tv.setText(" "+schoolCourseInfo.getComments_num()+" ");
            }else{
                if(schoolCourseInfo.getComments_num()>999){
                    comment_num_tv.setText("999+");
                }else{
                    comment_num_tv.setText(""+schoolCourseInfo.getComments_num());
                }
            }
        }else{
            comment_num_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes the player when it already holds this course; otherwise starts a new one-item list
     * for the course.
     */
    private void startPlayCourse() {// 播放
        // is_pay "0" together with audio_freetime -1 marks a course with no free listening; the
        // player is told only when the user has not navigated with next, previous or auto-advance.
        if ("0".equals(schoolCourseInfo.getIs_pay())
                && -1 == schoolCourseInfo.getAudio_freetime()) {
            isNoFreeCourse = true;
        }
        SchoolPlayUtil.getInstance(this).setNoFreeCourse(isNoFreeCourse && !nextClick);
        try {

            AudioItem audioitem = audioRecordUtil.getCurrentPlayItem();
            JSONObject extraInfo = audioitem.getExtraInfo();
            // Same cid and not finished means the player already holds this course, so the button
            // and progress are synced and play resumes without restarting. It only falls through
            // to a restart when freshPlayStatus found no saved progress.
            if (cid.equals(extraInfo.getString("cid")) && !isFinishPlay) {

                if (adapter != null) {
                    adapter.getViewByPosition(0, R.id.player_play).setEnabled(true);
                    adapter.getViewByPosition(0, R.id.player_play).setSelected(!audioRecordUtil.isPlaying());
                }

                boolean finish = false;
                if (seekBar != null)
                    finish = freshPlayStatus();

                if (!audioRecordUtil.isPlaying())
                    audioRecordUtil.resumePlayList();
                if (!finish)
                    return;
            }
        } catch (Exception e) {
            log_w(e.toString());
        }
        // From here the player gets a fresh list, so the finished state no longer applies.
        isFinishPlay = false;
        try {
            audioInfos.clear();

            // extraInfo carries the course fields that getExras, OnAudioPlayEvent and this method
            // read back from the player's current item, with cid as the key used to recognise the
            // course.
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("cid", schoolCourseInfo.getCid());
            extraInfo.put("img", schoolCourseInfo.getCourse_cover());
            extraInfo.put("sid", schoolCourseInfo.getSid());
            extraInfo.put("course_title", schoolCourseInfo.getCourse_title());
            extraInfo.put("isaudio", schoolCourseInfo.getIsaudio());
            extraInfo.put("isvideo", schoolCourseInfo.getIsvideo());
            extraInfo.put("audio_url", schoolCourseInfo.getAudio_url());
            extraInfo.put("audio_freetime", schoolCourseInfo.getAudio_freetime());
            extraInfo.put("is_pay", schoolCourseInfo.getIs_pay());
            extraInfo.put("prev_cid", schoolCourseInfo.getPrev_cid());
            extraInfo.put("next_cid", schoolCourseInfo.getNext_cid());
            extraInfo.put("learn_status", schoolCourseInfo.getLearn_status());
            extraInfo.put("play_status", schoolCourseInfo.getPlay_status());
            extraInfo.put("is_read", schoolCourseInfo.getIs_read());
            extraInfo.put("audio_type", audio_type);

            JSONObject json = new JSONObject();
            json.put("url", schoolCourseInfo.getAudio_url());
            json.put("title", schoolCourseInfo.getCourse_title());
            json.put("is_read", schoolCourseInfo.getIs_read());
            json.put("extraInfo", extraInfo);

            // The list holds only this course, so it always starts at index 0.
            courseIndex = 0;
            AudioItem audioitem = new AudioItem(json);
            audioInfos.add(audioitem);
            // The tag passed to startPlayList tells the player whether the list came from radio
            // mode or the academy.
            if (!TextUtils.isEmpty(radioId) && !TextUtils.isEmpty(audio_type)) {
                audioRecordUtil.startPlayList(audioInfos, courseIndex, audioRate ,"RadioStation");
            } else {
                audioRecordUtil.startPlayList(audioInfos, courseIndex, audioRate,"Academy");
            }

            if (adapter != null) {
                adapter.getViewByPosition(0, R.id.player_play).setEnabled(true);
                adapter.getViewByPosition(0, R.id.player_play).setSelected(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 音频进度控制
     */
    private void handleSeekBar() {

        // Looked up again on every detail refresh because the header row is re-bound on each
        // notifyDataSetChanged.
        seekBar = (SeekBar) adapter.getViewByPosition(0, R.id.listen_jindutiao_sb);
        currentTimeTx = (TextView) adapter.getViewByPosition(0, R.id.listen_current_tv);
        totalTimeTx = (TextView) adapter.getViewByPosition(0, R.id.listen_length_tv);
        playerBufferIv = (ImageView) adapter.getViewByPosition(0, R.id.playerBufferIv);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // progress变更.由滑动改变
                currentProgress = progress;
                Logger.logDebug("schoolplay", "progress" + currentProgress);
            }

            // 拉动停止
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int duration = (int) audioRecordUtil.getNowDuration() / 1000;
                // The seek bar works in seconds and seekPercent gets a 0 to 100 value: releasing
                // at 90 of 360 s gives 0.25 and a seek to 25.
                float percent = currentProgress * 1.0f / duration;
                showPlayBufferIv();
                audioRecordUtil.seekPercent(percent * 100);
                // Playback resumes 500 ms after the seek request, and the stop timer restarts from
                // the new point.
                seekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioRecordUtil.resumePlayList();
                    }
                }, 500);

                audioRecordUtil.initStopTimer();
                Logger.logDebug("schoolplay", "percent" + percent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 拉动开始
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    protected void addFloatPlayView() {
        // 阻止添加浮窗

    }

    /*******************************************************************************************************************/
    /* 服务器请求和处理 **/
    /*******************************************************************************************************************/

    /**
     * 获取数据之前
     */
    @Override
    protected void callBeforeDataBack(HttpRequest hr) {
        // Only the course detail request (id 528) shows the page spinner; callAfterDataBack hides
        // it again.
        if (hr.getId() == 528) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取数据完成
     */
    @Override
    protected void callAfterDataBack(HttpRequest hr) {
        if (hr.getId() == 528) {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * 网络请求成功
     */
    @Override
    public void callBackForServerSucess(HttpRequest hr, BaseResult br) {
        // Each id matches the one the request was built with: 528 detail, 530 colleagues, 533
        // comments, 541 subject, 535 and 536 course like and unlike, 537 and 538 favourite add and
        // remove, 534 comment sent.
        int id = hr.getId();
        if (id == 528) {
            getCourseDetailDone((MResult<SchoolCourseInfo>) br);
        } else if (id == 530) {
            getCourseCollListDone((MResult<SchoolCourseComment>) br);
        } else if (id == 533) {
            getCourseCommentsListDone((MResult<SchoolCourseComment>) br, hr);
        } else if (id == 541) {
            getSubjectDetailDone(br);
        } else if (id == 535) {
            doWhenCourseLikeDone();
        } else if (id == 536) {
            doWhenCourseLikeCancelDone();
        } else if (id == 537) {
            doWhenCourseFavAddDone();
        } else if (id == 538) {
            doWhenCourseFavRemoveDone();
        } else if (id == 534) {
            // After a comment is sent, the input closes, the local count goes up by one without
            // fetching the detail again, and the first comment page is reloaded to show the new
            // comment.
            doWhenSendCommentDone();
            schoolCourseInfo.setComments_num(schoolCourseInfo.getComments_num()+1);
            setCommentNum();
            getCourseComments(cid, COMMENTDES);
        }
    }

    // 获取课程详情之后
    private void getCourseDetailDone(MResult<SchoolCourseInfo> result) {
        // Only the first parsed object is used; an empty result list throws here.
        schoolCourseInfo = result.getObjects().get(0);
        // An empty or "0" next_cid tells the player this is the last course, so it has no course
        // to advance to.
        if (!TextUtils.isEmpty(schoolCourseInfo.getNext_cid()) && !"0".equals(schoolCourseInfo.getNext_cid())) {
            audioRecordUtil.setIsLastRadioCourse(false);
        } else {
            audioRecordUtil.setIsLastRadioCourse(true);
        }
        if (listData.size() > 0) {
            SchoolPlayerItem item = listData.get(0);
            // A type-1 row at index 0 is updated in place; otherwise a new header is inserted in
            // front so the header always stays at row 0.
            if (item.getItemType() == 1) {
                item.setHeadInfo(schoolCourseInfo);
                listview.getAdapter().notifyDataSetChanged();
            } else {
                SchoolPlayerItem axis = new SchoolPlayerItem(1);
                axis.setHeadInfo(schoolCourseInfo);
                listData.add(0, axis);
            }
        } else {
            SchoolPlayerItem axis = new SchoolPlayerItem(1);
            axis.setHeadInfo(schoolCourseInfo);
            listData.add(axis);
        }

        freshList();
        freshCourseDetail();

    }

    // 获取课程同事列表之后
    private void getCourseCollListDone(MResult<SchoolCourseComment> result) {
        // The same list object is refilled because the adapter holds it by reference.
        matesListData.clear();
        matesListData.addAll(result.getObjects());
        freshList();
    }

    // 获取课程评论列表之后
    private void getCourseCommentsListDone(MResult<SchoolCourseComment> result, HttpRequest hr) {
        commentsListData.clear();
        commentsListData.addAll(result.getObjects());
        // A refresh drops every row except the header. A load-more keeps the header and the
        // existing comments, and the new page is appended after them.
        if (TextUtils.equals(COMMENTDES, hr.getDescription())) {
            ListIterator<SchoolPlayerItem> iterator = listData.listIterator();
            while (iterator.hasNext()) {
                SchoolPlayerItem next = iterator.next();
                if (next.getItemType() != 1) {
                    iterator.remove();
                }
            }
        } else {
            ListIterator<SchoolPlayerItem> iterator = listData.listIterator();
            while (iterator.hasNext()) {
                SchoolPlayerItem next = iterator.next();
                if (next.getItemType() != 1 && next.getItemType() != 2) {
                    iterator.remove();
                }
            }
        }

        for (SchoolCourseComment course : commentsListData) {
            SchoolPlayerItem courseItem = new SchoolPlayerItem(2);
            courseItem.setCommentInfo(course);
            listData.add(courseItem);

        }
        freshList();
        // Fewer than 10 comments means the last page: with any rows after the header, loading
        // ends; with only the header left, load-more is marked failed. Ten or more allow another
        // page, so 10 then 4 ends after 15 rows.
        if (commentsListData.size() < 10) {
            if (listData.size() > 1)
                adapter.loadMoreEnd();
            else
                adapter.loadMoreFail();
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void freshList() {
        if (listview.getAdapter() != null) {
            // Pushes the current speed to the adapter before the redraw so the header's speed
            // selector matches the player.
            adapter.setAudioSpeed(audioRate);
            listview.getAdapter().notifyDataSetChanged();
        }
    }

    private void getSubjectDetailDone(BaseResult baseResult) {
        try {
            JSONObject jsonObject = new JSONObject(baseResult.getJsonString());
            JSONArray course_list = jsonObject.getJSONObject("infor")
                    .getJSONArray("course_list");

            audioInfos.clear();

            // The server's course list is walked from last to first, so audioInfos is in reverse
            // order. With 5 courses and a match at i = 1, courseIndex = 5 - 1 - 1 = 3, the
            // position of that course in the reversed list.
            for (int i = course_list.length() - 1; i >= 0; i--) {
                JSONObject course = course_list.getJSONObject(i);
                if (TextUtils.equals(schoolCourseInfo.getCid(),
                        course.getString("cid"))) {
                    courseIndex = course_list.length() - 1 - i;
                }

                JSONObject json = new JSONObject();
                json.put("url", course.getString("audio_url"));
                json.put("title", course.getString("course_title"));
                json.put("extraInfo", course);
                AudioItem audioitem = new AudioItem(json);

                audioInfos.add(audioitem);
            }

        } catch (Exception e) {

        } finally {
            // Runs in finally, so playback is attempted even if the subject reply fails to parse.
            startPlayCourse();
        }

    }

    /**
     * 网络请求失败
     */
    @Override
    public void callBackForServerFailed(HttpRequest hr, BaseResult br) {

    }

    // 无免费听次数弹框
    public void tips_dialog() {
        // Flags are set before any early return, so onResume reshows the dialog later even when it
        // cannot be shown now.
        isOutFreeTime = true;
        isbuyClick = false;
        if (playerBufferIv != null) {
            hidePlayBufferIv();
        }
        if (dlg == null) {
            dlg = new AlertDialog.Builder(SchoolCoursePlayerActivity.this,
                    R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(false);
        }
        // Created once and reused; it is not shown a second time, or while the screen is hidden.
        if (dlg.isShowing() || !isVisible)
            return;

        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // The custom layout is installed on the window after show() and again on every show, which
        // re-attaches the close and buy listeners.
        window.setContentView(R.layout.dialog_course_tips);

        window.findViewById(R.id.ico_punch).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
        TextView payBtn = (TextView) window
                .findViewById(R.id.buy_now);
        payBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before dismissing so that the onResume after returning from payment reloads
                // the detail instead of reopening this dialog.
                isbuyClick = true;
                dlg.dismiss();
                bugSubCourse(schoolCourseInfo);
            }
        });
    }

    private void bugSubCourse(SchoolCourseInfo info) {
        String url = "";
        // Radio mode sends order=diantai, otherwise the launch's order extra is used if present,
        // otherwise no order parameter is sent.
        if (!TextUtils.isEmpty(radioId) && !TextUtils.isEmpty(audio_type)) {
            url = H5UrlFactory.getH5SchoolFullHttpUrl("payWay/payWay.html?sid=" + info.getSid() + "&order=diantai");
        } else if (!TextUtils.isEmpty(order)) {
            url = H5UrlFactory.getH5SchoolFullHttpUrl("payWay/payWay.html?sid=" + info.getSid() + "&order=" + order);
        } else {
            url = H5UrlFactory.getH5SchoolFullHttpUrl("payWay/payWay.html?sid=" + info.getSid());
        }
        SchoolWebActivity.openSubjectDetails(mContext, url, false, BUYSUBRESULT);
    }

    private void submit() {
        // Surrounding whitespace is trimmed first, so a comment of only spaces is rejected with a
        // toast.
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        doWhenSendCommentBtnClick(content);
    }

    public void showTimerChoose() {
        // The first call builds the bottom sheet. It is shown before its window attributes are
        // read, so the width can be set to the screen width. Later calls only re-tick the current
        // timer and show the dialog again.
        if (chooseDlg == null) {
            chooseDlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
            chooseDlg.setCanceledOnTouchOutside(true);
            chooseDlg.setCustomTitle(null);
            chooseDlg.show();
            Window window = chooseDlg.getWindow();
            window.setGravity(Gravity.BOTTOM);
            Display d = mContext.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = chooseDlg.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = d.getWidth(); // 宽度设置为屏幕
            chooseDlg.getWindow().setAttributes(p); // 设置生效

            window.setWindowAnimations(R.style.dialog_style);
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.player_timer_close_choose_layout, null);
            contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseDlg.dismiss();
                }
            });
            times.clear();
            // Time values: 0 turns the timer off, -1 stops after the current audio (see
            // doWhenAudioComplete), and the others are minutes.
            times.add(new CloseTime("不开启", 0));
            times.add(new CloseTime("播放完当前声音", -1));
            times.add(new CloseTime("10分钟后", 10));
            times.add(new CloseTime("20分钟后", 20));
            times.add(new CloseTime("30分钟后", 30));
            getTimerIndex();
            RecyclerView chooseList = (RecyclerView) contentView.findViewById(R.id.chooseList);
            LinearLayoutManager linear = new LinearLayoutManager(mContext);
            linear.setOrientation(LinearLayoutManager.VERTICAL);
            chooseList.setLayoutManager(linear);
            ChooseAdapter adapter = new ChooseAdapter(R.layout.player_time_choose_item, times);
            adapter.setSelect(selectIndex);
            chooseList.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectTime = (CloseTime) adapter.getItem(position);
                    selectIndex = position;
                    ChooseAdapter chooseAdapter = (ChooseAdapter) adapter;
                    chooseAdapter.setSelect(position);
                    adapter.notifyDataSetChanged();
                    chooseDlg.dismiss();
                    // The player keeps the chosen timer, and getTimerIndex reads it back to tick
                    // the right row next time.
                    audioRecordUtil.setStopTimer(selectTime.getTime());
                }
            });
            window.setContentView(contentView);
        } else {
            if (chooseDlg.isShowing())
                return;
            getTimerIndex();
            try {
                Window window = chooseDlg.getWindow();
                RecyclerView chooseList = (RecyclerView) window.findViewById(R.id.chooseList);
                ChooseAdapter adapter = (ChooseAdapter) chooseList.getAdapter();
                adapter.setSelect(selectIndex);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
            chooseDlg.show();
        }
    }

    /**
     * Ticks the row whose value equals the player's timer; if none matches, selectIndex keeps its
     * previous value.
     */
    private void getTimerIndex() {
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i).getTime() == audioRecordUtil.getStopTimer()) {
                selectIndex = i;
                break;
            }
        }
    }

    /**
     * One timer option: a label and its timer value. ChooseAdapter ticks rows by position, not by
     * the select flag.
     */
    class CloseTime {
        String title;
        int time;
        boolean select;

        public CloseTime(String title, int time) {
            this.title = title;
            this.time = time;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    class ChooseAdapter extends BaseQuickAdapter<CloseTime, BaseViewHolder> {
        int select;

        ChooseAdapter(int layoutResId, List<CloseTime> data) {
            super(layoutResId, data);
        }

        public void setSelect(int select) {
            this.select = select;
        }

        @Override
        protected void convert(BaseViewHolder helper, CloseTime item) {
            int layoutPosition = helper.getLayoutPosition();
            TextView tx = (TextView) helper.getView(R.id.itemTxt);
            tx.setText(item.getTitle());
            // Only the row whose position equals select gets the tick drawable at its right end.
            tx.setCompoundDrawablesWithIntrinsicBounds(0, 0, layoutPosition == select ? R.drawable.play_duihao : 0, 0);
        }
    }

    /**
     * lesson_type is set to "课程" just before the check, so the ShareDialogFragment branch is the
     * one that runs. The lesson fields are kept in members because ddshreonClickListener reads
     * them when the user picks the in-app share target.
     */
    protected void h5share_lesson() {
        lesson_name = schoolCourseInfo.getCourse_title();
        lesson_subtitle = schoolCourseInfo.getSubject_title();
        lesson_img = schoolCourseInfo.getCourse_cover();
        lesson_id = schoolCourseInfo.getCid();
        lesson_buyed = schoolCourseInfo.getIs_pay();
        lesson_type = "课程";
        myname = getCurrentUser().getNickname();

        if (isNull(lesson_type) ||
                "课程".equals(lesson_type)) {
            ShareDialogFragment dialog = new ShareDialogFragment();
            Bundle arg = new Bundle();
            arg.putString("lesson_name", lesson_name);
            arg.putString("lesson_subtitle", lesson_subtitle);
            arg.putString("lesson_img", lesson_img);
            arg.putString("lesson_id", lesson_id);
            arg.putString("lesson_buyed", lesson_buyed);
            arg.putString("lesson_type", lesson_type);
            arg.putString("myname", myname);
            arg.putString("myuid", getCurrentUser().getId());
            dialog.setArguments(arg);
            dialog.setDdonClickListener(ddshreonClickListener);
            dialog.show(getSupportFragmentManager(), "ShareDialogFragment");
        } else {
            ShareCommomFragment dialog = new ShareCommomFragment();
            Bundle arg = new Bundle();
            arg.putString("lesson_name", lesson_name);
            arg.putString("lesson_subtitle", lesson_subtitle);
            arg.putString("lesson_img", lesson_img);
            arg.putString("lesson_id", lesson_id);
            arg.putString("lesson_buyed", lesson_buyed);
            arg.putString("lesson_type", lesson_type);
            arg.putString("myname", myname);
            arg.putString("myuid", getCurrentUser().getId());
            dialog.setArguments(arg);
            dialog.setDdonClickListener(ddshreonClickListener);
            dialog.show(getSupportFragmentManager(), "ShareCommomFragment");
        }
    }

    /**
     * 获取课程评论列表
     **/
    private void getCourseComments(String cid, String des) {
        // The description travels with the request as its description, and
        // getCourseCommentsListDone uses it to choose between replacing and appending rows.
        if (TextUtils.isEmpty(cid))
            return;
        if (TextUtils.equals(COMMENTDES, des)) {
            page = 0;
        }
        String url = addSysWebService("system_service.php?action=ac_course_comment_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", cid);
        params.put("token", getToken());
        params.put("page", String.valueOf(page));
        HttpRequest hr = new HttpRequest(533, url, params, des) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new MResult<SchoolCourseComment>(jobDecode) {

                    @Override
                    public SchoolCourseComment parse(JSONObject jsonObj)
                            throws DataParseException {
                        return new SchoolCourseComment(jsonObj);
                    }
                };
            }
        };
        getDataFromServer(hr);
    }

    /**
     * 课程相关同事列表
     **/
    private void getCourseColleagueList(String cid) {
        // The reply (id 530) replaces the colleague avatars in the header.
        if (TextUtils.isEmpty(cid))
            return;
        String url = addSysWebService("system_service.php?action=ac_colleague_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", cid);
        params.put("token", getToken());
        HttpRequest hr = new HttpRequest(530, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new MResult<SchoolCourseComment>(jobDecode) {

                    @Override
                    public SchoolCourseComment parse(JSONObject jsonObj)
                            throws DataParseException {
                        return new SchoolCourseComment(jsonObj);
                    }
                };
            }
        };
        getDataFromServer(hr);
    }

    /**
     * 专题介绍
     **/
    private void getSubjectDetail(String sid) {
        // The reply (id 541) is handled by getSubjectDetailDone, which builds the play list and
        // then calls startPlayCourse.
        String url = addSysWebService("system_service.php?action=ac_subject_intro");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("v", getVersionString());
        params.put("token", getToken());
        HttpRequest hr = new HttpRequest(541, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new BaseResult(jobDecode);
            }
        };
        getDataFromServer(hr);
    }

    /**
     * 获取课程详情
     **/
    private void getCourseDetail(String cid) {
        // An empty cid or "0" sends no request at all, so the page spinner and header stay as they
        // are.
        if (!TextUtils.isEmpty(cid) && !"0".equals(cid)) {
            String url = addSysWebService("system_service.php?action=ac_course_detail");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cid", cid);
            // radioid is sent as is; outside radio mode it may be null.
            params.put("radioid", radioId);
            params.put("v", getVersionString());
            params.put("token", getToken());
            HttpRequest hr = new HttpRequest(528, url, params) {
                @Override
                public Object parse(JSONObject jobDecode) throws DataParseException {
                    return new MResult<SchoolCourseInfo>(jobDecode) {

                        @Override
                        public SchoolCourseInfo parse(JSONObject jsonObj)
                                throws DataParseException {
                            return new SchoolCourseInfo(jsonObj);
                        }
                    };
                }
            };
            getDataFromServer(hr);
        }
    }

    // 课程点赞
    private void doWhenCourseZanClick() {
        // Takes the cid from the loaded detail so the like applies to the course on screen; the
        // icon only changes when the id 535 reply succeeds.
        if (schoolCourseInfo != null) {
            this.cid = schoolCourseInfo.getCid();
        }
        String url = addSysWebService("system_service.php?action=ac_set_like");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", this.cid);
        params.put("token", getToken());
        HttpRequest hr = new HttpRequest(535, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new BaseResult(jobDecode);
            }
        };
        getDataFromServer(hr);
    }

    private void doWhenCourseLikeDone() {
        courseZan.setSelected(true);
    }

    // 课程取消点赞
    private void doWhenCourseZanCancelClick() {
        // Same as the like request, but the icon is cleared only when the id 536 reply succeeds.
        if (schoolCourseInfo != null) {
            this.cid = schoolCourseInfo.getCid();
        }
        String url = addSysWebService("system_service.php?action=ac_cancel_like");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", this.cid);
        params.put("token", getToken());
        HttpRequest hr = new HttpRequest(536, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new BaseResult(jobDecode);
            }
        };
        getDataFromServer(hr);
    }

    private void doWhenCourseLikeCancelDone() {
        courseZan.setSelected(false);
    }

    // 课程收藏
    private void doWhenCourseFavClick() {
        // The favourite icon turns on only when the id 537 reply succeeds.
        if (schoolCourseInfo != null) {
            this.cid = schoolCourseInfo.getCid();
        }
        String url = addSysWebService("system_service.php?action=ac_add_favorite ");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", this.cid);
        params.put("token", getToken());
        HttpRequest hr = new HttpRequest(537, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new BaseResult(jobDecode);
            }
        };
        getDataFromServer(hr);
    }

    private void doWhenCourseFavAddDone() {
        courseFav.setSelected(true);
    }

    /**
     * Adds one to the number in the text view when it is selected and subtracts one otherwise:
     * "12" becomes "13" when selected. Text that is not an integer is left as it is.
     */
    private void changeTextValue(TextView tx) {
        if (tx == null)
            return;
        try {
            int value = Integer.parseInt(tx.getText().toString());
            if (tx.isSelected())
                value++;
            else
                value--;
            tx.setText(String.valueOf(value));
        } catch (Exception e) {

        }
    }

    // 课程取消收藏
    private void doWhenCourseFavCancelClick() {
        // The favourite icon turns off only when the id 538 reply succeeds.
        if (schoolCourseInfo != null) {
            this.cid = schoolCourseInfo.getCid();
        }
        String url = addSysWebService("system_service.php?action=ac_remove_favorite");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", this.cid);
        params.put("token", getToken());
        HttpRequest hr = new HttpRequest(538, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new BaseResult(jobDecode);
            }
        };
        getDataFromServer(hr);
    }

    private void doWhenCourseFavRemoveDone() {
        courseFav.setSelected(false);
    }

    /**
     * 发表课程评论
     **/
    private void doWhenSendCommentBtnClick(String comment) {
        // The comment text is sent trimmed, as submit passes it; the id 534 reply updates the
        // count and reloads the comments.
        if (schoolCourseInfo != null) {
            this.cid = schoolCourseInfo.getCid();
        }
        String url = addSysWebService("system_service.php?action=ac_add_comment");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid", this.cid);
        params.put("token", getToken());
        params.put("content", comment);
        HttpRequest hr = new HttpRequest(534, url, params) {
            @Override
            public Object parse(JSONObject jobDecode) throws DataParseException {
                return new BaseResult(jobDecode);
            }
        };
        getDataFromServer(hr);
    }

    /**
     * Also called from freshCourseDetail, so loading a course closes any open input bar.
     */
    private void doWhenSendCommentDone() {
        layoutTips.setVisibility(View.VISIBLE);
        layoutInput.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    private PlayerSpeedSelTextView.OnSpeedChangeListener speedChangeListener = new PlayerSpeedSelTextView.OnSpeedChangeListener() {
        @Override
        public void getSpeed(float speed) {
            // The speed is kept so that later freshList calls and new play lists keep it.
            audioRate = speed;
            audioRecordUtil.SetPlayRate(speed);
        }
    };

    private View.OnClickListener ddshreonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            JSONObject lesson = new JSONObject();
            try {
                // The lesson type picks the category code; a null type is treated the same as
                // "课程".
                if (isNull(lesson_type)) {
                    lesson.put("category", "15");
                } else if ("课程".equals(lesson_type)) {
                    lesson.put("category", "15");
                } else if ("专题".equals(lesson_type)) {
                    lesson.put("category", "21");
                } else if ("频道".equals(lesson_type)) {
                    lesson.put("category", "22");
                }
                lesson.put("lesson_id", lesson_id);
                lesson.put("lesson_title", lesson_name);
                lesson.put("lesson_img", lesson_img);
                lesson.put("lesson_subtitle", lesson_subtitle);
                lesson.put("lesson_buyed", lesson_buyed);
                lesson.put("lesson_type", lesson_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The share message uses the bracketed lesson type as its text and the lesson JSON as
            // its payload, and is sent together with the current user's id.
            ExMessageContent content = ExMessageContent.obtain("[" + lesson_type + "]", lesson.toString());
            DdShareManager.startShare(mContext, content, getCurrentUser().getId(), 39, "分享", "分享");
        }
    };
}
