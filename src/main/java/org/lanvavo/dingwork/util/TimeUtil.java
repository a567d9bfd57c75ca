/*
 * Converts Date objects and millisecond timestamps into display strings, mostly relative Chinese
 * labels such as 今天, 昨天 or N天前 followed by a clock time, and turns second or millisecond spans
 * into duration text. Each method builds its own SimpleDateFormat in the default time zone and
 * locale, then picks a label by comparing prefixes of the formatted text with strings from
 * BaseUtil and CalendarUtil. dealDateFormat and stringToLong work the other way, turning text into
 * a date string or a timestamp.
 */
package org.lanvavo.dingwork.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lanvavo.dingwork.rongIM.utils.DateUtils;

public class TimeUtil {
	/**
	 * Twelve 31-day months in milliseconds, which is 372 days.
	 */
	private static final long year = 32140800000L;
	/**
	 * 31 days in milliseconds.
	 */
	private static final long month = 2678400000L;
	private static final long day = 86400000L;
	private static final long hour = 3600000L;
	private static final long minute = 60000L;

	/**
	 * The checks use strict greater-than, so exactly 24 hours ago reads 24小时前 and 90 minutes ago
	 * reads 1小时前; a future date makes diff negative and yields 刚刚.
	 */
	public static String getTimeFormatText(Date date) {
		if (date == null) {
			return null;
		}
		long diff = new Date().getTime() - date.getTime();
		long r = 0;
		if (diff > day) {
			r = (diff / day);
			return r + "天前";
		}
		if (diff > hour) {
			r = (diff / hour);
			return r + "小时前";
		}
		if (diff > minute) {
			r = (diff / minute);
			return r + "分钟前";
		}
		return "刚刚";
	}

	/**
	 * 根据日期转化为不同的时间显示格式 (一般用于公司动态/ding动/我的日报/单条任务等显示)
	 * 规则:今天:显示“今天”和时间; 昨天:显示“昨天”和时间; 一周内:显示几天前和时间; 同年:显示日期(月-日 时:分); 跨年:显示年月日(年-月-日);
	 *
	 * @param date
	 * @return
	 */
	public static String getTimeFormatText2(Date date) {
		if (date == null) {
			return null;
		}
		// 当前时间
		Date nowDate = new Date(System.currentTimeMillis());

		// 时间格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 当前时间
		String nowTime = sdf.format(nowDate);

		// 传进来的时间
		String olderTime = sdf.format(date);

		// 判断是否为今天
		if (BaseUtil.equal_str(nowTime, olderTime, 10)) {
			// Characters 11 to 15 of the yyyy-MM-dd HH:mm:ss text are the HH:mm part.
			return "今天 " + olderTime.substring(11, 16);
		}

		// 判断是否为昨天
		Date yesterdayTime = new Date(System.currentTimeMillis() - day);
		String yesterdayStr = sdf.format(yesterdayTime);
		if (BaseUtil.equal_str(yesterdayStr, olderTime, 10)) {
			return "昨天 " + olderTime.substring(11, 16);
		}

		// 获取两个时间的天数差
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar cal2 = Calendar.getInstance();
		// Giving the date's day the current clock time makes the difference a whole number of
		// days. For a date three days back at 23:00 checked at 08:00, cal becomes that day at
		// 08:00, between_days is 3, and the result is 3天前 23:00.
		cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal2.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal2.get(Calendar.MILLISECOND));
		long between_days = (cal2.getTimeInMillis() - cal.getTimeInMillis())
				/ day;

