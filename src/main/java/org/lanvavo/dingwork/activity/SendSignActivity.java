/*
 * Screen for starting a sign-in, with a 24-hour time picker, a weekday repeat selector and a grid
 * of copied users. The copied-user list arrives as a Parcelable extra. Whenever the add-member or
 * delete-member screen returns under CC_RESULT, the whole list is replaced and redrawn through
 * setccgridview, which also refreshes the head count. The chosen time is kept in mHour, mMinute
 * and timevalid, and the repeat days in the seven-slot dayselinfo array, which is sent to and read
 * back from WeekDaySelActivity. Server callbacks react only to request id 215: a progress dialog
 * is shown around it and a toast on failure.
 */
package org.lanvavo.dingwork.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CcGridViewAdapter;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.MyGridView;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class SendSignActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private TextView cc_num;
	private MyGridView gridmember;	
	
	private View setdtimelay;
	private TextView setdtime;
	private View setrepeatlay;
	private TextView repeattime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so any view lookups made during
		// that call find their views.
		setContentView(R.layout.activity_sendsign);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		cc_num = (TextView) findViewById(R.id.cc_num);
		gridmember = (MyGridView) findViewById(R.id.gridview2);	
		
		setdtimelay =  findViewById(R.id.setdtimelay);
		setdtime = (TextView)findViewById(R.id.setdtime);
		setrepeatlay = findViewById(R.id.setrepeatlay);		
		repeattime =  (TextView)findViewById(R.id.repeattime);
	}
	
	/**
	 * Copied users. A null list from the intent is replaced by an empty one in setListener, and
	 * each later member-screen result replaces the whole list.
	 */
	private ArrayList<SimpleUser> ccuserList;
	@Override
	protected void getExras() {
		ccuserList  = mIntent.getParcelableArrayListExtra("ccuserList");
	}
	
	@Override
	protected void setListener() {
         title.setText("发起签到");
		back.setImageResource(R.drawable.close_window);
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		//-----------------时间项设置监听
		setdtimelay.setOnClickListener(this);	
		setrepeatlay.setOnClickListener(this);
		
		gridmember.setOnItemClickListener(ccgridListener);
		// Guarantees a non-null list before the adapter is built, so size() and remove() in the
		// listeners work when the intent carried no users.
		if (ccuserList == null) {
			ccuserList = new ArrayList<SimpleUser>();
		}
		setccgridview();		
	}
	
	//-------------------抄送人grid--------
	private void  setccgridview(){
		// The adapter is built once and wired to the image, delete and add listeners. Later calls
		// only hand it the new list and notify it, so the listeners are not attached again.
		if(mccadapter == null){
			mccadapter = new CcGridViewAdapter(mappContext, ccuserList, true);
			ArrayList<NoteName> list = getApplicationContext().getnote_names();
			mccadapter.setnote_names(list);
			mccadapter.setImgListener(imglisener_cc);
			mccadapter.setDelUserListener(deluserlisener_cc);
			mccadapter.setAddListener(addlisener_cc);
			gridmember.setAdapter(mccadapter);
		} else {
			mccadapter.setUsers(ccuserList);
			mccadapter.notifyDataSetChanged();
		}
		
		// The count falls back to 0 when the list is null, which happens if a CC_RESULT intent
		// lacks the add_users extra; three users show as 3人.
		int num =0;
		if(ccuserList != null){
			num = ccuserList.size();
		}
		cc_num.setText(num +"人");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		
		case R.id.setdtimelay:
			showDialog(TIME_24_DIALOG_ID);
			break;
			
		case R.id.setrepeatlay:
			Intent intent=new Intent(this, WeekDaySelActivity.class);
			// The current seven-flag array is passed so the weekday screen can show the existing
			// choice; the new array comes back under request code 1.
			intent.putExtra("repeat_value", dayselinfo);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return before the switch and also skip
		// super.onActivityResult.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1://选择重复时间
			dayselinfo = data.getBooleanArrayExtra("sel_dayselinfo");
			break;
			
        case CC_RESULT://设置抄送
        	// Both the add-member and delete-member screens reply under CC_RESULT, so either one
        	// replaces the whole list rather than merging into it.
        	ccuserList = data.getParcelableArrayListExtra("add_users");
			setccgridview();
			break;
		
		default:
			break;
		}
	
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	   if(request.getId() == 215){
		   MResult<Approve> mr = (MResult<Approve>)result;
		   Approve approve = mr.getObjects().get(0);
	   }	
	}
	



	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        if(request.getId() == 215){
		ToastUtil.showToast(mappContext, result.getMsg());
		}
	}

	

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		if(request.getId() == 215){
			showProgressDialog("请稍后");
		   }
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if(request.getId() == 215){
			cancelProgressDialog();
		  }
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	/**
	 * 选择时间
	 */
	
	private int mHour = 0, mMinute = 0;
	/**
	 * Set true only by mTimeSetListener; while it is false, onPrepareDialog seeds the picker with
	 * the current clock time.
	 */
	private boolean timevalid = false;// 时间设置过程中 如果用户没有进行过选择
	/**
	 * One flag per weekday, all false until WeekDaySelActivity returns a selection.
	 */
	private boolean[] dayselinfo = new boolean[7];
	/**
	 * Shared request code for the add-member and delete-member screens opened from the grid.
	 */
	final int CC_RESULT = 5;
	static final int TIME_12_DIALOG_ID = 0;
	static final int TIME_24_DIALOG_ID = 1;
	
	static final int DATE_DIALOG_ID = 2;
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			timevalid = true;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_24_DIALOG_ID:
			// Only TIME_24_DIALOG_ID builds a dialog, so the is24Hour argument is always true
			// here; every other id returns null.
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, id== TIME_24_DIALOG_ID);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_12_DIALOG_ID:
		case TIME_24_DIALOG_ID:
			// Runs on each showDialog call. Before any choice the picker opens at the current
			// time, for example 14:07 when shown at 14:07; afterwards it opens at the last chosen
			// hour and minute.
			if (!timevalid) {
				final Calendar c = Calendar.getInstance();
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
			}
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

   private  void updateDisplay() {
	   if(timevalid){
		   // With mHour 9 and mMinute 5 this yields 09:05.
		   String time =  pad(mHour) + ":"+ pad(mMinute);
		   setdtime.setText(time);
	   }else{
		   setdtime.setText("无限制");
	   }
	}

   private static String pad(int c) {
		// Values of 10 and above print as they are; smaller ones get a leading zero, so 7 becomes
		// 07.
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
   
   //成员编辑回调监听(-----抄送人-------)
  	AdapterView.OnItemClickListener ccgridListener = new AdapterView.OnItemClickListener() {

  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  			// Any grid item click opens the delete screen with the whole list; the clicked
  			// position is ignored.
  			gotodelccpersion();
  		}
  		
  	};
  	
  	private View.OnClickListener deluserlisener_cc = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Expects the adapter to have stored the SimpleUser in the clicked view's tag. Removal
			// goes by equals, and the grid and count are redrawn at once.
			SimpleUser user = (SimpleUser)view.getTag();
			ccuserList.remove(user);
		 	setccgridview();
		}
	};
	
	private View.OnClickListener imglisener_cc = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
		}
	};
	
	private View.OnClickListener addlisener_cc = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent=new Intent(mappContext,SelMemberFragmentActivity.class);
			// The current list is passed so the picker starts from the existing selection;
			// list_type 2 is forwarded as is.
			intent.putExtra("list_type", 2);
			intent.putExtra("userselList", ccuserList);
			startActivityForResult(intent, CC_RESULT);
		}
	};
	
	private CcGridViewAdapter mccadapter;
	
	private void  gotodelccpersion(){
		Intent intent = new Intent(mappContext,DelPersionActivity.class);			
	 	intent.putExtra("userselList", ccuserList);
		// Editing is enabled, and the edited list comes back through onActivityResult under
		// CC_RESULT.
		intent.putExtra("canedit_persion", true);
		startActivityForResult(intent, CC_RESULT);
	}
}
