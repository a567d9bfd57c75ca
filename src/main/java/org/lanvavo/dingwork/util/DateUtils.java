package org.lanvavo.dingwork.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the work (task) screens. The server writes times as "yyyy-MM-dd HH:mm:ss"; a time
 * starting with "0" (0000-00-00 ...) means none is set.
 */
public class DateUtils {
	private static final String DAY = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String SHOW = "yyyy-MM-dd HH:mm";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Today as yyyy-MM-dd. */
	public static String getCurrentDate() {
		return format(DAY, new Date());
	}

	public static String getDateString(Calendar c) {
		return format(DAY, c.getTime());
	}

	public static String formatDate(Calendar c) {
		return format(DAY, c.getTime());
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getTimeString(Calendar c) {
		return format(TIME, c.getTime());
	}

	/** The time as shown on screen: yyyy-MM-dd HH:mm. */
	public static String getShowTime(Calendar c) {
		return format(SHOW, c.getTime());
	}

	/** As getShowTime; "" for no calendar. */
	public static String formatCalendar(Calendar c) {
		return c == null ? "" : getShowTime(c);
	}

	/** A server time as shown on screen; "" when empty or unset. */
	public static String formatTime(String time) {
		Calendar c = parseCalendar(time);
		return c == null ? "" : getShowTime(c);
	}

	/** A server time (yyyy-MM-dd HH:mm:ss, or without seconds); null when empty, unset or unreadable. */
	public static Calendar parseCalendar(String time) {
		if (time == null || time.length() == 0 || time.startsWith("0")) {
			return null;
		}
		Date date = parse(TIME, time);
		if (date == null) {
			date = parse(SHOW, time);
		}
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/** yyyy-MM-dd to the start of that day; null when unreadable. */
	public static Calendar parseDate(String day) {
		Date date = parseDay(day);
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/** yyyy-MM-dd to a Date; null when unreadable. */
	public static Date parseDay(String day) {
		return parse(DAY, day);
	}

	private static Date parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** True when both texts have the same first length characters (e.g. 10: the same day). */
	public static boolean isSamePrefix(String a, String b, int length) {
		if (a == null || b == null || a.length() < length || b.length() < length) {
			return false;
		}
		return a.substring(0, length).equals(b.substring(0, length));
	}

	public static boolean compareDate(String a, String b, int length) {
		return isSamePrefix(a, b, length);
	}

	/** Clears the seconds and milliseconds. */
	public static void initCalendar(Calendar c) {
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}
