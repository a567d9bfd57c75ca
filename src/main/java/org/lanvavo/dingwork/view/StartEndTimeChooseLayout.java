/*
 * Lets the user pick a start date and an end date from date-picker dialogs and keeps the two in
 * order. Each row shows its date; tapping it opens a MyDatePicker limited to dates from startDate
 * through today. The picked date is checked against the other stored date and, if it is accepted,
 * is written to the row and to the syear/smonth/sday or eyear/emonth/eday fields. Whenever a start
 * date is accepted, the OnMonthChange listener gets the number of calendar months from the start
 * month through the current month, counting both. setmActivity must be called first; until then,
 * tapping a row does nothing.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;

import xtom.frame.util.ToastUtil;

/**
 * 开始时间结束时间选择控件
 */
public class StartEndTimeChooseLayout extends LinearLayout {

    private TextView starttimetv;
    private TextView endtimetv;
    private View starttimelay;
    private View endtimelay;
    /**
     * Filled again each time selectEndTime runs, and used only there.
     */
    private Calendar currentDayCalendar;//当前日期
    private OnMonthChange onMonthChange;
    /**
     * Used as the earliest date in both pickers when a row is tapped. setStartDate can replace it;
     * it is parsed by BaseUtil.TransCalendar2.
     */
    private String startDate = "2017-10-01";//选择开始时间的起始时间
    /**
     * A year of 0 means that date has not been set yet; setResult and compareTime1 test for this.
     */
    private int syear, smonth, sday, eyear, emonth, eday;
    private Activity mActivity;

