/*
 * Builds the create-task screen: task text, up to four pictures, executors, copied users, an end
 * time, a reminder time and a repeat rule; unsent text is kept in preferences as a draft when the
 * screen is destroyed. Intent extras and saved instance state fill the fields, while click
 * handlers, onActivityResult and the two date-picker listeners change them. send() turns the form
 * into a NewWorkParam saved on the device plus WorkList rows stored as sending, queues the
 * background netter, opens the task view, broadcasts the new work and finishes. savework() posts
 * the same fields to the add_task service as request 53. Its success callback stores the returned
 * tasks, shows a dialog, and then doAfterWorkSave() opens the result.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.PictureAdapter2;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.dialog.DxTextDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ImageUtils;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.ActivityRegistry;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * A single onClick serves every view registered in setListener(). mIntent, mInputMethodManager,
 * the view and extra hooks and the server callbacks are overrides or fields of BaseActivity.
 */
public class SendTaskActivity extends BaseActivity implements OnClickListener{

	private Button back,right;
	private TextView title;
	private ImageView addpicimg,helpimg;
	private EditText contentedit;
	/**
	 * Position in mPics reached by the request-9 upload chain. The send button resets it to 0, and
	 * each successful request 9 advances it by one.
	 */
	private int sendindex;
	/**
	 * Upload results gathered by request-9 callbacks. savework() sends each one as an images[i]
	 * parameter in the form url|big url|width|height.
	 */
	private ArrayList<UpImages> mUpPics;
	/**
	 * Pictures passed in under the "upPics" extra. initset() copies only their image URLs into
	 * mPics.
	 */
	private ArrayList<UpImages> mcopyUpPics;
	/**
	 * End and reminder times in epoch milliseconds, where 0 means unset. send() and savework() use
	 * them only while end_on or tx_on is also true.
	 */
	long endtime,txtime;
	/**
	 * Set by send() just before finish(), so onDestroy() does not keep the text as a draft.
	 */
	private boolean bhas_send;
	
	private View exelay,cclay,txtimelay,endtimelay;
	private TextView exename,exenum,ccname,ccnum,endtimetxt,txtimetxt,repeatnum;
	private ImageView delend,end_arrow,deltx,tx_arrow;
	private CheckBox settx_box;
	
	private	String chat_targetId;
	private int chat_type;
	/**
	 * exeuserList holds the executors and ccuserList the copied users. The EXE_RESULT and
	 * CC_RESULT handlers keep one user out of both lists.
	 */
	private ArrayList<SimpleUser> exeuserList,ccuserList;
	private LocalBroadcastManager broadcastManager;
	private ArrayList<WorkList> sendworkinfo;
	private boolean resend,editinfo,sendtota,sendtogroup;
	private ImageView arrowlay;
	private View repeatlay;
	private boolean expand = false,from_widget;
	/**
	 * True once a valid future time has been picked or passed in. The delete buttons clear them
	 * again.
	 */
	boolean end_on,tx_on;
	private String entry,reportuid;
	Calendar endcalendar,txcalendar;
	/**
	 * Lower bounds handed to the date picker. setListener() sets both to the same instant, the
	 * moment the screen was set up.
	 */
	private Calendar min_txcalendar,min_endcalendar;
	/**
	 * One picker object serves both the end and the reminder choice, and setInittime() retargets
	 * it before each use.
	 */
	private DateTimePickDialogUtil mdatetimePickDialog;
	private Group group_info;
	private String workgroup_id,start_time;
	private String contentstr;
	
	private View tixinglay;
	private ArrayList<String> dataList;
	/**
	 * Index into dataList. The last index means a custom rule, described by repeat_selunit and
	 * repeat_editpl.
	 */
	private int repeat_sel_index = 0;
	private int max_day = 365;
	/**
	 * Produces the remind_time and end_time strings, which have the same shape as the "0000-00-00
	 * 00:00:00" placeholder sent when a time is off.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reminder checkbox state. It defaults to true when there is no saved state and is restored
	 * from the bundle otherwise.
	 */
	boolean settx_on;
	/**
	 * Unit of a custom repeat: 0, 1 and 2 select the day, week and month labels in
	 * showrepeattxt(), send() and savework().
	 */
	private int repeat_selunit;
	/**
	 * Interval of a custom repeat. For example, 2 with unit 1 is shown as "每2周" and sent as
	 * repeat_custom_val "2".
	 */
	private int repeat_editpl;
	/**
	 * Request codes dispatched in onActivityResult(). delpersionorchoose() reuses CC_RESULT so
	 * that its result goes through the same copy-list handling.
	 */
	final int ALBUM_RESULT = 1, CAMERA_RESULT = 2,
			EXE_RESULT = 10,CC_RESULT = 11,REPAET_RESULT = 20;
	/**
	 * Path of the last scaled picture, carried across recreation in the saved state.
	 */
	private String tempPath;
	/**
	 * Comma-joined uids of executors, then copied users, built by send() or savework() and handed
	 * to save_work_chang_db().
	 */
	private String cc_ids;
	private WorkDBClient mworklistClient;
	
	
	private RecyclerView picRecyclerView;
	PictureAdapter2 mAdapter;
	/**
	 * Local paths of the chosen pictures, capped at four by the add button and by gotoalbum().
	 */
	ArrayList<String> mPics;

	
	/**
	 * Output path given to the camera. It is also written to the saved state and to preferences,
	 * because the activity can be recreated while the camera app is in front.
	 */
	private String imagePathByCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate(): contentedit is dereferenced on the restore path right
		// below, and findView() looks its views up in this layout.
		setContentView(R.layout.activity_sendtask);
		super.onCreate(savedInstanceState);
		
		// Nothing else runs when checkLoginStatus() returns true.
		if(checkLoginStatus())return;
		if(savedInstanceState != null){
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			contentstr = savedInstanceState.getString("contentstr");
			// The reminder checkbox defaults to on when the key is absent, as it does for a fresh
			// start in the else branch.
			settx_on = savedInstanceState.getBoolean("settx_on", true);
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
			if(!isNull(contentstr)){
				contentedit.setText(contentstr);
			}
			mPics = savedInstanceState.getStringArrayList("mPics");
			if(mPics != null && mPics.size() > 0){
				// No adapter exists yet at this point, so this call only builds it over the
				// restored list; the position argument is not used in that branch.
				fill_piclist(true, mPics.size() - 1);
			}
			
			String sessionID = savedInstanceState.getString("sessionID");
			if(!isNull(sessionID)){
				// Puts back the session cookie stored by onSaveInstanceState(), so that requests
				// made after recreation carry the same session.
				xtom.frame.http.HttpUtil.cookie = sessionID;
			}
		    // Restores the copy list. In group mode, initset() below adds the current user to it
		    // if absent.
		    ccuserList = savedInstanceState.getParcelableArrayList("ccuserList");
		}else {
			settx_on = true;
		}
		
		
		
		initset();
		
