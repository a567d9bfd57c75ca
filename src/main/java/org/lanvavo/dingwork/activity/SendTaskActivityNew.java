/*
 * Screen for composing a work task from text, up to four pictures and one voice clip, which is
 * then handed to TaskSettingActivity to finish. Intent extras set the starting state: a new task,
 * a task for one person or a group, or editing existing work when mode is 1 or 2. The settings
 * screen returns people lists and times through request code 9. Unsent work can be kept as local
 * drafts, stored with LitePal as TaskDraftParam rows (state 1, keyed by local_create_time) and
 * shown in a slide-down list. Local broadcasts close the screen once a task is sent, the edited
 * work changes, or a draft save is requested elsewhere.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.photo.PhotosActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PictureAdapter2;
import org.lanvavo.dingwork.adapter.TaskDraftAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingwork.dialog.TwoLineWranDialog;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.TaskDraftExePeople;
import org.lanvavo.dingwork.entity.TaskDraftParam;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.util.AudioPlayerUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.util.UIUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;

import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * 发布工作
 */

public class SendTaskActivityNew extends BaseActivity implements View.OnClickListener {

	private static final String IMAGE_TYPE = ".jpg";

	private Button back, right;
	private ImageButton picbtn, voicebtn;

	private TextView title;
	private EditText contentedit;
	/**
	 * Person lists sent to the settings screen as "exeuserList" and "ccuserList" and replaced by
	 * what it returns; exeuserList is also rebuilt from a draft or from group members.
	 */
	private ArrayList<SimpleUser> exeuserList, ccuserList;

	// 日期相关
	private Calendar endcalendar, txcalendar;
	/**
	 * Set to the current moment in setListener; min_txcalendar is a clone, so the two values are
	 * separate Calendar objects.
	 */
	private Calendar min_endcalendar, min_txcalendar;
	/**
	 * Epoch milliseconds, where 0 means not set: initset builds a calendar only for values above
	 * 0, and saveTaskToDraft uses starttime == 0 to spot an untouched executor choice.
	 */
	private long endtime, starttime, txtime;

	private int sendindex;

	// 选取照片相关
	private View topView;
	private RecyclerView picRecyclerView;
	private PictureAdapter2 mAdapter;
	/**
	 * Paths of the attached pictures, in display order; PictureAdapter2 is built on this list, and
	 * the picture button plus the picker's maxselnum keep it at four or fewer.
	 */
	private ArrayList<String> mPics;
	/**
	 * Images of the work being edited or passed in as "upPics"; initset copies their URLs into
	 * mPics only while mPics is still empty.
	 */
	private ArrayList<UpImages> mcopyUpPics;

	// 语音相关
	private boolean isInput = false;
	private MediaPlayer mPlayer = null;
	/**
	 * voiceLength is a count of seconds held as a string and parsed with Integer.parseInt /
	 * Integer.valueOf, so it must stay numeric; "0" with an empty path is the no-clip state that
	 * del_voice restores.
	 */
	private String voiceLength="0",voiceFilePath = "";
	/**
	 * True while a clip is attached; showRecordLay refuses a second recording while it is set.
	 */
	private boolean isVoiceInput = false;
	private AnimationDrawable animationdrawable,audioanimationdrawable;
	private int record_sec = 60;
	private Button toggle_play;
	private ImageView audio_play_icon, audio_play_img;
	private View iv_voice_lay, delete_rec;
	private TextView audio_duration;
	private boolean isInserVoiceClick = false;
	/**
	 * Set while a remote voice file is being fetched so a second tap on play does not start
	 * another download.
	 */
	private boolean mloadrecode;
	private AudioController audioRecordUtil;
	private AudioRecorderView audiorecorderview;
	private AudioPlayerView audioplayerview;


	private DDPopupMenu mPopupMenu;

	private String contentstr;
	/**
	 * Becomes true on the first gotonext whose text differs from the stored work content and stays
	 * true afterwards.
	 */
	private boolean isContentChange;

	/**
	 * Set in initset when an end time or reminder time arrived with the intent.
	 */
	private boolean end_on, tx_on;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String entry;

	private AlertDialog dlg;

	/**
	 * Set when a broadcast closes the screen because a task was sent or the edited work changed.
	 */
	private boolean bhas_send;

	/**
	 * sendtogroup makes initset load the group's members as executors; sendtota makes getExras add
	 * one given user.
	 */
	private boolean sendtogroup, sendtota;
	private String workgroup_id;
	private Group group_info;

	/**
	 * Request codes handled in onActivityResult, next to the literal 100 (picture picker) and 9
	 * (settings screen).
	 */
	final int ALBUM_RESULT = 1;
	final int CAMERA_RESULT = 2;

	/**
	 * Camera output path, kept in the saved state so camera() can still find it after the activity
	 * is recreated.
	 */
	private String imagePathByCamera;
	/**
	 * Path of the last picture added, either the picked file or its scaled copy; saved with the
	 * instance state.
	 */
	private String tempPath;

	private boolean from_widget;

	private int chat_type;
	private String chat_targetId;

	private String cc_ids;

	/**
	 * Tap detection on the scroll view: the touch-down point is kept, and moving more than 10 px
	 * on either axis turns the gesture into a drag.
	 */
	private boolean isEventMove = false;// 是否是滑动事件
	private int scrollStartTouchX = 0;
	private int scrollStartTouchY = 0;

	/**
	 * Same value as the literal case 100 in onActivityResult.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;

	private AudioPlayerUtil playerUtil;

	private View bottom_layout;

	/**
	 * Whether the draft list is open; the rlShowDraftList click flips it and a tap on the dim
	 * container clears it.
	 */
	boolean isShowDraft = false;

	/**
	 * Same value as the literal 9 used in gotonext and onActivityResult.
	 */
	private final int CODE_START_TASK_SETTING = 9;

	private ImageView ivIconDraft;
	private ImageView ivArrowDraft;
	private TextView tvDraftNum;
	private RelativeLayout rlDraftContainer;
	private RelativeLayout rlDraftContainer1;
	private RelativeLayout rlDraftContainer2;
	private TextView tvDraftEmpty;
	private RecyclerView rcyTaskDraft;
	/**
	 * Current user's drafts in reverse query order, shared with TaskDraftAdapter.
	 */
	private List<TaskDraftParam> draftLists;

	private RelativeLayout rlShowDraftList;


	private LocalBroadcastManager broadcastManager;
	//创建一个BroadcastReceiver类型的实例mReceiver，广播接受者为mReceiver
	private BroadcastReceiver mReceiver;
	//声明广播中要监听的事件类型
	private IntentFilter mFilter;

	TaskDraftAdapter taskDraftAdapter;

