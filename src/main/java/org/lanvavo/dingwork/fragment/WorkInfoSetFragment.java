/*
 * Lets the user edit a work item's executors, copied (cc) users, reminder switch, reminder time
 * and interval, and start/end times, and hands these back as Bundles. setListener reads the
 * arguments through readArguments, and those values decide what each view shows and whether it can
 * be edited. onCreate then locks or hides controls from the same flags, so findView and
 * setListener must have run by the time it reads them. User picking goes through
 * DelPersionActivity with request codes 1 (executors) and 5 (cc), and onActivityResult removes any
 * overlap from the other list. Each time and interval popup is built on first use and reused after
 * that, and the host activity must implement WorkInfoListener.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.DelPersionActivity;
import org.lanvavo.dingwork.adapter.UserGridAdapter;
import org.lanvavo.dingwork.entity.PeriodSummary;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.entity.ZjItem;
import org.lanvavo.dingwork.util.DateUtils;
import org.lanvavo.dingwork.view.CalendarListener;
import org.lanvavo.dingwork.view.CalendarPopup;
import org.lanvavo.dingwork.view.MyGridView;
import org.lanvavo.dingwork.view.RepeatListener;
import org.lanvavo.dingwork.view.RepeatPopup;
import xtom.frame.net.RequestTask;

public class WorkInfoSetFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set from the "from_info" argument; when true the title bar is hidden and the follow toggle
	 * may be shown instead.
	 */
	private boolean fromInfo;
	private String postName,sendTime;
	
	private RelativeLayout sumTimeLayout,zjPlLayout;
	private ImageButton titleLeftButton;
	private Button titleRightButton,saveButton;
	private TextView exeNumText,postNameText,sendTimeText,ccNumText,titleText;
	private MyGridView exeGridView,ccGridView;
	private CheckBox zjBox;
	private View sendInfoLayout,ccLayout,titleLayout,setGzLayout;
	private UserGridAdapter exeAdapter,ccAdapter;
	ArrayList<SimpleUser> exeUserList,ccUserList;
	LinearLayout startEndTimeLayout,txInfoLayout;
	private ImageView midLineImage;
	
	ImageView arrow3Image,arrow4Image,arrow5Image,arrow6Image;
	private CheckBox endTimeBox,setGzBox;
	private RelativeLayout endTimeLayout,startTimeLayout;
	TextView startText,endText,zjTxPlText,endSetTimeText,startSetTimeText,sumSetTimeText,sumTimeText,sumPlText;
	private TextView zjTxTsText;
	ArrayList<PeriodSummary> zjIntervals;
	Calendar startCalendar,sumCalendar,endCalendar,endPickerCalendar,defaultEndCalendar,endDefaultCalendar;
	private Calendar nowCalendar;
	boolean zjOn;
	private String[] zjNames;
	/**
	 * Index into zjIntervals for the chosen reminder interval; defaults to 1 and must stay inside
	 * the list, since setListener and both settings getters call get with it.
	 */
	int zjIntervalIndex=1;
	/**
	 * Raw millisecond values from the arguments, where 0 means none was given and a default is
	 * computed; startTime is only used when endTime is nonzero.
	 */
	long sumTimeMillis,startTime,endTime;
	boolean endOn;
	private RepeatPopup remindPicker;
	private CalendarPopup remindTimePicker,startPicker,endPicker;
	/**
	 * Passed unchanged to every CalendarPopup built here.
	 */
	private int reminderIntervalMinutes=365;
	private String startDay;
	/**
	 * 24*60*60*1000 = 86,400,000 ms.
	 */
	private final long oneDayMillis=24*60*60*1000;
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM/dd HH:mm:ss");
	/**
	 * Both start false, but readArguments sets them: to true when there are no arguments or when
	 * the keys are absent.
	 */
	private boolean canEditTime=false,canEditPerson=false;
	
	private WorkInfoListener listener;
	String currentUserId;
	/**
	 * From the "ignore" argument; 1 leaves the follow checkbox unchecked, any other value checks
	 * it.
	 */
	int ignoreType;
	/**
	 * Set true once a user picker returns OK; read through isChanged and reset through setChanged.
	 */
	boolean changed;
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			boolean find;
			ArrayList<Integer> delList;
			String ccName,exeName,exeId,ccId;
			switch (requestCode) {
			// A new executor list drops every cc user who is also an executor, so nobody stays in
			// both lists.
			case 1:
				exeUserList=data.getParcelableArrayListExtra("add_users");
				if(exeUserList!=null&&exeUserList.size()>0&&ccUserList!=null&&ccUserList.size()>0){
					delList=new ArrayList<Integer>();
					int i=0;
					for (SimpleUser u : ccUserList) {
						ccName=u.getName();
						ccId=u.getId();
						find=false;
						for (SimpleUser eu : exeUserList) {
							exeId=eu.getId();
							exeName=eu.getName();
							// An executor id of "0" means matching by name (non-empty names only);
							// any other id must equal the cc user's id.
							if("0".equals(exeId)){
								if(!isNull(exeName)&&exeName.equals(ccName)){
									find=true;
									break;
								}
							}else{
								if(exeId.equals(ccId)){
									find=true;
									break;
								}
							}
						}
						if(find){
							// Indexes are collected first because removing inside the for-each
							// loop could throw ConcurrentModificationException.
							delList.add(i);
						}
						i++;
					}
					if(delList.size()>0){
						// Removing from the highest index down keeps the lower indexes valid: with
						// delList [0, 2], element 2 goes first, then element 0. i is an int, so
						// remove(int) removes by position, not by value.
						for (int j = delList.size()-1; j >=0 ; j--) {
							i=delList.get(j);
							ccUserList.remove(i);
						}
						refreshCcList();//抄送人改变了
					}

				}
				// The executor grid is refreshed even when nothing overlapped, because exeUserList
				// now points at a new list object.
				refreshExeList();//执行人改变了
				changed=true;
				break;
			// Mirror case: a new cc list removes matching entries from the executor list, still
			// keyed on the executor's id or, for id "0", its name.
			case 5:
				ccUserList = data.getParcelableArrayListExtra("add_users");
				if(exeUserList!=null&&exeUserList.size()>0&&ccUserList!=null&&ccUserList.size()>0){
					delList=new ArrayList<Integer>();
					int i=0;
					for (SimpleUser u : exeUserList) {
						exeName=u.getName();
						exeId=u.getId();
						find=false;
						for (SimpleUser eu : ccUserList) {
							ccId=eu.getId();
							ccName=eu.getName();
							if("0".equals(exeId)){
								if(!isNull(exeName)&&exeName.equals(ccName)){
									find=true;
									break;
								}
							}else{
								if(exeId.equals(ccId)){
									find=true;
									break;
								}
							}
						}
						if(find){
							delList.add(i);
						}
						i++;
					}
					if(delList.size()>0){
						for (int j = delList.size()-1; j >=0 ; j--) {
							i=delList.get(j);
							exeUserList.remove(i);
						}
						refreshExeList();//执行人改变了
					}
				}
				refreshCcList();//抄送人改变了
				changed=true;
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onAttach(Activity activity) {// 用于Fragment关联宿主Activity
		super.onAttach(activity);
		// The cast makes a host that does not implement WorkInfoListener fail here with
		// ClassCastException.
		listener=(WorkInfoListener)activity;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.excuse_remove:// 移除执行人
			removeExcuse();
			break;
		case R.id.cc_num:// 选择抄送人
			openCcPicker();
			break;
		case R.id.excuse_num:// 选择执行人
			openExePicker();
			break;

		// Back and save do the same thing: notify the host, then pop the whole back stack, since a
		// null name with POP_BACK_STACK_INCLUSIVE pops every entry.
		case R.id.button_title_left:
			if(listener!=null){
				listener.onWorkInfoFinish();
			}
			// The listener is told before the pop.
			getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		case R.id.savebtn:
			if(listener!=null){
				listener.onWorkInfoFinish();
			}
			getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		case R.id.button_title_right:
			onTitleRightClick();
			break;

		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_workinfoset);
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts 43 dp to pixels, rounding to nearest: density 2.0 gives (int)(86 + 0.5) = 86,
		// density 1.5 gives (int)(64.5 + 0.5) = 65.
		int minHe=(int) (43*dm.density+0.5f);
	
		// canEditTime is false here only when readArguments found "canedit_time" set to false.
		if(!canEditTime){
			disableEditing();
		}
		if(!canEditPerson){
			hideEditors();
		}
		
		// Must be set before updateFromInfoView, which compares executor ids against it.
		currentUserId=getUser().getId();

		if(fromInfo){
			titleLayout.setVisibility(View.GONE);
		}
		updateFromInfoView();
	}
	/**
	 * The follow toggle appears only when opened from info and the current user is not among the
	 * executors.
	 */
	private void updateFromInfoView() {
		if(fromInfo){
			boolean hasMine=false;
			// Needs exeUserList to be non-null, which setListener ensures by replacing null with
			// an empty list.
			for (SimpleUser user : exeUserList) {
				if(user.getId().equals(currentUserId)){
					hasMine=true;
					break;
				}
			}
			if(hasMine){
				setGzLayout.setVisibility(View.GONE);
			}else{
				setGzLayout.setVisibility(View.VISIBLE);
				if(ignoreType==1){//不参与
					setGzBox.setChecked(false);
				}else{
					setGzBox.setChecked(true);
				}
			}
			// The listener is attached after setChecked so that setting the initial state does not
			// fire it.
			setGzBox.setOnCheckedChangeListener(new FollowCheckListener(this));
		}else{
			setGzLayout.setVisibility(View.GONE);
		}
	}
	private void hideEditors() {
		
	}
	/**
	 * The reverse of enableEditing, except that canEditTime is left as it is.
	 */
	private void disableEditing() {//禁止修改提醒和起止时间
		zjBox.setClickable(false);
		arrow3Image.setVisibility(View.GONE);
		arrow4Image.setVisibility(View.GONE);
		sumTimeLayout.setClickable(false);
		zjPlLayout.setClickable(false);
		endTimeBox.setClickable(false);
		arrow5Image.setVisibility(View.GONE);
		arrow6Image.setVisibility(View.GONE);
		startTimeLayout.setClickable(false);
		endTimeLayout.setClickable(false);
	}
	private void removeExcuse() {
		
	}
	private void onTitleRightClick() {
		
	}
	@Override
	public void onDestroy() {
		log("onDestroy  --");
		super.onDestroy();
	}
	@Override
	public void onDataLoaded(RequestTask task, ApiResponse resp) {
		
	}
	@Override
	protected void onRequestStart(RequestTask task) {
		
	}
	@Override
	public void onDataError(RequestTask task, ApiResponse resp) {
		
	}
	@Override
	protected void onRequestFinish(RequestTask task) {
		
	}
	@Override
	protected void findView() {//初始化控件
		titleLeftButton=(ImageButton) rootView.findViewById(R.id.button_title_left);
		titleRightButton=(Button) rootView.findViewById(R.id.button_title_right);
		titleText=(TextView) rootView.findViewById(R.id.text_title);
		titleLayout=rootView.findViewById(R.id.titlelay);
		saveButton=(Button) rootView.findViewById(R.id.savebtn);
		midLineImage=(ImageView) rootView.findViewById(R.id.midlinelay);
		ccLayout=rootView.findViewById(R.id.cclay);
		exeNumText=(TextView) rootView.findViewById(R.id.excuse_num);
		exeGridView=(MyGridView) rootView.findViewById(R.id.gridview);
		ccGridView=(MyGridView) rootView.findViewById(R.id.gridview2);
		ccNumText=(TextView) rootView.findViewById(R.id.cc_num);
		txInfoLayout=(LinearLayout) rootView.findViewById(R.id.txinfo_lay);
		zjBox=(CheckBox) rootView.findViewById(R.id.setzj_box);
		zjPlLayout=(RelativeLayout) rootView.findViewById(R.id.zj_pl_lay);
		sumTimeLayout=(RelativeLayout)rootView. findViewById(R.id.sum_time_lay);
		sumSetTimeText=(TextView) rootView.findViewById(R.id.sumsettime);
		zjTxPlText=(TextView) rootView.findViewById(R.id.zjtx_pl);
		zjTxTsText=(TextView) rootView.findViewById(R.id.zjtx_ts);
		arrow3Image=(ImageView) rootView.findViewById(R.id.arrow_3);
		arrow4Image=(ImageView) rootView.findViewById(R.id.arrow_4);
		sumTimeText=(TextView) rootView.findViewById(R.id.suntimetxt);
		sumPlText=(TextView) rootView.findViewById(R.id.sunpltxt);
		endTimeBox=(CheckBox) rootView.findViewById(R.id.endtime_box);
		arrow5Image=(ImageView) rootView.findViewById(R.id.arrow_5);
		arrow6Image=(ImageView) rootView.findViewById(R.id.arrow_6);
		endSetTimeText=(TextView) rootView.findViewById(R.id.endsettime);
		startEndTimeLayout=(LinearLayout) rootView.findViewById(R.id.startendtime_lay);
		startTimeLayout=(RelativeLayout) rootView.findViewById(R.id.start_time_lay);
		endTimeLayout=(RelativeLayout)rootView. findViewById(R.id.end_time_lay);
		startText=(TextView) rootView.findViewById(R.id.start_txt);
		endText=(TextView) rootView.findViewById(R.id.end_txt);
		startSetTimeText=(TextView) rootView.findViewById(R.id.startsettime);
		sendInfoLayout=rootView.findViewById(R.id.sendinfolay);
		postNameText=(TextView) rootView.findViewById(R.id.postname);
		sendTimeText=(TextView) rootView.findViewById(R.id.sendtime);
		setGzLayout=rootView.findViewById(R.id.setgz_lay);
		setGzBox=(CheckBox) rootView.findViewById(R.id.setgz_box);
	}
	@Override
	protected void setListener() {//配置控件
		titleText.setText(R.string.set);
		titleRightButton.setVisibility(View.INVISIBLE);
		titleLeftButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		readArguments(getArguments());
		
		// A missing list becomes empty so the adapters and counts never start from null.
		if(exeUserList==null){
			exeUserList=new ArrayList<SimpleUser>();
		}
		refreshExeList();//执行人改变了
		if(ccUserList==null){
			ccUserList=new ArrayList<SimpleUser>();
		}
		refreshCcList();//抄送人改变了
		// The cc section is hidden when it can neither be edited nor has anyone to show.
		if(!canEditPerson&&(ccUserList==null||ccUserList.size()==0)){
			midLineImage.setVisibility(View.GONE);
			ccLayout.setVisibility(View.GONE);
		}
		// As with the follow toggle, the state is set before the listener so restoring it fires no
		// callback.
		zjBox.setChecked(zjOn);
		if(zjOn){
			txInfoLayout.setVisibility(View.VISIBLE);
		}else{
			txInfoLayout.setVisibility(View.GONE);
		}
		zjBox.setOnCheckedChangeListener(new ReminderCheckListener(this));
		sumTimeLayout.setOnClickListener(new SumTimeClickListener(this));
		zjPlLayout.setOnClickListener(new ZjPlClickListener(this));
		ccNumText.setOnClickListener(this);
		exeNumText.setOnClickListener(this);
		exeGridView.setOnItemClickListener(exeItemListener);
		ccGridView.setOnItemClickListener(ccItemListener);
		
		// All calendars start at the current time; defaultEndCalendar is moved to 16:00:00 today
		// (milliseconds not cleared) and cloned twice so the copies change independently.
		sumCalendar=Calendar.getInstance();
		nowCalendar=Calendar.getInstance();
		endCalendar=Calendar.getInstance();
		startCalendar=Calendar.getInstance();
		defaultEndCalendar=Calendar.getInstance();
		defaultEndCalendar.set(Calendar.HOUR_OF_DAY, 16);
		defaultEndCalendar.set(Calendar.MINUTE, 0);
		defaultEndCalendar.set(Calendar.SECOND, 0);
		endPickerCalendar=(Calendar)defaultEndCalendar.clone();
		endDefaultCalendar=(Calendar)defaultEndCalendar.clone();
		// A stored reminder time is restored as it is; 0 means none was passed.
		if(sumTimeMillis!=0){
			sumCalendar.setTimeInMillis(sumTimeMillis);
			showSumTime(sumCalendar);
		}else{
			// Rounds up, in whole seconds, to a 10-minute mark at least 10 minutes ahead: 10:03:20
			// leaves 200 s, floors to 10:00 and adds 20 minutes to give 10:20, while exactly
			// 10:00:00 leaves 0 and becomes 10:10.
			long now=nowCalendar.getTimeInMillis()/1000;
			long left=now%(10*60);//取至少10分钟以后的整10分钟时间
			if(left==0){
				now=now+10*60;
			}else{
				now=(now-left)+20*60;
			}
			sumCalendar.setTimeInMillis(now*1000);
			sumCalendar.set(Calendar.SECOND, 0);
			sumCalendar.set(Calendar.MILLISECOND, 0);//置为0，不显示秒
			showSumTime(sumCalendar);
		}
		
		// zjNames mirrors zjIntervals by position, so an index chosen in the interval popup also
		// indexes zjIntervals.
		zjIntervals=getSysInfo().getZjIntervals();
		zjNames=new String[zjIntervals.size()];
		for (int i=0;i< zjIntervals.size();i++) {
			zjNames[i]=zjIntervals.get(i).getName();
		}
		// Throws if zjIntervalIndex is outside the list; with the default of 1, at least two
		// intervals are needed.
		zjTxPlText.setText(zjIntervals.get(zjIntervalIndex).getName());
		String tip=getSysInfo().getZjTip();
		if(!isNull(tip)){
			zjTxTsText.setText(tip);
		}
		endTimeBox.setChecked(endOn);
		if(endOn){
			startEndTimeLayout.setVisibility(View.VISIBLE);
		}else{
			startEndTimeLayout.setVisibility(View.GONE);
		}
		endTimeBox.setOnCheckedChangeListener(new EndOnCheckListener(this));
		startTimeLayout.setOnClickListener(new StartTimeClickListener(this));
		endTimeLayout.setOnClickListener(new EndTimeClickListener(this));
		
		// A nonzero end time from the arguments restores both ends, and startTime is then taken as
		// given even if it is 0.
		if(endTime!=0){
			startCalendar.setTimeInMillis(startTime);
			showStartDate(startCalendar);
			endCalendar.setTimeInMillis(endTime);
			showEndDate(endCalendar);
		}else{
			initDefaultTimes();
		}
		// The sender row needs both values; if either is missing, the row is hidden.
		if(!isNull(postName)&&!isNull(sendTime)){
			sendInfoLayout.setVisibility(View.VISIBLE);
			sendTimeText.setText("发布时间: "+sendTime);
			postNameText.setText("发布者: "+postName);
		}else{
			sendInfoLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * hasWanNian ends up true when startDay is null or empty, or when DateUtils.isSamePrefix
	 * matches it with the current time string over 10 characters; then the range runs from now to
	 * 23:50 today.
	 */
	private void initDefaultTimes() {//默认起止时间：从当前时间（取整到10分钟）到当天23:50，或指定日期的全天
		boolean hasWanNian;
		long start;
		int minute;
		hasWanNian=isNull(startDay);
		if(hasWanNian){
			hasWanNian=true;
		}else{
			hasWanNian= DateUtils.isSamePrefix(DateUtils.getTimeString(nowCalendar), startDay, 10);
		}
		if(hasWanNian){
			// minute is read before the seconds are cleared; nowCalendar itself is changed here
			// and stays changed.
			minute=nowCalendar.get(Calendar.MINUTE);
			nowCalendar.set(Calendar.SECOND, 0);
			nowCalendar.set(Calendar.MILLISECOND, 0);
			
			start=nowCalendar.getTimeInMillis();
			// The end is copied from the unrounded time, so it is 23:50 of the current day.
			endCalendar.setTime(nowCalendar.getTime());
			endCalendar.set(Calendar.HOUR_OF_DAY, 23);
			endCalendar.set(Calendar.MINUTE, 50);
			endCalendar.set(Calendar.SECOND, 0);
			endCalendar.set(Calendar.MILLISECOND, 0);
			showEndDate(endCalendar);
			
			// Rounds up to the next 10-minute mark: 14:37:45 is cleared to 14:37:00, minute%10 is
			// 7, so 3 minutes are added to give 14:40:00; 14:30 stays as it is.
			if(minute%10==0){
				startCalendar.setTimeInMillis(start);
			}else{
				minute=10-(minute%10);
				startCalendar.setTimeInMillis(start+minute*60*1000);
			}
			showStartDate(startCalendar);
		}else{
			// startDay must have at least 10 characters; its first 10 are parsed as the day, and
			// the range covers 00:00 to 23:50 of that day.
			Date date=DateUtils.parseDay(startDay.substring(0, 10));
			startCalendar.setTime(date);
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);
			showStartDate(startCalendar);
			
			endCalendar.setTime(date);
			endCalendar.set(Calendar.HOUR_OF_DAY, 23);
			endCalendar.set(Calendar.MINUTE, 50);
			endCalendar.set(Calendar.SECOND, 0);
			endCalendar.set(Calendar.MILLISECOND, 0);
			showEndDate(endCalendar);
		}
	}


	public boolean isChanged() {
		return changed;
	}
	/**
	 * Turns on time editing after creation; canEditPerson, which each adapter took when it was
	 * built, is not changed.
	 */
	public void enableEditing() {
		canEditTime=true;
		zjBox.setClickable(true);
		arrow3Image.setVisibility(View.VISIBLE);
		arrow4Image.setVisibility(View.VISIBLE);
		sumTimeLayout.setClickable(true);
		zjPlLayout.setClickable(true);
		endTimeBox.setClickable(true);
		arrow5Image.setVisibility(View.VISIBLE);
		arrow6Image.setVisibility(View.VISIBLE);
		startTimeLayout.setClickable(true);
		endTimeLayout.setClickable(true);
	}
	/**
	 * The switches are read from the checkboxes rather than from zjOn and endOn, so they reflect
	 * the user's latest toggles; zj_pl_val is the chosen interval's value.
	 */
	public Bundle getTimeSettings() {// 提醒与起止时间设置
		Bundle b=new Bundle();
		b.putLong("sumtime", sumCalendar.getTimeInMillis());
		b.putInt("zj_pl",zjIntervalIndex);
		b.putString("zj_pl_val",zjIntervals.get(zjIntervalIndex).getValue());
		b.putBoolean("zj_on",zjBox.isChecked());
		b.putLong("starttime",startCalendar.getTimeInMillis());
		b.putLong("endtime",endCalendar.getTimeInMillis());
		b.putBoolean("end_on",endTimeBox.isChecked());
		return b;
	}
	public int getIgnoreType() {
		return ignoreType;
	}
	/**
	 * Called from setListener before anything reads the fields it fills. Absent keys keep the
	 * defaults shown: both edit flags true, interval index 1, times 0, switches off.
	 */
	protected void readArguments(Bundle args) {
		if(args==null){
			canEditTime=true;
			canEditPerson=true;
		}else{
			postName=args.getString("postname");
			sendTime=args.getString("sendtime");
			fromInfo=args.getBoolean("from_info",false);
			ignoreType=args.getInt("ignore",0);
			canEditTime=args.getBoolean("canedit_time", true);
			canEditPerson=args.getBoolean("canedit_persion", true);
			// These lists may be null; setListener replaces null with empty lists.
			exeUserList=args.getParcelableArrayList("exeuserList");
			ccUserList=args.getParcelableArrayList("ccuserList");
			zjIntervalIndex=args.getInt("zj_interval_index", 1);
			sumTimeMillis=args.getLong("sumtime",0);
			zjOn=args.getBoolean("zj_on",false);
			startTime=args.getLong("starttime",0);
			endTime=args.getLong("endtime",0);
			endOn=args.getBoolean("end_on",false);
			startDay=args.getString("startday");
		}
	}
	/**
	 * Puts in the current list objects without copying them here.
	 */
	public Bundle getUserSettings() {
		Bundle b=new Bundle();
		b.putParcelableArrayList("exeuserList", exeUserList);
		b.putParcelableArrayList("ccuserList", ccUserList);
		return b;
	}
	/**
	 * Writes the index under both "zj_interval_index", the key readArguments reads, and "zj_pl",
	 * the key getTimeSettings uses; every other key here also matches readArguments, so passing
	 * this Bundle back as arguments restores the same users, times and switches.
	 */
	public Bundle getAllSettings() {
		Bundle b=new Bundle();
		b.putParcelableArrayList("exeuserList", exeUserList);
		b.putParcelableArrayList("ccuserList", ccUserList);
		b.putLong("sumtime", sumCalendar.getTimeInMillis());
		b.putInt("zj_interval_index", zjIntervalIndex);
		b.putInt("zj_pl",zjIntervalIndex);
		b.putString("zj_pl_val",zjIntervals.get(zjIntervalIndex).getValue());
		b.putBoolean("zj_on",zjBox.isChecked());
		b.putLong("starttime",startCalendar.getTimeInMillis());
		b.putLong("endtime",endCalendar.getTimeInMillis());
		b.putBoolean("end_on",endTimeBox.isChecked());
		return b;
	}

	final int TYPE_TITLE=1, TYPE_EXE=2, TYPE_CC=3, TYPE_SUM=4, TYPE_ZJ=5;
	/**
	 * Field initialisers run before the constructor body; each handler object is given this
	 * fragment.
	 */
	AdapterView.OnItemClickListener exeItemListener=new ExecutorItemClickListener(this);
	AdapterView.OnItemClickListener ccItemListener=new CcItemClickListener(this);
		

	private View.OnClickListener onSumTimeClick=new DefaultClickListener(this);	
	/**
	 * The first call builds the adapter and binds it to the grid; later calls hand it the current
	 * list and notify it, which matters because onActivityResult replaces the list object. The
	 * edit flag is taken only at construction.
	 */
	final void refreshExeList() {
		if(exeAdapter==null){
			exeAdapter=new UserGridAdapter(context, exeUserList, canEditPerson);
			ArrayList<ZjItem> zjList = getSysInfo().getZjItems();
			exeAdapter.setZjItems(zjList);
			exeAdapter.setAddClickListener(onExeAddClick);
			exeAdapter.setRemoveClickListener(onExeRemoveClick);
			exeAdapter.setItemClickListener(onExeItemClick);
			exeGridView.setAdapter(exeAdapter);
		}else{
			exeAdapter.setUsers(exeUserList);
			exeAdapter.notifyDataSetChanged();
		}
		int num=0;
		if(exeUserList!=null){
			num=exeUserList.size();
		}
		// Shows the count followed by 人; a null list shows 0.
		exeNumText.setText(num+"人");
	}
	final void refreshCcList() {
		if(ccAdapter==null){
			ccAdapter=new UserGridAdapter(context,ccUserList, canEditPerson);
			ArrayList<ZjItem> zjList = getSysInfo().getZjItems();
			ccAdapter.setZjItems(zjList);
			ccAdapter.setAddClickListener(onCcAddClick);
			ccAdapter.setRemoveClickListener(onCcRemoveClick);
			ccAdapter.setItemClickListener(onCcItemClick);
			ccGridView.setAdapter(ccAdapter);
		}else{
			ccAdapter.setUsers(ccUserList);
			ccAdapter.notifyDataSetChanged();
		}
		int num=0;
		if(ccUserList!=null){
			num=ccUserList.size();
		}
		ccNumText.setText(num+"人");
	}
	/**
	 * Request code 5 sends the result to the cc case of onActivityResult.
	 */
	final void openCcPicker() {
		Intent intent=new Intent(context, DelPersionActivity.class);
		intent.putExtra("userselList", ccUserList);
		intent.putExtra("canedit_persion", canEditPerson);
		startActivityForResult(intent, 5);
	}
	private View.OnClickListener onExeAddClick=new ExecutorAvatarClickListener(this);		
	private View.OnClickListener onExeRemoveClick=new ExecutorRemoveClickListener(this);
	/**
	 * Request code 1 sends the result to the executor case; exetype is set only on this picker.
	 */
	final void openExePicker() {
		Intent intent=new Intent(context, DelPersionActivity.class);
		intent.putExtra("userselList", exeUserList);
		intent.putExtra("canedit_persion", canEditPerson);
		intent.putExtra("exetype",true);
		startActivityForResult(intent, 1);
	}
	private View.OnClickListener onExeItemClick=new ExecutorAddClickListener(this);
	
	private View.OnClickListener onCcAddClick=new CcAvatarClickListener(this);		
	private View.OnClickListener onCcRemoveClick=new CcRemoveClickListener(this);
	private View.OnClickListener onCcItemClick=new CcAddClickListener(this);

	void showSumTime(Calendar c) {
		String val=DateUtils.getShowTime(c);
		sumSetTimeText.setText(val);
	}
	
	CalendarListener remindTimeCallback=new ReminderPickListener(this);
	CalendarListener startPickerCallback=new StartPickListener(this);
	CalendarListener endPickerCallback=new EndPickListener(this);
	/**
	 * On the first call, c gets the reminder's hour and minute with seconds cleared before the
	 * popup is built; later calls reopen the same popup and ignore c. Both listeners are set again
	 * on every call.
	 */
	void showRemindTimePicker(Calendar c, int type) {
		if(remindTimePicker==null){
			c.set(Calendar.HOUR_OF_DAY, sumCalendar.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, sumCalendar.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			remindTimePicker=new CalendarPopup(getActivity(), c, reminderIntervalMinutes, type);
		}
		remindTimePicker.setTitle(R.string.tixing_time);
		remindTimePicker.setCalendarListener(remindTimeCallback);
		remindTimePicker.setOnDismissListener(remindTimeDismiss);
		remindTimePicker.show();
	}
	RepeatListener remindPickerCallback=new IntervalChosenListener(this);
	/**
	 * The popup is built once with the interval index at that moment and is then reused.
	 */
	final void showRemindPicker() {
		if(remindPicker==null){
			remindPicker=new RepeatPopup(getActivity(), zjIntervalIndex, zjNames);
		}
		remindPicker.setTitle(R.string.tx_pl);
		remindPicker.setRepeatListener(remindPickerCallback);
		remindPicker.setOnDismissListener(remindPickerDismiss);
		remindPicker.show();
	}
	
	void showStartDate(Calendar c) {
		String val=DateUtils.getShowTime(c);
		startSetTimeText.setText(val);
	}
	/**
	 * Same build-once pattern as showRemindTimePicker, but c is used unchanged, and it is ignored
	 * after the first call.
	 */
	void showStartPicker(Calendar c, int type) {
		if(startPicker==null){
			startPicker=new CalendarPopup(getActivity(), c, reminderIntervalMinutes, type);
		}
		startPicker.setTitle(R.string.starttime);
		startPicker.setCalendarListener(startPickerCallback);
		startPicker.setOnDismissListener(startPickerDismiss);
		startPicker.show();
	}
	void showEndDate(Calendar c) {
		String val=DateUtils.getShowTime(c);
		endSetTimeText.setText(val);
	}
	/**
	 * Same build-once pattern; c is ignored after the first call.
	 */
	final void showEndPicker(Calendar c, int type) {
		if(endPicker==null){
			endPicker=new CalendarPopup(getActivity(), c, reminderIntervalMinutes, type);
		}
		endPicker.setTitle(R.string.endtime);
		endPicker.setCalendarListener(endPickerCallback);
		endPicker.setOnDismissListener(endPickerDismiss);
		endPicker.show();
	}

	/**
	 * Dismiss handlers attached to their popups again on every show call.
	 */
	PopupWindow.OnDismissListener startPickerDismiss=new StartDismissListener(this);
	
	PopupWindow.OnDismissListener remindPickerDismiss = new IntervalDismissListener(this);
	
	PopupWindow.OnDismissListener endPickerDismiss=new EndDismissListener(this);
	
	PopupWindow.OnDismissListener remindTimeDismiss = new ReminderDismissListener(this);

	
}
