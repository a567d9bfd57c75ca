/*
 * Date helpers for the pickers, covering month lengths, two-digit formatting and lenient integer
 * parsing, on top of the platform DateUtils.
 */
package com.brirobex.commonview.pictimeview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public class DateUtils extends android.text.format.DateUtils
{
    public static int daysInMonth(int year, int month) {
        // 大月
        String[] longMonth = {"1", "3", "5", "7", "8", "10", "12"};
        // 小月
        String[] shortMonth = {"4", "6", "9", "11"};
        List<String> list = Arrays.asList(longMonth);

        // Months are matched as decimal strings, so only the numbers in the two lists return 31 or
        // 30. February, and any number outside both lists, reaches the leap-year rules below.
        if (list.contains(String.valueOf(month))) {
            return 31;
        }
        if (Arrays.asList(shortMonth).contains(String.valueOf(month))) {
            return 30;
        }
        // 闰年
        if (year <= 0)
            return 29;
        // Gregorian rule: 2024 and 2000 give 29, 1900 gives 28.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            return 29;
        }

        return 28;
    }

    public static String formatTwoDigits(int i) {
        // 7 becomes "07", and 12 stays "12".
        return i < 10 ? "0" + i : "" + i;
    }

    public static int parseIntSafe(String integer) {
        try {
            // One leading zero is stripped, so "08" gives 8. Text that does not parse as a number
            // yields 0.
            return Integer.parseInt(integer.startsWith("0") ? integer.substring(1) : integer);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DifferenceMode {}

}
