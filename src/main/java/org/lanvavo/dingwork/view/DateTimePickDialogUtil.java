/*
 * Builds and then reuses an AlertDialog with a date picker and an optional 24-hour time picker,
 * and reports the chosen moment through OnDateCompleteListener. The first dateTimePicKDialog call
 * inflates the dialog; later calls push the stored Calendar back into the existing pickers through
 * update. Every picker change goes to onDateChanged, which rebuilds the Calendar from both pickers
 * and refreshes the title. The type value picks the positive button text and whether the title is
 * a fixed label or the formatted date.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.lanvavo.dingwork.R;

/**
 * 对话框
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private OnDateCompleteListener moncompleteListener;
	private Activity activity;
	private Calendar calendar;
	private boolean showTimePicker=true;
	private long minDate;

	/** 点击方式 */
	private int type=0;

	/** 开始时间点击 */
	public static final int START_TYPE = 1;
	/** 结束时间点击 */
	public static final int END_TYPE = 2;

	/**
	 * The caller's Calendar is copied by millis, so picker edits change only this object's own
	 * Calendar. minDate is a millisecond time passed to DatePicker.setMinDate.
	 */
	public DateTimePickDialogUtil(Activity activity, Calendar inputCalendar,long minDate,int type) {
		this.activity = activity;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(inputCalendar.getTimeInMillis());
		this.minDate=minDate;
		this.type=type;
	}

	public DateTimePickDialogUtil(Activity activity, Calendar inputCalendar,long minDate, boolean showTimePicker) {
		this.activity = activity;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(inputCalendar.getTimeInMillis());
		this.minDate=minDate;
		// type starts at 0 here, so the title shows the formatted date unless setInittime later
		// sets a type.
		this.type=0;
		this.showTimePicker=showTimePicker;
	}

	public DateTimePickDialogUtil(Activity activity, Calendar inputCalendar,long minDate) {
		this(activity,inputCalendar,minDate,0);
		
	}

	/**
	 * Only the stored values change; an existing dialog picks them up when dateTimePicKDialog
	 * calls update. This overload leaves type unchanged.
	 */
	public void setInittime(Calendar inputCalendar,long minDate) {
		this.calendar.setTimeInMillis(inputCalendar.getTimeInMillis());
		this.minDate=minDate;
	}
	
	public void setInittime(Calendar inputCalendar,long minDate,int type) {
		this.calendar.setTimeInMillis(inputCalendar.getTimeInMillis());
		this.minDate=minDate;
		this.type=type;
	}

	public void init(DatePicker datePicker, TimePicker timePicker) {
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// Passing this registers onDateChanged. When init runs from the first dateTimePicKDialog
		// call, ad is still null, so any callback fired here returns at once.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		datePicker.setMinDate(minDate);
	}
	
	public void update(DatePicker datePicker, TimePicker timePicker){
		int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH), day = calendar.get(Calendar.DAY_OF_MONTH);
		int minute = calendar.get(Calendar.MINUTE);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(minute);
		datePicker.updateDate(year, month, day);
		datePicker.setMinDate(minDate);
	}

	/**
	 * 弹出日期时间选择对话框
	 * 
	 * @param moncompleteListener
	 * @return
	 */
	public AlertDialog dateTimePicKDialog(final OnDateCompleteListener moncompleteListener) {
		this.moncompleteListener = moncompleteListener;
		String setText="设置";
		if (type==START_TYPE) {
			setText="下一步";
		}else if (type==END_TYPE) {
			setText="完成";
		}
		if (ad == null) {
			LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
			datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
			timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
			timePicker.setIs24HourView(true);
			if(showTimePicker){
				timePicker.setVisibility(View.VISIBLE);
			}else{
				timePicker.setVisibility(View.GONE);
			}
			init(datePicker, timePicker);
			// The one-space title is a placeholder; the onDateChanged call below replaces it once
			// the dialog is shown.
			ad = new AlertDialog.Builder(activity,R.style.defdialog2).setView(dateTimeLayout).setTitle(" ").create();
			ad.setButton(DialogInterface.BUTTON_POSITIVE, setText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The listener receives this object's Calendar itself, not a copy.
							DateTimePickDialogUtil.this.moncompleteListener.onComplete(calendar);
						}
					});
			ad.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			ad.show();
		} else {
			update(datePicker, timePicker);
			ad.getButton(DialogInterface.BUTTON_POSITIVE).setText(setText);
			ad.show();
		}
		// The arguments are dummies because onDateChanged reads the pickers directly; this call
		// syncs the Calendar and sets the title before the user changes anything.
		onDateChanged(null, 0, 0, 0);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Registered only after init or update has set the hour and minute, so those programmatic
		// changes during the first build do not reach onTimeChanged.
		timePicker.setOnTimeChangedListener(this);
		return ad;
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(null, 0, 0, 0);
	}

	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (ad == null) {
			return;
		}
		// Seconds and milliseconds are not set here, so they keep whatever the copied Calendar
		// held.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		// Start and end dialogs show a fixed label. Otherwise the title is the date, with weekday
		// and time only when the time picker is shown.
		if (type==START_TYPE) {
			ad.setTitle("开始时间");
		}else if (type==END_TYPE) {
			ad.setTitle("结束时间");
		}else{
			SimpleDateFormat sdf;
			if(showTimePicker){
				sdf = new SimpleDateFormat("yyyy/MM/dd EEE HH:mm");
			}else{
				sdf = new SimpleDateFormat("yyyy/MM/dd");
			}
			String s = sdf.format(calendar.getTime());
			ad.setTitle(s);
		}

	}

	/**
	 * With ad set to null, onDateChanged returns early, and the next dateTimePicKDialog call takes
	 * the branch that inflates a new dialog.
	 */
	public void clear() {
		ad=null;
		activity=null;
	}

	public interface OnDateCompleteListener {
		void  onComplete(Calendar time);
	}
}