    public StartEndTimeChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as its parent, so initView can find the rows with
        // this view's findViewById.
        LayoutInflater.from(context).inflate(R.layout.layout_time_choose, this);
        initView();
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private void showEndTime(boolean show) {
        endtimelay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    private void initView() {
        starttimelay = findViewById(R.id.starttimelay);
        starttimetv = (TextView) findViewById(R.id.starttimetv);

        endtimelay = findViewById(R.id.endtimelay);
        endtimetv = (TextView) findViewById(R.id.endtimetv);

        // Each row opens its picker with its current text as the preset date and startDate as the
        // minimum; the title argument is left empty.
        starttimelay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectStartTime("", starttimetv.getText().toString(), startDate);
            }
        });
        endtimelay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEndTime("", endtimetv.getText().toString(), startDate);
            }
        });
    }

    /**
     * 选择开始日期
     */
    public void selectStartTime(String title, String presetTime, String minDate) {
        if (mActivity == null) {
            return;
        }
        int yearSelect;
        int monthSelect;
        int daySelect;
        Calendar ca;
        // An empty row preselects today; otherwise the text is parsed as yyyy-MM-dd.
        if (TextUtils.isEmpty(presetTime)) {
            ca = Calendar.getInstance();
        } else {
            ca = BaseUtil.TransCalendarFormat(presetTime, "yyyy-MM-dd");
        }
        yearSelect = ca.get(Calendar.YEAR);
        monthSelect = ca.get(Calendar.MONTH) + 1;
        daySelect = ca.get(Calendar.DAY_OF_MONTH);
        // A January preset moves the preselected item to December of the year before, keeping the
        // day. For example, 2024-01-15 preselects 2023, 12, 15. The ca changes come after the
        // values were read, so they do not change the preselection.
        if (monthSelect == 1) {//慎用，年月日要成对使用
            ca.add(Calendar.YEAR, -1);
            ca.set(Calendar.MONTH, 11);
            yearSelect = yearSelect - 1;
            monthSelect = 12;
        }
        final MyDatePicker picker = new MyDatePicker(mActivity);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(BaseUtil.dip2px(getContext(), 10));
        // With no minimum, the range starts on January 1 five years before the preselected year.
        // For example, a preselected year of 2023 gives 2018-01-01.
        if (TextUtils.isEmpty(minDate)) {
            picker.setRangeStart(yearSelect - 5, 1, 1);
        } else {
            Calendar mincal = BaseUtil.TransCalendar2(minDate);
            picker.setRangeStart(mincal.get(Calendar.YEAR), mincal.get(Calendar.MONTH) + 1, mincal.get(Calendar.DAY_OF_MONTH));
        }
        // The range ends today, so a start date can never be in the future.
        Calendar currentCal = Calendar.getInstance();
        picker.setRangeEnd(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH) + 1, currentCal.get(Calendar.DAY_OF_MONTH));
        picker.setSelectedItem(yearSelect, monthSelect, daySelect);
        picker.setResetWhileWheel(false);
        picker.setTitleText("开始时间");
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(final String year, final String month, final String day) {
                int mcurrentYear = Integer.valueOf(year);//实际的年
                int mcurrentMonth = Integer.valueOf(month);//实际的月
                int mCurrentDayOfMonth = Integer.valueOf(day);//实际的日
                // If a start date is rejected, a message is shown and the row and fields keep
                // their old values.
                boolean isL = compareTime1(mcurrentYear, mcurrentMonth, mCurrentDayOfMonth);
                if (isL) {
                    starttimetv.setText(year + "-" + month + "-" + day);
                    syear = mcurrentYear;
                    smonth = mcurrentMonth;
                    sday = mCurrentDayOfMonth;
                    setResult();
                }
            }
        });
        // The arrow stays selected while the dialog is open and is cleared when the dialog is
        // dismissed for any reason.
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StartEndTimeChooseLayout.this.findViewById(R.id.start_time_arrow).setSelected(false);
            }
        });
        picker.show();
        findViewById(R.id.start_time_arrow).setSelected(true);
    }

    /**
     * 选择结束日期
     */
    public void selectEndTime(String title, String presetTime, String minDate) {
        if (mActivity == null) {
            return;
        }
        int yearSelect;
        int monthSelect;
        int daySelect;
        // Unlike the start picker, the end picker has no January shift, and its range also ends
        // today.
        currentDayCalendar = Calendar.getInstance();//当前日期
        yearSelect = currentDayCalendar.get(Calendar.YEAR);
        monthSelect = currentDayCalendar.get(Calendar.MONTH) + 1;
        daySelect = currentDayCalendar.get(Calendar.DAY_OF_MONTH);

        final MyDatePicker picker = new MyDatePicker(mActivity);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(BaseUtil.dip2px(getContext(), 10));
        if (TextUtils.isEmpty(minDate)) {
            picker.setRangeStart(yearSelect - 5, 1, 1);
        } else {
            Calendar mincal = BaseUtil.TransCalendar2(minDate);
            picker.setRangeStart(mincal.get(Calendar.YEAR), mincal.get(Calendar.MONTH) + 1, mincal.get(Calendar.DAY_OF_MONTH));
        }
        picker.setRangeEnd(yearSelect, monthSelect, daySelect);
        Calendar ca;
        if (TextUtils.isEmpty(presetTime)) {
            ca = Calendar.getInstance();
        } else {
            ca = BaseUtil.TransCalendarFormat(presetTime, "yyyy-MM-dd");
        }
        picker.setSelectedItem(ca.get(Calendar.YEAR), ca.get(Calendar.MONTH) + 1, ca.get(Calendar.DAY_OF_MONTH));
        picker.setResetWhileWheel(false);
        picker.setTitleText("结束时间");
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(final String year, final String month, final String day) {
                int mcurrentYear = Integer.valueOf(year);//实际的年
                int mcurrentMonth = Integer.valueOf(month);//实际的月
                int mCurrentDayOfMonth = Integer.valueOf(day);//实际的日
                // compareTime2 rejects an end date earlier than the stored start; equal dates are
                // accepted.
                boolean isL = compareTime2(mcurrentYear, mcurrentMonth, mCurrentDayOfMonth);
                if (isL) {
                    endtimetv.setText(year + "-" + month + "-" + day);
                    eyear = mcurrentYear;
                    emonth = mcurrentMonth;
                    eday = mCurrentDayOfMonth;
                    // The count sent here depends only on the start date and today, so picking an
                    // end date re-sends the same value as long as the start has not changed.
                    setResult();
                }
            }
        });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                findViewById(R.id.end_time_arrow).setSelected(false);
            }
        });
        picker.show();
        findViewById(R.id.end_time_arrow).setSelected(true);
    }

    /**
     * Counts months inclusively from the start month to the current month. For example, if today
     * is in March 2024 and the start is November 2023: (2024 − 2023) × 12 + (3 − 11) + 1 = 5. The
     * count is skipped when there is no listener or no start date yet.
     */
    private void setResult() {
        if (onMonthChange == null || syear == 0)
            return;
        Calendar currentCal = Calendar.getInstance();
        int year = currentCal.get(Calendar.YEAR);
        int month = currentCal.get(Calendar.MONTH) + 1;
        onMonthChange.onMonthChange((year - syear) * 12 + (month - smonth) + 1);
    }

    /**
     * 判断查询起始时间跟终止时间的大小
     */
    public boolean compareTime1(int endYear, int endMonth, int endDay) {
        // The arguments are the candidate start date, despite their names, and they are compared
        // against the stored end date. Hour, minute, second and millisecond are cleared so that only
        // the day counts. Equal dates pass because the test is strict.
        Calendar ca1 = Calendar.getInstance();
        ca1.set(Calendar.YEAR, endYear);
        ca1.set(Calendar.MONTH, endMonth - 1);
        ca1.set(Calendar.DAY_OF_MONTH, endDay);
        ca1.set(Calendar.HOUR_OF_DAY, 0);
        ca1.set(Calendar.MINUTE, 0);
        ca1.set(Calendar.SECOND, 0);
        ca1.set(Calendar.MILLISECOND, 0);
        long entime = ca1.getTimeInMillis();

        Calendar ca2 = Calendar.getInstance();
        ca2.set(Calendar.YEAR, eyear);
        ca2.set(Calendar.MONTH, emonth - 1);
        ca2.set(Calendar.DAY_OF_MONTH, eday);
        ca2.set(Calendar.HOUR_OF_DAY, 0);
        ca2.set(Calendar.MINUTE, 0);
        ca2.set(Calendar.SECOND, 0);
        ca2.set(Calendar.MILLISECOND, 0);
        long sttime = ca2.getTimeInMillis();
        // With no end date stored (eyear is 0), any start date is accepted.
        if (eyear != 0 && entime > sttime) {
            ToastUtil.showToast(getContext(), "结束时间必须大于开始时间");
            return false;
        }
        return true;
    }

    /**
     * 判断查询起始时间跟终止时间的大小
     */
    public boolean compareTime2(int endYear, int endMonth, int endDay) {
        // The start date comes from the stored fields. If no start is set, the zero fields give a
        // date long before any date the picker offers, so every end date passes.
        Calendar ca1 = Calendar.getInstance();
        ca1.set(Calendar.YEAR, syear);
        ca1.set(Calendar.MONTH, smonth - 1);
        ca1.set(Calendar.DAY_OF_MONTH, sday);
        ca1.set(Calendar.HOUR_OF_DAY, 0);
        ca1.set(Calendar.MINUTE, 0);
        ca1.set(Calendar.SECOND, 0);
        long sttime = ca1.getTimeInMillis();

        Calendar ca2 = Calendar.getInstance();
        ca2.set(Calendar.YEAR, endYear);
        ca2.set(Calendar.MONTH, endMonth - 1);
        ca2.set(Calendar.DAY_OF_MONTH, endDay);
        ca2.set(Calendar.HOUR_OF_DAY, 0);
        ca2.set(Calendar.MINUTE, 0);
        ca2.set(Calendar.SECOND, 0);
        long entime = ca2.getTimeInMillis();
        if (sttime > entime) {
            ToastUtil.showToast(getContext(), "结束时间必须大于开始时间");
            return false;
        }
        return true;
    }

    public String getStartTime() {
        return starttimetv.getText().toString();
    }

    /**
     * Unlike setEndTime, this also reports the month count, because that count depends only on the
     * start date.
     */
    public void setStartTime(String timestr) {
        starttimetv.setText(timestr);
        Calendar cal = BaseUtil.TransCalendar2(timestr);
        syear = cal.get(Calendar.YEAR);
        smonth = cal.get(Calendar.MONTH) + 1;
        sday = cal.get(Calendar.DAY_OF_MONTH);
        setResult();
    }

    public String getEndTime() {
        return endtimetv.getText().toString();
    }

    public void setEndTime(String timestr) {
        endtimetv.setText(timestr);
        Calendar cal = BaseUtil.TransCalendar2(timestr);
        eyear = cal.get(Calendar.YEAR);
        emonth = cal.get(Calendar.MONTH) + 1;
        eday = cal.get(Calendar.DAY_OF_MONTH);
    }

    public void setOnMonthChange(OnMonthChange onMonthChange) {
        this.onMonthChange = onMonthChange;
    }

    /**
     * Receives the month count computed in setResult.
     */
    public interface OnMonthChange {
        void onMonthChange(int month);
    }
}