	/**
	 * Code after super.onCreate uses contentedit and entry, so it depends on the view lookups and
	 * extras reading having run during the base onCreate. It restores interrupted state, applies
	 * initset, registers the broadcast receiver, loads drafts and reports the entry point to
	 * analytics.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base setup can find the views.
		setContentView(R.layout.activity_sendtask_1);
		super.onCreate(savedInstanceState);
		// An early return skips the receiver registration, which leaves mReceiver null; onDestroy
		// checks that before unregistering.
		if (checkLoginStatus())
			return;
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			contentstr = savedInstanceState.getString("contentstr");
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
			if (!isNull(contentstr)) {
				contentedit.setText(contentstr);
			}
			mPics = savedInstanceState.getStringArrayList("mPics");
			if (mPics != null && mPics.size() > 0) {
				// With mAdapter still null this call builds the adapter; initset then skips its
				// own picture setup because mPics is no longer empty.
				fill_piclist(true,mPics.size()-1);
			}
			String sessionID = savedInstanceState.getString("sessionID");
			// Restores the HTTP session cookie that onSaveInstanceState stored.
			if (!isNull(sessionID))
				HttpUtil.cookie = sessionID;
			ccuserList = savedInstanceState.getParcelableArrayList("ccuserList");
		}
		// Runs after the restore, so a restored contentstr is written into the editor again with
		// the cursor at its end.
		initset();
		if (savedInstanceState != null)
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		//获取广播实例
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		//new一个intentfilter的实例
		mFilter = new IntentFilter("org.lanvavo.dingwork.newworksend");
		// All four actions go to handleEvent.
		mFilter.addAction("org.lanvavo.dingwork.work.change");
		mFilter.addAction("org.lanvavo.dingwork.changedworks");
		mFilter.addAction("org.lanvavo.dingwork.save.task.to.draft");
		//创建BroadcastReceiver的实例
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager.registerReceiver(mReceiver,mFilter);

		getDraftDatas();

		// getExras turns a missing entry into "1", so such launches count as today_page; codes not
		// listed here send no event.
		if ("1".equals(entry)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "today_page");
			MobclickAgent.onEvent(this, "task", map);
		} else if ("10".equals(entry)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "today_apps");
			MobclickAgent.onEvent(this, "task", map);
		} else if ("5".equals(entry)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "workgroup_homepage");
			MobclickAgent.onEvent(this, "task", map);
		} else if ("3".equals(entry)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "user_page");
			MobclickAgent.onEvent(this, "task", map);
		} else if ("8".equals(entry)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "workgroup_chat");
			MobclickAgent.onEvent(this, "task", map);
		} else if ("7".equals(entry)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "user_chat");
			MobclickAgent.onEvent(this, "task", map);
		}
	}

	//获取任务草稿内容
	private void getDraftDatas(){
		// Loads with eager loading (true) so each draft's pictures and executor rows come with it;
		// the list is reversed so the last row found is shown first.
		draftLists = LitePal.where("myuid = ? and state = ?",getCurrentUser().getId(),"1").find(TaskDraftParam.class, true);

		if(draftLists != null && draftLists.size() > 0){
			Collections.reverse(draftLists);
			tvDraftNum.setText(draftLists.size() + "条");
			tvDraftEmpty.setVisibility(View.GONE);
			rcyTaskDraft.setVisibility(View.VISIBLE);
		}else{
			tvDraftNum.setText("0条");
			rcyTaskDraft.setVisibility(View.GONE);
			tvDraftEmpty.setVisibility(View.VISIBLE);
		}

		// The adapter and its click handlers are built once; later calls, such as each time the
		// list is opened, only hand it the new list.
		if(taskDraftAdapter == null){
			LinearLayoutManager manager1 = new LinearLayoutManager(this);
			manager1.setOrientation(LinearLayoutManager.VERTICAL);
			rcyTaskDraft.setLayoutManager(manager1);

			taskDraftAdapter = new TaskDraftAdapter(SendTaskActivityNew.this, draftLists,-1);
			taskDraftAdapter.setOnMyClickListener(new TaskDraftAdapter.OnMyClickListener() {
				@Override
				public void clickDeleteListener(int position, TaskDraftParam taskDraftParam) {
					CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(mContext, " ");
					cloudDiskWarnDialog.setContent("确定删除该任务吗？");
					cloudDiskWarnDialog.setCancelText("取消");
					cloudDiskWarnDialog.setConfirmText("删除");
					cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
						@Override
						public void dialogClickConfirmListener() {
							// local_create_time acts as the draft key; every row with that
							// millisecond value is deleted, and then the list entry at the clicked
							// position is removed.
							LitePal.deleteAll(TaskDraftParam.class, "local_create_time = ?", String.valueOf(taskDraftParam.getLocal_create_time()));
							draftLists.remove(position);
							ToastUtil.showToast(mContext,"删除成功");
							tvDraftNum.setText(draftLists.size()+"条");
							// When the last draft is gone the empty-state text replaces the list
							// instead of a refresh.
							if(draftLists.size() > 0){
								taskDraftAdapter.notifyDataSetChanged();
								tvDraftEmpty.setVisibility(View.GONE);
								rcyTaskDraft.setVisibility(View.VISIBLE);
							}else{
								tvDraftEmpty.setVisibility(View.VISIBLE);
								rcyTaskDraft.setVisibility(View.GONE);

							}
						}

						@Override
						public void dialogClickCloseListener() {}
					});

				}

				@Override
				public void clickPublishListener(int position, TaskDraftParam taskDraftParam) {
					// With nothing being edited the draft is loaded at once; otherwise the user
					// confirms and the current work is saved as a draft first.
					if(!isHaveContent()){
						hideDraftRl();
						useDraftContent(taskDraftParam);
					}else{
						TwoLineWranDialog cheduledWarnDialog = new TwoLineWranDialog(mContext, " ");
						cheduledWarnDialog.setTitle("正在编辑新的任务，确定更换为该任务吗", 3);
						cheduledWarnDialog.setTitlePadding(UIUtils.dip2Px(30), UIUtils.dip2Px(27), UIUtils.dip2Px(30), 0);
						cheduledWarnDialog.setContent("更换后，当前正在编辑的任务将自动保存为草稿", 3);
						cheduledWarnDialog.setContentColor(R.color.gray88);
						cheduledWarnDialog.setContentSize(12);
						cheduledWarnDialog.setCancelText("取消");
						cheduledWarnDialog.setConfirmText("更换任务");
						cheduledWarnDialog.setOnDialogClickListener(new TwoLineWranDialog.OnDialogClickListener() {
							@Override
							public void dialogClickConfirmListener() {
								// Saving must come before useDraftContent, which overwrites the
								// text, pictures, voice and people that saveTaskToDraft reads;
								// contentstr was refreshed by isHaveContent just before.
								saveTaskToDraft();
								hideDraftRl();
								useDraftContent(taskDraftParam);
							}

							@Override
							public void dialogClickCloseListener() {}
						});
					}

				}

				@Override
				public void clickItemListener(int position, TaskDraftParam taskDraftParam) {

				}
			});
			rcyTaskDraft.setAdapter(taskDraftAdapter);
		}else{
			taskDraftAdapter.setDatas(draftLists,-1);
		}
	}

	/**
	 * local_create_time of the draft now loaded, 0 when none; saveTaskToDraft deletes that row
	 * before writing a new one, and gotonext passes it to the settings screen.
	 */
	private long useDraftTime;
	/**
	 * Replaces the whole editor state with a draft: text, pictures, voice clip, executors and
	 * start/end times. Reminder time and cc list are left as they were.
	 */
	private void useDraftContent(TaskDraftParam taskDraftParam){
		useDraftTime = taskDraftParam.getLocal_create_time();
		contentedit.setText(taskDraftParam.getContent());
		contentedit.setSelection(taskDraftParam.getContent().length());
		// The existing list is cleared and refilled, not replaced, so PictureAdapter2 keeps the
		// same list object; fill_piclist2 then redraws it in full.
		if(mPics == null){
			mPics = new ArrayList<>();
		}else{
			mPics.clear();
		}
		if(taskDraftParam.getPics().size() > 0){
			ArrayList<String> taskDraftParamPics = taskDraftParam.getPics();
			for (int i = 0; i < taskDraftParamPics.size();i++){
				mPics.add(taskDraftParamPics.get(i));
			}
		}
		fill_piclist2();

		// The clip row is hidden and the one-clip flag cleared first; showVoiceLay(true) sets the
		// flag again only when the draft has a voice path.
		showVoiceLay(false);
		isVoiceInput = false;
		voiceFilePath = taskDraftParam.getVoicePath();
		voiceLength = taskDraftParam.getVoiceLength();
		if(!TextUtils.isEmpty(voiceFilePath)){
			showVoiceLay(true);
		}


		if(exeuserList == null){
			exeuserList = new ArrayList<>();
		}else{
			exeuserList.clear();
		}
		if(taskDraftParam.getExe_peoples().size() > 0){
			for (int i = 0; i < taskDraftParam.getExe_peoples().size(); i ++){
				TaskDraftExePeople taskDraftExePeople = taskDraftParam.getExe_peoples().get(i);
				SimpleUser simpleUser = new SimpleUser(taskDraftExePeople.getClient_id(),taskDraftExePeople.getNickname(),
						taskDraftExePeople.getAvatar(),taskDraftExePeople.isgroup(),taskDraftExePeople.getWorkgroup_id());
				exeuserList.add(simpleUser);
			}
		}else{
			SimpleUser simpleUser = new SimpleUser(getCurrentUser().getId(),getCurrentUser().getNickname(),
					getCurrentUser().getAvatar(),false,0);
			exeuserList.add(simpleUser);
		}

		starttime = taskDraftParam.getStartTime();
		endtime = taskDraftParam.getEndTime();


		showInputMethod();
	}

