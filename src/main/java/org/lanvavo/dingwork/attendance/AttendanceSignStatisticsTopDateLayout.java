/*
 * Shows a date-range header whose radio group offers today, this week or this month, plus a button
 * that opens a two-step start/end date picker, and reports every chosen range to one listener with
 * a type code of 0 to 3. Radio changes compute their range on the spot, while the custom path
 * chains two picker dialogs through the shared fields selecetType, startTimeStr and endTimeStr.
 * The first dialog stores the start and opens the second, and the second fires the callback with
 * type 3. setmActivity must be called before any custom pick, since the dialogs need an Activity.
 */
package org.lanvavo.dingwork.attendance;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.YearWeekUtil;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;

public class AttendanceSignStatisticsTopDateLayout extends LinearLayout {

    /**
     * Callback for a chosen range: type 0 is today, 1 this week, 2 this month, 3 a custom
     * start/end pair.
     */
    interface OnDateSelectListener {

        void onDateSelect(String startTime, String endTime, int selectTDateType);
    }

    /**
     * Host for the picker dialogs; while it is null, chooseTime returns without opening anything.
     */
    private Activity mActivity;
    private TextView dateTx;
    private ImageButton dateBtn;
    private RadioGroup dataGroup;

    /**
     * Which step the chained picker is on: 0 while the start is picked, 1 while the end is picked;
     * chooseTime resets it to 0.
     */
    private int selecetType = 0;
    private String startTimeStr;
    private String endTimeStr;

    private OnDateSelectListener selectListener;

    public AttendanceSignStatisticsTopDateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_attsign_statistics_top, this);
        dateTx = (TextView) findViewById(R.id.date_txt);
        dateBtn = (ImageButton) findViewById(R.id.date_selection);
        dataGroup = (RadioGroup) findViewById(R.id.date_choose);

        dataGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any radio change clears the custom button's selected look, so that button only
                // stays highlighted after a custom range.
                dateBtn.setSelected(false);
                switch (checkedId) {
                    case R.id.date_today:
                        dateTx.setText(BaseUtil.getnowdaystr());
                        if (selectListener != null) {
                            // Today is sent as both bounds, so a single day reads as a range of
                            // length one.
                            selectListener.onDateSelect(BaseUtil.getnowdaystr(), BaseUtil.getnowdaystr(), 0);
                        }
                        break;
                    case R.id.date_week:
                        dateTx.setText(BaseUtil.DataToStr(YearWeekUtil.getFirstDayOfWeek())
                                + " 至 " + BaseUtil.DataToStr(YearWeekUtil.getLastDayOfWeek()));

                        if (selectListener != null) {
                            selectListener.onDateSelect(BaseUtil.DataToStr(YearWeekUtil.getFirstDayOfWeek()), BaseUtil.DataToStr(YearWeekUtil.getLastDayOfWeek()), 1);
                        }
                        break;
                    case R.id.date_month:
                        dateTx.setText(BaseUtil.getCrmMonthstr());
                        if (selectListener != null) {
                            selectListener.onDateSelect(BaseUtil.DataToStr(BaseUtil.getFirstDayOfMonth()), BaseUtil.DataToStr(BaseUtil.getLastDayOfMonth()), 2);
                        }
                        break;
                    // Opens the custom picker only when the group reports this id as the checked
                    // one.
                    case R.id.date_selection:
                        chooseTime();
                        break;

                }
            }
        });

        dateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });

        // Shows today's date at start-up without notifying the listener; no range is reported
        // until a choice is made.
        dateTx.setText(BaseUtil.getnowdaystr());
    }

    /**
     * Types 0–2 only check a radio button and let the group listener compute its own range, so
     * startTime and endTime are ignored for them; checking a button that is already checked fires
     * no change event and so no callback. Type 3 needs a non-null startTime, and any other type
     * does nothing.
     */
    public void setDateTypeAndRange(int selectTDate, String startTime, String endTime) {
        switch (selectTDate) {
            case 0:
                ((RadioButton) dataGroup.findViewById(R.id.date_today)).setChecked(true);
                break;
            case 1:
                ((RadioButton) dataGroup.findViewById(R.id.date_week)).setChecked(true);
                break;
            case 2:
                ((RadioButton) dataGroup.findViewById(R.id.date_month)).setChecked(true);
                break;
            case 3:
                // Clearing the check runs the group listener with no id, which deselects dateBtn;
                // selecting it again is posted so it comes after that.
                dataGroup.clearCheck();
                dataGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        dateBtn.setSelected(true);
                    }
                });
                // Equal bounds show a single date instead of "X 至 X".
                if (startTime.equals(endTime)) {
                    dateTx.setText(startTime);
                } else {
                    dateTx.setText(startTime + " 至 " + endTime);
                }
                if (selectListener != null) {
                    selectListener.onDateSelect(startTime, endTime, selectTDate);
                }
                break;
        }
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private void chooseTime() {
        if (mActivity != null) {
            selecetType = 0;
            String start = "开始时间";
            String end = "下一步";
            String min = "";
            String max = "";
            String now = BaseUtil.getnowdaystr();
            // Arguments map to title, submit text, preset selection (empty), lower bound (empty)
            // and upper bound (today), so the start can be picked up to today.
            onYearMonthDayPicker(start, end, min, max, now);
        }
    }

    public void setSelectListener(OnDateSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Opens one picker dialog: an empty selectTime starts it at today, and empty minTime or
     * maxTime fall back to default bounds of year−5 and year+10.
     */
    public void onYearMonthDayPicker(String startTime, String endTime, String selectTime, String minTime, String maxTime) {
        Calendar cal = null;
        if (!isNull(selectTime)) {
            cal = BaseUtil.TransCalendar2(selectTime);
        } else {
            cal = Calendar.getInstance();
            // Zeroing the time matters because the preset is compared by millisecond value against
            // the min and max bounds below.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        MyDatePicker picker = new MyDatePicker(mActivity);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        if (!isNull(startTime)) {
            picker.setTitleText(startTime);
        }
        if (!isNull(endTime)) {
            picker.setSubmitText(endTime);
        }
        picker.setTopPadding(BaseUtil.dip2px(mActivity, 10.0F));

        if (isNull(maxTime)) {
            // With no upper bound, a selection in year Y lets the wheel run to 31 December of
            // Y+10.
            picker.setRangeEnd(year + 10, 12, 31);
        } else {
            Calendar cal1 = null;
            // The parser is chosen by string length; any other length leaves cal1 null, so no
            // upper bound is set and the preset is not clamped.
            if (maxTime.length() == 10) {
                cal1 = BaseUtil.TransCalendar2(maxTime);
            } else if (maxTime.length() == 19) {
                cal1 = BaseUtil.TransCalendar3(maxTime);
            }

            if (cal1 != null) {
                picker.setRangeEnd(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1, cal1.get(Calendar.DATE));
                // A preset later than the upper bound is pulled back to that bound, so the dialog
                // never opens on an unselectable day.
                if (cal.getTime().getTime() > cal1.getTime().getTime()) {
                    year = cal1.get(Calendar.YEAR);
                    month = cal1.get(Calendar.MONTH) + 1;
                    day = cal1.get(Calendar.DATE);
                }
            }
        }

        if (isNull(minTime)) {
            // Uses year after any clamp to the upper bound: a preset year of Y gives a lower bound
            // of 1 January of Y−5.
            picker.setRangeStart(year - 5, 1, 1);
        } else {
            Calendar cal2 = getCalendarFromTimeStr(minTime);
            picker.setRangeStart(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DATE));
            // Likewise a preset earlier than the lower bound is moved up to it; in the second step
            // this moves the end wheel to at least the chosen start.
            if (cal.getTime().getTime() < cal2.getTime().getTime()) {
                year = cal2.get(Calendar.YEAR);
                month = cal2.get(Calendar.MONTH) + 1;
                day = cal2.get(Calendar.DATE);
            }
        }
        picker.setSelectedItem(year, month, day);
        picker.setResetWhileWheel(false);


        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // First step: the start is stored and the end dialog opens bounded from that start
                // to today.
                if (selecetType == 0) {
                    startTimeStr = String.format("%s-%s-%s", year, month, day);
                    selecetType = 1;
                    onYearMonthDayPicker("结束时间", "确定", "", startTimeStr, BaseUtil.getnowdaystr());
                } else {
                    endTimeStr = String.format("%s-%s-%s", year, month, day);

                    // With no radio checked the id is −1, and findViewById returns null, hence the
                    // null check.
                    RadioButton bt = ((RadioButton) findViewById(dataGroup.getCheckedRadioButtonId()));
                    if (bt != null) {
                        bt.setChecked(false);
                    }
                    dateTx.setText(startTimeStr + " 至 " + endTimeStr);
                    if (selectListener != null) {
                        selectListener.onDateSelect(startTimeStr, endTimeStr, 3);
                    }

                    // Posted so the selected look is applied after any deselection the radio
                    // listener makes while the button is being unchecked.
                    dataGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            dateBtn.setSelected(true);
                        }
                    });
                }
            }
        });
        picker.show();
    }

    private boolean isNull(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Chooses a parser by length: 10 and 19 use the helper parsers, 16 uses "yyyy-MM-dd HH:mm",
     * and any other length, for example a 7-character value, falls back to "yyyy-MM".
     */
    private Calendar getCalendarFromTimeStr(String timeStr) {
        if (timeStr.length() == 10) {
            return BaseUtil.TransCalendar2(timeStr);
        } else if (timeStr.length() == 19) {
            return BaseUtil.TransCalendar(timeStr);
        } else if (timeStr.length() == 16) {
            return BaseUtil.TransCalendarFormat(timeStr, "yyyy-MM-dd HH:mm");
        }
        return BaseUtil.TransCalendarFormat(timeStr, "yyyy-MM");
    }
}
