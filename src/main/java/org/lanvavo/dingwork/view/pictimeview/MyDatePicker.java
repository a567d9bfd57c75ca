/*
 * Stores the selected year, month and day as integers and shows them on two or three wheels whose
 * lists depend on the range and on the earlier choices. Turning the year wheel refills months and
 * then days, and turning the month wheel refills days. Each refill resets the later value to its
 * first allowed one or clamps it into range. After each turn, an optional wheel listener receives
 * the new index and text, and confirm passes the selection to whichever picked-listener subtype is
 * registered.
 */
package org.lanvavo.dingwork.view.pictimeview;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks a date within a range: year, month and day (mode 0, the default) or year and month
 * (mode 1). Months and days are reported as two digits ("03").
 */
public class MyDatePicker extends WheelPicker {
	public static final int YEAR_MONTH_DAY = 0;
	public static final int YEAR_MONTH = 1;

	/**
	 * This is chosen at construction. In YEAR_MONTH mode no day wheel is created and dayView stays
	 * null, which every day step checks.
	 */
	private final int mode;
	private int startYear, startMonth = 1, startDay = 1;
	private int endYear, endMonth = 12, endDay = 31;
	private int selectedYear, selectedMonth, selectedDay;
	private WheelView yearView, monthView, dayView;
	/**
	 * These lists are reused: each refill clears and refills the same object before handing it to
	 * the wheel.
	 */
	private final List<String> years = new ArrayList<String>();
	private final List<String> months = new ArrayList<String>();
	private final List<String> days = new ArrayList<String>();
	private OnDatePickListener onDatePickListener;
	private OnWheelListener onWheelListener;

	public MyDatePicker(Activity activity) {
		this(activity, YEAR_MONTH_DAY);
	}

	public MyDatePicker(Activity activity, int mode) {
		super(activity);
		this.mode = mode;
		Calendar now = Calendar.getInstance();
		startYear = now.get(Calendar.YEAR) - 10;
		endYear = now.get(Calendar.YEAR) + 10;
		selectedYear = now.get(Calendar.YEAR);
		// Calendar months count from 0.
		selectedMonth = now.get(Calendar.MONTH) + 1;
		selectedDay = now.get(Calendar.DAY_OF_MONTH);
	}

	public void setRangeStart(int year, int month, int day) {
		startYear = year;
		startMonth = month;
		startDay = day;
	}

	public void setRangeEnd(int year, int month, int day) {
		endYear = year;
		endMonth = month;
		endDay = day;
	}

	public void setSelectedItem(int year, int month, int day) {
		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;
	}

	/**
	 * Leaves the stored day untouched.
	 */
	public void setSelectedItem(int year, int month) {
		selectedYear = year;
		selectedMonth = month;
	}

	public void setOnDatePickListener(OnDatePickListener listener) {
		onDatePickListener = listener;
	}

	public void setOnWheelListener(OnWheelListener listener) {
		onWheelListener = listener;
	}

	public String getSelectedYear() {
		return String.valueOf(selectedYear);
	}

	public String getSelectedMonth() {
		return two(selectedMonth);
	}

	public String getSelectedDay() {
		return two(selectedDay);
	}

	private int firstMonth() {
		return selectedYear == startYear ? startMonth : 1;
	}

	private int lastMonth() {
		return selectedYear == endYear ? endMonth : 12;
	}

	private int firstDay() {
		return selectedYear == startYear && selectedMonth == startMonth ? startDay : 1;
	}

	/**
	 * Setting day 1 on the cleared calendar makes getActualMaximum return that month's length, for
	 * example 28 for February 2023; on the end month, the end day caps it.
	 */
	private int lastDay() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(selectedYear, selectedMonth - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		return selectedYear == endYear && selectedMonth == endMonth ? Math.min(endDay, max) : max;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/** Rebuilds the month wheel for the selected year; the month is kept in range (or reset). */
	private void fillMonths(boolean reset) {
		// Example: the range starts 2020-06-10 and ends later, year 2020 is selected, and month 3
		// is kept with reset off. firstMonth is 6, so the month becomes 6 and the wheel shows 06
		// to 12 at index 0.
		selectedMonth = reset ? firstMonth() : clamp(selectedMonth, firstMonth(), lastMonth());
		months.clear();
		for (int m = firstMonth(); m <= lastMonth(); m++) {
			months.add(two(m));
		}
		monthView.setItems(months, selectedMonth - firstMonth());
		// Days depend on the month just set, so they are refilled after it.
		if (dayView != null) {
			fillDays(reset);
		}
	}

	private void fillDays(boolean reset) {
		selectedDay = reset ? firstDay() : clamp(selectedDay, firstDay(), lastDay());
		days.clear();
		for (int d = firstDay(); d <= lastDay(); d++) {
			days.add(two(d));
		}
		dayView.setItems(days, selectedDay - firstDay());
	}

	@Override
	protected View createMainContent() {
		LinearLayout row = newRow();
		yearView = addWheel(row, "年");
		monthView = addWheel(row, "月");
		if (mode == YEAR_MONTH_DAY) {
			dayView = addWheel(row, "日");
		}
		// A stored year outside the range is pulled inside it before the wheels are filled.
		selectedYear = clamp(selectedYear, startYear, endYear);
		years.clear();
		for (int y = startYear; y <= endYear; y++) {
			years.add(String.valueOf(y));
		}
		yearView.setItems(years, selectedYear - startYear);
		fillMonths(false);
		yearView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				selectedYear = startYear + index;
				fillMonths(resetWhileWheel);
				if (onWheelListener != null) {
					// This is called after the later wheels are refilled, so the listener sees the
					// updated selection.
					onWheelListener.onYearWheeled(index, getSelectedYear());
				}
			}
		});
		monthView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				selectedMonth = firstMonth() + index;
				if (dayView != null) {
					fillDays(resetWhileWheel);
				}
				if (onWheelListener != null) {
					onWheelListener.onMonthWheeled(index, getSelectedMonth());
				}
			}
		});
		if (dayView != null) {
			dayView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
				@Override
				public void onSelected(int index) {
					selectedDay = firstDay() + index;
					if (onWheelListener != null) {
						onWheelListener.onDayWheeled(index, getSelectedDay());
					}
				}
			});
		}
		return row;
	}

	@Override
	protected void onConfirmClick() {
		// The three-value subtype is checked first, and in YEAR_MONTH mode it still receives the
		// stored day. A listener of neither subtype gets no call.
		if (onDatePickListener instanceof OnYearMonthDayPickListener) {
			((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(getSelectedYear(), getSelectedMonth(),
					getSelectedDay());
		} else if (onDatePickListener instanceof OnYearMonthPickListener) {
			((OnYearMonthPickListener) onDatePickListener).onDatePicked(getSelectedYear(), getSelectedMonth());
		}
	}

	public interface OnDatePickListener {
	}

	public interface OnYearMonthDayPickListener extends OnDatePickListener {
		void onDatePicked(String year, String month, String day);
	}

	public interface OnYearMonthPickListener extends OnDatePickListener {
		void onDatePicked(String year, String month);
	}

	public interface OnWheelListener {
		void onYearWheeled(int index, String year);

		void onMonthWheeled(int index, String month);

		void onDayWheeled(int index, String day);
	}
}