	private void showInputMethod(){
		mInputMethodManager.showSoftInput(contentedit, 0);
	}

	/**
	 * A newly sent task closes the screen. A work change closes it only when its work_id matches
	 * the work being edited. A draft-save request closes it without marking it as sent.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.newworksend".equals(action)) {
			bhas_send = true;
			finish();
		} else if ("org.lanvavo.dingwork.work.change".equals(action) || "org.lanvavo.dingwork.changedworks".equals(action)) {
			String work_id = intent.getStringExtra("work_id");
			if (!isNull(work_id) && work_detail != null) {
				if (work_id.equals(work_detail.getId())) {
					bhas_send = true;
					finish();
				}
			}
		} else if ("org.lanvavo.dingwork.save.task.to.draft".equals(action)){
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if (!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}
		contentstr = contentedit.getText().toString();
		outState.putString("contentstr", contentstr);
		if (mPics != null && mPics.size() > 0) {
			outState.putStringArrayList("mPics", mPics);
		}
		if (ccuserList != null && ccuserList.size() > 0) {
			outState.putParcelableArrayList("ccuserList", ccuserList);
		}
		outState.putString("sessionID", HttpUtil.cookie);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets up executors, text, existing audio, pictures and time calendars from the fields that
	 * getExras and the restore filled.
	 */
	private void initset() {
		if (sendtogroup) {
			String myuid = getCurrentUser().getId();
			AllUserDBClient service = AllUserDBClient.get(mappContext, myuid);
			exeuserList = service.getGroupUers_s(myuid, workgroup_id);
			// For a group with more than one member the current user is dropped: members [A, me,
			// B] stop at index 1 and become [A, B]; a group holding only the user keeps them.
			if (exeuserList!=null && exeuserList.size()>1) { //如果是任务群，默认把自己排除掉
				boolean bhas_me = false;
				int idx = 0;
				for (SimpleUser user : exeuserList) {
					if (user.getClient_id().equals(myuid)) {
						bhas_me = true;
						break;
					}
					idx++;
				}
				if (bhas_me)
					exeuserList.remove(idx);
			}
		}
		
		if (!isNull(contentstr)) {
			contentedit.setText(contentstr);
			contentedit.setSelection(contentstr.length());
		}
		if (work_detail != null) {
			String maudio = work_detail.getAudio();
			String mduration = work_detail.getDuration();
			if (!isNull(maudio)) {
				// Existing audio is kept only as a remote URL; voiceFilePath stays empty, so the
				// play button first downloads it through recode_down.
				voiceFileWebPath = maudio;
				voiceLength = mduration;
				showVoiceLay(true);
			}

		}
		// Builds the picture adapter when the restore did not; fill_piclist with mAdapter null
		// ignores its arguments and creates it.
		if (mPics == null || mPics.size() == 0) {// 初始化的图片处理
			if (mPics == null)
				mPics = new ArrayList<String>();// 防止空指针
			if (mcopyUpPics != null && mcopyUpPics.size() > 0) {
				for (UpImages item : mcopyUpPics) {
					mPics.add(item.getimgurl());
				}
			}
			fill_piclist(true,0);
		}

		if (endtime > 0) {
			endcalendar = Calendar.getInstance();
			endcalendar.setTimeInMillis(endtime);
			end_on = true;
		}
		if (txtime > 0) {
			txcalendar = Calendar.getInstance();
			txcalendar.setTimeInMillis(txtime);
			tx_on = true;
		}

	}

