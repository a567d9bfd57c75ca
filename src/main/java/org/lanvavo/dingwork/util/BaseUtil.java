/*
 * Static helpers shared across the app. They cover date-string formatting and parsing with
 * SimpleDateFormat and Calendar, distance and coordinate math, number and text formatting, request
 * signing and AES encryption, local message insertion through RongIM, notification channel setup,
 * and small view, intent and permission helpers. Most time helpers expect strings shaped like
 * TIME_YMD_HMS and work by comparing prefixes with equal_str or by cutting fixed substrings, so
 * character positions 0-4, 5-7, 8-10 and 11-16 are the contract between callers and these methods.
 * The only mutable shared state is the group of public static audio fields, which
 * isHasRecordPermission reads and partly rewrites on each call. Each formatter builds its own
 * SimpleDateFormat per call, so no formatter instance is shared between threads.
 */
package org.lanvavo.dingwork.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.brirobex.ddjni.JniUtils;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.DingdingApplication;
import org.lanvavo.dingwork.OSUtils;
import org.lanvavo.dingwork.R;

import xtom.frame.ActivityRegistry;
import xtom.frame.util.PinyinHelper;
import xtom.frame.util.ParamUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.DateUtil;
import xtom.frame.util.ToastUtil;

public class BaseUtil {

    private static final String TAG = "BaseUtil";
    /**
     * Pattern used by most parsers here; its date occupies characters 0-9 and its hour and minute
     * 11-15, which the substring-based helpers rely on.
     */
    public static final String TIME_YMD_HMS = "yyyy-MM-dd HH:mm:ss";//年月日时分秒
    public static final String TIME_YMD = "yyyy-MM-dd";//年月日
    public static final String TIME_YMD_HM = "yyyy-MM-dd HH:mm";//年月日时分

    //判断版本是否需要更新
    public static boolean isNeedUpDate(String CurrentVerion, String NewVerion) {
        // Compares dotted versions field by field (major, then minor, then patch) and returns true
        // only when the new version is strictly higher. For example, 2.3.9 against 2.4.0 stops at
        // the minor field with 3 < 4 and returns true. Both strings need at least three numeric
        // fields, because indexes 0 to 2 are read without a length check; equal versions return
        // false.
        String CVer[] = CurrentVerion.split("\\.");
        String NVer[] = NewVerion.split("\\.");
        int num1 = Integer.valueOf(CVer[0]);
        int num2 = Integer.valueOf(NVer[0]);
        if (num1 > num2) {
            return false;
        }
        if (num1 < num2) {
            return true;
        }
        num1 = Integer.valueOf(CVer[1]);
        num2 = Integer.valueOf(NVer[1]);
        if (num1 > num2) {
            return false;
        }
        if (num1 < num2) {
            return true;
        }
        num1 = Integer.valueOf(CVer[2]);
        num2 = Integer.valueOf(NVer[2]);
        if (num1 < num2) {
            return true;
        }
        return false;
    }

    /**
     * Shortens a label longer than ten characters to an ellipsis plus its last nine characters, so
     * a 15-character string keeps characters 6 to 14. Ten or fewer characters come back unchanged,
     * and null stays null.
     */
    public static String TransPosition(String position) {
        if (position == null) {
            return null;
        }
        int len = position.length();
        if (len <= 10) {
            return position;
        }
        return "..." + position.substring(len - 9, len);
    }

    public static String TransDistance(String distance) {
        try {
            // The distance is read as kilometres; a null or non-numeric value throws here and ends
            // in the catch, which returns 未知.
            double dis = Double.parseDouble(distance);
            String info = "";
            // The two-decimal kilometre text is built before the branch and kept only when dis is
            // 1 or more, so 3.5 gives 3.50 千米.
            info += new DecimalFormat("#.00").format(dis);
            if (dis < 1) {
                // Below 1 km the value becomes whole metres by truncation, so 0.4567 gives 456 米
                // rather than 457.
                info = (int) (dis * 1000) + " 米";
            } else {
                info += " 千米";
            }
            return info;
        } catch (Exception e) {
            return "未知";
        }
    }

    /**
     * Returns characters 2 to 9, dropping the century, so 2017-02-02 12:00:00 becomes 17-02-02;
     * anything shorter than ten characters gives 未知.
     */
    public static String TransDate(String time) {
        int len = time.length();
        if (len >= 10) {
            return time.substring(2, 10);
        }
        return "未知";
    }

    /**
     * 当天的时间返回 HH:mm，其他返回 MM-dd 换行 yyyy
     *
     * @param time yyyy-MM-dd HH:mm:ss
     * @return time
     */
    public static String TransDateOKRProgress(String time) {
        int len = time.length();
        if (len >= 10) {
            time.substring(2, 10);
            // Both sides are reduced to yyyy-MM-dd through DateUtil, so only the calendar day
            // decides whether just the clock time HH:mm is shown.
            if (DateUtil.convertDateFormat(time, TIME_YMD).equals(DateUtil.getCurrentTime(TIME_YMD))) {
                return DateUtil.convertDateFormat(time, "HH:mm");
            } else {
                // Other days become MM-dd, a newline, then the year, so 2016-07-03 08:00:00 shows
                // as 07-03 above 2016.
                return time.substring(5, 10) + "\n" + time.substring(0, 4);
            }
        }
        // Strings shorter than ten characters are returned exactly as given.
        return time;
    }