		// The hint is shown once, to novice users only. The preference flag is written first, so
		// later launches keep the default hint.
		if(getCurrentUser().getIs_novice().equals("1") && !PreferenceUtil.getBoolean2(this, "action.first_new_task")){
			PreferenceUtil.putBoolean2(this, "action.first_new_task", true);
			SpannableString hinttxt2 = new SpannableString("1.任务就是任务，不接受，就来个接受提醒吧~\n2.文字+图片，才是真任务~\n3.截止时间，重复，提醒，让你的任务“动”起来");
			// Sets the whole hint to 14 dip, because the second argument of AbsoluteSizeSpan marks
			// the size as dip.
			hinttxt2.setSpan(new AbsoluteSizeSpan(14, true), 0, hinttxt2.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannedString hinttxt = new SpannedString(hinttxt2);
			contentedit.setHint(hinttxt);
		}
		if(savedInstanceState != null){
			// After recreation the keyboard starts hidden, and the window resizes when it does
			// open.
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN |LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// Except for entry "11", a stored draft replaces any "contentstr" text that initset() just
		// placed in the editor, and the cursor moves to its end.
		if (!"11".equals(entry)) {
			String lastwork_txt = PreferenceUtil.getString2(getApplicationContext(), "lastsendwork_txt");
			if(!isNull(lastwork_txt)){
				contentedit.setText(lastwork_txt);
				contentedit.setSelection(lastwork_txt.length());
			}
		}
		mInputMethodManager.showSoftInput(contentedit, 0);
		// Sends one analytics event named "task" whose "entry" value depends on the entry code.
		// Codes without a mapping send nothing.
		if ("1".equals(entry)) {
			HashMap<String, String> param1 = new HashMap<String, String>();
			param1.put("entry", "today_page");
			MobclickAgent.onEvent(SendTaskActivity.this, "task", param1);
		} else if("10".equals(entry)){
			HashMap<String, String> param1 = new HashMap<String, String>();
			param1.put("entry", "today_apps");
			MobclickAgent.onEvent(SendTaskActivity.this, "task", param1);
		}else if("5".equals(entry)){
			HashMap<String, String> param1 = new HashMap<String, String>();
			param1.put("entry", "workgroup_homepage");
			MobclickAgent.onEvent(SendTaskActivity.this, "task", param1);
		}else if("3".equals(entry)){
			HashMap<String, String> param1 = new HashMap<String, String>();
			param1.put("entry", "user_page");
			MobclickAgent.onEvent(SendTaskActivity.this, "task", param1);
		}else if("8".equals(entry)){
			HashMap<String, String> param1 = new HashMap<String, String>();
			param1.put("entry", "workgroup_chat");
			MobclickAgent.onEvent(SendTaskActivity.this, "task", param1);
		}else if("7".equals(entry)){
			HashMap<String, String> param1 = new HashMap<String, String>();
			param1.put("entry", "user_chat");
			MobclickAgent.onEvent(SendTaskActivity.this, "task", param1);
		}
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
		
		// The text is always written, even when empty; the picture and copy lists are written only
		// when they are non-empty.
		contentstr = contentedit.getText().toString();
		outState.putString("contentstr", contentstr);
		if(mPics != null && mPics.size() > 0){
			outState.putStringArrayList("mPics", mPics);
		}
		if(ccuserList != null && ccuserList.size() > 0){
			outState.putParcelableArrayList("ccuserList", ccuserList);
		}
	
		outState.putBoolean("settx_on", settx_on);
		
		// Stores the current session cookie, which onCreate() puts back into HttpUtil.cookie.
		outState.putString("sessionID", xtom.frame.http.HttpUtil.cookie);
		
		super.onSaveInstanceState(outState);
	}
	
	
	private void initset() {
		// In group mode the executor list is replaced by the group's members from the local user
		// database, minus the current user, and the current user is added to the copy list if not
		// already in it.
		if (sendtogroup) {
			User user = getCurrentUser();
			String userid = user.getId();
			AllUserDBClient userdbClient = AllUserDBClient.get(mappContext, userid);
			exeuserList = userdbClient.getGroupUers_s(userid, workgroup_id);
			if (exeuserList != null && exeuserList.size() > 0) {
				boolean hase_div_user = false;
				int i = 0;
				// On a match, i stops at that member's index; without a match it ends at the list
				// size and nothing is removed.
				for (SimpleUser dd : exeuserList) {
					if (dd.getClient_id().equals(userid)) {
						hase_div_user = true;
						break;
					}
					i++;
				}
				if (hase_div_user) {
					// i is an int, so this removes by position rather than by object.
					exeuserList.remove(i);
				}
			}

			SimpleUser eachuser = new SimpleUser(user.getId(),
					user.getNickname(), user.getAvatar(), false, 0);
			if (ccuserList == null) {
				ccuserList = new ArrayList<SimpleUser>();
			}
			boolean hase_cc_user = false;
			for (SimpleUser cc : ccuserList) {
				if (userid.equals(cc.getClient_id())) {
					hase_cc_user = true;
					break;
				}
			}
			if (!hase_cc_user) {
				ccuserList.add(eachuser);
			}
		}
		// Reads the same content, picture and time extras as getExras() once more.
		contentstr = mIntent.getStringExtra("contentstr");
		mcopyUpPics = mIntent.getParcelableArrayListExtra("upPics");
		endtime = mIntent.getLongExtra("endtime", 0);
		txtime = mIntent.getLongExtra("txtime", 0);
		if(!isNull(contentstr)){
			contentedit.setText(contentstr);
			contentedit.setSelection(contentstr.length());
		}
		// Intent pictures are used only when no pictures came back from the saved state.
		// fill_piclist(true, 0) then builds the adapter, even over an empty list, which hides the
		// grid.
		if(mPics == null || mPics.size() == 0){
			if(mPics == null){
				mPics = new ArrayList<String>();
			}
			if(mcopyUpPics != null && mcopyUpPics.size() > 0){
				for(UpImages pics : mcopyUpPics){
					mPics.add(pics.getimgurl());
				}
			}
			fill_piclist(true, 0);
		}
		setexeview();
		setccview();
		// A preset end or reminder time is shown and turned on right away, so send() will include
		// it.
		if (endtime > 0) {
			endcalendar = Calendar.getInstance();
			endcalendar.setTimeInMillis(endtime);
			setEndTimeshow(endcalendar);
			end_on = true;
		}
		if (txtime > 0) {
			txcalendar = Calendar.getInstance();
			txcalendar.setTimeInMillis(txtime);
			setTxTimeshow(txcalendar);
			tx_on = true;
		}

		// The listener only mirrors the checkbox into settx_on, which send() and savework() read
		// as is_remind.
		settx_box.setChecked(settx_on);
		settx_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						settx_on = isChecked;
					}
				});
		// The order matters: index 0 is the default repeat, and the last entry is the custom rule
		// matched by index in showrepeattxt(), send() and savework().
		dataList = new ArrayList<String>();
		
		
		dataList.add("不重复");
		dataList.add("每天");
		dataList.add("工作日");
		dataList.add("每周");
		dataList.add("每两周");
		dataList.add("每月");
		dataList.add("每年");
		dataList.add("自定义");

		String repeat_name = mIntent.getStringExtra("repeat_name");
		String repeat_custom_name = mIntent.getStringExtra("repeat_custom_name");
		String repeat_custom_val = mIntent.getStringExtra("repeat_custom_val");
		// spos counts entries until a name matches. A name found at position 3 gives index 3,
		// while an unknown name runs spos to 8, which Math.min turns into 7, the custom entry.
		if (!isNull(repeat_name)) {

			int spos = 0;
			for (String name : dataList) {
				if (name.equals(repeat_name)) {
					break;
				}
				spos++;
			}
			repeat_sel_index = Math.min(spos, dataList.size() - 1);
			if(repeat_sel_index >= (dataList.size() - 1)){
			
				// The unit is set only for the custom entry and only for the three known names;
				// otherwise it keeps its value, 0 unless it was set before.
				if ("每天".equals(repeat_custom_name)) {
					repeat_selunit = 0;
				} else if ("每周".equals(repeat_custom_name)) {
					repeat_selunit = 1;
				}
				if ("每月".equals(repeat_custom_name)) {
					repeat_selunit = 2;
				}

			}
			// A missing or non-numeric value leaves repeat_editpl unchanged, 0 on a fresh start.
			try {
				repeat_editpl = Integer.parseInt(repeat_custom_val);
			} catch (Exception e) {

			}
			
			showrepeattxt();
		}
		
		// Applies the collapsed or expanded layout; expand starts false, so the copy, repeat and
		// reminder rows begin hidden.
		setexpand();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	

	@Override
	protected void onDestroy() {
		try{
			// Drops a pending success-dialog callback, so doAfterWorkSave() does not run after the
			// screen is gone.
			if(mHandler != null && runnable2 != null){
				mHandler.removeCallbacks(runnable2);
			}
		}catch (Exception e) {
		}
		if(mdatetimePickDialog != null){
			mdatetimePickDialog.clear();
			mdatetimePickDialog = null;
		}
		
		if (dlg != null) {
			dlg.dismiss();
		}
		dlg = null;
		// Only an unsent screen writes the draft. Blank or whitespace-only text stores an empty
		// string, so onCreate() will not restore it.
		if(!bhas_send){
			String sendtxt = contentedit.getText().toString();
			if(sendtxt == null || sendtxt.trim().isEmpty()){
				PreferenceUtil.putString2(getApplicationContext(), "lastsendwork_txt", "");
			}else {
				PreferenceUtil.putString2(getApplicationContext(), "lastsendwork_txt", sendtxt);
			}
			
		}
		super.onDestroy();
	}


	@Override
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		contentedit = (EditText) findViewById(R.id.contentedit);
		addpicimg = (ImageView) findViewById(R.id.addpicimg);
		picRecyclerView = (RecyclerView)findViewById(R.id.id_recyclerview);
		helpimg = (ImageView) findViewById(R.id.helpimg);
		
		exelay = (View) findViewById(R.id.exelay);
		cclay = (View) findViewById(R.id.cclay);
		exename = (TextView) findViewById(R.id.exename);
		exenum = (TextView) findViewById(R.id.exenum);
		ccname = (TextView) findViewById(R.id.ccname);
		ccnum = (TextView) findViewById(R.id.ccnum);
		settx_box = (CheckBox) findViewById(R.id.settx_box);
		arrowlay = (ImageView) findViewById(R.id.arrowlay);
		repeatlay =  findViewById(R.id.repeatlay);
		repeatnum =  (TextView)findViewById(R.id.repeatnum);
		endtimelay =  findViewById(R.id.endtimelay);
		delend =  (ImageView)findViewById(R.id.delend);
		end_arrow =  (ImageView)findViewById(R.id.end_arrow);
		endtimetxt =  (TextView)findViewById(R.id.endtimetxt);
		txtimelay =  findViewById(R.id.txtimelay);
		deltx =  (ImageView)findViewById(R.id.deltx);
		tx_arrow =  (ImageView)findViewById(R.id.tx_arrow);
		txtimetxt =  (TextView)findViewById(R.id.txtimetxt);
		tixinglay = (View) findViewById(R.id.tixinglay);
	}

	@Override
	protected void getExras() {
		exeuserList = mIntent.getParcelableArrayListExtra("exeuserList");
		ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
		contentstr = mIntent.getStringExtra("contentstr");
		mcopyUpPics = mIntent.getParcelableArrayListExtra("upPics");
		endtime = mIntent.getLongExtra("endtime", 0);
		txtime = mIntent.getLongExtra("txtime", 0);
		resend = mIntent.getBooleanExtra("resend", false);
		editinfo = mIntent.getBooleanExtra("editinfo", false);
		entry = mIntent.getStringExtra("entry");
		sendtogroup = mIntent.getBooleanExtra("sendtogroup", false);
		group_info = mIntent.getParcelableExtra("sendgroupinfo");
		start_time = mIntent.getStringExtra("startday");
		// Keeps the first 10 characters, the same length as the "0000-00-00" placeholder that
		// send() uses when no start day is given.
		if (start_time != null && start_time.length() > 10) {
			start_time = start_time.substring(0, 10);
		}
		// The group id comes from the group object when one is passed, and from the "groupid"
		// extra otherwise.
		if (sendtogroup) {
			if (group_info != null) {
				workgroup_id = group_info.getGroup_id();
			} else {
				workgroup_id = mIntent.getStringExtra("groupid");
			}
			
		}
		sendtota = mIntent.getBooleanExtra("sendtota", false);
		// Sending to one person appends that person to any executor list passed in, creating the
		// list if needed.
		if (sendtota) {
			String userid = mIntent.getStringExtra("sendtouserid");
			String userava = mIntent.getStringExtra("sendtouseravatar");
			String username = mIntent.getStringExtra("sendtousername");
			if (exeuserList == null) {
				exeuserList = new ArrayList<SimpleUser>();
			}
			SimpleUser work_senduser = new SimpleUser(userid, username,
					userava, false, 0);
			exeuserList.add(work_senduser);
		}
		// entry is never null after this, which onClick() relies on when it compares it with "5"
		// and "8".
		if (isNull(entry)) {
			entry = "1";
		}
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		
	}

	@Override
	protected void setListener() {
		title.setText("创建任务");
		
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		addpicimg.setOnClickListener(this);
		helpimg.setOnClickListener(this);
		
		exelay.setOnClickListener(this);
		cclay.setOnClickListener(this);
		
		arrowlay.setOnClickListener(this);
		repeatlay.setOnClickListener(this);
		endtimelay.setOnClickListener(this);
		txtimelay.setOnClickListener(this);
		delend.setOnClickListener(this);
		deltx.setOnClickListener(this);
		
		// Both minimum times start as this same instant; the clone keeps the two calendars
		// independent.
		min_endcalendar = Calendar.getInstance();
		min_txcalendar = (Calendar) min_endcalendar.clone();
	}

	private void setccview() {
		int hearnum = 0;
		if (ccuserList != null) {
			hearnum = ccuserList.size();
		}
		// With no copied users, both labels are hidden but keep their space.
		if (hearnum == 0) {
			ccname.setVisibility(View.INVISIBLE);
			ccnum.setVisibility(View.INVISIBLE);
		} else {
			ccname.setVisibility(View.VISIBLE);
			ccnum.setVisibility(View.VISIBLE);
			String name = "";
			// A user with is_added == 100 shows user_nickname; any other user shows the note name,
			// falling back to the nickname when none is stored. The count label reads, for
			// example, "3人" for three users.
			if (ccuserList.get(0).getis_added() == 100) {
				name = ccuserList.get(0).getuser_nickname();
			} else {
				name = getApplicationContext().getnote_name(
						ccuserList.get(0).getClient_id());
				if (isNull(name)) {
					name = ccuserList.get(0).getNickname();
				}
			}
			ccname.setText(name);
			ccnum.setText(hearnum + "人");
		}
	}

	private void setexeview() {

		int number = 0;
		if (exeuserList != null) {
			number = exeuserList.size();
		}
		// Same display rule as setccview(), applied to the first executor.
		if (number == 0) {
			exename.setVisibility(View.INVISIBLE);
			exenum.setVisibility(View.INVISIBLE);
		} else {
			exename.setVisibility(View.VISIBLE);
			exenum.setVisibility(View.VISIBLE);
			String name = "";
			if (exeuserList.get(0).getis_added() == 100) {
				name = exeuserList.get(0).getuser_nickname();
			} else {
				name = getApplicationContext().getnote_name(
						exeuserList.get(0).getClient_id());
				if (isNull(name)) {
					name = exeuserList.get(0).getNickname();
				}
			}
			exename.setText(name);
			exenum.setText(number + "人");

		}

	}
	
	 final void fill_piclist(boolean insert,int insertpos){
	    	// An empty picture list hides the grid entirely.
	    	if(mPics == null || mPics.size() == 0){
	    		picRecyclerView.setVisibility(View.GONE);
	    	}else {
	    		picRecyclerView.setVisibility(View.VISIBLE);
	    	}
	    	// The first call creates the adapter on a four-column grid and wires the delete and
	    	// preview listeners. Later calls only report the single change at insertpos, which
	    	// must already have been made to mPics.
	    	if(mAdapter == null){
	    		mAdapter = new PictureAdapter2(this,mPics);
	    		mAdapter.setOnItemDelLitener(delpiclistener);
	    		mAdapter.setOnItemDelLitener2(showpiclistener);
	    		picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
	    		picRecyclerView.setAdapter(mAdapter);
	    		picRecyclerView.setItemAnimator(new DefaultItemAnimator());
	    	}else {
	    		if(insert){
	    			// insertpos is the index of the picture just added, such as mPics.size() - 1,
	    			// and the grid scrolls to it.
	    			mAdapter.notifyItemInserted(insertpos);
	        		picRecyclerView.smoothScrollToPosition(insertpos);
	    		}else {
	    			mAdapter.notifyItemRemoved(insertpos);
	    		}
	    	}
	    	
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			// checkfinish() may already have finished and started FirstPageActivity; finish() here
			// covers the ordinary case.
			checkfinish();
			finish();
			break;
		case R.id.button_title_right:
			hideInputMethod();
			// Restarts the upload position before each send.
			sendindex = 0;
			send();

			break;
		case R.id.addpicimg:
			hideInputMethod();	
			// Caps the pictures at four before the camera or album menu opens.
			if(mPics != null && mPics.size() >= 4){
				ToastUtil.showToast(mappContext, "只能添加4张图片!");
				break;
			}
			showPopupMenu();
			break;
			
		case R.id.right_arrow:
			delpersionorchoose();
			break;
		case R.id.helpimg:
			
			Intent intent = new Intent(mappContext, ShouceActivity.class);
			intent.putExtra("type", 12);
			startActivity(intent);
			
			break;
		case R.id.cclay:
			Intent intent1 = new Intent(mappContext,
					SelMemberFragmentActivity.class);
			intent1.putExtra("list_type", 2);
			// Opens the member picker preselected with the current copy list; the result comes
			// back under CC_RESULT.
			intent1.putExtra("userselList", ccuserList);
			startActivityForResult(intent1, CC_RESULT);
			
			MobclickAgent.onEvent(mappContext, "task_set_hear_user");
			
			break;
		case R.id.exelay:
			// Entries "5" and "8" pick executors from the group's member list, hiding inactive
			// members and the current user. Other entries use the general member picker.
			if (!entry.equals("5") && !entry.equals("8")) {
				Intent intent2 = new Intent(mappContext,
						SelMemberFragmentActivity.class);
				intent2.putExtra("list_type", 2);
				intent2.putExtra("userselList", exeuserList);
				startActivityForResult(intent2, EXE_RESULT);
			} else {
				Intent intent2 = new Intent(mappContext,
						SelGroupMemberActivity.class);
				intent2.putExtra("userselList", exeuserList);
				intent2.putExtra("groupinfo", group_info);
				intent2.putExtra("hide_noactive", true);
				intent2.putExtra("filterUserid", getCurrentUser().getId());
				intent2.putExtra("group_id", workgroup_id);
				startActivityForResult(intent2, EXE_RESULT);
			}
			break;
			
		case R.id.endtimelay:
			hideInputMethod();
			showEndPopupMenu();
			MobclickAgent.onEvent(mappContext, "task_set_end_time");
			break;
			
		case R.id.delend:
			// Clearing the end time also resets the repeat to the first option, because the repeat
			// row below can only be opened while an end time is set.
			delend.setVisibility(View.GONE);
			end_arrow.setVisibility(View.VISIBLE);
			endtimetxt.setText(" ");
			end_on = false;
			endcalendar = null;
			
			repeatnum.setText("不重复");
			repeat_sel_index = 0;
			break;
			
		case R.id.repeatlay:
			if(end_on){
				Intent intent5 = new Intent(mappContext,SingelSelActivity.class);
				// The selection is recomputed from the label shown. A custom label such as "每2周"
				// matches no entry, and an empty label sends -1 to the picker.
				String repeatstr = repeatnum.getText().toString();
				if(!isNull(repeatstr)){
					repeat_sel_index = -1;
					int pos = 0;
					for(String str : dataList){
						if(repeatstr.equals(str)){
							repeat_sel_index = pos;
							break;
						}
						pos++;
					}
					// 没有匹配项时为自定义重复
					if(repeat_sel_index == -1){
						repeat_sel_index = dataList.size() - 1;
					}
				}else{
					repeat_sel_index = -1;
				}
				
				intent5.putExtra("repeat_sel_index", repeat_sel_index);
				startActivityForResult(intent5,REPAET_RESULT);
			}else{
				ToastUtil.showToast(mappContext, "需先设置截至时间，才能设置重复!");
			}
			
			MobclickAgent.onEvent(mappContext, "task_set_repeat");
			break;
			
		case R.id.txtimelay:
			hideInputMethod();
			showTxPopupMenu();
		    MobclickAgent.onEvent(mappContext, "task_set_remind");
			
			break;
			
		case R.id.deltx:
			deltx.setVisibility(View.GONE);
			tx_arrow.setVisibility(View.VISIBLE);
			txtimetxt.setText(" ");
			txcalendar = null;
			tx_on = false;
			break;
			
		case R.id.arrowlay:
			// Toggles expand before setexpand() redraws the rows.
			expand = expand ? false:true;
		    setexpand();
		    HashMap<String, String> param22 = new HashMap<String, String>();
		    param22.put("entry", "is_create ");
		    MobclickAgent.onEvent(mappContext, "task_setting_unfold",param22);
			break;
			
		default:
			break;
		}

	}


	private void setexpand() {
		
		
		// Expanding shows the copy, repeat and reminder rows and closes the keyboard. The reminder
		// section stays hidden while editinfo is set, whatever the expand state.
		if(expand){
			arrowlay.setImageResource(R.drawable.task_set_up);
			cclay.setVisibility(View.VISIBLE);
			repeatlay.setVisibility(View.VISIBLE);
			txtimelay.setVisibility(View.VISIBLE);
			hideInputMethod();
		}else {
			arrowlay.setImageResource(R.drawable.task_set_down);
			cclay.setVisibility(View.GONE);
			repeatlay.setVisibility(View.GONE);
			txtimelay.setVisibility(View.GONE);
		}
		if(editinfo){//重新编辑时，不显示提醒设置项
			tixinglay.setVisibility(View.GONE);
		}else {
			tixinglay.setVisibility(View.VISIBLE);
		}
	}
	
   private void hideInputMethod(){
	    // peekDecorView() returns null when the window has no decor yet, in which case there is no
	    // keyboard to close.
	    View focus = getWindow().peekDecorView();
		if (focus != null) {
			mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
	
	DDPopupMenu mPopupMenu;
	private void showPopupMenu(){
		// The popup is created once and reused; its first button opens the camera and its second
		// the album.
		if(mPopupMenu == null){
			mPopupMenu = new DDPopupMenu(mContext);
			mPopupMenu.setbt1lisner(cameraListener);
			mPopupMenu.setbt2lisner(albumListener);	
		}
		
		mPopupMenu.show();
	}
	private OnClickListener cameraListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			gotocamera();
		}
	};
	
	private OnClickListener albumListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};
	

	final void gotoalbum() {
		Intent intent = new Intent(mappContext,ImageSelActivity.class);
		// The album picker may return only the free slots: with one picture already added, maxnum
		// is 4 - 1 = 3.
		intent.putExtra("maxnum", 4 - (mPics != null?mPics.size():0));
		startActivityForResult(intent, ALBUM_RESULT);
	
	}

	final void gotocamera() {
		// The file name is a generated name plus ".jpg", placed under the app files path.
		String filename = xtom.frame.util.ParamUtil.getFileName()
				+ IMAGE_TYPE;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String rootpath = xtom.frame.util.FileUtil.getFilesPath(mContext);
		imagePathByCamera = rootpath + filename;

		File path = new File(rootpath);

		// mkdir() creates only the last directory level.
		if (!path.exists()) {
			path.mkdir();
		}
		File file = new File(path, filename);

		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		
		// The path is stored in preferences as well, so camera() can still find it if the field is
		// lost.
		PreferenceUtil.putString2(mappContext, "task_camear_path", imagePathByCamera);

		// The result arrives under CAMERA_RESULT and carries no data; camera() reads the stored
		// path instead.
		mContext.startActivityForResult(intent, CAMERA_RESULT);
		log_w("gotocamera  imagePathByCamera = " + imagePathByCamera);
	}
	
	private static final String IMAGE_TYPE = ".jpg";
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker leaves every list and setting as it was.
		if (resultCode == RESULT_OK) {
			int numpos;
			switch (requestCode) {

			case ALBUM_RESULT:
				album(data);
				break;

			case CAMERA_RESULT:
				camera();
				break;
			case EXE_RESULT:
				// The chosen executors replace the list. Any copied user who is also an executor
				// is then removed from the copy list.
				exeuserList = data.getParcelableArrayListExtra("add_users");
				if (exeuserList != null && exeuserList.size() > 0
						&& ccuserList != null && ccuserList.size() > 0) {
					ArrayList<Integer> remove_lst = new ArrayList<Integer>();
					int index = 0;
					for (SimpleUser user : ccuserList) {
						String userid = user.getClient_id();
						String tel = user.getmobile();
						boolean hase_in_exe = false;
						for (SimpleUser exeuser : exeuserList) {
							String exeuserid = exeuser.getClient_id();
							String exetel = exeuser.getmobile();
							// Executors whose client id is "0" are matched on a non-empty mobile
							// number, and all others on client id.
							if (!"0".equals(exeuserid)) {
								if (exeuserid.equals(userid)) {
									hase_in_exe = true;
									break;
								}
							} else {
								if (!isNull(exetel) && exetel.equals(tel)) {
									hase_in_exe = true;
									break;
								}
							}
						}
						if (hase_in_exe) {
							remove_lst.add(index);
						}
						index++;
					}
					if (remove_lst.size() > 0) {
						numpos = remove_lst.size();
						// Indices are removed from the highest down, so earlier indices stay
						// valid. pos is an int, so remove() works by position. For example,
						// matches at 1 and 3 remove 3 first, then 1.
						for (int i = numpos - 1; i >= 0; i--) {
							int pos = remove_lst.get(i);
							ccuserList.remove(pos);
						}
						setccview();
					}
				}
				setexeview();
				break;
			case CC_RESULT:
				// The chosen copied users replace the list, and any executor who is also copied is
				// removed from the executor list, the mirror of the EXE_RESULT case.
				ccuserList = data.getParcelableArrayListExtra("add_users");
				if (exeuserList != null && exeuserList.size() > 0
						&& ccuserList != null && ccuserList.size() > 0) {
					ArrayList<Integer> remove_lst = new ArrayList<Integer>();
					int index = 0;
					for (SimpleUser user : exeuserList) {
						String userid = user.getClient_id();
						String tel = user.getmobile();
						boolean hase_in_cc = false;
						for (SimpleUser ccuser : ccuserList) {
							String ccuserid = ccuser.getClient_id();
							String cctel = ccuser.getmobile();
							// Here the executor's own id decides the test: id "0" compares mobile
							// numbers, and any other id compares client ids.
							if (!"0".equals(userid)) {
								if (userid.equals(ccuserid)) {
									hase_in_cc = true;
									break;
								}
							} else {
								if (!isNull(tel) && tel.equals(cctel)) {
									hase_in_cc = true;
									break;
								}
							}
						}
						if (hase_in_cc) {
							remove_lst.add(index);
						}
						index++;
					}
					if (remove_lst.size() > 0) {
						numpos = remove_lst.size();
						for (int i = numpos - 1; i >= 0; i--) {
							int pos = remove_lst.get(i);
							exeuserList.remove(pos);
						}
						setexeview();
					}
				}
				setccview();
				break;
			case REPAET_RESULT:
				// The picker returns the index, the unit and the interval together; missing extras
				// fall back to 0.
				repeat_sel_index = data.getIntExtra("sel_index", 0);
				repeat_selunit = data.getIntExtra("selunit", 0);
				repeat_editpl = data.getIntExtra("editpl", 0);
				showrepeattxt();
				break;
			default:
				break;
			}
		}
	}

	private void showrepeattxt() {
		// For the custom entry the label is built from the unit and interval, for example unit 0
		// and interval 3 give "每3天". A unit other than 0, 1 or 2 leaves the current label
		// unchanged.
		int m = dataList.size() -1;
		if(repeat_sel_index == m){
			String txt = null;
			if(repeat_selunit ==0){
				txt = "每" + repeat_editpl + "天";
			}else if(repeat_selunit ==1){
				txt = "每" + repeat_editpl + "周";
			}else if(repeat_selunit ==2){
				txt = "每" + repeat_editpl + "月";
			}
			if(txt != null){
				repeatnum.setText(txt);
			}
			
		}else {
			repeatnum.setText(dataList.get(repeat_sel_index));
		}
	}
	
	private void send(){
		// Blank or whitespace-only text stops here with a toast.
		String content = contentedit.getText().toString();
		if(content == null || content.trim().isEmpty()){
			ToastUtil.showToast(mappContext, "请输入任务内容");
			return;
		}
		
		// The current user id must parse as a non-zero int. An empty id gives 0, and the method
		// returns without a message.
		String uid = getCurrentUser().getId();
		int suid = 0;
		if(!isNull(uid)){
			suid = Integer.parseInt(uid);
		}
		if(suid == 0){
			return;
		}
		
		// Disables the send button, so a second tap cannot create another task before finish()
		// runs.
		right.setEnabled(false);
		NewWorkParam newworkparam = new NewWorkParam();
		newworkparam.setMyuid(suid);
		newworkparam.setCategory(2);
		// Chat fields are set only when a chat type greater than 0 came in the intent.
		if(chat_type > 0){
			newworkparam.setChat_type(chat_type);
			newworkparam.setChat_targetId(chat_targetId);
		}
		
		if (isNull(entry)) {
			newworkparam.setEntry("1");
		} else {
			newworkparam.setEntry(entry);
		}
		
		// Without a group, workgroup id "0" is sent.
		if(!isNull(workgroup_id)){
			newworkparam.setWorkgroup_id(workgroup_id);
		}else{
			newworkparam.setWorkgroup_id("0");
		}
		
		newworkparam.setContent(content);
		String outStr = null;
        // Picture paths are joined with the separator "a12b@" and no trailing separator, for
        // example [p1, p2, p3] gives "p1a12b@p2a12b@p3".
        if(mPics != null && mPics.size() > 0){
        	int size = mPics.size();
             int i = 0;
             StringBuilder sb = new StringBuilder("");
             for(String name : mPics){
                  sb.append(name);
                  if(i < size - 1){
                       sb.append("a12b@");
                  }
                  i++;
             }
             outStr = sb.toString();
             newworkparam.setImages(outStr);
        }
        
        boolean me_in = false;
        boolean me_in_cc = false;
        StringBuilder add_uids = new StringBuilder("");
    	StringBuilder add_phones = new StringBuilder("");
    	cc_ids = "";
        // Phone-only contacts (is_added == 100 or client id "0") go to do_phones as
        // nickname|mobile|charindex entries; all others go to touids. With no executors, the task
        // counts as the current user's own, so me_in is true.
        if(exeuserList != null && exeuserList.size() > 0){
        	for(SimpleUser u : exeuserList){
        		if(u.getis_added() == 100 || u.getClient_id().equals("0")){
        			add_phones.append(u.getNickname()).append("|").append(u.getmobile()).append("|").append(u.getCharindex()).append(",");
        		}else {
        			String touid = u.getClient_id();
        			add_uids.append(touid).append(",");
        			if(uid.equals(touid)){
        				me_in = true;
        			}
        		}
        	}
        }else {
        	me_in = true;
        }
    	String add_uids_str = add_uids.toString();
        // Trims the trailing comma from each list, for example "5,7," becomes "5,7". An empty uid
        // list is sent as "0".
        if(add_uids_str.endsWith(",")){
        	add_uids_str = add_uids_str.substring(0, add_uids_str.length() - 1);
        }
        String add_phones_str = add_phones.toString();
        if(add_phones_str.endsWith(",")){
        	add_phones_str = add_phones_str.substring(0, add_phones_str.length() - 1);
        }
        if(add_uids_str.length() == 0){
        	newworkparam.setTouids("0");
        }else {
        	newworkparam.setTouids(add_uids_str);
        	cc_ids += add_uids_str;
        }
        
        if(add_phones_str.length() == 0){
        	newworkparam.setDo_phones("");
        }else {
        	newworkparam.setDo_phones(add_phones_str);
        }
        String mjson = null;
        String names_str = null;
        // The copy count defaults to 1 when nobody is copied; the WorkList rows then use the
        // sender's nickname as the copy name.
        int hersize = 1;
        if(ccuserList != null && ccuserList.size() > 0){
        	StringBuilder hear_uids = new StringBuilder("");
    		StringBuilder hear_phones = new StringBuilder("");
    		mjson = changeArrayDateToJson(ccuserList);
    		// names_str takes the first copied user's nickname, and mjson holds the whole copy
    		// list for WorkSendingInfo.
    		names_str = ccuserList.get(0).getNickname();
    		hersize = ccuserList.size();
    		for(SimpleUser u: ccuserList){
    			if(u.getis_added() == 100 || u.getClient_id().equals("0")){
    				hear_phones.append(u.getNickname()).append("|").append(u.getmobile()).append("|").append(u.getCharindex()).append(",");
    			}else {
    				String touid = u.getClient_id();
    				hear_uids.append(touid).append(",");
    				if(uid.equals(touid)){
        				me_in_cc = true;
        			}
    			}
    		}
    		// The sender is added to hear_uids when neither list holds them. For example, with uid
    		// 3, executors [5] and copies [7], touids is "5", hear_uids is "7,3" and cc_ids is
    		// "5,7,3".
    		if(!me_in_cc && !me_in){
				hear_uids.append(uid).append(",");
			}
    		String hear_uids_str = hear_uids.toString();
            if(hear_uids_str.endsWith(",")){
            	hear_uids_str = hear_uids_str.substring(0, hear_uids_str.length() - 1);
            }
            String hear_phones_str = hear_phones.toString();
            if(hear_phones_str.endsWith(",")){
            	hear_phones_str = hear_phones_str.substring(0, hear_phones_str.length() - 1);
            }
            if(hear_uids_str.length() == 0){
            	newworkparam.setHear_uids("0");
            }else {
            	newworkparam.setHear_uids(hear_uids_str);
            	if(isNull(cc_ids)){
            		cc_ids = hear_uids_str;
            	}else {
            		cc_ids += "," + hear_uids_str;
            	}
            	
            }
            if(hear_phones_str.length() == 0){
            	newworkparam.setHear_phones("");
            }else {
            	newworkparam.setHear_phones(hear_phones_str);
            }
        }else {
        	// Without copied users, hear_uids is the sender's own id unless the sender is an
        	// executor or no executor was chosen, in which case it is "0".
        	names_str = getCurrentUser().getNickname();

        	if(!me_in){
        		newworkparam.setHear_uids(uid);
        	}else {
        		newworkparam.setHear_uids("0");
        	}
        	newworkparam.setHear_phones("");
        }
        
        // A reminder time is sent only when both the value and the flag are set; otherwise the
        // all-zero placeholder is sent.
        if(txtime != 0 && tx_on){
			Calendar txdate = Calendar.getInstance();
			txdate.setTimeInMillis(txtime);
			newworkparam.setRemind_time(sdf.format(txdate.getTime()));
			

		}else {
			newworkparam.setRemind_time("0000-00-00 00:00:00");
		}
		
		if(endtime != 0 && end_on){
			Calendar end_date = Calendar.getInstance();
			end_date.setTimeInMillis(endtime);
			newworkparam.setEnd_time(sdf.format(end_date.getTime()));
		}else {
			newworkparam.setEnd_time("0000-00-00 00:00:00");
		}
		
		if(isNull(start_time)){
			newworkparam.setStart_time("0000-00-00");
		}else {
			newworkparam.setStart_time(start_time);
		}
		
		if(settx_on){
			newworkparam.setIs_remind(1);
		}else {
			newworkparam.setIs_remind(0);
		}
		
		// The custom entry is sent as "自定义" with a unit name and an interval. Any other entry is
		// sent by its list name, with the "每天" unit and interval "0".
		int m = dataList.size() -1;
		if(repeat_sel_index == m){
			newworkparam.setRepeat_name("自定义");
			if(repeat_selunit == 0){
				newworkparam.setRepeat_custom_name("每天");
			}else if(repeat_selunit == 1){
				newworkparam.setRepeat_custom_name("每周");
			}else if(repeat_selunit == 2){
				newworkparam.setRepeat_custom_name("每月");
			}
			newworkparam.setRepeat_custom_val(String.valueOf(repeat_editpl));
		}else {
			newworkparam.setRepeat_name(dataList.get(repeat_sel_index));
			newworkparam.setRepeat_custom_name("每天");
			newworkparam.setRepeat_custom_val("0");
		}
		
		
		// This timestamp links the records: it is stored in NewWorkParam, WorkSendingInfo and
		// every WorkList row, and passed to TaskInfoActivity as "work_creattime".
		long local_create_time = System.currentTimeMillis();
		newworkparam.setLocal_create_time(local_create_time);
		newworkparam.setStopped(0);
	
		// The parameters and the sending info are stored before the background netter is asked to
		// run.
		newworkparam.save();
		
		// 以下保存到数据库
		WorkSendingInfo worksendingInfo = new WorkSendingInfo();
		worksendingInfo.setLocal_create_time(local_create_time);		
		// The sending info is saved only when there are picture paths or a copy-list JSON to keep.
		boolean need_save = false;
		if(!isNull(outStr)){
			worksendingInfo.setLocalpath(outStr);
			need_save = true;
		}
		
		if(!isNull(mjson)){
			need_save = true;
			worksendingInfo.setCcUsers(mjson);
		}
		if(need_save){
			worksendingInfo.save();
		}
		
		
		DingBackgroundNetter.getInstance().addNetRequest();
		
		String time = BaseUtil.TransLongTimeAndDate(local_create_time);
		sendworkinfo = new ArrayList<WorkList>();
		// One WorkList row is built per executor, each carrying the executor count. With no
		// executors, one row is built for the sender with a count of 1.
		if(exeuserList != null && exeuserList.size() > 0){
			for(SimpleUser u : exeuserList){	
    			WorkList worklist = new WorkList(newworkparam,getCurrentUser(),u,exeuserList.size(),time,local_create_time,hersize,names_str);
    			// New rows sort by their start time.
    			worklist.sort_time = worklist.start_time;
    			sendworkinfo.add(worklist);
    		}
		}else {
			User mmyuser = getCurrentUser();
			SimpleUser eachuser = new SimpleUser(mmyuser.getId(),mmyuser.getusercode(),mmyuser.getNickname());	
			WorkList worklist = new WorkList(newworkparam,mmyuser,eachuser,1,time,local_create_time,hersize,names_str);
			worklist.sort_time = worklist.start_time;
			sendworkinfo.add(worklist);
		}
		mworklistClient = WorkDBClient.get(mappContext, uid);
		mworklistClient.insert_sending(sendworkinfo, uid);
		
		getApplicationContext().save_work_chang_db(cc_ids);
		
		
		// A single row opens its task view; several rows open the multi-task list.
		if(sendworkinfo.size() == 1){
			Intent intent57 = new Intent(mContext,TaskInfoActivity.class);
			intent57.putExtra("work_creattime", local_create_time);
			log_w("sendtask work_creattime = " + local_create_time);
			startActivity(intent57);
		}else {
			Intent intent58 = new Intent(mContext,MultiworkListActivity.class);
			intent58.putExtra("worklist", sendworkinfo);
			startActivity(intent58);
		}
		sendnewwork_broadcast();
		
		// Marks the task as sent and clears the stored draft, so onDestroy() and the next launch
		// do not restore this text.
		bhas_send = true;
		PreferenceUtil.putString2(getApplicationContext(), "lastsendwork_txt", "");

		finish();
	}

	public void savework() {
		String content = contentedit.getText().toString();
		// Unlike send(), this path only checks isNull on the text, not whether it is blank.
		if (isNull(content)) {
			ToastUtil.showToast(getApplication(), "请输入任务内容!");
			return;
		}
		String path = addSysWebService("system_service.php?action=add_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("content", content);
		// 第一个换行之后的内容，最多取50个字
		int index = content.indexOf("\n");
		int length = content.length();
		if (index > 0 && index < length - 1) {
			int rest = length - index - 1;
			params.put("second_line", content.substring(index + 1, index + 1 + (rest > 50 ? 50 : rest)));
		} else {
			params.put("second_line", "");
		}
		// Each uploaded picture becomes a separate images[i] parameter, numbered from 0.
		if (mUpPics != null && mUpPics.size() > 0) {
			int i = 0;
			for (UpImages img : mUpPics) {
				String imgstr = img.getimgurl() + "|" + img.getimgurlbig() + "|" + img.getwidth() + "|"
						+ img.getheight();
				params.put("images[" + i + "]", imgstr);
				i++;
			}
		}

		String uid = getCurrentUser().getId();
		boolean me_in = false;
		boolean me_in_cc = false;
		StringBuilder add_uids = new StringBuilder("");
		StringBuilder add_phones = new StringBuilder("");
		cc_ids = "";
		// Builds do_uid, do_phones and cc_ids by the same rules as send().
		if (exeuserList != null && exeuserList.size() > 0) {
			for (SimpleUser u : exeuserList) {
				if (u.getis_added() == 100 || u.getClient_id().equals("0")) {
					add_phones.append(u.getNickname()).append("|").append(u.getmobile()).append("|").append(u.getCharindex()).append(",");
				} else {
					String touid = u.getClient_id();
					add_uids.append(touid).append(",");
					if (uid.equals(touid)) {
						me_in = true;
					}
				}
			}
		} else {
			me_in = true;
		}
		String add_uids_str = add_uids.toString();
		if (add_uids_str.endsWith(",")) {
			add_uids_str = add_uids_str.substring(0, add_uids_str.length() - 1);
		}
		String add_phones_str = add_phones.toString();
		if (add_phones_str.endsWith(",")) {
			add_phones_str = add_phones_str.substring(0, add_phones_str.length() - 1);
		}
		if (add_uids_str.length() == 0) {
			params.put("do_uid", "0");
		} else {
			params.put("do_uid", add_uids_str);
			cc_ids += add_uids_str;
		}
		if (add_phones_str.length() == 0) {
			params.put("do_phones", "");
		} else {
			params.put("do_phones", add_phones_str);
		}
		if (!isNull(workgroup_id)) {
			params.put("workgroup_id", workgroup_id);
		} else {
			params.put("workgroup_id", "0");
		}

		if (ccuserList != null && ccuserList.size() > 0) {
			StringBuilder hear_uids = new StringBuilder("");
			StringBuilder hear_phones = new StringBuilder("");
			for (SimpleUser u : ccuserList) {
				// Here a copied user goes to hear_phones only when the client id is "0"; send()
				// also counts is_added == 100 as phone-only.
				if (u.getClient_id().equals("0")) {
					hear_phones.append(u.getNickname()).append("|").append(u.getmobile()).append("|").append(u.getCharindex()).append(",");
				} else {
					String touid = u.getClient_id();
					hear_uids.append(touid).append(",");
					if (uid.equals(touid)) {
						me_in_cc = true;
					}
				}
			}
			if (!me_in_cc && !me_in) {
				hear_uids.append(uid).append(",");
			}
			String hear_uids_str = hear_uids.toString();
			if (hear_uids_str.endsWith(",")) {
				hear_uids_str = hear_uids_str.substring(0, hear_uids_str.length() - 1);
			}
			String hear_phones_str = hear_phones.toString();
			if (hear_phones_str.endsWith(",")) {
				hear_phones_str = hear_phones_str.substring(0, hear_phones_str.length() - 1);
			}
			if (hear_uids_str.length() == 0) {
				params.put("hear_uids", "0");
			} else {
				params.put("hear_uids", hear_uids_str);
				if (isNull(cc_ids)) {
					cc_ids = hear_uids_str;
				} else {
					cc_ids += "," + hear_uids_str;
				}
			}
			if (hear_phones_str.length() == 0) {
				params.put("hear_phones", "");
			} else {
				params.put("hear_phones", hear_phones_str);
			}
		} else {
			if (!me_in) {
				params.put("hear_uids", uid);
			} else {
				params.put("hear_uids", "0");
			}
			params.put("hear_phones", "");
		}

		if (txtime != 0 && tx_on) {
			Calendar txdate = Calendar.getInstance();
			txdate.setTimeInMillis(txtime);
			params.put("remind_time", sdf.format(txdate.getTime()));
		} else {
			params.put("remind_time", "0000-00-00 00:00:00");
		}

		if (endtime != 0 && end_on) {
			Calendar end_date = Calendar.getInstance();
			end_date.setTimeInMillis(endtime);
			params.put("end_time", sdf.format(end_date.getTime()));
		} else {
			params.put("end_time", "0000-00-00 00:00:00");
		}

		if (isNull(start_time)) {
			params.put("start_time", "0000-00-00");
		} else {
			params.put("start_time", start_time);
		}

		if (settx_on) {
			params.put("is_remind", "1");
		} else {
			params.put("is_remind", "0");
		}

		int m = dataList.size() - 1;
		if (repeat_sel_index == m) {
			params.put("repeat_name", "自定义");
			if (repeat_selunit == 0) {
				params.put("repeat_custom_name", "每天");
			} else if (repeat_selunit == 1) {
				params.put("repeat_custom_name", "每周");
			} else if (repeat_selunit == 2) {
				params.put("repeat_custom_name", "每月");
			}
			params.put("repeat_custom_val", String.valueOf(repeat_editpl));
		} else {
			params.put("repeat_name", dataList.get(repeat_sel_index));
			params.put("repeat_custom_name", "每天");
			params.put("repeat_custom_val", "0");
		}

		if (isNull(entry)) {
			params.put("entry", "1");
		} else {
			params.put("entry", entry);
		}

		// Request id 53 routes the response to the callbacks below, and each returned item is
		// parsed into a WorkList.
		xtom.frame.http.HttpRequest task = new xtom.frame.http.HttpRequest(53, path, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<WorkList>(jsonObject) {
					@Override
					public WorkList parse(JSONObject info) throws DataParseException {
						return new WorkList(info);
					}
				};
			}
		};
		// The request may be tried twice.
		task.setTryTimes(2);
		getDataFromServer(task);
	}

	private void album(Intent data) {
		// Each selected path is scaled and then added to the grid one at a time, so every picture
		// causes its own insert notification.
		if (data != null) {
			// 得到图片的全路径
			ArrayList<String> imgs = data.getStringArrayListExtra("selimgs");
			if(imgs != null && imgs.size() > 0){
				for(String path : imgs){
					editImage(path, 3);
				}
			}
		}
		
	}
	
	private void camera() {
		log_w("camera  imagePathByCamera = " + imagePathByCamera);
		// The field is tried first, then the preference written by gotocamera(); with neither,
		// nothing is added.
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera, 3);
		} else {
			String path = PreferenceUtil.getString2(mappContext, "task_camear_path");
			if(!isNull(path)){
				editImage(path, 3);
			}
		}
	}
	
	private void editImage(String path, int ymax) {
		// Adds the scaled copy rather than the original path, and remembers it in tempPath.
		tempPath = ImageUtils.getScaledImage(
				mappContext, path);
		addPic(tempPath);
	}
	
	private void addPic(String imagePath){
		if(mPics == null){
			mPics = new ArrayList<String>();
		}
		log_w("addPic  imagePath=" + imagePath);
		mPics.add(imagePath);
		// The new picture is at the last index, which fill_piclist() reports as inserted.
		fill_piclist(true, mPics.size() - 1);
	}


	private void showEndPopupMenu() {
		
		// With no end time yet, the picker starts at 17:30:00 on the day after the start day, or
		// on the day after today when there is no start day.
		if(endcalendar == null){
			if(!isNull(start_time)){
				endcalendar = BaseUtil.TransCalendar2(start_time);
			}else {
				endcalendar = Calendar.getInstance();
			}
			endcalendar.add(Calendar.DATE, 1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND, 0);
		}
		// The picker's minimum is the instant stored in setListener().
		if (null == mdatetimePickDialog) {
			mdatetimePickDialog = new DateTimePickDialogUtil(this,
					endcalendar, min_endcalendar.getTimeInMillis());
		} else {
			mdatetimePickDialog.setInittime(endcalendar, min_endcalendar.getTimeInMillis());
		}
		
		mdatetimePickDialog
				.dateTimePicKDialog(end_compltelisener2);
	}
	
	private void showTxPopupMenu() {
		
		// A fresh suggestion is made only when no reminder is active; an active reminder reopens
		// at its own time.
		if(txcalendar == null || !tx_on){
			if(endcalendar == null){
				if(!isNull(start_time)){
					txcalendar = BaseUtil.TransCalendar2(start_time);
				}else {
					txcalendar = Calendar.getInstance();
				}
				txcalendar.add(Calendar.DATE, 1);
				txcalendar.set(Calendar.HOUR_OF_DAY, 16);
				txcalendar.set(Calendar.MINUTE, 30);
				txcalendar.set(Calendar.SECOND, 0);
			}else {
				// With an end time, the reminder is one hour earlier, pulled into working hours.
				// For example, end 12:00 gives 11:00; end 18:30 gives 17:30, then 17:00 the same
				// day; end 09:00 gives 08:00, then 17:00 the day before.
				txcalendar = Calendar.getInstance();
				txcalendar.setTimeInMillis(endcalendar.getTimeInMillis());
				txcalendar.add(Calendar.HOUR_OF_DAY, -1);
				
				int mHourOfDay = txcalendar.get(Calendar.HOUR_OF_DAY);
				if(mHourOfDay >= 17){
					txcalendar.set(Calendar.HOUR_OF_DAY, 17);
					txcalendar.set(Calendar.MINUTE, 0);
					txcalendar.set(Calendar.SECOND, 0);
				}else if (mHourOfDay <= 8) {
					txcalendar.set(Calendar.HOUR_OF_DAY, 17);
					txcalendar.set(Calendar.MINUTE, 0);
					txcalendar.set(Calendar.SECOND, 0);
					long temptime = txcalendar.getTimeInMillis();
					// Steps back exactly 24 hours in milliseconds.
					temptime = temptime - 24 * 60 * 60 * 1000;
					txcalendar.setTimeInMillis(temptime);
				}
			}
			
		}
		
		
		if (null == mdatetimePickDialog) {
			mdatetimePickDialog = new DateTimePickDialogUtil(this,
					txcalendar, min_txcalendar.getTimeInMillis());
		} else {
			mdatetimePickDialog.setInittime(txcalendar, min_txcalendar.getTimeInMillis());
		}
		
		mdatetimePickDialog
				.dateTimePicKDialog(tx_compltelisener2);
	}
	
	DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {

		@Override
		public void onComplete(Calendar searchcalendar) {
			// The calendar takes the picked time before the check, so a rejected time becomes the
			// picker's start value next time, while endtime and end_on stay as they were.
			endcalendar.setTimeInMillis(searchcalendar.getTimeInMillis());
			Calendar cnow = Calendar.getInstance();
			// Only a time later than now is accepted, shown and turned on; otherwise a toast
			// explains the rule.
			if(endcalendar.after(cnow)){
				setEndTimeshow(endcalendar);
				endtime = endcalendar.getTimeInMillis();
				end_on = true;
			}else {
				ToastUtil.showToast(mappContext, "截至时间需在当前时间之后!");
			}
		}
	};
	
	DateTimePickDialogUtil.OnDateCompleteListener tx_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {

		@Override
		public void onComplete(Calendar searchcalendar) {
			// Same rule as the end listener: a past reminder is refused, but txcalendar still
			// keeps it.
			txcalendar.setTimeInMillis(searchcalendar.getTimeInMillis());
			Calendar cnow = Calendar.getInstance();
			if(txcalendar.after(cnow)){
				setTxTimeshow(txcalendar);
				txtime = txcalendar.getTimeInMillis();
				tx_on = true;
			}else {
				ToastUtil.showToast(mappContext, "提醒时间需在当前时间之后!");
			}
		}
	};

	
	
		final void setEndTimeshow(Calendar calendar) {
			
			// The text shows the formatted time with its weekday, and the arrow gives way to the
			// delete button.
			String mTime = BaseUtil.TransTimeAndWeek2(calendar);
			endtimetxt.setText(mTime);
			end_arrow.setVisibility(View.INVISIBLE);
			delend.setVisibility(View.VISIBLE);
		}
		
		final void setTxTimeshow(Calendar calendar) {
			
			String mTime = BaseUtil.TransTimeAndWeek2(calendar);
			txtimetxt.setText(mTime);
			tx_arrow.setVisibility(View.INVISIBLE);
			deltx.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		public void callBackForServerSucess(
				xtom.frame.http.HttpRequest request, BaseResult result) {
			switch (request.getId()) {
			// Request 9 adds one upload result and advances sendindex. It calls send() again while
			// sendindex is still below the picture count, and savework() once the count is
			// reached.
			case 9:
				UpImages upimgs = ((MResult<UpImages>) (result))
						.getObjects().get(0);

				if (mUpPics == null) {
					mUpPics = new ArrayList<UpImages>();
				}
				mUpPics.add(upimgs);
				sendindex++;
				if (mPics.size() > sendindex) {
						send();
				} else {
					savework();
				}
				break;

			case 53:

				// Work notices are refreshed when the task has a reminder or an end time.
				boolean need_refresh = tx_on ? true:end_on ? true:false;
				if(need_refresh){
					getApplicationContext().getworknotice();
				}
			
				User user = getCurrentUser();
				String meuid = user.getId();
				sendworkinfo = ((MResult<WorkList>) result).getObjects();
				// bjoin ends true if the current user's id appears in any returned task's do_uid
				// list. An empty result leaves it true.
				boolean bjoin = true;
				if (sendworkinfo != null & sendworkinfo.size() > 0) {
					bjoin = false;
					for (WorkList ww : sendworkinfo) {
						ww.category = "2";
						String participant_uids = ww.do_uid;
						for (String puid : participant_uids.split(",")) {
							if (puid.trim().equals(meuid)) {
								bjoin = true;
							}
						}
					}

				}
				mworklistClient = WorkDBClient.get(mappContext, meuid);
				// The returned tasks are stored with insert(), while send() stores its local rows
				// with insert_sending().
				mworklistClient.insert(sendworkinfo, meuid);
				
				PreferenceUtil.putString2(getApplicationContext(), "lastsendwork_txt", "");
				
				sendnewwork_broadcast();
				// New users who have not seen it get a one-time text dialog, whose wording depends
				// on bjoin, and closing it runs doAfterWorkSave(). Everyone else gets the short
				// success dialog, which runs doAfterWorkSave() after two seconds.
				if (getCurrentUser().isNewUser()) {
					if (!PreferenceUtil.getBoolean2(this, "action.create_task")) {
						String content;
						if(bjoin){
							content = "恭喜您！“任务”创建成功啦可以在【工作】页中查看哦！！！";
						}else {
							content = "恭喜您！“任务”创建成功啦可以在【工作】页中的“关注”里查看哦！！！";
						}
						 
						showTextDialog(content, "action.create_task");
						setTextLister(new DxTextDialog.OnCancelBtnClickListener() {
							
							@Override
							public void onCancel() {
								doAfterWorkSave();
								
							}
						});
						
						
					}else {

						success_dialog("发布成功");
					}
				}else {
					success_dialog("发布成功");
				}
				break;
			}
		}


		final void doAfterWorkSave() {
			// Follow-up work uses only the first returned task's id and participant fields.
			if (sendworkinfo != null && sendworkinfo.size() > 0) {
				WorkList ww = sendworkinfo.get(0);
				
				getApplicationContext()
						.send_work_after(
								String.valueOf(ww.id),
								ww.add_workmate_uids,
								ww.do_phone_usernames,
								ww.hear_phone_usernames);
				
				getApplicationContext().save_work_chang_db(cc_ids);

				// One task opens its detail view by work_id; several open the multi-task list.
				// Either way this screen finishes.
				if (sendworkinfo.size() == 1) {
					Intent intent57 = new Intent(mContext, TaskInfoActivity.class);
					intent57.putExtra("work_id", ww.id);
					startActivity(intent57);
					finish();
					rightInLeftOut();
				} else {
					Intent intent58 = new Intent(mContext, MultiworkListActivity.class);
					intent58.putExtra("worklist", sendworkinfo);
					startActivity(intent58);
					finish();
					rightInLeftOut();
				}
			}

		}
		
		
		@Override
		public void callBackForServerFailed(
				xtom.frame.http.HttpRequest request, BaseResult result) {
			switch (request.getId()) {
			case 9:
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
			case 53:
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
			}
		}


		@Override
		protected void callBeforeDataBack(
				xtom.frame.http.HttpRequest request) {
			// Each request shows a progress dialog with its own text, and callAfterDataBack()
			// closes it.
			switch (request.getId()) {
			case 9:
				showProgressDialog("正在上传...");
				break;
			case 53:
				showProgressDialog("请稍后");
				break;
			}
		}


		@Override
		protected void callAfterDataBack(
				xtom.frame.http.HttpRequest request) {
			switch (request.getId()) {
			case 9:
				cancelProgressDialog();
				break;
			case 53:
				cancelProgressDialog();
				break;
			}
		}





		/**
		 * Sends a local broadcast carrying sendworkinfo; it runs after a local send() and after a
		 * request-53 success.
		 */
		private void sendnewwork_broadcast() {
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.newworksend");
			intent.putExtra("sendwork", sendworkinfo);
			if(broadcastManager == null){
				broadcastManager = LocalBroadcastManager.getInstance(this);
			}
			broadcastManager.sendBroadcast(intent);
		}
		
		AlertDialog dlg;
		private void success_dialog(String msg) {
			// The dialog cannot be closed by touching outside it. Its layout is set after show(),
			// once the window exists.
			dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_delete_success);
			TextView title = (TextView) window.findViewById(R.id.title);
			title.setText(msg);
			// runnable2 runs after 2000 ms; onDestroy() removes it if the screen is closed first.
			mHandler = new Handler();
			mHandler.postDelayed(runnable2, 2000);
		}

		
		private Handler mHandler;

		private Runnable runnable2 = new Runnable() {

			@Override
			public void run() {
				// Closes the dialog, returns RESULT_OK with the launching intent, then continues
				// to doAfterWorkSave().
				if (dlg != null) {
					dlg.dismiss();
					dlg = null;
				}
				setResult(RESULT_OK, mIntent);

				doAfterWorkSave();

			}
		};
		
		@Override
		protected boolean onKeyBack() {
			// Back first closes an open picture popup and consumes the key.
			if(mPopupMenu != null && mPopupMenu.isShowing()){
				mPopupMenu.dimiss();
			}else {
				checkfinish();
				// While the success dialog is up, back closes it, returns RESULT_OK and finishes
				// without waiting for the delayed callback.
				if (dlg != null) {
					dlg.dismiss();
					dlg = null;
					setResult(RESULT_OK, mIntent);
					finish();
					return true;
				}
				// Returning false leaves the key to the default back handling.
				return false;
			}
			
			return true;
		}

		/**
		 * When launched from the widget with no FirstPageActivity found by ActivityRegistry.findActivity, this screen
		 * finishes and opens FirstPageActivity, so back does not leave the app.
		 */
		private void checkfinish() {
			if(from_widget && ActivityRegistry.findActivity(FirstPageActivity.class) == null){
				 finish();  
	               Intent intent4 = new Intent(SendTaskActivity.this,FirstPageActivity.class);  
	               startActivity(intent4);
	               overridePendingTransition(R.anim.left_in,R.anim.right_out);
			}
		}

		private void delpersionorchoose() {
			// Does nothing when there are no copied users.
			if (ccuserList == null || ccuserList.size() == 0) {
				return;
			}

			Intent intent = new Intent(mappContext,DelPersionActivity.class);
			intent.putExtra("userselList", ccuserList);
			intent.putExtra("canedit_persion", true);
			intent.putExtra("titlestr", "汇报对象");
			// The edited list returns under CC_RESULT, so it is handled like a fresh copy-list
			// pick.
			startActivityForResult(intent, CC_RESULT);
		}
		
		private View.OnClickListener delpiclistener = new View.OnClickListener() {

	     	@Override
	     	public void onClick(View v) {
	          // Each picture view is tagged with its path, and the first equal path in mPics is
	          // removed. Its index is reported to the adapter as removed.
	          String temppath = (String)v.getTag();
	          int pos = 0;
	          boolean find = false;
	          for(String s : mPics){
	               if(s.equals(temppath)){
	                    find = true;
	                    break;
	               }
	               pos++;
	          }
	          if(find){
	               mPics.remove(pos);
	               fill_piclist(false, pos);
	          }
	     		}
		};
		
		private View.OnClickListener showpiclistener = new View.OnClickListener() {

	     	@Override
	     	public void onClick(View v) {
	     		if(mPics == null || mPics.size() == 0)return;
	     		String temppath = (String) v.getTag();
	     		int pos = 0;
	     		boolean find = false;
	     		for (String s : mPics) {
	     			if (s.equals(temppath)) {
	     				find = true;
	     				break;
	     			}
	     			pos++;
	     		}
	     		if (find) {
	     			ArrayList<String> pics = new ArrayList<String>();
	     			ArrayList infos = new ArrayList();
	     			ArrayList viewlist = mAdapter.getAllView();
	     			int ij = 0;
	     			for(String img : mPics){
	     				pics.add("file://" + img);
	     				
		     			infos.add(getImageInfos((ImageView) viewlist.get(ij),"file://" + img, ""));
		     			ij++;
	     			}
	     			startToShowPicAnimationActivity(pos,infos);
	     		}
	     		
	      
	     	}
		};
		
		/**
		 * Produces {"ccUsers":[{uid, usercode, avatar, avatar_large, nickname, is_activated},
		 * ...]}, one object per user in list order.
		 */
		private static String changeArrayDateToJson(ArrayList<SimpleUser> list){

	  		try{
	  			JSONArray jarr = new JSONArray();
	  			JSONObject jobj = new JSONObject();
	  			int length = list.size();
	  			for(int i =0; i <length; i++){
	  				SimpleUser bean = list.get(i);
	  				JSONObject obj = new JSONObject();
	  				obj.put("uid", bean.getClient_id());
	  				obj.put("usercode", bean.getusercode());
	  				obj.put("avatar", bean.getAvatar());
	  				obj.put("avatar_large", bean.getAvatar_large());
	  				obj.put("nickname", bean.getNickname());
	  				obj.put("is_activated", bean.getis_activated());
	  				jarr.put(obj);
	  			}
	  			jobj.put("ccUsers", jarr);
	  		
	  			// On a JSONException it returns null, and send() then skips the copy list in
	  			// WorkSendingInfo.
	  			return jobj.toString();
	  		}catch (JSONException e) {
	  			e.printStackTrace();
	  			return null;
	  		}

		}
}
