/*
 * Keeps the selected year, month, day, hour and minute as integers and shows them on five wheels.
 * Each wheel lists only the values still allowed by the range and by the wheels before it. Turning
 * a wheel stores its value and calls fillFrom, which rebuilds every later wheel in order, either
 * resetting each to its first allowed value or clamping it into the new range. The range setters
 * and setSelectedItem only store numbers; the wheels show them once createMainContent fills them.
 */
package org.lanvavo.dingwork.view.pictimeview;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks a date and a time of day (year, month, day, hour, minute) between a first and a last
 * moment: the date range with the start time on its first day and the end time on its last.
 * All parts except the year are reported as two digits.
 */
public class DateTimePicker extends WheelPicker {
	/**
	 * Month and day bounds are 1-based; by default the range covers whole years and whole days,
	 * from 00:00 to 23:59.
	 */
	private int startYear, startMonth = 1, startDay = 1, startHour = 0, startMinute = 0;
	private int endYear, endMonth = 12, endDay = 31, endHour = 23, endMinute = 59;
	private int year, month, day, hour, minute;
	private WheelView yearView, monthView, dayView, hourView, minuteView;
	private OnDateTimePickListener onDateTimePickListener;

	/** mode: the parts shown; the app uses 3, date and time. */
	public DateTimePicker(Activity activity, int mode) {
		super(activity);
		Calendar now = Calendar.getInstance();
		startYear = now.get(Calendar.YEAR) - 10;
		endYear = now.get(Calendar.YEAR) + 10;
		year = now.get(Calendar.YEAR);
		// Calendar months count from 0, so 1 is added.
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
	}

	public void setDateRangeStart(int year, int month, int day) {
		startYear = year;
		startMonth = month;
		startDay = day;
	}

	public void setDateRangeEnd(int year, int month, int day) {
		endYear = year;
		endMonth = month;
		endDay = day;
	}

	public void setTimeRangeStart(int hour, int minute) {
		startHour = hour;
		startMinute = minute;
	}

	public void setTimeRangeEnd(int hour, int minute) {
		endHour = hour;
		endMinute = minute;
	}

	public void setSelectedItem(int year, int month, int day, int hour, int minute) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	public void setOnDateTimePickListener(OnDateTimePickListener listener) {
		onDateTimePickListener = listener;
	}

	/**
	 * The start time limits hours and minutes only on the range's first day, and the end time only
	 * on its last.
	 */
	private boolean onFirstDay() {
		return year == startYear && month == startMonth && day == startDay;
	}

	private boolean onLastDay() {
		return year == endYear && month == endMonth && day == endDay;
	}

	private int firstMonth() {
		return year == startYear ? startMonth : 1;
	}

	private int lastMonth() {
		return year == endYear ? endMonth : 12;
	}

	private int firstDay() {
		return year == startYear && month == startMonth ? startDay : 1;
	}

	/**
	 * Clearing the calendar and setting day 1 gives the real length of the selected month, for
	 * example 29 for February 2024. On the end month the end day caps it, so an end day of 31 in a
	 * 30-day month gives 30.
	 */
	private int lastDay() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		return year == endYear && month == endMonth ? Math.min(endDay, max) : max;
	}

	private int firstHour() {
		return onFirstDay() ? startHour : 0;
	}

	private int lastHour() {
		return onLastDay() ? endHour : 23;
	}

	private int firstMinute() {
		return onFirstDay() && hour == startHour ? startMinute : 0;
	}

	private int lastMinute() {
		return onLastDay() && hour == endHour ? endMinute : 59;
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Builds an inclusive list from `from` to `to`; it is empty when `from` is greater than `to`.
	 */
	private static List<String> numbers(int from, int to, boolean twoDigits) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(twoDigits ? two(i) : String.valueOf(i));
		}
		return list;
	}

	/** Refills the wheels after the one at level (0 year ... 4 minute) changed. */
	private void fillFrom(int level, boolean reset) {
		// Order matters, because each bound depends on the fields set by earlier steps. Example:
		// the range starts 2024-03-15 09:30, ends in a later year, and 2024 is selected. Months
		// run 03 to 12; with month 3, days run from 15; with day 15, hours run 09 to 23; with hour
		// 9, minutes run 30 to 59. Each wheel index is the value minus its first allowed value.
		if (level <= 0) {
			month = reset ? firstMonth() : clamp(month, firstMonth(), lastMonth());
			monthView.setItems(numbers(firstMonth(), lastMonth(), true), month - firstMonth());
		}
		if (level <= 1) {
			day = reset ? firstDay() : clamp(day, firstDay(), lastDay());
			dayView.setItems(numbers(firstDay(), lastDay(), true), day - firstDay());
		}
		if (level <= 2) {
			hour = reset ? firstHour() : clamp(hour, firstHour(), lastHour());
			hourView.setItems(numbers(firstHour(), lastHour(), true), hour - firstHour());
		}
		if (level <= 3) {
			minute = reset ? firstMinute() : clamp(minute, firstMinute(), lastMinute());
			minuteView.setItems(numbers(firstMinute(), lastMinute(), true), minute - firstMinute());
		}
	}

	@Override
	protected View createMainContent() {
		LinearLayout row = newRow();
		yearView = addWheel(row, "年");
		monthView = addWheel(row, "月");
		dayView = addWheel(row, "日");
		hourView = addWheel(row, "时");
		minuteView = addWheel(row, "分");
		// The year is clamped first because the month wheel's bounds are computed from it.
		year = clamp(year, startYear, endYear);
		yearView.setItems(numbers(startYear, endYear, false), year - startYear);
		fillFrom(0, false);
		yearView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				// Each wheel lists consecutive values starting from its first allowed one, so the
				// index plus that first value gives the value back.
				year = startYear + index;
				fillFrom(0, resetWhileWheel);
			}
		});
		monthView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				month = firstMonth() + index;
				fillFrom(1, resetWhileWheel);
			}
		});
		dayView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				day = firstDay() + index;
				fillFrom(2, resetWhileWheel);
			}
		});
		hourView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				hour = firstHour() + index;
				fillFrom(3, resetWhileWheel);
			}
		});
		minuteView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int index) {
				// The minute wheel is last, so nothing else needs refilling.
				minute = firstMinute() + index;
			}
		});
		return row;
	}

	@Override
	protected void onConfirmClick() {
		// Only a listener of the five-value subtype is called; a bare OnDateTimePickListener
		// receives nothing.
		if (onDateTimePickListener instanceof OnYearMonthDayTimePickListener) {
			((OnYearMonthDayTimePickListener) onDateTimePickListener).onDateTimePicked(String.valueOf(year),
					two(month), two(day), two(hour), two(minute));
		}
	}

	public interface OnDateTimePickListener {
	}

	public interface OnYearMonthDayTimePickListener extends OnDateTimePickListener {
		void onDateTimePicked(String year, String month, String day, String hour, String minute);
	}
}