    /**
     * Formats a yyyy-MM-dd HH:mm:ss string relative to now: HH:mm for today, 昨天 for yesterday,
     * MM-dd within the same year, and yyyy-MM-dd otherwise. Null or empty input gives an empty
     * string.
     */
    public static String TransTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String today = sf.format(now);
        // equal_str with length 10 compares only the yyyy-MM-dd part, so the time of day never
        // affects the choice.
        if (equal_str(today, time, 10)) {
            return time.substring(11, 16);
        }
        // Yesterday is taken as exactly 24 hours ago; 1000*60*60*24 is 86,400,000, which still
        // fits in an int.
        long time_long = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
        Date yesterday = new Date(time_long);
        String yesterday_str = sf.format(yesterday);
        if (equal_str(yesterday_str, time, 10)) {
            return "昨天";
        }
        // The year test uses yesterday's year. On 1 January, a time from the previous December
        // therefore still shows as MM-dd.
        if (equal_str(yesterday_str, time, 4)) {
            return time.substring(5, 10);
        } else {
            return time.substring(0, 10);
        }
    }

    /**
     * dt and yt are the caller's today and yesterday strings; if either is null or empty the
     * method falls back to TransTime(time).
     */
    public static String TransTimeCrm(String time, String dt, String yt) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        if (dt == null || dt.length() == 0 || yt == null || yt.length() == 0) {
            return TransTime(time);
        }
        // Only a time on today's date gets an hour count. A later hour adds one when the target
        // minute is past the current minute, so 16:40 seen at 14:20 gives 16 - 14 + 1 = 3小时. A
        // target within the current hour gives 1小时.
        if (equal_str(dt, time, 10)) {
            Calendar ca = Calendar.getInstance();//得到当前日历
            Calendar ca2 = TransCalendar3(time);//待改动日历
            int current_hour = ca.get(Calendar.HOUR_OF_DAY);
            int hour = ca2.get(Calendar.HOUR_OF_DAY);
            int current_minu = ca.get(Calendar.MINUTE);
            int minu = ca2.get(Calendar.MINUTE);

            if (hour > current_hour) {
                int minu_caijian = minu - current_minu;
                int i = minu_caijian > 0 ? 1 : 0;
                return (hour - current_hour + i) + "小时";
            } else if (hour == current_hour) {
                return (1) + "小时";
            }
        }
        // Earlier times today, and every time on another day, return the literal 0000-00-00.
        return "0000-00-00";
    }

    /**
     * Follows the same rules as TransTime(String) but takes today and yesterday from the caller,
     * so a list can compute them once and format many rows against one reference. For example,
     * with yt 2017-03-01, 2017-01-15 09:00:00 gives 01-15 and 2016-12-30 09:00:00 gives
     * 2016-12-30.
     */
    public static String TransTime(String time, String dt, String yt) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        if (dt == null || dt.length() == 0 || yt == null || yt.length() == 0) {
            return TransTime(time);
        }
        if (equal_str(dt, time, 10)) {
            return time.substring(11, 16);
        }
        if (equal_str(yt, time, 10)) {
            return "昨天";
        }
        if (equal_str(yt, time, 4)) {
            return time.substring(5, 10);
        } else {
            return time.substring(0, 10);
        }
    }

    /**
     * Like TransTime(time, dt, yt) but without the year test, so anything older than yesterday
     * shows as MM-dd even when it falls in another year.
     */
    public static String TransTime2(String time, String dt, String yt) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        if (dt == null || dt.length() == 0 || yt == null || yt.length() == 0) {
            return TransTime(time);
        }
        if (equal_str(dt, time, 10)) {
            return time.substring(11, 16);
        }
        if (equal_str(yt, time, 10)) {
            return "昨天";
        } else {
            return time.substring(5, 10);
        }
    }

    /**
     * Keeps the clock where it can: 今天 HH:mm, 昨天 HH:mm, and MM-dd HH:mm within yesterday's year.
     * Older times show only the year with 年, so 2015-06-01 10:00:00 becomes 2015年.
     */
    public static String TransTime3(String time, String dt, String yt) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        if (dt == null || dt.length() == 0 || yt == null || yt.length() == 0) {
            return TransTime(time);
        }
        if (equal_str(dt, time, 10)) {
            return "今天 " + time.substring(11, 16);
        }
        if (equal_str(yt, time, 10)) {
            return "昨天 " + time.substring(11, 16);
        }
        if (equal_str(yt, time, 4)) {
            return time.substring(5, 16);
        } else {
            return time.substring(0, 4) + "年";
        }
    }

    /**
     * Millisecond variant of TransTime. It compares the year, month and day fields of Calendar
     * objects instead of string prefixes, and finds yesterday by subtracting one calendar day
     * rather than 24 hours.
     */
    public static String TransTime(long time) {
        Calendar calendar = Calendar.getInstance();// 得到当前日历
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time);

        int current_year = calendar.get(Calendar.YEAR);
        int current_month = calendar.get(Calendar.MONTH);
        int current_day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar2.get(Calendar.YEAR);
        int month = calendar2.get(Calendar.MONTH);
        int day = calendar2.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Despite its name, this holds the target time formatted as yyyy-MM-dd HH:mm:ss; its
        // substrings supply every non-昨天 result.
        String today_str = sf.format(calendar2.getTime());

        if (current_year == year && current_month == month && current_day == day) {
            return today_str.substring(11, 16);
        }
        Calendar yesday = Calendar.getInstance();//昨天
        yesday.add(Calendar.DAY_OF_MONTH, -1);
        int year_yes = yesday.get(Calendar.YEAR);
        int month_yes = yesday.get(Calendar.MONTH);
        int day_yes = yesday.get(Calendar.DAY_OF_MONTH);
        if (year_yes == year && month_yes == month && day_yes == day) {
            return "昨天";
        }
        // Unlike TransTime(String), the year is compared with the current year, not yesterday's.
        if (current_year == year) {
            return today_str.substring(5, 10);
        } else {
            return today_str.substring(0, 10);
        }
    }

    /**
     * The exact moment 24 hours ago, with the full clock time kept.
     */
    public static String getYestodaystr() {
        Date date = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24));
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        return sdformat.format(date);
    }

    public static String getPredaystr(int predays) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        // predays * 24 * 60 * 60 is computed in int before the final multiply by 1000L widens it
        // to long, so the count stays exact up to about 24,855 days; a negative count gives a
        // future date.
        long millis = predays * 24 * 60 * 60 * 1000L;
        Date date = new Date(System.currentTimeMillis() - millis);
        return sdformat.format(date);
    }

    //time1-time2的天数 YYYY-MM-DD HH:MM:SS
    public static int TransDay(String time1, String time2) {
        // Returns time1 minus time2 in whole days, or 65535 when either string fails to parse.
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        Calendar calendar1 = Calendar.getInstance();
        Date date1;
        try {
            date1 = sdformat.parse(time1);
        } catch (ParseException e) {
            e.printStackTrace();
            return 65535;
        }
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date1);

        Date date2;
        try {
            date2 = sdformat.parse(time2);
        } catch (ParseException e) {
            e.printStackTrace();
            return 65535;
        }
        // Copying time2's hour, minute and second onto time1's calendar removes the time-of-day
        // difference. For example, 2017-03-05 08:00:00 minus 2017-03-02 23:00:00 counts as 3.
        calendar1.setTime(date2);
        calendar2.set(Calendar.HOUR_OF_DAY, calendar1.get(Calendar.HOUR_OF_DAY));
        calendar2.set(Calendar.MINUTE, calendar1.get(Calendar.MINUTE));
        calendar2.set(Calendar.SECOND, calendar1.get(Calendar.SECOND));
        long time1_l = calendar2.getTimeInMillis();
        long time2_l = calendar1.getTimeInMillis();
        // Rounding rather than truncating keeps a 23- or 25-hour span at one day when a clock
        // shift lies between the dates.
        int day = (int) Math.round((time1_l - time2_l) / (1000.0 * 60 * 60 * 24));

        return day;
    }

    /**
     * Reformats to yyyy/MM/dd, the default locale's short weekday name and HH:mm, then drops the
     * first two year digits. So 2017-02-02 12:30:00 starts 17/02/02; unparseable input gives null.
     */
    public static String TransTimeAndWeek(String time) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        Date date;
        try {
            date = sdformat.parse(time);
            SimpleDateFormat sdformat2 = new SimpleDateFormat("yyyy/MM/dd EEE HH:mm");
            String time2 = sdformat2.format(date);
            time2 = time2.length() >= 10 ? time2.substring(2) : null;
            return time2;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same shape as the string version but keeps seconds and starts from a Calendar, so no parsing
     * can fail.
     */
    public static String TransTimeAndWeek(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd EEE HH:mm:ss");
        String time = sdformat.format(date);
        time = time.length() >= 10 ? time.substring(2) : null;
        return time;
    }

    /**
     * Hyphen-separated variant without seconds, also dropping the century digits.
     */
    public static String TransTimeAndWeek2(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd EEE HH:mm");
        String time = sdformat.format(date);
        time = time.length() >= 10 ? time.substring(2) : null;
        return time;
    }

    /**
     * Chinese year-month-day with the weekday; unlike the other variants, the full four-digit year
     * is kept.
     */
    public static String TransTimeAndWeek3(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy年MM月dd日 EEE");
        String time = sdformat.format(date);
        time = time.length() >= 10 ? time : null;
        return time;
    }

    public static String TransTimeAndDate(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        return sdformat.format(date);
    }

    public static String TransLongTimeAndDate(long l) {
        Date date = new Date(l);
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        return sdformat.format(date);
    }

    public static String getnowdaytimestr() {
        Date date = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        return sdformat.format(date);
    }

    /**
     * Digits-only timestamp such as 20170202123000, with no separators to strip from names built
     * from it.
     */
    public static String getnowdaytimestrForOss() {
        Date date = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdformat.format(date);
    }

    public static String getnowdaytimestrForOss2() {
        Date date = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMdd");
        return sdformat.format(date);
    }

    /**
     * Same digits-only form for a given millisecond instant instead of now.
     */
    public static String getnowdaytimestrForOss(long aTime) {
        Date date = new Date(aTime);
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdformat.format(date);
    }

    public static String getnowdaystr() {
        Date date = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        return sdformat.format(date);
    }

    public static String getCrmMonthstr() {
        Date date = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM");
        return sdformat.format(date);
    }

    public static String getnowtimestr() {
        Date date = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat("HH:mm");
        return sdformat.format(date);
    }

    /**
     * Formats the current moment with any caller pattern; an invalid pattern makes
     * SimpleDateFormat throw IllegalArgumentException.
     */
    public static String getTimeStrFormat(String format) {
        Date date = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat(format);
        return sdformat.format(date);
    }

    public static String getTimeStrFormat(long aTime, String format) {
        Date date = new Date();
        date.setTime(aTime);
        SimpleDateFormat sdformat = new SimpleDateFormat(format);
        return sdformat.format(date);
    }

    public static String TransData(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        return sdformat.format(date);
    }

    public static String TransData2(Calendar calendar) {
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd EEE");
        return sdformat.format(date);
    }

    /**
     * Appends a Chinese weekday to the yyyy-MM-dd date of cal.
     */
    public static String TransData3(Calendar cal) {
        Date date = cal.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        String datestr = sdformat.format(date);

        // Calendar numbers Sunday 1 through Saturday 7. When the calendar's week starts on Sunday,
        // the value is shifted down one and Sunday's resulting 0 becomes 7, giving Monday 1
        // through Sunday 7 for the chain below.
        int offset = cal.getFirstDayOfWeek() == Calendar.SUNDAY ? 1 : 0;
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

        if (offset == 1) {
            --day_of_week;
            if (day_of_week == 0) {
                day_of_week = 7;
            }
        }
        String result = null;
        if (day_of_week == 7) {
            result = datestr + " 周日";
        } else if (day_of_week == 1) {
            result = datestr + " 周一";
        } else if (day_of_week == 2) {
            result = datestr + " 周二";
        } else if (day_of_week == 3) {
            result = datestr + " 周三";
        } else if (day_of_week == 4) {
            result = datestr + " 周四";
        } else if (day_of_week == 5) {
            result = datestr + " 周五";
        } else if (day_of_week == 6) {
            result = datestr + " 周六";
        } else {
            result = datestr + " 周日";
        }
        return result;
    }

    public static String TransADDWeek(String data) {
        return TransADDWeek(data, TIME_YMD);
    }

    /**
     * Parses data with pattern only to find its weekday, then appends the name to the original
     * text unchanged, so 2017-02-02 becomes 2017-02-02 周四; a parse failure returns null.
     */
    public static String TransADDWeek(String data, String pattern) {

        String result = null;
        SimpleDateFormat sdformat = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = sdformat.parse(data);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int offset = cal.getFirstDayOfWeek() == Calendar.SUNDAY ? 1 : 0;
            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

            if (offset == 1) {
                --day_of_week;
                if (day_of_week == 0) {
                    day_of_week = 7;
                }
            }
            if (day_of_week == 7) {
                result = data + " 周日";
            } else if (day_of_week == 1) {
                result = data + " 周一";
            } else if (day_of_week == 2) {
                result = data + " 周二";
            } else if (day_of_week == 3) {
                result = data + " 周三";
            } else if (day_of_week == 4) {
                result = data + " 周四";
            } else if (day_of_week == 5) {
                result = data + " 周五";
            } else if (day_of_week == 6) {
                result = data + " 周六";
            } else {
                result = data + " 周日";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public static String TransWeek(String data) {
        return TransWeekFormat(data, TIME_YMD);
    }

    /**
     * Same weekday lookup as TransADDWeek but returns only the weekday name, or null when data
     * does not match pattern.
     */
    public static String TransWeekFormat(String data, String pattern) {

        String result = null;
        SimpleDateFormat sdformat = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = sdformat.parse(data);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int offset = cal.getFirstDayOfWeek() == Calendar.SUNDAY ? 1 : 0;
            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

            if (offset == 1) {
                --day_of_week;
                if (day_of_week == 0) {
                    day_of_week = 7;
                }
            }
            if (day_of_week == 7) {
                result = "周日";
            } else if (day_of_week == 1) {
                result = "周一";
            } else if (day_of_week == 2) {
                result = "周二";
            } else if (day_of_week == 3) {
                result = "周三";
            } else if (day_of_week == 4) {
                result = "周四";
            } else if (day_of_week == 5) {
                result = "周五";
            } else if (day_of_week == 6) {
                result = "周六";
            } else {
                result = "周日";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Builds a Chinese month-day label from characters 5-6 and 8-9, dropping leading zeros. The
     * year with 年 is prefixed only when the string does not start with the current year, so
     * 2016-03-07 seen in 2017 becomes 2016年3月7日. Strings shorter than ten characters throw
     * StringIndexOutOfBoundsException.
     */
    public static String TransMothAndDay(String time) {
        if (time == null) {
            return "";
        }
        char m1, m2, d1, d2;
        m1 = time.charAt(5);
        m2 = time.charAt(6);
        d1 = time.charAt(8);
        d2 = time.charAt(9);

        String result = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        if (!time.startsWith(String.valueOf(year))) {
            result += time.substring(0, 4) + "年";
        }
        if (m1 != '0') {
            result += m1;
        }
        result += m2;
        result += "月";
        if (d1 != '0') {
            result += d1;
        }
        result += d2;
        result += "日";
        return result;
    }

    public static String TransMothAndDay(Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the +1. The two ints are added before concatenation
        // begins, so March gives 3月, not 21月.
        return calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    //获取data类型date
    public static String DataToStr(Date date) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        return sdformat.format(date);
    }

    /**
     * Returns null when the string does not match yyyy-MM-dd.
     */
    public static Date TransData(String date) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        Date date2;
        try {
            date2 = sdformat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date2;
    }

    /**
     * Parses a full TIME_YMD_HMS string into a Calendar in the default time zone, or returns null
     * on a parse failure; TransCalendar below does the same.
     */
    public static Calendar TransCalendar3(String time) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        Date date;
        try {
            date = sdformat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    //字符串转Calendar
    public static Calendar TransCalendarStringFromat(String date, String pattern) {
        SimpleDateFormat sdformat = new SimpleDateFormat(pattern);
        Date date2;
        try {
            date2 = sdformat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date2);
        return c;
    }

    /**
     * Date-only parse, so the resulting Calendar sits at midnight; returns null on a parse
     * failure.
     */
    public static Calendar TransCalendar2(String date) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        Date date2;
        try {
            date2 = sdformat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date2);
        return c;
    }

    //字符串转Calendar
    public static Calendar TransCalendarFormat(String date, String pattern) {
        SimpleDateFormat sdformat = new SimpleDateFormat(pattern);
        Date date2;
        try {
            date2 = sdformat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date2);
        return c;
    }

    //字符串转long unittime
    public static long TransLongTime(String date) {
        // Epoch milliseconds for a TIME_YMD_HMS string in the default time zone; 0 is returned
        // when parsing fails.
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        long unittime;
        try {
            unittime = sdformat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return unittime;
    }

    public static Calendar TransCalendar(String time) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        Date date;
        try {
            date = sdformat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Like TransCalendar but moved to midnight with milliseconds cleared, so two times on the same
     * day give equal Calendars.
     */
    public static Calendar TransCalendarDay(String time) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        Date date;
        try {
            date = sdformat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static String gethourandmin(String time) {
        // Only a string of exactly 19 characters, the length of TIME_YMD_HMS, yields HH:mm; any
        // other length gives null.
        if (time.length() == 19) {
            return time.substring(11, 16);
        }
        return null;
    }

    /**
     * Chat timestamp label. Up to five minutes ago, including any future time whose difference is
     * negative, gives 刚刚; under an hour gives N分钟前. Later times today show 今天HH:mm, and older ones
     * show MM-dd HH:mm, with the year added for earlier years.
     */
    public static String TransTimeChat(String time) {
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        String nowtime = DateUtil.getCurrentTime(TIME_YMD_HMS);
        // The 24:00:00 end bound depends on SimpleDateFormat's default lenient parsing, which
        // rolls it over to 00:00:00 of the next day.
        String nowtimehms = DateUtil.convertDateFormat(nowtime, TIME_YMD) + " 24:00:00";
        String nowtimehms2 = DateUtil.convertDateFormat(nowtime, TIME_YMD) + " 00:00:00";
        Date nowdate = null, chatdate = null, date = null, date2 = null;
        try {
            nowdate = sdformat.parse(nowtime);
            chatdate = sdformat.parse(time);
            date = sdformat.parse(nowtimehms);
            date2 = sdformat.parse(nowtimehms2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division truncates, so 5 minutes 59 seconds counts as 5 and still shows 刚刚.
        long minten = (nowdate.getTime() - chatdate.getTime()) / (60 * 1000);
        if (minten <= 5) {
            return "刚刚";
        } else if (minten < 60) {
            return minten + "分钟前";
        } else {
            // The current time always lies before the next midnight, so in practice the chat time
            // being at or after today's midnight decides the 今天 case.
            if (nowdate.getTime() <= date.getTime() && chatdate.getTime() >= date2.getTime()) {
                return "今天" + DateUtil.convertDateFormat(time, "HH:mm");
            } else {
                //判断是否是今年
                if (Integer.valueOf(DateUtil.convertDateFormat(time, "yyyy")) < Integer.valueOf(DateUtil.convertDateFormat(nowtime, "yyyy"))) {
                    return DateUtil.convertDateFormat(time, "yyyy-MM-dd HH:mm");
                } else {
                    return DateUtil.convertDateFormat(time, "MM-dd HH:mm");
                }

            }
        }
    }


    //手机号中间4位隐藏，或邮箱名部分隐藏
    public static String hide(String data, String type) {
        String result = "";
        if ("1".equals(type)) { // 手机号
            // Type "1" keeps the first three and the last four of eleven digits, so 13812345678
            // becomes 138****5678; the input needs at least 11 characters.
            result = data.substring(0, 3) + "****" + data.substring(7, 11);
        } else { // 邮箱
            StringBuilder temp = new StringBuilder();
            String[] tempArr = data.split("@");
            int length = tempArr[0].length();
            // The middle third of the email name is masked, with the remainder added to the masked
            // run. For abcdefg, fore is 2 and middle 1, giving ab, three asterisks, then fg. The
            // text after the first @ is read as the domain.
            int fore = length / 3;
            int middle = length % 3;
            temp.append(tempArr[0].substring(0, fore));
            for (int i = 0; i < fore + middle; i++) {
                temp.append("*");
            }
            temp.append(tempArr[0].substring(fore * 2 + middle, length)).append("@");
            temp.append(tempArr[1]);
            result = temp.toString();
        }
        return result;
    }

    //GPS 经度,纬度之间计算大地距离(单位：角度)
    public static double gps2d(double lat1, double lon1, double lat2, double lon2) {
        // The result is an angle in degrees, not a length. Identical points return 0 directly,
        // which also avoids a division by zero below, where 1 minus the squared cosine would be 0.
        if ((lat1 == lat2) && (lon1 == lon2)) {
            return 0;
        } else {
            double ew1 = lon1 * Math.PI / 180.0;
            double ns1 = lat1 * Math.PI / 180.0;
            double ew2 = lon2 * Math.PI / 180.0;
            double ns2 = lat2 * Math.PI / 180.0;
            // 求大圆劣弧与球心所夹的角(弧度)
            double distance = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);
            // 求大圆劣弧长度
            double tmp = Math.cos(ns2) * Math.sin(ew1 - ew2) / Math.sqrt(1 - distance * distance);
            distance = Math.abs(180.0 / Math.PI * Math.asin(tmp));
            return distance;
        }
    }

    /**
     * Offsets rawPoint along bearing yaw, in degrees clockwise from north: sin drives the east
     * step and cos the north step. One degree of latitude counts as 111 units, so distance is in
     * kilometres, and longitude steps are widened by 1/cos(latitude). For example, 1.11 at yaw 0
     * moves latitude by 0.01 and leaves longitude unchanged.
     */
    public static LatLng ConvertDistanceToLogLat(float distance, LatLng rawPoint, double yaw) {
        float tempDistance = distance;
        double longitude = rawPoint.longitude + (tempDistance * Math.sin(yaw * Math.PI / 180) / (111 * Math.cos(rawPoint.latitude * Math.PI / 180)));
        double latitude = rawPoint.latitude + (tempDistance * Math.cos(yaw * Math.PI / 180) / 111);
        return new LatLng(latitude, longitude);
    }

    /**
     * Same flat-earth offset as ConvertDistanceToLogLat. Near the poles cos(latitude) approaches 0
     * and the longitude step grows without bound.
     */
    public static LatLng getLatlng(float distance, LatLng center_point, double yaw) {
        double longitude = center_point.longitude + (distance * Math.sin(yaw * Math.PI / 180) / (111 * Math.cos(center_point.latitude * Math.PI / 180)));
        double latitude = center_point.latitude + (distance * Math.cos(yaw * Math.PI / 180) / 111);
        return new LatLng(latitude, longitude);
    }

    /**
     * Haversine great-circle distance in kilometres on a sphere of radius 6378.137, with both
     * points in degrees.
     */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378.137;// 地球半径（千米）
        // Rounds to two decimals through Math.round on hundredths, so 12.3456 km becomes 1235
        // hundredths and then 12.35.
        return Math.round(s * 100) / 100.0;
    }

    /**
     * Maps a numeric repeat code to a label. 1, 0 and any unlisted number fall to 每天, while
     * non-numeric text throws NumberFormatException from parseInt.
     */
    public static String getRepeattype(String type) {
        String resu = "";
        switch (Integer.parseInt(type)) {
            case 2:
                resu = "每周";
                break;
            case 3:
                resu = "每两周";
                break;
            case 4:
                resu = "每月";
                break;
            case 5:
                resu = "每年";
                break;
            case 6:
                resu = "永不";
                break;
            default:
                resu = "每天";
                break;
        }
        return resu;
    }

    // Helper function to convert degrees to radians
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    // 此方法是获取当前页面的状态是前台状态还是后台状态
    public static boolean isAppOnForeground(Context context) {
        // True only when the top task's package equals this fixed package name. A null result or
        // any exception from the lookup counts as background.
        try {
            if ("org.lanvavo.dingwork".equals(getForegroundActivity(context))) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks ActivityManager for one running task and returns its top activity's package. On API 21
     * and later the platform limits this list to the caller's own tasks, and an empty list makes
     * get(0) throw, which isAppOnForeground turns into false.
     */
    public static String getForegroundActivity(Context context) { //获取当前最前界面的Activity 所在包
        ActivityManager mActivityManager = (ActivityManager)
                context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager.getRunningTasks(1) == null) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> appTask = mActivityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo appProcess = appTask.get(0);
        if (appProcess == null) {
            return null;
        }
        return appProcess.topActivity.getPackageName();
    }


    /**
     * Reads a manifest meta-data entry of this package as a string. When it is absent or empty, it
     * retries as an int and returns the decimal text, so an integer 12345 comes back as "12345"
     * and a missing key as "0". A null context or key, or an unknown package, gives null.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
            if (apiKey == null || apiKey.equals("")) {
                apiKey = metaData.getInt(metaKey, 0) + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return apiKey;
    }

    //比较两个字符串前n位是否相同
    public static boolean equal_str(String aTime, String bTime, int lenth) {
        // Returns false, not an error, when either string is null or shorter than lenth, so a
        // short or empty time never matches. Callers use lenth 10 for the yyyy-MM-dd part and 4
        // for the year.
        boolean result = false;
        if (aTime != null && bTime != null && aTime.length() >= lenth && bTime.length() >= lenth) {
            CharSequence aTemp = aTime.subSequence(0, lenth);
            CharSequence bTemp = bTime.subSequence(0, lenth);
            result = aTemp.equals(bTemp);
        }
        return result;
    }

    //比较两个字符串前n位大小
    public static int compare_str(String aTime, String bTime, int lenth) {
        // Lexicographic compareTo of the first lenth characters, which matches chronological order
        // for zero-padded date strings. Null or too-short input returns 0, the same as equal.
        int result = 0;
        if (aTime != null && bTime != null && aTime.length() >= lenth && bTime.length() >= lenth) {
            CharSequence aTemp = aTime.substring(0, lenth);
            CharSequence bTemp = bTime.substring(0, lenth);
            result = aTemp.toString().compareTo(bTemp.toString());
        }
        return result;
    }

    //find month as str
    public static String getmonthstr(String time) {
        //2013-05-03 05:17:56
        String temp = time.substring(5, 7);
        // Characters 5-6 select a Chinese month name. Anything outside 01-12 gives an empty
        // string, and strings shorter than seven characters throw from substring.
        String result = "";
        if ("01".equals(temp)) {
            result = "一月";
        } else if ("02".equals(temp)) {
            result = "二月";
        } else if ("03".equals(temp)) {
            result = "三月";
        } else if ("04".equals(temp)) {
            result = "四月";
        } else if ("05".equals(temp)) {
            result = "五月";
        } else if ("06".equals(temp)) {
            result = "六月";
        } else if ("07".equals(temp)) {
            result = "七月";
        } else if ("08".equals(temp)) {
            result = "八月";
        } else if ("09".equals(temp)) {
            result = "九月";
        } else if ("10".equals(temp)) {
            result = "十月";
        } else if ("11".equals(temp)) {
            result = "十一月";
        } else if ("12".equals(temp)) {
            result = "十二月";
        }
        return result;
    }

    //2017年1月
    public static String getyearmonthstr(String time) {
        // Drops a leading zero from the month, so 2017-01-15 gives 2017年1月; null, empty or fewer
        // than seven characters give null.
        if (TextUtils.isEmpty(time) || time.length() < 7) {
            return null;
        }
        String temp = time.substring(5, 7);
        String result = "";
        if (temp.startsWith("0")) {
            result = temp.substring(1, 2);
        } else {
            result = temp;
        }
        return time.substring(0, 4) + "年" + result + "月";
    }

    //2月2日
    public static String getmonthdaystr(String time) {
        // Strips leading zeros from month and day separately, so 2017-02-02 gives 2月2日 and
        // 2017-12-10 gives 12月10日; fewer than ten characters gives null.
        if (TextUtils.isEmpty(time) || time.length() < 10) {
            return null;
        }
        String temp = time.substring(5, 7);
        String result = "";
        if (temp.startsWith("0")) {
            result = temp.substring(1, 2);
        } else {
            result = temp;
        }


        String temp2 = time.substring(8, 10);
        String result2 = "";
        if (temp2.startsWith("0")) {
            result2 = temp2.substring(1, 2);
        } else {
            result2 = temp2;
        }

        return result + "月" + result2 + "日";
    }

    public static String TransDateTime2(String time) {
        // Every hyphen becomes a dot before the first 16 characters are kept, so 2017-02-02
        // 12:30:45 becomes 2017.02.02 12:30; the input must have at least 16 characters.
        time = time.replace('-', '.');
        return time.substring(0, 16);
    }

    //汉字名字转 pinyin + " " + 首字母
    public static String getLetter(String name) {
        // Empty input, or a name that yields no tokens, gives "|", which in ASCII sorts after
        // every lower-case letter.
        if (TextUtils.isEmpty(name)) {
            return "|";
        }
        StringBuilder sb = new StringBuilder();
        // Chinese tokens contribute their pinyin plus a trailing space, other tokens their raw
        // text with no space. The whole result is lower-cased, so 张三 gives "zhang san ".
        ArrayList<PinyinHelper.Token> tokens = PinyinHelper.getInstance().toTokens(name);
        if (tokens != null && tokens.size() > 0) {
            for (PinyinHelper.Token token : tokens) {
                if (PinyinHelper.Token.PINYIN == token.type) {
                    sb.append(token.pinyin);
                    sb.append(" ");
                } else {
                    sb.append(token.raw);
                }
            }
        } else {
            return "|";
        }

        return sb.toString().toLowerCase();
    }

    //汉字名字转拼音
    public static String getLetter2(String name) {
        // Same conversion as getLetter, token for token, including the "|" result for empty input.
        if (TextUtils.isEmpty(name)) {
            return "|";
        }
        StringBuilder sb = new StringBuilder();
        ArrayList<PinyinHelper.Token> tokens = PinyinHelper.getInstance().toTokens(name);
        if (tokens != null && tokens.size() > 0) {
            for (PinyinHelper.Token token : tokens) {
                if (PinyinHelper.Token.PINYIN == token.type) {
                    sb.append(token.pinyin);
                    sb.append(" ");
                } else {
                    sb.append(token.raw);
                }
            }
        } else {
            return "|";
        }

        return sb.toString().toLowerCase();
    }

    //按空格分隔的拼音转为各段首字母
    public static String getfirstLetter(String pyinlet) {
        // Keeps the first character of each space-separated piece, so "zhang san " from getLetter
        // gives zs. split drops trailing empty pieces, but the input must not contain two spaces
        // in a row, since an empty inner piece makes substring(0, 1) throw.
        if (TextUtils.isEmpty(pyinlet)) {
            return "|";
        }
        StringBuilder sb = new StringBuilder();
        String[] pyin_split = pyinlet.split(" ");
        if (pyin_split != null && pyin_split.length > 0) {
            for (String s : pyin_split) {
                String sub = s.substring(0, 1);
                sb.append(sub);
            }
        } else {
            return "|";
        }
        return sb.toString();
    }

    public static String compressImg(Context mContext, String path) {
        return ImageUtils.getScaledImage(mContext, path);
    }

    public static String jsonget_str(JSONObject jsonObject, String name) {
        if (jsonObject == null) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // Absent keys and JSON null both give null; getString turns numbers and booleans into
        // their text.
        if (!jsonObject.isNull(name)) {
            try {
                return jsonObject.getString(name);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for every missing or unreadable case, so a stored 0 looks the same as no value.
     * getInt also accepts numeric strings such as "12" and truncates doubles.
     */
    public static int jsonget_int(JSONObject jsonObject, String name) {
        if (jsonObject == null) {
            return 0;
        }

        if (TextUtils.isEmpty(name)) {
            return 0;
        }

        if (!jsonObject.isNull(name)) {
            try {
                return jsonObject.getInt(name);
            } catch (JSONException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static String getProperty(String name) {
        String propStr = null;
        Properties properties = new Properties();
        // Reads build.prop under the system root directory as a Properties file; a read failure or
        // a missing key leaves null.
        File prop = new File(Environment.getRootDirectory(), "build.prop");
        try {
            FileInputStream in = new FileInputStream(prop);
            try {
                properties.load(in);
            } finally {
                // The inner finally closes the stream even when load throws, before the outer
                // catch handles the IOException.
                in.close();
            }
            propStr = properties.getProperty(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return propStr;
    }

    public static String getRandomString(int length) { //length表示生成字符串的长度
        // Each character is drawn uniformly from these 62 letters and digits through SecureRandom;
        // a length of 0 or less gives an empty string.
        String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer();
        Random random = new SecureRandom();
        int n = base.length();
        for (int i = 0; i < length; i++) {
            sb.append(base.charAt(random.nextInt(n)));
        }
        return sb.toString();
    }

    // 计算两个日期间相差的天数
    public static int daysBetween(String smdate, String bdate) throws ParseException {
        // Returns bdate minus smdate in days, with both dates parsed at midnight; unparseable
        // input throws ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        // The division truncates toward zero instead of rounding as getdayinterval does, so a span
        // shortened to 23 hours by a clock change counts as 0.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return (int) between_days;
    }

    public static boolean isSameYear(String newsTime, String currentTime) {
        // Compares only the first four characters; both strings need at least four, or substring
        // throws.
        return TextUtils.equals(newsTime.substring(0, 4), currentTime.substring(0, 4));
    }

    public static boolean isSameDay(Calendar sourceCalendar, Calendar targetCalendar) {
        // A null on either side gives false instead of an exception.
        return sourceCalendar != null && targetCalendar != null
                && sourceCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)
                && sourceCalendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH)
                && sourceCalendar.get(Calendar.DAY_OF_MONTH) == targetCalendar.get(Calendar.DAY_OF_MONTH);

    }

    //审批 时间选择
    public static String TransDataForApprove(Calendar calendar) {
        return TransDataForApprove(calendar, false);
    }

    public static String TransDataForApprove(Calendar calendar, boolean havamark) {
        // Labels an approval time relative to now. 今天, 明天, 后天 and 昨天 come first, then weekday
        // forms for this, next and last week, and finally a Chinese month-day form. Every label
        // ends with time2.substring(10), a space plus HH:mm. A null calendar gives an empty
        // string.
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time2 = sdformat.format(date);

        String nowTime = sdformat.format(new Date(System.currentTimeMillis()));
        if (equal_str(nowTime, time2, 10)) {
            return "今天" + time2.substring(10);
        }
        // Tomorrow and the day after are now plus 24 and 48 hours in milliseconds; 1000*60*60*24*2
        // is 172,800,000, which still fits in an int.
        String tomorrow = sdformat.format(new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24)));
        if (equal_str(tomorrow, time2, 10)) {
            return "明天" + time2.substring(10);
        }
        String dayAfterTomorrow = sdformat.format(new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 2)));
        if (equal_str(dayAfterTomorrow, time2, 10)) {
            return "后天" + time2.substring(10);
        }
        String yestoday = sdformat.format(new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24)));
        if (equal_str(yestoday, time2, 10)) {
            return "昨天" + time2.substring(10);
        }

        //本周
        Calendar todaycalendar = Calendar.getInstance();
        //今天是周几（周一为1，周日为7）
        int offset = todaycalendar.getFirstDayOfWeek() == Calendar.SUNDAY ? 1 : 0;
        // After the Sunday-first shift below, today's weekday runs Monday 1 to Sunday 7, the
        // numbering getweekstr expects.
        int day_of_week = todaycalendar.get(Calendar.DAY_OF_WEEK);

        if (offset == 1) {
            --day_of_week;
            if (day_of_week == 0) {
                day_of_week = 7;
            }
        }

        if (day_of_week == 0) {
            day_of_week = 7;
        }
        //本周日
        int lastdaysofweek = 7 - day_of_week;
        //下周日
        int lastdaysofnextweek = 7 - day_of_week + 7;

        //目标日期是周几
        int target_day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

        if (offset == 1) {
            --target_day_of_week;
            if (target_day_of_week == 0) {
                target_day_of_week = 7;
            }
        }

        if (target_day_of_week == 0) {
            target_day_of_week = 7;
        }

        // getdayinterval is the target minus today in calendar days; 0 and plus or minus 1 were
        // already handled by the same-day string tests above.
        int getdayinterval = getdayinterval(calendar, todaycalendar);
        // Future dates within this week show the weekday, with 本 when havamark is set, and the
        // following seven days show 下 plus the weekday. On a Wednesday, a target 5 days ahead
        // exceeds 4 but not 11, so it gives 下周一.
        if (getdayinterval > 0 && getdayinterval <= lastdaysofnextweek) {
            if (getdayinterval <= lastdaysofweek) {
                return (havamark ? "本" : "") + getweekstr(target_day_of_week) + time2.substring(10);
            } else {
                return "下" + getweekstr(target_day_of_week) + time2.substring(10);
            }
        } else if (getdayinterval < 0) {
            // Past dates fewer days back than today's weekday number stay in this week, and the
            // seven before that are 上. On a Wednesday, 2 days back gives 周一 and 5 days back gives
            // 上周五.
            int lastday = 0 - getdayinterval;
            if (lastday < day_of_week) { //本周内
                return (havamark ? "本" : "") + getweekstr(target_day_of_week) + time2.substring(10);
            } else if (lastday < day_of_week + 7) {//上周
                return "上" + getweekstr(target_day_of_week) + time2.substring(10);
            }
        }


        //2017年2月2日 12:23
        String yearstr = "";
        // The fallback reads like 2月2日 12:23, or 2016年2月2日 12:23 when the year differs from the
        // current one.
        if (!equal_str(nowTime, time2, 4)) {
            yearstr = time2.substring(0, 4) + "年";
        }

        String resultstr = yearstr;

        char m1, d1;
        m1 = time2.charAt(5);
        d1 = time2.charAt(8);
        // Month and day digits are read one character at a time so a leading zero can be skipped.
        if (m1 == '0') {
            resultstr += time2.charAt(6) + "月";
        } else {
            resultstr = resultstr + m1 + time2.charAt(6) + "月";
        }

        if (d1 == '0') {
            resultstr += time2.charAt(9) + "日";
        } else {
            resultstr = resultstr + d1 + time2.charAt(9) + "日";
        }

        resultstr += time2.substring(10);
        return resultstr;
    }

    public static String TransDataForSingle(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD);
        return sdformat.format(date);
    }

    public static String TransDataForStartEnd(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat(TIME_YMD_HMS);
        return sdformat.format(date);
    }

    /**
     * Formats with any caller pattern; a null calendar gives an empty string, as in the sibling
     * formatters above.
     */
    public static String TransCalendarToString(Calendar calendar, String f) {
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat(f);
        return sdformat.format(date);
    }

    public static String TransMonth(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        Date date = calendar.getTime();
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM");

        return sdformat.format(date);
    }

    public static int getdayinterval(Calendar c1, Calendar c2) {
        // Copies both instants into fresh Calendars, so the callers' objects are not changed, and
        // zeroes their time of day.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(c1.getTimeInMillis());
        calendar2.setTimeInMillis(c2.getTimeInMillis());
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);
        // Rounding turns the midnight difference into whole days even across a clock shift. For
        // example, c1 2017-02-05 01:00 and c2 2017-02-04 23:00 give 1, although they are two hours
        // apart.
        return (int) Math.round((calendar1.getTimeInMillis() - calendar2.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
    }

    //根据文件名返回图标
    public static int fileTypeImageId_round(String fileName) {

        // Tests the suffix arrays from RongContext resources in a fixed order: image, video,
        // audio, word, excel, pdf, ppt, txt. It returns the round icon of the first match, or the
        // generic icon when none match. A null file name matches nothing.
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_image_file_suffix))) {
            return R.drawable.file_round_today_pic;
        }
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_video_file_suffix))) {
            return R.drawable.file_round_today_video;
        }
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_audio_file_suffix))) {
            return R.drawable.file_round_today_music;
        }
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_word_file_suffix))) {
            return R.drawable.file_round_today_word;
        }
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_excel_file_suffix))) {
            return R.drawable.file_round_today_excel;
        }
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_pdf_file_suffix))) {
            return R.drawable.file_round_today_pdf;
        }
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_ppt_file_suffix))) {
            return R.drawable.file_round_today_ppt;
        }
        if (checkSuffix(fileName, RongContext.getInstance().getResources().getStringArray(R.array.rc_txt_file_suffix))) {
            return R.drawable.file_round_today_txt;
        }
        return R.drawable.file_round_today_other;
    }

    private static boolean checkSuffix(String fileName, String[] fileSuffix) {
        // The file name is lower-cased before endsWith, while each suffix is used exactly as
        // stored in the array.
        for (String suffix : fileSuffix)
            if (fileName != null && fileName.toLowerCase().endsWith(suffix))
                return true;
        return false;
    }

    public static String getFileName(String filePath) {
        // Takes the run of characters after the last slash or backslash, so a/b\c.txt gives c.txt.
        // A path ending in a separator has no match and is returned whole.
        String reg = "[^/\\\\]+$"; //取出路径中的文件名
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(filePath);
        if (m.find()) {
            filePath = m.group();
        }
        return filePath;
    }

    public static String formatDouble2(double d) {
        // At most two decimals, rounded away from zero by RoundingMode.UP, without grouping or
        // trailing zeros: 1.231 gives 1.24 and 2.5 gives 2.5. The decimal separator follows the
        // default locale.
        NumberFormat nf = NumberFormat.getNumberInstance();//得到一个默认的格式化数字实例
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);
        return nf.format(d);
    }

    //保留两位小数，且小数不足两位补0
    public static String formatDouble3(double d) {
        // At least two decimals, rounded up; the maximum stays at the number instance's default of
        // three, so 1.2 gives 1.20 and 1.2345 gives 1.235.
        NumberFormat nf = NumberFormat.getNumberInstance();//得到一个默认的格式化数字实例
        nf.setMinimumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);
        return nf.format(d);
    }

    public static String formatXiaoshu1wei(double d) {
        // Exactly one decimal through Formatter, using the default locale's separator, so 3 gives
        // 3.0.
        return String.format("%.1f", d);

    }

    public static String formatCompanyAuth(double d) {
        // Two fixed decimals, but whole amounts lose the .00, so 5 gives 5 while 5.5 gives 5.50.
        String str = String.format("%.2f", d);
        if(str.endsWith(".00")){
            str = str.substring(0, str.length() - 3);
        }
        return str;
    }

    /**
     * Like TransTime, except anything before yesterday shows as MM.dd with a dot, whatever its
     * year, so 2016-11-03 gives 11.03.
     */
    public static String TransTime5(String time) {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String today = sf.format(now);
        if (equal_str(today, time, 10)) {
            return time.substring(11, 16);
        }
        long time_long = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
        Date yesterday = new Date(time_long);
        String yesterday_str = sf.format(yesterday);
        if (equal_str(yesterday_str, time, 10)) {
            return "昨天";
        }
        return time.substring(5, 10).replace('-', '.');

    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }


    public static float sp2px(Resources resources, float sp) {
        // scaledDensity includes the user's font-size setting, and the result is left unrounded.
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return scale * sp;
    }

    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // Keeps the +0.5 offset but returns a float, so rounding completes only when the caller
        // casts to int.
        return dp * scale + 0.5f;
    }

    /**
     * 格式化视频播放时长
     *
     * @param duration
     * @return
     */
    public static String getTimeString(int duration) {
        int hour = 0, min = 0, sec = 0;
        // An hour or more gives unpadded hours, so 3725 seconds gives 1:02:05; shorter durations
        // still show a padded 00 hour, so 125 gives 00:02:05.
        if (duration >= 3600) {
            hour = duration / 3600;
            min = (duration % 3600) / 60;
            sec = duration % 60;
            return String.format("%d:%02d:%02d", hour, min, sec);
        } else {
            hour = 0;
            min = (duration % 3600) / 60;
            sec = duration % 60;
            return String.format("%02d:%02d:%02d", hour, min, sec);
        }

    }

    /**
     * 格式化语音播放时长
     *
     * @param duration
     * @return
     */
    public static String getAudioTimeString(int duration) {
        int hour = 0, min = 0, sec = 0;
        // From 3600 seconds the format matches getTimeString; shorter durations omit the hour, so
        // 125 gives 02:05.
        if (duration >= 3600) {
            hour = duration / 3600;
            min = (duration % 3600) / 60;
            sec = duration % 60;
            return String.format("%d:%02d:%02d", hour, min, sec);
        } else {
            min = (duration % 3600) / 60;
            sec = duration % 60;
            return String.format("%02d:%02d", min, sec);
        }
    }

    /**
     * 检查网络连接（WIFI 或移动网络）
     */
    public static boolean isWiFiConnect(Context context) {
        // Returns true when either the Wi-Fi or the mobile network reports CONNECTED. Any
        // exception, such as a null NetworkInfo on a device without that radio, leaves false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = false;
        try {
            NetworkInfo.State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            NetworkInfo.State mobileState = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (wifiState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTED) {
                isWifi = true;
            } else {
                isWifi = false;
            }
        } catch (Exception e) {
        }

        return isWifi;
    }

    /**
     * 设置顶部按钮
     *
     * @param icon_id
     */
    public static void setTextViewTopDrawable(Context context, TextView tv, int icon_id) {
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are first
        // set to its minimum size.
        Drawable dw = context.getResources().getDrawable(icon_id);
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        tv.setCompoundDrawables(null, dw, null, null);
    }

    /**
     * 设置右边按钮
     *
     * @param icon_id
     */
    public static void setTextViewRightDrawable(Context context, TextView tv, int icon_id) {
        Drawable dw = context.getResources().getDrawable(icon_id);
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        tv.setCompoundDrawables(null, null, dw, null);
    }

    /**
     * 设置左边按钮
     *
     * @param icon_id
     */
    public static void setTextViewLeftDrawable(Context context, TextView tv, int icon_id) {
        Drawable dw = context.getResources().getDrawable(icon_id);
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        tv.setCompoundDrawables(dw, null, null, null);
    }

    public static void setTextViewNullDrawable(Context context, TextView tv) {
        // Clears all four compound drawables, whichever side held one.
        tv.setCompoundDrawables(null, null, null, null);
    }

    public static boolean isPhoneMobile(Context c, String mobile) {
        // Accepts exactly 11 digits beginning with 1 and then 3 to 9, such as 13812345678. Empty
        // input and a wrong format show different toasts before returning false.
        if (mobile == null || mobile.length() == 0) {
            ToastUtil.showToast(c, R.string.error_empty_phone);
            return false;
        } else if (!mobile.matches("^[1][3-9]\\d{9}$")) {
            ToastUtil.showToast(c, R.string.error_code_101);
            return false;
        } else {
            return true;
        }
    }

    public static boolean isEmail(Context c, String email) {
        if (email == null || email.length() == 0) {
            ToastUtil.showToast(c, R.string.error_code_102);
            return false;
        } else if (!email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            ToastUtil.showToast(c, R.string.error_code_102);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置状态栏黑色字体图标
     */
    public static int setStatusBarDarkFont(Activity mActivity, int flag, boolean darkfont) {
        // From API 23 with darkfont set, it returns flag plus SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for
        // the caller to apply. Otherwise it returns flag plus SYSTEM_UI_FLAG_LAYOUT_STABLE. The
        // method never applies the flags to a view itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && darkfont) {
            //指定状态栏字体为黑色
            String miuiVersion = OSUtils.MIUIVersion();
            // The version string is expected to be one letter followed by digits, so V10 parses to
            // 10; an empty string skips the window call.
            if (!miuiVersion.isEmpty() && Integer.valueOf(miuiVersion.substring(1)) >= 6) {
                MIUISetStatusBarLightMode(mActivity, darkfont); // 设为浅色模式
            }
            return flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        return flag | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }

    /**
     * 更改小米状态栏字体颜色
     */
    private static boolean MIUISetStatusBarLightMode(Activity activity, boolean isShow) {
        // Reads the dark-mode bit from the hidden LayoutParams class by reflection and calls the
        // window's setExtraFlags(value, mask). A value equal to the mask sets the bit and 0 clears
        // it. Any reflection failure, as on windows without these members, is printed and returns
        // false.
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isShow) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 简单的ColorStateList ，用于TextView的TextColor展示
     *
     * @param defValue
     * @param normal
     * @param pressed
     * @return
     */
    public static ColorStateList toColorStateList(int defValue, int normal,
                                                  int pressed, int selected) {
        // colors[i] pairs with states[i], and ColorStateList picks the first state set that the
        // view's states contain, so the array order is the priority. A pressed enabled view gets
        // the value passed as normal, an enabled focused one gets pressed, and a plain enabled one
        // gets defValue. The empty set at the end matches everything left.
        int[] colors = new int[]{normal, pressed, defValue, pressed, selected,
                defValue};
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};
        return new ColorStateList(states, colors);
    }

    public static ColorStateList toColorStateList(int normal, int pressed) {
        // With these arguments the colours become pressed, pressed, normal, pressed, normal,
        // normal. A pressed or focused enabled view therefore shows pressed, and an idle enabled
        // view shows normal.
        return toColorStateList(normal, pressed, pressed, normal);
    }

    /**
     * The recording parameters below are public static and read by isHasRecordPermission on every
     * call, so changing them changes the probe; bufferSizeInBytes is overwritten by each probe.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
    public static int sampleRateInHz = 44100;
    //设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    //音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //缓冲区字节大小
    public static int bufferSizeInBytes;

    /**
     * 此方法判断用户是否授权录音权限
     *
     * @return
     */
    public static boolean isHasRecordPermission(Context context) {
        // Checks the permission by actually starting a recording. If the recorder ends up in
        // RECORDSTATE_RECORDING, the permission counts as granted and recording is stopped at
        // once. release is reached whether or not recording started.
        boolean isHasPermission = false;
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            isHasPermission = true;
            audioRecord.stop();
        }
        audioRecord.release();
        return isHasPermission;
    }

    public static String getH5SchoolShareUrl(String shareto, String cid, String v, String uid, String is_pay) {
        // The nonce is 8 random alphanumerics and the timestamp is in milliseconds.
        String noncestr = getRandomString(8);
        long times = System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();
        // Keys are appended in ascending order (cid, is_pay, nonce, shareto, timestamp, uid, v),
        // so the signed text and the query share one order; values are not URL-encoded.
        sb.append("cid" + "=" + cid).
                append("&is_pay" + "=" + is_pay).
                append("&nonce" + "=" + noncestr).
                append("&shareto" + "=" + shareto).
                append("&timestamp" + "=" + times).
                append("&uid" + "=" + uid).
                append("&v" + "=" + v);
        // The sign is the lower-cased MD5 of the query plus &key= and the fixed key. Only the
        // query and the sign go into the URL, not the key.
        String signstr = sb.toString() + "&key=" + "YOUR_SHARE_SIGN_KEY";
        String sign = new MD5().getMD5Str(signstr).toLowerCase();

        String format = "ddshare/ddshare1.html?";
        String httpuri = H5UrlFactory.getH5SchoolFullHttpUrl(format);


        String result = httpuri + sb.toString() + "&sign=" + sign;
        return result;
    }

    public static String getH5SchoolZtShareUrl(boolean fromReady, String sid, String cTitle, String fuid, String uid) {
        // Only the title goes through URLEncoder.encode. The ready variant also carries currentUid
        // and points at a different page path, and both swap the http: prefix for https: on the
        // finished string.
        if (fromReady) {
            String format = "ztjj/ztjj1.html?";
            String result = "sid=" + sid + "&title=" + URLEncoder.encode(cTitle) + "&fromUid=" + fuid + "&currentUid=" + uid;
            result = "http://static.example/html/academy/v19/" + format + result;
            return result.replace("http:", "https:");

        } else {
            String format = "ztshare/page/ztjj/ztjj1.html?";
            String result = "sid=" + sid + "&title=" + URLEncoder.encode(cTitle) + "&fromUid=" + fuid;
            result = "http://static.example/html/academy/v19/" + format + result;
            return result.replace("http:", "https:");
        }
    }

    //生成验证码请求数据：参数签名后再用 AES 加密
    public static String getCode_encrypted_data(String username, String validatetype, String scene, String version) {
        // The nonce is 16 random alphanumerics and the timestamp is in seconds; the keys below are
        // appended in ascending order.
        String noncestr = getRandomString(16);
        long times = System.currentTimeMillis() / 1000;

        StringBuilder sb = new StringBuilder();
        sb.append("nonce" + "=" + noncestr).
                append("&timestamp" + "=" + times).
                append("&username" + "=" + username).
                append("&v" + "=" + version).
                append("&validate_scene" + "=" + scene).
                append("&validate_type" + "=" + validatetype);
        // &sign= plus the lower-cased JniUtils MD5 of the parameter string is appended, and the
        // signed text is then AES-encrypted with the key and IV that JniUtils returns for "1"; a
        // null from encrypt is passed straight back.
        String signstr = sb.toString() + "&sign=" + JniUtils.getJniMd5String(sb.toString()).toLowerCase();

        String encrypt = encrypt(JniUtils.getJniAesKey("1"), JniUtils.getJniAesIV("1"), signstr);
        return encrypt;
    }

    /**
     * AES in CBC mode with PKCS#7 padding. The UTF-8 bytes of sKey are the key and those of iv are
     * the IV, so the key must be 16, 24 or 32 bytes and the IV 16 bytes. Output is Base64 with
     * DEFAULT flags, which inserts line breaks. Any failure is printed and returns null.
     */
    public static String encrypt(String sKey, String iv, String sSrc) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(sKey.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

            byte[] encrypted = cipher.doFinal(sSrc.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getString_max6(String sValue, boolean needreplace3) {
        // Null, empty or up to three characters are returned untouched.
        if (TextUtils.isEmpty(sValue))
            return sValue;
        if (sValue.length() <= 3) {
            return sValue;
        }
        int valueLength = 0;
        // Cuts by display width: code points above 0x100 count 2 and others 1, and the string is
        // cut just before the character that pushes the total past 6. For 张三李四 the running totals
        // are 2, 4, 6, 8, so the fourth character triggers the cut and 张三李 is kept, followed by
        // ... when needreplace3 is set.
        for (int i = 0; i < sValue.length(); i++) {
            int codepoint = sValue.codePointAt(i);
            // 非单字节字符长度算2
            if (codepoint > 0X100) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
            if (valueLength > 6) {
                //这里其实是6个字节的长度
                if (needreplace3) {
                    return sValue.substring(0, i) + "...";
                } else {
                    return sValue.substring(0, i);
                }

            }
        }
        return sValue;
    }

    public static void setUmengEvent(Context mContext, String eventMacro) {
        // Records a count event with MobclickAgent; the four-argument form below attaches one
        // key-value attribute to the event.
        MobclickAgent.onEvent(mContext, eventMacro);
    }

    public static void setUmengEvent(Context mContext, String eventMacro, String key, String value) {
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(key, value);
        MobclickAgent.onEvent(mContext, eventMacro, hashMap);
    }

    public static int getSmallIcon(){
        int smallIcon = R.drawable.small_appicon;
        // Above API 26 the icon depends on whether os_name_new in the default MMKV instance equals
        // the fixed value tested here. Below 26 it is small_appicon, and at exactly 26 it is
        // small_launcher.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) { //26
            if ("huawei".equals(MMKV.defaultMMKV().decodeString("os_name_new"))) {
                smallIcon = R.drawable.small_launcher;
            } else {
                smallIcon = R.drawable.statusbar_icon_new;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//26
            smallIcon =R.drawable.small_appicon;
        } else {
            smallIcon =  R.drawable.small_launcher;
        }
        return smallIcon;
    }

    public static void call(Activity activity, String strTel) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent it = new Intent(Intent.ACTION_DIAL, Uri
                .parse("tel:" + strTel));
        activity.startActivity(it);
    }

    public static void sendMsg(Activity activity, String strTel, String content) {
        // An smsto URI with an sms_body extra opens a messaging app with the text filled in. The
        // flags start it in a new task and clear activities above an existing instance.
        Uri smsToUri = Uri.fromParts("smsto", strTel, null);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void sendMsg(Activity activity, String strTel) {
        sendMsg(activity, strTel, "");
    }

    public static void copeyString(Activity activity, String strCopy) {
        // Uses the text-package ClipboardManager's setText, then toasts 已复制 followed by the copied
        // text.
        ClipboardManager cmb = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(strCopy);
        ToastUtil.showToast(activity.getApplicationContext(), "已复制" + strCopy);

    }

    public static void sendEmail(Activity activity, String strEmail) {

        // ACTION_SENDTO with a mailto URI narrows the chooser to email apps, with strEmail as the
        // recipient.
        Uri uri = Uri.fromParts("mailto", strEmail, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        activity.startActivity(intent);

    }

    //设置sign
    public static HashMap<String, String> setCrmSignCommonData(Context context, HashMap<String, String> hashMap) {
        // Changes the caller's map in place and returns that same map, now holding timestamp,
        // nonce and sign.
        StringBuilder sb = new StringBuilder();
        String nonceStr = getRandomString(16);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The first ten digits of the millisecond count are the epoch seconds, valid while that
        // count has 13 digits.
        hashMap.put("timestamp", timestamp.length() > 10 ? timestamp.substring(0, 10) : timestamp);
        hashMap.put("nonce", nonceStr);

        try {
            if (hashMap != null && !hashMap.isEmpty()) {
                // Entries are sorted by key, and only non-empty values are joined as key=value&.
                // For {b=2, a=1} the signed text is a=1&b=2&nonce=...&timestamp=....
                List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(hashMap.entrySet());
                // 对所有传入的参数按照字段名的 ascii码从小到大排序（字典序）
                Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                        return (o1.getKey()).compareTo(o2.getKey());
                    }
                });

                for (Map.Entry<String, String> item : infoIds) {
                    String key = item.getKey();
                    String valStr = item.getValue();
                    if (valStr != null && valStr.length() > 0) {
                        sb.append(key).append("=").append(valStr).append("&");
                    }
                }
            }
        } catch (Exception e) {
        }
        // timestamp always has a value, so the builder is never empty and its last character is
        // the trailing &.
        sb.deleteCharAt(sb.length() - 1);
        JniUtils.getInstance(context);
        // The lower-cased JniUtils MD5 of the joined text becomes the sign entry.
        hashMap.put("sign", JniUtils.getJniMd5String(sb.toString()).toLowerCase());
        return hashMap;
    }

    public static void addViewRedpoint(Context context, TextView textview, boolean ishaved) {
        // true puts an 8 dp red oval on the right; false clears all four compound drawables, not
        // only the right one.
        if (ishaved) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.bg_oval_red);
            drawable.setBounds(0, 0, dip2px(context, 8), dip2px(context, 8));
            textview.setCompoundDrawables(null, null, drawable, null);
        } else {
            textview.setCompoundDrawables(null, null, null, null);
        }
    }

    public static void sendCrmChatMessage(String rongId, String message, String name) {
        // Inserts a text message locally into the private conversation, with rongId as both target
        // and sender, shown under name with a fixed avatar; ReceivedStatus is built from flag
        // value 1 here and 0 in the two customer variants below.
        final Uri headIconUri = Uri.parse("http://static.example/images/system_notice.png");
        final UserInfo userInfo = new UserInfo(rongId, name, headIconUri);
        TextMessage messageContent = TextMessage.obtain(message);
        messageContent.setUserInfo(userInfo);
        Message.ReceivedStatus status = new Message.ReceivedStatus(1);
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, rongId, rongId, status, messageContent, null);
    }

    public static void sendCustomerChatMessage(Context context, String message) {

        // The service uid and rong id come from preferences. message must be a JSON object with a
        // message field: that field becomes the visible text, and the full JSON is attached as the
        // extra. A JSONException is printed and nothing is inserted.
        String sys_service_uid = PreferenceUtil.getString2(context, "sys_service_uid");
        String sys_service_rongId = PreferenceUtil.getString2(context, "sys_service_rongId");

        final Uri headIconUri = Uri.parse("http://static.example/images/system_notice.png");
        final UserInfo userInfo = new UserInfo(sys_service_rongId, "小助萌萌哒", headIconUri);

        TextMessage messageContent = null;
        try {
            JSONObject jb = new JSONObject(message);
            String text = jb.getString("message");
            messageContent = TextMessage.obtain(text);
            messageContent.setUserInfo(userInfo);
            messageContent.setExtra(message);
            Message.ReceivedStatus status = new Message.ReceivedStatus(0);
            RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.CUSTOMER_SERVICE, sys_service_rongId, sys_service_uid, status, messageContent, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendCustomerServiceChatMessage(Context context, String name, String rongId) {

        // The avatar URI is a relative path, and the welcome text is fixed; the message is
        // inserted into the private conversation with rongId.
        final Uri headIconUri = Uri.parse("avatar/201812291725222rGpSn7zltL7z6JACH_806236.jpg?x-oss-process=style/avatar");
        final UserInfo userInfo = new UserInfo(rongId, name, headIconUri);
        String text = "欢迎使用盯盯，使用过程中遇到的问题可以直接在这儿告诉我，我都会一一为你解答。";
        TextMessage messageContent = TextMessage.obtain(text);
        messageContent.setUserInfo(userInfo);
        Message.ReceivedStatus status = new Message.ReceivedStatus(0);
        RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, rongId, rongId, status, messageContent, null);
    }

    // 将字符串中的转义符号反转义
    public static String unescapeJava(String str) throws IOException {
        // Single pass with two flags. hadSlash makes the next character select an escape, and
        // inUnicode collects exactly four following characters as hex, so backslash u 0 0 4 1
        // becomes A. Unknown escapes keep just the character after the backslash, and null input
        // gives an empty string.
        Writer writer = new StringWriter();

        if (str != null) {
            int sz = str.length();
            boolean hadSlash = false;
            boolean inUnicode = false;
            StringBuilder unicode = new StringBuilder(4);

            for (int i = 0; i < sz; i++) {
                char ch = str.charAt(i);
                if (inUnicode) {
                    // 正在读取 unicode 的十六进制数字
                    unicode.append(ch);
                    if (unicode.length() == 4) {
                        // unicode now contains the four hex digits
                        // which represents our unicode character
                        try {
                            int value = Integer.parseInt(unicode.toString(), 16);
                            writer.write((char) value);
                            unicode.setLength(0);
                            inUnicode = false;
                            hadSlash = false;
                        } catch (NumberFormatException nfe) {
                            // Hex that does not parse is written back as typed, with the backslash
                            // and the u restored in front of the four characters.
                            writer.write("\\u" + unicode);
                            unicode.setLength(0);
                            inUnicode = false;
                            hadSlash = false;
                        }
                    }
                    continue;
                }

                if (hadSlash) {
                    hadSlash = false;
                    switch (ch) {
                        case '\\':
                            writer.write('\\');
                            break;
                        case '\'':
                            writer.write('\'');
                            break;
                        case '\"':
                            writer.write('"');
                            break;
                        case 'r':
                            writer.write('\r');
                            break;
                        case 'f':
                            writer.write('\f');
                            break;
                        case 't':
                            writer.write('\t');
                            break;
                        case 'n':
                            writer.write('\n');
                            break;
                        case 'b':
                            writer.write('\b');
                            break;
                        case 'u': {
                            inUnicode = true;
                            break;
                        }
                        default:
                            writer.write(ch);
                            break;
                    }
                    continue;
                } else if (ch == '\\') {
                    hadSlash = true;
                    continue;
                }
                writer.write(ch);
            }

            if (hadSlash) {
                // then we're in the weird case of a \ at the end of the
                // string, let's output it anyway.
                writer.write('\\');
            }
        }

        return writer.toString();

    }

    //获得语音时长
    public static String getDuration(int duration) {
        // Seconds to 分/秒 text: 75 gives 1分15秒 and 59 gives 59秒, while whole minutes keep the zero,
        // so 120 gives 2分0秒.
        int minu = 0;
        int secs = 0;
        if (duration < 60) {
            secs = duration;
        } else {
            secs = duration % 60;
            minu = duration / 60;
        }
        String msg = null;
        if (minu > 0) {
            msg = minu + "分" + secs + "秒";//“分”+”秒“
        } else {
            msg = secs + "秒";//秒
        }
        return msg;
    }


    //获取当月的最后一天
    public static Date getLastDayOfMonth() {
        // roll on DATE wraps within the month without changing it, so rolling day 1 back by one
        // lands on the month's last day, for example 28 or 29 in February; the current time of day
        // is kept.
        Calendar cale = null;
        cale = Calendar.getInstance();
        //将当前月的1号设置成1号
        cale.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), 1);
        //然后用当前日期循环(对应的日期一个月的天数)，最后当前日期等于当月的最后天
        cale.roll(Calendar.DATE, -1);
        return cale.getTime();//返回当前日期
    }
    /**
     * 获取当月的第一天
     */
    public static Date getFirstDayOfMonth(){
        // Day 1 of the current month, keeping the current time of day.
        Calendar cale = Calendar.getInstance();
        cale.set(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), 1);

        return cale.getTime();
    }
    //返回当月的第一天
    public static String getFirstDayOfMonthStr() {
        // Only the day field is set, so the result is the current month's first date as
        // yyyy-MM-dd.
        SimpleDateFormat sf = new SimpleDateFormat(TIME_YMD);
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.DAY_OF_MONTH, 1);

        return sf.format(ca.getTime());
    }

    public static String getMonthAgoFirstDay() {
        SimpleDateFormat sf = new SimpleDateFormat(TIME_YMD);
        Calendar ca = Calendar.getInstance();
        // Moving back a month before setting day 1 avoids landing in the wrong month. On 31 March,
        // add clamps to the end of February, and day 1 then gives February 1.
        ca.add(Calendar.MONTH, -1);
        ca.set(Calendar.DAY_OF_MONTH, 1);
        return sf.format(ca.getTime());
    }

    //签名加密
    public static HashMap<String, String> setSignCommonData(HashMap<String, String> hashMap, String actionType) {
        // The timestamp is cut to its first ten digits, i.e. seconds, and that same value is both
        // signed and sent.
        long l = System.currentTimeMillis();
        String timeStr = String.valueOf(l);
        if (timeStr.length() > 10) {
            l = Long.valueOf(timeStr.substring(0, 10));
        }
        // The sign is the MD5 of the fixed key, actionType, the timestamp and v1, joined by |, so
        // the receiver needs the same four parts in the same order.
        String encode = new MD5().getMD5Str("YOUR_SIGN_KEY" + "|" + actionType + "|" + l + "|" + "v1");// actionType:请求接口  v： 版本v1
        hashMap.put("sign", encode);
        hashMap.put("timestamp", String.valueOf(l));//获取时间戳 (单位秒)
        hashMap.put("version", "v1"); //版本v1
        try {
            // The map is changed in place; app_version falls back to 1.0.0 when the package lookup
            // throws.
            hashMap.put("app_version", ParamUtil.getVersionName(DingdingApplication.getmAppContext()));
        } catch (PackageManager.NameNotFoundException e) {
            hashMap.put("app_version", "1.0.0");
            e.printStackTrace();
        }
        return hashMap;
    }

    public static void CloseCountActivities(String strCount) {
        try {
            // The top count activities, newest first, are copied out of ActivityRegistry before
            // any finish call, so the finishing loop works on a fixed snapshot; a non-numeric
            // count does nothing.
            int count = Integer.parseInt(strCount);
            ArrayList<Activity> activityList = new ArrayList<Activity>();
            for (int i = 0; i < count; i++) {
                activityList.add(ActivityRegistry.getActivities().get(ActivityRegistry.getActivities().size() - 1 - i));
            }
            for (int i = 0; i < activityList.size(); i++) {
                Activity ac = activityList.get(i);
                ac.finish();
            }
        } catch (NumberFormatException e) {
        }
    }


    //关闭安卓9.0的弹框
    public static void closeAndroidPDialog() {
        // Two independent reflective steps, each with its own catch so that a failure in the first
        // does not skip the second. The first makes the hidden PackageParser$Package String
        // constructor accessible, and the second sets mHiddenApiWarningShown on the current
        // ActivityThread to true.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAlertDialog(Context mContext) {
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        // The dialog is shown before its window gets the custom layout, because AlertDialog
        // installs its own content the first time it is shown.
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        window.setGravity(Gravity.CENTER);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("定位失败，您可能禁止了盯盯应用的定位权限，\n请在“设置-应用-盯盯-权限管理”中开启定位权限，以正常使用考勤、发送位置、自动打卡等功能。");
        msg.setPadding(15, 20, 15, 5);
        msg.setTextSize(14);// 文字大小
        TextView cancle = (TextView) window.findViewById(R.id.cancel);
        cancle.setText("取消");
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // The cancle variable is reused for the OK button, which dismisses the dialog before
        // opening the permission page for mContext.
        cancle = (TextView) window.findViewById(R.id.ok);
        cancle.setText("去设置");
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                PermissionPageUtils permissionPageUtils = PermissionPageUtils.getInstance(mContext);
                permissionPageUtils.jumpPermissionPage();
            }
        });
    }

    //到达已打开？
    public static boolean getArriveStatus(Context mContext) {
        // Reads the per-user int arrive_status_ followed by the user id. A 0 or missing value
        // means true and any other value false; an exception keeps the default true.
        boolean arrive_status = true;
        try {
            String userId1 = PreferenceUtil.getString2(mContext, "userId");
            int intWithDefault = PreferenceUtil.getIntWithDefault(mContext, "arrive_status_" + userId1, 0);
            if (intWithDefault != 0) {
                arrive_status = false;
            } else {
                arrive_status = true;
            }
        } catch (Exception e) {
        }
        return arrive_status;
    }

    //是否属于特殊群组
    public static boolean isSpecialGroup(Context mContext, String groupId) {
        boolean isSpecialGroup = false;
        // A null or empty stored set means no group is special.
        Set<String> sp_groups = PreferenceUtil.getStringSet2(mContext, "special_groups");
        if (sp_groups != null && sp_groups.size() > 0) {
            isSpecialGroup = sp_groups.contains(groupId);
        }
        return isSpecialGroup;
    }

    //获得屏幕大小
    public static int[] getScreenSize(Activity activity) {
        // Width and height in pixels as [width, height]; getMetrics on the default display can
        // leave out system decoration such as the navigation bar.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int size[] = new int[2];
        size[0] = width;
        size[1] = height;
        return size;
    }

    public static boolean isManager(String role) {
        // Exact, case-sensitive match on the two role strings.
        return "admin".equals(role) || "leader".equals(role);
    }

    //审批导出级别
    public static void setChargeSign(TextView tv, int config) {
        // %S upper-cases its argument, which leaves the digits from getSignCharge unchanged, so 3
        // members gives 导出 (5元); the free tier shows plain 导出.
        String sign = BaseUtil.getSignCharge(config);
        if (sign.equals("0")) {
            tv.setText("导出");
        } else {
            tv.setText(String.format("导出 (%S元)", sign));
        }
    }

    //是否有字符串
    public static boolean containsStr(String text, String key) {
        // A null or empty text or key gives false instead of the true that String.contains returns
        // for an empty key.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return text.contains(key);
    }

    /**
     * Channel ids are fixed because a channel's importance and sound cannot be changed by
     * recreating it under the same id; new settings need a new id.
     */
    private static final String Chanel_usemsg_Id = "channel_id_16";
    private static final String Chanel_usemsg_Name = "使用提醒";

    public static NotificationCompat.Builder getUseNotificationBuidler(Context context) {
        // On API 26 and later the channel is created before the builder is returned; creating one
        // that already exists leaves its user-visible settings as they are. Below 26 the channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //1.创建一个通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(Chanel_usemsg_Id, Chanel_usemsg_Name, NotificationManager.IMPORTANCE_HIGH);
            // A null sound makes this channel silent despite its high importance.
            notificationChannel.setSound(null, null);

            //2.渠道与系统管理器关联起来
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //3.使用上面创建的渠道获取通知消息构造器
        return new NotificationCompat.Builder(context, Chanel_usemsg_Id);
    }

    /**
     * High-importance channel with the default sound, since no setSound call is made.
     */
    private static final String Chanel_Omsg_Id = "channel_id_12";
    private static final String Chanel_Omsg_Name = "系统消息";

    public static NotificationCompat.Builder getONotificationBuidler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //1.创建一个通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(Chanel_Omsg_Id, Chanel_Omsg_Name, NotificationManager.IMPORTANCE_HIGH);
            //2.渠道与系统管理器关联起来
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //3.使用上面创建的渠道获取通知消息构造器
        return new NotificationCompat.Builder(context, Chanel_Omsg_Id);
    }

    private static final String Chanel_chatmsg_Id = "channel_chat";
    private static final String Chanel_chatmsg_Name = "聊天消息";

    public static NotificationCompat.Builder getOChatMsgNotificationBuidler(Context context) {
        // The sound URI addresses a raw resource of this package by its numeric resource id,
        // played with the default notification audio attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //1.创建一个通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(Chanel_chatmsg_Id, Chanel_chatmsg_Name, NotificationManager.IMPORTANCE_HIGH);
            // 提示音资源
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131623937"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            //2.渠道与系统管理器关联起来
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //3.使用上面创建的渠道获取通知消息构造器
        return new NotificationCompat.Builder(context, Chanel_chatmsg_Id);
    }


    /**
     * Same sound and importance as the chat channel but with its own id, so users can change the
     * two separately.
     */
    private static final String Chanel_Omsg_Work = "channel_work";
    private static final String Chanel_Omsg_Name_Work = "工作消息";

    public static NotificationCompat.Builder getOMsgNotificationBuidler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //1.创建一个通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(Chanel_Omsg_Work, Chanel_Omsg_Name_Work, NotificationManager.IMPORTANCE_HIGH);
            // 提示音资源
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131623937"), Notification.AUDIO_ATTRIBUTES_DEFAULT);

            //2.渠道与系统管理器关联起来
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //3.使用上面创建的渠道获取通知消息构造器
        return new NotificationCompat.Builder(context, Chanel_Omsg_Work);
    }

    private static final String Chanel_Omsg_Work_mute = "channel_work_mute";
    private static final String Chanel_Omsg_Name_Work_mute = "静音消息";

    public static NotificationCompat.Builder getOMsgMuteNotificationBuidler(Context context) {
        // IMPORTANCE_LOW shows notifications without sound or a heads-up popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //1.创建一个通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(Chanel_Omsg_Work_mute, Chanel_Omsg_Name_Work_mute, NotificationManager.IMPORTANCE_LOW);
            //2.渠道与系统管理器关联起来
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //3.使用上面创建的渠道获取通知消息构造器
        return new NotificationCompat.Builder(context, Chanel_Omsg_Work_mute);
    }

    //gps和system位置权限
    public static boolean getLocationEnable(Context context) {
        // True only when fine-location permission is granted and the GPS provider is on;
        // network-based location alone does not count.
        boolean enable = false;
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnable && hasPermission) {
            enable = true;
        }
        return enable;
    }

    public static boolean isUploadedOssFile(String path) {
        if (path.length() < 5) {
            return false;
        }
        if (path.startsWith("/")) {
            return false;
        }
        if (path.startsWith("file:")) {
            return false;
        }
        if (path.startsWith("https:")) {
            return false;
        }
        if (path.startsWith("http:")) {
            return false;
        }
        if (path.startsWith("www.")) {
            return false;
        }
        return true;
    }

    //获取头像底色
    public static String getAvatarColor(String userColor) {
        // Codes 1 to 9 map to fixed hex colours and any other number to #ffb534; non-numeric text
        // throws NumberFormatException.
        String color = "#ffb534";
        switch (Integer.parseInt(userColor)) {
            case 1:
                color = "#fd798f";
                break;
            case 2:
                color = "#b4d032";
                break;
            case 3:
                color = "#51c3d7";
                break;
            case 4:
                color = "#fa7878";
                break;
            case 5:
                color = "#a48e86";
                break;
            case 6:
                color = "#9e8ebb";
                break;
            case 7:
                color = "#ff8e6b";
                break;
            case 8:
                color = "#82b9f6";
                break;
            case 9:
                color = "#4dc5a7";
                break;
            default:
                color = "#ffb534";
                break;
        }
        return color;
    }

    public static boolean isTimeNull(String timestr) {
        // Null, empty, or any value starting with 0, such as 0000-00-00 00:00:00, counts as no
        // time.
        if (timestr == null || "".equals(timestr)) {
            return true;
        } else {
            if (timestr.startsWith("0")) {
                return true;
            } else {
                return false;
            }
        }
    }

    //判断是否为空
    public static <T> boolean isListEmpty(List<T> list) {
        // null and an empty list both count as empty, and listSize below reports 0 for null, so
        // callers need no null check.
        return list == null || list.size() == 0;
    }

    //防崩溃
    public static <T> int listSize(List<T> list) {
        if (list == null) return 0;
        return list.size();
    }

    public static void savePNGImg(Bitmap bmp, String filePath) {
        try {
            // Opens filePath for overwrite (append false) and writes a PNG; the quality 100 has no
            // effect on lossless PNG. Exceptions are caught and ignored, so the method returns
            // normally either way.
            FileOutputStream out = new FileOutputStream(filePath, false);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
        }
    }

    public static String createImgFile(Context context, View view, String filename) {
        // RGB_565 has no alpha, so the canvas is first filled white and transparent parts of the
        // view come out white. The view must already be laid out, since a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);// 在canvas上面绘制
        // The file goes under FileUtil.getMyFilesPath plus filename, and the bitmap is recycled
        // once saved because the path, not the pixels, is returned.
        String callpath = FileUtil.getMyFilesPath(context) + filename;
        BaseUtil.savePNGImg(bitmap, callpath);// 保存图片
        if (!bitmap.isRecycled())// 释放位图资源
            bitmap.recycle();
        return callpath;
    }

    //审批导出收费级别
    public static String getSignCharge(int memberCount) {
        String chargeSign;
        // Tiers by member count: 0-2 gives 0, 3 gives 5, 4-6 gives 10, 7-9 gives 15, 10-12 gives
        // 20, and anything else, including negatives, gives 25.
        if (memberCount >= 0 && memberCount <= 2) {
            chargeSign = "0";
        } else if (memberCount == 3) {
            chargeSign = "5";
        } else if (memberCount >= 4 && memberCount <= 6) {
            chargeSign = "10";
        } else if (memberCount >= 7 && memberCount <= 9) {
            chargeSign = "15";
        } else if (memberCount >= 10 && memberCount <= 12) {
            chargeSign = "20";
        } else {
            chargeSign = "25";
        }
        return chargeSign;
    }


    public static String getweekstr(int dayofweek) {
        // Expects Monday 1 to Sunday 7, as produced by the shifted day_of_week values above; any
        // other value, such as 0, also gives 周日.
        String result;
        if (dayofweek == 7) {
            result = "周日";
        } else if (dayofweek == 1) {
            result = "周一";
        } else if (dayofweek == 2) {
            result = "周二";
        } else if (dayofweek == 3) {
            result = "周三";
        } else if (dayofweek == 4) {
            result = "周四";
        } else if (dayofweek == 5) {
            result = "周五";
        } else if (dayofweek == 6) {
            result = "周六";
        } else {
            result = "周日";
        }
        return result;
    }

    /**
     * Escapes the characters that end or change a URL's query value (%, space, &, #); the rest,
     * such as Chinese, stays as typed.
     */
    public static String escapeQueryValue(String value) {
        // % is replaced first so the % signs added by the later replacements are not escaped
        // again. For example, 50% off&more becomes 50%25%20off%26more.
        return value.replace("%", "%25").replace(" ", "%20").replace("&", "%26").replace("#", "%23");
    }
}
