/*
 * Builds a custom repeat rule for a task: a unit (day, week or month), a count and an end date.
 * The task's own date and time arrive as year, month, day, hour and min extras, and the end date
 * must come after that moment. The type dialog and the count field keep the hint text in step. The
 * date picker callback checks the end date and stores it in setyear, setmonth and setday, and
 * confirm() checks all inputs and returns them with RESULT_OK.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class RepeatDefineActivity extends BaseActivity{
	private ImageButton back;//需要
	private Button right;//需要
	private TextView title;//需要
	/**
	 * Set to the current time in setListener; its milliseconds go to the date picker along with
	 * the initial end time.
	 */
	private Calendar min_endcalendar;
	private View typelay; //需要
	private View inputlay ;//需要
	private TextView unit_txt;//需要
	private TextView pl_txt;//需要
	private EditText editpl;//需要
	private View chooserepeatendtime;
	private TextView repeatendtime;
	private TextView repeathint;
	private AlertDialog dlg ;
	private DateTimePickDialogUtil mdatetimePickDialog;
	/**
	 * 0 day, 1 week, 2 month, 3 year, as set by diaglistclicklistener; returned as selunit.
	 */
	private int sel_repeat_type = 0;
	private String  start_time ;
	private boolean end_on ;
	/**
	 * Created on the first picker open and kept, so later opens start from the last picked date.
	 */
	private Calendar endcalendar ;
	private long endtime ;
	private int year;
	/**
	 * month is in Calendar's 0-based form and is passed to Calendar.set unchanged.
	 */
	private int month;
	private int day;
	private int hour;
	private int min;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_repeat_define);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		// Drops the type dialog reference when the screen is destroyed.
		dlg =null;
		super.onDestroy();
	}
	@Override
	protected void findView() {
		back =(ImageButton)findViewById(R.id.button_title_left);
		right =(Button)findViewById(R.id.button_title_right);
		title =(TextView)findViewById(R.id.text_title);
		typelay =findViewById(R.id.typelay);
		inputlay =findViewById(R.id.inputlay);
		unit_txt =(TextView)findViewById(R.id.unit_txt);
		pl_txt =(TextView)findViewById(R.id.pl_txt);
		editpl =(EditText)findViewById(R.id.editpl);
		chooserepeatendtime =findViewById(R.id.chooserepeatendtime);
		repeatendtime =(TextView)findViewById(R.id.repeatendtime);
		repeathint =(TextView)findViewById(R.id.repeathint);
	}

	@Override
	protected void getExras() {
		// These five values are the task time; a missing extra reads as 0.
		year = mIntent.getIntExtra("year",0);
		month = mIntent.getIntExtra("month", 0);
		day = mIntent.getIntExtra("day", 0);
		hour = mIntent.getIntExtra("hour",0);
		min = mIntent.getIntExtra("min", 0);
	}
	
	@Override
	protected void setListener() {
		min_endcalendar = Calendar.getInstance();
		title.setText("自定义");
		right.setText("确定");
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		typelay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				listdialog();
			}
		});
		chooserepeatendtime.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showEndPopupMenu();
			}
		});
		editpl.addTextChangedListener(new TextWatcher() {
			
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
				// The hint refreshes when the count text changes, and again when the unit is
				// switched in the type dialog.
				String editnum = editpl.getText().toString();
				String temp = "";
				// Only types 0 to 2 get a unit word here; any other type leaves temp empty, and
				// the count is shown as typed, even when empty.
				if (sel_repeat_type == 0) {//重复日
					temp = "每"+editnum+"天";
				}else if (sel_repeat_type == 1) {//重复周
					temp = "每"+editnum+"周";
				}
				if (sel_repeat_type == 2) {//重复月
					temp = "每"+editnum+"月";
				}	
				repeathint.setText("事件将"+temp+"重复");;
			}
		});
	}
	
	   /**
	    * Runs when the user picks an end date. The choice is copied into endcalendar before any
	    * check, so even a rejected pick becomes the picker's next starting point. It must be later
	    * than the task time rebuilt from the extras, and at most 1,051,200 minutes (two 365-day
	    * years) from now.
	    */
	   DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {					
			@Override
			public void onComplete(Calendar time) {
				long endreaptime = time.getTimeInMillis();
				endcalendar.setTimeInMillis(endreaptime);
				Calendar startase = Calendar.getInstance();
				startase.set(year, month,day, hour, min);
				if(!endcalendar.after(startase)){
					ToastUtil.showToast(mappContext, "重复截止时间应大于任务截止时间!");
					return;
				}else{
					long endtime = Calendar.getInstance().getTimeInMillis();
					// Shadows the field endtime and turns the gap from now into minutes. Example:
					// a pick 800 days ahead gives 800 × 1440 = 1,152,000 minutes, above the limit,
					// so it is refused; 700 days gives 1,008,000 and passes.
					endtime = (endreaptime-endtime)/1000/60;
					// 两年的分钟数
					if(endtime > 1051200L){
						ToastUtil.showToast(mappContext, "重复截止时间应小于两年!");
						return;
					}
					setyear = time.get(Calendar.YEAR);
					// setmonth is 1-based for display, and confirm() subtracts one again. Example:
					// March is MONTH 2, shown as 3, returned as 2.
					setmonth = (time.get(Calendar.MONTH)+1);
					setday = time.get(Calendar.DAY_OF_MONTH);
					repeatendtime.setText(setyear+"-"+setmonth+"-"+setday);
				}
			}
	   };
	   
	   private void confirm(){
		   // Rejects an empty count, one that fails to parse and zero, then an empty end-date
		   // label; in this class the label is filled only by an accepted pick, so setyear,
		   // setmonth and setday are set by the time the result is built.
		   String repeat_num = editpl.getText().toString();
		   if(isNull(repeat_num)){
			   ToastUtil.showToast(mappContext,"请输入时间!");
			   return;
		   }else{
				try{
					// If parsing fails, t_n is reset to 0 so the input is rejected below.
					t_n = Integer.parseInt(repeat_num) ;
				}catch(NumberFormatException ignored){
					t_n = 0;
					
				}
			   if(t_n == 0){
				   ToastUtil.showToast(mappContext,"请输入时间!");
				   return;
			   }else{
				   if(isNull(repeatendtime.getText().toString())){
					   ToastUtil.showToast(mappContext, "请输入重复截止时间!");
					   return;
				   }
			   }
		   }
		   // peekDecorView returns null while the window has no decor view, hence the check before
		   // hiding the keyboard.
		   View v = getWindow().peekDecorView();//获取view  
		   if(v !=null){
			   mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);//这步是关闭掉键盘
		   }
		   // Hour and minute come from the task time, not from the picked date; reading them back
		   // through Calendar normalizes out-of-range values, so hour 9 with min 75 returns 10 and
		   // 15.
		   Calendar  defaultcalendar=Calendar.getInstance();
		   defaultcalendar.set(year, month, day, hour, min);
		   Intent it = new Intent();
		   it.putExtra("selunit", sel_repeat_type);
		   it.putExtra("editpl", t_n);
		   it.putExtra("year", setyear);
		   it.putExtra("month", setmonth-1);
		   it.putExtra("day", setday);
		   it.putExtra("hour", defaultcalendar.get(Calendar.HOUR_OF_DAY));
		   it.putExtra("min", defaultcalendar.get(Calendar.MINUTE));
		   setResult(RESULT_OK, it);
		   finish();
	   }
	   
	   /**
	    * These stay 0 until a pick passes the checks in end_compltelisener2.
	    */
	   int setyear = 0;
	   int setmonth = 0;
	   int setday = 0;
	/**
	 * The parsed repeat count, returned as editpl.
	 */
	int t_n = 0;
	   /*
	    * 显示重复结束日期时间设置框
	    */
	private void showEndPopupMenu(){
		// On the first open the base time comes from start_time if it is set, else from now. The
		// final set() then replaces the added day and the 17:30 with the task's date, hour and
		// minute, so only the zeroed seconds remain of those steps.
		if(endcalendar == null){
			if(!isNull(start_time)){
				//已设置了开始时间
				endcalendar = BaseUtil.TransCalendar2(start_time);
			}else{
				endcalendar = Calendar.getInstance();
			}
			endcalendar.add(Calendar.DAY_OF_MONTH, 1);
			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND, 0);
			endcalendar.set(year, month,day, hour, min);
		}
		// The dialog object is reused; later opens only refresh its times.
		if(mdatetimePickDialog==null){
			mdatetimePickDialog = new DateTimePickDialogUtil(this,endcalendar,min_endcalendar.getTimeInMillis(),false);
		}else{
			mdatetimePickDialog.setInittime(endcalendar,min_endcalendar.getTimeInMillis());
		}
		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener2);
	}
	
	private void listdialog(){
		// Kept in dlg so diaglistclicklistener can dismiss it. The layout goes on the window after
		// show(), and the fourth row is hidden, so only day, week and month can be picked here.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_type);
		TextView item0 = (TextView) window.findViewById(R.id.item0);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		TextView item3 = (TextView) window.findViewById(R.id.item3);
		item0.setOnClickListener(diaglistclicklistener);
		item1.setOnClickListener(diaglistclicklistener);
		item2.setOnClickListener(diaglistclicklistener);
		item3.setVisibility(View.GONE);
		item0.setText("每天");
		item1.setText("每周");
		item2.setText("每月");
	}
	
	private android.view.View.OnClickListener diaglistclicklistener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// Each case sets the unit label, the suffix and the type together; the hint below
			// reads pl_txt, so it names whichever unit was picked.
			switch(v.getId()){
			case R.id.item0:
				unit_txt.setText("每天");
				pl_txt.setText("天");
				dlg.dismiss();
				sel_repeat_type = 0;
				break;
			case R.id.item1:
				unit_txt.setText("每周");
				pl_txt.setText("周");
				dlg.dismiss();
				sel_repeat_type = 1;
				break;
			case R.id.item2:
				unit_txt.setText("每月");
				pl_txt.setText("月");
				dlg.dismiss();
				sel_repeat_type = 2;
				break;
			case R.id.item3:
				unit_txt.setText("每年");
				pl_txt.setText("年");
				dlg.dismiss();
				sel_repeat_type =3;
				break;
			}
			repeathint.setText("事件将每"+editpl.getText().toString()+pl_txt.getText()+"重复");
		}
	};

	@Override
	protected boolean onKeyBack() {
		return false;
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
	}
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
	}
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult obj) {
	}
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult obj) {
	}
}
