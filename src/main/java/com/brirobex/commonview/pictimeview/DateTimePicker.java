/*
 * Builds a row of five wheels as the picker's main content and keeps one Calendar, selected, as
 * the single record of the picked moment. Each wheel's selection writes its field into selected
 * and calls refresh. refresh clamps selected into the start-to-end range and rebuilds every
 * wheel's list, so that only values inside the range can be picked. The setters copy their
 * Calendars, and refresh reads them; on confirm, a copy of selected goes to the listener.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Wheels for year, month and day (mode 0), plus hour and minute (any other mode), limited to the
 * range between the start and end dates. Confirming reports the picked values as two-digit
 * strings (the year as four) and as a Calendar.
 */
public class DateTimePicker extends WheelPickerView {

    public interface OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute, Calendar calendar);
    }

    /**
     * 0 shows the date wheels only; any other value adds hour and minute.
     */
    private final int mode;
    private Calendar start;
    private Calendar end;
    /**
     * The picked moment; every wheel writes into it, and refresh sets the wheels' positions back
     * from it.
     */
    private Calendar selected = Calendar.getInstance();
    private OnDateTimePickListener listener;

    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    /**
     * Backing lists refilled by each refresh; setItems copies them into each wheel.
     */
    private final ArrayList<String> years = new ArrayList<String>();
    private final ArrayList<String> months = new ArrayList<String>();
    private final ArrayList<String> days = new ArrayList<String>();
    private final ArrayList<String> hours = new ArrayList<String>();
    private final ArrayList<String> minutes = new ArrayList<String>();

    public DateTimePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        // Default range: ten years before and after the moment of construction, time of day
        // included, so on the first and last day the hours and minutes are limited to that time.
        start = Calendar.getInstance();
        start.set(Calendar.YEAR, start.get(Calendar.YEAR) - 10);
        end = Calendar.getInstance();
        end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 10);
    }

    public void setStartDate(Calendar start) {
        // Copied, so later changes to the caller's Calendar do not move the range; the next
        // refresh applies it.
        this.start = (Calendar) start.clone();
    }

    public void setEndDate(Calendar end) {
        this.end = (Calendar) end.clone();
    }

    public void setSelectedDate(Calendar selected) {
        this.selected = (Calendar) selected.clone();
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        this.listener = listener;
    }

    private boolean withTime() {
        return mode != 0;
    }

    private WheelView newWheel(LinearLayout layout, boolean visible) {
        WheelView wheel = new WheelView(getContext());
        // The styling values come from the WheelPickerView base, and setOffset turns the visible
        // count into items per side.
        wheel.setLineSpaceMultiplier(lineSpacingMultiplier);
        wheel.setTypeface(typeface);
        wheel.setTextColor(hintTextColor, normalTextColor);
        wheel.setDividerConfig(wheelConfig);
        wheel.setOffset(visibleItemCount);
        // Each list is a bounded range, so the wheels stop at their ends instead of wrapping.
        wheel.setCycleDisable(true);
        wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        layout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return wheel;
    }

    @Override
    protected View createMainContent() {
        // selected may have been set outside the range, so it is brought to the nearest end before
        // the wheels are built.
        if (selected.before(start)) {
            selected = (Calendar) start.clone();
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        yearWheel = newWheel(layout, true);
        monthWheel = newWheel(layout, true);
        dayWheel = newWheel(layout, true);
        hourWheel = newWheel(layout, withTime());
        minuteWheel = newWheel(layout, withTime());

        yearWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // The day is set to 1 first so that a year change cannot roll a day into the next
                // month; then it is cut to that month's length. For example, 29 February 2024
                // moved to 2023 becomes 28 February.
                int day = selected.get(Calendar.DAY_OF_MONTH);
                selected.set(Calendar.DAY_OF_MONTH, 1);
                selected.set(Calendar.YEAR, Integer.parseInt(years.get(index)));
                selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                refresh();
            }
        });
        monthWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Same guard for months: 31 March moved to April passes through 1 April, then gets
                // day min(31, 30) = 30.
                int day = selected.get(Calendar.DAY_OF_MONTH);
                selected.set(Calendar.DAY_OF_MONTH, 1);
                selected.set(Calendar.MONTH, Integer.parseInt(months.get(index)) - 1);
                selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                refresh();
            }
        });
        dayWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Day, hour and minute set their field directly; refresh still re-checks the range
                // and narrows the smaller lists.
                selected.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days.get(index)));
                refresh();
            }
        });
        hourWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours.get(index)));
                refresh();
            }
        });
        minuteWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                selected.set(Calendar.MINUTE, Integer.parseInt(minutes.get(index)));
                refresh();
            }
        });
        // Fills every wheel for the starting selection before the layout is returned.
        refresh();
        return layout;
    }

    /** Keeps the selection inside the range and refills every wheel for it. */
    private void refresh() {
        if (selected.before(start)) {
            selected = (Calendar) start.clone();
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
        }
        // Read after clamping, so the lists below are built around a moment inside the range.
        int y = selected.get(Calendar.YEAR);
        int m = selected.get(Calendar.MONTH) + 1;
        int d = selected.get(Calendar.DAY_OF_MONTH);
        int h = selected.get(Calendar.HOUR_OF_DAY);

        fill(years, start.get(Calendar.YEAR), end.get(Calendar.YEAR), false);
        boolean startYear = y == start.get(Calendar.YEAR);
        boolean endYear = y == end.get(Calendar.YEAR);
        // A list is narrowed only while every larger field sits on the range's edge. With start
        // 2014-03-15 10:30 and 2014 selected, months run 03 to 12. If March is also selected, days
        // start at 15; if the 15th, hours run 10 to 23; at 10 o'clock, minutes run 30 to 59.
        fill(months, startYear ? start.get(Calendar.MONTH) + 1 : 1, endYear ? end.get(Calendar.MONTH) + 1 : 12, true);
        boolean startMonth = startYear && m == start.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && m == end.get(Calendar.MONTH) + 1;
        fill(days, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : DateUtils.daysInMonth(y, m), true);
        boolean startDay = startMonth && d == start.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && d == end.get(Calendar.DAY_OF_MONTH);
        fill(hours, startDay ? start.get(Calendar.HOUR_OF_DAY) : 0, endDay ? end.get(Calendar.HOUR_OF_DAY) : 23, true);
        boolean startHour = startDay && h == start.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && h == end.get(Calendar.HOUR_OF_DAY);
        fill(minutes, startHour ? start.get(Calendar.MINUTE) : 0, endHour ? end.get(Calendar.MINUTE) : 59, true);

        // Each index is looked up with the same formatting fill used, so it matches; a missing
        // value gives -1, which setItems turns into 0.
        yearWheel.setItems(years, years.indexOf(String.valueOf(y)), "年");
        monthWheel.setItems(months, months.indexOf(DateUtils.formatTwoDigits(m)), "月");
        dayWheel.setItems(days, days.indexOf(DateUtils.formatTwoDigits(d)), "日");
        hourWheel.setItems(hours, hours.indexOf(DateUtils.formatTwoDigits(h)), "时");
        minuteWheel.setItems(minutes, minutes.indexOf(DateUtils.formatTwoDigits(selected.get(Calendar.MINUTE))), "分");
    }

    /**
     * Both ends are included; a from greater than to leaves the list empty.
     */
    private static void fill(ArrayList<String> list, int from, int to, boolean twoDigits) {
        list.clear();
        for (int i = from; i <= to; i++) {
            list.add(twoDigits ? DateUtils.formatTwoDigits(i) : String.valueOf(i));
        }
    }

    @Override
    protected void onConfirmClick() {
        if (listener == null) {
            return;
        }
        // A copy, so the listener cannot change the picker's own selection.
        Calendar picked = (Calendar) selected.clone();
        if (!withTime()) {
            // Date mode reports midnight; seconds and milliseconds are zeroed in both modes, so
            // the Calendar holds only what the wheels show.
            picked.set(Calendar.HOUR_OF_DAY, 0);
            picked.set(Calendar.MINUTE, 0);
        }
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        listener.onDateTimePicked(String.valueOf(picked.get(Calendar.YEAR)),
                DateUtils.formatTwoDigits(picked.get(Calendar.MONTH) + 1),
                DateUtils.formatTwoDigits(picked.get(Calendar.DAY_OF_MONTH)),
                DateUtils.formatTwoDigits(picked.get(Calendar.HOUR_OF_DAY)),
                DateUtils.formatTwoDigits(picked.get(Calendar.MINUTE)), picked);
    }
}
