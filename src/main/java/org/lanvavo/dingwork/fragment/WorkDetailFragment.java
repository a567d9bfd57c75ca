/*
 * Shows one task's detail screen: it loads the task by id from the server, fills the executor,
 * group and cc rows, and lets the user change the summary reminder time, its repeat interval and
 * the start and end times through popups. Control runs onCreate, then loadWorkDetail, then
 * onRequestSuccess, then bindWorkDetail, which copies server values into the Calendar fields and
 * labels that the popups later read and overwrite. Edit mode is switched only from outside through
 * setEditable, which turns the checkbox rows, arrow icons and row clicks on or off together. The
 * hosting activity must implement WorkDetailCallback, and deleteWork further needs it to be a
 * WorkInfoFragmentActivity.
 */
package org.lanvavo.dingwork.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import org.lanvavo.dingwork.ApiResponse;
import org.lanvavo.dingwork.ListResponse;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.GroupHomePageActivity;
import org.lanvavo.dingwork.activity.HomePageActivity;
import org.lanvavo.dingwork.activity.WorkInfoFragmentActivity;
import org.lanvavo.dingwork.util.DateUtils;
import org.lanvavo.dingwork.entity.PeriodSummary;
import org.lanvavo.dingwork.entity.UserInfo2;
import org.lanvavo.dingwork.entity.WorkDetail;
import org.lanvavo.dingwork.view.CalendarListener;
import org.lanvavo.dingwork.view.CalendarPopup;
import org.lanvavo.dingwork.view.OnSelectListener;
import org.lanvavo.dingwork.view.RepeatPopup;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Fragment showing and editing one task; it handles clicks for its own time rows, the cc rows and
 * the delete button.
 */
