/*
 * Drives the screen for one work item: it reads the work id from the launching intent, posts a
 * detail request, and on success fills the header, the content area and two sliding drawers, one
 * holding a settings fragment and one a reply fragment. Replies are written in a bottom bar as
 * text, a recorded voice clip, a picked or captured picture, or a location. Media is first
 * uploaded under request id 9, and the returned URLs are then posted as a reply or a summary.
 * Every server call is a request object built with a numeric id, and onRequestSuccess,
 * onRequestFailed, b and c switch on that id to update views, app-level state and local
 * broadcasts. The flags workLoaded and replyLoaded hold back the loading indicator and the guide
 * popups until both the detail and the last reply have been handled. Chat messages tagged with
 * this work id are counted, marked read or removed, and onStop broadcasts when any were removed.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.AvatarDisplayer;
import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.ListResponse;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.WorkRecordStore;
import org.lanvavo.dingwork.dialog.AcceptDialog;
import org.lanvavo.dingwork.dialog.AcceptDialogListener;
import org.lanvavo.dingwork.dialog.RemindDialog;
import org.lanvavo.dingwork.dialog.RemindDialogListener;
import org.lanvavo.dingwork.easymob.widget.PasteEditText;
import org.lanvavo.dingwork.entity.Accessory;
import org.lanvavo.dingwork.entity.PeriodSummary;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UploadResult;
import org.lanvavo.dingwork.entity.UserInfo2;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.entity.WorkReply;
import org.lanvavo.dingwork.entity.ZjItem;
import org.lanvavo.dingwork.fragment.WorkDetailListener;
import org.lanvavo.dingwork.fragment.WorkInfoListener;
import org.lanvavo.dingwork.fragment.WorkInfoSetFragment;
import org.lanvavo.dingwork.fragment.WorkReplyFragment;
import org.lanvavo.dingwork.util.DateUtils;
import org.lanvavo.dingwork.view.MultiDirectionSlidingDrawer;
import org.lanvavo.dingwork.view.NoteEdit;
import org.lanvavo.dingwork.view.NoteText;
import org.lanvavo.dingwork.view.OnDrawerCloseListener;
import org.lanvavo.dingwork.view.OnDrawerOpenListener;
import org.lanvavo.dingwork.view.OnDrawerScrollListener;

/**
 * The activity is its own click listener, dialog listener, fragment callback and settings-drawer
 * listener. The reply drawer is wired to separate listener objects instead.
 */
