/*
 * Shows one task's detail screen, loading the task from the server, or from the local work
 * database while it is still being sent and has no id. The viewer's role (poster, doer or neither)
 * and the task status string decide which title-bar menu, finish button and bottom action buttons
 * appear. Those buttons send accept, reject, finish, remind and delete requests, and
 * callBackForServerSucess handles each result by request id. Local broadcasts from other screens
 * trigger reloads, and this screen broadcasts its own status changes back. check_filllist draws
 * the header views and progress list only once both load flags are true.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.LimitConstants;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.OKRProgressAdapter;
import org.lanvavo.dingwork.adapter.PictureAdapter3;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.db.WorkNoticeDBClient;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OKRInfoProgress;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.TaskId;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.Warning;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkReply;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.util.AudioPlayerUtil;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.view.DDPopupMenu_Accept;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;
import org.lanvavo.dingwork.view.SpanablePopupMenu;
import org.lanvavo.dingwork.view.SpannableTextView;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class TaskInfoActivity extends BaseActivity implements View.OnClickListener {
	private String imagePathByCamera;
	/**
	 * work_id is empty while the task exists only locally. It is set from the intent, from a
	 * send-success broadcast, or from the locally built detail once that carries an id. onClick
	 * treats an empty value or "-1" as a task that has not been sent yet.
	 */
	private String work_id, do_uid, do_nickname, myuid;
	/**
	 * Local creation timestamp passed in the intent. It is the key for finding the task in the
	 * local sending tables and for matching send-success broadcasts; zero makes handleEvent ignore
	 * those broadcasts.
	 */
	private long work_creattime;
	private WorkDetail work_detail;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private TextView title, postname, postdate, posttime, owerNameText,
			moreSettingText, topStatusTips, repeattype, reporttype,
			detial_remind, yqjlnum, audio_duration, message_number;
	private TextView sendstatustxt;
	private RefreshLoadmoreLayout layout;
	private ImageButton back, statusimg, right;
	private ImageView sendstatusimg, addpicimg, audio_play_icon,
			audio_play_img;
	private EditText contentedit;
	private AudioPlayerView audioplayerview;
	private ProgressBar progressbar;
	private View delaylay, delaylay2, newredlay, posterlay, input_bottom,
			input_bottom2, devideline_1, devideline_2, messagebtn, topView,
			sendstatuslay, topHeadView, iv_voice_lay;
	private Button toggle_play, finishbtn, bittom_btn_1, bittom_btn_2;
	/**
	 * Action keys set together with the bottom button labels in set_bottom_status_view and
	 * dispatched by bottom_func. An empty key, or one that bottom_func does not know, makes the
	 * button do nothing.
	 */
	private String bittom_btn_1_func, bittom_btn_2_func;
	private RecyclerView picRecyclerView;
	private ArrayList<String> mPics;
	private View mheadview, mheadview_0;
	private DisplayImageOptions options, newoptions;
	private XtomListView listview;
	private SpannableTextView contentText;
	/**
	 * Gate flags for check_filllist, which rebuilds the list only when both are true. Every reload
	 * path presets breply_geted to true, so the detail response alone completes the gate.
	 */
	private boolean bdetail_geted, breply_geted, bedit_status = false;
	/**
	 * replynum_n is the reply count on the message button badge. It is seeded from the detail and
	 * incremented locally after accept, reject and finish. page is the reply-list page index:
	 * refresh resets it to 0 and the list's load-more callback increments it.
	 */
	private int replynum_n = 0, page = 0;
	/**
	 * Mode chosen in SetHeadinfo: 0 hides both the title-bar button and the finish button, 1 shows
	 * the option menu button, 2 shows the finish button, and 4 shows the finish button relabeled
	 * as delete. The finish button's click handler switches on this value.
	 */
	private int right_type;
	private int sendindex;
	private ArrayList<WorkReply> workreplys = new ArrayList<WorkReply>();
	private String dousername;
	/**
	 * bposter and bdoer are recomputed on every SetHeadinfo, and both are true for a task sent to
	 * oneself. msgcleaned becomes true once matching system messages are deleted, and it makes
	 * onStop broadcast the change.
	 */
	private boolean bposter = false, bdoer = false, msgcleaned = false;
	private AlertDialog dlg;
	private OptionPopupMenu_New mPopupMenu;
	private boolean expand = false, sended_broadcast = false;
	private DDPopupMenu_Accept mPopupMenuAccept;
	/**
	 * When from_widget or from_notification is set, leaving the screen starts FirstPageActivity if
	 * that activity is not already in the registry, so the user does not drop out of the app.
	 */
	private boolean from_widget, from_notification, from_message_list, from_today,
			bfirstload = true;
	private OKRProgressAdapter mScheduleAdapter;
	private ArrayList<OKRInfoProgress> scheduleArrayList = new ArrayList<OKRInfoProgress>();

	/**
	 * Request codes for startActivityForResult. REPLAY_RESULT brings back a new reply count, and
	 * ADD_SCHEDULE_RESULT triggers a full reload.
	 */
	final int REPAET_RESULT = 20, REPLAY_RESULT = 21, ADD_SCHEDULE_RESULT = 22;
	/**
	 * Edit permissions computed in SetHeadinfo. The poster may change both unless the status is 3,
	 * 8 or 9; the doer may change only the other settings, and only while the status is 1.
	 * Accepting also sets can_changeother.
	 */
	boolean can_changeexe, can_changeother;
	String post_nickname;
	private static final String IMAGE_TYPE = ".jpg";

	/**
	 * Vertical popup offset in pixels: 10dp rounded to nearest. For example, density 3.0 gives
	 * 10*3+0.5=30.5, which the int cast turns into 30.
	 */
	private int op_y;
	private ArrayList<NoteName> note_names;
	private PictureAdapter3 mpicAdapter;
	private ArrayList<SimpleUser> exeuserList, ccuserList; // 人员设置；
	/**
	 * Makes onResume fetch the task exactly once. It is cleared before the fetch so later resumes
	 * do not reload.
	 */
	private boolean needget_taskinfo = false;

	private static final int RECODE_STATE_INIT = 1; // 初始化
	private static final int RECODE_STATE_RECING = 2; // 录音中
	private static final int RECODE_STATE_STOPED = 3;
	private static final int RECODE_STATE_PLAY = 4; // 播放中
	private int recode_state = 1; // 录音状态
	private boolean mloadrecode;
	private MediaPlayer mPlayer = new MediaPlayer();
	private String voiceFilePath = "";
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	private AudioPlayerUtil playerUtil;
	private String tempPath;
	private AudioController audioRecordUtil;
	/**
	 * mysendworkbroadcast is set just before onStop sends the msg-change broadcast. This screen's
	 * own receiver also gets that broadcast, so handleEvent skips that one delivery and resets the
	 * flag. yuqitask is the overdue flag computed for status 1 and read by freshReportType.
	 */
	private boolean mysendworkbroadcast = false, yuqitask = false;
	private AnimationDrawable audioanimationdrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so any view lookup made during the base
		// class's creation finds this layout's views.
		setContentView(R.layout.activity_taskinfo);
		super.onCreate(savedInstanceState);

		// When this returns true, the rest of setup is skipped, including receiver registration;
		// onDestroy's unregister runs inside a try that swallows the resulting exception.
		if (checkLoginStatus()) {
			return;
		}
		
		note_names = getApplicationContext().getnote_names();
		// Seven local broadcast actions, all routed to handleEvent. LocalBroadcastManager delivers
		// only in-process broadcasts, and the receiver is unregistered in onDestroy.
		mFilter = new IntentFilter("org.lanvavo.dingwork.work.send.sucess");
		mFilter.addAction("org.lanvavo.dingwork.work.msg.change");
		mFilter.addAction("org.lanvavo.dingwork.easemob.newtask");
		mFilter.addAction("org.lanvavo.dingwork.work.change");
		mFilter.addAction("org.lanvavo.dingwork.newworksend");
		mFilter.addAction("org.lanvavo.dingwork.changedworks");
		mFilter.addAction("org.lanvavo.dingwork.h5SendTaskDelayApprove");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}

		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);

		// newoptions caches on disk only. options shows the head placeholder while loading, for an
		// empty URI and on failure, and rounds corners by 6.
		newoptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true).build();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();

		// The detail is not loaded yet. The reply flag is preset to true so that the detail
		// response alone satisfies check_filllist.
		bdetail_geted = false;
		breply_geted = true;
		// After the process is recreated, this restores the camera and temp paths and puts the
		// saved session cookie back into HttpUtil.cookie, so later requests reuse the same
		// session.
		if (savedInstanceState != null) {//如果activity被系统回收
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
			String sessionID = savedInstanceState.getString("sessionID");
			if(!isNull(sessionID)){
				HttpUtil.cookie = sessionID;
			}
			needget_taskinfo = true;

		} else {
			// The detail is fetched once in onResume, both on a fresh start and after a restore.
			needget_taskinfo = true;
		}
		// Repeat-choice labels in order: no repeat, daily, workdays, weekly, every two weeks,
		// monthly, yearly, custom.
		dataList = new ArrayList<String>();
        dataList.add("不重复");
        dataList.add("每天");
        dataList.add("工作日");
        dataList.add("每周");
        dataList.add("每两周");
        dataList.add("每月");
        dataList.add("每年");
        dataList.add("自定义");
		myuid = getCurrentUser().getId();

		mHandler = new Handler();
		// Clears the per-task unread-reminder preference, whose key is built from the task id.
		String readflag = "remindnoread_" + work_id;
		PreferenceUtil.putBoolean2(getApplicationContext(), readflag, false);

        op_y = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
		if(!isNull(imagePathByCamera)){
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if(!isNull(tempPath)){
			outState.putString("tempPath", tempPath);
		}
		outState.putString("sessionID", HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Dispatches the registered broadcast actions. Most reload only when the broadcast names this
	 * task; the new-task action reloads unconditionally.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.easemob.newtask".equals(action)) {
			gettaskinfo();
		}else if ("org.lanvavo.dingwork.work.msg.change".equals(action)) {
			// The flag marks the broadcast this screen sent from onStop. That one delivery is
			// consumed and ignored, and later ones are handled normally.
			if (mysendworkbroadcast) {
				mysendworkbroadcast = false;
				return;
			}

			String changedworkid = intent.getStringExtra("work_id");
			if (!isNull(changedworkid) && changedworkid.equals(work_id)) {
				gettaskinfo();
			}
		} else if ("org.lanvavo.dingwork.work.send.sucess".equals(action)) {
			log_w("taskinfo org.lanvavo.dingwork.work.send.sucess work_creattime ");
			// A zero creation time means this screen was not opened for a locally sent task, so
			// send results cannot be matched.
			if (work_creattime == 0) {
				return;
			}
			ArrayList<WorkList> workarray = intent
					.getParcelableArrayListExtra("changedworks");
			if (workarray == null || workarray.size() <= 0) {
				return;
			}
			for (WorkList workl : workarray) {
				log_w("taskinfo work_creattime = " + work_creattime
						+ ", local_create_time =" + workl.local_create_time);
				// One local send can produce several tasks with the same creation time, one per
				// doer. A single-item batch is taken directly. Otherwise the item must match the
				// detail's do_uid, or its do_nickname when the item's uid is empty or "0". For
				// example, with three items only the one whose do_uid equals ours is adopted.
				if (work_creattime == workl.local_create_time) {
					if (workarray.size() == 1) {
						onSendSuccess(workl);
						return;
					}
					String do_uid2 = workl.do_uid;
					if (isNull(do_uid2) || "0".equals(do_uid2)) {
						if (workl.do_nickname.equals(work_detail
								.getdo_nickname())) {
							onSendSuccess(workl);
							return;
						}
					} else {
						if (do_uid2.equals(work_detail.getdo_uid())) {
							onSendSuccess(workl);
							return;
						}
					}
				}
			}
		} else if ("org.lanvavo.dingwork.work.change".equals(action)) {
			// Another screen changed this task, so the detail is reloaded from scratch, with the
			// spinner shown and the page reset.
			WorkDetail wkdetail = (WorkDetail) intent
					.getParcelableExtra("work_detail");
			if (wkdetail == null) {
				return;
			}
			if (!isNull(work_id) && work_id.equals(wkdetail.getId())) {
				bdetail_geted = false;
				breply_geted = true;
				page = 0;
				gettaskinfo();
				progressbar.setVisibility(View.VISIBLE);
			}
		} else if ("org.lanvavo.dingwork.newworksend".equals(action)
				|| "org.lanvavo.dingwork.changedworks".equals(action)) {
			// Same full reload as above, but these actions carry the id in a "task_id" extra
			// instead of a parcelled detail.
			String taskid = intent.getStringExtra("task_id");
			if (!isNull(work_id) && work_id.equals(taskid)) {
				bdetail_geted = false;
				breply_geted = true;
				page = 0;
				gettaskinfo();
				progressbar.setVisibility(View.VISIBLE);
			}
		}else if ("org.lanvavo.dingwork.h5SendTaskDelayApprove".equals(action)) {
			// After a delay approval made on a web page, the task is reloaded without resetting
			// the list flags or the page.
			String taskid = intent.getStringExtra("task_id");
			if (!isNull(work_id) && work_id.equals(taskid)) {
				gettaskinfo();
			}
		}
	}

	/**
	 * Adopting the server id makes gettaskinfo take the network path from now on. The success
	 * banner hides itself after 1.5 seconds through runnable4.
	 */
	private void onSendSuccess(WorkList workl) {
		work_id = String.valueOf(workl.id);
		gettaskinfo();
		setSendingStatus("success");
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// needget_taskinfo is cleared before the fetch, so the task loads once per creation rather
		// than on every resume.
		if (needget_taskinfo) {
			needget_taskinfo = false;
			gettaskinfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean onKeyBack() {
		if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
			mSpanPopupMenu.dimiss();
			return true;
		}
		if (playerUtil != null) {
			boolean have = playerUtil.stopall();
			if (have) {
				return true;
			}
		}
		if (mPopupMenuAccept != null && mPopupMenuAccept.isShowing()) {
			mPopupMenuAccept.dimiss();
			return true;
		}
		checkfinish();
		finish();
		return true;
	}

	private void checkfinish() {
		// Only screens opened from the widget or a notification need a home screen behind them
		// when they close.
		if (from_widget || from_notification) {
			if (ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
				startActivity(new Intent(mContext, FirstPageActivity.class));
			}
		}
	}

	@Override
	protected void onStop() {
		// Stops voice playback and hides the player when the screen is no longer visible.
		if (audioplayerview.getVisibility() == View.VISIBLE) {
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(this);
			}
			audioRecordUtil.stopPlayback();
			audioplayerview.setVisibility(View.GONE);
		}
		super.onStop();
		// Tells other screens that this task's system messages were deleted. mysendworkbroadcast
		// is set first so this screen's own receiver ignores the echo.
		if (msgcleaned) {
			mysendworkbroadcast = true;
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.work.msg.change");
			intent.putExtra("changedwork_id", work_id);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes pending dialog and banner runnables so nothing calls dismiss or finish after
		// destroy. The player is released, and any exception, such as unregistering a receiver
		// that was never registered, is swallowed.
		progressbar = null;
		try {
			if (playerUtil != null) {
				playerUtil.stopall();
				playerUtil.destroyService();
			}
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}

			if (mHandler != null && runnable2 != null) {
				mHandler.removeCallbacks(runnable2);
			}
			if (mHandler != null && runnable3 != null) {
				mHandler.removeCallbacks(runnable3);
			}
			if (mHandler != null && runnable4 != null) {
				mHandler.removeCallbacks(runnable4);
			}
			mHandler = null;
			runnable2 = null;
			runnable3 = null;
			runnable4 = null;
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		dlg = null;

		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		finishbtn = (Button) findViewById(R.id.button_finish);
		sendstatuslay = findViewById(R.id.sendstatuslay);
		sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
		sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		input_bottom = findViewById(R.id.input_bottom);
		input_bottom2 = findViewById(R.id.input_bottom2);
		devideline_1 = findViewById(R.id.devideline_1);
		devideline_2 = findViewById(R.id.devideline_2);

		bittom_btn_1 = (Button) findViewById(R.id.bittom_btn_1);
		bittom_btn_2 = (Button) findViewById(R.id.bittom_btn_2);
		messagebtn = findViewById(R.id.add_message);
		message_number = (TextView) findViewById(R.id.message_number);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);

		topView = findViewById(R.id.topview);
		audioplayerview = ((AudioPlayerView) findViewById(R.id.audioplayerview));
	}

	@Override
	protected void getExras() {
		// An int extra greater than 0 wins. Otherwise the string extra is used; for example, an
		// int 0 falls back to the string extra, and a null there means a locally sent task.
		int work_id_i = mIntent.getIntExtra("work_id", 0);
		if (work_id_i > 0) {
			work_id = String.valueOf(work_id_i);
		} else {
			work_id = mIntent.getStringExtra("work_id");
		}
		do_uid = mIntent.getStringExtra("do_uid");
		do_nickname = mIntent.getStringExtra("do_nickname");
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		from_notification = mIntent.getBooleanExtra("from_notification", false);
		from_message_list = mIntent.getBooleanExtra("from_message_list", false);
		from_today = mIntent.getBooleanExtra("from_today", false);

	}

	@Override
	protected void setListener() {
		title.setText("详情");
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right.setVisibility(View.GONE);
		finishbtn.setOnClickListener(this);
		bittom_btn_1.setOnClickListener(this);
		bittom_btn_2.setOnClickListener(this);

		messagebtn.setOnClickListener(this);

		// Pull-to-refresh resets both flags and the page and refetches. Load-more on the outer
		// layout is disabled and does nothing.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout pullToRefreshLayout) {
				bdetail_geted = false;
				breply_geted = true;
				page = 0;
				gettaskinfo();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout pullToRefreshLayout) {
			}
		});
		layout.setLoadmoreable(false);

		// The list's load-more callback only advances page; it starts no request itself.
		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				page++;
			}
		});
	}

	/**
	 * The first header is inflated and attached only once. Later calls keep the existing views.
	 */
	private void addHeadView_0() {
		if (mheadview_0 == null) {
			mheadview_0 = LayoutInflater.from(mContext).inflate(
					R.layout.head_taskinfo_0, null);
			findHeadView_0(mheadview_0);
			listview.addHeaderView(mheadview_0);
		}
	}

	/**
	 * The second header is inflated once, but its content is refilled from work_detail on every
	 * call. SetHeadinfo needs both headers' views, so addHeadView_0 must run first.
	 */
	private void addHeadView() {
		if (mheadview == null) {
			mheadview = LayoutInflater.from(mContext).inflate(
					R.layout.head_taskinfo, null);
			findHeadView(mheadview);
			SetHeadinfo();
			listview.addHeaderView(mheadview);
		} else {
			SetHeadinfo();
		}
	}

	private void findHeadView_0(View view) {
		contentText = (SpannableTextView) view.findViewById(R.id.contenttext);
		// Tapping a detected span in the task text is routed to handlerSpanable, which sorts it as
		// a number, a phone number or a link.
		contentText.setmSpannableListener(new SpannableTextView.MySpannableListener() {
			@Override
			public void onSpannableClick(CharSequence data) {
				String text = data.toString();
				 handlerSpanable(text);
			}
		});
		contentedit = (EditText) view.findViewById(R.id.contentedit);
		// Mirrors the edit field into the display text. SetHeadinfo sets the content on the
		// hidden, disabled edit field, and this watcher is what shows it in contentText.
		contentedit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contentText.setText(s);
			}
		});
		statusimg = (ImageButton) view.findViewById(R.id.statusimg);
		owerNameText = (TextView) view.findViewById(R.id.task_owner_title);

		moreSettingText = (TextView) view.findViewById(R.id.task_setting_more);

		topStatusTips = (TextView) view.findViewById(R.id.task_status_tips);
		topHeadView = view.findViewById(R.id.top_status_layout);
	}

	private void findHeadView(View view) {
		addpicimg = (ImageView) view.findViewById(R.id.addpicimg);
		picRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
		posterlay = view.findViewById(R.id.posterlay);
		postname = (TextView) view.findViewById(R.id.postname);
		postdate = (TextView) view.findViewById(R.id.postdate);
		posttime = (TextView) view.findViewById(R.id.posttime);
		repeattype = (TextView) view.findViewById(R.id.repeattype);
		reporttype = (TextView) view.findViewById(R.id.reporttype);
		detial_remind = (TextView) view.findViewById(R.id.detial_remind);
		iv_voice_lay = view.findViewById(R.id.iv_voice_lay);
		toggle_play = (Button) view.findViewById(R.id.toggle_play);
		audio_play_icon = (ImageView) view.findViewById(R.id.audio_play_icon);
		audio_play_img = (ImageView) view.findViewById(R.id.audio_play_img);
		audio_duration = (TextView) view.findViewById(R.id.audio_duration);

		delaylay = view.findViewById(R.id.delaylay);
		delaylay2 = view.findViewById(R.id.delaylay2);
		newredlay = view.findViewById(R.id.newredlay);
		yqjlnum = (TextView) view.findViewById(R.id.yqjlnum);

		addpicimg.setOnClickListener(this);
		toggle_play.setOnClickListener(this);
	}

	/**
	 * Fills the second header and the controls from work_detail, so work_detail and both headers'
	 * views must already exist. Role flags come from comparing the current user id with the poster
	 * and doer ids, and they pick right_type and the edit permissions.
	 */
	private void SetHeadinfo() {
		String poster_uid = work_detail.getpost_uid();
		String do_uid = work_detail.getdo_uid();
		String tstatus = work_detail.gettask_status();
		if (isNull(myuid)) {
			myuid = getCurrentUser().getId();
		}

		bposter = myuid.equals(poster_uid);
		bdoer = myuid.equals(do_uid);
		// A self-sent task that is waiting for acceptance is treated as accepted. The status is
		// rewritten to 1, so the poster-and-doer path below reaches right_type 2.
		if (bposter && bdoer && "2".equals(tstatus)) { // 发给自己的，等于已接受
			work_detail.settask_status("1");
			tstatus = "1";
		}
		// Examples: a poster who is not the doer, on status 2, gets 1 (menu). A doer on status 1
		// gets 2 (finish). A poster on status 3 gets 4 (delete). A poster who is not the doer, on
		// status 8, falls through to 0 and sees neither.
		right_type = 0;
		if (bposter) {
			right.setImageResource(R.drawable.more_option);
			right.setVisibility(View.VISIBLE);
			if ("2".equals(tstatus)) {
				right_type = 1;
			} else if ("3".equals(tstatus)) { // 已被拒绝
				right_type = 4;
			} else if ("9".equals(tstatus)) {
				right_type = 1;
			} else if (bdoer) {
				right_type = 2;
			} else if ("1".equals(tstatus)) {
				right_type = 1;
			}
		} else {
			if (bdoer && "1".equals(tstatus)) {
				right_type = 2;
			}
		}

		if (right_type == 1) {
			right.setVisibility(View.VISIBLE);
			finishbtn.setVisibility(View.GONE);
		} else if (right_type == 2) {
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.VISIBLE);
		} else if (right_type == 4) {
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.VISIBLE);
			finishbtn.setText("删除");
		} else {
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.GONE);
		}

		if (bposter) {
			if ("3".equals(tstatus) || "9".equals(tstatus)
					|| "8".equals(tstatus)) {
				can_changeexe = false;
				can_changeother = false;
			} else {
				can_changeexe = true;
				can_changeother = true;
			}
		} else if (bdoer) {
			can_changeexe = false;
			if ("1".equals(tstatus)) {
				can_changeother = true;
			} else {
				can_changeother = false;
			}
		} else {
			can_changeexe = false;
			can_changeother = false;
		}

		// Once the doer sees the task past status 2, its pending accept notice is removed from the
		// local notice database. Alarms are reloaded only if a notice was actually deleted.
		if (!bposter && bdoer && !"2".equals(tstatus)) {
			boolean has = WorkNoticeDBClient.get(mContext, myuid)
					.delete_accept(myuid, work_id);
			log_w("has= " + has);
			if (has) {
				getApplicationContext().loadandsetAlarm();
			}
		}
		topStatusTips.setVisibility(View.GONE);
		set_bottom_status_view(tstatus);

		contentedit.setText(work_detail.getContent());
		contentedit.setEnabled(false);
		freshEditTextStauts(false);

		// mPics is rebuilt from the detail's image URLs only when the detail has images. Otherwise
		// mPics keeps what it held, or stays null, which hides the grid in fill_piclist.
		upimgs = work_detail.getimages_list();
		if (upimgs != null && upimgs.size() > 0) {
			if (mPics == null) {
				mPics = new ArrayList<String>();
			} else {
				mPics.clear();
			}
			for (UpImages upimg : upimgs) {
				mPics.add(upimg.getimgurl());
			}
		}
		fill_piclist(false, -1);
		addpicimg.setVisibility(View.GONE);

		String nick_post = getApplicationContext().getnote_name(poster_uid);
		if (isNull(nick_post)) {
			nick_post = work_detail.getpost_nickname();
		}
		posterlay.setVisibility(View.VISIBLE);
		postname.setText(nick_post);

		// create_time must be at least 16 characters shaped like "yyyy-MM-dd HH:mm". Characters 0
		// to 9 become the date with dots, "yyyy.MM.dd", and characters 11 to 15 become "HH:mm".
		String cdata = work_detail.getcreate_time();
		String showdate = cdata.substring(0, 10);
		postdate.setText(showdate.replace("-", "."));
		posttime.setText(cdata.subSequence(11, 16));

		String nick_do = getApplicationContext().getnote_name(do_uid);
		if (isNull(nick_do)) {
			nick_do = work_detail.getdo_nickname();
		}
		dousername = nick_do;

		owerNameText.setText("执行人：" + nick_do);
		// The executor list always holds exactly the one doer. The cc list is rebuilt only when
		// the detail has cc persons, and otherwise keeps its previous contents.
		if (exeuserList == null) {
			exeuserList = new ArrayList<SimpleUser>();
		} else {
			exeuserList.clear();
		}
		SimpleUser exeuser = new SimpleUser(work_detail.getdo_uid(),
				work_detail.getdo_usercode(), work_detail.getdo_nickname(),
				work_detail.getdo_avatar(), work_detail.getdo_avatar_large(),
				work_detail.getdo_is_activated());
		exeuserList.add(exeuser);

		ArrayList<Ccpersion> ccusers = work_detail.getcc_arr();
		if (ccusers != null && ccusers.size() > 0) {
			Ccpersion ccuser = ccusers.get(0);
			String n_name = getApplicationContext().getnote_name(ccuser.getId());
			if (isNull(n_name)) {
				n_name = ccuser.getNickname();
			}

			if (ccuserList == null) {
				ccuserList = new ArrayList<SimpleUser>();
			} else {
				ccuserList.clear();
			}
			for (Ccpersion op : ccusers) {
				SimpleUser user = new SimpleUser(op);
				ccuserList.add(user);
			}
		}

		// An empty end time, or one starting with "0", means the task never ends. Any other value
		// is reformatted and shown as a deadline.
		String endDate = work_detail.getend_time();
		if (isNull(endDate) || endDate.startsWith("0")) {
			moreSettingText.setText("永不结束");
		} else {
			endDate = BaseUtil.TransDateTime2(endDate);
			moreSettingText.setText(endDate + " 截止");
		}

		showmessage_number();

		// Duration is whole seconds in a string that must parse as an int. For example, 125 gives
		// 125/60=2 and 125%60=5, shown as "2:05". recode_down then looks for or downloads the
		// audio file.
		voiceFilePath = work_detail.getAudio();
		if (!isNull(work_detail.getAudio())) {
			iv_voice_lay.setVisibility(View.VISIBLE);
			toggle_play.setVisibility(View.VISIBLE);
			int tint = Integer.parseInt(work_detail.getDuration());
			int minute = tint / 60;
			int sec = tint % 60;
			audio_duration.setText(String.format("%d:%02d", minute, sec));
			recode_down(work_detail.getAudio());
		} else {
			iv_voice_lay.setVisibility(View.GONE);
		}

		// The delay-record row appears only when delays exist. The red dot separately marks unseen
		// delay notices.
		int delay_num = work_detail.getDelay_num();
		if (delay_num > 0) {
			delaylay.setVisibility(View.VISIBLE);
			yqjlnum.setText("(" + delay_num + ")");
			delaylay2.setOnClickListener(this);
		} else {
			delaylay.setVisibility(View.GONE);
		}

		int delay_notice_num = work_detail.getDelay_notice_num();
		if (delay_notice_num > 0) {
			newredlay.setVisibility(View.VISIBLE);
		} else {
			newredlay.setVisibility(View.GONE);
		}

		// The label "不重复" (no repeat) hides the repeat tag, and a schedule value of "-1" hides the
		// report type.
		String rn = work_detail.getrepeat_name();
		if ("不重复".equals(rn)) {
			repeattype.setVisibility(View.GONE);
		} else {
			repeattype.setVisibility(View.VISIBLE);
			repeattype.setText(rn + "重复");
		}

		if ("-1".equals(work_detail.getPeriod_schedule_val())) {
			reporttype.setVisibility(View.GONE);
		} else {
			reporttype.setVisibility(View.VISIBLE);
			reporttype.setText(work_detail.getPeriod_schedule_name());
		}

	}

	/**
	 * Lays out the bottom bar and status image for a status string: 2 is waiting for acceptance, 3
	 * is the rejected result, 1 is in progress (overdue or not), 8 and 9 follow finishing, and 7
	 * is another waiting state. Buttons that get an empty function key do nothing when tapped. For
	 * any other status only the bar's visibility changes.
	 */
	private void set_bottom_status_view(String tstatus) {
		input_bottom.setVisibility(View.VISIBLE);
		// Status 2: the poster gets a remind-to-accept button, the doer gets ignore and accept,
		// and anyone else has the bar hidden.
		if ("2".equals(tstatus)) {
			statusimg.setImageResource(R.drawable.task_waitaccept_n);
			statusimg.setVisibility(View.VISIBLE);
			if (bposter) { // 已发送，等待接受
				bittom_btn_1.setText("提醒接受任务");
				bittom_btn_1_func = "tx_accept";
				bittom_btn_1.setVisibility(View.VISIBLE);
				devideline_1.setVisibility(View.GONE);
				devideline_2.setVisibility(View.GONE);
				bittom_btn_2.setVisibility(View.GONE);
				messagebtn.setVisibility(View.GONE);

			} else if (bdoer) { // 我接受和拒绝
				bittom_btn_1.setText("忽略");
				bittom_btn_1_func = "reject_task";
				bittom_btn_1.setVisibility(View.VISIBLE);
				bittom_btn_2.setText("接受任务");
				bittom_btn_2_func = "accept_task";
				bittom_btn_2.setVisibility(View.VISIBLE);
				devideline_1.setVisibility(View.VISIBLE);
				devideline_2.setVisibility(View.GONE);
				messagebtn.setVisibility(View.GONE);
			} else {
				input_bottom.setVisibility(View.GONE);
			}

		} else if ("3".equals(tstatus)) {
			statusimg.setImageResource(R.drawable.task_rejected);
			statusimg.setVisibility(View.VISIBLE);
			input_bottom.setVisibility(View.GONE);
		} else if ("9".equals(tstatus)) {
			statusimg.setImageResource(R.drawable.task_finished);
			statusimg.setVisibility(View.VISIBLE);
			bittom_btn_1.setVisibility(View.GONE);
			devideline_1.setVisibility(View.GONE);

			bittom_btn_2.setText("");
			bittom_btn_2_func = "";
			bittom_btn_2.setVisibility(View.VISIBLE);
			devideline_2.setVisibility(View.VISIBLE);
			messagebtn.setVisibility(View.VISIBLE);

		} else if ("8".equals(tstatus)) {
			statusimg.setImageResource(R.drawable.task_status_waitcheck);
			statusimg.setVisibility(View.VISIBLE);
			bittom_btn_1.setVisibility(View.GONE);
			devideline_1.setVisibility(View.GONE);
			if (bposter) {
				bittom_btn_2.setText("验收");
				bittom_btn_2_func = "checktask";
				bittom_btn_2.setVisibility(View.VISIBLE);
			} else {
				bittom_btn_2.setText("");
				bittom_btn_2_func = "";
				bittom_btn_2.setVisibility(View.VISIBLE);
			}
			devideline_2.setVisibility(View.VISIBLE);
			messagebtn.setVisibility(View.VISIBLE);
		} else if ("1".equals(tstatus)) {
			// The repeat stop time is the deadline unless it is empty or starts with "0000", in
			// which case the end time is used. The task is overdue when the current time string
			// sorts at or after the deadline. This relies on getnowdaytimestr producing the same
			// fixed-width, zero-padded format, and an equal time counts as overdue.
			String ntime = work_detail.getRepeat_stop_time();
			if (TextUtils.isEmpty(ntime) || ntime.startsWith("0000")) {
				ntime = work_detail.getend_time();
			}
			String nowtime = BaseUtil.getnowdaytimestr();
			if (isNull(ntime) || ntime.startsWith("0")) {
				yuqitask = false;
			} else if (nowtime.compareTo(ntime) >= 0) {
				yuqitask = true;
			} else {
				yuqitask = false;
			}
			// Overdue: the poster can extend the deadline directly, the doer can only apply for an
			// extension, and others get an inert button.
			if (yuqitask) {
				statusimg.setImageResource(R.drawable.task_status_yuqi);
				statusimg.setVisibility(View.VISIBLE);
				if (bposter) {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					bittom_btn_2.setText("延期");
					bittom_btn_2_func = "delaytask";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				} else if (bdoer) {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					bittom_btn_2.setText("申请延期");
					bittom_btn_2_func = "apply_delaytask";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				} else {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					bittom_btn_2.setText("");
					bittom_btn_2_func = "";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);

				}
			} else {
				// Not overdue: only the doer gets an action, a report button labeled by
				// getPeriod_schedule_name.
				statusimg.setImageResource(R.drawable.task_status_goingon);
				statusimg.setVisibility(View.VISIBLE);
				freshReportType();
				if (bdoer) {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					bittom_btn_2.setText(getPeriod_schedule_name());
					bittom_btn_2_func = "add_summery";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				} else {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					bittom_btn_2.setText("");
					bittom_btn_2_func = "";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				}
			}

		} else if ("7".equals(tstatus)) {
			statusimg.setImageResource(R.drawable.task_wait_approve);
			statusimg.setVisibility(View.VISIBLE);
			bittom_btn_1.setVisibility(View.GONE);
			devideline_1.setVisibility(View.GONE);
			bittom_btn_2.setText("");
			bittom_btn_2_func = "";
			bittom_btn_2.setVisibility(View.VISIBLE);
			devideline_2.setVisibility(View.VISIBLE);
			messagebtn.setVisibility(View.VISIBLE);
		}
		input_bottom2.setVisibility(View.GONE);
	}

	/**
	 * Shows the report-reminder toggle only for daily reporting (schedule value "1"), only to the
	 * doer, and only on status 1 when the task is not overdue. yuqitask must therefore be computed
	 * before this runs.
	 */
	private void freshReportType() {
		detial_remind.setVisibility(View.GONE);
		String stateVal = work_detail.getPeriod_schedule_val();
		NewWorkParam newWorkParam = null;
		// While the task exists only locally, the schedule value may be missing. The first saved
		// NewWorkParam with the same local creation time supplies it.
		if (isNull(stateVal)) {
			List<NewWorkParam> findlist = LitePal.where("local_create_time=?",
					String.valueOf(work_creattime)).find(NewWorkParam.class);
			if (findlist != null && !findlist.isEmpty()) {
				newWorkParam = findlist.get(0);
				stateVal = newWorkParam.getPeriod_schedule_val();
			}
		}

		// The row was hidden above, so every early return leaves it hidden.
		if (!"1".equals(stateVal)) {
			return;
		}

		if (!bdoer || yuqitask || !"1".equals(work_detail.gettask_status())) {
			return;
		}

		detial_remind.setVisibility(View.VISIBLE);
		String is_remind = work_detail.getis_remind();

		// The reminder state falls back to the locally saved parameters the same way. If reading
		// them throws, is_remind stays empty and the toggle shows as off.
		if (isNull(is_remind)) {
			List<NewWorkParam> findlist = LitePal.where("local_create_time=?",
					String.valueOf(work_creattime)).find(NewWorkParam.class);
			if (findlist != null && !findlist.isEmpty()) {
				newWorkParam = findlist.get(0);
			}
			if (newWorkParam != null) {
				try {
					is_remind = String.valueOf(newWorkParam.getIs_remind());
				} catch (Exception e) {
				}
			}
		}
		if ("1".equals(is_remind)) {
			detial_remind.setSelected(true);
			detial_remind.setText("已开启汇报提醒，如果不需要，点击对勾关闭");
		} else {
			detial_remind.setSelected(false);
			detial_remind.setText("已关闭汇报提醒，如果需要，点击对勾开启");
		}
		// The toggle flips locally first, then notifies the server. The request carries only the
		// token and task id, with no on or off value.
		detial_remind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detial_remind.setSelected(!detial_remind.isSelected());
				if (detial_remind.isSelected()) {
					detial_remind.setText("已开启汇报提醒，如果不需要，点击对勾关闭");
				} else {
					detial_remind.setText("已关闭汇报提醒，如果需要，点击对勾开启");
				}
				sendRemindChangeToServer();
			}
		});
	}

	/**
	 * Response parsing returns a plain BaseResult. None of the request-id cases in the callbacks
	 * here name this request's id directly.
	 */
	private void sendRemindChangeToServer() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getToken());
		params.put("task_id", work_id);

		this.getDataFromServer(new HttpRequest(LimitConstants.defaultLimit,
				this.addSysWebService("system_service.php?action=task_remind"), params) {

			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new BaseResult(o);
			}
		});
	}

	private void freshEditTextStauts(boolean ifedit) {
		if (ifedit) {
			contentText.setVisibility(View.GONE);
			contentedit.setVisibility(View.VISIBLE);
		} else {
			contentText.setVisibility(View.VISIBLE);
			contentedit.setVisibility(View.GONE);
		}
	}

	/**
	 * With pos below 0 the whole grid refreshes and the adapter's delete mode follows
	 * bedit_status. With post true it animates an insert at pos and scrolls to it; otherwise it
	 * animates a removal at pos. The grid has 4 columns and is hidden whenever mPics is null or
	 * empty.
	 */
	private void fill_piclist(boolean post, int pos) {
		if (mPics == null) {
			picRecyclerView.setVisibility(View.GONE);
			return;
		} else {
			picRecyclerView.setVisibility(View.VISIBLE);
		}
		if (mpicAdapter == null) {
			mpicAdapter = new PictureAdapter3(this, mPics, this.bedit_status);
			mpicAdapter.setOnItemDelLitener(delpiclistener);
			mpicAdapter.setOnItemDelLitener2(showpiclistener);

			picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			picRecyclerView.setAdapter(mpicAdapter);
			// 设置Item增加、移除动画
			picRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			// The adapter is created only once, so later calls only notify it about changes.
			if (pos < 0) {
				mpicAdapter.setdel_able(this.bedit_status);
				mpicAdapter.notifyDataSetChanged();
			} else if (post) {
				mpicAdapter.notifyItemInserted(pos);
				picRecyclerView.smoothScrollToPosition(pos);
			} else {
				mpicAdapter.notifyItemRemoved(pos);
			}
		}

		if (mPics.size() == 0) {
			picRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a displayable detail from a locally sent list row. A positive id keeps the server id
	 * and status; otherwise the id is empty and the status is forced to "2", so the screen shows
	 * it as waiting for acceptance.
	 */
	private WorkDetail trans_detail(WorkList work) {
		WorkDetail detail;
		if (work.id > 0) {
			detail = new WorkDetail(String.valueOf(work.id), work.task_status,
					2, work.do_uid, "", work.do_nickname, work.do_uid, "", 1,
					work.workgroup_id, work.start_time, work.end_time,
					work.content, work.post_nickname, work.create_time,
					work.post_uid, "", work.repeat_name, work.remind_time, 0,
					work.ccnum, work.ccname, work.audio, work.duration,
					work.period_schedule_val, work.period_schedule_name,
					work.repeat_stop_time);
		} else {
			detail = new WorkDetail("", "2", 2, work.do_uid, "",
					work.do_nickname, work.do_uid, "", 1, work.workgroup_id,
					work.start_time, work.end_time, work.content,
					work.post_nickname, work.create_time, work.post_uid, "",
					work.repeat_name, work.remind_time, 0, work.ccnum,
					work.ccname, work.audio, work.duration,
					work.period_schedule_val, work.period_schedule_name,
					work.repeat_stop_time);
		}
		return detail;
	}

	/**
	 * Without an id, the task is read from the local database: first as an in-flight send (which
	 * also sets the fail or sending banner), then by creation time plus doer. If neither is found,
	 * nothing is shown. With an id, the detail is requested from the server as request 55.
	 */
	private void gettaskinfo() {
		if (isNull(work_id)) {
			String uid = getCurrentUser().getId();
			WorkDBClient dbclient = WorkDBClient.get(this, uid);
			WorkList worksending = dbclient.select_sending(work_creattime, uid);
			if (worksending != null) {
				if ("fail".equals(worksending.sendsuccess)) {
					setSendingStatus("fail");
				} else {
					setSendingStatus("sending");
				}
			}
			if (worksending != null) {
				work_detail = trans_detail(worksending);
			} else {
				worksending = dbclient.select_bytime(uid, work_creattime,
						do_uid, do_nickname);
				if (worksending == null) {
					return;
				}
				work_detail = trans_detail(worksending);
			}

			// Cc persons and images that were saved with the pending send are laid over the
			// detail. Uploaded image URLs win over local file paths. Each path becomes an UpImages
			// with the same small and large URL and a nominal "100" by "100" size.
			WorkSendingInfo sendingInfo = LitePal
					.where("local_create_time = ?",
							String.valueOf(work_creattime))
					.findFirst(WorkSendingInfo.class);
			if (sendingInfo != null) {
				log_w("TaskInfo gettaskinfo  sendingInfo !=null");
				String Json = sendingInfo.getCcUsers();
				ArrayList<Ccpersion> ccs = changeJsonToArray(Json);
				work_detail.setcc_arr(ccs);
				String workPicsTemp = sendingInfo.getLocalpath();
				String workPicUrl = sendingInfo.getUpimages();
				// Both lists are stored as one string joined by a fixed separator, so splitting
				// gives one entry per image.
				if (!isNull(workPicUrl)) {
					String[] split = workPicUrl.split("a12b@");
					ArrayList<UpImages> imgs = new ArrayList<UpImages>();
					for (String path : split) {
						UpImages img = new UpImages(path, path, "100", "100");
						imgs.add(img);
					}
					if (imgs.size() > 0) {
						work_detail.setimages_list(imgs);
					}
				} else {
					if (!isNull(workPicsTemp)) {
						String[] split = workPicsTemp.split("a12b@");
						ArrayList<UpImages> imgs = new ArrayList<UpImages>();
						for (String path : split) {
							UpImages img = new UpImages(path, path, "100",
									"100");
							imgs.add(img);
						}
						if (imgs.size() > 0) {
							work_detail.setimages_list(imgs);
						}
					}
				}
			}
			if (!isNull(work_detail.getId())) {
				work_id = work_detail.getId();
			}
			// The local path completes the load gate itself and ends list loading, because no
			// network callback will arrive to do so.
			replynum_n = work_detail.getreply_num();
			bdetail_geted = true;
			breply_geted = true;
			check_filllist();
			listview.loadmoreFinished();
			listview.setLoadmoreable(false);
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			return;
		}
		// The server path; callBackForServerSucess case 55 stores the result and fills the list.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getToken());
		params.put("task_id", work_id);

		this.getDataFromServer(new HttpRequest(55,
				this.addSysWebService("system_service.php?action=get_task_detail"), params) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<WorkDetail>(o) {
					@Override
					public WorkDetail parse(JSONObject Object)
							throws DataParseException {
						return new WorkDetail(Object);
					}
				};
			}
		});
	}

	/**
	 * type is passed as the request description. "refresh" makes case 57 replace the reply list,
	 * and any other value appends to it. Nothing is requested while the task has no id.
	 */
	public void getreplylist(String type) {
		if (isNull(work_id)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getToken());
		params.put("task_id", work_id);
		params.put("page", String.valueOf(page));

		this.getDataFromServer(new HttpRequest(57,
				this.addSysWebService("system_service.php?action=get_task_news_list"), params, type) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<WorkReply>(o) {
					@Override
					public WorkReply parse(JSONObject Object)
							throws DataParseException {
						return new WorkReply(Object);
					}
				};
			}
		});
	}

	/**
	 * Request 137; the success case reads the parsed objects but does not show them.
	 */
	public void getwarnlist() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getToken());
		params.put("task_id", work_id);

		this.getDataFromServer(new HttpRequest(137,
				this.addSysWebService("system_service.php?action=get_task_warning_list"),
				params) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<Warning>(o) {
					@Override
					public Warning parse(JSONObject Object)
							throws DataParseException {
						return new Warning(Object);
					}
				};
			}
		});
	}

	/**
	 * is_receipt "1" accepts the task, and case 201 then sets status 1 locally. reject_accept
	 * sends "3", and case 202 sets status 3.
	 */
	public void confirm_accept() {
		if (getCurrentUser() == null) {
			return;
		}
		String url = this.addSysWebService("system_service.php?action=receipt_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("task_id", work_id);
		params.put("is_receipt", "1");

		this.getDataFromServer(new HttpRequest(201, url, params) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<BaseResult>(o) {
					@Override
					public BaseResult parse(JSONObject Object)
							throws DataParseException {
						return new BaseResult(Object);
					}
				};
			}
		});
	}

	/**
	 * Same endpoint as accepting, with is_receipt "3"; the success is handled as request 202.
	 */
	public void reject_accept() {
		if (getCurrentUser() == null) {
			return;
		}
		String url = this.addSysWebService("system_service.php?action=receipt_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("task_id", work_id);
		params.put("is_receipt", "3");

		this.getDataFromServer(new HttpRequest(202, url, params) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<BaseResult>(o) {
					@Override
					public BaseResult parse(JSONObject Object)
							throws DataParseException {
						return new BaseResult(Object);
					}
				};
			}
		});
	}

	/**
	 * Request 136. The success handler decides between status 9 and 8 from the viewer's roles.
	 */
	private void finishwork() {
		if (getCurrentUser() == null) {
			return;
		}
		String url = this.addSysWebService("system_service.php?action=finish_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("task_id", work_id);

		this.getDataFromServer(new HttpRequest(136, url, params) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<TaskId>(o) {
					@Override
					public TaskId parse(JSONObject Object)
							throws DataParseException {
						return new TaskId(Object);
					}
				};
			}
		});
	}

	/**
	 * Asks the server to remind the doer to accept, with entry "2". Request 195 shows a
	 * confirmation dialog on success.
	 */
	public void confirmtx() {
		if (getCurrentUser() == null) {
			return;
		}
		String url = this.addSysWebService("system_service.php?action=do_task_remind");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("task_id", work_id);
		params.put("entry", "2");

		this.getDataFromServer(new HttpRequest(195, url, params) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<BaseResult>(o) {
					@Override
					public BaseResult parse(JSONObject Object)
							throws DataParseException {
						return new BaseResult(Object);
					}
				};
			}
		});
	}

	/**
	 * Request 154. On success, local rows, alarms and cached state are removed and the screen
	 * closes.
	 */
	private void deletework() {
		if (getCurrentUser() == null) {
			return;
		}
		String url = this.addSysWebService("system_service.php?action=remove_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("task_id", work_id);

		this.getDataFromServer(new HttpRequest(154, url, params) {
			@Override
			public Object parse(JSONObject o) throws DataParseException {
				return new MResult<BaseResult>(o) {
					@Override
					public BaseResult parse(JSONObject Object)
							throws DataParseException {
						return new BaseResult(Object);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 249:
		case 56:
		case 197:
		case 154:
		case 195:
		case 201:
		case 202:
		case 136:
			showProgressDialog("请稍后");
			break;
		case 137:
			showProgressDialog("请稍后");
			break;
		case 9:
			showProgressDialog("正在上传...");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 9:
		case 136:
		case 249:
		case 154:
		case 197:
		case 195:
			cancelProgressDialog();
			break;
		case 56:
		case 137:
		case 201:
		case 202:
			cancelProgressDialog();
			break;
		// The content is revealed only when the base class reports no other network tasks pending,
		// so a detail load and a reply load running together show it once.
		case 55:
		case 57:
			if (isNetTasksFinished()) {
				progressbar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseDao) {
		switch (request.getId()) {
		case 53: {
			ToastUtil.showToast(mappContext, baseDao.getMsg());
		}
			break;
		case 154: {
			// Delete: removes the task from the local work table, and also from the sent table
			// when the id is a positive integer. work_id must parse as an int here. Result extras
			// tell the caller which task went away, and the success dialog finishes the screen
			// after 2 seconds.
			String curtime = baseDao.getCurrent_time();
			WorkDBClient dbclient = WorkDBClient.get(this, getCurrentUser().getId());
			dbclient.delete(work_id, getCurrentUser().getId());
			int workid_i = Integer.parseInt(work_id);
			if (workid_i > 0) {
				dbclient.delete_sent(workid_i, "2", myuid);
			}
			send_change_brodcast(work_id, curtime, false, true, null);
			mIntent.putExtra("delete", true);
			mIntent.putExtra("workid", work_id);
			setResult(RESULT_OK, mIntent);
			getApplicationContext().removetaskafter(work_id);
			getApplicationContext().canceloneAlarm(work_id, "-1");
			success_dialog("删除成功!", true);
		}
			break;
		case 201: {// 接受
			// Accept: the screen switches to the in-progress doer state: status 1, finish button
			// shown, right_type 2. Alarms of type "10" for this task are cancelled.
			String curtime = baseDao.getCurrent_time();
			send_change_brodcast2(work_id, curtime, "1");

			statusimg.setVisibility(View.VISIBLE);
			statusimg.setImageResource(R.drawable.task_status_goingon);
			freshReportType();
			work_detail.settask_status("1");
			set_bottom_status_view("1");
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.VISIBLE);
			right_type = 2;
			replynum_n++;
			showmessage_number();
			getApplicationContext().saveworkstatus(work_id, "1");
			success_dialog("接受成功", false);
			can_changeother = true;

			getApplicationContext().canceloneAlarm(work_id, "10");
		}
			break;
		case 202: {
			// Reject: status 3 hides the bottom bar, and every alarm of this task is cancelled
			// through type "-1".
			String curtime = baseDao.getCurrent_time();
			send_change_brodcast2(work_id, curtime, "3");
			success_dialog("已忽略", false);
			work_detail.settask_status("3");
			set_bottom_status_view("3");

			statusimg.setImageResource(R.drawable.task_rejected);
			statusimg.setVisibility(View.VISIBLE);
			replynum_n++;
			showmessage_number();
			getApplicationContext().saveworkstatus(work_id, "3");
			getApplicationContext().canceloneAlarm(work_id, "-1");
		}
			break;
		case 57: {
			// A "refresh" description replaces the reply list; otherwise non-empty pages are
			// appended.
			MResult<WorkReply> result = (MResult<WorkReply>) baseDao;
			ArrayList<WorkReply> ary = result.getObjects();
			if ("refresh".equals(request.getDescription())) {
				workreplys.clear();
				workreplys.addAll(ary);
			} else if (ary.size() > 0) {
				workreplys.addAll(ary);
			}
			breply_geted = true;
			check_filllist();
			// A full page (size at least the system page size) may have more after it, so
			// load-more stays on; a shorter page ends paging.
			if (ary.size() >= getSysInitInfo().getSys_pagesize()) {
				listview.loadmoreSuccess();
				listview.setLoadmoreable(true);
			} else {
				listview.loadmoreFinished();
				listview.setLoadmoreable(false);
			}
		}
			break;
		case 55: {
			// The detail comes as the first object of the result list. Schedule value "0" is
			// renamed "结束时汇报" (report at end) for the report label and button.
			MResult<WorkDetail> result = (MResult<WorkDetail>) baseDao;
			ArrayList<WorkDetail> ary = result.getObjects();
			work_detail = ary.get(0);
			if ("0".equals(work_detail.getPeriod_schedule_val())) {
				work_detail.setPeriod_schedule_name("结束时汇报");
			}
			replynum_n = work_detail.getreply_num();
			bdetail_geted = true;
			check_filllist();
			listview.loadmoreFinished();
			listview.setLoadmoreable(false);
			post_nickname = work_detail.getpost_nickname();
		}
			break;
		case 137: {
			((MResult) baseDao).getObjects();
		}
			break;
		case 195: {
			success_dialog("提醒发送成功", false);
		}
			break;
		case 136: {
			// Finish: records a per-version preference flag, then notifies the helper with the id
			// the server returned.
			PreferenceUtil.putBoolean2(mContext, "taskFinish" + getVersionString(), true);
			MResult<TaskId> result = (MResult<TaskId>) baseDao;
			ArrayList<TaskId> ary = result.getObjects();
			TaskId taskid = ary.get(0);
			if (taskid != null) {
				getApplicationContext().finish_work_after(taskid.task_id);
			}

			if (bposter) {
				send_change_brodcast(work_id, null, true, false, null);
			} else {
				String curtime = baseDao.getCurrent_time();
				send_change_brodcast2(work_id, curtime, "8");
			}

			if (!bposter && bdoer) {
				ToastUtil.showToast(getApplicationContext(), "成功提交任务，等待验收!");
			}

			// Finishing your own self-assigned task completes it directly (status 9). Otherwise it
			// waits for the poster's check (status 8), and a tip is shown.
			getApplicationContext().saveworkstatus(work_id, (bposter&&bdoer)?"9":"8");
			if (bposter && bdoer) {
				work_detail.settask_status("9");
				statusimg.setImageResource(R.drawable.task_finished);
				statusimg.setVisibility(View.VISIBLE);
			} else {
				work_detail.settask_status("8");
				statusimg.setImageResource(R.drawable.task_status_waitcheck);
				statusimg.setVisibility(View.VISIBLE);
				topStatusTips.setVisibility(View.VISIBLE);
			}
			finishbtn.setVisibility(View.GONE);

			if (right_type == 2) {
				right.setVisibility(View.GONE);
			}
			replynum_n++;
			showmessage_number();

			// The bottom bar is laid out for status 9 whenever the viewer is the poster, and for
			// status 8 otherwise.
			if (bposter) {
				set_bottom_status_view("9");
			} else {
				set_bottom_status_view("8");
			}

			freshReportType();
		}
			break;
		}
	}

	/**
	 * A known schedule value overrides the server name: "1" gives daily report, "7" weekly, "30"
	 * monthly, "0" add summary. For example, value "7" yields "周汇报" whatever the name says. Other
	 * values keep the name, and an empty name with an unknown value yields "".
	 */
	private String getPeriod_schedule_name() {
		String val = "";
		if (!isNull(work_detail.getPeriod_schedule_name())) {
			val = work_detail.getPeriod_schedule_name();
		}
		if (!isNull(work_detail.getPeriod_schedule_val())) {

			switch (work_detail.getPeriod_schedule_val()) {
			case "1":
				val = "日汇报";
				break;
			case "7":
				val = "周汇报";
				break;
			case "30":
				val = "月汇报";
				break;
			case "0":
				val = "添加小结";
				break;
			default:
				break;
			}
		}
		return val;
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseDao) {
		switch (request.getId()) {

		case 57:
		case 55: {
			// The toast for these two codes says the task does not exist or was deleted.
			if (baseDao.getError_code() == 175 || baseDao.getError_code() == 124) {
				if (getApplicationContext().getisonforground()) {
					Toast toast = Toast.makeText(getApplication(), "任务不存在或已删除!",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				getApplicationContext().canceloneAlarm(work_id, "-1");
				Intent stopintent = new Intent("org.lanvavo.dingwork.work.deleted");
			    stopintent.putExtra("workid", work_id);
                LocalBroadcastManager.getInstance(this).sendBroadcast(stopintent);
				finish();
			} else {
				Toast.makeText(this, baseDao.getMsg(), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
			break;
		case 56:
		case 9:
		case 249:
		case 154:
		case 197:
		case 195:
		case 136:
		case 137:
		case 201:
		case 202:
			ToastUtil.showToast(mappContext, baseDao.getMsg());
			break;
		case 53:
			ToastUtil.showToast(mappContext,baseDao.getMsg());
			break;
		}
	}

	/**
	 * Runs only when both the detail and the replies are in. It ends the refresh and load-more,
	 * ensures both headers exist, refills the schedule list, and deletes matching unread system
	 * messages.
	 */
	private void check_filllist() {
		if (bdetail_geted && breply_geted) {
			layout.refreshSuccess();
			listview.stopLoadmore();
			addHeadView_0();
			addHeadView();
			filllist_task();
			clearunreadnum_all();
		}
	}

	/**
	 * The adapter is created once, with the detail's combined schedule list; after that only its
	 * list is swapped and the view notified.
	 */
	private void filllist_task() {
		log_w("filllist_task  ");
		if (mScheduleAdapter == null) {
			mScheduleAdapter = new OKRProgressAdapter(this,
					work_detail.getAllScheduleLists(), listview, work_detail);
			mScheduleAdapter.setnote_names(note_names);
			listview.setAdapter(mScheduleAdapter);
		} else {
			mScheduleAdapter.setOrkList(work_detail.getAllScheduleLists());
			mScheduleAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Caches the voice file under the app files directory, named after the last path segment of
	 * its URL. An existing file is used at once; otherwise it is downloaded from object storage.
	 */
	public void recode_down(String path) {
		mloadrecode = true;
		String id_ = path.substring(path.lastIndexOf("/") + 1);
		String cachePath = FileUtil.getMyFilesPath(mappContext);
		File pathfile = new File(cachePath);
		if (!pathfile.exists()) {
			pathfile.mkdir();
		}
		final File file = new File(cachePath, id_);

		// A cached copy makes the play button usable immediately, with no download.
		if (file.exists()) {
			if (mloadrecode) {
				mloadrecode = false;
				voiceFilePath = file.getPath();
				toggle_play.setVisibility(View.VISIBLE);
			}
			return;
		}
		// The download streams in 4 KB chunks to the cache file and records its absolute path as
		// the playback source. On an IO error both streams are closed quietly and the partial file
		// is deleted, so the next attempt downloads again.
		getFileFromOss(path, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				InputStream inputStream = result.getObjectContent();
				byte[] buffer = new byte[4096];
				int len;
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file);
					while ((len = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
					}
					fileOutputStream.flush();
					fileOutputStream.close();
					if (inputStream != null) {
						inputStream.close();
					}
					voiceFilePath = file.getAbsolutePath();
					mloadrecode = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mloadrecode) {
								mloadrecode = false;
								voiceFilePath = file.getPath();
								toggle_play.setVisibility(View.VISIBLE);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					FileUtil.closeQuietly(fileOutputStream);
					FileUtil.closeQuietly(inputStream);
					file.delete();
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
				if (mloadrecode) {
					mloadrecode = false;
				}
				ToastUtil.showToast(mappContext, R.string.downloaderr);
			}
		});
	}

	/**
	 * The menu is built once, so its first label is fixed by the status seen at that time: edit
	 * normally, resend for status 9. It drops below the title-bar button, raised by op_y pixels,
	 * or by 30 when op_y is 0.
	 */
	private void showPopupMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 2);
			if (!work_detail.gettask_status().equals("9")) {
				mPopupMenu.setoptiontxt_1("编辑");
			} else {
				mPopupMenu.setoptiontxt_1("重发");
			}
			mPopupMenu.setoptiontxt_2("删除");

			mPopupMenu.setop1lisner(this);
			mPopupMenu.setop2lisner(this);
		}
		PopupWindow popwindow = mPopupMenu.getpopwindow();
		if (op_y == 0) {
			popwindow.showAsDropDown(right, 0, -30);
		} else {
			popwindow.showAsDropDown(right, 0, 0 - op_y);
		}
	}

	@Override
	public void onClick(View v) {
		// Until the task has a real id, only back, the arrow row and voice playback respond; every
		// other click is ignored.
		boolean sendok = !isNull(work_id) && !"-1".equals(work_id);
		if (!sendok && v.getId() != R.id.button_title_left
				&& v.getId() != R.id.arrowlay
				&& v.getId() != R.id.toggle_play) {
			return;
		}
		switch (v.getId()) {
		case R.id.add_message: {
			Intent intent = new Intent(this, TaskInfoMessageListsActivity.class);
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_detail", work_detail);
			intent.putExtra("do_uid", do_uid);
			intent.putExtra("do_nickname", do_nickname);
			intent.putExtra("from_message_list", from_message_list);
			startActivityForResult(intent, REPLAY_RESULT);
		}
			break;
		case R.id.button_title_left:
			checkfinish();
			this.finish();
			break;
		// After closing the menu this case falls through into the finish-button handling.
		case R.id.option1_4:
			if (mPopupMenu != null) {
				mPopupMenu.dimiss();
			}
			// 关闭菜单后继续按结束按钮处理
		case R.id.button_finish: {
			// right_type 2 finishes the task, but first asks for a summary when
			// need_add_schedule_dialog says one is required; 4 asks to delete. Other values do
			// nothing.
			switch (right_type) {
			case 2: {
				if (need_add_schedule_dialog()) {
					add_schedule_dialog();
				} else {
					finishdialog();
				}
			}
				break;
			case 4:
				deletedialog();
				break;
			}
		}
			break;
		// Opens the web delay-record page for this task and clears the red dot locally without
		// waiting for the server.
		case R.id.delaylay2: {
			Intent intent = new Intent(mContext, ApproveDetailNewActivity.class);
			String url2 = H5UrlFactory.getH5ApproveFullHttpUrl("delay_record.html") + "?relation_id=" + work_id;
			intent.putExtra("weburl", url2);
			startActivity(intent);
			work_detail.setDelay_notice_num("0");
			newredlay.setVisibility(View.GONE);
		}
			break;
		case R.id.bittom_btn_1:
			bottom_func(bittom_btn_1_func);
			break;
		case R.id.bittom_btn_2:
			bottom_func(bittom_btn_2_func);
			break;
		case R.id.button_title_right:
			showPopupMenu();
			break;
		case R.id.option1_1:
			if (mPopupMenu != null) {
				mPopupMenu.dimiss();
			}
			// Edit opens the send screen in mode 1 for unfinished tasks; finished tasks (status 9)
			// are resent in mode 2 instead.
			if (!work_detail.gettask_status().equals("9")) {
				change_or_resendtask(1);
				MobclickAgent.onEvent(mappContext, "task_edit_content");
			} else {
				change_or_resendtask(2);
				MobclickAgent.onEvent(mappContext, "task_copy_and_repeat");
			}
			break;
		case R.id.option1_2:
			if (mPopupMenu != null) {
				mPopupMenu.dimiss();
			}
			deletedialog();
			break;
		// The accept popup's two items send the same requests as the bottom accept and ignore
		// buttons.
		case R.id.accept_win:
			if (mPopupMenuAccept != null) {
				mPopupMenuAccept.dimiss();
			}
			confirm_accept();
			break;
		case R.id.reject_win:
			if (mPopupMenuAccept != null) {
				mPopupMenuAccept.dimiss();
			}
			reject_accept();
			break;
		// The icon switches to the playing animation at once; the listener then follows the
		// player's actual state.
		case R.id.toggle_play: {
			setAudioPlayImg("play");
			onAudioImageSpanClick();
		}
			break;
		}
	}

	/**
	 * Both summary entries open the same screen with ADD_SCHEDULE_RESULT so the task reloads
	 * afterwards. Type 100 is the doer's report addressed to the poster, and type 200 is the
	 * poster's check addressed to the doer.
	 */
	private void bottom_func(String type) {
		if ("tx_accept".equals(type)) {
			txacceptdialog();
		} else if ("reject_task".equals(type)) {
			reject_accept();
		} else if ("accept_task".equals(type)) {
			confirm_accept();
		} else if ("add_summery".equals(type)) {
				Intent intent = new Intent(this, TaskInfoSummaryActivity.class);
				intent.putExtra("work_id", work_id);
				intent.putExtra("type", 100);
				intent.putExtra("targetname", post_nickname);
				this.startActivityForResult(intent, ADD_SCHEDULE_RESULT);
		} else if ("apply_delaytask".equals(type)) {
			apply_delaytask();
		} else if ("delaytask".equals(type)) {
			delayTask();
		} else if ("checktask".equals(type)) {
				Intent intent = new Intent(this, TaskInfoSummaryActivity.class);
				intent.putExtra("work_id", work_id);
				intent.putExtra("type", 200);
				intent.putExtra("targetname", do_nickname);
				this.startActivityForResult(intent, ADD_SCHEDULE_RESULT);
		}
	}

	/**
	 * Carries the detail, picture URLs and any cc persons into the send screen. mode picks edit
	 * (1) or resend (2).
	 */
	private void change_or_resendtask(int mode) {
		Intent intent = new Intent(this,
				 SendTaskActivityNew.class);
		if (work_detail != null) {
			ArrayList<Ccpersion> ccpersons = work_detail.getcc_arr();
			if (ccpersons != null && ccpersons.size() > 0) {
				intent.putParcelableArrayListExtra("ccpersions", ccpersons);
			}
		}
		intent.putExtra("work_detail", work_detail);
		intent.putStringArrayListExtra("mPics", mPics);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REPLAY_RESULT:
			replynum_n = data.getIntExtra("replay_num", 0);
			showmessage_number();
			break;
		case ADD_SCHEDULE_RESULT:
			gettaskinfo();
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The badge is hidden at 0 or below, so a count that drops to 0 removes it.
	 */
	private void showmessage_number() {
		if (replynum_n > 0) {
			message_number.setText(String.valueOf(replynum_n));
			message_number.setVisibility(View.VISIBLE);
		} else {
			message_number.setVisibility(View.GONE);
		}

	}

	/**
	 * Only a non-poster finishing a report-at-end task (value "0") with no progress entries yet
	 * must add a summary first.
	 */
	private boolean need_add_schedule_dialog() {
		if (bposter) {
			return false;
		}
		//结束时汇报
		if ("0".equals(work_detail.getPeriod_schedule_val())) {
			// 没有添加小结内容时提示必添小结
			ArrayList<OKRInfoProgress> lists = work_detail
					.getAllScheduleLists();
			if (lists == null || lists.size() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The confirm button opens the summary screen through commonDialogInterface; cancel just
	 * closes the dialog.
	 */
	private void add_schedule_dialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this,
				"请先添加小结", null, "取消", "确定", 0xff8a8a8a, 0xff2dc4b9, false,
				commonDialogInterface);
		confirmDialog.show();

	}

	/**
	 * Confirming opens the summary screen as type 100 addressed to the poster, like the doer's
	 * report button, and the result reloads the task.
	 */
	private ConfirmDialog.ConfirmListener commonDialogInterface = new ConfirmDialog.ConfirmListener() {
		@Override
		public void sel_button_1() {
		}

		@Override
		public void sel_button_2() {
			Intent intent = new Intent(mContext,
							TaskInfoSummaryActivity.class);
					intent.putExtra("work_id", work_id);
					intent.putExtra("type", 100);
					intent.putExtra("targetname", post_nickname);
					startActivityForResult(intent, ADD_SCHEDULE_RESULT);
		}
	};

	private void finishdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style_top);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView msg_tips = (TextView) window.findViewById(R.id.msg_tips);
		msg.setText("确定结束任务 ？");
		// The extra tip is hidden only when the poster is also the doer, because that finish
		// completes the task without a check.
		if (bposter && bdoer) {
			msg_tips.setVisibility(View.GONE);
		} else {
			msg_tips.setVisibility(View.VISIBLE);
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finishwork();
			}
		});
	}

	private void deletedialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定删除任务 ？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				deletework();
			}
		});
	}

	private void txacceptdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView msg2 = (TextView) window.findViewById(R.id.msg);
		msg2.setText("确定提醒该执行人");
		msg2.append("\n");
		// The doer's display name, set in SetHeadinfo, is colored across its full length inside
		// the question.
		SpannableString nickstr = new SpannableString(dousername);
		int len = nickstr.length();
		ForegroundColorSpan spancolor = new ForegroundColorSpan(0xff1cb49d);
		nickstr.setSpan(spancolor, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msg2.append(nickstr);
		msg2.append("去接受任务吗？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				confirmtx();
			}
		});
	}

	/**
	 * Broadcasts a finish or delete so list screens can update. The start time falls back to the
	 * create time when the detail has no begin time.
	 */
	private void send_change_brodcast(String work_id2, String date_str,
			boolean finish, boolean delete, String workcontent2) {

		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.work.change");
		intent.putExtra("changedwork_id", work_id2);
		if (date_str != null) {
			intent.putExtra("deal_time", date_str);
		}
		intent.putExtra("finish", finish);
		intent.putExtra("delete", delete);
		intent.putExtra("multi_task_id", work_detail.getmulti_task_id());
		intent.putExtra("from_today", from_today);
		if (workcontent2 != null) {
			intent.putExtra("workcontent", workcontent2);
		}
		// Reads work_detail, so a detail must be loaded before this is called.
		String starttime = work_detail.getBegin_time();
		String createtime = work_detail.getcreate_time();
		String start_time = null;
		if (!isNull(starttime)) {
			start_time = starttime;
		} else {
			start_time = createtime;
		}
		intent.putExtra("start_time", start_time);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Status-only variant used for accept (1), reject (3) and finish-awaiting-check (8), carrying
	 * the server's deal time.
	 */
	private void send_change_brodcast2(String work_id2, String date_str,
			String task_status) {

		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.work.change");
		intent.putExtra("changedwork_id", work_id2);
		intent.putExtra("deal_time", date_str);
		intent.putExtra("task_status", task_status);
		intent.putExtra("from_today", from_today);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Shows a result dialog that cannot be closed by touching outside. It is dismissed after 2
	 * seconds, and when canfinish is set the screen closes too.
	 */
	protected void success_dialog(String dstr, boolean canfinish) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);

		window.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(dstr);
		// Both runnables are removed in onDestroy, so a delayed dismiss or finish never runs after
		// the screen is gone.
		if (canfinish) {
			mHandler.postDelayed(runnable2, 2000);
		} else {
			mHandler.postDelayed(runnable3, 2000);
		}
	}

	/**
	 * Dismisses the result dialog and closes the screen, as used after a delete.
	 */
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			finish();
		}
	};
	/**
	 * Only dismisses the result dialog; the screen stays open.
	 */
	private Runnable runnable3 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	/**
	 * Hides the sending banner 1.5 seconds after a successful send.
	 */
	private Runnable runnable4 = new Runnable() {
		@Override
		public void run() {
			setSendingStatus("");
		}
	};

	/**
	 * Scans up to 200 latest system messages of the "task_message" target and deletes those whose
	 * JSON extra has category 2 and this task's id. Other screens are then told the task was read.
	 */
	private void clearunreadnum_all() {
		if (isNull(work_id)) {
			return;
		}
		// Only text messages carry the JSON extra. Others, and extras that fail to parse, are
		// skipped.
		final RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> data) {
				if (data != null && data.size() > 0) {
					ArrayList<Integer> msgids = new ArrayList<Integer>();
					for (Message rmessage : data) {
						MessageContent item = rmessage.getContent();
						JSONObject jsonresult = null;

						if (item instanceof TextMessage) {
							String content = ((TextMessage) item).getExtra();
							try {
								jsonresult = new JSONObject(content);
							} catch (Exception e) {
							}
						}
						if (jsonresult == null) {
							continue;
						}

						// The category may be sent as a number or a string: when the integer
						// lookup yields 0, the string value is used instead. For example, both 2
						// and "2" pass.
						int categoryi = BaseUtil
								.jsonget_int(jsonresult, "category");
						String categoryValu = categoryi != 0 ? String.valueOf(categoryi)
								: BaseUtil.jsonget_str(jsonresult, "category");
						if (!"2".equals(categoryValu)) {
							continue;
						}
						String workid = BaseUtil.jsonget_str(jsonresult,
								"workid");
						if (work_id.equals(workid)) {
							msgids.add(rmessage.getMessageId());
						}
					}
					// The RongIM delete call takes a primitive int array, so the boxed ids are
					// copied over one by one.
					if (msgids.size() > 0) {
						int[] msgids2 = new int[msgids.size()];
						int id = 0;
						for (Integer msgid : msgids) {
							msgids2[id] = msgid;
							id++;
						}
						del_msgs(msgids2);
						send_change_brodcast3();
					}
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
			}
		};

		// The SYSTEM-type conversation is read asynchronously. Errors are ignored, so unread
		// messages simply stay.
		RongIM.getInstance().getLatestMessages(
				Conversation.ConversationType.SYSTEM, "task_message", 200,
				callback);
	}

	/**
	 * No callback is passed to the delete. The flag is set at once so onStop broadcasts the
	 * change.
	 */
	private void del_msgs(int[] ids) {
		RongIM.getInstance().deleteMessages(ids, null);
		msgcleaned = true;
	}

	/**
	 * The read broadcast carries the id as an int, so work_id must be decimal integer text here.
	 */
	private void send_change_brodcast3() {

		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.work.read");

		intent.putExtra("work_id", Integer.parseInt(work_id));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	//解析JSON数组字符串
	public ArrayList<Ccpersion> changeJsonToArray(String Json) {
		// Expects an object whose "ccUsers" field holds an array of person objects. Empty input
		// returns null; a missing field gives an empty list. A parse error keeps the people read
		// before it, so the result can be partial.
		log_w("TaskInfo changeJsonToArray  Json = " + Json);
		if(TextUtils.isEmpty(Json)){
			return null;
		}
		ArrayList<Ccpersion> user =new ArrayList<Ccpersion>();
		try {
			JSONObject jsonObject=new JSONObject(Json);
			if(!jsonObject.isNull("ccUsers")){
				String ccUsers=jsonObject.getString("ccUsers");
				JSONArray ccArray=new JSONArray(ccUsers);
				int length = ccArray.length();
				for(int i=0;i<length;i++){
					JSONObject pep=ccArray.getJSONObject(i);
					Ccpersion usrec = new Ccpersion(pep);
					user.add(usrec);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * "fail", "sending" and "success" each color and label the banner, and only success hides
	 * itself later. Any other value, including "", hides it.
	 */
	private void setSendingStatus(String status) {
		if ("fail".equals(status)) {
			sendstatuslay.setBackgroundColor(0xffffadad);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布失败");
		} else if ("sending".equals(status)) {
			sendstatuslay.setBackgroundColor(0xffff9310);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setVisibility(View.GONE);
			sendstatustxt.setText("发布中...");
		} else if ("success".equals(status)) {
			sendstatuslay.setBackgroundColor(0xff12b594);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布成功");
			mHandler.postDelayed(runnable4, 1500);
		} else {
			sendstatuslay.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		layout.refreshFailed();
	}

	private void handlerSpanable(String text) {
		if (text.matches("[1-9][0-9]{4,}")) {
			showSpanPopupMenu(text, 1);

		} else if (text.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
			showSpanPopupMenu(text, 2);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (text.startsWith("http:") || text.startsWith("https:")) {
				intent.setData(Uri.parse(text));
			} else {
				intent.setData(Uri.parse("http://" + text));
			}
			startActivity(intent);
		}

	}

	private SpanablePopupMenu mSpanPopupMenu;

	/**
	 * Mode 1 shows all five actions. Mode 2 hides the first two and keeps the phone-related ones.
	 * The popup is created once and reconfigured for each tap.
	 */
	private void showSpanPopupMenu(String text, int i) {
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(this);
		}
		if (i == 1) {
			mSpanPopupMenu.setSpantext(text);
			// A number starting with 1 and longer than 10 digits, such as 11 digits, gets the
			// mobile-number wording.
			if (text.startsWith("1") && text.length() > 10) {
				mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			} else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		} else if (i == 2) {
			mSpanPopupMenu.setSpantext(text);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();
	}

	/**
	 * Mode 1 of the settings screen, carrying the detail, pictures and cc persons.
	 */
	private void doWhenMoreSettingClick() {
		Intent intent = new Intent(TaskInfoActivity.this,
				 TaskSettingActivity.class);
		intent.putExtra("work_detail", work_detail);
		if (mPics != null && mPics.size() > 0) {
			intent.putStringArrayListExtra("mPics", mPics);
		}
		ArrayList<Ccpersion> ccpersons = work_detail.getcc_arr();
		if (ccpersons != null && ccpersons.size() > 0) { // 抄送人
			intent.putParcelableArrayListExtra("ccpersions", ccpersons);
		}
		intent.putExtra("mode", 1);
		startActivity(intent);
	}

	/**
	 * Same payload as the more-settings screen, but mode 3, which this screen uses for the
	 * poster's direct extension.
	 */
	private void delayTask() {
		Intent intent = new Intent(TaskInfoActivity.this,
				 TaskSettingActivity.class);
		 intent.putExtra("work_detail", work_detail);
		if (mPics != null && mPics.size() > 0) {
			intent.putStringArrayListExtra("mPics", mPics);
		}
		ArrayList<Ccpersion> ccpersons = work_detail.getcc_arr();
		if (ccpersons != null && ccpersons.size() > 0) { // 抄送人
			intent.putParcelableArrayListExtra("ccpersions", ccpersons);
		}
		intent.putExtra("mode", 3);
		startActivity(intent);
	}

	/**
	 * Sends a delay application (approve type 10) to the poster as approver, showing the poster's
	 * note name when one exists.
	 */
	private void apply_delaytask() {
		Intent intent = new Intent(mContext, SendApproveNewActivity.class);
		intent.putExtra("approve_type", 10);
		intent.putExtra("title", "延期申请");
		intent.putExtra("task_id", work_id);
		intent.putExtra("end_time", work_detail.getend_time());

		String post_uid = work_detail.getpost_uid();
		String nick_post = getApplicationContext().getnote_name(post_uid);
		if (isNull(nick_post)) {
			nick_post = work_detail.getpost_nickname();
		}

		intent.putExtra("approve_uid", post_uid);
		intent.putExtra("approve_name", nick_post);
		
		ArrayList<Ccpersion> ccpersons = work_detail.getcc_arr();
		// Removes the poster's entry from the cc list returned by getcc_arr, so the approver is
		// not also listed among the copied people; only the first match is removed.
		int index = 0;
		boolean find = false;
		if (ccpersons != null && ccpersons.size() > 0) { // 抄送人
			for (Ccpersion p: ccpersons) {
				if (post_uid.equals(p.getId())) {
					find = true;
					break;
				}
				index ++;
			}
		}
		if (find) {
			ccpersons.remove(index);
		}
		if (ccpersons != null && ccpersons.size() > 0) { // 抄送人
			intent.putParcelableArrayListExtra("ccpersions", ccpersons);
		}
		startActivity(intent);
	}

	private void onAudioImageSpanClick() {
		startplayvoice();
	}
	/**
	 * Duration must parse as an int. The player view, file path and duration go to the shared
	 * controller, tagged "task".
	 */
	private void startplayvoice() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioController.getInstance(this);
		}
		int tint = Integer.parseInt(work_detail.getDuration());
		audioRecordUtil.setPlayStatusListener(audioPlayListener);
		audioRecordUtil.playAudio(audioplayerview, voiceFilePath, "", 0, tint, "task");
	}
	
	/**
	 * Maps player states to the icon: "play" animates, "pause" freezes, and "finish", "stop" and
	 * "close" return to idle, as does completion.
	 */
	private AudioController.PlayStatusListener audioPlayListener = new AudioController.PlayStatusListener() {
		@Override
		public void updatePlayStatus(String playstatus) {
			if (playstatus.equals("play")) {
				setAudioPlayImg("play");
			} else if (playstatus.equals("pause")) {
				setAudioPlayImg("pause");
			} else if (playstatus.equals("finish")) {
				setAudioPlayImg("idle");
			} else if (playstatus.equals("stop")) {
				setAudioPlayImg("idle");
			} else if (playstatus.equals("close")) {
				setAudioPlayImg("idle");
			}
		}

		@Override
		public void updateMediaPlayTime(int time) {

		}

		@Override
		public void onPlayComplete() {
			setAudioPlayImg("idle");
		}
	};
	
	/**
	 * "play" restarts the frame animation from its first frame in a loop. "pause" and "idle" stop
	 * it and drop the reference; only "idle" brings the play icon back.
	 */
	private void setAudioPlayImg(String arg) {
		switch (arg) {
		case "play":
			audio_play_icon.setVisibility(View.GONE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing);
			audioanimationdrawable = (AnimationDrawable) audio_play_img.getBackground();
			audioanimationdrawable.setOneShot(false);
			audioanimationdrawable.stop();
			audioanimationdrawable.start();

			break;
		case "pause":
			audio_play_icon.setVisibility(View.GONE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
			if (audioanimationdrawable != null) {
				audioanimationdrawable.stop();
				audioanimationdrawable = null;
			}
			break;
		case "idle":
			audio_play_icon.setVisibility(View.VISIBLE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
			if (audioanimationdrawable != null) {
				audioanimationdrawable.stop();
				audioanimationdrawable = null;
			}
			break;
		}
	}

	private ArrayList<String> dataList;
	/**
	 * The detail's image entries, kept so the viewer can map a shown URL to its large version.
	 */
	private ArrayList<UpImages> upimgs;

	/**
	 * Opens the picture viewer at the tapped image's index. Taps whose URL is not in mPics are
	 * ignored.
	 */
	private View.OnClickListener showpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPics == null || mPics.size() == 0) {
				return;
			}
			String url = (String) v.getTag();

			boolean exist = false;
			int id2 = 0;
			for (String path : mPics) {
				if (path.equals(url)) {
					exist = true;
					break;
				}
				id2++;
			}
			if (!exist) {
				return;
			}
			
			ArrayList<ImageInfos> showpiclist = new ArrayList<ImageInfos>();
			ArrayList<String> piclist = new ArrayList<String>();
			String show_path;
			
			// The adapter's image views are read by the same index as mPics, so the two must stay
			// aligned.
			ArrayList<ImageView> allimagelist = mpicAdapter.getAllImageView();
			int j = 0;
			for (String path : mPics) {
				if (isUploadedOssFile(url) || url.startsWith("http")){
					show_path = path;
					if(upimgs != null && upimgs.size() > 0){
						for(UpImages img :upimgs){
							String imgurl = img.getimgurl();
							if(imgurl.equals(path)){
								show_path = img.getimgurlbig();
							}
						}
					}
				} else {
					show_path = "file://" + path;
				}
				ImageInfos imgInfo = getImageInfos(allimagelist.get(j), show_path, path);
				showpiclist.add(imgInfo);

				piclist.add(show_path);
				j++;
			}
			startToShowPicAnimationActivity(id2, showpiclist);
		}
	};

	/**
	 * Finds the tapped URL in mPics, removes that entry and animates its removal. Unknown URLs are
	 * ignored.
	 */
	private View.OnClickListener delpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			boolean exist = false;
			int id2 = 0;
			for (String path : mPics) {
				if (path.equals(url)) {
					exist = true;
					break;
				}
				id2++;
			}
			if (!exist) {
				return;
			}
			// Removing first and then notifying at the same index keeps the adapter's positions in
			// step with mPics.
			mPics.remove(id2);
			fill_piclist(false, id2);
		}
	};

}
