/*
 * Builds a bottom-anchored dialog with two wheels and reports the pick to a listener. The first
 * wheel is a range of years, and the second lists either the weeks of the chosen year or its
 * twelve months. dateTimePicKDialog fills both string lists from the stored calendar, builds the
 * wheels and wires the OK and cancel buttons. The wheel listeners write the shared selection
 * indexes, and a year change rebuilds the week list and swaps in a fresh week wheel. The OK
 * handler turns those indexes into a label, a 1-based position and a date-like name, while three
 * further methods show fixed-range pickers that only toast their result.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.YearWeekUtil;
import org.lanvavo.dingwork.view.pictimeview.DateTimePicker;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;
import org.lanvavo.dingwork.view.pictimeview.WheelView;

import xtom.frame.util.DateUtil;
import xtom.frame.util.ToastUtil;

/**
 * 自定义日期选择控件
 */
public class DateWeekPickDialogUtil
{
    protected Activity activity;

    /**
     * Dialog shown by dateTimePicKDialog; both button handlers dismiss it only while it is
     * non-null.
     */
    protected AlertDialog ad;

    /**
     * Callback stored by dateTimePicKDialog and called once per OK click.
     */
    private OnWeekCompleteListener moncompleteListener;

    /**
     * First year of yearStrings, reset by initYearStr to five years before the stored year, so
     * STARTYEAR plus a year index gives that year.
     */
    private int STARTYEAR = 1970;

    /**
     * Private copy of the start date: its year sets the year range and its date marks the
     * preselected week or month.
     */
    private Calendar calendar;

    /**
     * Containers for the wheels; weekLayout is emptied and refilled whenever the year wheel moves.
     */
    private FrameLayout weekLayout, yearkLayout;

    /**
     * Items of the second wheel, either week labels like 第N周(MM月dd日 ~ MM月dd日) or month labels 01月
     * to 12月.
     */
    private List<String> weekStrings;
    /**
     * Year labels such as 2019年, indexed from STARTYEAR.
     */
    private List<String> yearStrings;

    /**
     * Current wheel positions, written by the wheel listeners and read by the OK handler.
     */
    private int selectedItemIndex, selectedYearItemIndex;

    /**
     * On OK, receives the label (with a year prefix only when the year wheel is off the start
     * year), the 1-based wheel position, and a name such as 2019-03-04 for a week or 2019-03 for a
     * month.
     */
    public interface OnWeekCompleteListener
    {
        /**
         * 选择完成事件
         * 
         * @param week
         *            第几周 10
         * @param weekint
         *            第几周的int型数据
         * @param namestr
         *            周的名称
         */
        void onComplete(String week, int weekint, String namestr);
    }

    /** 是否显示周选择控件,标记位, true:周 false:月 */
    private boolean showWeeksNotMonth = true;

    /**
     * 日期时间弹出选择框构造函数
     * 
     * @param activity
     *            ：调用的父activity
     * @param calendar
     *            ：日期
     */
    public DateWeekPickDialogUtil(Activity activity, Calendar calendar, long interval,
        int systype)
    {
        this.activity = activity;
        // A new Calendar takes only the time of the argument, so later setInittime calls never
        // change the caller's object.
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
    }

    /**
     * Passing false switches the second wheel to months; the other constructors keep week mode.
     */
    public DateWeekPickDialogUtil(Activity activity, Calendar calendar, long interval,
        boolean showWeeksNotMonth)
    {
        this.activity = activity;
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
        this.showWeeksNotMonth = showWeeksNotMonth;
    }

    /**
     * 日期时间弹出选择框构造函数
     * 
     * @param activity
     *            ：调用的父activity
     * @param calendar
     *            ：日期
     */
    public DateWeekPickDialogUtil(Activity activity, Calendar calendar, long interval)
    {
        this(activity, calendar, interval, 0);
    }

    /**
     * Only changes the stored time; the wheels pick it up the next time dateTimePicKDialog builds
     * them.
     */
    public void setInittime(Calendar calendar, long interval)
    {
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
    }

    public void setInittime(Calendar calendar, long interval, int systype)
    {
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
    }

