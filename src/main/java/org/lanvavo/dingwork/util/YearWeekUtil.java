package org.lanvavo.dingwork.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Weeks running Monday to Sunday. Week index i of a year starts on the Monday of the week holding
 * 1 January, plus i weeks.
 */
public class YearWeekUtil {

	private static Calendar mondayCalendar() {
		Calendar c = new GregorianCalendar();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(7);
		return c;
	}

	/** The week number of the date, weeks counted from the first full Monday-to-Sunday week. */
	public static int getWeekOfYear(Date date) {
		Calendar c = mondayCalendar();
		c.setTime(date);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	public static int getMaxWeekNumOfYear(int year) {
		Calendar c = new GregorianCalendar();
		c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
		return getWeekOfYear(c.getTime());
	}

	public static Date getFirstDayOfWeek(int year, int week) {
		Calendar c = new GregorianCalendar();
		c.set(year, Calendar.JANUARY, 1);
		c.add(Calendar.DATE, week * 7);
		return getFirstDayOfWeek(c.getTime());
	}

	public static Date getLastDayOfWeek(int year, int week) {
		Calendar c = new GregorianCalendar();
		c.set(year, Calendar.JANUARY, 1);
		c.add(Calendar.DATE, week * 7);
		return getLastDayOfWeek(c.getTime());
	}

	/** Monday of the date's week, at the date's time of day. */
	public static Date getFirstDayOfWeek(Date date) {
		Calendar c = mondayCalendar();
		c.setTime(date);
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		return c.getTime();
	}

	/** Sunday of the date's week, at the date's time of day. */
	public static Date getLastDayOfWeek(Date date) {
		Calendar c = mondayCalendar();
		c.setTime(date);
		c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6 > 7 ? Calendar.SUNDAY : c.getFirstDayOfWeek() + 6);
		return c.getTime();
	}

	/** Monday of this week. */
	public static Date getFirstDayOfWeek() {
		return getFirstDayOfWeek(new Date());
	}

	/** Sunday of this week. */
	public static Date getLastDayOfWeek() {
		return getLastDayOfWeek(new Date());
	}
}
