/*
 * Drives the screen where a task's executors, CC recipients, start and end time, reminder, repeat
 * rule and report frequency are set, and where the task is then published as new or saved as an
 * edit. getExras loads the Intent extras into fields, and initset derives defaults and view state
 * from them. onClick opens pickers and sub-screens, and their answers return through
 * onActivityResult and the time callbacks. A new task goes saveSendContent → image and voice
 * uploads → send() → addWork (request 53); an edit in mode 1 goes saveshangecontent → change()
 * (request 304), and mode 3 posts only times through changeDelay. checkPermission's level decides
 * which rows react, and callBackForServerSucess stores the server's answer and leaves the screen.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.entity.Ccpersion;
import org.lanvavo.dingwork.entity.FileMap;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.TaskChange;
import org.lanvavo.dingwork.entity.TaskDraftExePeople;
import org.lanvavo.dingwork.entity.TaskDraftParam;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.User;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.taskopt.TaskSettingEndTimeActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.YearWeekUtil;
import org.lanvavo.dingwork.view.DDPopupMenu;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;
import org.lanvavo.dingwork.view.SwitchView;
import org.lanvavo.dingwork.view.pictimeview.DateTimePicker;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class TaskSettingActivity extends BaseActivity implements View.OnClickListener
{
	private Button back,right;
	private TextView title;
	private View exelay,repeatlay,endtimelay,txtimelay,zj_lay;
	private View tixinglay;
	private TextView exename,endtimetxt,txtimetxt,ccname,zjtx_pl,repeatnum;
	private ImageView delend,end_arrow,deltx,tx_arrow;
	private View arrow_exe,arrow_cc,arrow_repeat,arrow_zj;
	private View group_exe_yd;
	private View cclay;
	private SwitchView settx_box;
	
	private ArrayList<SimpleUser> exeuserList;
	private ArrayList<SimpleUser> ccuserList;
	
	private Calendar txcalendar;
	private Calendar min_txcalendar;
	private Calendar endcalendar;
	private Calendar min_endcalendar;
	private long starttime;
	private long endtime;
	private long endtime_old;
	private long txtime;
	private long txtime_old;
	private String start_time;
	/**
	 * Order matters: index 0 means no repetition, and the last index is also the fallback for
	 * repeat names that match no entry.
	 */
	private ArrayList<String> dataList;//["不重复","每天", "每周", "每月", "每年"]
	private int repeat_sel_index=0;
	private int repeat_selunit;
	private int repeat_editpl;
	private int year,month,day,hour,min;
	private boolean end_on=false,tx_on=false;
	
	private String voiceLength = "0";
	private String voiceFilePath = "";
	
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on the ones this screen
	 * starts (EXE, CC, REPAET, ZJ, ENDTIME).
	 */
	final int ALBUM_RESULT=1,CAMERA_RESULT=2,EXE_RESULT=10,CC_RESULT=11,REPAET_RESULT=20,ZJ_RESULT=21,ENDTIME_RESULT=22;
	private DDPopupMenu mPopupMenu;
	private DateTimePickDialogUtil mdatetimePickDialog;
	
	/**
	 * Read from the Intent in getExras.
	 */
	private boolean resend,editinfo;
	/**
	 * Non-null when an existing task is edited or postponed; null when a new task is composed,
	 * which checkPermission treats as full creator rights.
	 */
	private WorkDetail work_detail;
	private String chat_targetId;
	private String workgroup_id,entry;
	private String contentstr;
	private ArrayList<String> mPics;
	/**
	 * mode 1 saves edits through change(); mode 3, marked as postponement at the publish button,
	 * locks most rows and saves through changeDelay.
	 */
	private int chat_type,mode;
	private String zj_str;
	/**
	 * 1 or 0 (0 is the default when the extra is absent) opens the reminder switch, and -1 closes
	 * it; the switch listener writes 1 or -1 back.
	 */
	private int settx_on;
	/**
	 * local_create_time of the draft this task was started from, or 0; the matching draft row is
	 * deleted once the task is published.
	 */
	private long useDraftTime;
	
	private WorkDBClient mworklistClient;
	private LocalBroadcastManager broadcastManager;
	private Handler mHandler;
	/**
	 * Position in mPics of the next image to handle in an upload chain; each chain starts by
	 * resetting it to 0.
	 */
	private int sendindex;
	/**
	 * The *_change flags record which settings the user touched, so change() sends only those
	 * fields to the server; changedsetting reads the same flags.
	 */
	private boolean bhas_send,content_change,images_change,audio_change,period_schedule_val_change,repeat_name_change,hear_uids_change,hear_phones_change,do_uid_change,do_phones_change;
	
	private Group group_info;
	private boolean from_widget;
	private AlertDialog dlg;
	private ArrayList<WorkList> sendworkinfo;
	/**
	 * 修改到现在的图片
	 */
	private ArrayList<UpImages> upimgs,edit_upimgs;
	
	/**
	 * Comma-joined executor and CC user ids built by change() and send(), passed to
	 * save_work_chang_db.
	 */
	private String cc_ids;
	
	
	/**
	 * checkPermission returns one of these; onClick compares with < 2 (needs at least executor)
	 * and < 3 (creator only).
	 */
	private final int PERMISSION_NONE = 0, //啥权限都沒有，只能看    
		    PERMISSION_CCER = 1,     //抄送人权限 
   			PERMISSION_DOER = 2,     //执行人权限
   			PERMISSION_CREATER = 3;  //发布者权限
	
	@Override
	protected boolean onKeyMenu() {
		// Returning false leaves the menu key to the base activity's default handling.
		return false;
	}
	
	
	@Override
	protected void onDestroy() {
		// Cancels a pending runnable2 so it cannot dismiss the dialog and start navigation after
		// the activity has been destroyed.
		try {
			if(mHandler!=null && runnable2!=null){
				mHandler.removeCallbacks(runnable2);
			}
		} catch (Exception e) {
		}
		if (mdatetimePickDialog!=null) {
			mdatetimePickDialog.clear();
			mdatetimePickDialog=null;
		}
		dlg=null;
		super.onDestroy();
	}


	@Override
	protected boolean onKeyBack() {
		if (mPopupMenu!=null) {
			if(mPopupMenu.isShowing()){
				mPopupMenu.dimiss();
				return true;
			}
		}
			clickBack();
		return true;
	}

	/**
	 * Finishes the screen; when opened from a widget with no FirstPageActivity in the registry,
	 * that page is started first so the user does not leave the app.
	 */
	private void checkfinish(){
		if(from_widget){
			if(ActivityRegistry.findActivity(FirstPageActivity.class)==null){
				final Intent i = new Intent(this, FirstPageActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.left_in,R.anim.right_out);
			}
		}
		// If the success dialog is still up, it is closed and the original Intent is returned as
		// the result.
		if(dlg!=null){
			dlg.dismiss();
			dlg=null;
			setResult(RESULT_OK, mIntent);
		}
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initset then reads views and extras, so
		// findView and getExras must already have run at this point.
		setContentView(R.layout.activity_tasksetting);
		super.onCreate(savedInstanceState);
		initset();
		// Upload callbacks post a message with arg1 == 1 here so that send() runs on the thread
		// that built this handler, the UI thread of onCreate.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 ==1) {//发送内容
					send();
				}
			}
		};
	}

	/**
	 * Builds all initial state from the extras and, when editing, from work_detail. Time fields
	 * use sentinels: 0 means "not given, use a default", -1 means cleared, and for the end time an
	 * all-zero server value means "never ends". It also fixes the start and end shown in the
	 * pickers and locks rows in mode 3.
	 */
	private void initset(){
		// Reference days for the today, tomorrow and day-after labels in setEndTimeshow and
		// setTxTimeshow; they are fixed when the screen opens.
		this.today_calendar=Calendar.getInstance();
		this.nextday_calendar=Calendar.getInstance();
		nextday_calendar.add(Calendar.DAY_OF_MONTH, 1);
		
		this.nextday2_calendar=Calendar.getInstance();
		nextday2_calendar.add(Calendar.DAY_OF_MONTH, 2);
		this.endtime=mIntent.getLongExtra("endtime", 0);
		this.txtime=mIntent.getLongExtra("txtime", 0);
		String repeat_name_sel=mIntent.getStringExtra("repeat_name");
		String repeat_custom_name=mIntent.getStringExtra("repeat_custom_name");
		String repeat_custom_val=mIntent.getStringExtra("repeat_custom_val");
		zj_str="不汇报";//默认不汇报
		// Editing: the task has one executor, rebuilt from the do_* fields, and CC users come from
		// cc_arr, which getExras replaced with the ccpersions extra.
		if (work_detail!=null) {
			SimpleUser su=new SimpleUser(work_detail.getdo_uid(), work_detail.getdo_uid(), work_detail.getdo_nickname(), work_detail.getdo_avatar(), work_detail.getdo_avatar_large(), 1);
			this.exeuserList=new ArrayList<SimpleUser>();
			exeuserList.add(su);
			ArrayList<Ccpersion> cc_be_list=work_detail.getcc_arr();
			if (cc_be_list!=null&&cc_be_list.size()>0) {
				ccuserList=new ArrayList<SimpleUser>();
				for (Ccpersion cp : cc_be_list) {
					ccuserList.add(new SimpleUser(cp));
				}
			}
			String endtimestr=work_detail.getend_time();
			// An empty value or one starting with "0", such as the all-zero date, becomes the -1
			// sentinel, which the branch on endtime below handles.
			if (isNull(endtimestr)||endtimestr.startsWith("0")) {
				endtime=-1;
			}else {
				endtime=BaseUtil.TransCalendar(endtimestr).getTimeInMillis();
			}
			// Snapshots: change() and changedsetting send or report a time only when it differs
			// from these.
			this.endtime_old=this.endtime;
			String txtimestr=work_detail.getremind_time();
			if (isNull(txtimestr)||txtimestr.startsWith("0")) {
				txtime=-1;
			}else {
				txtime=BaseUtil.TransCalendar(txtimestr).getTimeInMillis();
			}
			this.txtime_old=this.txtime;
			repeat_name_sel=work_detail.getrepeat_name();
			repeat_custom_name=work_detail.getrepeat_custom_name();
			repeat_custom_val=work_detail.getrepeat_custom_val();
			this.zj_str=work_detail.getPeriod_schedule_name();
			this.upimgs=work_detail.getimages_list();
			
			voiceFilePath=work_detail.getAudio();
			voiceLength=work_detail.getDuration();
			String stop_time = this.work_detail.getRepeat_stop_time();
			// A repeat stop time counts only when it is neither empty nor one of the two all-zero
			// forms; the date part is the text before the first space.
			if (stop_time !=null && !stop_time.equals("") && 
				!stop_time.equals("0000-00-00 00:00:00") && !stop_time.equals("0000-00-00")) {
				repeatendtimelay.setVisibility(View.GONE);
				String stopstr= stop_time.substring(0, stop_time.indexOf(" "));
				repeatendtime.setText(stopstr);
			}else {
				repeatendtimelay.setVisibility(View.GONE);
			}
			// The daily-report checkbox exists only for the daily report option, and its state
			// comes from is_remind == "1".
			if ("日汇报".equals(work_detail.getPeriod_schedule_name())) {
				dayRemind.setVisibility(View.VISIBLE);
				dayRemind.setChecked("1".equals(work_detail.getis_remind()));
			} else {
				dayRemind.setVisibility(View.GONE);
			}
		}
		setexeview();
		setccview();
		// No end given, or postponing: the default is tomorrow at 17:30:00, e.g. opened at 09:00
		// one day gives 17:30 on the next.
		if (endtime==0 || mode == 3) {
			endcalendar=Calendar.getInstance();
			endcalendar.add(Calendar.DAY_OF_MONTH, 1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND,0);
			end_on=true;
			endtime=endcalendar.getTimeInMillis();
		}else if (endtime>0) {
			endcalendar=Calendar.getInstance();
			endcalendar.setTimeInMillis(endtime);
			end_on=true;
		}else {
			// A cleared end whose stored text starts with "0000-00" means "never ends", so both
			// the value and its snapshot become 0 and no change is detected.
			if (endtime==-1 && work_detail!=null) {
				String enddatestr=work_detail.getend_time();
				if (enddatestr.startsWith("0000-00")) {
					endtime=0;
					endtime_old=0;
					endtimetxt.setText("永不结束");
				}
			}
			end_on=true;
		}
		if (txtime>0) {
			txcalendar=Calendar.getInstance();
			txcalendar.setTimeInMillis(txtime);
			setTxTimeshow(txcalendar);
			tx_on=true;
		}else if (txtime==0) {
			if (!isNull(this.start_time)) {
				txcalendar=BaseUtil.TransCalendar2(start_time);
			}else {
				txcalendar=Calendar.getInstance();
			}
			txcalendar.add(Calendar.DAY_OF_MONTH, 1);
			txcalendar.set(Calendar.HOUR_OF_DAY, 16);
			txcalendar.set(Calendar.MINUTE, 30);
			txcalendar.set(Calendar.SECOND,0);
			setTxTimeshow(txcalendar);
			tx_on=true;
			txtime=txcalendar.getTimeInMillis();
		}
		
		if (this.work_detail!=null) {
			// The reminder section stays hidden while an existing task is edited.
			tixinglay.setVisibility(View.GONE);
		}
		
		if(this.settx_on==1 || this.settx_on==0){
			settx_box.setOpened(true);
		}else if (this.settx_on==-1) {
			settx_box.setOpened(false);
		}
		settx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				settx_on=1;
			}
			@Override
			public void toggleToOff(View view) {
				settx_on=-1;
			}
		});
		
		dataList=new ArrayList<String>();
		dataList.add("不重复");
		dataList.add("每天");
		dataList.add("每周");
		dataList.add("每月");
		dataList.add("每年");
		// Maps the repeat name to its index, e.g. "每周" gives 2; a name with no match makes count
		// reach 5, which is clamped to the last index 4.
		if (!isNull(repeat_name_sel)) {
			int count=0;
			for (String string : dataList) {
				if (string.equals(repeat_name_sel)) {
					break;
				}
				count++;
			}
			repeat_sel_index=count;
			if (count>=dataList.size()) {
				repeat_sel_index=dataList.size()-1;
			}
			// Only the last index reads the custom unit: 0 day, 1 week, 2 month; any other name
			// leaves repeat_selunit unchanged.
			if (count>=dataList.size()-1) {
				if ("每天".equals(repeat_custom_name)) {
					this.repeat_selunit=0;
				}else if ("每周".equals(repeat_custom_name)) {
					this.repeat_selunit=1;
				}
				if ("每月".equals(repeat_custom_name)) {
					repeat_selunit=2;
				}
			}
			// A missing or non-numeric custom value leaves repeat_editpl at its previous value, 0
			// by default.
			try {
				repeat_editpl=Integer.parseInt(repeat_custom_val);
			} catch (Exception e) {}
			showrepeattxt();
		}else {
			repeatnum.setText("不重复");
		}
		
		
		zjtx_pl.setText(zj_str);
		
		// The group executor guide is shown once, and only when a new task is created inside a
		// work group; the preference flag stops it from showing again.
		if(work_detail==null && !isNull(workgroup_id)){
			boolean has1=PreferenceUtil.getBoolean2(mappContext, "group_ext_yd_has");
			if (has1==false) {
				group_exe_yd.setVisibility(View.VISIBLE);
				PreferenceUtil.putBoolean2(mappContext, "group_ext_yd_has", true);
			}
		}
		
		// Executors' and CC users' rows lose their edit arrows for permission 0 or 1, i.e. viewers
		// and CC users; the CC arrow stays.
		if (checkPermission()<=1) {
			end_arrow.setVisibility(View.GONE);
			tx_arrow.setVisibility(View.GONE);
			arrow_exe.setVisibility(View.GONE);
			arrow_repeat.setVisibility(View.GONE);
			arrow_zj.setVisibility(View.GONE);
		}
		
		if (mode==3) {
			arrow_repeat.setVisibility(View.INVISIBLE);
			arrow_zj.setVisibility(View.INVISIBLE);
		}

		
		// The start is now, or in mode 3 the task's begin_time; handleStartTime overwrites
		// starttime and start_time with the full "yyyy-MM-dd HH:mm:00" form used from here on.
		Calendar repeatcalendar= Calendar.getInstance();
		if (mode==3) {
			start_time = work_detail.getBegin_time();
			repeatcalendar= BaseUtil.TransCalendar(start_time);
		}
		int repeatyear= repeatcalendar.get(Calendar.YEAR);
		int repeatmonth= repeatcalendar.get(Calendar.MONTH)+1;
		int repeatdate= repeatcalendar.get(Calendar.DAY_OF_MONTH);
		int repeathour= repeatcalendar.get(Calendar.HOUR_OF_DAY);
		int repeatmin= repeatcalendar.get(Calendar.MINUTE);
		handleStartTime(String.valueOf(repeatyear),
				String.format("%02d", repeatmonth), String.format("%02d", repeatdate),
				String.format("%02d", repeathour),String.format("%02d", repeatmin));
		// This default overwrites the endtime chosen above whenever mode is not 3, except a
		// positive end loaded from work_detail.
		if (mode != 3 && (work_detail == null || endtime <= 0)) {
			repeatcalendar.add(Calendar.DAY_OF_MONTH, 1);
			repeatcalendar.set(Calendar.HOUR_OF_DAY, 17);
			repeatcalendar.set(Calendar.MINUTE, 30);
			repeatcalendar.set(Calendar.SECOND,0);
		} else {
			// Mode 3, or an edited task with a positive end: the stored end is parsed again;
			// handleEndTime then accepts it only if it is later than the start, otherwise endtime
			// keeps the value chosen above.
			repeatcalendar = BaseUtil.TransCalendar(work_detail.getend_time());
		}
			repeatyear= repeatcalendar.get(Calendar.YEAR);
			repeatmonth= repeatcalendar.get(Calendar.MONTH)+1;
			repeatdate= repeatcalendar.get(Calendar.DAY_OF_MONTH);
			repeathour= repeatcalendar.get(Calendar.HOUR_OF_DAY);
			repeatmin= repeatcalendar.get(Calendar.MINUTE);
		handleEndTime(String.valueOf(repeatyear),
				String.format("%02d", repeatmonth), String.format("%02d", repeatdate),
				String.format("%02d", repeathour),String.format("%02d", repeatmin));
		// Postponement may change only times, so taps on the repeat, start, CC and executor rows
		// are turned off.
		if (mode == 3) {
			repeatlay.setClickable(false);
			startTimeSelLayout.setClickable(false);
			cclay.setClickable(false);
			exelay.setClickable(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds every view used by the screen; some of the target fields are declared at the bottom of
	 * the class.
	 */
	protected void findView() {
		back=(Button) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		title=(TextView) findViewById(R.id.text_title);
		exelay=findViewById(R.id.exelay);
		cclay=findViewById(R.id.cclay);
		group_exe_yd=findViewById(R.id.group_exe_yd);
		exename=(TextView) findViewById(R.id.exename);
		ccname=(TextView) findViewById(R.id.ccname);
		
		settx_box=(SwitchView) findViewById(R.id.settx_box);
		repeatlay=findViewById(R.id.repeatlay);
		repeatnum=(TextView) findViewById(R.id.repeatnum);
		repeatendtimelay=findViewById(R.id.repeatendtimelay);
		repeatendtime=(TextView) findViewById(R.id.repeatendtime);

        endtimelay=findViewById(R.id.endtimelay);
		endtimetxt=(TextView) findViewById(R.id.endtimetxt);
		this.repeatTaskTips = findViewById(R.id.repeat_task_tips);
		
		txtimelay=findViewById(R.id.txtimelay);
		txtimetxt=(TextView) findViewById(R.id.txtimetxt);
		
		tixinglay=findViewById(R.id.tixinglay);
		zj_lay=findViewById(R.id.zj_lay);
		zjtx_pl=(TextView) findViewById(R.id.zjtx_pl);
		
		
		delend=(ImageView) findViewById(R.id.delend);
		end_arrow=(ImageView) findViewById(R.id.end_arrow);
		deltx=(ImageView) findViewById(R.id.deltx);
		tx_arrow=(ImageView) findViewById(R.id.tx_arrow);
		arrow_exe=findViewById(R.id.arrow_exe);
		arrow_cc=findViewById(R.id.arrow_cc);
		arrow_repeat=findViewById(R.id.arrow_repeat);
		arrow_zj=findViewById(R.id.arrow_zj);
		dayRemind = findViewById(R.id.check_report);

		startTimeSelLayout = findViewById(R.id.start_time_layout);
		startDateTx = findViewById(R.id.start_date);
		startTimeTx = findViewById(R.id.start_time);

		endTimeSelLayout = findViewById(R.id.end_time_layout);
		endDateTx = findViewById(R.id.end_date);
		endTimeTx = findViewById(R.id.end_time);
	}

	protected void getExras() {
		// Executor and CC lists chosen on the previous screen; either may be null.
		this.exeuserList = mIntent.getParcelableArrayListExtra("exeuserList");
		this.ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
		this.endtime=mIntent.getLongExtra("endtime", 0);
		this.txtime=mIntent.getLongExtra("txtime", 0);
		resend=mIntent.getBooleanExtra("resend", false);
		editinfo=mIntent.getBooleanExtra("editinfo", false);
		entry=mIntent.getStringExtra("entry");
		this.contentstr=mIntent.getStringExtra("contentstr");
		workgroup_id=mIntent.getStringExtra("workgroup_id");
		this.group_info=mIntent.getParcelableExtra("group_info");
		this.mPics=mIntent.getStringArrayListExtra("mPics");
		this.voiceLength=mIntent.getStringExtra("voiceLength");
		this.voiceFilePath=mIntent.getStringExtra("voiceFilePath");
		
		// Only the date is kept, e.g. "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd"; initset uses it for
		// the default reminder day.
		start_time=mIntent.getStringExtra("startday");
		if (start_time!=null && start_time.length()>10) {
			start_time=start_time.substring(0, 10);//把日期以后的去掉
		}
		// An absent entry is sent to the server as "1".
		if (isNull(entry)) {
			entry="1";
		}
		this.chat_type=mIntent.getIntExtra("chat_type", 0);
		this.chat_targetId=mIntent.getStringExtra("chat_targetId");
		from_widget=mIntent.getBooleanExtra("from_widget", false);
		this.settx_on=mIntent.getIntExtra("settx_on", 0);
		this.work_detail=mIntent.getParcelableExtra("work_detail");
		// The CC list arrives as its own extra and replaces the one inside work_detail.
		if (work_detail!=null) {
			ArrayList<Ccpersion> ccpersions=mIntent.getParcelableArrayListExtra("ccpersions");
			work_detail.setcc_arr(ccpersions);
		}
		mode=mIntent.getIntExtra("mode", 0);
		this.useDraftTime=mIntent.getLongExtra("useDraftTime", 0);
		// Content, image and audio edits happen on the previous screen, so their change flags come
		// with the Intent; change() uses them to choose which fields to send.
		content_change=mIntent.getBooleanExtra("content_change", false);
		images_change=mIntent.getBooleanExtra("images_change", false);
		audio_change=mIntent.getBooleanExtra("audio_change", false);
		
	}

	/**
	 * Wires every click target and the time pickers. min_endcalendar and min_txcalendar are "now"
	 * and are the lower bounds for the end and reminder dialogs.
	 */
	protected void setListener() {
		title.setText(R.string.setting);
		if (work_detail!=null) {
			if (mode==1 || mode==3) {
				right.setText("发布");
			}else{
				right.setText("发布");
			}
		}else {
			right.setText("发布");
		}
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		exelay.setOnClickListener(this);
		cclay.setOnClickListener(this);
		group_exe_yd.setOnClickListener(this);
		
		repeatlay.setOnClickListener(this);
		endtimelay.setOnClickListener(this);
		
		txtimelay.setOnClickListener(this);
		delend.setOnClickListener(this);
		deltx.setOnClickListener(this);
		zj_lay.setOnClickListener(this);
		min_endcalendar=Calendar.getInstance();
		min_txcalendar=(Calendar)min_endcalendar.clone();

		// Toggling the checkbox swaps its hint text and marks the report setting as changed so
		// change() sends period_schedule_val and is_remind.
		dayRemind.setOnCheckedChangeListener((v, ischecked) -> {
			if (ischecked) {
				dayRemind.setText("已默认开启汇报提醒，如果不需要，点击对勾关闭");
			} else {
				dayRemind.setText("已关闭汇报提醒，如果需要，可以点击对勾开启提醒");
			}
			period_schedule_val_change = true;
		});

		// send() and change() derive period_schedule_val from this label's text, so the text
		// itself is the stored choice.
		zjtx_pl.setText("结束时汇报");

		// The start picker opens at the current start and cannot go earlier than now; it has no
		// upper bound.
		startTimeSelLayout.setOnClickListener(v -> {
			String defaultTimeStr = BaseUtil.getTimeStrFormat(starttime, "yyyy-MM-dd HH:mm:ss");
            onYearMonthDayTimePicker("开始时间",
                    defaultTimeStr, BaseUtil.getnowdaytimestr(), "", (yearStr, monthStr, dayStr, hourStr, minStr) -> {
                        handleStartTime(yearStr, monthStr, dayStr, hourStr, minStr);
                    });
        });

		// The end picker cannot go before the start; for a repeating task with a repeat stop time
		// it also cannot go past that stop time.
		endTimeSelLayout.setOnClickListener(v -> {
			String defaultTimeStr = BaseUtil.getTimeStrFormat(endtime, "yyyy-MM-dd HH:mm:ss");
			String maxTimeStr = "";
			if (repeat_sel_index > 0 && repeatStoptime > 0) {
				maxTimeStr = BaseUtil.getTimeStrFormat(repeatStoptime, "yyyy-MM-dd HH:mm:ss");
			}
			String minTimeStr = BaseUtil.getTimeStrFormat(starttime, "yyyy-MM-dd HH:mm:ss");
            onYearMonthDayTimePicker("结束时间",
                    defaultTimeStr, minTimeStr, maxTimeStr, (yearStr, monthStr, dayStr, hourStr, minStr) -> {
                        handleEndTime(yearStr, monthStr, dayStr, hourStr, minStr);
                    });
        });
	}

	/**
	 * Joins the picker's zero-padded parts into "yyyy-MM-dd HH:mm:00", which becomes both
	 * starttime in millis and start_time text. No check is made against the end here; send()
	 * catches end <= start later.
	 */
	private void handleStartTime(String yearStr, String monthStr, String dayStr, String hourStr, String minStr) {
		StringBuilder s = new StringBuilder();
		s.append(yearStr).append("-").append(monthStr).append("-").append(dayStr)
				.append(" ").append(hourStr).append(":").append(minStr).append(":00");

		String curTimeFull = s.toString();
		long curTimeMills = BaseUtil.TransLongTime(curTimeFull);
		starttime = curTimeMills;
		start_time = curTimeFull;

		// 处理时间智能转化
		s = new StringBuilder();
		s.append(yearStr).append("年").append(monthStr).append("月").append(dayStr).append("日");
		String timeTxt = s.toString();
		// In the current year the "yyyy年" prefix (4 digits plus 年, 5 characters) is cut after
		// TransADDWeek formats the text, so only month, day and what that call adds remain.
		if (TextUtils.equals(yearStr, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
			timeTxt = BaseUtil.TransADDWeek(timeTxt, "yyyy年MM月dd日").substring(5);
		}
		startDateTx.setText(timeTxt);
		startTimeTx.setText(hourStr + ":" + minStr);
	}

	/**
	 * Same join as handleStartTime, but the choice is rejected with a toast, leaving endtime and
	 * the labels unchanged, when it is not after the start or lies past a set repeat stop time.
	 */
	private void handleEndTime(String yearStr, String monthStr, String dayStr, String hourStr, String minStr) {
		StringBuilder s = new StringBuilder();
		s.append(yearStr).append("-").append(monthStr).append("-").append(dayStr)
				.append(" ").append(hourStr).append(":").append(minStr).append(":00");

		String curTimeFull = s.toString();
		long curTimeMills = BaseUtil.TransLongTime(curTimeFull);

		// 做一些简单校验
		if (curTimeMills <= starttime) {
			ToastUtil.showToast(mappContext, "结束时间不能小于开始时间");
			return;
		}
		if (repeatStoptime > 0 && repeatStoptime < curTimeMills) {
			ToastUtil.showToast(mappContext, "任务结束时间应小于重复任务截止时间!");
			return;
		}
		endtime = curTimeMills;

		// 处理时间智能转化
		s = new StringBuilder();
		s.append(yearStr).append("年").append(monthStr).append("月").append(dayStr).append("日");
		String timeTxt = s.toString();
		if (TextUtils.equals(yearStr, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
			timeTxt = BaseUtil.TransADDWeek(timeTxt, "yyyy年MM月dd日").substring(5);
		}
		endDateTx.setText(timeTxt);
		endTimeTx.setText(hourStr + ":" + minStr);
	}

	private void setccview(){
		int size=0;
		if (ccuserList!=null) {
			size=ccuserList.size();
		}
		if (size==0) {
			ccname.setVisibility(View.INVISIBLE);
		}else {
			ccname.setVisibility(View.VISIBLE);
			String text="";
			// is_added == 100 marks a phone contact shown by user_nickname; others show the app's
			// note name for the client id, falling back to the nickname.
			if (ccuserList.get(0).getis_added()==100) {
				text=ccuserList.get(0).getuser_nickname();
			}else {
				text=getApplicationContext().getnote_name(ccuserList.get(0).getClient_id());
				if (isNull(text)) {
					text=this.ccuserList.get(0).getNickname();
				}
			}
			
			if (size>1) {
				ccname.setText(text+"　"+size+"人");	
			}else {
				ccname.setText(text);	
			}
		}
	}
	
	/**
	 * Same label rule as setccview, applied to the executors.
	 */
	private void setexeview(){

		int size=0;
		if (exeuserList!=null) {
			size=exeuserList.size();
		}
		if (size==0) {
			exename.setVisibility(View.INVISIBLE);
		}else {
			exename.setVisibility(View.VISIBLE);
			String text="";
			
			
			if (exeuserList.get(0).getis_added()==100) {
				text=exeuserList.get(0).getuser_nickname();
			}else {
				text=getApplicationContext().getnote_name(exeuserList.get(0).getClient_id());
				if (isNull(text)) {
					text=this.exeuserList.get(0).getNickname();
				}
			}
			
			if (size>1) {
				exename.setText(text+"　"+size+"人");	
			}else {
				exename.setText(text);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The permission is read on every tap, since it depends on work_detail and the current
		// user.
		int permission = checkPermission();
		// While the group guide is visible, any tap only hides it and does nothing else.
		if (group_exe_yd.getVisibility()==View.VISIBLE) {
			group_exe_yd.setVisibility(View.GONE);
		}else {
			switch (v.getId()) {
			case R.id.button_title_left:
				clickBack();
				break;
			case R.id.button_title_right:
				// Editing: saveshangecontent starts the upload-then-save chain and always returns
				// true, so the progress dialog depends only on network availability.
				if(work_detail!=null && mode==1){
					sendindex=0;
					boolean ok=saveshangecontent();
					boolean hasnetwork=hasNetWork();
					if (ok && hasnetwork) {
						showProgressDialog("请稍后");
					}
				}
				else if(work_detail!=null && mode==3){//延期
					// Postponement needs an end that is set and not 0; a "never ends" end is
					// refused.
					if (end_on && endtime!=0) {
						sendindex=0;
						changeDelay();
						boolean hasnetwork=hasNetWork();
						if (hasnetwork) {
							showProgressDialog("请稍后");
						}
					}else {
						ToastUtil.showToast(mappContext, "请设置任务截止时间");
					}
				}else{
					// New task: progress is shown first, then images and voice are uploaded before
					// send() builds the request.
					sendindex=0;
					showProgressDialog("请稍后");
					this.saveSendContent();
				}

				break;
			case R.id.delend:
				if (permission<2) {
					return;
				}
				// Clearing the end also resets the repeat to none, since repeat and report rows
				// require an end (end_on).
				delend.setVisibility(View.GONE);
				end_arrow.setVisibility(View.VISIBLE);
				endtimetxt.setText(" ");
				end_on=false;
				endtime=-1;
				endcalendar=null;
				repeatnum.setText("不重复");
				repeat_sel_index=0;
				break;
			case R.id.deltx:
				if (permission<2) {
					return;
				}
				// -1 marks the reminder as cleared; send() and change() then send the all-zero
				// time.
				deltx.setVisibility(View.GONE);
				tx_arrow.setVisibility(View.VISIBLE);
				txtimetxt.setText(" ");
				txcalendar=null;
				tx_on=false;
				txtime=-1;
				break;
			case R.id.exelay:
				// In mode 3 the executor list only opens read-only; otherwise only the creator may
				// choose, the executor gets a toast and others are ignored silently.
				if (mode==3) {
					Intent exeIntent=new Intent(mappContext,DdUserListActivity.class);
					exeIntent.putParcelableArrayListExtra("userselList", this.exeuserList);
					exeIntent.putExtra("titlestr", "执行人");
					startActivity(exeIntent);
				} else {
					if (permission < 3) {
					    if(permission==2){
					        ToastUtil.showToast(mappContext, "只有发布者可以修改此处");
                        }
						return;
					}
					Intent exeIntent = new Intent(mappContext, SelMemberFragmentActivity.class);
					exeIntent.putExtra("list_type", 2);
					exeIntent.putExtra("userselList", this.exeuserList);
					exeIntent.putExtra("groupinfo", group_info);
					exeIntent.putExtra("titlestr", "执行人");
					exeIntent.putExtra("fromtask", true);
					startActivityForResult(exeIntent, EXE_RESULT);
				}
				break;
			case R.id.cclay:
				if (mode==3) {
					Intent ccIntent=new Intent(mappContext,DdUserListActivity.class);
					ccIntent.putParcelableArrayListExtra("userselList", this.ccuserList);
					ccIntent.putExtra("titlestr", "抄送人");
					startActivity(ccIntent);
				}else {
					// Viewers and CC users get a read-only list; executors and the creator get the
					// picker.
					if (permission < 2) {
						gotocclist();
					} else {
						Intent ccIntent = new Intent(mappContext, SelMemberFragmentActivity.class);
						ccIntent.putExtra("list_type", 2);
						ccIntent.putExtra("userselList", this.ccuserList);

						// The picker hides the current user and every executor, adding the current
						// user only once, so nobody becomes both executor and CC user.
						ArrayList<String> filterUidList = new ArrayList<>(1);
						String myUid = getCurrentUser().getId();
						filterUidList.add(myUid);
						if (exeuserList != null) {
							for (SimpleUser u : exeuserList) {
								String uid = u.getClient_id();
								if (!myUid.equals(uid)) {
									filterUidList.add(uid);
								}
							}
						}
						ccIntent.putExtra("filterUidList", filterUidList);
						ccIntent.putExtra("filter_no_show", true);
						ccIntent.putExtra("groupinfo", group_info);
						ccIntent.putExtra("fromtask", true);
						ccIntent.putExtra("cs_task", true);
						ccIntent.putExtra("titlestr", "抄送人");
						startActivityForResult(ccIntent, CC_RESULT);
						MobclickAgent.onEvent(mappContext,"task_set_hear_user");
					}
				}
				break;
			case R.id.group_exe_yd:
				group_exe_yd.setVisibility(View.GONE);
				break;
			case R.id.repeatlay:
				if (permission<2 || mode==3) {
					return;
				}
				// The current label is matched back to an index; a non-empty label not in dataList
				// counts as the last (custom) entry and an empty one as -1. The year to min fields
				// come from setEndTimeshow.
				if (end_on) {
					Intent intent2=new Intent(mappContext,SingelSelActivity.class);
					String repeatstr=repeatnum.getText().toString();
					if (!isNull(repeatstr)) {
						int count=0,index=-1;
						for (String item : dataList) {
							if (repeatstr.equals(item)) {
								index=count;
								break;
							}
							count++;
						}
						if (index==-1) {
							index=dataList.size()-1;
						}
						repeat_sel_index=index;
					}else {
						repeat_sel_index=-1;
					}
					
					intent2.putExtra("repeat_sel_index", repeat_sel_index);
					intent2.putExtra("year", year);
					intent2.putExtra("month", month);
					intent2.putExtra("day", day);
					intent2.putExtra("hour", hour);
					intent2.putExtra("min", min);
					startActivityForResult(intent2, REPAET_RESULT);
				}else{
					ToastUtil.showToast(mappContext, "需先设置截止时间，才能设置重复!");
				}

				// The analytics event is logged even when the toast stops the picker.
				MobclickAgent.onEvent(mappContext,"task_set_repeat");

				break;
			case R.id.right_arrow:
				delpersionorchoose();
				break;
			case R.id.endtimelay:

				// Only the creator may set the repeat stop time; an executor is told so.
				if(permission<3 ){
					if(permission==2){
                        ToastUtil.showToast(mappContext, "只有发布者可以修改此处");
                    }
                    return;
				}
				Intent intent=new Intent(this, TaskSettingEndTimeActivity.class);
				// The lower bound passed on is the later of start and end, e.g. start 09:00 and
				// end 17:30 on the same day give the 17:30 text.
				intent.putExtra("end_time", repeatStoptime);
				String startTime = starttime > endtime ?
						BaseUtil.getTimeStrFormat(starttime, "yyyy-MM-dd HH:mm:ss") :
						BaseUtil.getTimeStrFormat(endtime, "yyyy-MM-dd HH:mm:ss");
				intent.putExtra("startTime", startTime);
				startActivityForResult(intent, ENDTIME_RESULT);
				break;
			case R.id.txtimelay:
				if (permission<2) {
					return;
				}
				hideInputMethod();
				showTxPopupMenu();
				MobclickAgent.onEvent(mappContext,"task_set_remind");

				break;
			case R.id.zj_lay:
				// Report frequency can be changed only by the creator outside mode 3, and only
				// once an end exists.
				if (mode==3) {
					return ;
				}
				if (permission<3) {
				    if(permission==2){
				        ToastUtil.showToast(mappContext, "只有发布者可以修改此处");
                    }
                    return;
				}
				if (end_on) {
					Intent it=new Intent(mappContext,SingelSelActivity.class);
					it.putExtra("pl_str", zjtx_pl.getText().toString());
					it.putExtra("type", 1);
					startActivityForResult(it,ZJ_RESULT);
				} else{
					ToastUtil.showToast(mappContext, "需先设置截止时间，才能设置此项!");
				}
				MobclickAgent.onEvent(mappContext,"task_set_repeat");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the current executors, CC users, start and end as RESULT_OK so the previous screen
	 * keeps them even without publishing.
	 */
	private void clickBack() {
		Intent intent=new Intent();
		intent.putExtra("exeuserList", this.exeuserList);
		intent.putExtra("ccuserList", this.ccuserList);
		intent.putExtra("starttime", starttime);
		intent.putExtra("endtime", endtime);
		setResult(RESULT_OK, intent);
		checkfinish();
	}

	/**
	 * Stores the current input as a draft row with state 1, first deleting the draft this task
	 * came from so only one copy remains.
	 */
	private void saveTaskToDraft(){
		//删除掉草稿箱原来的
		if(useDraftTime!=0){//使用了草稿箱的任务
			LitePal.deleteAll(TaskDraftParam.class,"local_create_time = ?",String.valueOf(useDraftTime));
		}
		//保存当前
		TaskDraftParam draftParam=new TaskDraftParam();
		draftParam.setLocal_create_time(System.currentTimeMillis());
		draftParam.setContent(contentstr);
		draftParam.setMyuid(this.getCurrentUser().getId());
		if (exeuserList!=null && exeuserList.size()>0){
			ArrayList<TaskDraftExePeople> arrayList=draftParam.getExe_peoples();
			for (int i = 0; i < exeuserList.size(); i++) {
				SimpleUser simpleUser=exeuserList.get(i);
				// Each executor row is saved before being added so that LitePal can link it when
				// the draft itself is saved.
				TaskDraftExePeople draftExePeople=new TaskDraftExePeople(simpleUser.getClient_id(),simpleUser.getNickname(),
						simpleUser.getAvatar(),simpleUser.getisgroup(),simpleUser.getworkgroup_id());
				draftExePeople.save();
				arrayList.add(draftExePeople);
			}
			draftParam.setExe_peoples(arrayList);
		}

		if (mPics!=null && mPics.size()>0){
			draftParam.setPics(mPics);
		}
		draftParam.setVoicePath(voiceFilePath);
		draftParam.setVoiceLength(voiceLength);
		draftParam.setState(1);
		draftParam.setStartTime(starttime);
		draftParam.setEndTime(endtime);
		draftParam.save();
	}

	private void hideInputMethod() {
		// peekDecorView returns null before the window has a decor view; then there is nothing to
		// hide the keyboard from.
		View view = getWindow().peekDecorView();//获得一个view 
		if (view != null) {//如果 view 不为空
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves all selections unchanged.
		if(resultCode==RESULT_OK){
		}else {
			return;
		}
		switch (requestCode) {
		case EXE_RESULT:
			// The executor list is replaced, then anyone also in the CC list is removed from it:
			// by client id, or by mobile when the executor's id is "0" (a phone-only contact with
			// a number).
			this.exeuserList=data.getParcelableArrayListExtra("add_users");
			if (exeuserList!=null && exeuserList.size()>0 && ccuserList!=null && ccuserList.size()>0 ) {
				// 执行人中已有的人从抄送人中去掉
				ArrayList<Integer> deluserlist=new ArrayList<>();
				ArrayList<SimpleUser> cp_hear_uid=ccuserList;
				boolean has_cp=false;
				int i=0;
				for (SimpleUser cu : cp_hear_uid) {
					String cc_uid=cu.getClient_id();
					String cphone=cu.getmobile();
					for (SimpleUser u : exeuserList) {
						String uid=u.getClient_id();
						String uphone=u.getmobile();
						if (!"0".equals(uid)) {
							if (uid.equals(cc_uid)) {
								has_cp=true;
								break;
							}
						}else {
							if (!isNull(uphone)) {
								if (uphone.equals(cphone)) {
									has_cp=true;
									break;
								}
							}
						}
					}
					if (has_cp) {
						deluserlist.add(i);
					}
					has_cp=false;
					i++;
				}
				if (deluserlist.size()>0) {
					// Indexes were collected in ascending order, so removing from the back keeps
					// the earlier ones valid; delindex is an int so remove drops by position
					// rather than by object.
					for (int j =deluserlist.size()-1; j>=0; j--) {
						int delindex=deluserlist.get(j);
						ccuserList.remove(delindex);
					}
					setccview();
				}
			}
			
			setexeview();
			do_uid_change=true;
			do_phones_change=true;
			break;
		case CC_RESULT:
			// Mirror of the executor case: the CC list is replaced and executors who are also CC
			// users are removed, matching by id unless the executor's id is "0", then by mobile.
			this.ccuserList=data.getParcelableArrayListExtra("add_users");
			if (this.exeuserList!=null && exeuserList.size()>0 && ccuserList!=null && ccuserList.size()>0 ) {
				// 抄送人中已有的人从执行人中去掉
                ArrayList<Integer> deluserlist=new ArrayList<>();
				ArrayList<SimpleUser> cp_hear_uid=this.exeuserList;
				boolean has_cp=false;
				int j=0;
				for (SimpleUser eu : cp_hear_uid) {
					String exeuid=eu.getClient_id();
					String uphone=eu.getmobile();
					for (SimpleUser e : ccuserList) {
						String cuid=e.getClient_id();
						String cphone=e.getmobile();
						if (!"0".equals(exeuid)) {
							if (exeuid.equals(cuid)) {
								has_cp=true;
								break;
							}
						}else {
							if (!isNull(uphone)) {
								if (uphone.equals(cphone)) {
									has_cp=true;
									break;
								}
							}
						}
					}
					if (has_cp) {
                        deluserlist.add(j);
					}
					has_cp=false;
					j++;
				}
				if (deluserlist.size()>0) {
					for (int i =deluserlist.size()-1; i >=0; i--) {
						int delindex=deluserlist.get(i);
						exeuserList.remove(delindex);
					}
					setexeview();
				}
			}
			
			setccview();
			hear_uids_change=true;
			hear_phones_change=true;
			break;
		case REPAET_RESULT:
			// sel_index, selunit,editpl
			repeat_sel_index=data.getIntExtra("sel_index", 0);
			this.repeat_selunit=data.getIntExtra("selunit", 0);
			this.repeat_editpl=data.getIntExtra("editpl", 0);
			int y=data.getIntExtra("year", 0);
			int m=data.getIntExtra("month", 0)+1;
			int d=data.getIntExtra("day", 0);
			String mon="";
			String da="";
			if (m<10) {
				mon="0"+m;
			}else {
				mon=m+"";
			}
			if (d<10) {
				da="0"+d;
			}else{
				da=d+"";
			}
			this.repeatendtimelay.setVisibility(View.GONE);
			repeatendtime.setText(y+"-"+mon+"-"+da);
			
			showrepeattxt();
			repeat_name_change=true;
			// Index 0 (no repeat) hides the repeat stop row and tips; any other index shows "永不结束"
			// until a stop time is chosen, and fills the tips text with the repeat name.
			if(repeat_sel_index == 0) {
				endtimelay.setVisibility(View.GONE);
				this.repeatTaskTips.setVisibility(View.GONE);
        this.findViewById(R.id.repeatLine).setVisibility(View.GONE);
			}else {
				endtimetxt.setText("永不结束");
				endtimelay.setVisibility(View.VISIBLE);
				this.repeatTaskTips.setVisibility(View.VISIBLE);
        this.findViewById(R.id.repeatLine).setVisibility(View.VISIBLE);
        this.repeatTaskTips.setText(String.format(getResources().getString(R.string.repeat_task_tips), dataList.get(repeat_sel_index)));
			}
			this.end_on=true;
			break;
		case ZJ_RESULT:
			zj_str=data.getStringExtra("pl_str");
			zjtx_pl.setText(zj_str);
			// The daily-report checkbox appears only for the daily report choice; send() and
			// change() then read it only while visible.
			if ("日汇报".equals(zj_str)) {
				dayRemind.setVisibility(View.VISIBLE);
			} else {
				dayRemind.setVisibility(View.GONE);
			}
			period_schedule_val_change=true;
			break;
		case ENDTIME_RESULT:
			// This local shadows the endtime field; 0 means the repeat never stops, and a positive
			// stop earlier than the task end is refused with a toast.
			long endtime=data.getLongExtra("endtime", 0);
			if(endtime>0 && endtime<this.endtime){
				ToastUtil.showToast(mappContext, "重复任务截止时间应大于任务结束时间!");
			}else {
				repeatStoptime = endtime;
				if (endtime == 0) {// 说明永久
					endtimetxt.setText("永不结束");
					end_on = true;
					repstoptime = "0000-00-00 00:00:00";
				} else {
					if(repeatStopCalendar == null){
						repeatStopCalendar = Calendar.getInstance();
					}
					repeatStopCalendar.setTimeInMillis(repeatStoptime);
					// The stop time is kept to the minute with ":59" appended, so the whole chosen
					// minute counts; in the current year the label drops the first 5 characters
					// ("yyyy-").
					repstoptime = BaseUtil.getTimeStrFormat(endtime,"yyyy-MM-dd HH:mm")+":59";
					String timeStr = BaseUtil.getTimeStrFormat(endtime,"yyyy-MM-dd HH:mm");
					if(BaseUtil.isSameYear(timeStr, BaseUtil.getnowdaystr())) {
						timeStr=timeStr.substring(5);
					}
					endtimetxt.setText(timeStr);
					end_arrow.setVisibility(View.VISIBLE);
					end_on = true;
				}
			}
		// ENDTIME_RESULT reaches here without its own break and ends at this break.
		default:
			break;
		}
	}

	/**
	 * repeat_sel_index must be within dataList (0 to 4) here.
	 */
	private void showrepeattxt(){
		String arr=dataList.get(repeat_sel_index);
		repeatnum.setText(arr);
	}
	
	/**
	 * Walks mPics from sendindex, one image per call. A local path not yet uploaded starts an
	 * upload whose callback continues the walk; an http or uploaded path keeps its UpImages from
	 * upimgs, matched by imgurl. After the last image, a voice upload or change() follows. Always
	 * returns true. Example: [http image, local file] keeps the first, uploads the second, and the
	 * upload callback then calls change().
	 */
	private boolean saveshangecontent(){
		String zj=zjtx_pl.getText().toString();
		if (mPics != null && mPics.size() > sendindex) {
			if (sendindex == 0) {
				if (edit_upimgs == null) {
					edit_upimgs = new ArrayList<UpImages>();
				} else {
					edit_upimgs.clear();
				}
			}
			if(!isUploadedOssFile(mPics.get(sendindex)) && !mPics.get(sendindex).startsWith("http")) {
				sendOssFile_content_img(mPics.get(sendindex));
				return true;
			}else {
				if (edit_upimgs == null) {
					edit_upimgs = new ArrayList<UpImages>();
				}
				String p = mPics.get(sendindex);
				if (upimgs != null && upimgs.size() > 0) {
					for (UpImages img : upimgs) {
						if (img.getimgurl().equals(p)) {
							edit_upimgs.add(img);
							break;
						}
					}
				}
				sendindex++;
				if (mPics.size() > sendindex) {
					saveshangecontent();
					return true;
				}else {
					boolean up_voice=check_need_up_voice();
					if (!up_voice) {
						change();
					}
					return true;
				}
			}
		}else {
			boolean up_voice=check_need_up_voice();
			if (!up_voice) {
				change();
			}
			return true;
		}
	}
	
	/**
	 * Returns true only when an upload was started, in which case its callback calls change(); a
	 * path already uploaded or an unchanged audio needs no upload.
	 */
	private boolean check_need_up_voice(){
		boolean up_voice_sucess=false;
		if (audio_change) {
			if (!isNull(voiceFilePath) && !isUploadedOssFile(voiceFilePath)) {
				up_voice_sucess=true;
				sendOssFile_voice(voiceFilePath);
			}
		}
		return up_voice_sucess;
	}
	
	/**
	 * Builds request 304 for save_task with only the fields whose change flag is set or whose time
	 * differs from its snapshot; the server reply is handled in callBackForServerSucess.
	 */
	private void change(){
		String url = addSysWebService("system_service.php?action=save_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", work_detail.getId());
		String content=work_detail.getContent();
		if(content_change){
			params.put("content", content);
			// second_line is the text after the first newline, at most 50 characters, and only
			// when the newline is neither first nor last, e.g. "Buy milk\nfrom store" gives p = 8,
			// length 19, l = 10, "from store".
			int p=content.indexOf("\n");
			int mlen=content.length();
			if (p >0 && p<mlen-1) {
				int l=mlen-p-1;
				if (l>50) {
					l=50;
				}
				params.put("second_line",content.substring(p+1, p+1+l));
			}else {
				params.put("second_line", "");
			}
		}
		if (images_change) {
			// Images go as indexed keys images[0], images[1], …; an empty list sends images[0] =
			// "" to remove them all.
			if (edit_upimgs!=null && edit_upimgs.size()>0) {
				int i=0;
				for (UpImages img : edit_upimgs) {
					String imgurlbig = img.getimgurlbig();
					params.put("images["+i+"]", imgurlbig);
					i++;
				}
			}else {
				params.put("images[0]", "");
			}
		}
		if  (audio_change) {
			if(voiceFilePath==null){
				voiceFilePath = "";
				voiceLength="0";
			}
			params.put("audio", voiceFilePath);
			params.put("duration", voiceLength);
		}
		String uid=this.getCurrentUser().getId();
		cc_ids="";
		String do_uids="";
		String do_phones="";
		boolean exeHasMe=false;
		// Phone contacts (is_added 100 or id "0") go into do_phones as "name|mobile|charindex",
		// others into do_uids; an empty executor list counts as the current user executing.
		if (this.exeuserList!=null && this.exeuserList.size()>0) {
			for (SimpleUser u : exeuserList) {
				int is_added=u.getis_added();
				String clientid=u.getClient_id();
				if (is_added==100 || clientid.equals("0")) {
					String name=u.getNickname();
					String pnumber=u.getmobile();
					do_phones+=name+"|"+pnumber+"|"+u.getCharindex()+",";
				}else {
					do_uids+=clientid+",";
					if (uid.equals(clientid)) {
						exeHasMe=true;
					}
				}
			}
		}else {
			exeHasMe=true;
		}
		if (do_uid_change) {//执行人改变
			if (do_uids.endsWith(",")) {
				do_uids=do_uids.substring(0, do_uids.length()-1);
			}
			if (do_phones.endsWith(",")) {
				do_phones=do_phones.substring(0, do_phones.length()-1);
			}
			if (do_uids.length()==0) {
				params.put("do_uid", "0");
			}else {
				params.put("do_uid", do_uids);
				cc_ids+=do_uids;
			}
			if (do_phones.length()==0) {
				params.put("do_phones", "");
			}else {
				params.put("do_phones", do_phones);
			}
		}
		
		if (hear_uids_change) {//抄送人改变
			if (this.ccuserList!=null && this.ccuserList.size()>0) {
				String cc_uid="";
				String cc_phone="";
				boolean hasMyPerson=false;
				for (SimpleUser u : ccuserList) {
					String clientid=u.getClient_id();
					if (clientid.equals("0")) {
						String name=u.getNickname();
						String pnumber=u.getmobile();
						cc_phone+=name+"|"+pnumber+"|"+u.getCharindex()+",";
					}else {
						cc_uid+=clientid+",";
						if (uid.equals(clientid)) {
							hasMyPerson=true;
						}
					}
				}
				// When the current user is neither executor nor CC user, their own id is added to
				// hear_uids.
				if (hasMyPerson==false && exeHasMe==false) {
					cc_uid+=uid+",";//加上我自已
				}
				
				if (cc_uid.endsWith(",")) {
					cc_uid=cc_uid.substring(0, cc_uid.length()-1);
				}
				if (cc_phone.endsWith(",")) {
					cc_phone=cc_phone.substring(0, cc_phone.length()-1);
				}
				
				if (cc_uid.length()==0) {
					params.put("hear_uids", "0");
				}else {
					params.put("hear_uids", cc_uid);
					if (isNull(cc_ids)) {
						cc_ids=cc_uid;
					}else {
						cc_ids+=","+cc_uid;
					}
				}
				if (cc_phone.length()==0) {
					params.put("hear_phones", "");
				}else {
					params.put("hear_phones", cc_phone);
				}
			}else {
				params.put("hear_uids", "0");
				params.put("hear_phones", "");
			}
		}
		
		// A reminder that is off or 0 is sent as the all-zero time; work_detail is updated to
		// match.
		if (txtime!=txtime_old) {
			if(txtime!=0 && tx_on){
				Calendar instance=Calendar.getInstance();
				instance.setTimeInMillis(txtime);
				String remind_time=sdf.format(instance.getTime());
				params.put("remind_time", remind_time);
				if (work_detail!=null) {
					work_detail.setremind_time(remind_time);
				}
			}else {
				params.put("remind_time", "0000-00-00 00:00:00");
				if (work_detail!=null) {
					work_detail.setremind_time("0000-00-00 00:00:00");
				}
			}
		}
		
		// The end time is sent only when it differs from the loaded one; off or 0 sends the
		// all-zero value, which means "never ends".
		if (endtime!=endtime_old) {
			if (endtime!=0 && end_on) {
				Calendar instance=Calendar.getInstance();
				instance.setTimeInMillis(endtime);
				String end_time=sdf.format(instance.getTime());
				params.put("end_time", end_time);
				if (work_detail!=null) {
					work_detail.set_end_time(end_time);
				}
			}else {
				params.put("end_time", "0000-00-00 00:00:00");
				if (work_detail!=null) {
					work_detail.set_end_time("0000-00-00 00:00:00");
				}
			}
		}
		
		// start_time is sent on every save, with the all-zero date when empty.
		if(isNull(start_time)){
			params.put("start_time", "0000-00-00");
		}else {
			params.put("start_time", start_time);
		}
		if(repeat_name_change){
			params.put("repeat_name", dataList.get(repeat_sel_index));
			getRepeatStopDate();
			// No repeat sends an all-zero stop time; otherwise repstoptime from the repeat stop
			// picker is sent.
			if(repeat_sel_index==0){
				params.put("repeat_stop_time", "0000-00-00 00:00:00");
			}else {
				params.put("repeat_stop_time", repstoptime);
			}
			if (work_detail!=null) {
				work_detail.setRepeat_name(params.get("repeat_name"));
				work_detail.setRepeat_custom_name(params.get("repeat_custom_name"));
				work_detail.setRepeat_custom_val(params.get("repeat_custom_val"));
				work_detail.setRepeat_stop_time(params.get("repeat_stop_time"));
			}
		}
		if (period_schedule_val_change) {
			String zj=zjtx_pl.getText().toString();
			// The label maps to the numbers listed here; any unlisted label leaves "-1".
			String pl="-1";//-1不汇报,0结束时汇报,1每天汇报,7每周汇报,30每月汇报
			if (!isNull(zj) && !"不汇报".equals(zj)) {
				if("结束时汇报".equals(zj)){
					pl="0";
				} else if ("日汇报".equals(zj)){
					pl="1";
				} else if("周汇报".equals(zj)){
					pl="7";
				} else if("月汇报".equals(zj)){
					pl="30";
				}
			}
			params.put("period_schedule_val", pl);
			if (dayRemind.isChecked() && dayRemind.getVisibility() == View.VISIBLE) {
				params.put("is_remind", "1");
			} else {
				params.put("is_remind", "0");
			}
			if (work_detail!=null) {
				work_detail.setPeriod_schedule_val(pl);
			}
		}
		HttpRequest httpRequest = new HttpRequest(304, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<TaskChange>(jsonObject) {
					@Override
					public TaskChange parse(JSONObject jo) throws DataParseException {
						return new TaskChange(jo);
					}
				};
			}
		};
		// The request may be tried twice.
		httpRequest.setTryTimes(2);
		getDataFromServer(httpRequest);
	}

	/**
	 * Postponement save: edit_mode "1", reminder only when changed, and the end is sent both as
	 * end_time and as repeat_stop_time whether it changed or not.
	 */
	private void changeDelay(){
		String url = addSysWebService("system_service.php?action=save_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", work_detail.getId());
		params.put("edit_mode", "1");

		params.put("version", "509");



		if (txtime!=txtime_old) {
			if(txtime!=0 && tx_on){
				Calendar instance=Calendar.getInstance();
				instance.setTimeInMillis(txtime);
				String remind_time=sdf.format(instance.getTime());
				params.put("remind_time", remind_time);
				if (work_detail!=null) {
					work_detail.setremind_time(remind_time);
				}
			}else {
				params.put("remind_time", "0000-00-00 00:00:00");
				if (work_detail!=null) {
					work_detail.setremind_time("0000-00-00 00:00:00");
				}
			}
		}

		if(endtime!=0 && end_on){
			Calendar instance = Calendar.getInstance();
			instance.setTimeInMillis(endtime);
			String end_time = sdf.format(instance.getTime());
			params.put("repeat_stop_time",end_time);
			params.put("end_time", end_time);
			if (work_detail!=null) {
				work_detail.set_end_time(end_time);
			}
		}else {
			params.put("end_time", "0000-00-00 00:00:00");
			if (work_detail!=null) {
				work_detail.set_end_time("0000-00-00 00:00:00");
			}
		}


		HttpRequest httpRequest = new HttpRequest(304, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<TaskChange>(jsonObject) {
					@Override
					public TaskChange parse(JSONObject jo) throws DataParseException {
						return new TaskChange(jo);
					}
				};
			}
		};
		httpRequest.setTryTimes(2);
		getDataFromServer(httpRequest);
	}
	
	/**
	 * Uploads one image under the "task/" prefix; on success a new UpImages built from the object
	 * key is appended and the walk in saveshangecontent continues, calling it directly from this
	 * callback.
	 */
	private void sendOssFile_content_img(String filepath){
		log_w("sendOssFile_content_img filepath="+filepath);
		sendFileToOss("task/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				String objectKey = request.getObjectKey();
				if (edit_upimgs == null) {
					edit_upimgs = new ArrayList<UpImages>();
				}
				UpImages img = new UpImages("", objectKey, "100", "100");
				edit_upimgs.add(img);
				
				sendindex++;
				int tt=0;
				if (mPics!=null) {
					tt=mPics.size();
				}
				log_w("send file ok size="+tt+", sendindex="+sendindex);
				if (mPics.size()> sendindex) {
					saveshangecontent();
				}else {
					boolean up_voice=check_need_up_voice();
					if (!up_voice) {
						change();
					}
				}
			}

			// A failed upload stops the chain: progress closes, a toast is shown on the UI thread
			// and sendindex stays where it was.
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				log_w("send file fail ");
				cancelProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
					}
				});
				if (clientExcepion != null) {
					log_w("clientExcepion ="+clientExcepion.getMessage());
				}
				if (serviceException != null) {
					log_w("serviceException ="+serviceException.getMessage());
				}
			}
		});
		
	}
	
	/**
	 * On success the local voice path is replaced by the uploaded object key, which change() then
	 * sends as audio.
	 */
	private void sendOssFile_voice(String filepath){
		log_w("sendOssFile_voice filepath="+filepath);
		sendFileToOss("task/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				String objectKey = request.getObjectKey();
				voiceFilePath=objectKey;
				change();
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// 请求异常
				log_w("send file fail ");
				cancelProgressDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
					}
				});
				if (clientExcepion != null) {
					log_w("clientExcepion ="+clientExcepion.getMessage());
				}
				if (serviceException != null) {
					log_w("serviceException ="+serviceException.getMessage());
				}
			}
		});
		
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,BaseResult baseResult) {
		switch (httpRequest.getId()) {
		// Edit saved: the first TaskChange goes to the app hook, listeners get the changed task
		// list with the task id, and the stored sent row for the first task id is replaced before
		// the screen closes.
		case 304:
			MResult<TaskChange> task_change_result = (MResult<TaskChange>) baseResult;
			TaskChange task_change = task_change_result.getObjects().get(0);
			getApplicationContext().save_task_after(task_change);
			ArrayList<WorkList> send_tasks = task_change.getTask_list();
			Intent hotTopicBroadcast = new Intent();
			hotTopicBroadcast.setAction("org.lanvavo.dingwork.changedworks");
			hotTopicBroadcast.putParcelableArrayListExtra("changedworks",send_tasks);
			hotTopicBroadcast.putExtra("task_id", work_detail.getId());
			hotTopicBroadcast.putExtra("work_id", work_detail.getId());
			LocalBroadcastManager.getInstance(this).sendBroadcast(hotTopicBroadcast);
			String uid=getCurrentUser().getId();
			mworklistClient=WorkDBClient.get(mappContext, uid);
			mworklistClient.delete_sent(send_tasks.get(0).id, "2", uid);
			mworklistClient.insert_sent(send_tasks,uid);
			uid=getCurrentUser().getId();
			finish();
			break;
		case 53:
			// The create time given to request 53 in addWork links this reply to the local
			// placeholder rows written by send().
			long work_creattime=httpRequest.getCreate_time();
			log_w("dingback SVAE_WORK work_creattime = "+work_creattime);
			sendworkinfo= ((MResult)baseResult).getObjects();
			if ((sendworkinfo!=null)&(sendworkinfo.size()>0))
			for (int i= sendworkinfo.size()-1;i>=0;--i){
				WorkList temp=sendworkinfo.get(i);
				temp.category="2";
				temp.local_create_time= work_creattime;
			}
			
			String myuid=getCurrentUser().getId();
			WorkDBClient client=WorkDBClient.get(mContext, myuid);
			// The server rows replace the placeholders: insert, remove the sending and sent
			// entries for this create time, then insert the sent rows again.
			client.insert(sendworkinfo,myuid);
			client.delete_sending(work_creattime, myuid);
			client.delete_sent(work_creattime, myuid);
			client.insert_sent(sendworkinfo,myuid);
			WorkList workList= sendworkinfo.get(0);

			send_work_success_broadcast(sendworkinfo);
			// When the task was composed from a chat, a task card is also posted to that
			// conversation.
			if (chat_type>0 && !isNull(chat_targetId)) {
				send_work_chat(workList, chat_type, chat_targetId);
			}

			if(useDraftTime!=0){
				//清除掉草稿箱的草稿
				LitePal.deleteAll(TaskDraftParam.class,"local_create_time = ?",String.valueOf(useDraftTime));
			}

			// runnable2 closes this dialog after 2 seconds and moves on through doAfterWorkSave.
			success_dialog("发布成功");
		}
	}
	
	
	/**
	 * One task opens its detail page; several, one per executor, open the multi-task list.
	 */
	private void doAfterWorkSave(){
		if(sendworkinfo!=null && sendworkinfo.size()>0){
			WorkList workList=sendworkinfo.get(0);

			getApplicationContext().send_work_after(String.valueOf(workList.id), workList.add_workmate_uids, workList.do_phone_usernames, workList.hear_phone_usernames);
			
			getApplicationContext().save_work_chang_db(cc_ids);
			
			
			
			if (sendworkinfo.size()==1) {
				
				TaskInfoNewActivity.startAction(mContext, String.valueOf(workList.id));
				finish();
				rightInLeftOut();
			}else{
				Intent intent=new Intent(mContext,MultiworkListActivity.class);
				intent.putExtra("worklist", sendworkinfo);
				startActivity(intent);
				finish();
				rightInLeftOut();
			}
		}		
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 9:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		case 53:
				// An empty server message falls back to a generic send failure text.
				if (TextUtils.isEmpty(baseResult.getMsg())) {
					ToastUtil.showToast(mappContext, "发送失败");
				}else {
					ToastUtil.showToast(mappContext, baseResult.getMsg());
				}
				break;
		case 304:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
			
		}
		

	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		// Request 9 gets an upload progress dialog; other requests rely on the dialog shown by the
		// publish button.
		if (httpRequest.getId()==9) {
			showProgressDialog("正在上传...");
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		// Re-enables the publish button that send() disables, after success or failure.
		right.setEnabled(true);
		switch (httpRequest.getId()) {
		case 53:
			cancelProgressDialog();
			break;
		case 304:
			cancelProgressDialog();
		}
	}

	/**
	 * Tells listeners about the new rows as soon as send() writes them, before the server answers.
	 */
	private void sendnewwork_broadcast(){
		Intent hotTopicBroadcast = new Intent();
		hotTopicBroadcast.setAction("org.lanvavo.dingwork.newworksend");
		hotTopicBroadcast.putExtra("sendwork",this.sendworkinfo);
		if (broadcastManager==null) {
			broadcastManager=LocalBroadcastManager.getInstance(this);
		}
		broadcastManager.sendBroadcast(hotTopicBroadcast);
	}
	
	/**
	 * Broadcasts the edited task with from_set = true.
	 */
	private void send_change_brodcast(WorkDetail work_detail){
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.work.change");
		intent.putExtra("work_id", work_detail.getId()); // work_id
		intent.putExtra("work_detail", work_detail);
		intent.putExtra("from_set", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	
	/**
	 * The dialog ignores taps outside it and is closed by runnable2 two seconds later.
	 */
	private void success_dialog(String str){
		dlg=new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_delete_success);
		TextView title=(TextView) window.findViewById(R.id.title);
		title.setText(str);
		mHandler.postDelayed(runnable2, 2000);
	}
	/**
	 * Runs on mHandler; onDestroy removes it so it cannot navigate from a destroyed screen.
	 */
	Runnable runnable2 =new Runnable( ) {   
		@Override       
		public void run() {
			if (dlg!=null) {
				dlg.dismiss();
				dlg=null;
			}
			setResult(RESULT_OK, mIntent);
			doAfterWorkSave();
		}   
	};
		
	/**
	 * Opens the CC list as editable under the report title; the result arrives as CC_RESULT. An
	 * empty list does nothing.
	 */
	private void delpersionorchoose(){
		if (ccuserList==null || ccuserList.size()==0) {
			return;
		}
		Intent intent=new Intent(mappContext,DelPersionActivity.class);
		intent.putExtra("userselList", this.ccuserList);
		intent.putExtra("canedit_persion", true);//是否可以编辑人
		intent.putExtra("titlestr", "汇报人");
		startActivityForResult(intent,CC_RESULT);
	}
	
	/**
	 * Read-only view of the CC list with no result; an empty list does nothing.
	 */
	private void gotocclist(){
		if (ccuserList==null || ccuserList.size()==0) {
			return;
		}
		Intent intent=new Intent(mappContext,DelPersionActivity.class);
		intent.putExtra("userselList", this.ccuserList);
		intent.putExtra("canedit_persion", false);//是否可以编辑人
		intent.putExtra("titlestr", "抄送人");
		startActivity(intent);
	}
	
	/**
	 * Defaults the picker to 17:30 on the day after the start date, or tomorrow; the shared dialog
	 * helper is reused and reset for either end or reminder.
	 */
	private void showEndPopupMenu() {
		if (endcalendar == null) {
			if (!isNull(start_time)) {
				endcalendar=BaseUtil.TransCalendar2(start_time);
			}else {
				endcalendar=Calendar.getInstance();
			}
			endcalendar.add(Calendar.DAY_OF_MONTH, 1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND,0);
		}
		if (mdatetimePickDialog==null) {
			mdatetimePickDialog = new DateTimePickDialogUtil(this, endcalendar,min_endcalendar.getTimeInMillis());
		}else {
			mdatetimePickDialog.setInittime(endcalendar,min_endcalendar.getTimeInMillis());
		}
		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener2);
	}
	
	 /**
	  * A picked time is kept only if it is after now; otherwise a toast is shown and endtime
	  * stays.
	  */
	 DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2=new DateTimePickDialogUtil.OnDateCompleteListener() {
			@Override
			public void onComplete(Calendar calendar) {
				endcalendar.setTimeInMillis(calendar.getTimeInMillis());
				Calendar nowcalendar=Calendar.getInstance();
				if (endcalendar.after(nowcalendar)) {
					setEndTimeshow(endcalendar);
					endtime=endcalendar.getTimeInMillis();
					end_on=true;
				}else {
					ToastUtil.showToast(mappContext, "截止时间需在当前时间之后!");
				}
			}
		};

	 /**
	  * Same rule as the end callback, for the reminder.
	  */
	 DateTimePickDialogUtil.OnDateCompleteListener tx_compltelisener2=new DateTimePickDialogUtil.OnDateCompleteListener() {
			@Override
			public void onComplete(Calendar calendar) {
				txcalendar.setTimeInMillis(calendar.getTimeInMillis());
				Calendar nowcalendar=Calendar.getInstance();
				if (txcalendar.after(nowcalendar)) {
					setTxTimeshow(txcalendar);
					txtime=txcalendar.getTimeInMillis();
					tx_on=true;
				}else {
					ToastUtil.showToast(mappContext, "提醒时间需在当前时间之后!");
				}
			}
		};
		
	 /**
	  * Without a reminder the default is 16:30 the day after start, or, when an end exists, one
	  * hour before it, moved to 17:00. E.g. end 17:30 gives 16:30; end 20:00 gives 19:00, then
	  * 17:00; end 09:00 gives 08:00, then 17:00 the day before.
	  */
	 private void showTxPopupMenu() {
		if (txcalendar == null || !tx_on) {
			if (endcalendar==null) {
				if (!isNull(start_time)) {
					txcalendar=BaseUtil.TransCalendar2(start_time);
				}else {
					txcalendar=Calendar.getInstance();
				}
				txcalendar.add(Calendar.DAY_OF_MONTH, 1);
				txcalendar.set(Calendar.HOUR_OF_DAY, 16);
				txcalendar.set(Calendar.MINUTE, 30);
				txcalendar.set(Calendar.SECOND,0);
			}else {//默认截止时间前一个小时
				txcalendar= Calendar.getInstance();
				txcalendar.setTimeInMillis(endcalendar.getTimeInMillis());
				txcalendar.add(Calendar.HOUR_OF_DAY, -1);
				int editHour = txcalendar.get(Calendar.HOUR_OF_DAY);
				if(editHour >= 17){//默认为下午5点
					txcalendar.set(Calendar.HOUR_OF_DAY, 17);
					txcalendar.set(Calendar.MINUTE, 0);
					txcalendar.set(Calendar.SECOND, 0);
				}else if(editHour <= 8){//默认为前一天下午5点
					txcalendar.set(Calendar.HOUR_OF_DAY, 17);
					txcalendar.set(Calendar.MINUTE, 0);
					txcalendar.set(Calendar.SECOND, 0);
					long time = txcalendar.getTimeInMillis();
					txcalendar.setTimeInMillis(time - 1000 * 60 * 60 * 24);
				}
			}
		}
		if (mdatetimePickDialog==null) {
			mdatetimePickDialog = new DateTimePickDialogUtil(this, txcalendar,min_txcalendar.getTimeInMillis());
		}else {
			mdatetimePickDialog.setInittime(txcalendar,min_txcalendar.getTimeInMillis());
		}
		mdatetimePickDialog.dateTimePicKDialog(tx_compltelisener2);
	}
	
	/**
	 * 设置完成时间
	 * @param calendar
	 */
	private void setEndTimeshow(Calendar calendar){
		// Labels today, tomorrow and day after with characters 11 to 16 of TransTimeAndDate's text
		// as the time, else "yyyy-MM-dd HH:mm". It also stores year, 0-based month, day, hour and
		// minute for the repeat picker.
		String tx_time_txt="";
		if(BaseUtil.isSameDay(calendar, today_calendar)){
			tx_time_txt="今天 "+BaseUtil.TransTimeAndDate(calendar).subSequence(11, 16);
		}else if (BaseUtil.isSameDay(calendar, nextday_calendar)) {
			tx_time_txt="明天 "+BaseUtil.TransTimeAndDate(calendar).subSequence(11, 16);
		}else if (BaseUtil.isSameDay(calendar, nextday2_calendar)) {
			tx_time_txt="后天 "+BaseUtil.TransTimeAndDate(calendar).subSequence(11, 16);
		}else {
			tx_time_txt=BaseUtil.TransCalendarToString(calendar,"yyyy-MM-dd HH:mm");
		}
		
		this.year= calendar.get(Calendar.YEAR);
		this.month= calendar.get(Calendar.MONTH);
		this.day= calendar.get(Calendar.DAY_OF_MONTH);
		calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		this.hour=calendar.get(Calendar.HOUR_OF_DAY);
		this.min=calendar.get(Calendar.MINUTE);
		calendar.get(Calendar.SECOND);

		
		endtimetxt.setText(tx_time_txt);
		end_arrow.setVisibility(View.VISIBLE);
		delend.setVisibility(View.GONE);
	}
	
	
	/**
	 * 设置提醒时间
	 * @param calendar
	 */
	private void setTxTimeshow(Calendar calendar){
		// Same day labels as the end; other days use TransTimeAndWeek2. The delete icon shows only
		// for permission 2 or more.
		String tx_time_txt="";
		
		if(BaseUtil.isSameDay(calendar, today_calendar)){
			tx_time_txt="今天 "+BaseUtil.TransTimeAndDate(calendar).subSequence(11, 16);
		}else if (BaseUtil.isSameDay(calendar, nextday_calendar)) {
			tx_time_txt="明天 "+BaseUtil.TransTimeAndDate(calendar).subSequence(11, 16);
		}else if (BaseUtil.isSameDay(calendar, nextday2_calendar)) {
			tx_time_txt="后天 "+BaseUtil.TransTimeAndDate(calendar).subSequence(11, 16);
		}else {
			tx_time_txt=BaseUtil.TransTimeAndWeek2(calendar);
		}
		txtimetxt.setText(tx_time_txt);
		if (checkPermission()<2) {
			tx_arrow.setVisibility(View.GONE);
			deltx.setVisibility(View.GONE);
		}else{
			tx_arrow.setVisibility(View.INVISIBLE);
			deltx.setVisibility(View.VISIBLE);
		}
	}
	
	 /**
	  * Produces {"ccUsers":[…]} with one object per user, stored with the local sending row;
	  * returns null if a JSONException occurs.
	  */
	 private static String changeArrayDateToJson(ArrayList<SimpleUser> ccUsers2) {
         try {
             JSONArray jsonArr = new JSONArray();
             JSONObject jsonObj = new JSONObject();
             for (int i = 0; i < ccUsers2.size(); i++) {
                 SimpleUser u2 = ccUsers2.get(i);
                 JSONObject json2 = new JSONObject();
                 json2.put("uid", u2.getClient_id());
                 json2.put("usercode", u2.getusercode());
                 // 用户头像图片
                 json2.put("avatar", u2.getAvatar());
                 json2.put("avatar_large", u2.getAvatar_large());
                 // 用户名称
                 json2.put("nickname", u2.getNickname());
                 json2.put("is_activated", u2.getis_activated());
                 jsonArr.put(json2);
             }
             jsonObj.put("ccUsers", jsonArr);
             // 返回json
             return jsonObj.toString();
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return null;
     }
	 
	 /**
	  * Builds request 53 for add_task from the prepared parameters, carrying localcreatetime so
	  * the reply can be matched to the local rows.
	  */
	 private void addWork(NewWorkParam work){
			long localcreatetime=work.getLocal_create_time();
			String url = addSysWebService("system_service.php?action=add_task");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());	
			params.put("entry", work.getEntry());
			String c2=work.getContent();
			params.put("content", c2);
			int p=c2.indexOf("\n");
			int mlen=c2.length();
			if (p >0 && p<mlen-1) {
				int l=mlen-p-1;
				if (l>50) {
					l=50;
				}
				params.put("second_line",c2.substring(p+1, p+1+l));
			}else {
				params.put("second_line", "");
			}
			
			
			// Images arrive joined by "a12b@" from send() and are sent as indexed keys; the local
			// sending row records the same string.
			if (!isNull(work.getImages())) {
				String[] string_imgs=work.getImages().split("a12b@");
				int m=0;
				for (String string : string_imgs) {
					params.put("images["+m+"]", string);
					m++;
				}
				WorkSendingInfo workSendingInfo=LitePal.where("local_create_time = ?",String.valueOf(localcreatetime)).findFirst(WorkSendingInfo.class);
				if (workSendingInfo!=null) {
					workSendingInfo.setUpimages(work.getImages());
					workSendingInfo.save();
				}
			}
			
			// An uploaded voice is sent as is; a local path is looked up in FileMap for its
			// uploaded info, and with no mapping no audio is sent.
			if (!isNull(work.getVoicepath())) {
				String voicepath=work.getVoicepath();
				if(isUploadedOssFile(voicepath)) {
					params.put("audio", voicepath);
                    params.put("duration", work.getDuration());
                }else {
                    FileMap fm=LitePal.where("local_path = ?",voicepath).findFirst(FileMap.class);
                    if (fm!=null) {
                        params.put("audio", fm.getUpfileinfo());
                        params.put("duration", work.getDuration());
                    }
                }
			}
			
			
			params.put("period_schedule_val", String.valueOf(work.getPeriod_schedule_val()));
			params.put("do_uid", work.getTouids());
			params.put("do_phones", work.getDo_phones());
			
			params.put("workgroup_id", work.getWorkgroup_id());
			
			params.put("hear_uids", work.getHear_uids());
			
			params.put("hear_phones", work.getHear_phones());
			
			params.put("remind_time", work.getRemind_time());
			params.put("end_time", work.getEnd_time());
			
			params.put("start_time", work.getStart_time());
			params.put("is_remind", work.getIs_remind() + "");
			
			
			params.put("repeat_name", work.getRepeat_name());
			params.put("repeat_custom_name", work.getRepeat_custom_name());
			params.put("repeat_custom_val", work.getRepeat_custom_val());
			params.put("repeat_stop_time", work.getRepeat_stop_time());
			params.put("version", "509");
			
	        HttpRequest httpRequest = new HttpRequest(53, url,params,localcreatetime) {
	            @Override
	            public Object parse(JSONObject jsonObj) throws DataParseException {
	                return new MResult<WorkList>(jsonObj) {
	                    @Override
	                    public WorkList parse(JSONObject jsonObj) throws DataParseException {
	                    	Log.d("ycq_js",jsonObj.toString());
	                        return new WorkList(jsonObj);
	                    }
	                };
	            }
	        };
	        getDataFromServer(httpRequest);
		}
	
	/**
	 * Validates input, builds NewWorkParam from every setting, writes local sending rows and posts
	 * addWork. It then adds one optimistic WorkList per executor to the local tables and
	 * broadcasts them. Runs on the UI thread, either directly or via mHandler.
	 */
	private void send()
	{
		if (contentstr==null || contentstr.trim().isEmpty()) {
			ToastUtil.showToast(mappContext, "请输入任务内容");
			cancelProgressDialog();
			return;
		}
		// Covers the default end too: if the start was moved past it, the task is refused here.
		if (this.endtime<=starttime) {
			ToastUtil.showToast(mappContext, "结束时间不能小于开始时间");
			cancelProgressDialog();
			return;
		}
		String zj=zjtx_pl.getText().toString();
		String pl="-1";//-1不汇报,0结束时汇报,1每天汇报,7每周汇报,30每月汇报
		if (!isNull(zj) && !"不汇报".equals(zj)) {
			if("结束时汇报".equals(zj)){
				pl="0";
			} else if ("日汇报".equals(zj)){
				pl="1";
			} else if("周汇报".equals(zj)){
				pl="7";
			} else if("月汇报".equals(zj)){
				pl="30";
			}
		}
		
		String id = this.getCurrentUser().getId();
		int uid = 0;
		if (!isNull(id)) {
			uid=Integer.parseInt(id);
		}
		// A missing or zero user id stops without a toast.
		if (uid==0) {
			return;
		}
		
		// Disabled against a double submit; callAfterDataBack enables it again.
		right.setEnabled(false);
		NewWorkParam work=new NewWorkParam();
		work.setMyuid(uid);
		work.setCategory(2);
		if (this.chat_type>0) {
			work.setChat_type(chat_type);
			work.setChat_targetId(chat_targetId);
		}
		
		if (isNull(entry)) {
			work.setEntry("1");
		}else {
			work.setEntry(entry);
		}
		
		if (!isNull(workgroup_id)) {
			work.setWorkgroup_id(workgroup_id);
		}else {
			work.setWorkgroup_id("0");
		}
		work.setContent(contentstr);
		String img_str="";
		if (this.edit_upimgs!=null && this.edit_upimgs.size()>0) {
			int size=edit_upimgs.size()-1,i=0;
			for (UpImages image : edit_upimgs) {
				String imgurlbig=image.getimgurlbig();
				// The 28-character image style query suffix is cut, and images are joined with
				// "a12b@" except after the last, e.g. three give "u1a12b@u2a12b@u3".
				if (imgurlbig.endsWith("?x-oss-process=style/general")) {
					img_str+=imgurlbig.subSequence(0, imgurlbig.length()-28);
				}else {
					img_str+=imgurlbig;
				}
				if (i<size) {
					img_str+="a12b@";
				}
				i++;
			}
			work.setImages(img_str);
		}
		if (!isNull(voiceFilePath)) {
			work.setVoicepath(voiceFilePath);
            work.setDuration(voiceLength);
		}
		work.setPeriod_schedule_val(pl);
		
		cc_ids="";
		String do_uids="";
		String do_phones="";
		int size_cc=1;
		String doer_name="";
		boolean exeHasMe=false;
		if (this.exeuserList!=null && this.exeuserList.size()>0) {
			for (SimpleUser u : exeuserList) {
				int is_added=u.getis_added();
				String clientid=u.getClient_id();
				if (is_added==100 || clientid.equals("0")) {
					String name=u.getNickname();
					String pnumber=u.getmobile();
					do_phones+=name+"|"+pnumber+"|"+u.getCharindex()+",";
				}else {
					do_uids+=clientid+",";
					if (id.equals(clientid)) {
						exeHasMe=true;
					}
				}
			}
		}else {
			exeHasMe=true;
		}
		if (do_uids.endsWith(",")) {
			do_uids=do_uids.substring(0, do_uids.length()-1);
		}
		if (do_phones.endsWith(",")) {
			do_phones=do_phones.substring(0, do_phones.length()-1);
		}
		if (do_uids.length()==0) {
			work.setTouids("0");
		}else {
			work.setTouids(do_uids);
			cc_ids+=do_uids;
		}
		if (do_phones.length()==0) {
			work.setDo_phones("");
		}else {
			work.setDo_phones(do_phones);
		}
		
		String ccuser_json=null;
		// doer_name is the first CC user's nickname, or the current user's when there is no CC
		// list; size_cc stays 1 then.
		if (this.ccuserList!=null && this.ccuserList.size()>0) {
			ccuser_json=changeArrayDateToJson(ccuserList);
			doer_name=ccuserList.get(0).getNickname();
			size_cc=ccuserList.size();
			String cc_uid="";
			String cc_phone="";
			boolean hasMyPerson=false;
			for (SimpleUser u : ccuserList) {
				int is_added=u.getis_added();
				String clientid=u.getClient_id();
				if (is_added==100 || clientid.equals("0")) {
					String name=u.getNickname();
					String pnumber=u.getmobile();
					cc_phone+=name+"|"+pnumber+"|"+u.getCharindex()+",";
				}else {
					cc_uid+=clientid+",";
					if (id.equals(clientid)) {
						hasMyPerson=true;
					}
				}
			}
			// As in change(): when the current user is neither executor nor CC user, their id
			// joins hear_uids.
			if (hasMyPerson==false && exeHasMe==false) {
				cc_uid+=id+",";//加上我自已
			}
			if (cc_uid.endsWith(",")) {
				cc_uid=cc_uid.substring(0, cc_uid.length()-1);
			}
			if (cc_phone.endsWith(",")) {
				cc_phone=cc_phone.substring(0, cc_phone.length()-1);
			}
			
			if (cc_uid.length()==0) {
				work.setHear_uids("0");
			}else {
				work.setHear_uids(cc_uid);
				if (isNull(cc_ids)) {
					cc_ids=cc_uid;
				}else {
					cc_ids+=","+cc_uid;
				}
			}
			if (cc_phone.length()==0) {
				work.setHear_phones("");
			}else {
				work.setHear_phones(cc_phone);
			}
			
		}else {
			doer_name=getCurrentUser().getNickname();
			work.setHear_uids("0");
			work.setHear_phones("");
		}
		

		
		if(txtime>0 && tx_on){
			Calendar instance=Calendar.getInstance();
			instance.setTimeInMillis(txtime);
			work.setRemind_time(sdf.format(instance.getTime()));
		}else {
			work.setRemind_time("0000-00-00 00:00:00");
		}


		if (isNull(start_time)) {
			work.setStart_time("0000-00-00");
		}else {
			work.setStart_time(start_time);
		}
		
		// is_remind is 1 only when the daily-report checkbox is both visible and checked.
		if (dayRemind.isChecked() && dayRemind.getVisibility() == View.VISIBLE) {
			work.setIs_remind(1);
		} else {
			work.setIs_remind(0);
		}
		
		work.setRepeat_name(dataList.get(repeat_sel_index));
		
		// Without repeat, end_time is the task end; with repeat it is the repeat stop time when
		// one is set, else all zeros. repeat_stop_time always carries the task end.
		work.setEnd_time("0000-00-00 00:00:00");
		if(repeat_sel_index == 0){
			work.setEnd_time(BaseUtil.getTimeStrFormat(endtime, "yyyy-MM-dd HH:mm:ss"));
		}else{
			if(repeatStoptime>0){
				work.setEnd_time(BaseUtil.getTimeStrFormat(repeatStoptime, "yyyy-MM-dd HH:mm:ss"));
			}
		}

		work.setRepeat_stop_time(BaseUtil.getTimeStrFormat(endtime, "yyyy-MM-dd HH:mm:ss"));
		long localcreatetime=System.currentTimeMillis();
		
		work.setLocal_create_time(localcreatetime);
		work.setStopped(0);
		//保存到本地数据库
		WorkSendingInfo info=new WorkSendingInfo();
		info.setLocal_create_time(localcreatetime);
		boolean has=false;
		// The local sending row is saved only if it has images or CC data.
		if (!isNull(img_str)) {
			info.setLocalpath(img_str);
			has=true;
		}
		if (!isNull(ccuser_json)) {
			info.setCcUsers(ccuser_json);
			has=true;
		}
		if (has) {
			info.save();
		}
		addWork(work);

		
		String nowStr = BaseUtil.TransLongTimeAndDate(localcreatetime);
		sendworkinfo=new ArrayList<WorkList>();
		// One optimistic WorkList per executor, or one for the current user when none are set,
		// with sort_time set to the start time.
		if (exeuserList!=null && exeuserList.size()>0) {
			for (SimpleUser doUser : exeuserList) {
				WorkList worklist=new WorkList(work,getCurrentUser(),doUser,this.exeuserList.size(),nowStr,localcreatetime,size_cc,doer_name);
				worklist.sort_time=worklist.start_time;//sort_time字段设为起始时间
				sendworkinfo.add(worklist);
			}
		}else {
			User user=getCurrentUser();
			SimpleUser doUser=new SimpleUser(user.getId(),user.getusercode(),user.getNickname());
			WorkList workList=new WorkList(work, user, doUser, 1,nowStr,localcreatetime,size_cc,doer_name);
			workList.sort_time=workList.start_time;//sort_time字段设为起始时间
			sendworkinfo.add(workList);
		}
		
		String myuid=id;
		mworklistClient=WorkDBClient.get(mappContext, myuid);
		mworklistClient.insert_sending(sendworkinfo,myuid);
		mworklistClient.insert_sent(sendworkinfo,myuid);
		getApplicationContext().save_work_chang_db(cc_ids);
		sendnewwork_broadcast();
		bhas_send=true;
		// Clears the saved last-send text once the task is sent.
		PreferenceUtil.putString2(getApplicationContext(), "lastsendwork_txt", "");
	}

	/**
	 * Sent as repeat_stop_time by change(); set from the repeat stop picker to a minute plus
	 * ":59", or all zeros for "never".
	 */
	private String repstoptime="0000-00-00";
	private Calendar repeatStopCalendar;
	/**
	 * Repeat stop time in millis; 0 means none or never, and handleEndTime and the end picker
	 * enforce it only when positive.
	 */
	private long repeatStoptime;

	/**
	 * Maps the repeat index to a date: 1 today, 2 the last day of the current week, 3 the last day
	 * of this month, 4 the last day of December this year; anything else today.
	 */
	private String getRepeatStopDate() {
		String stopdate = BaseUtil.getnowdaystr();
		switch (repeat_sel_index) {
		case 1:
			stopdate = BaseUtil.getnowdaystr(); 
			break;
		case 2:
			Calendar calendar = Calendar.getInstance();		//获取当前周
			int week = calendar.get(Calendar.WEEK_OF_YEAR);
			stopdate = BaseUtil.DataToStr(YearWeekUtil.getLastDayOfWeek(calendar.get(Calendar.YEAR), week));
			break;
		case 3:
			Calendar ca = Calendar.getInstance();
			ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
			stopdate = BaseUtil.TransData(ca);
			break;
		case 4:
			Calendar calendar2=Calendar.getInstance();
			calendar2.set(Calendar.MONTH, 11);
			calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
			stopdate = BaseUtil.TransData(calendar2);
			break;
		default:
			break;
		}
		return stopdate;
	}
    
    //判断权限
    private int checkPermission() {
		// A new task gives creator rights; an invalid id ("", "0", "-1") gives none. The poster is
		// creator, the executor with task_status "1" is doer, and anyone else counts as CC user.
		if (this.work_detail != null) {
			String taskid = work_detail.getId();
			if (isNull(taskid) || "0".equals(taskid) || "-1".equals(taskid)) {
				return PERMISSION_NONE;
			}
			String myuid = getCurrentUser().getId();
			if (myuid.equals(work_detail.getpost_uid())) {
				return PERMISSION_CREATER;
			}else if (myuid.equals(work_detail.getdo_uid()) && "1".equals(work_detail.gettask_status())) {
				return PERMISSION_DOER;
			}
			return PERMISSION_CCER;
		}
		return PERMISSION_CREATER;
	}
    
    /**
     * Asks whether to keep the edits; discard finishes, and keep runs the same save chain as the
     * publish button in mode 1.
     */
    private void canceldialog() {
		dlg=new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		
		window.setContentView(R.layout.dialog_my4);
		TextView msg=(TextView) window.findViewById(R.id.msg);
		msg.setText("是否保存修改内容？");
		
		TextView cancel=(TextView) window.findViewById(R.id.cancel);
		cancel.setText("放弃");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});
		TextView ok=(TextView) window.findViewById(R.id.ok);
		ok.setText("保存");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				sendindex=0;
				boolean ok=saveshangecontent();
				boolean hasnetwork=hasNetWork();
				if (ok && hasnetwork) {
					showProgressDialog("请稍后");
				}
			}
		});
	}
    
	/**
	 * True when any tracked setting differs from what was loaded.
	 */
	private boolean changedsetting(){
		if (do_uid_change) {
			return true;
		}
		if (hear_uids_change) {
			return true;
		}
		if (txtime!=txtime_old) {
			return true;
		}
		if(endtime!=endtime_old){
			return true;
		}
		if (repeat_name_change) {
			return true;
		}
		if (period_schedule_val_change) {
			return true;
		}
		return false;
	}
	
	/**
	 * chat_type 2 sends to a group, 1 to a private chat; any other value sends nothing.
	 * multi_task_id is added only for tasks with several executors and a positive id.
	 */
	private void send_work_chat(WorkList workList, int chat_type, String chat_targetId) {
		String msg_tag="["+mContext.getResources().getString(R.string.string_task)+"]";
		JSONObject json=new JSONObject();
		try {
			json.put("category", "2");
			json.put("workid", workList.id+"");
			json.put("workcontent", workList.content);
			json.put("second_line", workList.second_line);
			json.put("attachment_type", workList.attachment_type+"");
			if(workList.multi_do_user_num>1 && workList.multi_task_id>0){
				json.put("multi_task_id", workList.multi_task_id+"");
			}
		}catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		ExMessageContent extextMessage = ExMessageContent.obtain(msg_tag,json.toString());
		Conversation.ConversationType conversationType = Conversation.ConversationType.NONE;
		if (chat_type == 2) {
			conversationType = Conversation.ConversationType.GROUP;
		} else if (chat_type == 1) {
			conversationType = Conversation.ConversationType.PRIVATE;
		}

		if (conversationType != Conversation.ConversationType.NONE) {
			RongIM.getInstance().sendMessage(conversationType, chat_targetId, extextMessage, msg_tag, null, null, null);
		}
	}
	
	private void send_work_success_broadcast(ArrayList<WorkList> ttm_workinfo){
		Intent hotTopicBroadcast = new Intent();
		hotTopicBroadcast.setAction("org.lanvavo.dingwork.work.send.sucess");
		hotTopicBroadcast.putParcelableArrayListExtra("changedworks",ttm_workinfo);
		if (broadcastManager==null) {
			broadcastManager=LocalBroadcastManager.getInstance(mContext);
		}
		broadcastManager.sendBroadcast(hotTopicBroadcast);
	}


	/**
	 * Same image walk as saveshangecontent, but it ends in send(), and the voice is uploaded
	 * whenever it is local, whatever audio_change says.
	 */
	private boolean saveSendContent(){
        if (mPics != null && mPics.size() > sendindex) {
            if (sendindex == 0) {
                if (edit_upimgs == null) {
                    edit_upimgs = new ArrayList<UpImages>();
                } else {
                    edit_upimgs.clear();
                }
            }
            if(!isUploadedOssFile(mPics.get(sendindex)) && !mPics.get(sendindex).startsWith("http")) {
                sendOssFile_content_img_send(mPics.get(sendindex));
                return true;
            }else {
                if (edit_upimgs == null) {
                    edit_upimgs = new ArrayList<UpImages>();
                }
                String p = mPics.get(sendindex);
                if (upimgs != null && upimgs.size() > 0) {
                    for (UpImages img : upimgs) {
                        if (img.getimgurl().equals(p)) {
                            edit_upimgs.add(img);
                            break;
                        }
                    }
                }
                sendindex++;
                if (mPics.size() > sendindex) {
                    saveSendContent();
                    return true;
                }else {
                    boolean up_voice=check_need_up_voice_send();
                    if (!up_voice) {
                        send();
                    }
                    return true;
                }
            }
        }else {
            boolean up_voice=check_need_up_voice_send();
            if (!up_voice) {
                send();
            }
            return true;
        }
    }

    private void sendOssFile_content_img_send(String filepath){
        log_w("sendOssFile_content_img filepath="+filepath);
        sendFileToOss("task/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String objectKey = request.getObjectKey();
                if (edit_upimgs == null) {
                    edit_upimgs = new ArrayList<UpImages>();
                }
                UpImages img = new UpImages("", objectKey, "100", "100");
                edit_upimgs.add(img);

                sendindex++;
                int tt=0;
                if (mPics!=null) {
                    tt=mPics.size();
                }
                log_w("send file ok size="+tt+", sendindex="+sendindex);
                // Continuations return to the UI thread: the next image through runOnUiThread,
                // send() through the mHandler message with arg1 = 1.
                if (mPics.size()> sendindex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveSendContent();
                        }
                    });
                }else {
                    boolean up_voice = check_need_up_voice_send();
                    if (!up_voice) {
                        Message msg = Message.obtain(mHandler);
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                log_w("send file fail ");
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                if (clientExcepion != null) {
                    log_w("clientExcepion ="+clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    log_w("serviceException ="+serviceException.getMessage());
                }
            }
        });

    }

    private void sendOssFile_voice_send(String filepath){
        log_w("sendOssFile_voice filepath="+filepath);
        sendFileToOss("task/", filepath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                String objectKey = request.getObjectKey();
                // The uploaded key replaces the local path before send() runs on the handler
                // thread.
                voiceFilePath = objectKey;

                Message msg = Message.obtain(mHandler);
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                log_w("send file fail ");
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "网络好像出问题了，请检查网络设置");
                    }
                });
                if (clientExcepion != null) {
                    log_w("clientExcepion ="+clientExcepion.getMessage());
                }
                if (serviceException != null) {
                    log_w("serviceException ="+serviceException.getMessage());
                }
            }
        });

    }

    /**
     * Returns true when an upload was started; its callback then triggers send().
     */
    private boolean check_need_up_voice_send(){
        boolean up_voice_sucess=false;
        if (!isNull(voiceFilePath) && !isUploadedOssFile(voiceFilePath)) {
            up_voice_sucess=true;
            sendOssFile_voice_send(voiceFilePath);
        }
        return up_voice_sucess;
    }

    /**
     * Opens a year-to-minute picker. An empty default gives today 23:59, and a default before the
     * minimum is raised to it. With no minimum the range starts five years back on January 1; with
     * no maximum it ends ten years ahead at December 31 23:59. Months are shifted by 1 because
     * Calendar months are 0-based.
     */
    public void onYearMonthDayTimePicker(String title, String defaultTimeStr, String minTimeStr, String maxTimeStr,
										 DateTimePicker.OnYearMonthDayTimePickListener listener) {
		Calendar defaultCalendar;
		if (isNull(defaultTimeStr)) {
			defaultCalendar = Calendar.getInstance();
			defaultCalendar.set(Calendar.HOUR_OF_DAY, 23);
			defaultCalendar.set(Calendar.MINUTE,59);
		} else {
			defaultCalendar = getCalendarFromTimeStr(defaultTimeStr);
			if (!TextUtils.isEmpty(minTimeStr)) {
				if (defaultCalendar.getTimeInMillis() < getCalendarFromTimeStr(minTimeStr).getTimeInMillis()) {
					defaultCalendar = getCalendarFromTimeStr(minTimeStr);
				}
			}
		}
		int defDate = defaultCalendar.get(Calendar.YEAR);
		int defMonth = defaultCalendar.get(Calendar.MONTH);
		int defDay = defaultCalendar.get(Calendar.DAY_OF_MONTH);
		int defHour = defaultCalendar.get(Calendar.HOUR_OF_DAY);
		int defMin = defaultCalendar.get(Calendar.MINUTE);

		DateTimePicker picker = new DateTimePicker(this, 3);
		picker.setResetWhileWheel(false);
		//设置年月日时分的开始时间
		if (isNull(minTimeStr)) {
			picker.setDateRangeStart(defDate - 5, 1, 1);
			picker.setTimeRangeStart(0, 0);
		} else {
			Calendar minCalendar = getCalendarFromTimeStr(minTimeStr);
			picker.setDateRangeStart(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH) + 1,
					minCalendar.get(Calendar.DAY_OF_MONTH));
			picker.setTimeRangeStart(minCalendar.get(Calendar.HOUR_OF_DAY), minCalendar.get(Calendar.MINUTE));
		}
		//设置年月日时分的结束时间
		if (isNull(maxTimeStr)) {
			picker.setDateRangeEnd(defDate + 10, 12, 31);
			picker.setTimeRangeEnd(23, 59);
		} else {
			Calendar maxCalendar = getCalendarFromTimeStr(maxTimeStr);
			picker.setDateRangeEnd(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH) + 1,
					maxCalendar.get(Calendar.DAY_OF_MONTH));
			picker.setTimeRangeEnd(maxCalendar.get(Calendar.HOUR_OF_DAY), maxCalendar.get(Calendar.MINUTE));
		}
		//点击的时候显示的时间
		if (defaultCalendar != null) {
			picker.setSelectedItem(defDate, defMonth + 1, defDay, defHour, defMin);
		}

		if (!isNull(title)) {
			picker.setTitleText(title);
		}
		// A null listener gets a no-op one.
		if (listener == null) {
			picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
					@Override
					public void onDateTimePicked(String year, String month, String day, String hour, String time) {

					}
			});
		} else {
			picker.setOnDateTimePickListener(listener);
		}

		picker.show();
	}

	/**
	 * Picks the parser by text length: 10 for the date, 19 for the full time, 16 for no seconds;
	 * anything else is parsed as "yyyy-MM".
	 */
	private Calendar getCalendarFromTimeStr(String timeStr) {
		Calendar c;
		if (timeStr.length() == 10) {
			c = BaseUtil.TransCalendar2(timeStr);
		} else if (timeStr.length() == 19) {
			c = BaseUtil.TransCalendar(timeStr);
		} else if (timeStr.length() == 16) {
			c = BaseUtil.TransCalendarFormat(timeStr, "yyyy-MM-dd HH:mm");
		} else {
			c = BaseUtil.TransCalendarFormat(timeStr, "yyyy-MM");
		}
		return c;
	}

	/**
	 * Views bound in findView.
	 */
	private View startTimeSelLayout, endTimeSelLayout;
	private TextView startDateTx, startTimeTx;
	private TextView endDateTx, endTimeTx;
	/**
	 * Fixed in initset when the screen opens, for the day labels.
	 */
	private Calendar today_calendar;
	private Calendar nextday_calendar;
	private Calendar nextday2_calendar;
	/**
	 * Daily-report reminder checkbox; only read while visible.
	 */
	private CheckBox dayRemind;
	private TextView repeatendtime;
	private View repeatendtimelay;
	private TextView repeatTaskTips;
}
