/*
 * Shows one task's reply thread and lets the user answer with text, a location, a photo or an MP3
 * voice clip. The task detail comes from the local database, matched by creation time, when no
 * server id is known; otherwise it comes from the get_task_detail request, and replies come from
 * paged get_task_news_list requests. The flags bdetail_geted and breply_geted make check_filllist
 * wait until both have arrived before it fills the list. Photos and recordings are uploaded to OSS
 * first, and the returned object key is then posted through add_reply. Responses to
 * getDataFromServer requests come back through callBackForServerSucess and
 * callBackForServerFailed, keyed by request id. Recording is a small state machine driven by taps,
 * a countdown Runnable and the recorder's handler messages.
 */
package org.lanvavo.dingwork.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.czt.mp3recorder.MP3Player;
import com.czt.mp3recorder.TimedMP3Recorder;
import com.brirobex.photo.PhotosActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.TaskInfoMessageAdapter;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.Warning;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkReply;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.DDPopupMenu_Accept;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class TaskInfoMessageListsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Suffix added to the generated camera file name in gotocamera.
	 */
	private static final String IMAGE_TYPE = ".jpg";
	
	private ImageButton back, right;
	private TextView title;
	private ProgressBar progressbar;
	private ImageButton del_btn;// 删除录音按钮
	private RefreshLoadmoreLayout layout;// 自定义刷新加载组件
	private XtomListView listview;

	private Button btn_send;// 发送按钮
	private View input_bottom;// 底部输入框，录音等按钮界面
	private EditText et_sendmessage; // 输入框
	private ImageButton btn_set_mode_voice;// 录音
	private ImageButton btn_set_mode_keyboard;// 切换键盘
	private View recodeplay;// 默认录音状态界面
	private ImageView recode_ani;// 录音状态动画
	private TextView rec_time;// 正在录音时间提示
	private Button condirm_recode_btn;// 录音确认发送按钮
	private ImageView chat_voice_down;
	private View btn_more;// 更多方式按钮
	private View more;

	private Handler mHandler;
	/**
	 * Elapsed seconds reported by the recorder through handler message 0. It is sent as the reply
	 * duration, and a value of 0 marks a recording as too short.
	 */
	private int lastrecode_time=0;
	/**
	 * Moves INIT → RECING → STOPED, and between STOPED and PLAY while previewing. Taps on
	 * recode_ani pick their action from this value.
	 */
	private int recode_state=RECODE_STATE_INIT;
	/**
	 * Countdown set to 60 when recording starts. The first tick comes after 1200 ms and each later
	 * one after 1000 ms, so recording stops on its own after about 1.2 + 59 × 1 = 60.2 seconds.
	 */
	private int record_sec;// 剩余录音秒数
	private ImageView btn_location;// 位置
	private ImageView btn_picture;//相册
	private ImageView btn_take_picture;//拍照
	private static final int RECODE_STATE_INIT = 1;
	private static final int RECODE_STATE_RECING = 2;//正在录音状态
	private static final int RECODE_STATE_STOPED = 3;//录音完成状态
	private static final int RECODE_STATE_PLAY = 4;

	/**
	 * Built in the instance initializer block further down, so they exist before onCreate runs.
	 */
	private Runnable runnable,runnable2,runnable3;// 录音计时器
	private AnimationDrawable animationdrawable;// 录音动画
	private MP3Player media;

	private String work_id;//任务id
	private WorkDetail work_detail;// 任务详情
	/**
	 * Values carried between asynchronous steps. The location comes from the location page, and
	 * the two URLs hold OSS object keys from uploads. savereply_txt reads them when it builds the
	 * request.
	 */
	private String lng_save,lat_save,location_save,up_img_big_url,up_recode_url;//回复时用到的数据
	private ArrayList<NoteName> note_names;// 备注名称集合
	private TaskInfoMessageAdapter mAdapter;
	private ArrayList<WorkReply> workreplys = new ArrayList<WorkReply>();
	/**
	 * Zero-based reply page sent to the server. A pull-to-refresh resets it to 0, and load-more
	 * increments it before each request.
	 */
	private int page = 0;// 当前页号
	private OptionPopupMenu_New mPopupMenu ;
	private TextView emptyView;
	/**
	 * bdoer is checked in check_filllist to decide whether the accept popup opens on the first
	 * load.
	 */
	private boolean bposter=false,bdoer=false;

	private boolean msgcleaned=false;
	/**
	 * Keeps the accept-popup check to the first completed load; later refreshes skip it.
	 */
	private boolean bfirstload=true;
	/**
	 * Local creation time from the intent. When there is no work_id, it is the key for finding the
	 * unsent task row and its WorkSendingInfo.
	 */
	private long work_creattime;//发送时生成的创建时间
	private DDPopupMenu_Accept mPopupMenuAccept;// 接受取消对话框
	private DDPopupMenu mPopupMenuPic;
    private String myuid, do_uid,do_nickname;// 用到的id
	private AlertDialog dlg;
	/**
	 * The first two gate check_filllist. mloadrecode makes a downloaded reply recording start
	 * playing at most once per recode_down call.
	 */
	private boolean bdetail_geted,breply_geted,mloadrecode;
	private boolean from_message_list;
	private boolean from_today;
	private TimedMP3Recorder mRecorder;
	/**
	 * True only on a fresh start without saved state. onResume clears it, so the task and its
	 * replies load once, not on every resume.
	 */
	private boolean needget_taskinfo = false;

	//请求码
	private final int REPLY_ALBUM_RESULT = 1;
	private final int REPLY_CAMERA_RESULT = 2;
	private final int LOC_RESULT = 3;
	private final int EDIT_ALBUM_RESULT = 4;
	private final int EDIT_CAMERA_RESULT = 5;
	/**
	 * Used both as the camera permission request code and as the photo picker's activity request
	 * code; the two callbacks are kept apart by the platform.
	 */
	private final int PIC_SEL_REQUEST_CODE = 100;
	/**
	 * Kept across recreation by onSaveInstanceState and also copied into preferences, so camera()
	 * can still find the photo.
	 */
	private String imagePathByCamera;
	private String tempPath;
	private String rec_filepath;
	private ArrayList<UpImages> edit_upimgs;
	private ArrayList<String> mPics;

	/**
	 * Reply kinds for savereply_txt. The kind decides which extra parameters the add_reply request
	 * carries.
	 */
	private final int REPLY_CONTENT =1;private final int REPLY_PIC =2;
	private final int REPLY_LOC =3;private final int REPLY_AUDIO =4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are used right after super.onCreate, so the layout has to be set before it.
		setContentView(R.layout.activity_taskinfo_message_lists);
		super.onCreate(savedInstanceState);
		// Setup stops here when checkLoginStatus returns true.
		if(checkLoginStatus())return;
		
		note_names = getApplicationContext().getnote_names();//从全局变量里获取备注名列表
		et_sendmessage.addTextChangedListener(watcher);
		bdetail_geted =false;
		breply_geted =false;
		// After recreation, restore the pending camera and temp paths and the HTTP session cookie.
		// needget_taskinfo stays false in this branch, so onResume does not reload.
		if(savedInstanceState!=null){
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			log_w("onCreate  imagePathByCamera = "+ imagePathByCamera);
			String sessionId = savedInstanceState.getString("sessionID");
			if(!isNull(sessionId)){
				HttpUtil.cookie = sessionId;
			}
		}else{// 正常跳转进来的
			needget_taskinfo = true;
		}
		// Used as the owner key for local database lookups in gettaskinfo.
		myuid = getCurrentUser().getId();
		

		// The handler must exist before mRecorder is built, because it is passed into the TimedMP3Recorder
		// constructor below. It handles three messages. 0 stores the elapsed seconds from arg1. 1
		// reads the file path from mRecorder. 1000 resets the voice panel to its idle state.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0: //更新录音时间
						int recode_time = msg.arg1;
						lastrecode_time = recode_time;
						break;
					case 1: //录音结束
						rec_filepath = mRecorder.getFilePath();
						log_w("TimeThread.STOP  filepath="+rec_filepath);
						break;
					case 1000:
						recode_state = RECODE_STATE_INIT;
						try {
							mRecorder.stop();
						}catch (Exception e){

						}
						recode_ani.setBackgroundResource(R.drawable.recode_idle);
						rec_time.setText("点击开始录音");
						condirm_recode_btn.setVisibility(View.INVISIBLE);
						del_btn.setVisibility(View.GONE);
						rec_filepath = null;
						up_recode_url = null;
						ToastUtil.showToast(mappContext, "录音失败，请检查录音权限");
						break;
				}
				super.handleMessage(msg);
			}
		};
		// The recorder writes to the file from FileUtil.getMp3RecordFile and reports time and stop
		// events back through mHandler.
		mRecorder = new TimedMP3Recorder(FileUtil.getMp3RecordFile(mappContext),mHandler);


		// Clears this task's unread-reminder flag. For example, work_id "42" gives the key
		// "remindnoread_42".
		String key = "remindnoread_" + work_id;
		PreferenceUtil.putBoolean2(getApplicationContext(), key, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Paths are saved only when non-empty. The cookie is always saved so the restored activity
		// keeps its HTTP session.
		log_w("onSaveInstanceState  imagePathByCamera = "+ imagePathByCamera);
		if(!isNull(imagePathByCamera)){
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if(!isNull(tempPath)){
			outState.putString("tempPath", tempPath);
		}
		outState.putString("sessionID", HttpUtil.cookie);

		super.onSaveInstanceState(outState);
	}


	//任务发送成功后，用本地数据刷新详情
	private void onSendSuccess(WorkList item){
		// Adopts the server id of the sent row. trans_detail carries no cc list or images, so
		// those are taken from the existing detail, or rebuilt from the matching WorkSendingInfo
		// when there is no detail yet.
		work_id = String.valueOf(item.id);
		if(work_detail!=null){
			//先保存cc和images
			ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
			ArrayList<UpImages> images_list = work_detail.getimages_list();
			work_detail = trans_detail(item);
			work_detail.setimages_list(images_list);
			work_detail.setcc_arr(cc_arr);
		}else{
			work_detail = trans_detail(item);
			//找到sendinginfo，读取cc和images
			WorkSendingInfo info = LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
			if(info != null) {
				log_w("TaskInfo gettaskinfo  sendingInfo !=null");
				ArrayList<Ccpersion> cc_arr = changeJsonToArray(info.getCcUsers());
				work_detail.setcc_arr(cc_arr);
				String localpath = info.getLocalpath();
				String upimages = info.getUpimages();
				if (!isNull(upimages)) {
					ArrayList<UpImages> images_list = new ArrayList<UpImages>();
					// The stored string is split on the "a12b@" separator. Each piece is used as
					// both image URLs with a fixed "100" by "100" size, so "p1a12b@p2" gives two
					// UpImages.
					String strs[] = upimages.split("a12b@");
					for (String localpath_ : strs) {
						UpImages item_image = new UpImages(localpath_, localpath_,"100","100");
						images_list.add(item_image);
					}
					if (images_list.size() > 0) {
						work_detail.setimages_list(images_list);
					}
				} else if (!isNull(localpath)) {
					ArrayList<UpImages> images_list = new ArrayList<UpImages>();
					String strs[] = localpath.split("a12b@");
					for (String localpath_ : strs) {
						UpImages item_image = new UpImages(localpath_, localpath_,"100","100");
						images_list.add(item_image);
					}
					if (images_list.size() > 0) {
						work_detail.setimages_list(images_list);
					}
				}
			}
		}
		// Both flags are set directly because no network reply list is waited for here, so
		// check_filllist fills the list at once.
		bdetail_geted =true;
		breply_geted =true;
		check_filllist();

		// Paging is turned off, and the spinner is swapped for the list by hand, since no server
		// request ends this load.
		listview.loadmoreFinished();
		listview.setLoadmoreable(false);
		progressbar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		et_sendmessage.setEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the detail and the first reply page in parallel. Whichever finishes second lets
		// check_filllist fill the list.
		if(needget_taskinfo) {
			needget_taskinfo = false;
			gettaskinfo();
			getreplylist("refresh");//获取任务的回复列表
		}

	}

	@Override
	protected void onPause() {
		if(mAdapter!=null){
			// Stops any reply recording the adapter is playing.
			mAdapter.onpause_recode_stop();
		}
		super.onPause();
	}

	@Override
	protected boolean onKeyBack() {
		// Back closes an open popup first, one per press. Otherwise it finishes the activity. It
		// returns true in every case.
		if (mPopupMenuAccept != null && mPopupMenuAccept.isShowing()) {
			mPopupMenuAccept.dimiss();
			return true;
		} else if (mPopupMenuPic!= null && mPopupMenuPic.isShowing()) {
			mPopupMenuPic.dimiss();
			return true;
		}
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		progressbar =null; 
		try {
			// A recording still running is stopped through show_play_lay. Pending timer callbacks
			// are removed so none touch views after destruction. The whole block is wrapped so
			// that a failure cannot skip super.onDestroy.
			if(mRecorder!=null && mRecorder.isRecording()) {
				show_play_lay();
			}
			if(mHandler!=null && runnable!=null) {
				mHandler.removeCallbacks(runnable);
			}
			if(mHandler!=null && runnable2!=null) {
				mHandler.removeCallbacks(runnable2);
			}
			if(mHandler!=null && runnable3!=null) {
				mHandler.removeCallbacks(runnable3);
			}
			mHandler=null;
			runnable=null;
			runnable2=null;
			runnable3=null;
		} catch (Exception e) {

		}
		dlg = null;
		super.onDestroy();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);

		input_bottom = findViewById(R.id.input_bottom);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_set_mode_voice = (ImageButton) findViewById(R.id.btn_set_mode_voice);
		btn_set_mode_keyboard = (ImageButton) findViewById(R.id.btn_set_mode_keyboard);
		recodeplay = findViewById(R.id.recodeplay);
		recode_ani = (ImageView) findViewById(R.id.recode_ani);
		del_btn = (ImageButton) findViewById(R.id.del_btn);
		rec_time= (TextView) findViewById(R.id.rec_time);
		condirm_recode_btn = (Button) findViewById(R.id.condirm_recode_btn);
		chat_voice_down = (ImageView) findViewById(R.id.chat_voice_down);
		btn_more = findViewById(R.id.btn_more);
		more = findViewById(R.id.more);
		btn_location = (ImageView) findViewById(R.id.btn_location);
		btn_take_picture = (ImageView) findViewById(R.id.btn_take_picture);
		btn_picture = (ImageView) findViewById(R.id.btn_picture);
		emptyView = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		// work_id may arrive as an int or a String extra. An int above 0 wins. Otherwise the
		// String extra is used and may be null, which sends gettaskinfo down its local-database
		// path.
		int k = mIntent.getIntExtra("work_id",0);
		if(k>0){
			work_id = String.valueOf(k);
		}else{
			work_id = mIntent.getStringExtra("work_id");//任务id
		}  
		work_creattime = mIntent.getLongExtra("work_creattime",0);//创建时间

		do_uid = mIntent.getStringExtra("do_uid");//任务执行人id
		do_nickname = mIntent.getStringExtra("do_nickname");//任务执行人名称
		// A detail passed in here can be replaced later by the server or local result.
		work_detail = (WorkDetail) mIntent.getParcelableExtra("work_detail");//任务对象（已有此对象可用）

		from_message_list =mIntent.getBooleanExtra("from_message_list",false);
		from_today =mIntent.getBooleanExtra("from_today",false);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.string_reply_message);
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right.setVisibility(View.GONE);

		btn_send.setOnClickListener(this);
		btn_set_mode_voice.setOnClickListener(this);
		btn_set_mode_keyboard.setOnClickListener(this);
		chat_voice_down.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		
		recode_ani.setOnClickListener(this);
		del_btn.setOnClickListener(this);
		condirm_recode_btn.setOnClickListener(this);
		et_sendmessage.setOnClickListener(this);
		// Pull-to-refresh clears both flags and the page, so check_filllist waits for both fresh
		// responses before it refills.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				bdetail_geted =false;
				breply_geted =false;
				page = 0;
				getreplylist("refresh");//获取回复列表数据
				gettaskinfo();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
			}
		});
		// Paging runs through the list view's own load-more, which the reply-list success handler
		// switches on or off.
		layout.setLoadmoreable(false);
		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				// After the first page=0 request, the next load-more asks for page=1, and its
				// results are appended.
				page++;
				getreplylist("loadmore");//获取回复列表数据
			}
		});
		emptyView.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.string_reply_message)));

	}

	//先查找本地记录
	private void gettaskinfo() {
		// With no server id, the task is read locally: first as an unsent row by creation time,
		// then by time, executor id and nickname. If neither matches, it returns and the spinner
		// stays up.
		if(isNull(work_id)){
			WorkDBClient dbclient = WorkDBClient.get(this, myuid);
			WorkList item = dbclient.select_sending(work_creattime,myuid);
			if(item == null) {
				item = dbclient.select_bytime(myuid, work_creattime, do_uid, do_nickname);
			}
			if(item == null) {
				return;
			}
			work_detail = trans_detail(item);
			//找到sendinginfo，读取cc和images
			WorkSendingInfo info = LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).findFirst(WorkSendingInfo.class);
			if(info != null) {
				log_w("TaskInfo gettaskinfo  sendingInfo !=null");
				ArrayList<Ccpersion> cc_arr = changeJsonToArray(info.getCcUsers());
				work_detail.setcc_arr(cc_arr);
				String localpath = info.getLocalpath();
				String upimages = info.getUpimages();
				if (!isNull(upimages)) {
					ArrayList<UpImages> images_list = new ArrayList<UpImages>();
					String strs[] = upimages.split("a12b@");
					for (String localpath_ : strs) {
						UpImages item_image = new UpImages(localpath_, localpath_,"100","100");
						images_list.add(item_image);
					}
					if (images_list.size() > 0) {
						work_detail.setimages_list(images_list);
					}
				} else if (!isNull(localpath)) {
					ArrayList<UpImages> images_list = new ArrayList<UpImages>();
					String strs[] = localpath.split("a12b@");
					for (String localpath_ : strs) {
						UpImages item_image = new UpImages(localpath_, localpath_,"100","100");
						images_list.add(item_image);
					}
					if (images_list.size() > 0) {
						work_detail.setimages_list(images_list);
					}
				}
			}
			// If the local row already has a server id, it is adopted so that later replies and
			// uploads target it.
			if(!isNull(work_detail.getId())) {
				work_id = work_detail.getId();
				et_sendmessage.setEnabled(true);
			}
			// getreplylist does nothing without a work_id, so the reply flag is set here as well
			// to let the list fill from local data.
			bdetail_geted =true;
			breply_geted =true;
			check_filllist();
			listview.loadmoreFinished();
			listview.setLoadmoreable(false);
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			return;
		}

		//网络请求获取任务详情
		et_sendmessage.setEnabled(true);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", getToken());
		paramsMap.put("task_id", work_id);
		getDataFromServer(new HttpRequest(55, addSysWebService("system_service.php?action=get_task_detail"), paramsMap) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<WorkDetail>(jobject) {
					@Override
					public WorkDetail parse(JSONObject jobject) throws DataParseException {
						return new WorkDetail(jobject);
					}
				};
			}
		});
	}

	//本地表=> WorkDetail
	private WorkDetail trans_detail(WorkList item) {
		WorkDetail detail;
		// A positive id is a server-assigned id. Unsent rows get an empty id and task status "2",
		// the status check_filllist treats as awaiting confirmation.
		if(item.id>0){//已发送任务 未发送的任务没有id(服务器返回id)
			detail = new WorkDetail(String.valueOf(item.id), item.task_status,
					2, item.do_uid, "", item.do_nickname, item.do_uid, "",
					1, item.workgroup_id, item.start_time, item.end_time, item.content, item.post_nickname,
					item.create_time, item.post_uid, "", item.repeat_name,item.remind_time,
					0, item.ccnum, item.ccname, item.audio,item.duration,
					item.period_schedule_val,item.period_schedule_name,item.repeat_stop_time);
		}else{
			detail = new WorkDetail("", "2",
					2, item.do_uid, "", item.do_nickname, item.do_uid, "",
					1, item.workgroup_id, item.start_time, item.end_time, item.content, item.post_nickname,
					item.create_time, item.post_uid, "", item.repeat_name,item.remind_time,
					0, item.ccnum, item.ccname, item.audio,item.duration,
					item.period_schedule_val,item.period_schedule_name,item.repeat_stop_time);
		}
		return detail;
	}

	//获取回复列表
	public void getreplylist(String add) {
		// Does nothing without a work_id. The add tag, "refresh" or "loadmore", becomes the
		// request description, and the success handler reads it back to choose between replacing
		// and appending.
		if(isNull(work_id)) {
			return;
		}
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", getToken());
		paramsMap.put("task_id", work_id);
		paramsMap.put("page", String.valueOf(page));
		getDataFromServer(new HttpRequest(57, addSysWebService("system_service.php?action=get_task_news_list"), paramsMap,add) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<WorkReply>(jobject) {
					@Override
					public WorkReply parse(JSONObject jobject) throws DataParseException {
						return new WorkReply(jobject);
					}
				};
			}
		});
	}


	//获取提醒列表
	public void getwarnlist() {
		// Request 137 shows a progress dialog in callBeforeDataBack. Its warnings are passed to
		// the adapter's showwarndialog.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", getToken());
		paramsMap.put("task_id", work_id);
		getDataFromServer(new HttpRequest(137, addSysWebService("system_service.php?action=get_task_warning_list"), paramsMap) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<Warning>(jobject) {
					@Override
					public Warning parse(JSONObject jobject) throws DataParseException {
						return new Warning(jobject);
					}
				};
			}
		});
	}

	// 保存回复
	private void savereply_txt(int type) {
		// Only kinds 1 to 4 are accepted; higher values return without a request.
		if(type> REPLY_AUDIO) {
			return;
		}
		String replay = et_sendmessage.getText().toString();//回复内容
		// A text reply needs non-blank input, so "   " is rejected with a toast. The other kinds
		// send without content.
		if(type==REPLY_CONTENT&&(isNull(replay) || replay.trim().isEmpty())) {
			ToastUtil.showToast(mappContext, "请输入内容");
			return;
		}
		if(replay==null)replay="";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", getToken());
		paramsMap.put("task_id", work_id);
		// Replies that are not locations still send a placeholder location with lng and lat "0".
		if(type==REPLY_LOC){
			paramsMap.put("location", location_save);// 地址
			paramsMap.put("lng", lng_save);
			paramsMap.put("lat", lat_save);
		}else{
			paramsMap.put("location", "无位置显示");// 地址
			paramsMap.put("lng", "0");
			paramsMap.put("lat", "0");
		}
		if(type==REPLY_CONTENT){
			if(!isNull(replay))paramsMap.put("content", replay);
		}
		// Example: a 7-second clip sends audio = the OSS object key and duration = "7", along with
		// the placeholder location.
		if(type==REPLY_AUDIO){
			paramsMap.put("audio", up_recode_url);
			paramsMap.put("duration", String.valueOf(lastrecode_time));
		}
		if(type==REPLY_PIC){
			paramsMap.put("image_large", up_img_big_url);
		}
		HttpRequest httpRequest = new HttpRequest(56, addSysWebService("system_service.php?action=add_reply"), paramsMap) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<WorkReply>(jobject) {
					@Override
					public WorkReply parse(JSONObject jobject) throws DataParseException {
						return new WorkReply(jobject);
					}
				};
			}
		};
		// Allows a second attempt for the add_reply request. Success resets the input area and
		// prepends the new reply.
		httpRequest.setTryTimes(2);
		getDataFromServer(httpRequest);
	}

	@Override
	public void onClick(View v) {
		boolean bpass = false;
		// Until a real task id is known, and while it is "-1", every click except the back button
		// is ignored. An unsent local task with no id can therefore only be left.
		if (isNull(work_id) || "-1".equals(work_id)) {
			bpass = false;
		}else{
			bpass = true;
		}
		if (!bpass && v.getId()!=R.id.button_title_left) {
			return;
		}
		switch(v.getId()) {
			case R.id.btn_more:// 点更多
				more(v);
				break;
			case R.id.chat_voice_down:
				setModeKeyboard(v);
				break;			
			case R.id.btn_send:// 点发送按钮
				View view = getWindow().peekDecorView();
				if (view != null) {
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				savereply_txt(REPLY_CONTENT);
				break;
			// Behaviour depends on recode_state. INIT starts recording after the permission check.
			// RECING stops the recording if at least one second was counted, or discards it
			// otherwise. Any other state toggles preview playback.
			case R.id.recode_ani:// 点击录音
				if(recode_state ==RECODE_STATE_INIT){
					show_recording_lay_M();
				}else if(recode_state ==RECODE_STATE_RECING){// 正在录音，点击图片
					if(lastrecode_time >0) {
						show_play_lay();
					}else{//录音时间太短
						tooshort_recode();
					}
				}else{//播放录音
					play_recode();
				}
				break;
			case R.id.del_btn:// 删除录音
				del_recode();
				break;
			case R.id.btn_set_mode_voice:
				setModeVoice(v);
				// Recording starts 400 ms after the panel switches to voice mode.
				btn_set_mode_voice.postDelayed(new Runnable() {
					@Override
					public void run() {
						show_recording_lay_M();
					}
				},400);

				break;
			case R.id.btn_set_mode_keyboard:
				setModeKeyboard(v);
				break;
			case R.id.btn_location:
				gotolocation();
				break;
			case R.id.btn_take_picture:
				// Without camera permission the camera opens only after onRequestPermissionsResult
				// grants it under the same request code.
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mContext,
							new String[]{Manifest.permission.CAMERA},
							PIC_SEL_REQUEST_CODE);
				}else {
					gotocamera(REPLY_CAMERA_RESULT);
				}
				break;
			case R.id.btn_picture:
				gotoalbum(REPLY_ALBUM_RESULT);
				break;
			case R.id.et_sendmessage:
				more.setVisibility(View.GONE);
				break;
			case R.id.condirm_recode_btn:// 确认发送录音
				// Stops the recording, then uploads the file. On success sendOssFile_voice posts
				// the reply with REPLY_AUDIO. A zero count discards the recording instead.
				if(lastrecode_time >0) {
					show_play_lay();
					//发送语音
					if(!isNull(rec_filepath)){
						sendOssFile_voice(rec_filepath);// 先把录音文件上传到阿里云
					}
				}else{//录音时间太短
					tooshort_recode();
				}
				break;
			case R.id.button_title_left:// 返回
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode== PIC_SEL_REQUEST_CODE) {
			// The camera opens only if the first permission in the result was granted.
			if((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				gotocamera(REPLY_CAMERA_RESULT);
			} else {
				ToastUtil.showLongToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
			}
			return;
		}             
		// 101 is the audio permission request sent by show_recording_lay_M.
		if (requestCode== 101) {
			if((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				show_recording_lay();
			} else {
				ToastUtil.showToast(mappContext, "录音失败，请检查录音权限");
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void setModeKeyboard(View view) {
		btn_set_mode_voice.setVisibility(View.VISIBLE);
		btn_set_mode_keyboard.setVisibility(View.GONE);
		recodeplay.setVisibility(View.GONE);
		more.setVisibility(View.GONE);
		et_sendmessage.setVisibility(View.VISIBLE);
		et_sendmessage.setFocusable(true);
		et_sendmessage.setFocusableInTouchMode(true);
		et_sendmessage.requestFocus();
		chat_voice_down.setVisibility(View.GONE);
		// Toggles the soft keyboard for the now-focused input field.
		mInputMethodManager.toggleSoftInputFromWindow((et_sendmessage.getWindowToken()), 0, 0);
	}

	public void setModeVoice(View view) {
		btn_set_mode_voice.setVisibility(View.GONE);
		btn_set_mode_keyboard.setVisibility(View.VISIBLE);
		more.setVisibility(View.GONE);
		recodeplay.setVisibility(View.VISIBLE);
		mInputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
		et_sendmessage.setVisibility(View.INVISIBLE);
		chat_voice_down.setVisibility(View.VISIBLE);
	}

	public void more(View view) {
		recodeplay.setVisibility(View.GONE);
		more.setVisibility(View.VISIBLE);
		chat_voice_down.setVisibility(View.GONE);
		et_sendmessage.setVisibility(View.VISIBLE);
		mInputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
	}

	// 位置
	private void gotolocation() {
		Intent intent = new Intent(this,LocationActivity.class);
		intent.putExtra("getloc", true);
		mContext.startActivityForResult(intent, LOC_RESULT);
	}

	//从相册选取
	private void gotoalbum(int result) {
		// The picker is started with PIC_SEL_REQUEST_CODE and limited to one image by maxselnum,
		// so its result goes through the 100 branch of onActivityResult and dealImages.
		Intent intent = new Intent(mappContext,
				PhotosActivity.class);
		intent.putExtra("maxselnum", 1);
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);// 去选择图片
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	//拍照
	private void gotocamera(int camerat0) {
		// The file name comes from ParamUtil.getFileName plus ".jpg". The full path is kept in a
		// field and in preferences so the result handler can find it even if the field was lost.
		// mkdir creates only the last directory level.
		String imgfilename = ParamUtil.getFileName()+IMAGE_TYPE;
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String storagePath = FileUtil.getFilesPath(mContext);
		imagePathByCamera = storagePath+imgfilename;
		File f = new File(storagePath);
		if(!f.exists()){
			f.mkdir();
		}
		f = new File(f, imgfilename);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));
		mContext.startActivityForResult(imageCaptureIntent, camerat0);// 照相
		PreferenceUtil.putString2(mappContext, "task_camear_path", imagePathByCamera);
	}

	private void camera(int type) {
		// Uses the field first and falls back to the path stored in preferences. If both are
		// empty, nothing happens.
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera,type);
		}else{//从本地保存的拍照路径读取
			String campath = PreferenceUtil.getString2(mappContext, "task_camear_path");
			if(!isNull(campath)){
				editImage(campath,type);
			}
		}
	}

	private void album(Intent data,int type) {
		if (data == null) {
			return;
		}
		// Each path in the "selimgs" list is scaled and then uploaded or collected, depending on
		// the request code.
		ArrayList<String> _ImgPath = data.getStringArrayListExtra("selimgs");
		if (_ImgPath != null && _ImgPath.size() > 0) {
			for (String path : _ImgPath) {
				editImage(path,type);
			}
		}
	}

	private void dealImages(final List<Uri> originUris, boolean sendOriginal){
		if (originUris==null || originUris.size()==0)return;
		for (Uri originUri : originUris) {
			// file URIs give the path directly. Other URIs are resolved to a file path through the
			// MediaStore DATA column.
			if (originUri.getScheme().startsWith("file")) {
				String uriPath=originUri.getEncodedPath();
				editImage(uriPath, sendOriginal);
			} else {
				String[] filePathColumn = {MediaStore.Images.Media.DATA};
				Cursor cursor = getContentResolver().query(originUri, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String uriPath = cursor.getString(columnIndex);
				cursor.close();
				editImage(uriPath, sendOriginal);
			}
		}
	}

	private void editImage(String path, boolean sendOriginal) {
		// When the original is requested the file is sent as it is; otherwise a compressed copy
		// from BaseUtil is uploaded.
		if(sendOriginal){
			tempPath = path;
		}else{
			tempPath = BaseUtil.compressImg(mappContext, path);
		}
		sendOssFile_reply_img(tempPath);//先把图片上传到阿里云，返回url
	}
	

	private void editImage(String path, int type) {
		// The image is always scaled first. Reply request codes upload it at once, while the edit
		// codes only collect the path in mPics.
		tempPath = ImageUtils.getScaledImage(mappContext, path);
		if(type==REPLY_ALBUM_RESULT||type==REPLY_CAMERA_RESULT) {
			sendOssFile_reply_img(tempPath);//先把图片上传到阿里云，返回url
		}else{
			addPic(tempPath);
		}
	}

	private void addPic(String imagePath){
		if(mPics==null){
			mPics = new ArrayList<String>();
		}
		log_w("addPic  imagePath="+imagePath);
		mPics.add(imagePath);
	}

	//从相机，相册，位置页回来时触发
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera, is ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REPLY_CAMERA_RESULT://拍照
			case EDIT_CAMERA_RESULT:
				camera(requestCode);
				break;
			case REPLY_ALBUM_RESULT://从相册选择图片
			case EDIT_ALBUM_RESULT:
				album(data,requestCode);
				break;
			case LOC_RESULT://位置回复
				// Missing coordinates default to 0. The location reply is sent as soon as the
				// location page returns.
				double lat = data.getDoubleExtra("lat", 0);
				lng_save = String.valueOf(data.getDoubleExtra("lng", 0));
				lat_save = String.valueOf(lat);
				location_save = data.getStringExtra("location");
				savereply_txt(REPLY_LOC);
				break;	
			// Picker result: "sendOrigin" chooses original or compressed upload, and the URIs
			// arrive in EXTRA_RETURN_RESULT.
			case 100:
				boolean sendOriginalImage = data.getBooleanExtra("sendOrigin",false);
				List<Uri> listUris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
				dealImages(listUris,sendOriginalImage);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void show_recording_lay_M(){
		// Without audio permission, recording starts later from onRequestPermissionsResult under
		// request code 101.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},
					101);
		}else {
			show_recording_lay();
		}
	}

	private void show_recording_lay() {
		try {
			// If start throws, the state stays INIT because it is assigned only after start
			// succeeds, and the catch shows the permission toast.
			mRecorder.start();
			recode_state = RECODE_STATE_RECING;

			// First countdown tick after 1200 ms. record_sec is set right after, before the tick
			// can run, because both happen on the UI thread.
			mHandler.postDelayed(runnable, 1200);
			record_sec = 60; //最长录音60秒
			rec_time.setText("点击停止录音");
			condirm_recode_btn.setVisibility(View.INVISIBLE);
			del_btn.setVisibility(View.INVISIBLE);
			recode_ani.setImageBitmap(null);

			// The recording animation is loaded once and reused as the background on later
			// recordings.
			if (animationdrawable==null) {
				recode_ani.setBackgroundResource(R.drawable.rec_new_ani);
				animationdrawable = (AnimationDrawable) recode_ani.getBackground();
			} else {
				recode_ani.setBackgroundDrawable(animationdrawable);
			}
			animationdrawable.setOneShot(false);
			animationdrawable.stop();
			animationdrawable.start();

		} catch (Exception e) {
			ToastUtil.showToast(mappContext, "录音失败，请检查录音权限");
		}
	}

	private void show_play_lay(){
		try {
			// Stops the recorder and the countdown, then shows the counted seconds;
			// lastrecode_time 7 is shown as "7 ''". If stop throws an IOException, none of the
			// state changes below happen.
			mRecorder.stop();
			recode_state = RECODE_STATE_STOPED;
			condirm_recode_btn.setVisibility(View.VISIBLE);

			del_btn.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(runnable);
			if (animationdrawable != null) {
				animationdrawable.stop();
			}
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
			rec_time.setText(String.valueOf(lastrecode_time)+" ''");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void play_recode(){
		if(recode_state ==RECODE_STATE_STOPED){
			if(isNull(rec_filepath))return;
			// A new player is built for each preview, and its completion listener puts the panel
			// back to STOPED.
			media = new MP3Player(rec_filepath, new MP3Player.OnCompleteListener() {
				@Override
				public void onComplete(MediaPlayer mediaPlayer) {
					recode_state = RECODE_STATE_STOPED;
					recode_ani.setBackgroundResource(R.drawable.recode_new_play);
					del_btn.setVisibility(View.VISIBLE);
				}
			});
			if(!media.isPlaying()) {
				try {
					media.start();
					recode_state = RECODE_STATE_PLAY;
					recode_ani.setBackgroundResource(R.drawable.recode_new_stop);
					del_btn.setVisibility(View.GONE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				media.stop();
			}
		}else if(recode_state ==RECODE_STATE_PLAY){
			// A tap during preview stops playback and returns to the stopped state.
			media.stop();
			recode_state = RECODE_STATE_STOPED;
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
			del_btn.setVisibility(View.VISIBLE);
		}
	}

	private void del_recode(){
		// Stops a running preview first, then forgets the file path and upload key so nothing
		// stale is sent.
		if(recode_state == RECODE_STATE_PLAY) {
			media.stop();
		}
		recode_state =RECODE_STATE_INIT;
		recode_ani.setBackgroundResource(R.drawable.recode_idle);
		rec_time.setText("点击开始录音");
		condirm_recode_btn.setVisibility(View.INVISIBLE);
		del_btn.setVisibility(View.GONE);
		rec_filepath=null;
		up_recode_url =null;
	}

	private void tooshort_recode(){
		try {
			// Discards a recording that counted no seconds: the recorder, countdown and animation
			// are stopped and the panel is reset.
			mRecorder.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
		recode_state = RECODE_STATE_INIT;
		mHandler.removeCallbacks(runnable);
		if (animationdrawable != null) {
			animationdrawable.stop();
		}
		recode_ani.setBackgroundResource(R.drawable.recode_idle);
		rec_time.setText("0  ''");
		del_btn.setVisibility(View.GONE);
		rec_filepath = null;
		up_recode_url =null;
		ToastUtil.showToast(mappContext, "录音时间太短!");
	}

	protected void success_dialog(String txt,boolean success){
		// The dialog closes itself after 2 seconds. On success runnable2 also finishes the
		// activity; on failure runnable3 only dismisses it.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView textView = (TextView) window.findViewById(R.id.title);
		textView.setText(txt);
		if(success){
			mHandler.postDelayed(runnable2, 2000);
		}else{
			mHandler.postDelayed(runnable3, 2000);
		}
	}

	//录音计时器，每秒执行一次
	{
		// Reschedules itself only while recording and while runnable is non-null. onDestroy nulls
		// it to break the loop. When record_sec reaches 0, show_play_lay ends the recording.
		runnable = new Runnable() {
			public void run() {
				if(recode_state == RECODE_STATE_RECING) {
					record_sec--;
					if(record_sec ==0) {//录音达到最长时间
						show_play_lay();
					}else {
						rec_time.setText("点击停止录音");
						if(runnable!=null){
							mHandler.postDelayed(runnable, 1000);
						}
					}
				}
			}
		};
		runnable2 = new Runnable() {
			public void run() {
				if(dlg!=null)dlg.dismiss();
				finish();
			}
		};
		runnable3 = new Runnable() {
			public void run() {
				if(dlg!=null) dlg.dismiss();
			}
		};
	}
	
	//删除本任务的系统通知消息
	private void clearunreadnum_all(){
		// Fetches the latest 200 SYSTEM messages with the target "task_message". Each TextMessage
		// whose extra JSON has category 2 and a workid equal to this task is deleted, and a change
		// broadcast is sent.
		if(isNull(work_id))return;
		RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>> Callback = new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
			@Override
			public void onSuccess(List<io.rong.imlib.model.Message> messages) {
				if(messages == null || messages.size()==0)return;
				ArrayList<Integer> msgs = new ArrayList<Integer>();
				for (io.rong.imlib.model.Message message : messages) {
					MessageContent mc = message.getContent();
					JSONObject extra = null;
					if (mc instanceof TextMessage) {
						String _extra = ((TextMessage) mc).getExtra();
						try {
							// Extras that are not valid JSON leave extra null, and the message is
							// skipped.
							extra = new JSONObject(_extra);
						} catch (Exception e) {
						}
					}
					if (extra != null) {
						String category;
						// category may be numeric or a string. A non-zero int is converted to
						// text; otherwise the string form is read. {"category":2,"workid":"42"}
						// matches when work_id is "42".
						int tnum = BaseUtil.jsonget_int(extra,
								"category");
						if (0 != tnum) {
							category = String.valueOf(tnum);
						} else {
							category = BaseUtil.jsonget_str(
									extra, "category");
						}
						if ("2".equals(category)) {
							String noticeworkid = BaseUtil
									.jsonget_str(extra,
											"workid");
							if (work_id.equals(noticeworkid)) {
								msgs.add(message.getMessageId());
							}
						}
					}
				}
				if(msgs.size()>0){
					// The matched Integer ids are copied into an int array because deleteMessages
					// takes int[].
					int intelements[] = new int[msgs.size()];
					int cc = 0;
					for (Iterator<Integer> iterator = msgs
							.iterator(); iterator
							 .hasNext(); ) {
						Integer in = iterator.next();
						intelements[cc] = in;
						++cc;
					}
					del_msgs(intelements);
					send_change_brodcast3();
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {
			}
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM,"task_message",200,Callback);
	}

	private void del_msgs(final int[] ids){
		// Deletes without a result callback.
		RongIM.getInstance().deleteMessages(ids, null);
		msgcleaned = true;
	}

	//json数组 => arraylist
	public ArrayList<Ccpersion> changeJsonToArray(String json) {
		log_w("TaskInfo changeJsonToArray  Json = "+json);
		// Empty input returns null. Otherwise a list is returned, empty when "ccUsers" is missing.
		// The "ccUsers" value is itself a JSON array string and is parsed again. A parse error
		// returns the items read so far.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		ArrayList<Ccpersion> list = new ArrayList<Ccpersion>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if(!jsonObject.isNull("ccUsers")) {
				String ccUsers = jsonObject.getString("ccUsers");
				JSONArray jsonArray = new JSONArray(ccUsers);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Ccpersion o = new Ccpersion(item);
					list.add(o);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Shows a progress dialog for sending a reply, fetching warnings, request 249 and file
		// uploads. The detail and reply-list loads use the inline spinner instead.
		switch (request.getId()) {
			case 56:// 发送消息
				showProgressDialog("请稍后");
				break;
			case 249:
			case 137://获取提醒列表
				showProgressDialog("请稍后");
				break;
			case 9://上传文件
				showProgressDialog("正在上传...");
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 55:// 获取任务详情
			case 57:// 回复列表
				// The spinner is swapped for the list only after every outstanding request has
				// finished.
				if(isNetTasksFinished()) {
					progressbar.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
				break;
			case 9://上传文件
				cancelProgressDialog();
				break;
			case 137://获取提醒列表
				cancelProgressDialog();
				break;
			case 56:// 发送消息
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		switch (request.getId()) {
			case 55:// 获取任务详情
				// Only the first parsed object is used as the task detail.
				work_detail = ((MResult<WorkDetail>)baseResult).getObjects().get(0);
				bdetail_geted =true;
				check_filllist();
				break;
			case 57://回复列表
				ArrayList<WorkReply> replys = ((MResult<WorkReply>) baseResult).getObjects();
				// "refresh" replaces the whole list and "loadmore" appends, so a refresh clears
				// replies already shown.
				if ("refresh".equals(request.getDescription())) {
					workreplys.clear();
					workreplys.addAll(replys);
				}else{
					if(replys.size()>0) {
						workreplys.addAll(replys);
					}
				}
				breply_geted =true;
				check_filllist();
				// A page shorter than the system page size is the last one. With a page size of
				// 20, a page of 12 replies turns load-more off.
				if(replys.size()<getSysInitInfo().getSys_pagesize()){
					listview.loadmoreFinished();
					listview.setLoadmoreable(false);
				}else{
					listview.loadmoreSuccess();
					listview.setLoadmoreable(true);
				}
				break;
			case 56:// 发送消息(回复)
				WorkReply reply = ((MResult<WorkReply>)baseResult).getObjects().get(0);
				// After a reply is sent, the input, the voice panel and the more panel are reset
				// so any kind of reply can follow.
				et_sendmessage.setText("");
				btn_set_mode_voice.setVisibility(View.VISIBLE);
				btn_set_mode_keyboard.setVisibility(View.GONE);
				recodeplay.setVisibility(View.GONE);
				recode_state = RECODE_STATE_INIT;
				recode_ani.setBackgroundResource(R.drawable.recode_idle);
				rec_time.setText("点击开始录音");
				condirm_recode_btn.setVisibility(View.INVISIBLE);
				del_btn.setVisibility(View.GONE);
				rec_filepath = null;
				up_recode_url =null;
				more.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				chat_voice_down.setVisibility(View.GONE);

				if(reply!=null){
					getApplicationContext().add_reply_after(reply.getWork_id(),reply.getId());
					// The new reply is inserted at index 0 so it appears first without a reload.
					workreplys.add(0,reply);
					filllist_task();
				}
				break;
			case 137://获取提醒列表
				ArrayList<Warning> warnings = ((MResult<Warning>)baseResult).getObjects();
				if(mAdapter!=null)mAdapter.showwarndialog(warnings);
				break;
			case 9://上传文件
				UpImages upimg = ((MResult<UpImages>)baseResult).getObjects().get(0);
				// The upload request's keytype decides the use: "10" collects edit images, "3"
				// sends an image reply, and "4" sends an audio reply.
				String img_saved = request.getParams().get("keytype");
				if("10".equals(img_saved)){
					if(edit_upimgs==null){
						edit_upimgs = new ArrayList<UpImages>();
					}
					edit_upimgs.add(upimg);
				}else if("3".equals(img_saved)) {
					// 完成上传，图片的url
					up_img_big_url = upimg.getimgurlbig();
					savereply_txt(2);
				}else if("4".equals(img_saved)){
					up_recode_url = upimg.getimgurlbig();
					savereply_txt(4);
				}
			break;
			default :
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		switch (request.getId()) {
			case 55:// 获取任务详情
			case 57:// 回复列表
				// Detail or reply-list failures with any code other than 175 and 124 show the
				// server message and close. Those two codes are handled as a missing or deleted
				// task.
				if(baseResult.getError_code()!=175 && baseResult.getError_code()!=124) {
					Toast.makeText(this, baseResult.getMsg(), Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				// 任务不存在或已删除
				if(getApplicationContext().getisonforground()) {
					Toast toast = Toast.makeText(getApplication(), "任务不存在或已删除!", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				// For a deleted task, its alarm is cancelled and a work.deleted broadcast with the
				// workid is sent before closing.
				getApplicationContext().canceloneAlarm(work_id, "-1");
				Intent intent = new Intent("org.lanvavo.dingwork.work.deleted");
				intent.putExtra("workid", work_id);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
				break;
			case 9:
			case 56:
			case 137:
			case 249:
				ToastUtil.showToast(mappContext, baseResult.getMsg());
				break;
			default:
				break;
		}
	}

	private void check_filllist(){
		// Runs only after both the detail and the replies have arrived. Each completed load
		// refills the list and clears this task's system notices.
		if(bdetail_geted && breply_geted){
			layout.refreshSuccess();
			listview.stopLoadmore();
			filllist_task();//显示到列表
			clearunreadnum_all();
			//初次加载时，执行人看到待确认状态的任务弹出接受对话框
			if(bfirstload){
				bfirstload = false;
				String task_status = work_detail.gettask_status();
				if(bdoer && "2".equals(task_status)){//待确认状态
					// The accept popup opens 300 ms later, and only on the first load, for the
					// executor of a task still in status "2".
					title.postDelayed(new Runnable() {
						@Override
						public void run() {
							showPopupMenu_Accept();
						}
					}, 300);

				}
			}
		}
	}

	// 任务 ： 显示 任务内容，任务回复列表。
	private void filllist_task() {
		log_w("filllist_task  ");
		// The adapter is created once around workreplys and reads work_detail, so work_detail must
		// be set before the first fill. Later fills pass the same list and notify.
		if(mAdapter==null) {
			mAdapter = new TaskInfoMessageAdapter(this, workreplys);
			mAdapter.setnote_names(note_names);// 备注集合
			mAdapter.setworkcontent(work_detail.getContent());//任务描述
			mAdapter.setFromMessageList(from_message_list);
			listview.setAdapter(mAdapter);
			listview.setEmptyView(emptyView);
			mAdapter.setmulti_task_id(work_detail.getmulti_task_id());
		}else{
			mAdapter.setListData(workreplys);
			mAdapter.notifyDataSetChanged();
		}
	}

	//下载并播放任务回复里面的录音
	public void recode_down(final WorkReply reply) {
		mloadrecode = true;
		String rec_url = reply.getAudiourl();
		// The local file name is the last URL segment, so ".../task/42/a.mp3" is saved as "a.mp3".
		final String rec_saveas = rec_url.substring(rec_url.lastIndexOf("/") + 1);//获取文件名称
		String path = FileUtil.getMyFilesPath(mappContext);
		File filepath2 = new File(path);
			if(!filepath2.exists()){
				filepath2.mkdir();
			}
		final File file = new File(path, rec_saveas);
		// A cached file plays at once. Otherwise it is downloaded from OSS first.
		if(file.exists()) {
			if(mloadrecode) {
				mloadrecode = false;
				mAdapter.recode_play(file.getPath());
			}
		}else {
			getFileFromOss(rec_url, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult result) {
					InputStream inputSteam = result.getObjectContent();
					byte[] buffer = new byte[4096];
					FileOutputStream fileOutputStream = null;
					try{    
						// Copies the stream to the file in 4 KB chunks. Playback is posted to the
						// UI thread because the callback does not run on it.
						fileOutputStream = new FileOutputStream(file);    
						int len = 0;    
						while((len=inputSteam.read(buffer))!=-1){    
							fileOutputStream.write(buffer, 0, len);    
						}    
						fileOutputStream.flush();  
						fileOutputStream.close();    
						if(inputSteam!=null){   
							inputSteam.close();   
						}    
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(mloadrecode) {
									mloadrecode = false;
									mAdapter.recode_play(file.getPath());
								}
							}});
					}catch(IOException e){    
						e.printStackTrace();    
						try{
							if(fileOutputStream!=null)fileOutputStream.close();
						}catch(IOException e2){
						}
						try{
							if(inputSteam!=null)inputSteam.close();
						}catch(IOException e2){
						}
						// After a failed copy the partial file is deleted, so the next attempt
						// downloads it again instead of playing a broken file.
						file.delete();
					} 
				}
				@Override 
				public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					if (clientExcepion != null) {
						clientExcepion.printStackTrace();
					}
					if (serviceException != null) {
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
					// Clears the play-once flag so a later download can start playback.
					if(mloadrecode) {
						mloadrecode = false;
					}
					ToastUtil.showToast(mappContext, R.string.downloaderr);
				}
			});
		}
	}

	private void showPopupMenu_Accept() {
		// Built lazily on first use, with this activity as the listener for both buttons.
		if (mPopupMenuAccept == null) {
			mPopupMenuAccept = new DDPopupMenu_Accept(this);
			mPopupMenuAccept.setbt1lisner(this);
			mPopupMenuAccept.setbt2lisner(this);

		}
		mPopupMenuAccept.show();
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Ends the pull-to-refresh animation when there is no network.
		layout.refreshFailed();
	}

	private void sendOssFile_reply_img(String images_path) {
		if (hasNetWork()) {
			showProgressDialog(R.string.uploading);
			// Uploads under the prefix "task/<work_id>/", for example "task/42/". The returned
			// object key becomes the image URL of the reply.
			sendFileToOss("task/"+work_id+"/", images_path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					log_w("send file ok");
					cancelProgressDialog();
					String objkey = request.getObjectKey();
					up_img_big_url =objkey;
					savereply_txt(REPLY_PIC);
				}

				@Override
				public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					cancelProgressDialog();
					// The failure toast is posted to the UI thread because the OSS callback may
					// run elsewhere.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
						}
					});
					if (clientExcepion != null) {
						log_w("clientExcepion =" + clientExcepion.getMessage());
					}
					if (serviceException != null) {
						log_w("serviceException =" + serviceException.getMessage());
					}
				}
			});
		} else {
			ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
		}
	}

	private void sendOssFile_voice(String images_path) {
		if (hasNetWork()) {
			showProgressDialog(R.string.uploading);
			// Same upload flow as for images, but the object key is stored as the recording URL
			// and an audio reply is posted.
			sendFileToOss("task/"+work_id+"/", images_path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onSuccess(PutObjectRequest request, PutObjectResult result) {
					log_w("send file ok");
					cancelProgressDialog();
					String objkey = request.getObjectKey();
					up_recode_url = objkey;
					savereply_txt(REPLY_AUDIO);
				}

				@Override
				public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					cancelProgressDialog();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
						}
					});
					if (clientExcepion != null) {
						log_w("clientExcepion =" + clientExcepion.getMessage());
					}
					if (serviceException != null) {
						log_w("serviceException =" + serviceException.getMessage());
					}
				}
			});
		} else {
			ToastUtil.showToast(mappContext, "网络好像出问题了，请检查网络设置");
		}
	}

	//监听输入框，切换 更多/发送 按钮
	private TextWatcher watcher=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable e) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty input shows the more button; any text swaps it for the send button.
			if(s.length()==0){
				btn_more.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.GONE);
			}else{
				btn_more.setVisibility(View.GONE);
				btn_send.setVisibility(View.VISIBLE);
			}
		};
	};

	private void send_change_brodcast3(){
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.work.msg.change");
		// clean_work_id is added only when work_id parses as an int. The broadcast still goes out
		// without it.
		intent.putExtra("from_today",from_today);
		try {
			intent.putExtra("clean_work_id", Integer.parseInt(work_id));
		}catch (Exception e){

		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}


}
