/*
 * Reformats date strings, and formats the current time or a given Date, with SimpleDateFormat
 * patterns; every call builds its own formatter.
 */
package xtom.frame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * 将时间格式转换成需要的时间格式
     *
     * @param dateStr    需要一个String的时间格式
     * @param formatType 需要转换的时间格式样式
     */
    public static String convertDateFormat(String dateStr, String formatType) {

        String oldFormatStr = "";
        // The input pattern is picked by length alone: 16 characters means minutes, 10 means date
        // only, and any other length is parsed with seconds. A null string throws here, before the
        // try.
        if (dateStr.length() == 16) {
            oldFormatStr = "yyyy-MM-dd HH:mm";
        } else if (dateStr.length() == 10) {
            oldFormatStr = "yyyy-MM-dd";
        } else {
            oldFormatStr = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat oldFormat = new SimpleDateFormat(oldFormatStr);
        Date date = null;
        try {
            date = oldFormat.parse(dateStr);
            SimpleDateFormat newFormat = new SimpleDateFormat(formatType);
            return newFormat.format(date);
        } catch (ParseException e) {
            // A string that does not match the chosen pattern gives null rather than an exception.
            return null;
        }
    }

    /**
     * 获取当前系统时间
     */
    public static String getCurrentTime(String format) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 格式化时间
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
