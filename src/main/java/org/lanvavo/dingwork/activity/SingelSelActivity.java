/*
 * Shows a one-choice list whose entries depend on the "type" extra: report options for 1, vote
 * kinds for 2, repeat intervals otherwise. getExras fills the fields, onCreate builds dataList and
 * finds the preselected row, and filllist binds it to the ListView. A tap on a row sends the
 * result back and finishes. For types 1 and 2 the result is the chosen text; for the repeat list
 * it is the tapped position plus the incoming repeat index. Date pickers can also finish the
 * screen, returning either a chosen date or a time string in the same result.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.SingleSelAdapter;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;
import org.lanvavo.dingwork.view.pictimeview.DateTimePicker;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 单选筛选条件，选择日期
 */

public class SingelSelActivity extends BaseActivity {
	private ImageButton back, right;
	private TextView title;
	private ListView listview;

	private int type;
	private ArrayList<String> dataList;
	/**
	 * Row the adapter highlights; comes from the intent and is recomputed in onCreate for types 1
	 * and 2.
	 */
	private int repeat_sel_index = 0;
	private SingleSelAdapter adapter;
	private String pl_str;
	/**
	 * Highest vote choice count; chooses how many "多选" limits are offered. Defaults to 2.
	 */
	int choiceNum;
	/**
	 * Last tapped row, set by clicklistener and returned as "sel_index".
	 */
	int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_single_sel);
		super.onCreate(savedInstanceState);

		// type, pl_str and choiceNum are read here but are set only in getExras.
		if (type == 1) {
			dataList = new ArrayList<>();
			dataList.add("不汇报");
			dataList.add("结束时汇报");
			dataList.add("日汇报");

			// Finds pl_str in the list; with a null or unknown pl_str, equals never matches and
			// row 1 is used. For example, "日汇报" selects 2.
			boolean flag = false;
			int j = 0;
			for (String str : dataList) {
				if (str.equals(pl_str)) {
					flag = true;
					break;
				}
				j++;
			}
			if (flag) {
				repeat_sel_index = j;
			} else {
				repeat_sel_index = 1;
			}

		} else if (type == 2) {
			// choiceNum 2, 3 and 4 give 3, 4 and 5 entries; any other value gives all 6.
			dataList = new ArrayList<>();
			if (choiceNum == 2) {
				dataList.add("单选");
				dataList.add("多选，无限制");
				dataList.add("多选，最多2项");
			} else if (choiceNum == 3) {
				dataList.add("单选");
				dataList.add("多选，无限制");
				dataList.add("多选，最多2项");
				dataList.add("多选，最多3项");
			} else if (choiceNum == 4) {
				dataList.add("单选");
				dataList.add("多选，无限制");
				dataList.add("多选，最多2项");
				dataList.add("多选，最多3项");
				dataList.add("多选，最多4项");
			} else {
				dataList.add("单选");
				dataList.add("多选，无限制");
				dataList.add("多选，最多2项");
				dataList.add("多选，最多3项");
				dataList.add("多选，最多4项");
				dataList.add("多选，最多5项");
			}

			boolean flag = false;
			int j = 0;
			for (String str : dataList) {
				if (str.equals(pl_str)) {
					flag = true;
					break;
				}
				j++;
			}
			if (flag) {
				repeat_sel_index = j;
			} else {
				repeat_sel_index = 1;
			}

		} else {
			// For the repeat list, repeat_sel_index keeps the value from the intent.
			dataList = new ArrayList<>();
			dataList.add("不重复");
			dataList.add("每天");
			dataList.add("每周");
			dataList.add("每月");
			dataList.add("每年");
		}
		filllist();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		repeat_sel_index = mIntent.getIntExtra("repeat_sel_index", 0);
		pl_str = mIntent.getStringExtra("pl_str");
		type = mIntent.getIntExtra("type", 0);
		choiceNum = mIntent.getIntExtra("choiceNum", 2);
		year = mIntent.getIntExtra("year", 0);
		month = mIntent.getIntExtra("month", 0);
		day = mIntent.getIntExtra("day", 0);
		hour = mIntent.getIntExtra("hour", 0);
		min = mIntent.getIntExtra("min", 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each row view carries its position under R.id.index, set by the adapter.
			index = (int) v.getTag(R.id.index);
			int len = dataList.size();
			if (type == 1 || type == 2) {
				Intent intent = new Intent();
				intent.putExtra("pl_str", dataList.get(index));
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				adapter.setselindex(index);
				adapter.notifyDataSetChanged();
				setResultRepeatTime("");
			}
		}
	};

	/**
	 * Builds the adapter on the first call only; later calls just re-apply repeat_sel_index and
	 * refresh.
	 */
	private void filllist() {
		if (adapter == null) {
			adapter = new SingleSelAdapter(mappContext, dataList, listview);
			adapter.setselListener(clicklistener);
			adapter.setselindex(repeat_sel_index);
			listview.setAdapter(adapter);
		} else {
			adapter.setselindex(repeat_sel_index);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (ImageButton) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		listview = (ListView) this.findViewById(R.id.listview);

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		right.setVisibility(View.GONE);
		if (type == 1) {
			title.setText("总结/汇报");
		} else if (type == 2) {
			title.setText("投票类型");
		} else {
			title.setText("重复");
		}

		// Current time, used as the earliest value the end-date dialog accepts.
		min_endcalendar = Calendar.getInstance();

	}

	@Override
	protected void callAfterDataBack(HttpRequest where2) {

	}

	@Override
	protected void callBackForGetDataFailed(int what, int arg1) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest where2) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 1: {
			// A result for request 1 is passed on with sel_index pointing at the last row. For the
			// five repeat entries that is 4, "每年".
			data.putExtra("sel_index", dataList.size() - 1);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;

		}

		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest where2, BaseResult as) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest where2, BaseResult as) {

	}

	/**
	 * Both the row tap and the date-time picker finish through here, so the caller always receives
	 * all three extras.
	 */
	private void setResultRepeatTime(String time) {
		Intent intent = new Intent();
		intent.putExtra("sel_index", index);
		intent.putExtra("repeat_sel_index", repeat_sel_index);
		intent.putExtra("repeat_end_time", time);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	private DateTimePickDialogUtil mdatetimePickDialog;
	private Calendar endcalendar;
	private Calendar min_endcalendar;
	private long endtime;

	private void showEndPopupMenu() {
		// endcalendar is built once and reused for later dialogs. The final set call replaces
		// date, hour and minute with the values from the intent, leaving seconds at 0.
		if (endcalendar == null) {
			if (!isNull(start_time)) {
				endcalendar = BaseUtil.TransCalendar2(start_time);
			}else{
				endcalendar = Calendar.getInstance();
			}
			endcalendar.add(Calendar.DATE, 1);

			endcalendar.set(Calendar.HOUR_OF_DAY, 17);
			endcalendar.set(Calendar.MINUTE, 30);
			endcalendar.set(Calendar.SECOND, 0);
			endcalendar.set(year, month, day, hour, min);
		}
		if (mdatetimePickDialog == null) {
			mdatetimePickDialog = new DateTimePickDialogUtil(this, endcalendar, min_endcalendar.getTimeInMillis(), false);
		} else {
			mdatetimePickDialog.setInittime(endcalendar, min_endcalendar.getTimeInMillis());
		}
		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener2);
	}

	private boolean end_on;

	DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {
		@Override
		public void onComplete(Calendar calendar) {
			long time2 = calendar.getTimeInMillis();
			// The pick is kept in endcalendar so the next dialog opens on it.
			endcalendar.setTimeInMillis(time2);

			// Start point built from the intent's date and time; its seconds and milliseconds come
			// from the current moment.
			Calendar calendar_begin = Calendar.getInstance();
			calendar_begin.set(Calendar.YEAR, year);
			calendar_begin.set(Calendar.MONTH, month);
			calendar_begin.set(Calendar.DAY_OF_MONTH, day);
			calendar_begin.set(Calendar.HOUR_OF_DAY, hour);
			calendar_begin.set(Calendar.MINUTE, min);

			if (endcalendar.after(calendar_begin)) {
				long now = Calendar.getInstance().getTimeInMillis();
				// Minutes from now to the pick. 1051200 is 2 × 365 × 1440, so about two years is
				// the limit.
				long distance = (time2 - now) / 1000 / 60;
				if (distance > 1051200) {
					ToastUtil.showToast(mappContext, "重复截止时间应小于两年!");
				} else {
					Intent intent = new Intent();
					intent.putExtra("sel_index", index);
					intent.putExtra("repeat_sel_index", repeat_sel_index);
					intent.putExtra("year", calendar.get(Calendar.YEAR));
					// Calendar.MONTH is 0-based, and it is returned without adjustment.
					intent.putExtra("month", calendar.get(Calendar.MONTH));
					intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			} else {
				ToastUtil.showToast(mappContext, "重复截止时间应大于任务截止时间!");
			}
		}
	};
	private String start_time;
	private int year, month, day, hour, min;

	public void onYearMonthDayTimePicker(String title, String mtime, String start_time, String end_time) {
		// Without mtime the picker opens on today at 23:59.
		Calendar mcalendar = null;
		if (isNull(mtime)) {
			mcalendar = Calendar.getInstance();
			mcalendar.set(Calendar.HOUR_OF_DAY, 23);
			mcalendar.set(Calendar.MINUTE, 59);
		} else {
			mcalendar = getCalendarFromTimeStr(mtime);
		}

		int year_do = mcalendar.get(Calendar.YEAR);
		int year = mcalendar.get(Calendar.YEAR);
		int month = mcalendar.get(Calendar.MONTH);
		int day = mcalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mcalendar.get(Calendar.HOUR_OF_DAY);
		int min = mcalendar.get(Calendar.MINUTE);

		DateTimePicker picker = new DateTimePicker(this, 3);
		picker.setResetWhileWheel(false);

		// With no start_time, the range begins on January 1 five years before the initial year.
		// With no end_time, it ends on December 31 ten years after it.
		if (isNull(start_time)) {
			picker.setDateRangeStart(year_do - 5, 1, 1);
			picker.setTimeRangeStart(0, 0);
		} else {
			Calendar mcalendar_start = getCalendarFromTimeStr(start_time);
			int year_do_start = mcalendar_start.get(Calendar.YEAR);
			int month_do_start = mcalendar_start.get(Calendar.MONTH);
			int day_do_start = mcalendar_start.get(Calendar.DAY_OF_MONTH);
			// Calendar months are 0-based while the picker takes 1-based months, hence the +1 here
			// and when setting the selected item.
			picker.setDateRangeStart(year_do_start, month_do_start + 1, day_do_start);

			picker.setTimeRangeStart(mcalendar_start.get(Calendar.HOUR_OF_DAY), mcalendar_start.get(Calendar.MINUTE));
		}
		if (isNull(end_time)) {
			picker.setDateRangeEnd(year_do + 10, 12, 31);
			picker.setTimeRangeEnd(23, 59);
		} else {
			Calendar mcalendar_end = getCalendarFromTimeStr(end_time);
			int year_do_end = mcalendar_end.get(Calendar.YEAR);
			int month_do_end = mcalendar_end.get(Calendar.MONTH);
			int day_do_end = mcalendar_end.get(Calendar.DAY_OF_MONTH);
			picker.setDateRangeEnd(year_do_end, month_do_end + 1, day_do_end);
			picker.setTimeRangeEnd(mcalendar_end.get(Calendar.HOUR_OF_DAY), mcalendar_end.get(Calendar.MINUTE));
		}

		if (mcalendar != null) {
			picker.setSelectedItem(year, month + 1, day, hour, min);
		}
		if (!isNull(title)) {
			picker.setTitleText(title);
		}
		picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
			@Override
			public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
				// Joins the picker's strings as year-month-day hour:minute with seconds fixed at
				// ":00".
				String time = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
				setResultRepeatTime(time);
			}
		});
		picker.show();
	}

	/**
	 * 根据日期长度获取日历对象
	 */
	private Calendar getCalendarFromTimeStr(String mtime) {
		// The format is chosen by string length: 10 is handled by TransCalendar2, 19 by
		// TransCalendar, 16 by "yyyy-MM-dd HH:mm", and any other length by "yyyy-MM".
		if (mtime.length() == 10) {
			return BaseUtil.TransCalendar2(mtime);
		} else if (mtime.length() == 19) {
			return BaseUtil.TransCalendar(mtime);
		} else if (mtime.length() == 16) {
			return BaseUtil.TransCalendarFormat(mtime, "yyyy-MM-dd HH:mm");
		} else {
			return BaseUtil.TransCalendarFormat(mtime, "yyyy-MM");
		}
	}
}
