package org.lanvavo.dingwork.view;

import android.content.Context;
import android.widget.PopupWindow;

import java.util.Calendar;

/**
 * Picks a day (one of days from the given calendar's day on) and a time of day, with the
 * DayTimePopupMenu wheels, and reports the result as a Calendar.
 */
public class CalendarPopup {
	private final DayTimePopupMenu menu;
	private final Calendar start;
	private CalendarListener calendarListener;

	/**
	 * @param calendar first day offered, and the initial hour and minute
	 * @param days     how many days are offered
	 * @param initDay  the day selected at first, as an offset from calendar
	 */
	public CalendarPopup(Context context, Calendar calendar, int days, int initDay) {
		start = (Calendar) calendar.clone();
		menu = new DayTimePopupMenu(context, calendar, days, initDay);
		menu.setcompltelisener(new DayTimePopupMenu.OnCompleteListener() {
			@Override
			public boolean onComplete(int dayindex, int houindex, int minindex) {
				if (calendarListener != null) {
					Calendar picked = (Calendar) start.clone();
					picked.add(Calendar.DAY_OF_MONTH, dayindex);
					picked.set(Calendar.HOUR_OF_DAY, houindex);
					picked.set(Calendar.MINUTE, minindex);
					picked.set(Calendar.SECOND, 0);
					picked.set(Calendar.MILLISECOND, 0);
					calendarListener.OnSelected(picked);
				}
				return true;
			}
		});
	}

	public void setTitle(int resid) {
		menu.settitle(resid);
	}

	public void setCalendarListener(CalendarListener listener) {
		calendarListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		menu.setondismisslisener(listener);
	}

	public void show() {
		menu.show();
	}
}