    public AlertDialog dateTimePicKDialog(OnWeekCompleteListener moncompleteListener)
    {
        this.moncompleteListener = moncompleteListener;
        // The window is bottom-aligned and stretched to the full display width after show(), and
        // the content view is set last, once both wheels exist.
        ad = new AlertDialog.Builder(activity, R.style.defdialog).create();
        ad.setCanceledOnTouchOutside(true);
        ad.setCustomTitle(null);
        ad.show();
        Window win = ad.getWindow();
        win.setGravity(Gravity.BOTTOM);
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
        lp.width = d.getWidth(); //设置宽度
        ad.getWindow().setAttributes(lp);
        win.setWindowAnimations(R.style.dialog_style);

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout dateTimeLayout = (LinearLayout)inflater.inflate(
            R.layout.common_weektime, null);
        View cancle = dateTimeLayout.findViewById(R.id.cancel);
        View ok = dateTimeLayout.findViewById(R.id.ok);

        ok.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (ad != null)
                {
                    ad.dismiss();
                }
                // The year prefix is skipped when the year wheel sits on the stored date's year,
                // which initYearStr places at index curYear - STARTYEAR, that is 5.
                String picktxt = weekStrings.get(selectedItemIndex);
                int curYear = calendar.get(Calendar.YEAR);
                String weektxt = (selectedYearItemIndex == curYear - STARTYEAR ? ""
                    : yearStrings.get(selectedYearItemIndex))
                    + picktxt;
                // Week 1 can begin in December, so when the first label lacks (01 one year is
                // subtracted: year 2019 with 第1周(12月31日 ~ 01月06日) gives 2018-12-31.
                int offset = selectedItemIndex == 0
                    && picktxt.contains("(01") == false ? -1 : 0;
                // The five characters after ( are MM月dd, which become MM-dd, and the int sum is
                // done before the string join: week mode turns 第10周(03月04日 ~ 03月10日) into
                // 2019-03-04, and month mode turns 03月 into 2019-03.
                int startpos = picktxt.indexOf("(");
                String namestr = showWeeksNotMonth ? (STARTYEAR
                    + selectedYearItemIndex
                    + offset
                    + "-" + picktxt.substring(startpos + 1, startpos + 6).replace(
                    "月", "-")) : (STARTYEAR + selectedYearItemIndex) + "-"
                    + picktxt.replace("月", "");
                // The second argument is the 1-based wheel position, so March gives 3 in month
                // mode.
                moncompleteListener.onComplete(weektxt, selectedItemIndex + 1, namestr);
            }
        });

        cancle.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ad != null)
                {
                    ad.dismiss();
                }
            }
        });

        // Both lists and indexes must be filled before either wheel is built, because each wheel
        // gets its items and start index when it is created.
        weekLayout = (FrameLayout)dateTimeLayout.findViewById(R.id.weekpicker);
        yearkLayout = (FrameLayout)dateTimeLayout.findViewById(R.id.yearpicker);
        initWeekPicker();
        yearkLayout.addView(getYearView());
        weekLayout.addView(getWeekView());
        win.setContentView(dateTimeLayout);
        return ad;
    }

    /**
     * 初始化星期选择控件
     */
    private void initWeekPicker()
    {
        int year = calendar.get(Calendar.YEAR);
        initWeekStr(year);
        initYearStr(year);
    }

    /**
     * Rebuilds 15 year labels running from year-5 to year+9 and selects index 5: 2019 gives 2014年
     * to 2028年.
     */
    private void initYearStr(int year)
    {
        if (yearStrings == null)
        {
            yearStrings = new ArrayList<String>();
        }
        yearStrings.clear();
        STARTYEAR = year - 5;
        selectedYearItemIndex = year - STARTYEAR;
        int offset = year + 10 - STARTYEAR;
        for (int i = 0; i < offset; i++)
        {
            yearStrings.add((STARTYEAR + i) + "年");
        }

    }

    /**
     * Selection starts from the week-of-year of the stored date and moves to the listed week whose
     * first and last day enclose that date; if none encloses it, the first value stays.
     */
    private void initWeekStr(int year)
    {
        if (weekStrings == null)
        {
            weekStrings = new ArrayList<String>();
        }
        selectedItemIndex = YearWeekUtil.getWeekOfYear(calendar.getTime());
        weekStrings.clear();
        if (showWeeksNotMonth)
        {
            //获取一年最大周数
            int maxWeek = YearWeekUtil.getMaxWeekNumOfYear(year);
            int i;
            for (i = 0; i < maxWeek; i++)
            {
                if (YearWeekUtil.getFirstDayOfWeek(year, i).getTime() <= calendar.getTime()
                    .getTime()
                    && calendar.getTime().getTime() <= YearWeekUtil.getLastDayOfWeek(
                        year, i).getTime())
                {
                    selectedItemIndex = i;
                }
                // Labels count weeks from 1, while getFirstDayOfWeek and getLastDayOfWeek take the
                // 0-based i.
                weekStrings.add(String.format("第%d周(%s ~ %s)", i + 1 + 0, DateUtil
                    .formatDate(YearWeekUtil.getFirstDayOfWeek(year, i), "MM月dd日"),
                    DateUtil.formatDate(YearWeekUtil.getLastDayOfWeek(year, i),
                        "MM月dd日")));
            }

            // Here i equals maxWeek; if the last listed week ends before 23:59:59 on 31 December,
            // one more week is added so the year's final days can still be chosen.
            Date lastday = YearWeekUtil.getLastDayOfWeek(year, i - 1);
            // This local calendar hides the field, which is why the check below reads
            // this.calendar.
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, 11);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            if (lastday.getTime() < calendar.getTimeInMillis())
            { //这一年已经不属于，下一年的时间段了，考虑到有些周的最后一天读其实是下一年

                weekStrings.add(String.format("第%d周(%s ~ %s)", i + 1, DateUtil
                    .formatDate(YearWeekUtil.getFirstDayOfWeek(year, i), "MM月dd日"),
                    DateUtil.formatDate(YearWeekUtil.getLastDayOfWeek(year, i),
                        "MM月dd日")));

                if (YearWeekUtil.getFirstDayOfWeek(year, i).getTime() <= this.calendar.getTime()
                    .getTime()
                    && this.calendar.getTime().getTime() <= YearWeekUtil.getLastDayOfWeek(
                        year, i).getTime())
                {
                    selectedItemIndex = i;
                }
            }
        }
        else
        {
            // Month mode selects the stored month, 0 for January, matching items 01月 to 12月.
            selectedItemIndex = calendar.get(Calendar.MONTH);
            for (int i = 0; i < 12; i++)
            {
                weekStrings.add(String.format("%02d月", i + 1));
            }
        }

    }

    /**
     * Builds a new week wheel from weekStrings at selectedItemIndex; its listener only records the
     * position for the OK handler.
     */
    private WheelView getWeekView()
    {
        Typeface typeface = Typeface.DEFAULT;
        WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
        dividerConfig.setVisible(false);
        dividerConfig.setShadowVisible(false);
        dividerConfig.setShadowVisible(false);
        WheelView weekV = new WheelView(activity);
        weekV.setLineSpaceMultiplier(2.0f);
        weekV.setTextPadding(-1);
        weekV.setTextSize(15.0f);
        weekV.setTypeface(typeface);
        weekV.setTextColor(0xffBBBBBB, 0xff333333);
        weekV.setDividerConfig(dividerConfig);
        weekV.setOffset(3);
        weekV.setCycleDisable(true);
        weekV.setUseWeight(true);
        weekV.setTextSizeAutoFit(true);
        weekV.setBackgroundColor(activity.getResources().getColor(R.color.white));
        weekV.setOnItemSelectListener(new WheelView.OnItemSelectListener()
        {
            @Override
            public void onSelected(int selectedIndex)
            {
                selectedItemIndex = selectedIndex;
            }
        });
        weekV.setItems(weekStrings, selectedItemIndex);
        return weekV;
    }

    /**
     * Built like the week wheel but keeps the default divider settings.
     */
    private WheelView getYearView()
    {
        Typeface typeface = Typeface.DEFAULT;
        WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
        WheelView weekV = new WheelView(activity);
        weekV.setLineSpaceMultiplier(2.0f);
        weekV.setTextPadding(-1);
        weekV.setTextSize(15.0f);
        weekV.setTypeface(typeface);
        weekV.setTextColor(0xffBBBBBB, 0xff333333);
        weekV.setDividerConfig(dividerConfig);
        weekV.setOffset(3);
        weekV.setCycleDisable(true);
        weekV.setUseWeight(true);
        weekV.setTextSizeAutoFit(true);
        weekV.setBackgroundColor(activity.getResources().getColor(R.color.white));
        weekV.setOnItemSelectListener(new WheelView.OnItemSelectListener()
        {
            @Override
            public void onSelected(int selectedIndex)
            {
                // A year change rebuilds weekStrings for STARTYEAR + index and replaces the week
                // wheel with one built from the new list and index.
                selectedYearItemIndex = selectedIndex;
                initWeekStr(STARTYEAR + selectedIndex);
                weekLayout.removeAllViews();
                weekLayout.addView(getWeekView());
            }
        });
        weekV.setItems(yearStrings, selectedYearItemIndex);
        return weekV;
    }

    /**
     * Drops the dialog and activity references; afterwards the OK and cancel handlers skip
     * dismiss.
     */
    public void clear()
    {
        ad = null;
        activity = null;
    }

    /**
     * 仅年月日
     */
    public void onYearMonthyPicker()
    {
        // Year-month-day picker with a fixed range and preselection; each wheel move sets the
        // title from the moved value plus the other two current selections, and the pick is
        // toasted as year-month-day.
        final MyDatePicker picker = new MyDatePicker(activity);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(BaseUtil.dip2px(activity, 10.0f));
        picker.setRangeEnd(2111, 1, 11);
        picker.setRangeStart(2016, 8, 29);
        picker.setSelectedItem(2050, 10, 14);
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener()
        {
            @Override
            public void onDatePicked(String year, String month, String day)
            {
                ToastUtil.showToast(activity, year + "-" + month + "-" + day);
            }
        });
        picker.setOnWheelListener(new MyDatePicker.OnWheelListener()
        {
            @Override
            public void onYearWheeled(int index, String year)
            {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-"
                    + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month)
            {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-"
                    + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day)
            {
                picker.setTitleText(picker.getSelectedYear() + "-"
                    + picker.getSelectedMonth() + "-" + day);
            }
        });
        picker.show();
    }

    /**
     * Date and time picker limited to fixed date and time ranges, toasting year-month-day
     * hour:minute when a value is picked.
     */
    public void onYearMonthDayTimePicker()
    {
        DateTimePicker picker = new DateTimePicker(activity, 3);
        picker.setDateRangeStart(2017, 1, 1);
        picker.setDateRangeEnd(2025, 11, 11);
        picker.setTimeRangeStart(9, 0);
        picker.setTimeRangeEnd(20, 30);
        picker.setTopLineColor(0x99FF0000);
        picker.setLabelTextColor(0xffFF0000);
        picker.setDividerColor(0xffFF0000);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener()
        {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour,
                String minute)
            {
                ToastUtil.showToast(activity, year + "-" + month + "-" + day + " " + hour
                    + ":" + minute);
            }
        });
        picker.show();
    }

    /**仅年月*/
    public void onYearMonthPicker()
    {
        // Year-month picker placed at top centre, 60% of the screen width, with a fixed range; the
        // pick is toasted as year-month.
        MyDatePicker picker = new MyDatePicker(activity, 1);
        picker.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        picker.setWidth((int)(picker.getScreenWidthPixels() * 0.6));
        picker.setRangeStart(2016, 10, 14);
        picker.setRangeEnd(2020, 11, 11);
        picker.setSelectedItem(2017, 9);
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthPickListener()
        {
            @Override
            public void onDatePicked(String year, String month)
            {
                ToastUtil.showToast(activity, year + "-" + month);
            }
        });
        picker.show();
    }
}
