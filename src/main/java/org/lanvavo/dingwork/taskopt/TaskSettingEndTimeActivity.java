/*
 * Lets the user pick a task's deadline, or mark it as having none, and returns the choice to the
 * calling screen. getExras reads the incoming "end_time" (0 means no deadline) and an optional
 * "startTime" string, and setListener shows that state and wires the clicks. Tapping the time row
 * opens a date-time wheel whose lower bound is startTime, or now plus 15 minutes when startTime is
 * empty; only a picked time later than now is kept in endtime. The back key, the title back button
 * and switching to no-deadline all end in sendResult, which returns endtime under "endtime" with
 * RESULT_OK.
 */
package org.lanvavo.dingwork.taskopt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.DateTimePickDialogUtil;
import org.lanvavo.dingwork.view.pictimeview.DateTimePicker;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 设置任务截止时间
 * 
 */
public class TaskSettingEndTimeActivity extends BaseActivity {
    private ImageButton back;
    private TextView title;
    private TextView endlessText, endTimeText;
    /**
     * endtime is epoch milliseconds, with 0 meaning the task has no deadline; it is what
     * sendResult hands back.
     */
    private long endtime, endtime_old;
    private boolean isEndless = false;
    private Calendar calendar, today_calendar, nextday_calendar,
            nextday2_calendar, endcalendar;
    private boolean end_on; // 结束时间有改动
    /**
     * Recomputed on every opening of the picker as the current time plus 15 minutes.
     */
    private Calendar min_endcalendar;
    private DateTimePickDialogUtil mdatetimePickDialog;