		// Zero or negative values (a future date) and values of seven days or more fall through to
		// the absolute formats.
		if (between_days < 7 && between_days > 0) {
			return between_days + "天前 " + olderTime.substring(11, 16);
		} else {
			// 判断是否为同年
			if (BaseUtil.equal_str(nowTime, olderTime, 4)) {
				// Characters 5 and 6 hold the month; a leading zero is dropped by starting one
				// character later, giving M-dd HH:mm instead of MM-dd HH:mm.
				String first = olderTime.substring(5, 7);
				if (first.startsWith("0")) {
					return olderTime.substring(6, 16);
				} else {
					return olderTime.substring(5, 16);
				}
			} else {
				String first = olderTime.substring(5, 7);
				if (first.startsWith("0")) {
					// In another year only the date is shown, and joining yyyy- with characters 6
					// to 9 drops a leading zero from the month.
					return olderTime.substring(0, 5)
							+ olderTime.substring(6, 10);
				} else {
					return olderTime.substring(0, 10);
				}
			}

		}

	}

	/**
	 * 毫秒数转化为string yyyy-MM-dd HH:mm
	 *
	 * @param time
	 * @return
	 */
	public static String TransLongTimeAndDate(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * 毫秒数转化为string yyyy.MM.dd HH:mm
	 *
	 * @param time
	 * @return
	 */
	public static String TransLongTimeAndDate1(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String format2 = format.format(date);
		// substring(11) of the yyyy.MM.dd HH:mm text is the HH:mm part, so a match on
		// CalendarUtil.getCurrentDay1 gives 今天 HH:mm.
		if (format2.startsWith(CalendarUtil.getCurrentDay1())) {
			format2 = "今天" + " " + format2.substring(11);
			return format2;
		} else {
			return format2;
		}
	}

	/**
	 * 毫秒数转化为string yyyy.MM.dd HH:mm
	 *
	 * @param time
	 * @return
	 */
	public static String TransLongTimeAndDateToMin(long time) {
		// Same steps and output as TransLongTimeAndDate1.
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String format2 = format.format(date);
		if (format2.startsWith(CalendarUtil.getCurrentDay1())) {
			format2 = "今天" + " " + format2.substring(11);
			return format2;
		} else {
			return format2;
		}
	}

	/**
	 * 毫秒数转化为string MM.dd HH:mm
	 *
	 * @param time
	 * @return
	 */
	public static String TransLongTimeToMin(long time) {
		try {
			Date date = new Date(time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			String format2 = format.format(date);
			// Within the current year, prefixes from CalendarUtil pick 今天, 明天 or 昨天 followed by
			// HH:mm, and anything else becomes MM.dd HH:mm; other years give only yyyy.MM.dd. Any
			// exception gives an empty string.
			if (format2.startsWith(String.valueOf(CalendarUtil
					.getCurrentDayYear()))) {
				if (format2.startsWith(CalendarUtil.getCurrentDay1())) {
					format2 = "今天" + " " + format2.substring(11);
					return format2;
				} else if (format2.startsWith(CalendarUtil.getOldDate(1))) {
					format2 = "明天" + " " + format2.substring(11);
					return format2;
				} else if (format2.startsWith(CalendarUtil.getOldDate(-1))) {
					format2 = "昨天" + " " + format2.substring(11);
					return format2;
				} else {
					format2 = format2.substring(5, 16);
					return format2;
				}
			} else {
				format2 = format2.substring(0, 10);
				return format2;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 毫秒数转化为string MM.dd HH:mm
	 *
	 * @param time
	 * @return
	 */
	public static String TransLongTimeToMin2(long time) {
		try {
			Date date = new Date(time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			String format2 = format.format(date);
			if (format2.startsWith(String.valueOf(CalendarUtil
					.getCurrentDayYear()))) {
				if (format2.startsWith(CalendarUtil.getCurrentDay1())) {
					format2 = "今天" + " " + format2.substring(11);
					return format2;
				} else if (format2.startsWith(CalendarUtil.getOldDate(1))) {
					format2 = "明天" + " " + format2.substring(11);
					return format2;
				} else if (format2.startsWith(CalendarUtil.getOldDate(-1))) {
					format2 = "昨天" + " " + format2.substring(11);
					return format2;
				} else {
					// Unlike TransLongTimeToMin, a time in another year skips this branch and
					// returns the full yyyy.MM.dd HH:mm text.
					format2 = format2.substring(5, 16);
				}
			}
			return format2;
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 毫秒数转化为string HH:mm
	 *
	 * @param time
	 * @return
	 */
	public static String TransLongTime2HourAndMin(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(date);
	}

	public static String TransLongTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		String date2 = format.format(date);
		// In the current year the yyyy. prefix is cut, leaving MM.dd HH:mm.
		if (date2.startsWith(String.valueOf(CalendarUtil.getCurrentDayYear()))) {
			return date2.substring(5);
		} else {
			return date2;
		}
	}

	/***
	 *
	 * 把 yyyy-MM-dd'T'HH:mm:ss 格式的日期转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String dealDateFormat(String oldDate) {
		try {
			// The fraction or offset is cut off and the rest is read as local time. Input with
			// neither '.' nor '+' is parsed as it stands. Null or unparseable input throws, and
			// the catch returns oldDate, trimmed as far as it got.
			if (oldDate.contains(".")) {
				oldDate = oldDate.substring(0, oldDate.indexOf("."));
			} else if (oldDate.contains("+")) {
				oldDate = oldDate.substring(0, oldDate.indexOf("+"));
			}
			Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
					.parse(oldDate);
			// Date.toString always writes English day and month names, so the text is parsed back
			// with Locale.UK; the result is then reformatted with a space where the T was.
			Date dateNew = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",
					Locale.UK).parse(date.toString());
			oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(dateNew);
			return oldDate;
		} catch (Exception ex) {
			return oldDate;
		}
	}

	/**
	 *
	 * 此方法用到 org.lanvavo.dingwork.rongIM.utils.DateUtils 的工具类
	 *
	 * @param s
	 * @param format
	 * @return
	 * @throws ParseException
	 */
	public static long stringToLong(String s, String format)
			throws ParseException {
		// A null from DateUtils.stringToDate maps to 0L rather than an exception.
		Date date = DateUtils.stringToDate(s, format);
		if (date == null) {
			return 0L;
		}
		return dateToLong(date);
	}

	public static long dateToLong(Date date) {
		return date.getTime();
	}

	public static String secondToHourMinS(long val) {
		String hourS = "";
		String minS = "";
		String sS = "";
		int hour = 0;
		int min = 0;
		// 不足一小时的剩余秒数
		int s = (int) (val % 3600);
		// Example: 3725 seconds gives s 125 and hour 1, then min 2 and s 5, returning 01：02：05
		// with full-width colons. Hours of 100 or more print every digit.
		if (val >= 3600) {
			hour = (int) (val / 3600);
			if (s >= 60) {
				min = s / 60;
				s = s % 60;
			}
		} else {
			min = (int) (val / 60);
			s = (int) (val % 60);
		}
		if (hour < 10) {
			hourS = "0" + hour;
		} else {
			hourS = "" + hour;
		}
		if (min < 10) {
			minS = "0" + min;
		} else {
			minS = "" + min;
		}
		if (s < 10) {
			sS = "0" + s;
		} else {
			sS = "" + s;
		}
		return hourS + "：" + minS + "：" + sS;
	}

	public static String getTimeAfter(Date dat, int daySize){
        Calendar cal = Calendar.getInstance();
        cal.setTime(dat);
        // Calendar is lenient by default, so adding past the end of a month rolls into the next
        // month, and a negative daySize moves backwards.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + daySize);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + "年" + "MM" + "月"
                + "dd" + "日");
        return sdf.format(cal.getTime());
    }


    /**
     * diff is startTime minus endTime, so a later startTime gives positive counts. For 90,061,000
     * ms the parts are 1 day, 1 hour, 1 minute and 1 second, giving 1天1小时; 365 days or more gives
     * 超过1年, and null comes back only when an exception is caught.
     */
    public static String dateDiff(long startTime, long endTime) {
        try {
            // 计算相差天数
            long diff = startTime - endTime;
            long days = diff / (1000 * 60 * 60 * 24);
            // 计算差多少小时
            long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            // 计算差多少分钟
            long minutes = ((diff % (1000 * 60 * 60 * 24))
                    % (1000 * 60 * 60))
                    / (1000 * 60);
            // 计算差多少秒//输出结果
            long seconds =(((diff % (1000 * 60 * 60 * 24))
                    % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
            if(days >= 1){
                if (days >= 365){
                    return "超过1年";
                }else {
                    return days + "天" + hours + "小时";
                }
            }else{
                if(hours >= 1){
                    return hours + "小时" + minutes + "分";
                }else{
                    // Under one hour only minutes are shown, with 0 raised to 1, so 30 seconds
                    // reads 1分.
                    if (seconds >= 1){
                        return (minutes == 0 ? 1 : minutes) +"分";
                    }else {
                        return (minutes == 0 ? 1 : minutes) +"分";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
