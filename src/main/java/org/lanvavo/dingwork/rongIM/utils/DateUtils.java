/*
 * Parses with a new SimpleDateFormat per call in the default locale and time zone, so calls share
 * no formatter state.
 */
package org.lanvavo.dingwork.rongIM.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期字符串的解析
 */
public class DateUtils {

    /** 按 format（如 "yyyy-MM-dd HH:mm:ss"）解析 s；格式不符时抛出 ParseException */
    public static Date stringToDate(String s, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(s);
    }
}