public class WorkDetailFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Request ids; the request callbacks switch on these to tell the detail load from the save.
	 */
	private static final int REQUEST_GET_WORK_DETAIL = 55;
	private static final int REQUEST_CHANGE_WORK_DETAIL = 120;

	private ImageView executeAvatar;
	private TextView executeName;
	private ImageView ccAvatar1;
	private ImageView ccAvatar2;
	private ImageView ccAvatar3;
	private TextView ccName1;
	private TextView ccName2;
	private TextView thirdCcName;

	private LinearLayout firstCcLayout;
	private LinearLayout secondCcLayout;
	private LinearLayout thirdCcLayout;
	private RelativeLayout ccContainer;

	private RelativeLayout checkLayout;

	private LinearLayout txInfoLayout;

	private RelativeLayout sumTimeLayout;
	private LinearLayout zjLayout;
	private RelativeLayout sumRepeatLayout;

	private ImageView imgLine1;
	private CheckBox setZjBox;
	private TextView setZjText;

	private RelativeLayout endCheckLayout;
	private CheckBox setEndBox;
	private TextView setEndText;
	private LinearLayout endInfoLayout;

	private ImageView imgLine2;

	private RelativeLayout endTimeLayout;
	private RelativeLayout startTimeLayout;

	private Button deleteButton;

	private LinearLayout executeLayout;
	protected InputMethodManager inputMethodManager;
	/**
	 * Task id read from the "work_id" argument and sent as "task_id" when loading.
	 */
	private String workId;
	/**
	 * Set only in onRequestSuccess; click handlers such as the group and executor ones read it, so
	 * they rely on the detail having loaded.
	 */
	private WorkDetail workDetail;
	TextView sumTimeText;
	TextView sumPlText;
	TextView zjTimeValue;
	TextView zjRepeatValue;
	TextView endTimeLabel;
	TextView endTimeValue;
	TextView startTimeLabel;
	TextView startTimeValue;

	/**
	 * Popups are created lazily on first click and then reused, so their starting day and index
	 * are fixed by the values at first open.
	 */
	private CalendarPopup sumTimePopup;

	private RepeatPopup repeatPopup;

	private CalendarPopup startTimePopup;
	private CalendarPopup endTimePopup;

	/**
	 * Each value calendar holds the time shown in its row; the matching Pick calendar is only the
	 * base handed to the popup when it is first built.
	 */
	Calendar startCalendar;
	Calendar startPickCalendar;
	Calendar endCalendar;
	Calendar endPickCalendar;
	Calendar sumCalendar;
	Calendar sumPickCalendar;

	/**
	 * Arrow icon cached by setEditable on first use.
	 */
	Drawable timeNextDrawable;

	/**
	 * Pattern of the strings passed to setTimeText from the local calendars; server time strings
	 * are passed to it unchanged.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Label arrays are parallel to the option lists, so an index into repeatOptionLabels is also
	 * an index into repeatOptions and into RepeatPopup.
	 */
	private String[] timeOptionLabels;
	String[] repeatOptionLabels;
	private ArrayList<PeriodSummary> timeOptions;
	private ArrayList<PeriodSummary> repeatOptions;

	private boolean isReady = false;

	WorkDetailCallback callback;
	private Activity activity;
	/**
	 * Set by the calendar and repeat listeners when the user picks a value; the summary time
	 * listener sets hasStartChanged too.
	 */
	boolean hasStartChanged = false;
	boolean hasRepeatChanged = false;
	boolean hasEndChanged = false;
	/**
	 * Number of days the calendar popups offer.
	 */
	private int maxDays = 365;
	private int defaultRepeatIndex = 2;
	/**
	 * Selected position in repeatOptionLabels; replaced by the app default when the reminder box
	 * is ticked and by label matching in bindWorkDetail.
	 */
	int repeatIndex = defaultRepeatIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		// The layout is set before super.onCreate, and the views used right after it are the ones
		// assigned in bindViews, so these lines depend on the base class having bound them by
		// then.
		setContentView(R.layout.work_detail_fragment);

		super.onCreate(savedInstanceState);

		inputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The summary rows start unclickable; only setEditable(true) enables them.
		sumTimeLayout.setClickable(false);
		sumRepeatLayout.setClickable(false);

		// Throws if the fragment was created without arguments, because getArguments() is
		// dereferenced directly.
		workId = getArguments().getString("work_id");

		// Async; results arrive in onRequestSuccess or onRequestError under
		// REQUEST_GET_WORK_DETAIL.
		loadWorkDetail();
	}

	@Override
	protected void bindViews() {
		executeAvatar = (ImageView) rootView.findViewById(R.id.execute_avator);
		executeName = (TextView) rootView.findViewById(R.id.execute_name);
		ccAvatar1 = (ImageView) rootView.findViewById(R.id.cc1_avator);
		ccAvatar2 = (ImageView) rootView.findViewById(R.id.cc2_avator);
		ccAvatar3 = (ImageView) rootView.findViewById(R.id.cc3_avator);
		ccName1 = (TextView) rootView.findViewById(R.id.cc1_name);
		ccName2 = (TextView) rootView.findViewById(R.id.cc2_name);
		thirdCcName = (TextView) rootView.findViewById(R.id.cc3_name);

		firstCcLayout = (LinearLayout) rootView.findViewById(R.id.cc1_p_lay);
		secondCcLayout = (LinearLayout) rootView.findViewById(R.id.cc2_p_lay);
		thirdCcLayout = (LinearLayout) rootView.findViewById(R.id.cc3_p_lay);
		ccContainer = (RelativeLayout) rootView.findViewById(R.id.cc_lay);
		zjLayout = (LinearLayout) rootView.findViewById(R.id.zj_lay);

		zjTimeValue = (TextView) rootView.findViewById(R.id.zj_time_t);
		zjRepeatValue = (TextView) rootView.findViewById(R.id.zj_repeat_t);

		sumTimeLayout = (RelativeLayout) rootView.findViewById(R.id.sumtime_lay);
		sumRepeatLayout = (RelativeLayout) rootView.findViewById(R.id.sumrepeat_lay);
		sumTimeText = (TextView) rootView.findViewById(R.id.suntimetxt);
		sumPlText = (TextView) rootView.findViewById(R.id.sunpltxt);

		checkLayout = (RelativeLayout) rootView.findViewById(R.id.checklay);
		executeLayout = (LinearLayout) rootView.findViewById(R.id.execute_p_lay);
		txInfoLayout = (LinearLayout) rootView.findViewById(R.id.txinfo_lay);
		imgLine1 = (ImageView) rootView.findViewById(R.id.imgline_1);
		setZjBox = (CheckBox) rootView.findViewById(R.id.setzj_box);
		setZjText = (TextView) rootView.findViewById(R.id.setzj_txt);

		endCheckLayout = (RelativeLayout) rootView.findViewById(R.id.endchecklay);
		setEndText = (TextView) rootView.findViewById(R.id.setend_txt);
		setEndBox = (CheckBox) rootView.findViewById(R.id.setend_box);
		endInfoLayout = (LinearLayout) rootView.findViewById(R.id.endinfo_lay);
		imgLine2 = (ImageView) rootView.findViewById(R.id.imgline_2);

		endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.endtime_lay);
		endTimeLabel = (TextView) rootView.findViewById(R.id.endtimetxt);
		endTimeValue = (TextView) rootView.findViewById(R.id.end_time_t);
		
		startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.starttime_lay);
		startTimeLabel = (TextView) rootView.findViewById(R.id.starttimetxt);
		startTimeValue = (TextView) rootView.findViewById(R.id.start_time_t);
		
		deleteButton = (Button) rootView.findViewById(R.id.delworkbtn);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initData() {
		// Row clicks all route to onClick, but each row only reacts once setEditable(true) made it
		// clickable.
		sumTimeLayout.setOnClickListener(this);
		sumRepeatLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);

		// Ticking a box fills its row with default times; unticking only hides the row and keeps
		// the calendar values.
		setZjBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setRepeatVisible(isChecked);
			}
		});

		setEndBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setEndInfoVisible(isChecked);
			}
		});

		// Must run before bindWorkDetail or the pickers, which read these calendars.
		initCalendars();

		// Labels are copied by position, so index i in timeOptionLabels names timeOptions.get(i).
		timeOptions = getApp().getTimeOptions();
		timeOptionLabels = new String[timeOptions.size()];
		for (int i = 0; i < timeOptions.size(); i++) {
			PeriodSummary period = timeOptions.get(i);
			timeOptionLabels[i] = period.getName();
		}

		repeatOptions = getApp().getRepeatOptions();
		repeatOptionLabels = new String[repeatOptions.size()];
		for (int i = 0; i < repeatOptions.size(); i++) {
			PeriodSummary period = repeatOptions.get(i);
			repeatOptionLabels[i] = period.getName();
		}

		// Start and end rows stay inactive until edit mode is entered.
		endTimeLayout.setClickable(false);
		startTimeLayout.setClickable(false);
		deleteButton.setOnClickListener(this);
	}

	private void initCalendars() {
		startCalendar = Calendar.getInstance();
		startPickCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		sumCalendar = Calendar.getInstance();
		endPickCalendar = Calendar.getInstance();

		sumPickCalendar = Calendar.getInstance();
	}

	/**
	 * On first reveal sets a default end time and rounds the start time down; if the layout is
	 * already visible nothing is recomputed, so values the user picked survive.
	 */
	private void setEndInfoVisible(boolean isChecked) {
		if (isChecked) {
			if (endInfoLayout.getVisibility() != View.VISIBLE) {
				endInfoLayout.setVisibility(View.VISIBLE);

				Calendar c = Calendar.getInstance();
				int minute = c.get(Calendar.MINUTE);
				// Seconds and milliseconds are cleared before the offset so the result lands
				// exactly on a minute boundary.
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);

				long baseTime = c.getTimeInMillis();

				// Holds milliseconds despite its name: minutes to add, times 60 times 1000.
				int deltaMinutes;
				// End lands on the next full hour when minute is 0 to 30, else on half past the
				// next hour: 14:20 gives 40 minutes, so 15:00; 14:45 gives 45 minutes, so 15:30.
				if (minute <= 30) {
					deltaMinutes = (60 - minute) * 60 * 1000;
				} else {
					deltaMinutes = (90 - minute) * 60 * 1000;
				}

				endCalendar.setTimeInMillis(baseTime + deltaMinutes);

				setTimeText(dateFormat.format(endCalendar.getTime()),
						endTimeValue);

				minute = startCalendar.get(Calendar.MINUTE);
				// Integer division truncates to the ten-minute mark: 37 becomes 30, 9 becomes 0.
				minute = minute / 10 * 10;
				startCalendar.set(Calendar.MINUTE, minute);

				setTimeText(dateFormat.format(startCalendar.getTime()),
						startTimeValue);
			}
		} else {
			endInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * On first reveal moves sumCalendar forward to a ten-minute boundary and loads the app's
	 * default repeat option; hiding keeps the values.
	 */
	private void setRepeatVisible(boolean isChecked) {
		if (isChecked) {
			if (txInfoLayout.getVisibility() != View.VISIBLE) {
				txInfoLayout.setVisibility(View.VISIBLE);

				// 向后取整到10分钟
				long timemill = sumCalendar.getTimeInMillis() / 1000;
				// Works in whole seconds since the epoch; 600 seconds is ten minutes.
				long timeDiff = timemill % 600;
				// An exact boundary moves forward ten minutes, otherwise it floors and adds
				// twenty: 14:20:00 gives 14:30, 14:23:00 floors to 14:20 and gives 14:40.
				if (timeDiff == 0) {
					timemill += 600;
				} else {
					timemill = timemill - timeDiff + 1200;
				}
				timemill *= 1000;
				sumCalendar.setTimeInMillis(timemill);
				// Clearing fields after setTimeInMillis keeps the rounded value even though
				// division already dropped sub-second parts.
				sumCalendar.set(Calendar.SECOND, 0);
				sumCalendar.set(Calendar.MILLISECOND, 0);

				setTimeText(dateFormat.format(sumCalendar.getTime()),
						zjTimeValue);

				// The default index must be within repeatOptionLabels or the next lookup throws.
				repeatIndex = getApp().getDefaultRepeatIndex();
				String prText = repeatOptionLabels[repeatIndex];
				zjRepeatValue.setText(prText);
			}
		} else {
			txInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts token and task id to the get_task_detail action; WorkDetailTask parses the reply into
	 * a list of WorkDetail.
	 */
	private void loadWorkDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", workId);
		WorkDetailTask newInstance = new WorkDetailTask(this,
				REQUEST_GET_WORK_DETAIL,
				getServiceUrl("system_service.php?action=get_task_detail"),
				params);
		executeRequest(newInstance);
	}

	/**
	 * The popup is built once with the repeatIndex current at that moment; later opens reuse it
	 * and only reattach listeners.
	 */
	private void showRepeatPicker() {
		if (repeatPopup == null) {
			repeatPopup = new RepeatPopup(activity,
					repeatIndex, repeatOptionLabels);
		}
		repeatPopup.setTitle(R.string.tx_pl);
		repeatPopup.setOnSelectListener(repeatSelectListener);
		repeatPopup.setOnDismissListener(repeatDismissListener);
		repeatPopup.show();

		// Removing the arrow and applying the highlight colour marks the row as active;
		// repeatDismissListener restores both.
		zjRepeatValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		sumPlText.setTextColor(0xff49c3c8);
		zjRepeatValue.setTextColor(0xff49c3c8);
	}

	/**
	 * Stores the chosen index and shows its label; the index is into repeatOptionLabels.
	 */
	OnSelectListener repeatSelectListener = new OnSelectListener() {

		@Override
		public void onSelect(int index) {
			hasRepeatChanged = true;
			repeatIndex = index;
			zjRepeatValue.setText(repeatOptionLabels[index]);
		}
	};

	/**
	 * Puts back the arrow icon and the normal label and value colours once the repeat popup
	 * closes.
	 */
	PopupWindow.OnDismissListener repeatDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			TextView startTimeValue = zjRepeatValue;
			Drawable nextDrawable = getResources().getDrawable(
					R.drawable.time_next);

			if (startTimeValue != null) {
				startTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
						null, nextDrawable, null);
			}
			sumPlText.setTextColor(0xff464646);
			zjRepeatValue.setTextColor(0xff666666);
		}
	};

	/**
	 * Shows the formatted time, or the "no set time" text when DateUtils.formatTime yields an
	 * empty result, so an unparsable string shows that text instead of raw input.
	 */
	private void setTimeText(String dateString, TextView endTimeValue) {
		String dateText = DateUtils.formatTime(dateString);
		if (isNull(dateText)) {
			endTimeValue.setText(R.string.no_set_time);
		} else {
			endTimeValue.setText(dateText);
		}
	}

	/**
	 * Same fallback as setTimeText but formats a Calendar directly.
	 */
	private void setCalendarText(Calendar calendar, TextView timeValue) {
		String d = DateUtils.formatCalendar(calendar);
		if (isNull(d)) {
			timeValue.setText(R.string.no_set_time);
		} else {
			timeValue.setText(d);
		}
	}

	/**
	 * Copies the picked instant into sumCalendar rather than keeping the popup's object, so the
	 * field stays a separate instance.
	 */
	CalendarListener sumTimeListener = new CalendarListener() {

		@Override
		public void OnSelected(Calendar calendar) {
			hasStartChanged = true;
			sumCalendar.setTimeInMillis(calendar.getTimeInMillis());
			setTimeText(dateFormat.format(sumCalendar.getTime()), zjTimeValue);
		}
	};

	/**
	 * Restores arrows on both summary values, the reminder time and the repeat interval, and
	 * resets the summary colours.
	 */
	PopupWindow.OnDismissListener sumTimeDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			TextView timeValue = zjTimeValue;
			Drawable nextDrawable = getResources().getDrawable(
					R.drawable.time_next);

			if (timeValue != null) {
				timeValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
						nextDrawable, null);
			}
			timeValue = zjRepeatValue;
			if (timeValue != null) {
				timeValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
						nextDrawable, null);
			}
			sumTimeText.setTextColor(0xff464646);
			zjTimeValue.setTextColor(0xff666666);
		}
	};

	/**
	 * Picked start time replaces startCalendar's instant and updates the start row.
	 */
	CalendarListener startTimeListener = new CalendarListener() {

		@Override
		public void OnSelected(Calendar calendar) {
			hasStartChanged = true;
			startCalendar.setTimeInMillis(calendar.getTimeInMillis());
			setTimeText(dateFormat.format(startCalendar.getTime()),
					startTimeValue);
		}
	};

	/*
	 * 选择总结提醒时间
	 */
	private void showSumTimePicker(Calendar calendar) {
		// Only the first open builds the popup; the base calendar gets sumCalendar's hour and
		// minute with zero seconds so the day difference below is a whole number.
		if (sumTimePopup == null) {

			calendar.set(Calendar.HOUR_OF_DAY,
					sumCalendar.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, sumCalendar.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// Day offset of the current reminder from the base day: base today 09:00 and reminder
			// three days later at 09:00 gives 259200000 / 86400000 = 3; a reminder in the past
			// leaves 0.
			long currentTimeMill = calendar.getTimeInMillis();
			int initDay = 0;
			long sumTimeMill = sumCalendar.getTimeInMillis();
			if (currentTimeMill < sumTimeMill) {
				initDay = (int) ((sumTimeMill - currentTimeMill) / (1000 * 3600 * 24));
			}
			sumTimePopup = new CalendarPopup(activity, calendar,
					maxDays, initDay);
		}
		sumTimePopup.setTitle(R.string.zj_tx);
		sumTimePopup.setCalendarListener(sumTimeListener);
		sumTimePopup.setOnDismissListener(sumTimeDismissListener);
		sumTimePopup.show();
		sumTimeText.setTextColor(0xff49c3c8);
		zjTimeValue.setTextColor(0xff49c3c8);
		zjTimeValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
	}

	/*
	 * 选择开始时间
	 */
	private void showStartTimePicker(Calendar calendar) {
		// Same setup as the summary picker, using startCalendar to fix the popup's hour, minute
		// and first day.
		if (startTimePopup == null) {

			calendar.set(Calendar.HOUR_OF_DAY,
					startCalendar.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long currentTimeMill = calendar.getTimeInMillis();
			int initDay = 0;
			long startTimeMill = startCalendar.getTimeInMillis();
			if (currentTimeMill < startTimeMill) {
				initDay = (int) ((startTimeMill - currentTimeMill) / (1000 * 3600 * 24));
			}
			startTimePopup = new CalendarPopup(activity, calendar,
					maxDays, initDay);
		}
		startTimePopup.setTitle(R.string.starttime);
		startTimePopup.setCalendarListener(startTimeListener);
		startTimePopup.setOnDismissListener(startTimeDismissListener);
		startTimePopup.show();
		startTimeLabel.setTextColor(0xff49c3c8);
		startTimeValue.setTextColor(0xff49c3c8);
		startTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
	}

	/**
	 * Restores the arrow and normal colours on the start row after the popup closes.
	 */
	PopupWindow.OnDismissListener startTimeDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			TextView timeValue = startTimeValue;
			Drawable nextDrawable = getResources().getDrawable(
					R.drawable.time_next);

			if (timeValue != null) {
				timeValue.setCompoundDrawablesWithIntrinsicBounds(null,
						null, nextDrawable, null);
			}
			startTimeLabel.setTextColor(0xff464646);
			startTimeValue.setTextColor(0xff666666);
		}
	};

	/**
	 * Picked end time replaces endCalendar's instant and updates the end row.
	 */
	CalendarListener endTimeListener = new CalendarListener() {

		@Override
		public void OnSelected(Calendar calendar) {
			hasEndChanged = true;
			endCalendar.setTimeInMillis(calendar.getTimeInMillis());
			setTimeText(dateFormat.format(endCalendar.getTime()), endTimeValue);
		}
	};

	/*
	 * 选择结束时间
	 */
	private void showEndTimePicker(Calendar calendar) {
		// Same setup as the other pickers, using endCalendar for hour, minute and starting day
		// offset.
		if (endTimePopup == null) {

			calendar.set(Calendar.HOUR_OF_DAY,
					endCalendar.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, endCalendar.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long currentTimeMill = calendar.getTimeInMillis();
			int initDay = 0;
			long endTimeMill = endCalendar.getTimeInMillis();
			if (currentTimeMill < endTimeMill) {
				initDay = (int) ((endTimeMill - currentTimeMill) / (1000 * 3600 * 24));
			}
			endTimePopup = new CalendarPopup(activity, calendar,
					maxDays, initDay);
		}
		endTimePopup.setTitle(R.string.endtime);
		endTimePopup.setCalendarListener(endTimeListener);
		endTimePopup.setOnDismissListener(endTimeDismissListener);
		endTimePopup.show();
		endTimeLabel.setTextColor(0xff49c3c8);
		endTimeValue.setTextColor(0xff49c3c8);
		endTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
	}

	/**
	 * Restores the arrow and normal colours on the end row after the popup closes.
	 */
	PopupWindow.OnDismissListener endTimeDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			TextView startTimeValue = endTimeValue;
			Drawable nextDrawable = getResources().getDrawable(
					R.drawable.time_next);

			if (startTimeValue != null) {
				startTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
						null, nextDrawable, null);
			}
			endTimeLabel.setTextColor(0xff464646);
			endTimeValue.setTextColor(0xff666666);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first cc slot holds either a user tag, when there is no group, or nothing, in which
		// case a click opens the group page if the task has a group.
		case R.id.cc1_p_lay:
			Object tag = v.getTag();
			if (tag != null && tag instanceof UserInfo2) {
				UserInfo2 user = (UserInfo2) tag;
				openUserHome(user);
			} else {
				String groupId = workDetail.getGroupId();
				if (!isNull(groupId) && !"0".equals(groupId)) {
					openGroupHome();
				}
			}
			break;
		case R.id.cc2_p_lay:
			// Slots two and three are tagged with a user in bindWorkDetail whenever they stay
			// visible.
			openUserHome((UserInfo2) v.getTag());
			break;
		case R.id.cc3_p_lay:
			openUserHome((UserInfo2) v.getTag());
			break;
		case R.id.sumtime_lay: // 设置总结提醒时间
			showSumTimePicker(sumPickCalendar);
			break;
		case R.id.sumrepeat_lay: // 设置重复提醒间隔
			showRepeatPicker();
			break;
		case R.id.starttime_lay: // 设置开始时间
			showStartTimePicker(startPickCalendar);
			break;
		case R.id.endtime_lay: // 设置截止时间
			showEndTimePicker(endPickCalendar);
			break;
		case R.id.delworkbtn: // 删除工作
			deleteWork();
			break;
		default:
			break;
		}
	}

	/**
	 * Delegates the confirmation to the host, so the activity must be a WorkInfoFragmentActivity
	 * or the cast throws.
	 */
	private void deleteWork() {
		WorkInfoFragmentActivity context = (WorkInfoFragmentActivity) activity;
		context.showDeleteDialog();
	}

	/**
	 * Opens a user's home page; the extra keys here are the ones HomePageActivity receives from
	 * this screen.
	 */
	private void openUserHome(UserInfo2 user) {
		Intent intent = new Intent(mContext, HomePageActivity.class);
		intent.putExtra("useravatorstr", user.getAvatar());
		intent.putExtra("useravatar_large", user.getAvatarLarge());
		intent.putExtra("usernamestr", user.getName());
		intent.putExtra("useridstr", user.getId());
		intent.putExtra("usercode", user.getCode());
		startActivity(intent);
	}

	/**
	 * Same target and keys as openUserHome but filled from the task's executor fields.
	 */
	final void openExecutorHome() {
		Intent intent = new Intent(mContext, HomePageActivity.class);
		intent.putExtra("useravatorstr", workDetail.getAvatar());
		intent.putExtra("useravatar_large", workDetail.getAvatarLarge());
		intent.putExtra("usernamestr", workDetail.getUserName());
		intent.putExtra("useridstr", workDetail.getUserId());
		intent.putExtra("usercode", workDetail.getUserCode());
		startActivity(intent);
	}

	/**
	 * Opens the task's group page by id and name.
	 */
	private void openGroupHome() {
		Intent intent = new Intent(mContext, GroupHomePageActivity.class);
		intent.putExtra("groupidstr", workDetail.getGroupId());
		intent.putExtra("groupnamestr", workDetail.getGroupName());
		startActivity(intent);
	}

	/**
	 * Copies a loaded WorkDetail into the views and calendars; runs once per successful load and
	 * needs initData to have built repeatOptionLabels first.
	 */
	private void bindWorkDetail() {
		String execute = workDetail.getUserName();
		executeName.setText(execute);
		loadImage(workDetail.getAvatar(), R.drawable.headtest,
				executeAvatar);

		executeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openExecutorHome();
			}
		});

		// The checkbox rows start hidden; they reappear below when the task has no such setting,
		// or in setEditable.
		checkLayout.setVisibility(View.GONE);
		imgLine1.setVisibility(View.GONE);

		// 此任务设置了总结提醒
		String timemillString = workDetail.getSummaryState();
		// Summary state "0" means no reminder is set; any other value fills the reminder rows.
		if (!"0".equals(timemillString)) {

			// 总结提醒时间
			String txTimeString = workDetail.getSummaryNoticeTime();
			// A notice time starting with "0" is treated as unset; otherwise the parsed calendar
			// replaces sumCalendar.
			if (!txTimeString.startsWith("0")) {
				Calendar calendar = DateUtils.parseCalendar(txTimeString);
				sumCalendar = calendar;
				setTimeText(txTimeString, zjTimeValue);
			} else {
				zjTimeValue.setText(R.string.no_set_time);
			}

			// 重复提醒时间间隔
			String timeOption = workDetail.getSummaryPeriod();
			zjRepeatValue.setText(timeOption);
			// Finds the interval by exact label match; with no match repeatIndex keeps its
			// previous value.
			int index = 0;
			for (String option : repeatOptionLabels) {
				if (option.equals(timeOption)) {
					repeatIndex = index;
					break;
				}
				index++;
			}
		} else {
			// No reminder: show the checkbox row, hide the values and keep the box inert until
			// edit mode.
			checkLayout.setVisibility(View.VISIBLE);
			txInfoLayout.setVisibility(View.GONE);
			setZjBox.setClickable(false);
		}

		// 此任务设置了结束时间
		String endTimeMill = workDetail.getEndTime();
		// End time "0" means no period is set; otherwise the checkbox row is hidden and both times
		// are parsed into endCalendar and startCalendar.
		if ("0".equals(endTimeMill)) {
			endInfoLayout.setVisibility(View.GONE);
		} else {
			endCheckLayout.setVisibility(View.GONE);
			imgLine2.setVisibility(View.GONE);

			// 结束时间
			String endTimeString = workDetail.getEndTime();
			Calendar endCal = DateUtils.parseCalendar(endTimeString);
			endCalendar = endCal;

			setTimeText(endTimeString, endTimeValue);

			// 开始时间
			String startTimeString = workDetail.getStartTime();
			Calendar startCal = DateUtils.parseCalendar(startTimeString);
			startCalendar = startCal;
			setTimeText(startTimeString, startTimeValue);
		}

		boolean hasGroup = false;
		// 团队信息
		String groupid = workDetail.getGroupId();
		// A group id that is empty or "0" means no group; a real group takes the first cc slot.
		if (!isNull(groupid) && !"0".equals(groupid)) {
			hasGroup = true;
			ccName1.setText(workDetail.getGroupName());
			loadImage(workDetail.getGroupAvatar(),
					R.drawable.team_image, ccAvatar1);
		}

		// Up to three cc entries are shown: with a group, users fill slots two and three; without
		// one, slots one to three. Extra users are not displayed.
		ArrayList<UserInfo2> ccxms = workDetail.getCcUsers();
		int userSize = 0;
		if (ccxms != null && ccxms.size() > 0) {
			userSize = ccxms.size();

			if (hasGroup) {
				if (userSize >= 1) {
					UserInfo2 user = ccxms.get(0);
					ccName2.setText(user.getName());
					loadImage(user.getAvatar(),
							R.drawable.headtest, ccAvatar2);
					secondCcLayout.setTag(user);
				} else {
					secondCcLayout.setVisibility(View.GONE);
					thirdCcLayout.setVisibility(View.GONE);
				}

				if (userSize >= 2) {
					UserInfo2 user = ccxms.get(1);
					thirdCcName.setText(user.getName());
					loadImage(user.getAvatar(),
							R.drawable.headtest, ccAvatar3);
					thirdCcLayout.setTag(user);
				} else {
					thirdCcLayout.setVisibility(View.GONE);
				}
			} else {
				if (userSize >= 1) {
					UserInfo2 user = ccxms.get(0);
					ccName1.setText(user.getName());
					loadImage(user.getAvatar(),
							R.drawable.headtest, ccAvatar1);
					firstCcLayout.setTag(user);
				}

				if (userSize >= 2) {
					UserInfo2 user = ccxms.get(1);
					ccName2.setText(user.getName());
					loadImage(user.getAvatar(),
							R.drawable.headtest, ccAvatar2);
					secondCcLayout.setTag(user);
				} else {
					secondCcLayout.setVisibility(View.GONE);
					thirdCcLayout.setVisibility(View.GONE);
				}

				if (userSize >= 3) {
					UserInfo2 user = ccxms.get(2);
					thirdCcName.setText(user.getName());
					loadImage(user.getAvatar(),
							R.drawable.headtest, ccAvatar3);
					thirdCcLayout.setTag(user);
				} else {
					thirdCcLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (hasGroup) {
				secondCcLayout.setVisibility(View.GONE);
				thirdCcLayout.setVisibility(View.GONE);
			} else {
				ccContainer.setVisibility(View.GONE);
			}
		}
		// Listeners are set on all three slots, but hidden slots never receive clicks.
		firstCcLayout.setOnClickListener(this);
		secondCcLayout.setOnClickListener(this);
		thirdCcLayout.setOnClickListener(this);

		// Hides the whole cc area when there is neither a group nor any cc user.
		if (userSize == 0 && !hasGroup) {
			ccContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * For a load, binds the first parsed object and hands it to the host; for a save, notifies,
	 * toasts and leaves edit mode.
	 */
	@Override
	public void onRequestSuccess(HttpRequest task, ApiResponse response) {
		switch (task.getId()) {
		case REQUEST_GET_WORK_DETAIL:
			// Takes the first element, so an empty list from the server would throw here.
			workDetail = (WorkDetail) ((ListResponse) response).getObjects().get(0);
			bindWorkDetail();

			try {
				// The host must implement WorkDetailCallback; the cast failure is rethrown with
				// the host's name in the message.
				callback = (WorkDetailCallback) activity;
				callback.onGetWorkDetail(workDetail);
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnGetWorkDetail");
			}
			break;
		case REQUEST_CHANGE_WORK_DETAIL:

			// Only a change to the current user's own task notifies the app.
			if (workDetail.getUserId().equals(getUser().getId())) {

				getApp().notifyWorkChanged();
			}

			ToastUtil.showToast(mContext, "保存成功!");

			// The saved values are read back from the request's own parameters rather than from
			// the response body.
			HashMap<String, String> params = task.getParams();
			String startTimeLabel = params.get("summary_notice_time");
			String zjTimeLabel = params.get("period_summary_val");
			String endTimeLabel = params.get("end_time");

			// Uses the callback stored during the detail load, so a save result needs that load to
			// have succeeded first.
			callback.onWorkDetailSaved(startTimeLabel, zjTimeLabel, endTimeLabel);
			setEditable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the whole screen between view and edit states; each branch sets visibility,
	 * clickability and arrow icons for both the reminder and end sections.
	 */
	public void setEditable(boolean editable) {
		if (timeNextDrawable == null) {
			timeNextDrawable = activity.getResources().getDrawable(
					R.drawable.time_next);
		}
		getUser().getId();
		
		// Entering edit mode shows both checkboxes, ticks any whose section is already visible,
		// and shows arrows on every time value.
		if (editable) {
			
			setZjText.setVisibility(View.GONE);
			setZjBox.setVisibility(View.VISIBLE);
			checkLayout.setVisibility(View.VISIBLE);
			imgLine1.setVisibility(View.VISIBLE);
			if (txInfoLayout.getVisibility() == View.VISIBLE) {
				setZjBox.setChecked(true);
			}
			setZjBox.setClickable(true);
			zjTimeValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
					timeNextDrawable, null);
			zjRepeatValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
					timeNextDrawable, null);
			sumTimeLayout.setClickable(true);
			sumRepeatLayout.setClickable(true);

			setEndText.setVisibility(View.GONE);
			setEndBox.setVisibility(View.VISIBLE);
			endCheckLayout.setVisibility(View.VISIBLE);
			imgLine2.setVisibility(View.VISIBLE);
			if (endInfoLayout.getVisibility() == View.VISIBLE) {
				setEndBox.setChecked(true);
			}
			setEndBox.setClickable(true);
			startTimeLayout.setClickable(true);
			endTimeLayout.setClickable(true);
			startTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
					null, timeNextDrawable, null);
			endTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
					null, timeNextDrawable, null);
			
			// Delete is offered only when the cc area is hidden, that is when the task has no
			// group and no cc users.
			if(ccContainer.getVisibility() == View.GONE){
				deleteButton.setVisibility(View.VISIBLE);
			}
		} else {
			
			// Leaving edit mode hides a ticked checkbox row entirely; an unticked one shows plain
			// text in place of the box.
			if(setZjBox.isChecked()){
				checkLayout.setVisibility(View.GONE);
				imgLine1.setVisibility(View.GONE);
			}else{
				setZjText.setVisibility(View.VISIBLE);
				setZjBox.setVisibility(View.GONE);
			}
			setZjBox.setClickable(false);
			zjTimeValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			zjRepeatValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
			sumTimeLayout.setClickable(false);
			sumRepeatLayout.setClickable(false);
			
			// Same rule for the end section, keyed on the end checkbox.
			if(setEndBox.isChecked()){
				endCheckLayout.setVisibility(View.GONE);
				imgLine2.setVisibility(View.GONE);
			}else{
				setEndText.setVisibility(View.VISIBLE);
				setEndBox.setVisibility(View.GONE);
			}
			
			setEndBox.setClickable(false);

			endTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
			endTimeLayout.setClickable(false);
			startTimeLayout.setClickable(false);
			startTimeValue.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
			deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRequestFailed(HttpRequest task) {
		switch (task.getId()) {
		case REQUEST_CHANGE_WORK_DETAIL:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(HttpRequest task, ApiResponse response) {
		// Both request types show the server's message as a toast.
		switch (task.getId()) {
		case REQUEST_GET_WORK_DETAIL:
			ToastUtil.showToast(mContext, response.getMessage());
			break;
		case REQUEST_CHANGE_WORK_DETAIL:
			ToastUtil.showToast(mContext, response.getMessage());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestRetry(HttpRequest task) {
		switch (task.getId()) {
		case REQUEST_CHANGE_WORK_DETAIL:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	/** Implemented by the activity hosting this fragment. */
	interface WorkDetailCallback {
		/**
		 * Called once the task has been loaded and bound into the views.
		 */
		void onGetWorkDetail(WorkDetail workDetail);

		/** The edited times were saved: reminder time, reminder interval value, end time. */
		void onWorkDetailSaved(String summaryNoticeTime, String periodSummaryVal, String endTime);
	}

	/**
	 * Request that turns the get_task_detail reply into a ListResponse of WorkDetail items.
	 */
	static class WorkDetailTask extends HttpRequest {
		WorkDetailTask(WorkDetailFragment f, int id, String url, HashMap<String, String> params) {
			super(id, url, params);
		}

		@Override
		public Object parse(JSONObject json) throws DataParseException {
			// Each JSON item in the list is built into a WorkDetail.
			return new ListResponse<WorkDetail>(json) {
				@Override
				public WorkDetail parse(JSONObject item) throws DataParseException {
					return new WorkDetail(item);
				}
			};
		}
	}
}
