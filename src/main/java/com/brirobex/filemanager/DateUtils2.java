/*
 * Formats epoch-millisecond timestamps as minute-precision text, using the device's default time
 * zone and locale.
 */
package com.brirobex.filemanager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils2 {
  public static String formatDateRelative(long timestamp, String format) {
    Date date = new Date(timestamp);
    String formattedDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);

    // When format is a prefix of the result, such as the four-digit year, substring(5) drops the
    // year and its dash, leaving MM-dd HH:mm.
    if (formattedDateStr.startsWith(format)) {
      // remove year
      formattedDateStr = formattedDateStr.substring(5);
    }
    return formattedDateStr;
  }

  public static String formatDateTime(long timestamp) {
    Date date = new Date(timestamp);
    return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
  }
}