	@Override
	protected void onPause() {
		if (audioplayerview.getVisibility() == View.VISIBLE) {
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(this);
			}

			audioRecordUtil.stopPlayback();

			audioplayerview.setVisibility(View.GONE);
		}
		if (audiorecorderview.getVisibility() == View.VISIBLE) {
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(this);
			}

			audioRecordUtil.stopRecording();

			audiorecorderview.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		}
		if(playerUtil != null){
			if(playerUtil.stopall()) return true;
		}
		checkToSaveDraft();
		return true;
	}

	private void checkfinish() {
		// Started from a widget with no FirstPageActivity registered, the home screen is launched
		// so closing this screen does not leave the user with nothing.
		if (from_widget) {
			Activity activity = ActivityRegistry.findActivity(FirstPageActivity.class);// 发布完跳转
			if (activity == null) {
				startActivity(new Intent(this, FirstPageActivity.class));
				this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		}

		// RESULT_OK is set only when dlg is non-null; otherwise the screen closes with whatever
		// result was set before.
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
			setResult(Activity.RESULT_OK, mIntent);
		}
		finish();
	}

	private void checkToSaveDraft(){
		// Asks to save only when isHaveContent finds text, pictures or a voice clip; "不保存" closes
		// straight away.
		if(isHaveContent()){
			CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(mContext,"");
			cloudDiskWarnDialog.setContent("任务还未发布，\n是否保存至草稿箱？");
			cloudDiskWarnDialog.setCancelText("不保存");
			cloudDiskWarnDialog.setConfirmText("保存");
			cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
				@Override
				public void dialogClickCloseListener() {
					checkfinish();
				}

				@Override
				public void dialogClickConfirmListener() {
					saveTaskToDraft();
					ToastUtil.showToast(mContext,"保存成功");
					// After saving, the close is posted 500 ms later on contentedit rather than
					// run at once.
					contentedit.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkfinish();
						}
					},500);

				}
			});
		}else{
			checkfinish();
		}


	}

	/**
	 * Refreshes contentstr as a side effect, which saveTaskToDraft relies on. Any text counts as
	 * content; with empty text, pictures count, and so does a voice path unless its length is "0".
	 */
	private boolean isHaveContent(){
		contentstr = contentedit.getText().toString();
		//是否有已编辑的内容
		if(TextUtils.isEmpty(contentstr)){
			if(mPics != null && mPics.size() > 0){
				return true;
			}
			if(!TextUtils.isEmpty(voiceFilePath) && !"0".equals(voiceLength)){
				return true;
			}
			return false;
		}else{
			return true;
		}
	}

	private void saveTaskToDraft(){
		// Loading a draft and saving again replaces that draft: the old row is deleted and the new
		// one gets the current time as its key.
		if(useDraftTime != 0){
			LitePal.deleteAll(TaskDraftParam.class, "local_create_time = ?", String.valueOf(useDraftTime));
		}

		TaskDraftParam taskDraftParam = new TaskDraftParam();
		taskDraftParam.setLocal_create_time(System.currentTimeMillis());
		taskDraftParam.setContent(contentstr);
		taskDraftParam.setMyuid(getCurrentUser().getId());

		//如果选取的执行人数据为空或者选取的数据仅为自己，不做保存
		if(exeuserList != null && exeuserList.size() > 0){
			// A list holding only the current user with no start time is the default state, so no
			// executors are stored; a start time, even with only the user, keeps them.
			if(exeuserList.size() == 1 && exeuserList.get(0).getClient_id().equals(getCurrentUser().getId())
					&& starttime == 0){
				//执行人没有选择，不做保存
			}else{
				ArrayList<TaskDraftExePeople> arrayList = taskDraftParam.getExe_peoples();
				for (int i = 0; i < exeuserList.size(); i ++){
					SimpleUser simpleUser = exeuserList.get(i);
					TaskDraftExePeople exePeople = new TaskDraftExePeople(simpleUser.getClient_id(),simpleUser.getNickname(),simpleUser.getAvatar(),
							simpleUser.getisgroup(),simpleUser.getworkgroup_id());
					// Each executor row is saved before being added, so LitePal can link it when
					// the parent is saved.
					exePeople.save();//这个保存不能漏掉
					arrayList.add(exePeople);
				}
				taskDraftParam.setExe_peoples(arrayList);
			}
		}


		if(mPics != null && mPics.size() > 0){
			taskDraftParam.setPics(mPics);
		}
		taskDraftParam.setVoicePath(voiceFilePath);
		taskDraftParam.setVoiceLength(voiceLength);
		// State 1 is the value getDraftDatas filters on, so the row appears in the draft list.
		taskDraftParam.setState(1);
		taskDraftParam.setStartTime(starttime);
		taskDraftParam.setEndTime(endtime);

		taskDraftParam.save();

	}

	@Override
	protected void onDestroy() {
		dlg = null;
		if (mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
		if(playerUtil != null){
			playerUtil.destroyService();
		}
		super.onDestroy();
	}

	/**
	 * The base class's HTTP callbacks stay empty; the only network fetch here, the voice download,
	 * reports through its own callback.
	 */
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

	@Override
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		topView =  findViewById(R.id.topview);
		// 输入框
		contentedit = (EditText) findViewById(R.id.contentedit);
		bottom_layout=findViewById(R.id.bottom_layout);
		picbtn = (ImageButton) findViewById(R.id.picbtn);
		picRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		voicebtn = (ImageButton) findViewById(R.id.voicebtn);
		iv_voice_lay = findViewById(R.id.iv_voice_lay);
		toggle_play = (Button) findViewById(R.id.toggle_play);
		audio_play_icon = (ImageView) findViewById(R.id.audio_play_icon);
		audio_play_img = (ImageView) findViewById(R.id.audio_play_img);
		audio_duration = (TextView) findViewById(R.id.audio_duration);
		delete_rec = findViewById(R.id.delete_rec);
		audiorecorderview = (AudioRecorderView) findViewById(R.id.audiorecorderview);
		audioplayerview = (AudioPlayerView) findViewById(R.id.audioplayerview);
		final LinearLayout rootLayout = (LinearLayout)findViewById(R.id.write_lay);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { //输入框有了变化的时候
			@Override
			public void onGlobalLayout() {
				// The keyboard counts as shown when the root view exceeds this layout by more than
				// a quarter of its height: root 2000 px and layout 1400 px gives 600 > 500, so
				// onKeyboardUp runs.
				int heightDiff = rootLayout.getRootView().getHeight()-rootLayout.getHeight();
				int contentViewTop= (int) (rootLayout.getRootView().getHeight()*0.25F);
				if( heightDiff <= contentViewTop){
					onKeyboardDown();
				}else{
					onKeyboardUp();
				}
			}
		});

		rlShowDraftList = (RelativeLayout) findViewById(R.id.rlShowDraftList);
		ivIconDraft = (ImageView) findViewById(R.id.ivIconDraft);
		ivArrowDraft = (ImageView) findViewById(R.id.ivArrowDraft);
		tvDraftNum = (TextView) findViewById(R.id.tvDraftNum);
		rlDraftContainer = (RelativeLayout) findViewById(R.id.rlDraftContainer);
		rlDraftContainer1 = (RelativeLayout) findViewById(R.id.rlDraftContainer1);
		rlDraftContainer2 = (RelativeLayout) findViewById(R.id.rlDraftContainer2);
		tvDraftEmpty = (TextView) findViewById(R.id.tvDraftEmpty);
		rcyTaskDraft = (RecyclerView) findViewById(R.id.rcyTaskDraft);

		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)rlDraftContainer2.getLayoutParams();
		// The panel height is fixed once to getDraftListMaxHeight; the slide animations move it by
		// the same distance so it starts and ends just off the top.
		rlParams.height = getDraftListMaxHeight();
		rlDraftContainer2.setLayoutParams(rlParams);
	}

	private int getDraftListMaxHeight(){
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Divides before multiplying, so the result rounds down to whole hundredths: 1920 px gives
		// 19 * 56 = 1064 rather than 1075.
		return (screenHeight / 100) * 56;
	}

	@Override
	protected void getExras() {
		entry = mIntent.getStringExtra("entry");
		int mode1 = mIntent.getIntExtra("mode", mode);
		this.mode = mode1;
		if(mode1 == 1 || mode1 == 2) {
			work_detail = mIntent.getParcelableExtra("work_detail");
			contentstr = work_detail.getContent();
			mcopyUpPics = work_detail.getimages_list();
			ArrayList<Ccpersion> ccpersions = mIntent.getParcelableArrayListExtra("ccpersions");
			work_detail.setcc_arr(ccpersions);
		}else{
			exeuserList = mIntent.getParcelableArrayListExtra("exeuserList");
			ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
			contentstr = mIntent.getStringExtra("contentstr");
			mcopyUpPics=mIntent.getParcelableArrayListExtra("upPics");
			endtime = mIntent.getLongExtra("endtime", 0);
			txtime = mIntent.getLongExtra("txtime", 0);
			sendtogroup = mIntent.getBooleanExtra("sendtogroup", false);
			group_info = mIntent.getParcelableExtra("sendgroupinfo");
			start_time = mIntent.getStringExtra("startday");
			// Only the first ten characters of "startday" are kept, for example a 19-character
			// value becomes its first 10.
			if(start_time != null && start_time.length() > 10) start_time = start_time.substring(0, 10);
			if (sendtogroup) {
				// Group id comes from the group object when present, otherwise from "groupid".
				if (group_info != null) {
					workgroup_id = group_info.getGroup_id();
				} else {
					workgroup_id = mIntent.getStringExtra("groupid");
				}
			}
			sendtota = mIntent.getBooleanExtra("sendtota", false);
			if (sendtota) {// 发任务给某人
				String uid = mIntent.getStringExtra("sendtouserid");
				String uavatar = mIntent.getStringExtra("sendtouseravatar");
				String uname = mIntent.getStringExtra("sendtousername");
				if (exeuserList == null)
					exeuserList = new ArrayList<SimpleUser>();

				// The given user is added after any executors already passed in.
				SimpleUser mSimpleUser = new SimpleUser(uid, uname, uavatar, false,0) ;
				exeuserList.add(mSimpleUser);
			}
		}
		if (isNull(entry)) {
			entry = "1";
		}
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		// A group with no chat type given becomes chat type 2 aimed at that group, which gotonext
		// forwards.
		if (group_info != null && chat_type == 0) {
			chat_type = 2;
			chat_targetId = group_info.getGroup_id();
		}
		from_widget = mIntent.getBooleanExtra("from_widget", false);
	}



	@Override
	protected void setListener() {
		title.setText("发布工作");
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right.setText("下一步");
		picbtn.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		min_endcalendar = Calendar.getInstance();
		min_txcalendar = (Calendar) min_endcalendar.clone();

		toggle_play.setOnClickListener(this);// 音频
		delete_rec.setOnClickListener(this);

		rlShowDraftList.setOnClickListener(this);
		rlDraftContainer.setOnClickListener(this);

		ScrollView scrollViewLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
		// Returning false lets the ScrollView keep scrolling; the listener only watches for a tap,
		// which opens the bottom bar and keyboard.
		scrollViewLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isEventMove = false;
						scrollStartTouchX = (int) event.getRawX();
						scrollStartTouchY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						int offsetX = Math.abs((int) event.getRawX() - scrollStartTouchX);
						int offsetY = Math.abs((int) event.getRawY() - scrollStartTouchY);
						if (offsetX > 10 || offsetY > 10) { // 已经滑动
							isEventMove = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (!isEventMove) { // 认为是点击
							doWithScrollViewClick();
						}
						break;
				}
				return false;
			}
		});
	}

	/**
	 * The tag holds the picture path; the first equal entry is removed, so with duplicate paths
	 * only the earliest goes. images_change is set even when no entry matched.
	 */
	private View.OnClickListener delpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean bhas = false;
			int idx = 0;
			String imginfo = (String) v.getTag();
			for (String item : mPics) {
				if (item.equals(imginfo)) {
					bhas = true;
					break;
				}
				idx++;
			}
			if (bhas) {
				mPics.remove(idx);
				fill_piclist(false,idx);
			}
			images_change = true;
		}
	};

	/**
	 * The caller must have changed mPics already: position is where an item was inserted or
	 * removed. The first call builds a four-column grid adapter and ignores both arguments.
	 */
	private void fill_piclist(boolean isAdd, int position) {
		if (mPics==null || mPics.size() == 0) {
			picRecyclerView.setVisibility(View.GONE);
		}else {
			picRecyclerView.setVisibility(View.VISIBLE);
		}

		if (mAdapter == null) {
			mAdapter = new PictureAdapter2(this, mPics);
			mAdapter.setOnItemDelLitener(delpiclistener);// 删除
			mAdapter.setOnItemDelLitener2(showpiclistener);// 查看
			picRecyclerView.setLayoutManager(new GridLayoutManager(SendTaskActivityNew.this, 4));
			picRecyclerView.setAdapter(mAdapter);
			picRecyclerView.setItemAnimator(new DefaultItemAnimator());  //添加默认的动画效果
		} else {
			if (isAdd) { // 插入
				mAdapter.notifyItemInserted(position);
				picRecyclerView.smoothScrollToPosition(position);
			} else {
				mAdapter.notifyItemRemoved(position);
			}
		}
	}

	/**
	 * Used when mPics was replaced wholesale, as when loading a draft, where single-item notices
	 * would not match.
	 */
	private void fill_piclist2() {
		if (mPics==null || mPics.size() == 0) {
			picRecyclerView.setVisibility(View.GONE);
		} else {
			picRecyclerView.setVisibility(View.VISIBLE);
		}

		if (mAdapter == null) {
			mAdapter = new PictureAdapter2(this, mPics);
			mAdapter.setOnItemDelLitener(delpiclistener);// 删除
			mAdapter.setOnItemDelLitener2(showpiclistener);// 查看
			picRecyclerView.setLayoutManager(new GridLayoutManager(SendTaskActivityNew.this, 4));
			picRecyclerView.setAdapter(mAdapter);
			picRecyclerView.setItemAnimator(new DefaultItemAnimator());  //添加默认的动画效果
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_right:
				hideInputMethod();
				gotonext();
				break;
			case R.id.helpimg:
				Intent intent = new Intent(mappContext, ShouceActivity.class);
				intent.putExtra("type", 12);
				startActivity(intent);
				break;
			case R.id.button_title_left:
				checkToSaveDraft();
				break;
			case R.id.picbtn:
				hideInputMethod();
				if (mPics != null &&mPics.size()>=4) {
					ToastUtil.showToast(mappContext, "只能添加4张图片!");
					return;
				}
				showPopupMenu();
				break;
			case R.id.voicebtn:
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
							101);
				} else {
					showRecordLay(true);
				}
				break;
			case R.id.delete_rec:
				del_voice();
				break;
			case R.id.record_ok:
				record_ok();
				break;
			case R.id.rlDraftContainer:
				hideDraftRl();
				isShowDraft = false;
				break;
			case R.id.rlShowDraftList:
				if(isShowDraft){
					hideDraftRl();
					isShowDraft = false;
				}else{
					showDraftRl();
					isShowDraft = true;
				}
				break;
			// 播放
			case R.id.toggle_play:
				// With no local file the clip is still remote from the edited work, so it is
				// downloaded first; recode_down starts playback once it is saved.
				setAudioPlayImg("play");
				if (isNull(voiceFilePath)) {
					recode_down(voiceFileWebPath);
				} else {
					onAudioImageSpanClick();
				}
				break;
		}
	}

	/**
	 * Reloads drafts each time the list opens so saves and deletes since the last opening appear.
	 * The panel then slides down from its full height above to 0 while the dim container fades in.
	 */
	private void showDraftRl(){
		hideInputMethod();
		getDraftDatas();
		ivArrowDraft.setImageResource(R.drawable.icon_arrow_up_task_draft);
		rlDraftContainer.setVisibility(View.VISIBLE);
		showDraftRl1();
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlDraftContainer2,"translationY",-getDraftListMaxHeight(),0);
		objectAnimator.setDuration(300).start();
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				//下拉草稿展开
				rlDraftContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showDraftRl1(){
		ObjectAnimator.ofFloat(rlDraftContainer,"alpha",0f,1f).setDuration(300).start();
	}

	/**
	 * Slides the panel back up and hides the container only when the animation ends; callers
	 * update isShowDraft themselves.
	 */
	private void hideDraftRl(){
		ivArrowDraft.setImageResource(R.drawable.icon_arrow_down_task_draft);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlDraftContainer2,"translationY",0,-getDraftListMaxHeight());
		objectAnimator.setDuration(300).start();
		//上滑草稿动画
		objectAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				//上滑草稿结束
				rlDraftContainer.setVisibility(View.GONE);
			}
		});
	}

	private void hideInputMethod() {
		View v = getWindow().peekDecorView();
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 101 is the microphone request from the voice button; a grant starts recording right
		// away.
		if (requestCode == 101) {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showRecordLay(true);
			} else {
				ToastUtil.showLongToast(mappContext, "录音失败，请检查录音权限");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Any result other than OK, such as backing out of the settings screen, leaves the current
		// state alone.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 100:
				// The picker returns content or file Uris plus whether originals were requested;
				// unscaled files are used only in that case.
				boolean isOriginal = data.getBooleanExtra("sendOrigin", false);// 是否是原图
				List<Uri> imgurl_list = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
				dealImages(imgurl_list, isOriginal);

				break;
			case CAMERA_RESULT:
				camera();
				break;
			case ALBUM_RESULT:
				album(data);
				break;
			case 9:
				// The settings screen's lists and times replace the current ones; a missing list
				// comes back as null.
				exeuserList = data.getParcelableArrayListExtra("exeuserList");
				ccuserList = data.getParcelableArrayListExtra("ccuserList");
				starttime = data.getLongExtra("starttime", 0);
				endtime = data.getLongExtra("endtime", 0);

				break;
		}
	}

	private void showPopupMenu() {
		Intent intent = new Intent(mappContext, PhotosActivity.class);
		// Asks the picker for only the free slots: with one picture attached, maxselnum is 3.
		int selectnum = 4 - (mPics != null?mPics.size():0);
		intent.putExtra("maxselnum", selectnum);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private void camera() {
		// Uses the camera path kept in memory or the saved state, falling back to the path stored
		// in preferences under "task_camear_path".
		log_w("camera  imagePathByCamera = " + imagePathByCamera);
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera, 3);
		} else {
			String imagePath = PreferenceUtil.getString2(mappContext, "task_camear_path");
			if (!isNull(imagePath)) {
				editImage(imagePath, 3);
			}
		}
	}

	private void album(Intent intent) {
		if (intent == null) {
			return;
		}
		ArrayList<String> imgs = intent.getStringArrayListExtra("selimgs");
		if (imgs != null && imgs.size()>0) {
			for (String item : imgs) {
				editImage(item, 3);
			}
		}
	}

	private void dealImages(List<Uri> imgurl_list, boolean isOriginal){
		if(imgurl_list != null && imgurl_list.size() != 0){
			for (Uri item : imgurl_list) {
				// File Uris give their path directly; other Uris are resolved through the
				// MediaStore DATA column of their first row.
				if(item.getScheme().startsWith("file")){
					editImage(item.getEncodedPath(), isOriginal);
				}else{
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(item,
							filePathColumn, null, null, null);
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					editImage(cursor.getString(columnIndex), isOriginal);
					cursor.close();
				}
			}
		}
	}

	/**
	 * The crop value is ignored; this always takes the scaled path.
	 */
	private void editImage(String imagePath, int crop){
		editImage(imagePath, false);
	}

	/**
	 * Originals are added as they are; otherwise ImageUtils.getScaledImage supplies the path that
	 * is added.
	 */
	private void editImage(String imagePath, boolean isOriginal) {
		if (isOriginal) {
			tempPath=imagePath;
		}else {
			tempPath = ImageUtils.getScaledImage(mappContext, imagePath);
		}
		addPic(tempPath);
	}

	private void addPic(String imagePath) {
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		log_w("addPic  imagePath=" + imagePath);
		// Appends at the end, so the new item's index is size - 1, which fill_piclist animates and
		// scrolls to.
		mPics.add(imagePath);

		fill_piclist(true,mPics.size()-1);

		images_change = true;
	}

	private void hideSoftInput() {
		View v = getWindow().peekDecorView();
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Only one clip is allowed; hiding just removes the recorder view.
	 */
	private void showRecordLay(boolean isShow) {
		if (isShow) {
			if (isVoiceInput) {
				ToastUtil.showToast(mContext,"只能插入一段语音");
				return;
			}else {
				startRecorder();
			}
		} else {
			audiorecorderview.setVisibility(View.GONE);
		}
	}

	private void startRecorder() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioController.getInstance(this);
		}
		// The completion listener is set before recording starts so onRecordComplete reaches this
		// screen.
		audioRecordUtil.setCompletionListener(audioCompleteListener);

		audioRecordUtil.startRecording(audiorecorderview);
	}

	private void startplayvoice() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioController.getInstance(this);
		}
		// The stored seconds string is the total length given to the player, so a non-numeric
		// voiceLength throws here.
		int alllength = Integer.parseInt(voiceLength);
		audioRecordUtil.setPlayStatusListener(audioPlayListener);
		audioRecordUtil.playAudio(audioplayerview, voiceFilePath, "", 0, alllength, "task");
	}

	// 停止播放声音
	private void stop_audio_player() {
		// Releases the player and nulls the field so a second call does nothing.
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void start_audio_player(int totalSecond) {
	}

	private void onAudioImageSpanClick() {
		startplayvoice();
	}

	public void testCeshi() {
	}

	private void onKeyboardUp() {
		isInput = true;
	}

	private void onKeyboardDown() {
		isInput = false;
	}

	// 获得每条语音消息的时长
	private String getDuration(String duration) {
		String audio_dur = "";
		if (!isNull(duration)) {
			int scound_all = Integer.parseInt(duration);
			int second = scound_all % 60;
			int minute = scound_all / 60;
			if (minute > 0) {
				audio_dur = minute + "'";
			}
			audio_dur += second;
		}
		return audio_dur;
	}

	private View.OnClickListener showpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPics == null || mPics.size() == 0)
				return;

			String imginfo = (String) v.getTag();
			boolean bhas = false;
			int idx = 0;
			for (String item : mPics) {
				if (item.equals(imginfo)) {
					bhas = true;
					break;
				}
				idx++;
			}
			if (bhas) {
				ArrayList<String> urls = new ArrayList<String>();// 图片地址合集
				List<ImageView> mimgs = mAdapter.getAllView();
				ArrayList mImageInfo = new ArrayList();// 图片信息合集
				int mRecodeIdx = 0;
				for (String item : mPics) {
					urls.add("file://" + item);
					mImageInfo.add(getImageInfos(mimgs.get(mRecodeIdx), "file://" + item, ""));
					mRecodeIdx++;
				}
				startToShowPicAnimationActivity(idx, mImageInfo, false);
			}
		}
	};

	private void recode_down(String remoteurl) {
		// The flag is set before any work so a second tap during a download returns at once.
		if (mloadrecode) { //如果已经有正在下载，不重复下载
			return;
		}
		mloadrecode = true;
		
		// The local name is the URL's last path segment, "a/b/x.amr" giving "x.amr", so a file
		// already in the app's files directory is reused instead of downloaded.
		final String	fileName = remoteurl.substring(remoteurl.lastIndexOf("/") + 1);
		String path = FileUtil.getMyFilesPath(mappContext);
		File audiodir = new File( path);
		if (!audiodir.exists()) {
			audiodir.mkdir();
		}
		// 声音要显示的文件
		final File audiofile = new File( path,
				fileName);
		if (audiofile.exists()) {
			if (mloadrecode) {
				mloadrecode = false;
				voiceFilePath = audiofile.getPath();
				onAudioImageSpanClick();
			}
			return;
		}
		showProgressDialog("请稍侯");

		// The file is written in 4096-byte chunks; only after it is complete does playback start
		// on the UI thread, and only if the flag is still set.
		getFileFromOss(remoteurl, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>(){
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {
				InputStream ins = result.getObjectContent();
				byte[] buffer = new byte[4096];
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(audiofile);
					int n = 0;
					while ((n = ins.read(buffer)) != -1) {
						fos.write(buffer,0,n);
					}
					fos.flush();
					fos.close();
					if(ins!=null) {
						ins.close();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mloadrecode) {
								cancelProgressDialog();
								mloadrecode = false;
								voiceFilePath = audiofile.getPath();
								onAudioImageSpanClick();
							}
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
					FileUtil.closeQuietly(fos);
					FileUtil.closeQuietly(ins);
					// A failed write deletes the partial file so the exists check will not later
					// play it, then reports through onFailure.
					audiofile.delete();
					onFailure(request, new ClientException(e), null);
				}
			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// Request exception
				if(clientExcepion != null) {
					// Local exception, such as a network exception
					clientExcepion.printStackTrace();
				}
				if(serviceException != null) {
					// Service exception
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
				// The OSS callback runs off the UI thread, so the state change and the message are
				// posted back to it.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mloadrecode) {
							mloadrecode = false;
						}
						cancelProgressDialog();

						ToastUtil.showToast(mappContext, R.string.downloaderr);
					}
				});
			}
		});
	}

	private void showSoftInput() {
		contentedit.requestFocus();
		showInputMethod();
	}

	/**
	 * Needs non-empty text. It passes everything to the settings screen with request code 9,
	 * taking the work_detail route when editing and the separate-list route otherwise.
	 */
	private void gotonext() {
		contentstr = contentedit.getText().toString();
		if (isNull(contentstr)) {
			ToastUtil.showToast(mappContext, "请输入内容");
			return;
		}
		Intent intent = new Intent(mappContext, TaskSettingActivity.class);
		intent.putExtra("contentstr", contentstr);
		intent.putExtra("useDraftTime",useDraftTime);
		if(work_detail != null){// 编辑的情况
			// Audio fields on the work are changed only after a recording or deletion; otherwise
			// the existing audio stays as it was.
			if(audio_change){ //语音变更了
				if (!isNull(voiceFilePath)) {
					work_detail.setAudio(voiceFilePath);
					work_detail.setDuration(voiceLength);
				}else { //没有插入语音
					work_detail.setAudio(null);
					work_detail.setDuration("0");
				}
			}
			intent.putExtra("work_detail", work_detail);

			if (!contentstr.equals(work_detail.getContent())) {
				intent.putExtra("content_change", true);
				isContentChange = true;
			}
			// This later put overrides the one above; the value sent is isContentChange, so text
			// changed in an earlier round still counts.
			intent.putExtra("content_change", isContentChange);
			work_detail.setContent(contentstr);

			intent.putExtra("images_change", images_change);
			intent.putExtra("audio_change", audio_change);
			if (mPics != null && mPics.size() > 0) {
				intent.putStringArrayListExtra("mPics", mPics);
			}
			ArrayList<Ccpersion> mccpersons = work_detail.getcc_arr();
			if (mccpersons != null && mccpersons.size() > 0) {
				intent.putParcelableArrayListExtra("ccpersions", mccpersons);
			}
			if (!isNull(voiceFilePath)) {
				intent.putExtra("voiceFilePath", voiceFilePath);
				intent.putExtra("voiceLength", voiceLength);
			}
			if (mode == 1 || mode == 2){
				intent.putExtra("mode", mode);
			}
		}else {// 未编辑的情况
			if (exeuserList != null && exeuserList.size() > 0) {
				intent.putParcelableArrayListExtra("exeuserList", exeuserList);
			}
			if (ccuserList != null && ccuserList.size() > 0) {
				intent.putParcelableArrayListExtra("ccuserList", ccuserList);
			}
			if (!isNull(workgroup_id)) {
				intent.putExtra("workgroup_id", workgroup_id);
			}
			if (group_info != null) {
				intent.putExtra("group_info", group_info);
			}
			if (chat_type > 0) {
				intent.putExtra("chat_type", chat_type);
				intent.putExtra("chat_targetId", chat_targetId);
			}
			// New tasks always send settx_on as 1.
			intent.putExtra("settx_on", 1);
			if (!isNull(voiceFilePath)) {
				intent.putExtra("voiceFilePath", voiceFilePath);
				intent.putExtra("voiceLength", voiceLength);
			}

			if (mPics != null && mPics.size() > 0) {
				intent.putStringArrayListExtra("mPics", mPics);
			}
		}

		intent.putExtra("entry", entry);
		startActivityForResult(intent, 9);
	}

	/**
	 * images_change is set when pictures are added or removed and audio_change when a clip is
	 * recorded or deleted; both go to the settings screen when editing.
	 */
	private boolean images_change, audio_change;
	/**
	 * Remote URL of the edited work's audio, downloaded before its first play.
	 */
	private String voiceFileWebPath = null;
	private WorkDetail work_detail;
	private String start_time;
	/**
	 * Copied from the "mode" extra; 1 and 2 mean editing and are forwarded by gotonext.
	 */
	private int mode;

	/**
	 * "idle" shows the play icon, "play" runs the frame animation, "pause" shows a still frame;
	 * any other value changes nothing.
	 */
	private void setAudioPlayImg(String playstatus) {
		switch (playstatus) {
			case "idle":
				audio_play_icon.setVisibility(View.VISIBLE);
				audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
				if (audioanimationdrawable != null) {
					audioanimationdrawable.stop();
					audioanimationdrawable = null;
				}
				break;
			case "play":
				audio_play_icon.setVisibility(View.GONE);
				audio_play_img.setBackgroundResource(R.drawable.audio_playing);
				// The animation-list background is read back as AnimationDrawable and stopped
				// before starting so each play begins on its first frame.
				audioanimationdrawable = (AnimationDrawable) audio_play_img
						.getBackground();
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
		}
	}

	private void turnRecordToPaly() {
	}

	private void showVoiceLay(boolean isShow) {
		if (isShow) {
			iv_voice_lay.setVisibility(View.VISIBLE);
			int value = Integer.valueOf(voiceLength);
			// Shows minutes:seconds with two-digit seconds, "75" giving "1:15"; hiding leaves
			// isVoiceInput alone, so callers clear it.
			audio_duration.setText(String.format("%d:%02d", value / 60, value % 60));
			isVoiceInput = true;

		} else {
			iv_voice_lay.setVisibility(View.GONE);
		}
	}

	private void record_ok() {
		showRecordLay(false);
		showVoiceLay(true);
	}

	/**
	 * Returns to the no-clip state and marks audio_change so gotonext clears the audio of the
	 * edited work.
	 */
	private void del_voice() {
		showVoiceLay(false);
		voiceLength = "0";
		voiceFilePath = "";
		isVoiceInput = false;
		if (work_detail != null)
			work_detail.setAudio(null);

		audio_change = true;
		
		if (audioplayerview.getVisibility() == View.VISIBLE) {
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioController.getInstance(this);
			}
			audioRecordUtil.stopPlayback();
			audioplayerview.setVisibility(View.GONE);
		}
	}

	private void doWithScrollViewClick() {
		bottom_layout.setVisibility(View.VISIBLE);
		showSoftInput();
		contentedit.setSelection(contentedit.getText().length());

	}

	private AudioController.CompletionListener audioCompleteListener = new AudioController.CompletionListener() {
		@Override
		public void onRecordComplete(String filePath, String duration) {
			log_w("onRecordComplete path=" + filePath + ", duration=" + duration);
			// A "0" duration is ignored, so nothing is attached and audio_change stays as it was.
			if ("0".equals(duration)) {
				return;
			}
			audio_change = true;
			voiceLength = duration;
			voiceFilePath = filePath;
			record_ok();

		}

		@Override
		public void onPlayComplete() {

		}

	};

	private AudioController.PlayStatusListener audioPlayListener = new AudioController.PlayStatusListener() {

		@Override
		public void updatePlayStatus(String status) {
			// Play-status strings map to icon states; "finish", "stop" and "close" all end in the
			// idle look.
			if (status.equals("play")) {
				setAudioPlayImg("play");
			} else if (status.equals("pause")) {
				setAudioPlayImg("pause");
			} else if (status.equals("finish")) {
				setAudioPlayImg("idle");
			} else if (status.equals("stop")) {
				setAudioPlayImg("idle");
			} else if (status.equals("close")) {
				setAudioPlayImg("idle");
			}
		}

		@Override
		public void updateMediaPlayTime(int pTime) {

		}

		@Override
		public void onPlayComplete() {
			setAudioPlayImg("idle");
		}
	};

	private Handler handler = new Handler();

	/**
	 * Starts playback through onAudioImageSpanClick when posted, for example on handler.
	 */
	private Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			onAudioImageSpanClick();
		}
	};
}