public class WorkInfoFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener, AcceptDialogListener, RemindDialogListener,
		WorkInfoListener, WorkDetailListener,
		OnDrawerCloseListener, OnDrawerOpenListener, OnDrawerScrollListener {

	private View titleLayout;
	TextView workTitleText;

	NoteEdit workContentEdit;
	NoteText workContentText;

	private ImageView ignoreImage;

	private ImageButton titleLeftButton;
	private ImageButton finishButton;
	private ImageButton deleteButton;

	private TextView titleText;
	private ProgressBar progressBar;

	private View infoRelLayout;

	private View contentLayout;

	// 下方快捷栏 布局
	View bottomReplayLayout;
	View transImage;
	View topView1, topView2;

	/**
	 * 内容 和 时间
	 */
	private ImageView lastAvatarImage;
	TextView lastNameText;
	TextView lastContentText;
	private TextView lastTimeText;
	TextView unreadNumberText;
	private View colorAvatarLayout;
	private ImageView colorAvatarImage;
	private TextView avatarNameText;

	private TextView exeUserNameText;
	private TextView noticeTimerText;
	private TextView endTimerText;
	private TextView workSettingText;

	// 输入栏
	LinearLayout inputBottomLayout;

	LinearLayout editLayout;

	// 表情栏、更多栏
	View emojiLayout;
	private View manyiPublishView;
	private View bumanPublishView;
	private TextView manyiPublishText;
	private TextView bumanPublishText;
	private TextView replyHintText;

	View moreLayout;

	// 更多栏按钮
	private ImageView locationButton;
	private ImageView takePictureButton;
	private ImageView pictureButton;

	ImageButton setModeVoiceButton;
	ImageButton setModeKeyboardButton;

	View recordPlayLayout;
	ImageView recordAnimImage;
	ImageButton deleteRecordButton;
	TextView recordTimeText;

	private ImageView chatVoiceDownImage;

	PasteEditText messageEdit;

	ImageView topView3Image;

	private ImageButton txButton;

	private ImageButton workVoiceButton;
	private Button sendAddButton;
	private Button cancelAddButton;
	View sendAddLayout;
	ScrollView scrollView;
	private ImageView moreImage;

	// 工作的ID
	private String workId;
	/**
	 * Set when the detail request (id 55) succeeds. Together with replyLoaded it lets
	 * hideLoadingIndicator, showFirstGuide and requestDetailGuide act only once both loads are
	 * done.
	 */
	private boolean workLoaded;
	/**
	 * Set at the end of showLastReply, whether or not a reply was passed in.
	 */
	private boolean replyLoaded;
	WorkDetail workDetail;
	// 最后一条回复
	WorkReply lastReply;

	/**
	 * True when the current user's id equals the detail's doer id (getDoUserId). It picks summary
	 * requests over reply requests and the publish button labels.
	 */
	private boolean isSender;
	/**
	 * True when the current user's id equals the detail's poster id (getPostId). It decides
	 * whether the content is editable and which guide popups may appear.
	 */
	private boolean isExecutor;

	// 位置信息
	private String lng;
	private String lat;
	private String locationName;

	// 语音动画
	private AnimationDrawable recordAnimation;

	/**
	 * 语音部分
	 */
	int recordSeconds = 0;
	String recordPath;
	/**
	 * Created in onCreate; startVoiceRecord calls its a() and stopVoiceRecord its c().
	 */
	com.buihha.audiorecorder.f audioRecorder;
	int recordLimit;
	/**
	 * URL of the uploaded voice clip. The id 9 success handler fills it for keytype 4, and
	 * resetVoiceRecord clears it. sendTypedReply attaches it only while the text box is not
	 * visible.
	 */
	private String uploadedAudio;
	/**
	 * Rebuilt by togglePlayback on every play attempt from state 3. onPause and resetVoiceRecord
	 * stop it with c() when the state is 4.
	 */
	private com.buihha.audiorecorder.c_2 audioPlayer;
	/**
	 * Reply type (0 or 1) kept while a voice clip uploads, so the id 9 success handler sends the
	 * reply with the same status choice.
	 */
	private int pendingReplyType;

	// 回复图片的参数
	private int requestPickImage = 1, requestTakePicture = 2;
	// 录音状态
	int recordState = 1;
	private boolean unusedFlag = false;
	// 能否删除和结束
	private boolean canDelete = false;
	private boolean canFinish = false;
	/**
	 * Computed in showWorkDetail and handed to the settings fragment, so showWorkDetail has to run
	 * before setupSetDrawer.
	 */
	private boolean canEditTime = false;
	private boolean canEditPerson = false;
	// 未读消息数
	int unreadCount = 0;
	/**
	 * Set when clearUnreadMessages or removeWorkMessages deleted at least one chat message; onStop
	 * then broadcasts a message-change intent for this work.
	 */
	private boolean messagesRemoved = false;
	/**
	 * Stops the accept dialog from reopening when requestDetailGuide is reached again from the
	 * other load path.
	 */
	private boolean detailGuideShown = false;

	// 图片附件
	private String cameraImagePath;
	/**
	 * Output path of the last compression. sendPendingMessage uploads it while the emoji layout is
	 * hidden, and onSaveInstanceState keeps it across recreation.
	 */
	private String compressedImagePath;
	/**
	 * Filled from an image upload result (keytype 3) and read by sendTypedReply(10).
	 */
	private String imageUrl, imageLargeUrl, imageWidth, imageHeight;

	/**
	 * Remark list loaded in onCreate. showLastReply and showLastReplyGuide swap a reply's nickname
	 * for the remark name whose user id matches.
	 */
	private ArrayList<ZjItem> zjItems;

	/**
	 * Read from the scroll view in showWorkDetail; it is 0 if the view has not been laid out yet.
	 */
	int scrollHeight;

	int replyHeight;
	// 抽屉组件
	private MultiDirectionSlidingDrawer infoDrawer;
	MultiDirectionSlidingDrawer replyDrawer;
	/**
	 * Holds the most recently attached fragment that implements ReplyListener. It is told about
	 * each new reply after id 56 or 102 succeeds.
	 */
	ReplyListener replyCallback;
	private float density;
	private int screenWidth;

	// 设置放下的箭头
	private ImageView setDownImage;

	/**
	 * The three guide popups are created on first show and reused after that.
	 */
	PopupWindow settingGuidePopup;
	PopupWindow replyGuidePopup;
	PopupWindow acceptGuidePopup;

	/**
	 * Kept while the indeterminate spinner runs; set to null once loading finishes or a listed
	 * request fails.
	 */
	private Drawable progressDrawable;

	// 语音输入相关
	private SpeechRecognizer speechRecognizer;
	RecognizerDialog recognizerDialog;

	private ImageView acceptImage;
	private TextView testText;

	private Toast toast;
	/**
	 * Holds the last dialog opened by any of the four dialog methods; each new dialog replaces the
	 * previous reference.
	 */
	AlertDialog dialog;

	/**
	 * 录音相关
	 */
	Handler handler;

	/**
	 * Timer tick posted 1200 ms after recording starts and removed when recording stops.
	 */
	Runnable recordTimerRunnable = new RecordTimerRunnable(this);

	// 回复抽屉回调
	private OnDrawerOpenListener drawerOpenListener = new ReplyDrawerOpenListener(this);
	private OnDrawerCloseListener drawerCloseListener = new ReplyDrawerCloseListener(this);
	private OnDrawerScrollListener drawerScrollListener = new ReplyDrawerScrollListener(this);

	// 语音输入相关回调
	private InitListener recognizerInitListener = new RecognizerInitListener(this);
	private InitListener recognizerDialogInitListener = new RecognizerDialogInitListener(this);
	RecognizerDialogListener recognizerDialogListener = new RecognizerResultListener(this);
	View.OnTouchListener touchListener = new VoiceTouchListener(this);

	/**
	 * Posted 2000 ms after a dialog when the activity should close. dismissDialogRunnable is used
	 * instead when the screen should stay.
	 */
	private Runnable closeDialogRunnable = new CloseActivityRunnable(this);
	private Runnable dismissDialogRunnable = new DismissDialogRunnable(this);

	private PopupWindow.OnDismissListener settingGuideDismiss = new SettingGuideDismissListener(this);
	private View.OnClickListener settingGuideClick = new SettingGuideClickListener(this);
	private PopupWindow.OnDismissListener replyGuideDismiss = new ReplyGuideDismissListener(this);
	private View.OnClickListener replyGuideClick = new ReplyGuideClickListener(this);
	private PopupWindow.OnDismissListener acceptGuideDismiss = new AcceptGuideDismissListener(this);
	private View.OnClickListener acceptGuideClick = new AcceptGuideClickListener(this);

	/**
	 * Reuses the one Toast built in onCreate and only replaces its text.
	 */
	final void showToast(String message) {
		toast.setText(message);
		toast.show();
	}

	/**
	 * 设置抽屉里面显示的东西
	 */
	private void setupReplyDrawer() {
		// Adds a WorkReplyFragment to content_reply, passing the work id, doer nickname, multi id
		// and work content. It reads workDetail, so it runs from the id 55 success handler.
		// commitAllowingStateLoss lets the add go through even if the response arrives after the
		// state has been saved.
		replyDrawer = (MultiDirectionSlidingDrawer) this
				.findViewById(R.id.drawer2);

		WorkReplyFragment workReplyFragment = new WorkReplyFragment();
		Bundle args_reply = new Bundle();
		args_reply.putString("work_id", workId);
		args_reply.putString("do_nickname", workDetail.getDoNickname());
		args_reply.putString("multi_id", workDetail.getMultiId());
		args_reply.putString("workcontent", workDetail.getWorkContent());

		workReplyFragment.setArguments(args_reply);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
				.add(R.id.content_reply, workReplyFragment, "replyFragment")
				.commitAllowingStateLoss();

		replyDrawer.setOnDrawerOpenListener(drawerOpenListener);
		replyDrawer.setOnDrawerCloseListener(drawerCloseListener);
		replyDrawer.setOnDrawerScrollListener(drawerScrollListener);
	}

	/**
	 * Builds the argument bundle for WorkInfoSetFragment from workDetail and adds the fragment to
	 * the settings drawer; the drawer's open, close and scroll events come back to this activity.
	 * Time strings that start with "0" count as unset. The summary section is off when its time is
	 * unset or the period value is "0". It reads canEditTime and canEditPerson, which
	 * showWorkDetail computes.
	 */
	private void setupSetDrawer() {
		// 获取设置信息
		infoDrawer = (MultiDirectionSlidingDrawer) this
				.findViewById(R.id.drawer);

		WorkInfoSetFragment workSetFragment = new WorkInfoSetFragment();
		Bundle args_set = new Bundle();

		args_set.putString("postname", workDetail.getPostName());
		// The first 16 characters of a yyyy-MM-dd HH:mm:ss value keep yyyy-MM-dd HH:mm and drop
		// the seconds.
		args_set.putString("sendtime", workDetail.getSendTime().substring(
				0, 16));

		args_set.putBoolean("canedit_time", canEditTime);
		args_set.putBoolean("canedit_persion", canEditPerson);

		args_set.putBoolean("from_info", true);
		int ignoreFlag = workDetail.getIgnore();
		args_set.putInt("ignore", ignoreFlag);

		// The executor list holds exactly one entry, built from the doer fields.
		ArrayList<SimpleUser> list_00 = new ArrayList<SimpleUser>();
		SimpleUser userObject_00 = new SimpleUser(
				workDetail.getDoUserId(), workDetail.getDoNickname(),
				workDetail.getDoAvatar(), false, 0,
				workDetail.getDoColorKey(),
				workDetail.getDoMobile());
		list_00.add(userObject_00);
		args_set.putParcelableArrayList("exeuserList", list_00);

		// 抄送人
		ArrayList<SimpleUser> list_01 = new ArrayList<SimpleUser>();
		// A null cc list still gives an empty list under ccuserList, not a missing key.
		ArrayList<UserInfo2> ccuserlist = workDetail.getCcUsers();
		int ccsize = 0;
		if (ccuserlist != null) {
			ccsize = ccuserlist.size();
		}

		if (ccsize > 0) {
			for (int i = 0; i < ccsize; i++) {
				UserInfo2 user2 = ccuserlist.get(i);
				SimpleUser cc_userObject = new SimpleUser(user2.getUserId(),
						user2.getNickname(), user2.getAvatar(), false, 0,
						user2.getColorKey(), user2.getMobile());
				list_01.add(cc_userObject);
			}
		}
		args_set.putParcelableArrayList("ccuserList", list_01);

		String starttime = workDetail.getStartTime();
		String endtime = workDetail.getEndTime();

		// 设置开始时间，结束时间
		if (starttime.startsWith("0") || endtime.startsWith("0")) {
			args_set.putBoolean("end_on", false);
			if (starttime.startsWith("0")) {
				String nowtime = DateUtils.getCurrentDate();
				args_set.putString("startday", nowtime);
			} else {
				args_set.putString("startday", starttime);
			}
		} else {
			// When both times are set, they are passed as epoch millis, along with the raw start
			// string.
			Calendar startc = DateUtils.parseCalendar(starttime);
			long starttime_timerInMillis = startc.getTimeInMillis();
			args_set.putLong("starttime", starttime_timerInMillis);
			args_set.putString("startday", starttime);

			Calendar endc = DateUtils.parseCalendar(endtime);
			long endtime_timerInMillis = endc.getTimeInMillis();
			args_set.putLong("endtime", endtime_timerInMillis);

			args_set.putBoolean("end_on", true);
		}

		// 设置报告时间
		String summary_notice_time = workDetail.getSummaryNoticeTime();
		String dh_flag = workDetail.getPeriodSummaryVal();
		// When g reports true for the notice time, it is replaced by "00", which the
		// startsWith("0") check below treats as unset.
		if (g(summary_notice_time))
			summary_notice_time = "00";
		if (summary_notice_time.startsWith("0") || dh_flag.equals("0")) {
			args_set.putBoolean("zj_on", false);
		} else {
			Calendar sumc = DateUtils.parseCalendar(summary_notice_time);
			long sumtime_timerInMillis = sumc.getTimeInMillis();
			args_set.putLong("sumtime", sumtime_timerInMillis);

			String zj_str = workDetail.getSummaryIntervalName();
			ArrayList<PeriodSummary> data = getApp()
					.getPeriodSummaryList();

			// Finds the position of the interval name in the app's period list; for a three-entry
			// list whose second name matches, index is 1. If no name matches, index ends equal to
			// data.size() and zj_interval_index is left out.
			int index = 0;
			Iterator<PeriodSummary> iterator = data.iterator();
			while (iterator.hasNext()) {
				PeriodSummary summary = iterator.next();
				if (summary.getName().equals(zj_str)) {
					break;
				}
				index++;
			}
			if (index < data.size()) {
				args_set.putInt("zj_interval_index", index);
			}
			args_set.putBoolean("zj_on", true);
		}
		workSetFragment.setArguments(args_set);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
				.add(R.id.content, workSetFragment, "setFragment")
				.commitAllowingStateLoss();

		// 设置回调
		infoDrawer.setOnDrawerOpenListener(this);
		infoDrawer.setOnDrawerCloseListener(this);
		infoDrawer.setOnDrawerScrollListener(this);
	}

	/**
	 * Empty. This activity detects settings changes in onDrawerClosed by asking the fragment
	 * isChanged.
	 */
	@Override
	public void onSettingChanged(boolean changed) {
	}

	/**
	 * Fills the collapsed header with the executor name, the summary notice line and the deadline,
	 * using the same unset rules as setupSetDrawer. With neither time set, only the generic
	 * setting label shows. The substrings assume the yyyy-MM-dd HH:mm:ss layout: substring(11,16)
	 * keeps HH:mm and substring(5,16) keeps MM-dd HH:mm.
	 */
	private void fillTaskHeader() {
		boolean hasSummaryNoticeTime = false;
		boolean hasEndTime = false;
		String summaryNoticeTime = workDetail.getSummaryNoticeTime();
		String summaryInterval = workDetail.getSummaryIntervalName();
		String notifyFlag = workDetail.getPeriodSummaryVal();
		if (g(summaryNoticeTime))
			summaryNoticeTime = "00";

		if (summaryNoticeTime.startsWith("0") || notifyFlag.equals("0")) {
			hasSummaryNoticeTime = false;
		} else {
			hasSummaryNoticeTime = true;
		}

		String endTime = workDetail.getEndTime();
		if (endTime.startsWith("0")) {
			hasEndTime = false;
		} else {
			hasEndTime = true;
		}

		String executorName = workDetail.getDoNickname();
		// A remark whose user id matches the doer replaces the doer's nickname, and the first
		// match wins.
		ArrayList<ZjItem> data = getApp().getRemarkList();
		if (data != null && data.size() > 0) {
			String exec = workDetail.getDoUserId();
			for (ZjItem item : data) {
				if (item.getUserId().equals(exec)) {
					executorName = item.getName();
					break;
				}
			}
		}
		exeUserNameText.setText(executorName);

		if (!hasSummaryNoticeTime && !hasEndTime) {
			// 此时显示 任务设置
			workSettingText.setVisibility(View.VISIBLE);
			noticeTimerText.setVisibility(View.GONE);
			endTimerText.setVisibility(View.GONE);
		} else {
			workSettingText.setVisibility(View.GONE);

			if (hasSummaryNoticeTime) {
				// 显示报告时间
				String mtime = summaryNoticeTime.substring(11, 16);
				String noticeTimeStr = mtime + "  " + summaryInterval;
				noticeTimerText.setText(noticeTimeStr);
				noticeTimerText.setVisibility(View.VISIBLE);
			} else {
				noticeTimerText.setVisibility(View.GONE);
			}
			if (hasEndTime) {
				// 显示截止时间
				String end = endTime.substring(5, 16) + " 截止";
				endTimerText.setText(end);
				endTimerText.setVisibility(View.VISIBLE);
			} else {
				endTimerText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens a RemindDialog naming the doer, with this activity as its listener.
	 */
	private void openAvatarPicker() {
		String nickname = workDetail.getDoNickname();
		RemindDialog remindDialog = new RemindDialog(WorkInfoFragmentActivity.this, nickname,
				this);
		remindDialog.open();
	}

	/**
	 * Opens an AcceptDialog with this activity as its AcceptDialogListener.
	 */
	private void openAcceptDialog() {
		AcceptDialog acceptDialog = new AcceptDialog(
				WorkInfoFragmentActivity.this, this);
		acceptDialog.open();
	}

	// 加载任务详情
	private void loadTaskDetail() {
		// Posts the token and task id under request id 55; the id 55 success handler builds the
		// whole screen from the returned WorkDetail.
		final String url = buildUrl("system_service.php?action=get_task_detail");
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("token", getToken());
		postData.put("task_id", workId);
		xtom.frame.http.HttpRequest rt = new TaskDetailRequest(this, 55, url,
				postData);

		a(rt);
	}

	// 结束任务
	void finishTask() {
		// Does nothing when there is no user. On success, id 136 broadcasts the finish, sets the
		// app's copy of the status to "9" and closes the activity.
		if (getUser() != null) {
			String finish_task = buildUrl("system_service.php?action=finish_task");
			HashMap<String, String> finish_params = new HashMap<String, String>();
			finish_params.put("token", getUser().getToken());
			finish_params.put("task_id", workId);
			xtom.frame.http.HttpRequest rt_finish = new FinishTaskRequest(
					this, 136, finish_task,
					finish_params);
			a(rt_finish);
		}
	}

	// 删除工作
	void removeTask() {
		// Request id 154. Its success handler sets a delete result, removes the work from
		// WorkRecordStore and the app, and shows a dialog that closes the activity.
		if (getUser() != null) {
			String finish_task = buildUrl("system_service.php?action=remove_task");
			HashMap<String, String> finish_params = new HashMap<String, String>();
			finish_params.put("token", getUser().getToken());
			finish_params.put("task_id", workId);

			xtom.frame.http.HttpRequest rt_finish = new RemoveTaskRequest(
					this, 154, finish_task,
					finish_params);
			a(rt_finish);
		}
	}

	// 发送位置
	private void sendReplyWithLocation() {
		// Posts the place chosen in LocationActivity with empty content. The doer posts to
		// add_summary with news status 20 (id 102); anyone else posts to add_reply with status 11
		// (id 56). Both ids share one success path.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", workId);
		params.put("location", locationName);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("content", "");

		if (isSender) {
			params.put("news_status", "20");
			xtom.frame.http.HttpRequest rt = new AddLocationSummaryRequest(
					this, 102,
					buildUrl("system_service.php?action=add_summary"), params);
			rt.a(2);
			a(rt);
		} else {
			params.put("news_status", "11");
			xtom.frame.http.HttpRequest rt = new AddLocationReplyRequest(
					this, 56,
					buildUrl("system_service.php?action=add_reply"), params);
			rt.a(2);
			a(rt);
		}
	}

	/**
	 * Runs after each of the two loads. The first caller finds one flag still false and does
	 * nothing; the second hides the spinner and shows the info layout.
	 */
	private void hideLoadingIndicator() {
		if (workLoaded && replyLoaded) {
			progressDrawable = null;
			progressBar.setIndeterminateDrawable(null);
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
			infoRelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The setting guide needs the poster and the preference guide_workinfo_1 not yet set, and it
	 * sets that preference before showing. Whenever this call does not show it, the accept guide
	 * is tried instead.
	 */
	private void showFirstGuide() {
		boolean firstGuide = false;
		if (workLoaded && replyLoaded && isExecutor) {
			if (!xtom.frame.util.PreferenceUtil.getBoolean2(g_3, "guide_workinfo_1")) {
				xtom.frame.util.PreferenceUtil.putBoolean2(g_3, "guide_workinfo_1", true);
				showSettingGuide();
				firstGuide = true;
			}
		}
		if (!firstGuide) {
			showSecondGuide();
		}
	}

	/**
	 * The accept guide needs the user to be the poster but not the doer, and the preference
	 * guide_workinfo_3 not yet set.
	 */
	void showSecondGuide() {
		if (workLoaded && replyLoaded && isExecutor && !isSender) {
			if (!xtom.frame.util.PreferenceUtil.getBoolean2(g_3, "guide_workinfo_3")) {
				xtom.frame.util.PreferenceUtil.putBoolean2(g_3, "guide_workinfo_3", true);
				showAcceptGuide();
			}
		}
	}

	/**
	 * For the doer of a work whose status is "2", opens the accept dialog once per activity
	 * instance, after both loads have finished.
	 */
	private void requestDetailGuide() {
		// accept work -- guide
		if (isSender && workDetail != null) {
			if (workDetail.getStatus().equals("2")) {
				if (workLoaded && replyLoaded && !detailGuideShown) {
					detailGuideShown = true;
					openAcceptDialog();
				}
			}
		}
	}

	/**
	 * 录音处理相关
	 */

	private void startVoiceRecord() {
		// Moves from state 1 to 2, starts the 1200 ms timer and starts the looping record
		// animation. The drawable is loaded from resources the first time and reattached on later
		// calls. Calling stop() before start() makes the animation restart from its first frame.
		// If a() throws IOException, nothing after it runs and the state stays 1.
		try {
			audioRecorder.a();
			recordState = 2;
			handler.postDelayed(recordTimerRunnable, 1200);
			recordLimit = 60;
			recordTimeText.setText("0  ''");
			recordAnimImage.setImageBitmap(null);
			if (recordAnimation == null) {
				recordAnimImage.setBackgroundResource(R.anim.rec_new_ani);
				recordAnimation = (AnimationDrawable) recordAnimImage
						.getBackground();
			} else {
				recordAnimImage.setBackgroundDrawable(recordAnimation);
			}
			recordAnimation.setOneShot(false);
			recordAnimation.stop();
			recordAnimation.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves to state 3, removes the timer callback and shows recordSeconds; a value of 12 is shown
	 * as "12 ''". If c() throws IOException, the state is left unchanged.
	 */
	void stopVoiceRecord() {
		try {
			audioRecorder.c();
			recordState = 3;
			deleteRecordButton.setVisibility(View.VISIBLE);
			handler.removeCallbacks(recordTimerRunnable);
			if (recordAnimation != null) {
				recordAnimation.stop();
			}
			recordAnimImage.setBackgroundResource(R.drawable.recode_new_play);
			recordTimeText.setText(String.valueOf(recordSeconds) + " ''");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * From state 3, builds a new player for recordPath. When its d() returns false, it calls b()
	 * and moves to state 4 with the stop icon; otherwise it calls c(). From state 4, it calls c()
	 * and returns to state 3. In state 3 nothing happens when g reports true for recordPath.
	 */
	private void togglePlayback() {
		if (recordState == 3) {
			if (!g(recordPath)) {
				audioPlayer = new com.buihha.audiorecorder.c_2(recordPath,
						new PlaybackListener(this));
				if (!audioPlayer.d()) {
					try {
						audioPlayer.b();
						recordState = 4;
						recordAnimImage
								.setBackgroundResource(R.drawable.recode_new_stop);
						deleteRecordButton.setVisibility(View.GONE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					audioPlayer.c();
				}
			}
		} else if (recordState == 4) {
			audioPlayer.c();
			recordState = 3;
			recordAnimImage.setBackgroundResource(R.drawable.recode_new_play);
			deleteRecordButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns to state 1 and drops recordPath and uploadedAudio, so the next sendPendingMessage
	 * neither uploads nor attaches a clip. Playback is stopped first if the state is 4.
	 */
	private void resetVoiceRecord() {
		if (recordState == 4) {
			audioPlayer.c();
		}
		recordState = 1;
		recordAnimImage.setBackgroundResource(R.drawable.recode_idle);
		recordTimeText.setText("0  ''");
		deleteRecordButton.setVisibility(View.GONE);
		recordPath = null;
		uploadedAudio = null;
	}

	/**
	 * Request code 3 matches the location branch in onActivityResult.
	 */
	private void openLocationPicker() {
		Intent locationIntent = new Intent(this,
				LocationActivity.class);
		locationIntent.putExtra("getloc", true);
		g_3.startActivityForResult(locationIntent, 3);
	}

	// 选取照片
	private void openImagePicker() {
		// Request code requestPickImage (1) is handled in onActivityResult by handlePickedImage.
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		String str = getResources().getString(R.string.select_pic);
		Intent wrapperIntent = Intent.createChooser(intent, str);
		g_3.startActivityForResult(wrapperIntent, requestPickImage);
	}

	// 拍照
	private void openCamera() {
		// The camera writes to cameraImagePath through EXTRA_OUTPUT. onSaveInstanceState keeps the
		// path in case the activity is recreated while the camera is open. onActivityResult code 2
		// then compresses and sends it.
		String photoName = xtom.frame.util.ParamUtil.getFileName() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String tempPath = xtom.frame.util.FileUtil.getFilesPath(g_3);

		cameraImagePath = tempPath + photoName;
		File file = new File(tempPath);
		if (!file.exists()) {
			file.mkdir();
		}
		Uri uri = Uri.fromFile(new File(file, photoName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		g_3.startActivityForResult(intent, requestTakePicture);
	}

	// 发送照片
	private void sendCapturedImage() {
		compressAndUploadPicture(cameraImagePath, 3);
	}

	// 关闭回复抽屉
	private void closeBottomDrawer() {
		// Closes the reply drawer and restores the non-composing layout. The input bar and
		// keyboard are hidden, focus moves to the title, and the drawer stays visible only if a
		// last reply exists. h() repeats these steps for the back key.
		if (replyDrawer.isOpened()) {
			replyDrawer.close();

			inputBottomLayout.setVisibility(View.GONE);
			// 隐藏软键盘
			j.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

			workTitleText.setFocusable(true);
			workTitleText.setFocusableInTouchMode(true);
			workTitleText.requestFocus();

			editLayout.setVisibility(View.VISIBLE);
			topView3Image.setVisibility(View.VISIBLE);

			if (lastReply != null) {
				replyDrawer.setVisibility(View.VISIBLE);
			}
			sendAddLayout.setVisibility(View.INVISIBLE);
			updateAddButtonVisibility(false, false);
		}
	}

	/**
	 * Counts messages in the task_message conversation whose workid attribute equals this work and
	 * whose task_news_type is "1". If fewer messages are in memory than in total, older ones are
	 * loaded from the database, starting before the first loaded message, so the loop can index
	 * all allcount entries. With 5 stored and 2 loaded, a load runs and then all five are scanned.
	 */
	private void countUnreadTaskMessages() {
		String taskGroupName = "task_message";
		EMConversation _conversation = EMChatManager.getInstance()
				.getConversation(taskGroupName);
		unreadCount = 0;
		if (_conversation != null) {
			int allcount = _conversation.getAllMsgCount();
			int count = _conversation.getMsgCount();
			f("allcount =" + allcount + ", count=" + count);
			if (allcount > 0 && allcount > count) {
				String msgId = null;
				if (count > 0) {
					EMMessage message = _conversation.getMessage(0);
					msgId = message.getMsgId();
				}
				_conversation.loadMoreMsgFromDB(msgId, allcount);
			}
			for (int i = 0; i < allcount; i++) {
				EMMessage message = _conversation.getMessage(i);
				String workid = message.getStringAttribute("workid", null);
				String newstype = message.getStringAttribute("task_news_type",
						null);
				// A message without a workid attribute gives null here, which simply fails
				// workId.equals.
				if (!workId.equals(workid)) {
					continue;
				}
				if ("1".equals(newstype)) {
					unreadCount++;
				}
			}
		}
	}

	/**
	 * Shows unreadCount, which countUnreadTaskMessages fills during the detail load and the clear
	 * and remove methods reset.
	 */
	private void updateUnreadBadge() {
		if (unreadCount > 0) {
			unreadNumberText.setText(String.valueOf(unreadCount));
			unreadNumberText.setVisibility(View.VISIBLE);
		} else {
			unreadNumberText.setVisibility(View.GONE);
		}
	}

	/**
	 * Dims the window behind the guide popups: a value below 1.0, such as 0.5, adds
	 * FLAG_DIM_BEHIND, and 1.0 clears it.
	 */
	void setWindowAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
		if (bgAlpha < 1.0) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * A file: URI is used as a path directly. Any other URI is resolved through the MediaStore
	 * DATA column. Both branches go on to compressAndUploadPicture.
	 */
	private void handlePickedImage(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			if (uri.getScheme().startsWith("file")) {
				String path = uri.getPath();
				compressAndUploadPicture(path, 3);
			} else {
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				String tempPath;
				Cursor c = this.getContentResolver().query(uri, filePathColumns,
						null, null, null);
				int columnIndex = c
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				c.moveToFirst();
				tempPath = c.getString(columnIndex);
				c.close();
				compressAndUploadPicture(tempPath, 3);
			}
		}
	}

	/**
	 * Turns the settings fragment's request bundle into a save_task_setting post (id 120). With
	 * the summary switch off, the current notice time is kept and period_summary_val is "0"; with
	 * it on, sumtime millis are formatted as yyyy-MM-dd HH:mm:ss. With the end switch off,
	 * start_time becomes now and end_time "0", which the startsWith("0") checks elsewhere treat as
	 * unset.
	 */
	private void saveTaskSetting(Bundle bundle) {
		long sumtime_millis = bundle.getLong("sumtime", 0L);
		String sumtime_dh = bundle.getString("zj_pl_val");

		boolean canSumbmitedit = bundle.getBoolean("zj_on", false);

		long starttime_millis = bundle.getLong("starttime", 0L);
		long endtime_millis = bundle.getLong("endtime", 0L);
		boolean canEndedit = bundle.getBoolean("end_on", false);

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", workId);
		if (!canSumbmitedit) {
			params.put("summary_notice_time", workDetail
					.getSummaryNoticeTime());
			params.put("period_summary_val", "0");
		} else {
			Calendar c_s = Calendar.getInstance();
			c_s.setTimeInMillis(sumtime_millis);
			Date sumTime_date = c_s.getTime();
			String sumTime = sdf.format(sumTime_date);
			params.put("summary_notice_time", sumTime);
			params.put("period_summary_val", sumtime_dh);
		}
		if (!canEndedit) {
			Calendar currentC = Calendar.getInstance();
			Date startDate = currentC.getTime();
			String startTime = sdf.format(startDate);// 开始时间

			params.put("start_time", startTime);
			params.put("end_time", "0");
		} else {
			Calendar c_end = Calendar.getInstance();
			c_end.setTimeInMillis(endtime_millis);
			Date endTime_date = c_end.getTime();
			String endTime = sdf.format(endTime_date);// 结束时间

			params.put("end_time", endTime);

			Calendar c_start = Calendar.getInstance();
			c_start.setTimeInMillis(starttime_millis);
			Date starttime_date = c_start.getTime();
			String str = sdf.format(starttime_date);
			params.put("start_time", str);
		}

		xtom.frame.http.HttpRequest rt_setting = new SaveTaskSettingRequest(
				this, 120,
				buildUrl("system_service.php?action=save_task_setting"), params);
		a(rt_setting);
	}

	/**
	 * closeDialogRunnable closes the activity 2000 ms after the dialog appears.
	 */
	protected void showDeleteSuccessDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_delete_success);

		handler.postDelayed(closeDialogRunnable, 2000);
	}

	/**
	 * Shows the content text, then one line per accessory name, then four newlines. The sendaddbtn
	 * handler relies on those four trailing characters to decide whether the content changed.
	 */
	void fillWorkContent(TextView view) {
		view.setText(workDetail.getContentText());
		ArrayList<Accessory> accessories = workDetail.getAccessories();
		if (accessories != null && accessories.size() > 0) {
			for (Accessory access : accessories) {
				view.append("\n");
				view.append(access.getName());
			}
		}
		view.append("\n");
		view.append("\n");
		view.append("\n");
		view.append("\n");
	}

	/**
	 * 压缩图片并发送
	 */
	private void compressAndUploadPicture(String imagePath, int compressRatio) {

		// Compresses the picture into the files directory, keeps the result in compressedImagePath
		// and calls sendPendingMessage(0), which uploads it only while the emoji layout is hidden.
		// g() is in finally, so it runs after a successful compression and after a failed one
		// alike.
		String compressDir = xtom.frame.util.FileUtil.getFilesPath(g_3);

		File tempdir = new File(compressDir);
		if (!tempdir.exists()) {
			tempdir.mkdirs();
		}
		try {
			a(R.string.compress_pic_ing);
			compressedImagePath = xtom.frame.d.e.a(imagePath, 640, 640, 90, compressDir,
					g_3);
			sendPendingMessage(0);
		} catch (IOException ioe) {
			xtom.frame.util.ToastUtil.showLongToast(getApplication(), R.string.compress_pic_fail);
			return;
		} finally {
			g();
		}
	}

	/**
	 * Uses the same local action as broadcastWorkChange but carries a status string instead of
	 * finish and delete flags.
	 */
	private void broadcastWorkStatus(String workid, String dealTime,
			String taskStatus) {
		Intent mIntent = new Intent();
		mIntent.setAction("org.lanvavo.dingwork.work.change");
		mIntent.putExtra("changedwork_id", workid);
		mIntent.putExtra("deal_time", dealTime);
		mIntent.putExtra("task_status", taskStatus);
		LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
	}

	/**
	 * Receivers get the work id, change time and flags. start_time falls back to the send time
	 * when g reports true for the start time.
	 */
	private void broadcastWorkChange(String workid, String dealTime,
			boolean changefinish, boolean changedelete, String workcontent) {
		Intent mIntent = new Intent();
		mIntent.setAction("org.lanvavo.dingwork.work.change");
		mIntent.putExtra("changedwork_id", workid);
		mIntent.putExtra("deal_time", dealTime);
		mIntent.putExtra("finish", changefinish);
		mIntent.putExtra("delete", changedelete);
		if (workcontent != null) {
			mIntent.putExtra("workcontent", workcontent);
		}
		String starttime = workDetail.getStartTime();
		String sendtime = workDetail.getSendTime();
		if (!g(starttime)) {
			mIntent.putExtra("start_time", starttime);
		} else {
			mIntent.putExtra("start_time", sendtime);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
	}

	/**
	 * Request id 197. Its success handler copies the edited text into workDetail and broadcasts
	 * it.
	 */
	public void saveTaskContent(String content) {
		if (getUser() != null) {
			final String url = buildUrl("system_service.php?action=save_task_content");
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("token", getUser().getToken());
			postData.put("task_id", workId);

			postData.put("content", content);

			xtom.frame.http.HttpRequest rt = new SaveContentRequest(this,
					197, url, postData);
			a(rt);
		}
	}

	/**
	 * In input mode, the tx button is hidden while there is text and shown when there is none.
	 * Outside input mode, it is shown for a poster who is not the doer on a work whose status is
	 * not "9", and otherwise left as it is.
	 */
	void updateAddButtonVisibility(boolean isInput, boolean textEmpty) {
		if (isInput) {
			if (!textEmpty) {
				txButton.setVisibility(View.GONE);
			} else {
				txButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (isExecutor && !isSender
					&& !"9".equals(workDetail.getStatus())) {
				txButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Marks this work's task_news_type "1" messages as read, removes them, then sets unreadCount
	 * to zero. A message with no category counts as category "2", and only category "2" is
	 * considered. Ids are collected first and removed after the loop, so removing does not shift
	 * the indexes still being scanned.
	 */
	void clearUnreadMessages() {
		String taskGroupName = "task_message";
		EMConversation _conversation = EMChatManager.getInstance()
				.getConversation(taskGroupName);
		if (_conversation != null) {
			int allcount = _conversation.getAllMsgCount();
			int count = _conversation.getMsgCount();
			f("allcount =" + allcount + ", count=" + count);
			if (allcount > 0 && allcount > count) {
				String msgId = null;
				if (count > 0) {
					EMMessage message = _conversation.getMessage(0);
					msgId = message.getMsgId();
				}
				_conversation.loadMoreMsgFromDB(msgId, allcount);
			}
			// With nothing stored, the early return still sets the count to zero.
			if (allcount <= 0) {
				unreadCount = 0;
				return;
			}
			ArrayList<String> msgids = new ArrayList<String>();
			for (int i = 0; i < allcount; i++) {
				EMMessage message = _conversation.getMessage(i);
				String workid = message.getStringAttribute("workid", null);
				String category = message.getStringAttribute("category", null);
				if (g(category)) {
					category = "2";
				}
				if (!"2".equals(category)) {
					continue;
				}
				String newstype = message.getStringAttribute("task_news_type",
						null);
				if (!workId.equals(workid)) {
					continue;
				}
				if ("1".equals(newstype)) {
					message.setUnread(false);
					msgids.add(message.getMsgId());
				}
			}
			if (msgids.size() > 0) {
				for (String mid : msgids) {
					_conversation.removeMessage(mid);
				}
				messagesRemoved = true;
			}
		}
		unreadCount = 0;
	}

	/**
	 * Removes every message tagged with this work id, whatever its category or type.
	 * onRequestFailed calls it for server error code 124.
	 */
	private void removeWorkMessages() {
		String taskGroupName = "task_message";
		EMConversation _conversation = EMChatManager.getInstance()
				.getConversation(taskGroupName);
		if (_conversation != null) {
			int allcount = _conversation.getAllMsgCount();
			int count = _conversation.getMsgCount();
			f("allcount =" + allcount + ", count=" + count);
			if (allcount > 0 && allcount > count) {
				String msgId = null;
				if (count > 0) {
					EMMessage message = _conversation.getMessage(0);
					msgId = message.getMsgId();
				}
				_conversation.loadMoreMsgFromDB(msgId, allcount);
			}
			ArrayList<String> msgids = new ArrayList<String>();
			for (int i = 0; i < allcount; i++) {
				EMMessage message = _conversation.getMessage(i);
				String workid = message.getStringAttribute("workid", null);
				if (!workId.equals(workid)) {
					continue;
				}
				msgids.add(message.getMsgId());
			}
			if (msgids.size() > 0) {
				for (String mid : msgids) {
					_conversation.removeMessage(mid);
				}
				messagesRemoved = true;
			}
		}
		unreadCount = 0;
	}

	/**
	 * On first call, builds the setting guide by repeating fillTaskHeader's logic on the popup's
	 * own views. It then shows the guide under the title bar with the window dimmed. Later calls
	 * reshow the cached popup without refreshing its text.
	 */
	private void showSettingGuide() {
		setWindowAlpha(0.5f);
		if (settingGuidePopup == null) {
			settingGuidePopup = new PopupWindow(this);
			settingGuidePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			settingGuidePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			settingGuidePopup.setBackgroundDrawable(new BitmapDrawable());
			settingGuidePopup.setFocusable(true);
			LayoutInflater layoutInflater = LayoutInflater.from(g_3);
			ViewGroup guideview = (ViewGroup) layoutInflater.inflate(
					R.layout.guide_workinfo_1, null);
			View guideViewView = guideview.findViewById(R.id.guideview);
			guideViewView.setOnClickListener(settingGuideClick);

			TextView set_text = (TextView) guideview
					.findViewById(R.id.work_setting);
			TextView exeuser_text = (TextView) guideview
					.findViewById(R.id.exeusername);
			TextView notice_text = (TextView) guideview
					.findViewById(R.id.notice_timer);
			TextView end_text = (TextView) guideview
					.findViewById(R.id.end_timer);

			boolean hasSummaryTime = false;
			boolean hasEndTime = false;

			String summaryNoticeTime = workDetail.getSummaryNoticeTime();
			String summaryInterval = workDetail.getSummaryIntervalName();
			String notifyFlag = workDetail.getPeriodSummaryVal();
			if (g(summaryNoticeTime))
				summaryNoticeTime = "00";

			if (summaryNoticeTime.startsWith("0")
					|| notifyFlag.equals("0")) {
				hasSummaryTime = false;
			} else {
				hasSummaryTime = true;
			}

			String endTime = workDetail.getEndTime();
			if (endTime.startsWith("0")) {
				hasEndTime = false;
			} else {
				hasEndTime = true;
			}

			String exeusername = workDetail.getDoNickname();
			ArrayList<ZjItem> data = getApp().getRemarkList();
			if (data != null && data.size() > 0) {
				String exec_id = workDetail.getDoUserId();
				for (ZjItem item : data) {
					if (item.getUserId().equals(exec_id)) {
						exeusername = item.getName();
						break;
					}
				}
			}
			exeuser_text.setText(exeusername);

			if (!hasSummaryTime && !hasEndTime) {
				set_text.setVisibility(View.VISIBLE);
				notice_text.setVisibility(View.GONE);
				end_text.setVisibility(View.GONE);
			} else {
				set_text.setVisibility(View.GONE);
				if (hasSummaryTime) {
					String mtime = summaryNoticeTime.substring(11, 16);
					String noticeTimeStr = mtime + "  " + summaryInterval;
					notice_text.setText(noticeTimeStr);
					notice_text.setVisibility(View.VISIBLE);
				} else {
					notice_text.setVisibility(View.GONE);
				}
				if (hasEndTime) {
					String end = endTime.substring(5, 16) + " 截止";
					end_text.setText(end);
					end_text.setVisibility(View.VISIBLE);
				} else {
					end_text.setVisibility(View.GONE);
				}
			}
			settingGuidePopup.setContentView(guideview);
		}
		settingGuidePopup.showAsDropDown(titleLayout);
		settingGuidePopup.setOnDismissListener(settingGuideDismiss);
	}

	/**
	 * Runs only when a last reply exists. It renders the reply into the popup's own views the same
	 * way showLastReply does, building the popup on the first call and reusing it after that.
	 */
	void showLastReplyGuide() {
		if (lastReply != null) {
			setWindowAlpha(0.5f);
			if (replyGuidePopup == null) {
				replyGuidePopup = new PopupWindow(this);
				replyGuidePopup
						.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				replyGuidePopup
						.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
				replyGuidePopup.setBackgroundDrawable(new BitmapDrawable());
				replyGuidePopup.setFocusable(true);
				LayoutInflater layoutInflater = LayoutInflater.from(g_3);
				ViewGroup guideview = (ViewGroup) layoutInflater.inflate(
						R.layout.guide_workinfo_2, null);

				View guideViewView = guideview.findViewById(R.id.guideview);
				guideViewView.setOnClickListener(replyGuideClick);

				ImageView lastavatar = (ImageView) guideview
						.findViewById(R.id.lastavatar);
				TextView lastname = (TextView) guideview
						.findViewById(R.id.lastname);
				TextView lastcontent = (TextView) guideview
						.findViewById(R.id.lastcontent);
				TextView lasttime = (TextView) guideview
						.findViewById(R.id.lasttime);
				TextView unread_text = (TextView) guideview
						.findViewById(R.id.unread_number);

				View colorAvatar = guideview.findViewById(R.id.color_avatar);
				ImageView colorAvatarImg = (ImageView) guideview
						.findViewById(R.id.color_img);
				TextView avatar_name = (TextView) guideview
						.findViewById(R.id.avatar_name);

				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.headtest)
						.showImageForEmptyUri(R.drawable.headtest)
						.showImageOnFail(R.drawable.headtest)
						.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
						.cacheInMemory(true).cacheOnDisk(true)
						.displayer(new AvatarDisplayer()).build();
				if (!g(lastReply.getAvatar())) {
					ImageLoader.getInstance().displayImage(lastReply.getAvatar(), lastavatar, options,
							null);
					colorAvatar.setVisibility(View.GONE);
					lastavatar.setVisibility(View.VISIBLE);
				} else {
					colorAvatar.setVisibility(View.VISIBLE);
					lastavatar.setVisibility(View.INVISIBLE);
					String colorKey = lastReply.getColorKey();
					// The last character of the color key, parsed as a digit, picks one of ten
					// oval backgrounds; a key ending in "7" shows bg_oval_7. A key that does not
					// end in a digit makes Integer.parseInt throw NumberFormatException.
					String avatar_color_char = colorKey
							.substring(colorKey.length() - 1);
					int avatar_color_char_index = Integer
							.parseInt(avatar_color_char);
					switch (avatar_color_char_index) {
					case 0:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_0);
						break;
					case 1:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_1);
						break;
					case 2:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_2);
						break;
					case 3:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_3);
						break;
					case 4:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_4);
						break;
					case 5:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_5);
						break;
					case 6:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_6);
						break;
					case 7:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_7);
						break;
					case 8:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_8);
						break;
					case 9:
						colorAvatarImg.setImageResource(R.drawable.bg_oval_9);
						break;
					}
					String sub_contentStr = lastReply.getNickname();
					int avatarLen = sub_contentStr.length();
					// Keeps the last two characters of the nickname; a four-character name keeps
					// the characters at indexes 2 and 3.
					if (avatarLen > 2) {
						sub_contentStr = sub_contentStr.substring(avatarLen - 2);
					}
					avatar_name.setText(sub_contentStr);
				}

				String deal_name = lastReply.getNickname();

				if (zjItems != null && zjItems.size() > 0) {
					for (ZjItem item : zjItems) {
						if (item.getUserId().equals(lastReply.getUserId())) {
							deal_name = item.getName();
							lastReply.setNickname(deal_name);
							break;
						}
					}
				}

				lastname.setText(deal_name + ":");

				String timestr = lastReply.getCreateTime().substring(0, 16);
				lasttime.setText(timestr);

				String contentstr = lastReply.getContent();
				if (g(contentstr)) {
					String audio = lastReply.getAudio();
					String image = lastReply.getImage();
					String location = lastReply.getLocation();
					String lng = lastReply.getLng();
					if (!g(audio)) {
						lastcontent.setText(" [录音]");
					} else if (!g(image)) {
						lastcontent.setText(" [图片]");
					} else if (!g(location) && !g(lng) && !lng.startsWith("0")) {
						lastcontent.setText(" [位置]");
					} else {
						String dealType = lastReply.getNewsStatus();
						if ("10".equals(dealType)) {
							lastcontent.setText(" [不满]");
						} else if ("11".equals(dealType)) {
							lastcontent.setText(" [满意]");
						} else if ("20".equals(dealType)) {
							lastcontent.setText(" [顺利]");
						} else if ("21".equals(dealType)) {
							lastcontent.setText(" [阻碍]");
						} else {
							lastcontent.setText(" ");
						}
					}
				} else {
					if ("5".equals(lastReply.getNewsStatus())) {
						String name = "执行人已累计";
						if (workDetail != null) {
							name = "执行人" + workDetail.getDoNickname() + "已累计";
						}
						contentstr = lastReply.getContent() + "天没有写工作日志了~";
						lastcontent.setText(name + contentstr);
					} else {
						lastcontent.setText(contentstr);
					}
				}

				if (unreadCount > 0) {
					unread_text.setText(String.valueOf(unreadCount));
					unread_text.setVisibility(View.VISIBLE);
				} else {
					unread_text.setVisibility(View.GONE);
				}
				replyGuidePopup.setContentView(guideview);
			}
			replyGuidePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			replyGuidePopup.setOnDismissListener(replyGuideDismiss);
		}
	}

	/**
	 * Builds the accept guide and shows it at the bottom of the window. The show call and the
	 * dismiss listener are inside the creation block.
	 */
	private void showAcceptGuide() {
		setWindowAlpha(0.5f);
		if (acceptGuidePopup == null) {
			acceptGuidePopup = new PopupWindow(this);
			acceptGuidePopup
					.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			acceptGuidePopup
					.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			acceptGuidePopup.setBackgroundDrawable(new BitmapDrawable());
			acceptGuidePopup.setFocusable(true);
			LayoutInflater layoutInflater = LayoutInflater.from(g_3);
			ViewGroup guideview = (ViewGroup) layoutInflater.inflate(
					R.layout.guide_workinfo_3, null);
			View guideViewView = guideview.findViewById(R.id.guideview);
			guideViewView.setOnClickListener(acceptGuideClick);
			acceptGuidePopup.setContentView(guideview);
			acceptGuidePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			acceptGuidePopup.setOnDismissListener(acceptGuideDismiss);
		}
	}

	/**
	 * Chooses what to send based on the composer state. With the emoji layout hidden, it uploads
	 * the compressed picture (keytype 3). With it visible, a recorded clip is uploaded first
	 * (keytype 4) and type is kept in pendingReplyType; with no clip, the text reply goes out at
	 * once. Uploads continue in the id 9 success handler, which calls sendTypedReply.
	 */
	void sendPendingMessage(int type) {
		if (emojiLayout.getVisibility() != View.VISIBLE) {
			if (!g(compressedImagePath)) {
				uploadFile("3", compressedImagePath);
			}
		} else {
			if (!g(recordPath)) {
				uploadFile("4", recordPath);
				pendingReplyType = type;
			} else {
				sendTypedReply(type);
			}
		}
	}

	/**
	 * Builds the reply post with location cleared and fixed at 0/0. Type 10 attaches the uploaded
	 * image fields. Other types send the text when the edit box is visible, or otherwise the
	 * uploaded audio with its duration. The doer posts a summary (id 102), where type 1 becomes
	 * status 21 and any other type 20. Everyone else posts a reply (id 56), where type 1 becomes
	 * 10 and any other type 11.
	 */
	private void sendTypedReply(int type) {
		String replyContent = messageEdit.getText().toString();
		if (replyContent == null) {
			replyContent = "";
		}

		lng = "";
		lat = "";
		locationName = "";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", workId);
		params.put("location", "无位置显示");
		params.put("lng", "0");
		params.put("lat", "0");

		// 图片回复
		if (type == 10) {
			params.put("image", imageUrl);
			params.put("image_large", imageLargeUrl);
			params.put("width", imageWidth);
			params.put("height", imageHeight);
		} else {
			if (messageEdit.getVisibility() == View.VISIBLE) {
				params.put("content", replyContent);
			} else {
				if (!g(uploadedAudio)) {
					params.put("audio", uploadedAudio);
					params.put("duration", String.valueOf(recordSeconds));
				}
			}
		}
		if (isSender) {
			if (type == 0) {
				params.put("news_status", "20");
			} else if (type == 1) {
				params.put("news_status", "21");
			} else {
				params.put("news_status", "20");
			}
			xtom.frame.http.HttpRequest rt = new AddSummaryRequest(
					this,
					102,
					buildUrl("system_service.php?action=add_summary"),
					params);
			rt.a(2);
			a(rt);
		} else {
			if (type == 0) {
				params.put("news_status", "11");
			} else if (type == 1) {
				params.put("news_status", "10");
			} else {
				params.put("news_status", "11");
			}
			xtom.frame.http.HttpRequest rt = new AddReplyRequest(
					this,
					56,
					buildUrl("system_service.php?action=add_reply"),
					params);
			rt.a(2);
			a(rt);
		}
	}

	/**
	 * Posts filePath as temp_file with the given keytype under id 9. The success handler reads
	 * keytype back from the request params to decide how to continue.
	 */
	public void uploadFile(String keytype, String filePath) {
		String uploadUrl = buildUrl("system_service.php?action=upload_file");

		java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
		params.put("token", getToken());
		params.put("keytype", keytype);

		java.util.HashMap<String, String> fileParams = new java.util.HashMap<String, String>();
		fileParams.put("temp_file", filePath);

		xtom.frame.http.HttpRequest uploadTask = new UploadFileRequest(this, 9,
				uploadUrl, params, fileParams);
		a(uploadTask);
	}

	/**
	 * Uses the same layout as the delete-success dialog, but with a custom title. After 2000 ms it
	 * either closes the activity or only dismisses the dialog.
	 */
	protected void showDialogMessage(String msg, boolean closeActivity) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_delete_success);

		TextView titleTextView = (TextView) window.findViewById(R.id.title);
		titleTextView.setText(msg);

		if (closeActivity) {
			handler.postDelayed(closeDialogRunnable, 2000);
		} else {
			handler.postDelayed(dismissDialogRunnable, 2000);
		}
	}

	/**
	 * Dispatches on the id each request was built with. 9 continues an upload and 55 builds the
	 * screen. 56 and 102 finish a reply or summary, and 136 and 154 end or delete the work. 195
	 * and 196 show a confirmation, 197 saves edited content, and 201 and 202 record accept or
	 * ignore.
	 */
	@Override
	public void onRequestSuccess(xtom.frame.http.HttpRequest rt, ApiResponse apData) {
		switch (rt.getId()) {
		case 9: {
			// The first object of the response list is taken as the upload result.
			ListResponse listResponse = (ListResponse) apData;
			UploadResult attachment = (UploadResult) listResponse.getObjects()
					.get(0);
			String _keytype = (String) rt.getParams().get("keytype");
			if ("3".equals(_keytype)) {
				imageUrl = attachment.getImage();
				imageLargeUrl = attachment.getFileUrl();
				imageWidth = attachment.getWidth();
				imageHeight = attachment.getHeight();
				sendTypedReply(10);
			} else if ("4".equals(_keytype)) {
				uploadedAudio = attachment.getFileUrl();
				sendTypedReply(pendingReplyType);
			}
			break;
		}
		case 55: {
			ListResponse task_list = (ListResponse) apData;
			workDetail = (WorkDetail) task_list
					.getObjects().get(0);
			// The order matters. showWorkDetail sets the role flags and canEditTime before
			// setupSetDrawer reads them, and workLoaded is set just before the shared completion
			// checks that need it.
			countUnreadTaskMessages();
			showWorkDetail();
			setupReplyDrawer();
			setupSetDrawer();
			fillTaskHeader();
			workLoaded = true;
			hideLoadingIndicator();
			showFirstGuide();
			requestDetailGuide();
			break;
		}
		case 56:
		case 102: {
			// Resets the composer after a successful post: the voice-mode button is back, the clip
			// is cleared, the keyboard is hidden, focus is on the title and this work's saved
			// draft is blanked.
			inputBottomLayout.setVisibility(View.GONE);
			setModeVoiceButton.setVisibility(View.VISIBLE);
			setModeKeyboardButton.setVisibility(View.GONE);
			resetVoiceRecord();

			editLayout.setVisibility(View.VISIBLE);

			workTitleText.setFocusable(true);
			workTitleText.setFocusableInTouchMode(true);
			workTitleText.requestFocus();

			messageEdit.setText("");
			j.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
			String save_key = "reply_save" + workDetail.getId();
			xtom.frame.util.PreferenceUtil.putString2(getApp(), save_key, "");
			ListResponse listResponse2 = (ListResponse) apData;
			WorkReply replyItem = (WorkReply) listResponse2.getObjects()
					.get(0);
			showLastReply(replyItem);

			if (replyCallback != null) {
				replyCallback.onReplyAdded(replyItem);
			}

			// The reply's create time is broadcast as the work's deal time. The app is told
			// through onSummaryAdded for id 102 and onReplyAdded for id 56.
			broadcastWorkChange(workId, replyItem.getCreateTime(), false, false,
					null);
			if (rt.getId() == 102) {
				getApp().onSummaryAdded(replyItem.getTaskId(), replyItem.getId());
			} else if (rt.getId() == 56) {
				getApp().onReplyAdded(replyItem.getTaskId(), replyItem.getId());
			}
			break;
		}
		case 136: {
			// Time stamps use yyyy-MM-dd HH:mm:ss, the layout the substring calls elsewhere
			// expect.
			String datetime_mil = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(Calendar.getInstance().getTime());
			broadcastWorkChange(workId, datetime_mil, true, false, null);
			xtom.frame.util.ToastUtil.showToast(getApp(), "成功结束工作!");
			getApp().removeWorkNotices(workId);
			getApp().updateWorkStatus(workId, "9");
			// 结束任务
			finish();
			break;
		}
		case 154: {
			String remove_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(Calendar.getInstance().getTime());
			broadcastWorkChange(workId, remove_time, false, true, null);

			// The delete flag and work id are put on i_2, which becomes the RESULT_OK data; the
			// success dialog then closes the activity after 2000 ms.
			i_2.putExtra("delete", true);
			i_2.putExtra("workid", workId);
			setResult(RESULT_OK, i_2);

			showDeleteSuccessDialog();

			WorkRecordStore recordStore = WorkRecordStore.getInstance(
					this, getUser().getId());
			recordStore.delete(workId, getUser().getId());

			getApp().deleteWork(workId);
			getApp().removeWorkNotices(workId);
			break;
		}
		case 195:
			showDialogMessage("提醒发送成功", false);
			break;
		case 196:
			showDialogMessage("验收完成", false);
			break;
		case 197: {
			xtom.frame.util.ToastUtil.showToast(getApplication(), "发布成功!");
			String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(Calendar.getInstance().getTime());
			String updateedTaskcontent = workContentEdit.getText().toString();
			// finishFlag is true exactly when the status is "9", so an edit to such a work is
			// broadcast with finish set.
			boolean finishFlag = !"9".equals(workDetail.getStatus()) ? false : true;
			workDetail.setContent(updateedTaskcontent);
			broadcastWorkChange(workId, dt, finishFlag, false,
					updateedTaskcontent);
			getApp().onWorkContentChanged(workId);
			workTitleText.postDelayed(new ContentSavedRunnable(this), 300);
			break;
		}
		case 201: {
			String edit_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(Calendar.getInstance().getTime());
			broadcastWorkStatus(workId, edit_date, "1");
			showDialogMessage("接受成功", false);

			// The local status follows the server: "1" after accepting, "3" after ignoring. The
			// settings fragment is asked to refresh through updateStatus.
			workDetail.setStatus("1");
			acceptImage.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);

			Fragment setfragment = getSupportFragmentManager()
					.findFragmentByTag("setFragment");
			if (setfragment instanceof WorkInfoSetFragment) {
				((WorkInfoSetFragment) setfragment).updateStatus();
			}

			getApp().updateWorkStatus(workId, "1");
			break;
		}
		case 202: {
			String ignore_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(Calendar.getInstance().getTime());
			broadcastWorkStatus(workId, ignore_date, "3");
			showDialogMessage("已忽略", false);
			workDetail.setStatus("3");
			acceptImage.setImageResource(R.drawable.work_ignored);
			acceptImage.setVisibility(View.VISIBLE);
			acceptImage.setClickable(false);

			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"setFragment");
			if (fragment instanceof WorkInfoSetFragment) {
				((WorkInfoSetFragment) fragment).updateStatus();
			}

			getApp().updateWorkStatus(workId, "3");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Lists the request ids given a wait text through c(String). c(rt) below lists the same ids
	 * and calls g(). Ids 55, 120, 201 and 202 appear in neither.
	 */
	@Override
	protected void b(xtom.frame.http.HttpRequest rt) {
		switch (rt.getId()) {
		case 9:
			c("正在上传...");
			break;
		case 56:
		case 102:
			c("请稍后");
			break;
		case 136:
			c("请稍后");
			break;
		case 153:
		case 154:
		case 195:
		case 196:
		case 197:
			c("请稍后");
			break;
		default:
			break;
		}
	}

	/**
	 * For the listed ids, error code 124 first removes all chat messages of this work, then the
	 * server message is toasted. The spinner is stopped too, so a failed detail load (id 55) does
	 * not leave it running. Ids 120, 201 and 202 are not listed and get no handling here.
	 */
	@Override
	public void onRequestFailed(xtom.frame.http.HttpRequest rt, ApiResponse errorData) {
		switch (rt.getId()) {
		case 9:
		case 55:
		case 56:
		case 101:
		case 102:
		case 136:
		case 153:
		case 154:
		case 195:
		case 196:
		case 197:
			if (errorData.getErrorCode() == 124) {
				removeWorkMessages();
			}
			xtom.frame.util.ToastUtil.showToast(getApp(), errorData.getMessage());
			progressDrawable = null;
			progressBar.setIndeterminateDrawable(null);
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
			g();
			break;
		default:
			break;
		}
	}

	@Override
	protected void c(xtom.frame.http.HttpRequest rt) {
		switch (rt.getId()) {
		case 9:
			g();
			break;
		case 56:
		case 102:
			g();
			break;
		case 136:
			g();
			break;
		case 153:
		case 154:
		case 195:
		case 196:
		case 197:
			g();
			break;
		default:
			break;
		}
	}

	/**
	 * Renders the latest reply in the collapsed reply bar, or hides the drawer when reply is null.
	 * The avatar uses the image URL when present, otherwise a colored oval picked by the last
	 * digit of the color key plus the nickname's last two characters. Empty content falls back to
	 * a bracketed tag chosen in this order: audio, image, location (which needs a name and a
	 * longitude not starting with "0"), then news status 10, 11, 20 or 21. Status 5 content is a
	 * day count placed inside a sentence naming the doer.
	 */
	@Override
	public void showLastReply(WorkReply reply) {
		if (reply != null) {
			replyDrawer.setVisibility(View.VISIBLE);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.headtest)
					.showImageForEmptyUri(R.drawable.headtest)
					.showImageOnFail(R.drawable.headtest)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new AvatarDisplayer()).build();
			if (!g(reply.getAvatar())) {
				ImageLoader.getInstance().displayImage(reply.getAvatar(), lastAvatarImage, options,
						null);
				colorAvatarLayout.setVisibility(View.GONE);
				lastAvatarImage.setVisibility(View.VISIBLE);
			} else {
				colorAvatarLayout.setVisibility(View.VISIBLE);
				lastAvatarImage.setVisibility(View.INVISIBLE);
				String colorKey = reply.getColorKey();
				String avatar_color_char = colorKey
						.substring(colorKey.length() - 1);
				int avatar_color_char_index = Integer
						.parseInt(avatar_color_char);
				switch (avatar_color_char_index) {
				case 0:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					colorAvatarImage.setImageResource(R.drawable.bg_oval_9);
					break;
				}

				String sub_contentStr = reply.getNickname();

				int avatarLen = sub_contentStr.length();
				if (avatarLen > 2) {
					sub_contentStr = sub_contentStr.substring(avatarLen - 2);
				}
				avatarNameText.setText(sub_contentStr);
			}

			// A matching remark name also overwrites the reply's nickname, so later readers of
			// lastReply see the remark.
			String deal_name = reply.getNickname();

			if (zjItems != null && zjItems.size() > 0) {
				for (ZjItem item : zjItems) {
					if (item.getUserId().equals(reply.getUserId())) {
						deal_name = item.getName();
						reply.setNickname(deal_name);
						break;
					}
				}
			}
			lastNameText.setText(deal_name + ":");

			// Keeps the yyyy-MM-dd HH:mm part of the create time.
			String timestr = reply.getCreateTime().substring(0, 16);
			lastTimeText.setText(timestr);
			String contentstr = reply.getContent();
			if (g(contentstr)) {
				String audio = reply.getAudio();
				String image = reply.getImage();
				String location = reply.getLocation();
				String lng = reply.getLng();
				if (!g(audio)) {
					lastContentText.setText(" [录音]");
				} else if (!g(image)) {
					lastContentText.setText(" [图片]");
				} else if (!g(location) && !g(lng) && !lng.startsWith("0")) {
					lastContentText.setText(" [位置]");
				} else {
					String dealType = reply.getNewsStatus();
					if ("10".equals(dealType)) {
						lastContentText.setText(" [不满]");
					} else if ("11".equals(dealType)) {
						lastContentText.setText(" [满意]");
					} else if ("20".equals(dealType)) {
						lastContentText.setText(" [顺利]");
					} else if ("21".equals(dealType)) {
						lastContentText.setText(" [阻碍]");
					} else {
						lastContentText.setText(" ");
					}
				}
			} else {
				if ("5".equals(reply.getNewsStatus())) {
					String name = "执行人已累计";
					if (workDetail != null) {
						name = "执行人" + workDetail.getDoNickname() + "已累计";
					}
					contentstr = reply.getContent() + "天没有写工作日志了~";
					lastContentText.setText(name + contentstr);
				} else {
					lastContentText.setText(contentstr);
				}
			}
			lastReply = reply;
			updateUnreadBadge();
		} else {
			if (replyDrawer != null) {
				replyDrawer.setVisibility(View.GONE);
				workTitleText.setFocusable(true);
				workTitleText.setFocusableInTouchMode(true);
				workTitleText.requestFocus();
			}
		}
		// Also reached for a null reply, so a work without replies still finishes loading.
		replyLoaded = true;
		hideLoadingIndicator();
		showFirstGuide();
		requestDetailGuide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			h();
			break;
		case R.id.button_finish:
			showFinishDialog();
			break;
		case R.id.button_delete:
			showDeleteDialog();
			break;
		case R.id.editlay:
			// acceptWork's success (id 201) changes status "2" to "1". Until then, opening the
			// composer is refused with a toast.
			if ("2".equals(workDetail.getStatus())) {
				xtom.frame.util.ToastUtil.showToast(getApp(), "需接受工作后才能进行此操作!");
				return;
			}
			inputBottomLayout.bringToFront();
			inputBottomLayout.setVisibility(View.VISIBLE);
			recordPlayLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			chatVoiceDownImage.setVisibility(View.GONE);
			messageEdit.setVisibility(View.VISIBLE);
			// A delayed runnable is posted 200 ms after the bar is made visible.
			inputBottomLayout.postDelayed(new ShowKeyboardRunnable(this), 200);
			break;
		case R.id.manyifabu:
			// Tapping publish while recording first stops the recording, then sends through a
			// runnable posted 200 ms later; otherwise sendPendingMessage(0) runs at once.
			// bumanfabu does the same with type 1.
			if (recordState == 2) {
				stopVoiceRecord();
				manyiPublishView.postDelayed(new PublishSatisfiedRunnable(this), 200);
			} else {
				sendPendingMessage(0);
			}
			break;
		case R.id.bumanfabu:
			if (recordState == 2) {
				stopVoiceRecord();
				bumanPublishView.postDelayed(new PublishUnsatisfiedRunnable(this), 200);
			} else {
				sendPendingMessage(1);
			}
			break;
		case R.id.contentlay:
			// While the content-edit bar is hidden, a tap on the content area closes an open emoji
			// or more panel and the keyboard.
			if (sendAddLayout.getVisibility() != View.VISIBLE) {
				if (emojiLayout.getVisibility() == View.VISIBLE
						|| moreLayout.getVisibility() == View.VISIBLE) {
					inputBottomLayout.setVisibility(View.GONE);
					j.hideSoftInputFromWindow(
							messageEdit.getWindowToken(), 0);

					setModeVoiceButton.setVisibility(View.VISIBLE);
					setModeKeyboardButton.setVisibility(View.GONE);
					recordPlayLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.work_accept:
			openAcceptDialog();
			break;
		case R.id.transimg:
			closeBottomDrawer();
			break;
		case R.id.del_btn:
			resetVoiceRecord();
			break;
		case R.id.btn_picture:
			openImagePicker();
			break;
		case R.id.et_sendmessage:
			moreLayout.setVisibility(View.GONE);
			emojiLayout.setVisibility(View.VISIBLE);
			recordPlayLayout.setVisibility(View.GONE);
			break;
		case R.id.chat_voice_down:
			setModeKeyboard(v);
			break;
		case R.id.btn_take_picture:
			openCamera();
			break;
		case R.id.btn_tx:
			if (!"9".equals(workDetail.getStatus())) {
				openAvatarPicker();
			}
			break;
		case R.id.btn_location:
			openLocationPicker();
			break;
		case R.id.recode_ani:
			// The record image steps through the states: 1 starts recording, 2 stops it, and 3 or
			// 4 go to togglePlayback.
			if (recordState == 1) {
				startVoiceRecord();
			} else if (recordState == 2) {
				stopVoiceRecord();
			} else {
				togglePlayback();
			}
			break;
		case R.id.canceladdbtn:
			j.hideSoftInputFromWindow(workContentEdit.getWindowToken(), 0);
			workTitleText.postDelayed(new CancelEditRunnable(this), 300);
			break;
		case R.id.sendaddbtn:
			String content = workContentEdit.getText().toString();
			if (g(content)) {
				xtom.frame.util.ToastUtil.showToast(getApp(), "工作内容不能为空!");
				return;
			}
			boolean canUpdateFinish = false;

			j.hideSoftInputFromWindow(workContentEdit.getWindowToken(), 0);

			// Content equal to the work content, or equal to it plus exactly four trailing
			// characters (the newlines fillWorkContent appends), counts as unchanged and is not
			// saved. For work content "abc", "abc\n\n\n\n" has length 7, and dropping the last 4
			// leaves "abc", which matches.
			if (content.length() >= 5) {
				String substr = content.substring(0, content.length() - 4);
				canUpdateFinish = substr.equals(workDetail.getWorkContent());
			}
			if (canUpdateFinish
					|| content.equals(workDetail.getWorkContent())) {
				workTitleText.postDelayed(new ContentUnchangedRunnable(this), 300);
			} else {
				saveTaskContent(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the layout before super.onCreate. workVoiceButton and progressBar are assigned only in
	 * i(), so i() has to have run by the time this method uses them. The detail request goes out
	 * before the recorder, restored state and speech objects are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_workinfonew);
		super.onCreate(savedInstanceState);

		zjItems = getApp().getRemarkList();

		loadTaskDetail();

		handler = new RecordHandler(this);

		audioRecorder = new com.buihha.audiorecorder.f(g_3,
				handler);

		// Restores the camera and compressed image paths and the HTTP cookie that
		// onSaveInstanceState stored.
		if (savedInstanceState != null) {
			cameraImagePath = savedInstanceState.getString("imagePathByCamera");
			compressedImagePath = savedInstanceState.getString("tempPath");

			String sessionID = savedInstanceState.getString("sessionID");
			if (!g(sessionID)) {
				xtom.frame.http.HttpUtil.cookie = sessionID;
			}
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		speechRecognizer = SpeechRecognizer.createRecognizer(this,
				recognizerInitListener);

		recognizerDialog = new RecognizerDialog(this,
				recognizerDialogInitListener);

		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		workVoiceButton.setOnClickListener(new VoiceButtonClickListener(this));
		configureSpeechRecognizer();

		progressDrawable = getResources().getDrawable(R.anim.progress);
		progressBar.setIndeterminateDrawable(progressDrawable);
		progressBar.setIndeterminate(true);
	}

	/**
	 * Back handling. A drawer that is moving swallows the press, and an open settings or reply
	 * drawer is closed first. Otherwise, unsent text is saved as a draft under reply_save plus the
	 * work id, which showWorkDetail restores. The activity then finishes, starting
	 * FirstPageActivity if ActivityRegistry finds none. Every path returns true.
	 */
	@Override
	protected boolean h() {
		if (infoDrawer != null) {
			boolean moving = infoDrawer.isMoving();
			boolean opened = infoDrawer.isOpened();
			if (moving) {
				return true;
			} else if (opened) {
				infoDrawer.close();
				return true;
			}
		}
		if (replyDrawer != null) {
			boolean w_moving = replyDrawer.isMoving();
			boolean w_opened = replyDrawer.isOpened();
			if (w_moving) {
				return true;
			} else if (w_opened) {
				replyDrawer.close();
				inputBottomLayout.setVisibility(View.GONE);
				j.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

				workTitleText.setFocusable(true);
				workTitleText.setFocusableInTouchMode(true);
				workTitleText.requestFocus();

				editLayout.setVisibility(View.VISIBLE);
				topView3Image.setVisibility(View.VISIBLE);

				if (lastReply != null) {
					replyDrawer.setVisibility(View.VISIBLE);
				}
				sendAddLayout.setVisibility(View.INVISIBLE);
				updateAddButtonVisibility(false, false);
				return true;
			}
		}

		String content = messageEdit.getText().toString();
		if (!g(content) && workDetail != null) {
			String save_key = "reply_save" + workDetail.getId();

			xtom.frame.util.PreferenceUtil.putString2(getApp(), save_key, content);
		}

		if (xtom.frame.ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(g_3, FirstPageActivity.class));
			finish();
		} else {
			finish();
			overridePendingTransition(R.anim.none,
					R.anim.slide_out_down);
		}
		return true;
	}

	/**
	 * Looks up the views this class keeps as fields. The drawers are looked up later, in the setup
	 * methods. k() registers listeners on these views, so i() has to run first.
	 */
	@Override
	protected void i() {
		titleLayout = findViewById(R.id.title_lay);
		workTitleText = (TextView) findViewById(R.id.work_title);

		workContentEdit = (NoteEdit) findViewById(R.id.work_content);
		workContentText = (NoteText) findViewById(R.id.work_content_txt);

		infoRelLayout = findViewById(R.id.inforel);
		ignoreImage = (ImageView) findViewById(R.id.work_ignore);

		titleLeftButton = (ImageButton) findViewById(R.id.button_title_left);
		finishButton = (ImageButton) findViewById(R.id.button_finish);
		deleteButton = (ImageButton) findViewById(R.id.button_delete);
		titleText = (TextView) findViewById(R.id.text_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		bottomReplayLayout = findViewById(R.id.bottom_replay_lay);

		transImage = findViewById(R.id.transimg);
		topView1 = findViewById(R.id.topview_1);
		topView2 = findViewById(R.id.topview_2);

		lastAvatarImage = (ImageView) findViewById(R.id.lastavatar);
		lastNameText = (TextView) findViewById(R.id.lastname);
		lastContentText = (TextView) findViewById(R.id.lastcontent);
		lastTimeText = (TextView) findViewById(R.id.lasttime);
		unreadNumberText = (TextView) findViewById(R.id.unread_number);
		colorAvatarLayout = findViewById(R.id.color_avatar);
		colorAvatarImage = (ImageView) findViewById(R.id.color_img);
		avatarNameText = (TextView) findViewById(R.id.avatar_name);

		inputBottomLayout = (LinearLayout) findViewById(R.id.input_bottom);

		editLayout = (LinearLayout) findViewById(R.id.editlay);

		emojiLayout = findViewById(R.id.biaoqinglay);

		manyiPublishView = findViewById(R.id.manyifabu);
		bumanPublishView = findViewById(R.id.bumanfabu);

		messageEdit = (PasteEditText) findViewById(R.id.et_sendmessage);

		contentLayout = findViewById(R.id.contentlay);

		recordPlayLayout = findViewById(R.id.recodeplay);
		recordAnimImage = (ImageView) findViewById(R.id.recode_ani);
		deleteRecordButton = (ImageButton) findViewById(R.id.del_btn);

		recordTimeText = (TextView) findViewById(R.id.rec_time);

		txButton = (ImageButton) findViewById(R.id.btn_tx);
		setModeVoiceButton = (ImageButton) findViewById(R.id.btn_set_mode_voice);
		setModeKeyboardButton = (ImageButton) findViewById(R.id.btn_set_mode_keyboard);

		locationButton = (ImageView) findViewById(R.id.btn_location);
		takePictureButton = (ImageView) findViewById(R.id.btn_take_picture);
		pictureButton = (ImageView) findViewById(R.id.btn_picture);

		moreLayout = findViewById(R.id.more);

		workSettingText = (TextView) findViewById(R.id.work_setting);
		exeUserNameText = (TextView) findViewById(R.id.exeusername);
		noticeTimerText = (TextView) findViewById(R.id.notice_timer);
		endTimerText = (TextView) findViewById(R.id.end_timer);

		workVoiceButton = (ImageButton) findViewById(R.id.work_voice);

		sendAddButton = (Button) findViewById(R.id.sendaddbtn);

		sendAddLayout = findViewById(R.id.send_add_lay);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		testText = (TextView) findViewById(R.id.testtxt);

		moreImage = (ImageView) findViewById(R.id.more_img);

		// 修改界面
		cancelAddButton = (Button) findViewById(R.id.canceladdbtn);

		chatVoiceDownImage = (ImageView) findViewById(R.id.chat_voice_down);

		topView3Image = (ImageView) findViewById(R.id.topview_3);

		manyiPublishText = (TextView) findViewById(R.id.manyitxtview);
		bumanPublishText = (TextView) findViewById(R.id.bumantxtview);
		replyHintText = (TextView) findViewById(R.id.replyhinttxt);

		acceptImage = (ImageView) findViewById(R.id.work_accept);
		setDownImage = (ImageView) findViewById(R.id.set_down_img);
	}

	/**
	 * Reads work_id as a string extra. When g reports true for it, the int form is used instead:
	 * an int extra of 42 gives "42", and a missing extra gives "0".
	 */
	@Override
	protected void j() {
		workId = i_2.getStringExtra("work_id");
		if (g(workId)) {
			workId = String.valueOf(i_2.getIntExtra("work_id", 0));
		}
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Registers this activity as the click listener for the composer, header and dialog views;
	 * workVoiceButton gets its own listener in onCreate.
	 */
	@Override
	protected void k() {
		titleText.setText(R.string.work_infoss);
		titleLeftButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		manyiPublishView.setOnClickListener(this);
		bumanPublishView.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		recordPlayLayout.setOnClickListener(this);
		recordAnimImage.setOnClickListener(this);
		deleteRecordButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		messageEdit.setOnClickListener(this);
		sendAddButton.setOnClickListener(this);
		cancelAddButton.setOnClickListener(this);
		chatVoiceDownImage.setOnClickListener(this);
		transImage.setOnClickListener(this);
		txButton.setOnClickListener(this);
		acceptImage.setOnClickListener(this);
	}

	/**
	 * Request id 195 with entry "2"; on success, a confirmation dialog dismisses itself after 2000
	 * ms.
	 */
	@Override
	public void sendRemind() {
		if (getUser() != null) {
			final String task_remindUrl = buildUrl("system_service.php?action=do_task_remind");
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("token", getUser().getToken());
			postData.put("task_id", workId);
			postData.put("entry", "2");

			xtom.frame.http.HttpRequest rt = new RemindRequest(this,
					195,
					task_remindUrl, postData);
			a(rt);
		}
	}

	/**
	 * is_receipt "1" accepts under id 201; ignoreWork posts to the same endpoint with "3" under id
	 * 202.
	 */
	@Override
	public void acceptWork() {
		if (getUser() != null) {
			final String receiptUrl = buildUrl("system_service.php?action=receipt_task");
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("token", getUser().getToken());
			postData.put("task_id", workId);
			postData.put("is_receipt", "1");

			xtom.frame.http.HttpRequest rt = new AcceptRequest(this,
					201, receiptUrl,
					postData);
			a(rt);
		}
	}

	/**
	 * Shows the more panel with location, camera and gallery, and hides the emoji and record
	 * panels and the keyboard.
	 */
	public void more(View v) {
		recordPlayLayout.setVisibility(View.GONE);
		emojiLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.VISIBLE);
		chatVoiceDownImage.setVisibility(View.GONE);
		messageEdit.setVisibility(View.VISIBLE);
		j.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}

	@Override
	protected boolean o() {
		return false;
	}

	/**
	 * Only RESULT_OK results are handled, and super is called only for them. Codes 1, 2 and 3 come
	 * from openImagePicker, openCamera and openLocationPicker. Location coordinates are stored as
	 * strings, with 0.0 used when an extra is missing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				handlePickedImage(data);
				break;
			case 2:
				sendCapturedImage();
				break;
			case 3:
				double latValue = data.getDoubleExtra("lat", 0.0);
				lng = String.valueOf(data.getDoubleExtra("lng", 0.0));
				lat = String.valueOf(latValue);
				locationName = data.getStringExtra("location");
				sendReplyWithLocation();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A fragment that does not implement ReplyListener makes the cast throw ClassCastException.
	 * The exception is swallowed, so any earlier replyCallback stays in place.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		try {
			replyCallback = (ReplyListener) fragment;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		progressDrawable = null;
		progressBar = null;
		dialog = null;
		super.onDestroy();
	}

	/**
	 * Leaving the screen stops an active recording (state 2 to 3) or an active playback (state 4
	 * to 3).
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (recordState == 2) {
			stopVoiceRecord();
		} else if (recordState == 4) {
			audioPlayer.c();
			recordState = 3;
		}
	}

	@Override
	public void ignoreWork() {
		if (getUser() != null) {
			final String post_receiptUrl = buildUrl("system_service.php?action=receipt_task");
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("token", getUser().getToken());
			postData.put("task_id", workId);
			postData.put("is_receipt", "3");

			xtom.frame.http.HttpRequest rt = new IgnoreRequest(this,
					202, post_receiptUrl,
					postData);
			a(rt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the two image paths only when set, and always saves the HTTP cookie, for onCreate to
	 * restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!g(cameraImagePath)) {
			outState.putString("imagePathByCamera", cameraImagePath);
		}
		if (!g(compressedImagePath)) {
			outState.putString("tempPath", compressedImagePath);
		}
		outState.putString("sessionID", xtom.frame.http.HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}

	/**
	 * When this screen removed chat messages, each stop broadcasts a message-change intent
	 * carrying the work id.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (messagesRemoved) {
			Intent mIntent = new Intent();
			mIntent.setAction("org.lanvavo.dingwork.work.msg.change");
			mIntent.putExtra("changedwork_id", workId);
			LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
		}
	}

	/**
	 * Applies a freshly loaded WorkDetail and derives the role flags. The poster (getPostId) gets
	 * the editable content, delete and person editing. The doer (getDoUserId) gets the summary
	 * labels and may finish while the status is "1". canEditTime needs either right and a status
	 * other than "9". A saved draft for this work is restored into the reply box.
	 */
	public void showWorkDetail() {
		if (getUser().getId().equals(workDetail.getPostId())) {
			isExecutor = true;
		} else {
			isExecutor = false;
		}
		workTitleText.setText(workDetail.getWorkContent());
		if (isExecutor) {
			fillWorkContent(workContentEdit);
		} else {
			workContentEdit.setVisibility(View.GONE);
			workContentText.setVisibility(View.VISIBLE);
			fillWorkContent(workContentText);
		}
		if (workDetail.getIgnore() == 1) {
			ignoreImage.setVisibility(View.VISIBLE);
		}

		// Status "9" shows the title grey and struck through.
		if ("9".equals(workDetail.getStatus())) {
			workTitleText.setTextColor(0xFFB0B0B0);
			workTitleText.getPaint().setStrikeThruText(true);
			workTitleText.getPaint().setAntiAlias(true);
		} else {
			workTitleText.getPaint().setStrikeThruText(false);
			workTitleText.setTextColor(0xFF1F242B);
		}

		if (getUser().getId().equals(workDetail.getDoUserId())) {
			isSender = true;
		} else {
			isSender = false;
		}

		if (isSender) {
			manyiPublishText.setText(R.string.shunlifabu);
			bumanPublishText.setText(R.string.kankefabu);
			manyiPublishText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.shunli, 0, 0);
			bumanPublishText.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.bushunli, 0, 0);

			replyHintText.setText(R.string.write_daily2);
		} else {
			manyiPublishText.setText(R.string.manyifabu);
			bumanPublishText.setText(R.string.bumanfabu);

			replyHintText.setText(R.string.replywork2);
		}

		if (!isExecutor) {
			workContentEdit.setFocusable(false);
			workContentEdit.setFocusableInTouchMode(false);
		}

		if (isSender && "1".equals(workDetail.getStatus())) {
			canFinish = true;
		}

		if (getUser().getId().equals(workDetail.getPostId())) {
			canDelete = true;
			canEditPerson = true;
		} else {
			canDelete = false;
			canEditPerson = false;
		}

		if (canFinish) {
			finishButton.setVisibility(View.VISIBLE);
		} else {
			finishButton.setVisibility(View.GONE);
		}

		if (canDelete) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		if (canFinish || canDelete) {
			if (!workDetail.getStatus()
					.equals("9")) {
				canEditTime = true;
			}
		}

		scrollHeight = scrollView.getHeight();
		f("--++ scrollheight =" + scrollHeight);

		if (workContentEdit.getVisibility() == View.VISIBLE) {
			workContentEdit.post(new ScrollEditRunnable(this));
		} else {
			workContentText.post(new ScrollTextRunnable(this));
		}

		// These listeners are added each time the method runs; the id 55 success handler calls it.
		workContentEdit.setOnFocusChangeListener(new ContentFocusListener(this));

		workContentEdit.addTextChangedListener(new ContentTextWatcher(this));

		// Accept status 2 shows the waiting badge, clickable only for the doer, which leads to
		// openAcceptDialog through onClick. Status 3 shows the ignored badge.
		if (workDetail.getAcceptStatus() == 2) {
			acceptImage.setImageResource(R.drawable.wait_accept);
			acceptImage.setVisibility(View.VISIBLE);
			if (isSender) {
				acceptImage.setClickable(true);
			} else {
				acceptImage.setClickable(false);
			}
		} else if (workDetail.getAcceptStatus() == 3) {
			acceptImage.setImageResource(R.drawable.work_ignored);
			acceptImage.setVisibility(View.VISIBLE);
			acceptImage.setClickable(false);
		} else {
			acceptImage.setVisibility(View.GONE);
		}

		String save_key = "reply_save" + workDetail.getId();
		String content = xtom.frame.util.PreferenceUtil.getString2(getApp(), save_key);
		if (!g(content)) {
			messageEdit.setText(content);
			messageEdit.setSelection(content.length());
		}
		updateAddButtonVisibility(false, false);
	}

	/**
	 * Cancel and confirm go to FinishCancelClickListener and FinishConfirmClickListener; touching
	 * outside dismisses the dialog.
	 */
	protected void showFinishDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定结束工作 ？");

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new FinishCancelClickListener(this));
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new FinishConfirmClickListener(this));
	}

	/**
	 * Switches the composer to text: the voice panel is hidden, the edit text is visible and
	 * focused, and the keyboard is toggled.
	 */
	public void setModeKeyboard(View v) {
		setModeVoiceButton.setVisibility(View.VISIBLE);
		setModeKeyboardButton.setVisibility(View.GONE);
		recordPlayLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		messageEdit.setVisibility(View.VISIBLE);
		messageEdit.setFocusable(true);
		messageEdit.setFocusableInTouchMode(true);
		messageEdit.requestFocus();
		chatVoiceDownImage.setVisibility(View.GONE);
		j.toggleSoftInputFromWindow(messageEdit.getWindowToken(), 0, 0);
	}

	/**
	 * Switches to voice: the record panel is shown, the keyboard hidden and the edit text made
	 * INVISIBLE. sendTypedReply checks that visibility to send audio instead of text.
	 */
	public void setModeVoice(View v) {
		setModeVoiceButton.setVisibility(View.GONE);
		setModeKeyboardButton.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		recordPlayLayout.setVisibility(View.VISIBLE);

		j.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		messageEdit.setVisibility(View.INVISIBLE);
		chatVoiceDownImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancel and confirm go to DeleteCancelClickListener and DeleteConfirmClickListener; touching
	 * outside dismisses the dialog.
	 */
	public void showDeleteDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定删除工作 ？");

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new DeleteCancelClickListener(this));
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new DeleteConfirmClickListener(this));
	}

	// 任务设置抽屉回调
	@Override
	public void onDrawerClosed() {
		// Restores the header texts hidden while the settings drawer was open. If the fragment
		// reports changes, it saves them to the server, the app settings and the ignore flag, then
		// clears the fragment's changed flag so the next close does not save again.
		f("onDrawerClosed  ------");
		if (exeUserNameText.getVisibility() == View.INVISIBLE) {
			exeUserNameText.setVisibility(View.VISIBLE);
		}
		if (noticeTimerText.getVisibility() == View.INVISIBLE) {
			noticeTimerText.setVisibility(View.VISIBLE);
		}
		if (endTimerText.getVisibility() == View.INVISIBLE) {
			endTimerText.setVisibility(View.VISIBLE);
		}
		if (workSettingText.getVisibility() == View.INVISIBLE) {
			workSettingText.setVisibility(View.VISIBLE);
		}
		// 判断任务设置状态是否发生变化
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"setFragment");
		if (fragment instanceof WorkInfoSetFragment) {
			WorkInfoSetFragment setFragment = (WorkInfoSetFragment) fragment;
			if (setFragment.isChanged()) {
				saveTaskSetting(setFragment.getRequestBundle());

				Bundle bundle = setFragment.getLocalBundle();
				getApp().saveWorkSetting(bundle, workId);

				getApp().refreshSettings();

				int ignoreType = setFragment
						.getIgnore();
				getApp().saveIgnore(workId, ignoreType);

				setFragment.setChanged(false);
			}
		}
		setDownImage.setImageResource(R.drawable.arrow_down);
	}

	@Override
	public void onDrawerOpened() {
		// Header texts become INVISIBLE rather than GONE, so onDrawerClosed and onScrollEnded can
		// bring back exactly the ones that were showing.
		f("onDrawerOpened  ------");
		if (exeUserNameText.getVisibility() == View.VISIBLE) {
			exeUserNameText.setVisibility(View.INVISIBLE);
		}
		if (noticeTimerText.getVisibility() == View.VISIBLE) {
			noticeTimerText.setVisibility(View.INVISIBLE);
		}
		if (endTimerText.getVisibility() == View.VISIBLE) {
			endTimerText.setVisibility(View.INVISIBLE);
		}
		if (workSettingText.getVisibility() == View.VISIBLE) {
			workSettingText.setVisibility(View.INVISIBLE);
		}
		setDownImage.setImageResource(R.drawable.arrow_up);
	}

	@Override
	public void onScrollStarted() {
		f("onScrollStarted  ------");
		// The drawer is brought to the front before it moves, so it draws over the header.
		infoDrawer.bringToFront();
		if (exeUserNameText.getVisibility() == View.VISIBLE) {
			exeUserNameText.setVisibility(View.INVISIBLE);
		}
		if (noticeTimerText.getVisibility() == View.VISIBLE) {
			noticeTimerText.setVisibility(View.INVISIBLE);
		}
		if (endTimerText.getVisibility() == View.VISIBLE) {
			endTimerText.setVisibility(View.INVISIBLE);
		}
		if (workSettingText.getVisibility() == View.VISIBLE) {
			workSettingText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onScrollEnded() {
		f("onScrollEnded  ------");
		// A scroll that ends with the drawer closed restores the header the way onDrawerClosed
		// does, but without saving settings.
		boolean isopened = infoDrawer.isOpened();
		if (!isopened) {
			if (exeUserNameText.getVisibility() == View.INVISIBLE) {
				exeUserNameText.setVisibility(View.VISIBLE);
			}
			if (noticeTimerText.getVisibility() == View.INVISIBLE) {
				noticeTimerText.setVisibility(View.VISIBLE);
			}
			if (endTimerText.getVisibility() == View.INVISIBLE) {
				endTimerText.setVisibility(View.VISIBLE);
			}
			if (workSettingText.getVisibility() == View.INVISIBLE) {
				workSettingText.setVisibility(View.VISIBLE);
			}
		}
		f("onScrollEnded  isopened =" + isopened);
	}

	/**
	 * Follows the same steps as a tap on transimg.
	 */
	@Override
	public void onReplyClose() {
		closeBottomDrawer();
	}

	/**
	 * Called once from onCreate, right after the recognizer is created. The parameters go to
	 * speechRecognizer only, not to recognizerDialog.
	 */
	public void configureSpeechRecognizer() {
		// 清空参数
		speechRecognizer.setParameter("params", null);
		// 设置听写引擎
		speechRecognizer.setParameter("engine_type", "cloud");
		// 设置返回结果格式
		speechRecognizer.setParameter("result_type", "json");
		// 设置语言 中文
		speechRecognizer.setParameter("language", "zh_cn");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理 4s
		speechRecognizer.setParameter("vad_bos", "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音 1s
		speechRecognizer.setParameter("vad_eos", "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		speechRecognizer.setParameter("asr_ptt", "1");
		// 设置音频保存路径
		speechRecognizer.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}

	public void editClick(View v) {

	}
}
