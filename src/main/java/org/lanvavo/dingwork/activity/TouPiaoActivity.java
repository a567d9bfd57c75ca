/*
 * Shows a vote in one of two modes: a preview of a vote being composed (type "0"), filled only
 * from intent extras, and a detail view (type "1"), which loads the vote from the server. In
 * detail mode the user can pick options and submit them, see the results, or delete the vote if
 * they posted it. Server calls go through getDataFromServer with request ids 312 (detail), 313
 * (submit) and 314 (delete), and callBackForServerSucess dispatches on those ids. Publishing from
 * preview calls save on a NewWorkParam, writes local work rows and broadcasts the new work, then
 * waits for a local success or failure broadcast matched through work_creattime. When a vote id is
 * known, matching system messages are deleted on opening, and onStop reports that deletion with
 * another broadcast.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ChoiceAdapte;
import org.lanvavo.dingwork.adapter.PictureAdapter3;
import org.lanvavo.dingwork.adapter.PictureAdapter4;
import org.lanvavo.dingwork.db.WorkDBClient;
import org.lanvavo.dingwork.db.WorkNoticeDBClient;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.UpImages;
import org.lanvavo.dingwork.entity.VoteDetail;
import org.lanvavo.dingwork.entity.VoteId;
import org.lanvavo.dingwork.entity.VoteResult;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.entity.WorkSendingInfo;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.MyListView;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class TouPiaoActivity extends BaseActivity {

	/**
	 * 1投票详情  0预览
	 */
	private String type = "1";
	private ImageButton back;
	private Button right;
	private View infolay;
	private TextView title;
	private TextView submint;
	private TextView tp_title;
	private TextView tp_personname;
	private TextView time;
	private TextView num;
	private TextView contenttv;

	private RecyclerView id_recyclerview;
	/**
	 * Option texts passed in by the composer; used by the preview adapter and by the adapter
	 * rebuilt after publishing, and joined into the new work's second line by send().
	 */
	ArrayList<String> chioces;
	private PictureAdapter3 mAdapter;
	private PictureAdapter4 mpictureAdapter4;
	/**
	 * Picture paths of the vote being composed; shown in the preview grid, searched by
	 * showpiclistener for the tapped tag and joined in send().
	 */
	private ArrayList<String> mPics;
	private ArrayList<String> mBigPics;
	/**
	 * When non-empty, showpiclistener uses it to map an uploaded thumbnail url to its large-image
	 * url.
	 */
	private ArrayList<UpImages> upimgs;

	private Button tpmingdan;
	private TextView status;
	private MyListView choicelist;

	private LinearLayout choiceresultcontainer;

	private TextView endtime;
	private AlertDialog dlg;
	/**
	 * Image views taken from PictureAdapter4 in the detail view, indexed like the thumbnail list;
	 * imgclicklistener uses them as animation origins and passes null past the end of the list.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Option ids the user has checked in detail mode, filled through addChoices and removeChoices
	 * and joined with commas on submit.
	 */
	ArrayList<String> arrayList;
	/**
	 * 0 means unlimited multi-select, 1 single choice, and 2 to 5 a maximum count; set from the
	 * label text in preview and from vote_type in the detail response.
	 */
	private int choiceNum = 1;//是否可多选
	private VoteDetail voteDetail;
	String titlestr;
	String timeAndDate;
	String contentstr;
	String votetypestr;
	String is_anonymous;
	String vote_id;
	/**
	 * Deadline in epoch milliseconds from the composer, 0 when absent; doWhenDoneBtnClick
	 * publishes only if it lies in the future.
	 */
	long endtimestr;
	String groupNmbs;// 参加人数
	String workgroup_id;// 团队id
	String entry;
	private boolean from_notification;
	private boolean from_widget;
	private boolean from_today;

	/**
	 * Copied into the new work, together with chat_targetId, only when greater than 0.
	 */
	private int chat_type;
	private String chat_targetId;
	private View sendstatuslay;// 发送状态栏
	private ImageView sendstatusimg;// 发送成功与失败时的图标 成功：打钩图标 失败：感叹号
	private TextView sendstatustxt;// 发送成功与失败时的内容文本 如‘发送失败’、‘发送中...’、‘发送成功’
	private ProgressBar progressbar;// 进度条。
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private Handler mHandler;
	/**
	 * local_create_time of the vote published from this screen; it stays 0 until send() runs, and
	 * while it is 0 handleEvent ignores success broadcasts.
	 */
	private long work_creattime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_toupiao);
		super.onCreate(savedInstanceState);

		// Used only to hide the success status bar 1.5 s after it appears.
		mHandler = new Handler();
		
		// Detail mode requests the vote at once, while preview already has everything from the
		// intent. type and vote_id are assigned only in getExras.
		if(type.equals("1")){
			getVoteDetail(vote_id);
		}
		// Selection list used by addChoices, removeChoices and the submit handler.
		arrayList = new ArrayList<>();

		// 接收消息
		mFilter = new IntentFilter("org.lanvavo.dingwork.work.send.sucess");
		mFilter.addAction("org.lanvavo.dingwork.work.send.fail");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};

		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		// clearunreadmsg returns immediately when vote_id is null or empty, which covers preview
		// without an id.
		clearunreadmsg();// 进入页面即清除未读消息
		
		// Broadcasts the vote.read action with the vote id and the from_today flag on every
		// creation, in both modes.
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.vote.read");
		intent.putExtra("vote_id", vote_id);
		intent.putExtra("from_today", from_today);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * A success broadcast needs three things: a publish has happened here (work_creattime is
	 * non-zero), the broadcast lists exactly one changed work, and that work's local_create_time
	 * equals work_creattime. A batch of two or more works never reaches onSendSuccess, even if one
	 * of them matches. A failure broadcast compares its local_create_time extra (default 0) and,
	 * on a match, drops the progress dialog and shows the failure bar.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.work.send.sucess".equals(action)) {
			log_w("reportinfo org.lanvavo.dingwork.work.send.sucess work_creattime ");
			if (work_creattime == 0) {
				return;
			}
			ArrayList<WorkList> changedworks = intent
					.getParcelableArrayListExtra("changedworks");
			if (changedworks == null || changedworks.size() <= 0) {
				return;
			}
			for (WorkList workList : changedworks) { 
				log_w("reportinfo work_creattime = " + work_creattime
						+ ", local_create_time =" + workList.local_create_time);

				if (work_creattime == workList.local_create_time
						&& changedworks.size() == 1) {
					onSendSuccess(workList);
					break;
				}

			}
		} else if ("org.lanvavo.dingwork.work.send.fail".equals(action)) {
			long local_create_time = intent.getLongExtra(
					"local_create_time", 0);

			boolean fail_interrupt = (local_create_time == work_creattime);

			if (fail_interrupt) {
				cancelProgressDialog();
				setSendingStatus("fail");
			}

		}

	}

	/**
	 * Sends work.msg.change with this vote id as changedapprove_id only after del_msgs has deleted
	 * messages; msgcleaned is not reset here, so every later stop sends it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if(msgcleaned){
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.work.msg.change");
			intent.putExtra("changedapprove_id", vote_id);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
	
	/**
	 * <p>Title: getVoteDetail</p>
	 * <p>Description: 获取投票详情 </p>
	 * @param vote_id
	 */
	private void getVoteDetail(String vote_id) {
		String url = addSysWebService("system_service.php?action=get_vote_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("vote_id", vote_id);
		
		getDataFromServer(new HttpRequest(312,
				url, params) {

			@Override
			public Object parse(JSONObject ret) throws DataParseException {
				return new MResult<VoteDetail>(ret) {

					@Override
					public VoteDetail parse(JSONObject json)
							throws DataParseException {
						return new VoteDetail(json);
					}
				};
			}
		});
		
	}
	
	/**
	 * <p>Title: submitVote</p>
	 * <p>Description: 提交投票选项 </p>
	 * @param vote_id
	 * @param votes 选项ID 以逗号分隔
	 */
	private void submitVote(String vote_id,String votes) {
		String url = addSysWebService("system_service.php?action=submit_vote");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("vote_id", vote_id);
		params.put("votes", votes);
		
		getDataFromServer(new HttpRequest(313,
				url, params) {

			@Override
			public Object parse(JSONObject ret) throws DataParseException {
				return new MResult<VoteId>(ret) {

					@Override
					public VoteId parse(JSONObject json)
							throws DataParseException {
						return new VoteId(json);
					}
				};
			}
		});
	}
	
	/**
	 * In single-choice mode (choiceNum 1) the list is cleared first, so a new id replaces the
	 * previous pick. In every other mode ids are only appended, and no upper limit is checked
	 * here.
	 */
	public void addChoices(String index){
		if(choiceNum == 1){
			arrayList.clear();
		}
		arrayList.add(index);
	}
	
	/**
	 * A String argument resolves to remove(Object), so the first entry equal to index is removed;
	 * an absent id leaves the list unchanged.
	 */
	public void removeChoices(String index){
		arrayList.remove(index);
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * In detail mode the result is RESULT_OK and checkfinish may start FirstPageActivity before
	 * this screen finishes; preview only finishes. Returning true marks the key as handled.
	 */
	@Override
	protected boolean onKeyBack() {
		if(type.equals("1")){
			setResult(RESULT_OK);
			checkfinish();
		}
		finish();
		return true;
	}
	
	/**
	 * Starts FirstPageActivity only when the screen was opened from a widget or notification and
	 * ActivityRegistry holds no FirstPageActivity.
	 */
	private void checkfinish() {
		if ((from_widget || from_notification)
				&& ActivityRegistry.findActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
	}

	/**
	 * A missing or empty type falls back to detail mode. Numeric extras default to 0 and flags to
	 * false, while string and list extras stay null when absent, so preview mode needs contentstr,
	 * is_anonymous and votetype supplied.
	 */
	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		entry = mIntent.getStringExtra("entry");
		type = mIntent.getStringExtra("type");
		if (type == null || type.isEmpty()) {
			type = "1";
		}

		vote_id = mIntent.getStringExtra("vote_id");
		titlestr = mIntent.getStringExtra("titlestr");
		contentstr = mIntent.getStringExtra("contentstr");
		mPics = mIntent.getStringArrayListExtra("mPics");
		chioces = mIntent.getStringArrayListExtra("chioces");
		votetypestr = mIntent.getStringExtra("votetype");
		endtimestr = mIntent.getLongExtra("endtime", 0);
		is_anonymous = mIntent.getStringExtra("is_anonymous");
		groupNmbs = mIntent.getStringExtra("groupNmbs");
		timeAndDate = mIntent.getStringExtra("timeAndDate");

		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		from_notification = mIntent.getBooleanExtra("from_notification", false);
		from_today = mIntent.getBooleanExtra("from_today", false);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		tpmingdan = (Button) findViewById(R.id.tpmingdan);
		title = (TextView) findViewById(R.id.text_title);
		tp_title = (TextView) findViewById(R.id.tp_title);
		tp_personname = (TextView) findViewById(R.id.tp_personname);
		time = (TextView) findViewById(R.id.time);
		num = (TextView) findViewById(R.id.num);
		contenttv = (TextView) findViewById(R.id.content);
		
		id_recyclerview = (RecyclerView) findViewById(R.id.id_recyclerview);
		
		status = (TextView) findViewById(R.id.status);
		choicelist = (MyListView) findViewById(R.id.choicelist);

		choiceresultcontainer = (LinearLayout) findViewById(R.id.choiceresultcontainer);

		
		endtime = (TextView) findViewById(R.id.endtime);
		submint = (TextView) findViewById(R.id.submint);

		infolay = findViewById(R.id.infolay);
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		sendstatuslay = findViewById(R.id.sendstatuslay);
		sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
		sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);

	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and labels it with TransDataForApprove. The input must
	 * parse, because birthDate is used after the catch block.
	 */
	public String getCalendar(String calendar) {
		java.text.SimpleDateFormat registerDateformat = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date birthDate = null;
		try {
			birthDate = registerDateformat.parse(calendar);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Calendar calendars = Calendar.getInstance();
		calendars.setTime(birthDate);
		return TransDataForApprove(calendars);
	}

	/**
	 * Turns a time into a short label relative to now: today, tomorrow, the day after or yesterday
	 * (今天/明天/后天/昨天) plus the time; a weekday name within this, next or last week; or the full
	 * "yyyy-MM-dd HH:mm" string otherwise. A null calendar yields the empty string.
	 */
	public static String TransDataForApprove(Calendar calendar) {
		if (calendar == null) {
			return "";
		}
		Date date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateStr = formatter.format(date);
		String todaystr = formatter.format(new Date(System.currentTimeMillis()));
		// substring(10) keeps " HH:mm" including its leading space, so a match gives, for example,
		// "今天 14:30".
		if (BaseUtil.equal_str(todaystr, dateStr, 10)) {
			return "今天" + dateStr.substring(10);
		}
		// A day is 24*60*60*1000 = 86,400,000 ms; even doubled, 172,800,000 still fits in an int
		// before it is added to the long time.
		String tomorrowstr = formatter.format(new Date(System.currentTimeMillis() + 24 * 60 * 60
						* 1000));
		if (BaseUtil.equal_str(tomorrowstr, dateStr, 10)) {
			return "明天" + dateStr.substring(10);
		}
		String aftertomorrowstr = formatter.format(new Date(System.currentTimeMillis() + 24 * 60 * 60
				* 1000 * 2));
		if (BaseUtil.equal_str(aftertomorrowstr, dateStr, 10)) {
			return "后天" + dateStr.substring(10);
		}
		String yesterdaystr = formatter.format(new Date(System.currentTimeMillis() - 24 * 60 * 60
				* 1000));
		if (BaseUtil.equal_str(yesterdaystr, dateStr, 10)) {
			return "昨天" + dateStr.substring(10);
		}
		Calendar todaycal = Calendar.getInstance();
		boolean FirstDayOfWeek_sun = false;
		// For Sunday-first calendars, DAY_OF_WEEK (Sunday 1 to Saturday 7) is shifted so Monday is
		// 1 and Sunday is 7; otherwise the raw value is kept.
		if (todaycal.getFirstDayOfWeek() == Calendar.SUNDAY) {
			FirstDayOfWeek_sun = true;
		}
		// 0.得到今天星期几（1-7）
		int today_weekday = todaycal.get(Calendar.DAY_OF_WEEK);

		if (FirstDayOfWeek_sun) {
			today_weekday = today_weekday - 1;
			if(today_weekday == 0){
				today_weekday = 7;
			}
		}
		if(today_weekday == 0){
			today_weekday = 7;
		}
		// Days left until the end of next week. Example: today maps to 3, so dayinterval is 11. An
		// equal of 1 to 4 gives a plain weekday, 5 to 11 a "下" weekday, -1 to -2 a plain weekday
		// and -3 to -9 a "上" weekday; anything else falls through to the full date.
		int dayinterval = 14 - today_weekday;
		
		// 1.得到要转换的时间是星期几
		int ret_weekday = calendar.get(Calendar.DAY_OF_WEEK);
		if (FirstDayOfWeek_sun) {
			ret_weekday = ret_weekday - 1;
			if(ret_weekday == 0){
				ret_weekday = 7;
			}
		}
		if(ret_weekday == 0){
			ret_weekday = 7;
		}
		// 2.要转换的时间和今天相差几天
		int equal = BaseUtil.getdayinterval(calendar, todaycal);
		if (equal > 0 && equal <= dayinterval) {
			// 今天之后的13天内,输出 “周二22:45”
			if(equal <= 7 - today_weekday ){//今天和下周之间含此周剩余的天数,
				return BaseUtil.getweekstr(ret_weekday) + dateStr.substring(10);
			}else{
				return "下"+BaseUtil.getweekstr(ret_weekday) + dateStr.substring(10);
			}
		}else if(equal < 0){
			equal = 0 - equal;
			if(equal < today_weekday){
				return BaseUtil.getweekstr(ret_weekday) + dateStr.substring(10);
			}else if(equal < 7 + today_weekday){
				return "上"+BaseUtil.getweekstr(ret_weekday) + dateStr.substring(10);
			}
		}
		return dateStr;
	}

	/**
	 * Sets the deadline label and datastr first in both modes, fills the preview from the extras
	 * when type is "0", and then wires the four buttons. In detail mode the widgets are filled
	 * later by the 312 response, which also overwrites the deadline label.
	 */
	@Override
	protected void setListener() {
		changeTimeType(endtimestr);
		if(type.equals("0")){//预览
			title.setText("预览");

			tp_title.setText(titlestr);
			tp_personname.setText(getCurrentUser().getNickname());

			// Preview shows the current time as the creation time and 0 voters out of groupNmbs.
			Date day = new Date(System.currentTimeMillis());
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			String currentTime = df.format(day);

			time.setText(currentTime);
			num.setText("投票人数：0/" + groupNmbs);

			if (contentstr.equals("")) {
				contenttv.setVisibility(View.GONE);
			} else {
				contenttv.setText(contentstr);
				contenttv.setVisibility(View.VISIBLE);
			}

			if (is_anonymous.equals("0")) {
				status.setText(votetypestr + "(记名投票)");
				anonymityLabel = "(记名投票)";
			} else {
				status.setText(votetypestr + "(匿名投票)");
				anonymityLabel = "(匿名投票)";
			}
			
			// The grid has 4 columns, so up to 4 pictures fit in one row of approve_pic_h height
			// and 5 or more get two rows; for example, 6 pictures give a height of 2 ×
			// approve_pic_h.
			int selectDialogWidth = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
			
			ViewGroup.LayoutParams l = id_recyclerview.getLayoutParams();
			
			int picSize = mPics != null ? mPics.size() : 0;
			if(picSize > 4){
				l.height = selectDialogWidth*2;
			}else{
				l.height = selectDialogWidth;
			}
			id_recyclerview.setLayoutParams(l);
			
			if (mPics != null && mPics.size() > 0) {
				mAdapter = new PictureAdapter3(mContext, mPics, false);
				id_recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
				mAdapter.setOnItemDelLitener2(showpiclistener);
				id_recyclerview.setAdapter(mAdapter);
			} else {
				id_recyclerview.setVisibility(View.GONE);
			}

			// Maps the composer's label back to choiceNum; an unrecognised label keeps the current
			// value, 1 (single choice) by default.
			if (votetypestr.equals("单选")) {
				choiceNum = 1;
			} else if (votetypestr.equals("多选，无限制")) {
				choiceNum = 0;
			} else if (votetypestr.equals("多选，最多2项")) {
				choiceNum = 2;
			} else if (votetypestr.equals("多选，最多3项")) {
				choiceNum = 3;
			} else if (votetypestr.equals("多选，最多4项")) {
				choiceNum = 4;
			} else if (votetypestr.equals("多选，最多5项")) {
				choiceNum = 5;
			}

			ChoiceAdapte adapte = new ChoiceAdapte(this,chioces,choiceNum,type);
			choicelist.setAdapter(adapte);

			infolay.setVisibility(View.VISIBLE);
			submint.setVisibility(View.VISIBLE);
			
			progressbar.setVisibility(View.GONE);
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type.equals("1")){
					setResult(RESULT_OK);
					checkfinish();
				}
				finish();
			}
		});

		// In preview this button publishes. In detail mode it acts only while its text is "删除",
		// which the 312 response sets for the poster, and then opens a confirm dialog that sends
		// request 314; with any other text the button is hidden.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("0")) {// 预览
					doWhenDoneBtnClick();
				}else{
					if(right.getText().toString().equals("删除")){
						right.setVisibility(View.VISIBLE);
						// dlg is a field so the cancel and ok listeners created below can dismiss
						// it.
						dlg = new AlertDialog.Builder(TouPiaoActivity.this)
						.create();
						dlg.show();
						dlg.setCanceledOnTouchOutside(true);
						Window window = dlg.getWindow();
						window.setWindowAnimations(R.style.dialog_style);
						window.setContentView(R.layout.dialog_my2);
						TextView msg = (TextView) window.findViewById(R.id.msg);
						msg.setText("确定删除投票？");
						TextView cancel = (TextView) window
								.findViewById(R.id.cancel);
						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
						TextView ok = (TextView) window.findViewById(R.id.ok);
						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();

								String url = addSysWebService("system_service.php?action=remove_vote");
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("token", getCurrentUser().getToken());
								params.put("vote_id", vote_id);
								getDataFromServer(new HttpRequest(
										314, url,
										params) {
									@Override
									public Object parse(JSONObject ret)
											throws DataParseException {
										return new MResult<BaseResult>(
												ret) {

											@Override
											public BaseResult parse(
													JSONObject json)
													throws DataParseException {
												return new BaseResult(json);
											}
										};
									}
								});
							}
						});

					}else{
						right.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		tpmingdan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,TouPiaoListActivity.class);
				intent.putExtra("workgroup_id", workgroup_id);
				intent.putExtra("vote_id", vote_id);
				startActivity(intent);
			}
		});
		
		// Preview only shows a warning. Detail mode needs at least one picked option; ids are
		// joined with commas and no trailing comma, e.g. ids 3 and 5 give "3,5". When results are
		// shown, the 312 handler makes this button unclickable.
		submint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(type.equals("0")){//预览
					ToastUtil.showToast(mContext, "这是预览页面，发布成功后才可投票!");
				}else{
					if(arrayList.size() == 0){
						ToastUtil.showToast(mContext, "请选择投票项!");
					}else{
						String votes = "";
						for(int i = 0;i < arrayList.size();i++){
							String str = arrayList.get(i);
							if(i == arrayList.size() - 1){
								votes += str;
							}else{
								votes += str + ",";
							}
						}
						submitVote(vote_id,votes);
					}
				}
			}
		});
	}
	
	/**
	 * Hides the keyboard, then publishes only if the deadline is still in the future; an expired
	 * deadline shows a toast and closes the preview. Taps within 2000 ms of the last accepted one
	 * are dropped: after one accepted at 10,000 ms, a tap at 11,500 ms is ignored and one at
	 * 12,001 ms goes through.
	 */
	private void doWhenDoneBtnClick() {
		// 点击完成时要在异步执行之前处理的逻辑

		View v = getWindow().peekDecorView();// 返回顶层的decorview
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);// 从v所在的window里面隐藏软键盘
		}
		long t = System.currentTimeMillis();
		
		if(endtimestr <= t){
			ToastUtil.showToast(mContext, "截止时间应大于当前时间！");
			finish();
		}else{
			if (t - firstTime > 2000) {
				send();
				firstTime = t;
			}
		}
	}
	
	/**
	 * Dispatches on the request id: 312 fills the detail view, 313 follows a submit, 314 follows a
	 * delete, and 311 adopts a returned vote id.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 312:
			this.title.setText("投票");
			type = "1";
			
			// Only the first parsed object is read, so the response must hold at least one.
			VoteDetail v = (VoteDetail) ((MResult<?>) baseResult).getObjects().get(0);
			voteDetail = v;
			String id = voteDetail.getId();
			workgroup_id = voteDetail.getWorkgroup_id();
			String post_uid = voteDetail.getPost_uid();
			String vote_status = voteDetail.getVote_status();
			String vote_type = voteDetail.getVote_type();
			String is_anonymous = voteDetail.getIs_anonymous();
			String total_user_num = voteDetail.getTotal_user_num();
			String finish_user_num = voteDetail.getFinish_user_num();
			String title = voteDetail.getTitle();
			String content = voteDetail.getContent();
			String post_nickname = voteDetail.getPost_nickname();
			
			String image_str = voteDetail.getImage_str();
			String image_thumb = voteDetail.getImage_thumb();
			
			String create_time = voteDetail.getCreate_time();
			String end_time = voteDetail.getEnd_time();

			// Turns "yyyy-MM-dd HH:mm:ss" into "yyyy.MM.dd HH:mm" by replacing dashes with dots
			// and dropping the last three characters (":ss"). Strings of 3 characters or fewer are
			// not shown.
			if(create_time != null && !create_time.equals("")){
				create_time = create_time.replace("-", ".");
				int ch = create_time.length();
				if(ch > 3){
					create_time = create_time.substring(0,ch - 3);
					time.setText(create_time);
				}
			}

			String endtime1 = BaseUtil.TransDataForApprove(BaseUtil.TransCalendar(end_time));
			endtime.setText("截止时间：" + endtime1);
			
			// Pictures are set up only while the title view is still empty, that is on the first
			// detail load; the reload after a submit skips this block because the title was set by
			// then.
			if (isNull(tp_title.getText().toString())) {
				if(!isNull(image_thumb)){
					id_recyclerview.setVisibility(View.VISIBLE);
					
					// Thumbnail urls are separated by "|"; split takes a regex, so the bar must be
					// escaped.
					String[] impGtr = image_thumb.split("\\|");
					image_str.split("\\|");
					ArrayList<String> impGtr1 = new ArrayList<String>(); 
					for(int i=0; i<impGtr.length; i++)
					{ 
						impGtr1.add(impGtr[i]);
					}
					int selectDialogWidth = Math.round(mContext.getResources().getDimension(R.dimen.approve_pic_h));
					
					ViewGroup.LayoutParams l = id_recyclerview.getLayoutParams();
					if(impGtr1.size() > 4){
						l.height = selectDialogWidth*2;
					}else{
						l.height = selectDialogWidth;
					}
					id_recyclerview.setLayoutParams(l);
								
					// The adapter is built once; a later pass only notifies it.
					if(mpictureAdapter4 == null){
						mpictureAdapter4 = new PictureAdapter4(this, impGtr1);
						mpictureAdapter4.sethas_pad(true);
						mpictureAdapter4.setOnItemLitener(imgclicklistener);
						id_recyclerview.setLayoutManager(new GridLayoutManager(this,4));
						id_recyclerview.setAdapter(mpictureAdapter4);
						id_recyclerview.setItemAnimator(new DefaultItemAnimator()); //带动画效果
					}else{
						mpictureAdapter4.notifyDataSetChanged();
					}
					/** 列表显示图列表对应的imageView */
					imageViews = mpictureAdapter4.getAllImageView();
				}else{
		        	id_recyclerview.setVisibility(View.GONE);
		        }
			}
			
			// anonymityLabel is a field because the roster button is decided from it here, after
			// publishing and in onSendSuccess.
			if (is_anonymous.equals("0")) {
				anonymityLabel = "(记名投票)";
			} else {
				anonymityLabel = "(匿名投票)";
			}
			
			// Only the poster gets the delete action, and gets the roster button only for a named
			// vote; for everyone else the right button is hidden.
			if (post_uid.equals(getCurrentUser().getId())) {
				right.setText("删除");
				if(anonymityLabel.equals("(记名投票)")){
					tpmingdan.setVisibility(View.VISIBLE);
				}else{
					tpmingdan.setVisibility(View.INVISIBLE);
				}
			}else{
				right.setVisibility(View.INVISIBLE);
			}
			
			tp_title.setText(title);
			tp_personname.setText(post_nickname);

			num.setText("投票人数：" + finish_user_num
					+ "/" + total_user_num);

			if (content.equals("")) {
				contenttv.setVisibility(View.GONE);
			} else {
				contenttv.setText(content);
				contenttv.setVisibility(View.VISIBLE);
			}
			
			String tips = "";
			// Codes "1" to "5" map to the same choiceNum and "0" means unlimited; any other code
			// leaves choiceNum unchanged and tips empty.
			if (vote_type.equals("0")) {
				choiceNum = 0;
				tips = "多选，无限制";
			} else if (vote_type.equals("1")) {
				choiceNum = 1;
				tips = "单选";
			} else if (vote_type.equals("2")) {
				choiceNum = 2;
				tips = "多选，最多2项";
			} else if (vote_type.equals("3")) {
				choiceNum = 3;
				tips = "多选，最多3项";
			} else if (vote_type.equals("4")) {
				choiceNum = 4;
				tips = "多选，最多4项";
			} else if (vote_type.equals("5")) {
				choiceNum = 5;
				tips = "多选，最多5项";
			}

			status.setText(tips + " " + anonymityLabel);
			
			// Status "0" means not yet voted: the selectable list is built from the vote's choices
			// and submit is enabled. Any other status shows per-option results and disables
			// submit.
			if (vote_status.equals("0")) {//未完成 全部黑色
				submint.setText("确认投票");
				submint.setBackgroundColor(Color.parseColor("#1cb49d"));
				
				ArrayList<String> choices = voteDetail.getChoices();
				choicelist.setVisibility(View.VISIBLE);

				type = "1";
				ChoiceAdapte adapte = new ChoiceAdapte(this,choices,choiceNum,type);
				choicelist.setAdapter(adapte);
			} else {// 显示投票结果
				submint.setBackgroundColor(Color.parseColor("#AFAFAF"));//灰色背景 不能点击
				submint.setClickable(false);
				
				choicelist.setVisibility(View.GONE);
				ArrayList<VoteResult> voteResults = voteDetail.getVoteResults();
				int size = voteResults.size();
				for (int i = 0; i < size; i++) {
					VoteResult v1 = voteResults.get(i);
					String optId = v1.getOption_id();
					String optName = v1.getOption_name();
					String prop = v1.getProportion();
					// A non-numeric proportion makes Float.valueOf throw. The bar progress is
					// proportion × 100, so "37.5" gives 3750, while the text shows "37.5%".
					Float proportion = Float.valueOf(prop);
					String voteNum = v1.getVote_num();

					View choiceView = LayoutInflater.from(TouPiaoActivity.this).inflate(
							R.layout.listitem_choice_tp_result, null);
					TextView tp_name = (TextView) choiceView.findViewById(R.id.tv_tpname);
					TextView tp_number = (TextView) choiceView.findViewById(R.id.tv_tpnum);
					TextView tp_present = (TextView) choiceView.findViewById(R.id.tv_tppresent);
					ProgressBar tp_preogressbar = (ProgressBar) choiceView
							.findViewById(R.id.tp_preogressbar);

					tp_name.setText(optName);
					tp_number.setText(voteNum + "票");
					tp_present.setText(prop + "%");
					tp_preogressbar.setProgress((int) (proportion * 100));

					choiceresultcontainer.addView(choiceView);
				}
				
				// Only statuses 1, 8 and 9 set the button text; other non-zero statuses keep the
				// text already there.
				if(vote_status.equals("1")){//已投票
					submint.setText("已投票");
				}else if(vote_status.equals("8")){//截止
					submint.setText("投票已截止");
				}else if(vote_status.equals("9")){//完成
					submint.setText("已完成");
				}
				
				// Only for a vote opened from the today list, ended (status 8) and posted by
				// someone else is vote.ended broadcast with this vote's id.
				if(from_today && vote_status.equals("8") && !post_uid.equals(getCurrentUser().getId())){//投票已截止 发送广播通知
					 Intent intent = new Intent();
					 intent.setAction("org.lanvavo.dingwork.work.vote.ended");
					 intent.putExtra("vote_id", this.vote_id);
					 LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				 }

			}
			
			infolay.setVisibility(View.VISIBLE);
			submint.setVisibility(View.VISIBLE);
			break;
		// After a submit the vote is reloaded with the returned id, a vote.deal broadcast carries
		// the server time, the notice rows for this vote and user are deleted, and the alarms are
		// reloaded.
		case 313:{
			MResult<VoteId> d = (MResult<VoteId>) baseResult;
			String vId = d.getObjects().get(0).getVote_id();
			
			getVoteDetail(vId);
			sendvote_submit_broadcast(d.getCurrent_time());
			String myuid = getCurrentUser().getId();
			WorkNoticeDBClient.get(mContext, myuid).delete(vId, myuid, "12");
			getApplicationContext().loadandsetAlarm();

		}
			break;
			
		// vote_id is parsed to an int for the local sent table. A non-numeric or non-positive id
		// skips the table delete, but the screen still sets the "refresh" preference and finishes
		// with RESULT_OK.
		case 314:{
			int work_id = 0;
			try {
				work_id = Integer.parseInt(this.vote_id);
			} catch (NumberFormatException e) {
			}
			if (work_id > 0) {
				WorkDBClient
						.get(mappContext, getCurrentUser().getId())
						.delete_sent(work_id, "12",getCurrentUser().getId());
			}
			ToastUtil.showToast(mContext, "删除成功！");
			PreferenceUtil.putString2(mContext, "refresh", "refresh");
			setResult(RESULT_OK);
			finish();
		}
			break;
		// Adopts the returned vote id and switches to detail mode, rebuilding the choice list from
		// the composer's options; unlike onSendSuccess, it stays on this screen.
		case 311:
			String vote_id = ((MResult<VoteId>) baseResult).getObjects().get(0).getVote_id();
			this.vote_id = vote_id;
			
			ToastUtil.showToast(mContext, "发布成功！");
			type = "1";
			
			ChoiceAdapte adapte = new ChoiceAdapte(TouPiaoActivity.this,chioces,choiceNum,type);
			choicelist.setAdapter(adapte);
			if(anonymityLabel.equals("(记名投票)")){
				tpmingdan.setVisibility(View.VISIBLE);
			}
			this.title.setText("投票");
			right.setText("删除");
			
			break;
		}
	}
	
	/**
	 * Only 312 failures are handled. Error code 183 shows a toast, hides the right button and
	 * broadcasts vote.delete with the id as an int; if the id does not parse, the exception is
	 * swallowed and nothing is broadcast. Any other code shows the server message.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		
		switch (httpRequest.getId()) {
		case 312:{
			int err_code = baseResult.getError_code();
			if(err_code == 183){
				ToastUtil.showToast(this, "投票不存在或已被移除团队!");
				right.setVisibility(View.GONE);
				int vote_id = 0;
				try {
					vote_id = Integer.parseInt(this.vote_id);
					Intent intent = new Intent();
					intent.setAction("org.lanvavo.dingwork.vote.delete");
					intent.putExtra("vote_id", vote_id);
					LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
				} catch (Exception e) {
				}
				
				
			}else{
				ToastUtil.showToast(mappContext, baseResult.getMsg());
			}
			
			
		}
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		
	}

	/**
	 * Hides the loading bar once the detail request 312 returns; other requests leave it as it is.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		if (httpRequest.getId() == 312) {
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int httpCode, int innerCode) {
		
	}

	/**
	 * Stores the new vote locally and hands it to the background sender. A null or empty user id
	 * gives 0 and returns before anything is stored.
	 */
	private void send() {
		String uid_str = getCurrentUser().getId();
		int myuid = isNull(uid_str) ? 0 : Integer.parseInt(uid_str);
		if (myuid == 0) {
			return;
		}

		final NewWorkParam param = new NewWorkParam();
		param.setMyuid(myuid);
		param.setCategory(12);

		int chat_type = this.chat_type;
		if (chat_type > 0) {
			param.setChat_type(chat_type);
			param.setChat_targetId(chat_targetId);
		}

		// The entry defaults to "1" and the work group to "0" when they are not supplied.
		if (isNull(entry)) {
			param.setEntry("1");
		} else {
			param.setEntry(entry);
		}

		if (!isNull(workgroup_id)) {
			param.setWorkgroup_id(workgroup_id);
		} else {
			param.setWorkgroup_id("0");
		}

		param.setTitle(titlestr);
		param.setContent(contentstr);

		// 图片路径以 "a12b@" 连接
		String sendpics = "";
		if (mPics != null && mPics.size() > 0) {
			int size = mPics.size();
			int i = 0;
			for (String uid : mPics) {
				sendpics += uid;
				if (i < size - 1) {
					sendpics += "a12b@";
				}
				i++;
			}
			param.setImages(sendpics);
		}

		// The repeat fields carry the vote settings: the choice count as a string and the
		// anonymity flag. The end time is the datastr built by changeTimeType.
		param.setRepeat_custom_val(choiceNum + "");

		param.setEnd_time(datastr);
		param.setRepeat_custom_name(is_anonymous);

		// 选项以 "a#_@" 连接
		String str = "";
		if (chioces != null) {
			int sizes = chioces.size();
			// Options "A", "B" and "C" become "Aa#_@Ba#_@C"; an empty or null list leaves the line
			// empty.
			for (int i = 1; i <= sizes; i++) {
				if (i < sizes) {
					str += chioces.get(i - 1) + "a#_@";
				} else {
					str += chioces.get(i - 1);
				}
			}
		}

		param.setSecond_line(str);

		// This timestamp ties the saved param, the WorkSendingInfo and the WorkList to the later
		// send broadcasts. work_creattime is set only after param.save().
		final long local_create_time = System.currentTimeMillis();

		param.setLocal_create_time(local_create_time);
		param.setStopped(0);

		param.save();
		work_creattime = local_create_time;

		WorkSendingInfo wsi = new WorkSendingInfo();
		wsi.setLocal_create_time(local_create_time);
		if (!isNull(sendpics)) {
			// 本地图片的路径暂时记作一个标记 有值说明需要发送带图片的工作
			wsi.setLocalpath(sendpics);
		}
		// WorkSendingInfo is saved only when there are pictures.
		boolean save_wsi = false;
		if(!isNull(sendpics)){
			save_wsi = true;
		}
		if (save_wsi) {
			wsi.save();
		}

		// The background sender is notified after the param is saved, and the same WorkList goes
		// into both the sending and sent tables before the broadcast.
		DingBackgroundNetter.getInstance().addNetRequest();

		String timeAndDate = BaseUtil.TransLongTimeAndDate(local_create_time);
		ArrayList<WorkList> list = new ArrayList<WorkList>(1);
		list.add(new WorkList(param, getCurrentUser(), null, 0, timeAndDate,
				local_create_time, 0,""));

		WorkDBClient db = WorkDBClient.get(mappContext, uid_str);
		db.insert_sending(list, uid_str);
		db.insert_sent(list, uid_str);
		sendnewwork_broadcast(list);
	}

	/**
	 * Shows a progress dialog that handleEvent dismisses on a matched success or failure.
	 */
	private void sendnewwork_broadcast(ArrayList<WorkList> list) {
		showProgressDialog("请稍后");

		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.newworksend");
		intent.putExtra("sendwork", list);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * bsubmit set to true marks a submission; current_time is the server time from the submit
	 * response.
	 */
	private void sendvote_submit_broadcast(String current_time) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingwork.vote.deal");
		intent.putExtra("vote_id", vote_id);
		intent.putExtra("bsubmit", true);
		intent.putExtra("current_time", current_time);
		intent.putExtra("from_today", from_today);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Clears the saved composer draft preferences, adopts the matched work's id as vote_id and
	 * updates the screen. It then finishes and starts a fresh instance in detail mode with that
	 * id, and the new instance loads the vote from the server.
	 */
	private void onSendSuccess(WorkList workList) {
		cancelProgressDialog();
		log_w("onSendSuccess");

		PreferenceUtil.putString2(mContext, "lastsendtoupiao_txt", "");
		PreferenceUtil.putString2(mContext, "lastsendtoupiao_title", "");
		PreferenceUtil.putString2(mContext, "lastsendtoupiao_choice", "");
		PreferenceUtil.putString2(mContext, "lastsendtoupiao_type", "");
		PreferenceUtil.putString2(mContext, "lastsendtoupiao_stoptime", "");
		PreferenceUtil.putBoolean2(mContext, "lastsendtoupiao_niming", false);

		
		this.vote_id = String.valueOf(workList.id);
		
		ToastUtil.showToast(mContext, "发布成功！");
		type = "1";
		
		ChoiceAdapte adapte = new ChoiceAdapte(TouPiaoActivity.this,chioces,choiceNum,type);
		choicelist.setAdapter(adapte);
		if(anonymityLabel.equals("(记名投票)")){
			tpmingdan.setVisibility(View.VISIBLE);
		}
		this.title.setText("投票");
		right.setText("删除");
		
		setSendingStatus("success");
		
		if(type.equals("1")){
			setResult(RESULT_OK);
		}
		finish();
		Intent intent = new Intent(TouPiaoActivity.this, TouPiaoActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("vote_id", this.vote_id);
		startActivity(intent);
	}

	/**
	 * Any status other than fail, sending or success hides the bar, which runnable4 relies on by
	 * passing "". Only success schedules the automatic hide after 1500 ms.
	 */
	private void setSendingStatus(String sendstatus) {

		if ("fail".equals(sendstatus)) {
			sendstatuslay.setBackgroundColor(0xffffadad);
			sendstatuslay.setVisibility(View.VISIBLE);
			// 发送状态icon
			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布失败");
		}else if ("sending".equals(sendstatus)) {
			sendstatuslay.setBackgroundColor(0xffff9310);
			sendstatuslay.setVisibility(View.VISIBLE);
			// 发送状态icon
			sendstatusimg.setVisibility(android.view.View.GONE);
			sendstatustxt.setText("发布中...");
		} else if ("success".equals(sendstatus)) {
			sendstatuslay.setBackgroundColor(0xff12b594);
			sendstatuslay.setVisibility(View.VISIBLE);
			// 发送状态icon
			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布成功");
			// 1.5s后隐藏发送状态栏
			mHandler.postDelayed(runnable4, 1500);
		} else {
			sendstatuslay.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the pending hide task, clears the handler and runnable, and unregisters the
	 * receiver; any exception thrown here is swallowed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			if (mHandler != null && runnable4 != null) {
				mHandler.removeCallbacks(runnable4);
			}
			mHandler = null;
			runnable4 = null;
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置截止时间显示
	 * 
	 * @param endtimeMillis
	 */
	private void changeTimeType(long endtimeMillis) {

		// datastr keeps the "yyyy-MM-dd HH:mm:ss" form because send() passes it as the end time;
		// the label is re-parsed from that same string.
		Date day = new Date(endtimeMillis);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		datastr = df.format(day);

		String timeoutStr = BaseUtil.TransDataForApprove(BaseUtil
				.TransCalendar(datastr));

		endtime.setText("截止时间：" + timeoutStr);
	}

	/**
	 * Set on both the preview and detail paths; exact string comparison with "(记名投票)" decides
	 * roster visibility.
	 */
	String anonymityLabel = "";
	/**
	 * Replaced by changeTimeType when setListener runs, before any send.
	 */
	String datastr = "0000-00-00 00:00:00";

	private View.OnClickListener imgclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag(R.id.position);
			
			String[] uploadedThumb_array = voteDetail.getImage_thumb().split("\\|");
			String[] uploadedBig_array = null;
			
			if(!isNull(voteDetail.getImage_str())){
				uploadedBig_array = voteDetail.getImage_str().split("\\|");
			}
			ArrayList<String> uploadedThumbs = new ArrayList<String>(Arrays.asList(uploadedThumb_array));
			ArrayList<String> uploadedBig = null;
			if (uploadedBig_array != null && uploadedBig_array.length == uploadedThumb_array.length && uploadedBig_array.length > 0) {
				uploadedBig = new ArrayList<String>(Arrays.asList(uploadedBig_array));
			}
			
			ArrayList<ImageInfos> infos = new ArrayList<ImageInfos>();
			if (uploadedThumb_array != null && uploadedThumb_array.length > 0) {
				int pos = 0;
				for (String unthumb: uploadedThumb_array) {
					String bigpic = uploadedBig_array != null && uploadedBig_array.length > pos ? uploadedBig_array[pos] : unthumb;
					
					if (!isUploadedOssFile(unthumb) && !unthumb.startsWith("file") && !unthumb.startsWith("http:")) {
						unthumb = "file://" + unthumb;
					}
					if (!isUploadedOssFile(bigpic) && !bigpic.startsWith("file") && !bigpic.startsWith("http:")) {
						bigpic = "file://" + bigpic;
					}
					
					// A picture index beyond the adapter's image views gets a null origin view.
					if (imageViews != null && imageViews.size() > pos) {
						infos.add(getImageInfos(imageViews.get(pos), bigpic, unthumb));
					}else{
						infos.add(getImageInfos(null, bigpic, unthumb));
					}

					pos = pos + 1;
				}
			}
			
			startToShowPicAnimationActivity(position, infos);
		}
	};

	private View.OnClickListener showpiclistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			
			if (mPics == null || mPics.size() == 0) {
				return;
			}

			String obj = (String) v.getTag();
			
			boolean bcontains = false;
			int position = 0;
			for (String path : mPics) {
				if (path.equals(obj)) {
					bcontains = true;
					break;
				}
				position++;
			}

			if (bcontains) {
				ArrayList<String> filelist = new ArrayList<String>();
				ArrayList<ImageInfos> infos = new ArrayList<ImageInfos>();

				ArrayList<ImageView> allImageView = mAdapter
						.getAllImageView();
				int i = 0;
				for (String pic : mPics) {
					String bigpic = pic;

					if (!isUploadedOssFile(pic) && !pic.startsWith("http")) {
						bigpic = "file://" + pic;
					} else {
						// 若果是已经上传到oss的文件，根据缩略图url获得查看大图时需要的url
						if (upimgs != null && upimgs.size() > 0) {
								if (upimgs != null && upimgs.size() > 0) {
									for (UpImages upimg : upimgs) {
										if (upimg.getimgurl().equals(pic)) {
											bigpic = upimg.getimgurlbig();
										}
									}
								}
						}
					}

					infos.add(getImageInfos(allImageView.get(i), bigpic, pic));
					filelist.add(bigpic);

					i++;
				}

				startToShowPicAnimationActivity(position, infos);
			}
		}
	};
	
	/**
	 * Time of the last accepted publish tap, used for the 2000 ms debounce.
	 */
	long firstTime = 0;

	private Runnable runnable4 = new Runnable() {// 隐藏发送状态栏
		@Override
		public void run() {
			setSendingStatus("");
		}
	};

	/**
	 * Set by del_msgs; onStop broadcasts only while it is true.
	 */
	private boolean msgcleaned;

	/**
	 * Asks RongIM for the latest 200 messages of the SYSTEM conversation "task_message" and
	 * deletes those that belong to this vote. A message matches when it is a TextMessage whose
	 * extra parses as JSON with category "12" and workid equal to vote_id. Errors and non-matching
	 * messages are ignored.
	 */
	private void clearunreadmsg() {
		if (isNull(vote_id)) {
			return;
		}
		RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> msgs) {
				if (msgs != null && msgs.size() > 0) {
					ArrayList<Integer> delmsgids = new ArrayList<Integer>();
					JSONObject obj;
					for (Message m : msgs) {
						MessageContent mc = m.getContent();

						if (mc instanceof TextMessage) {
							TextMessage tm = (TextMessage) mc;
							String extra = tm.getExtra();
							try {
								obj = new JSONObject(extra);
							} catch (Exception e) {
								obj = null;
							}
						} else {
							obj = null;
						}

						if (obj == null) {
							continue;
						}

						// category may arrive as a number or a string; when the int read gives 0,
						// the string form is read instead.
						int category = BaseUtil.jsonget_int(obj, "category");
						String str_category = category != 0 ? String.valueOf(category) : BaseUtil.jsonget_str(obj, "category");
						
						if (!"12".equals(str_category)) {
							continue;
						}
						String workid = BaseUtil.jsonget_str(obj, "workid");

						if (vote_id.equals(workid)) {
							delmsgids.add(m.getMessageId());
						}
					}
					if (delmsgids.size() > 0) {
						// deleteMessages takes an int[], so the collected Integer ids are unboxed
						// into one.
						int myarray[] = new int[delmsgids.size()];
						int i = 0;
						for (Integer integer : delmsgids) {
							myarray[i] = integer;
							i = i + 1;
						}
						del_msgs(myarray);
					}
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
	}

	/**
	 * msgcleaned is set right after the delete call, without waiting for a result, since no
	 * callback is passed.
	 */
	private void del_msgs(int[] myarray) {
		RongIM.getInstance().deleteMessages(myarray, null);
		msgcleaned = true;
	}
}