    /**
     * Optional lower bound for the picker as a date-time string; its length decides how
     * getCalendarFromTimeStr parses it.
     */
    private String startTimeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_setting_end_time);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        title = (TextView) this.findViewById(R.id.text_title);
        endlessText = (TextView) this.findViewById(R.id.setting_time_endless);
        endTimeText = (TextView) this.findViewById(R.id.endtimetxt);
    }

    @Override
    protected void getExras() {
        // A missing extra also yields 0, which setListener then treats as no deadline.
        endtime = mIntent.getLongExtra("end_time", 0);
        calendar = Calendar.getInstance();
        // For 0 this is the epoch, but it is only displayed when a real deadline exists.
        calendar.setTimeInMillis(endtime);

        // 获取明天的calendar
        today_calendar = Calendar.getInstance();
        nextday_calendar = Calendar.getInstance();
        nextday_calendar.add(Calendar.DATE, 1);
        nextday2_calendar = Calendar.getInstance();
        nextday2_calendar.add(Calendar.DATE, 2);

        startTimeStr = mIntent.getStringExtra("startTime");
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        sendResult();
        return true;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest inserver) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest inserver) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest inserver, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest inserver, BaseResult result) {
    }

    @Override
    protected void setListener() {
        title.setText("设置时间");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendResult();
            }
        });
        // 设置结束时间
        isEndless = endtime == 0 ? true : false;
        // The checkmark must reflect isEndless before the row text is filled, and the time text is
        // left blank when there is no deadline.
        freshEndlessStatus();
        if (!isEndless) {
            freshEndtime(calendar);
        }
        endlessText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to no-deadline returns at once; switching back only clears the
                // checkmark and keeps the activity open with endtime unchanged.
                isEndless = !isEndless;
                freshEndlessStatus();

                if (isEndless) {
                    sendResult();
                }
            }
        });

        findViewById(R.id.setting_time_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showEndPopupMenu();
                    }
                });
    }

    private void sendResult() {
        // No-deadline wins over any picked time, so the caller always receives 0 in that state.
        if (isEndless) {
            endtime = 0;
        }
        Intent intentResult = new Intent();
        intentResult.putExtra("endtime", endtime);
        this.setResult(RESULT_OK, intentResult);
        finish();
    }

    private void freshEndtime(Calendar calendar) {
        String endTimeStr = BaseUtil.TransCalendarToString(calendar,
                "yyyy-MM-dd HH:mm");
        // Within the current year the "yyyy-" prefix (5 characters) is dropped, so "yyyy-MM-dd
        // HH:mm" is shown as "MM-dd HH:mm".
        if (BaseUtil.isSameYear(endTimeStr, BaseUtil.getnowdaystr())) {
            endTimeStr = endTimeStr.substring(5);
        }
        endTimeText.setText(endTimeStr);
    }

    private void freshEndlessStatus() {
        if (isEndless) {
            // The checkmark drawable on the right marks the no-deadline state; removing all
            // drawables marks a real deadline.
            BaseUtil.setTextViewRightDrawable(mContext, endlessText,
                    R.drawable.task_setting_item_sel);
        } else {
            BaseUtil.setTextViewNullDrawable(mContext, endlessText);
        }
    }

    // 结束时间改动
    private void showEndPopupMenu() {
        // First opening defaults to tomorrow at 17:30:00; the calendar is kept for later openings.
        if (endcalendar == null) {
            endcalendar = Calendar.getInstance();
            endcalendar.add(Calendar.DATE, 1);
            endcalendar.set(Calendar.HOUR_OF_DAY, 17);
            endcalendar.set(Calendar.MINUTE, 30);
            endcalendar.set(Calendar.SECOND, 0);
        }
        // An existing deadline overrides the default as the wheel's starting selection.
        if (endtime > 0) {
            endcalendar.setTimeInMillis(endtime);
        }
        min_endcalendar = Calendar.getInstance();
        min_endcalendar.add(Calendar.MINUTE, 15);
        // An empty maximum leaves the picker's upper range open, so the end falls back to ten
        // years after the selected year.
        onYearMonthDayTimePicker(
                "选择任务的截止时间",
                BaseUtil.TransTimeAndDate(endcalendar),
                TextUtils.isEmpty(startTimeStr) ? BaseUtil
                        .TransTimeAndDate(min_endcalendar) : startTimeStr, "");
    }

    /**
     * Same acceptance rule as the wheel callback: the completed time is copied into endcalendar
     * and kept only if it lies after the current moment.
     */
    private DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener2 = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar newcalender) {
            endcalendar.setTimeInMillis(newcalender.getTimeInMillis());
            Calendar now = Calendar.getInstance();
            if (endcalendar.after(now)) {
                endtime = endcalendar.getTimeInMillis();
                freshEndtime(endcalendar);
                isEndless = false;
                freshEndlessStatus();
                end_on = true;
            } else {
                ToastUtil.showToast(mappContext, "截止时间需在当前时间之后!");
            }

        }
    };

    /**
     * 年月日时间选择器
     * 
     * @param title
     * @param timestr
     * @param timestr_min
     * @param timestr_max
     */
    public void onYearMonthDayTimePicker(String title, String timestr,
            String timestr_min, String timestr_max) {
        // The initial selection is the given time, raised to the minimum when earlier; for example
        // a stored deadline from yesterday opens at now plus 15 minutes. With no time given it
        // opens today at 23:59.
        int curYear, curMonth, curDate, curHour, curMinute;

        Calendar curcalendar_max;
        Calendar curcalendar = null;
        if (isNull(timestr)) {
            curcalendar = Calendar.getInstance();
            curcalendar.set(Calendar.HOUR_OF_DAY, 23);
            curcalendar.set(Calendar.MINUTE, 59);
        } else {
            curcalendar = getCalendarFromTimeStr(timestr);
            if (!TextUtils.isEmpty(timestr_min)
                    && curcalendar.getTimeInMillis() < getCalendarFromTimeStr(
                            timestr_min).getTimeInMillis()) {
                curcalendar = getCalendarFromTimeStr(timestr_min);
            }
        }
        curYear = curcalendar.get(Calendar.YEAR);
        // Calendar months are zero-based while the picker takes one-based months, hence the +1
        // here and the -1 when reading the picked value back.
        curMonth = curcalendar.get(Calendar.MONTH) + 1;
        curDate = curcalendar.get(Calendar.DATE);
        curHour = curcalendar.get(Calendar.HOUR_OF_DAY);
        curMinute = curcalendar.get(Calendar.MINUTE);

        DateTimePicker picker = new DateTimePicker(this, 3);
        picker.setResetWhileWheel(false);
        // Without a minimum the range starts on 1 January, 00:00, five years before the selected
        // year.
        if (isNull(timestr_min)) {
            picker.setDateRangeStart(curYear - 5, 1, 1);
            picker.setTimeRangeStart(0, 0);
        } else {
            // Despite its name this variable holds the parsed minimum; the wheel cannot go earlier
            // than its date and time.
            curcalendar_max = getCalendarFromTimeStr(timestr_min);
            picker.setDateRangeStart(curcalendar_max.get(Calendar.YEAR),
                    curcalendar_max.get(Calendar.MONTH) + 1,
                    curcalendar_max.get(Calendar.DATE));
            picker.setTimeRangeStart(
                    curcalendar_max.get(Calendar.HOUR_OF_DAY),
                    curcalendar_max.get(Calendar.MINUTE));

        }
        // Without a maximum the range ends on 31 December, 23:59, ten years after the selected
        // year.
        if (isNull(timestr_max)) {
            picker.setDateRangeEnd(curYear + 10, 12, 31);
            picker.setTimeRangeEnd(23, 59);
        } else {
            curcalendar_max = getCalendarFromTimeStr(timestr_max);
            picker.setDateRangeEnd(curcalendar_max.get(Calendar.YEAR),
                    curcalendar_max.get(Calendar.MONTH) + 1,
                    curcalendar_max.get(Calendar.DATE));
            picker.setTimeRangeEnd(
                    curcalendar_max.get(Calendar.HOUR_OF_DAY),
                    curcalendar_max.get(Calendar.MINUTE));
        }
        if (curcalendar != null)
            picker.setSelectedItem(curcalendar.get(Calendar.YEAR),
                    curcalendar.get(Calendar.MONTH) + 1,
                    curcalendar.get(Calendar.DATE),
                    curcalendar.get(Calendar.HOUR_OF_DAY),
                    curcalendar.get(Calendar.MINUTE));
        if (!isNull(title))
            picker.setTitleText(title);

        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day,
                    String hour, String minute) {
                // The picked strings are parsed into a fresh calendar with seconds zeroed; they
                // arrive as month numbers from 1 to 12, so MONTH is set one lower.
                Calendar newcalender = Calendar.getInstance();
                newcalender.set(Calendar.YEAR, Integer.parseInt(year));
                newcalender.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                newcalender.set(Calendar.DATE, Integer.parseInt(day));
                newcalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                newcalender.set(Calendar.MINUTE, Integer.parseInt(minute));
                newcalender.set(Calendar.SECOND, 0);

                // Relies on showEndPopupMenu having created endcalendar before the picker was
                // shown.
                endcalendar.setTimeInMillis(newcalender.getTimeInMillis());
                Calendar now = Calendar.getInstance();
                // A time at or before the current moment is rejected with a toast and leaves
                // endtime and the display unchanged.
                if (endcalendar.after(now)) {
                    endtime = endcalendar.getTimeInMillis();
                    freshEndtime(endcalendar);
                    isEndless = false;
                    freshEndlessStatus();
                    end_on = true;
                } else {
                    ToastUtil.showToast(mappContext, "截止时间需在当前时间之后!");
                }
            }
        });
        picker.show();
    }

    /**
     * The input must be non-null because its length is read first; callers only pass strings they
     * have checked as non-empty.
     */
    private Calendar getCalendarFromTimeStr(String time_str_origin) {
        String time_str = time_str_origin;
        Calendar c = null;
        // Length selects the format: 10 characters go to a date-only parser, 19 to a full seconds
        // parser, 16 to "yyyy-MM-dd HH:mm", and any other length is parsed as "yyyy-MM".
        if (time_str.length() == 10) {
            c = BaseUtil.TransCalendar2(time_str);
        } else if (time_str.length() == 19) {
            c = BaseUtil.TransCalendar(time_str);
        } else if (time_str.length() == 16) {
            c = BaseUtil.TransCalendarFormat(time_str, "yyyy-MM-dd HH:mm");
        } else {
            c = BaseUtil.TransCalendarFormat(time_str, "yyyy-MM");
        }
        return c;
    }
}
