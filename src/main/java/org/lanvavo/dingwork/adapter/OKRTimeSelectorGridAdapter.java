/*
 * Lays out a run of consecutive months as grid cells: either a fixed span between two dates for
 * display, or twelve months from the current month for picking a range. getView computes each
 * cell's month and year from startMonth + position. The chosen range is held as two cell
 * positions, with -1 meaning none. setStartTime, setEndTime and setClickPosition move these
 * positions, and getStartDate and getEndDate turn them back into first-of-month date strings.
 * getView and getSelectDate both rewrite the shared targYear field, so getItem reports whichever
 * year was computed last.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.lanvavo.dingwork.R;

/**
 * Grid of consecutive months. Position 0 is startMonth of startYear, and position p is startMonth
 * + p. A month past 12 wraps into the following years.
 */
public class OKRTimeSelectorGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * 请求的起始时间
     */
    private int startYear;
    /**
     * Month of the first cell, 1 to 12; together with startYear it defines position 0.
     */
    private int startMonth;
    /**
     * Year computed for the most recently drawn cell or date string; it is not tied to any one
     * position.
     */
    private int targYear;

    /**
     * 选择的起始位置
     */
    private int selectStartPosition = -1;
    /**
     * Last selected cell, inclusive, or -1 when nothing is selected. It can fall below
     * selectStartPosition until getStartDate or getEndDate swaps the two.
     */
    private int selectEndPosition = -1;
    /**
     * Number of cells: it stays 12 in picking mode and is replaced by the span length in display
     * mode.
     */
    private int monthCount = 12;
    /**
     * 显示时间范围，还是选择时间范围
     */
    private boolean isShowTime = false;


    /**
     * 选择
     */
    public OKRTimeSelectorGridAdapter(Context context) {
        mContext = context;
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        // Picking mode starts at the current month; Calendar.MONTH is zero-based, hence the +1.
        startMonth = calendar.get(Calendar.MONTH) + 1;
        targYear = startYear;
    }

    /**
     * 显示两个时间范围之间的内容
     *
     * @param startTime 起始时间
     * @param finishTime 结束时间
     */
    public OKRTimeSelectorGridAdapter(Context context, String startTime, String finishTime) {
        mContext = context;
        Calendar calendar = Calendar.getInstance();
        // Both dates must match yyyy-MM-dd; only the year and month are kept and the day is
        // ignored.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        isShowTime = true;
        try {
            calendar.setTime(df.parse(startTime));
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
            targYear = startYear;
            calendar.setTime(df.parse(finishTime));
            int finishYear = calendar.get(Calendar.YEAR);
            int finishMonth = calendar.get(Calendar.MONTH) + 1;
            // Inclusive month count: a start in month 11 and a finish in month 2 of the next year
            // give 1*12 + 2 - 11 + 1 = 4 cells.
            monthCount = (finishYear - startYear) * 12 + finishMonth - startMonth + 1;

        } catch (ParseException e) {
            // On a parse failure the fields parsed so far are kept and monthCount stays 12; if the
            // start date fails, startYear and startMonth remain 0.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return monthCount;
    }

    @Override
    public Integer getItem(int position) {
        // Returns the shared targYear, not a value derived from position.
        return targYear;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_okr_gridview_time_selector, null);
            holder = new ViewHolder();
            holder.month = (TextView) convertView.findViewById(R.id.time_month_txt);
            holder.year = (TextView) convertView.findViewById(R.id.time_year_txt);
            holder.monthTips = (TextView) convertView.findViewById(R.id.month_tips);
            holder.monthLayout = convertView.findViewById(R.id.month_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Month counted from startYear without wrapping, e.g. startMonth 5 at position 8 gives 13.
        final int tempMonth = startMonth + position;
        // The year label is hidden unless the cell is the first one or tempMonth is 12 or 13, the
        // December and January around the first year change; with startMonth 5, positions 0, 7 and
        // 8 show it. Later year changes, such as tempMonth 24 and 25, meet the first test and stay
        // hidden.
        if (position > 0 && (((tempMonth - 1) > 12 && tempMonth > 12) || ((tempMonth - 1) < 12 && tempMonth < 12))) {
            holder.year.setVisibility(View.INVISIBLE);
        } else {
            holder.year.setVisibility(View.VISIBLE);
        }
        // Wraps into 1..12: tempMonth 13 gives 1 and 24 gives 12.
        int month = (tempMonth - 1) % 12 + 1;
        if (tempMonth > 12) {
            // tempMonth 25 gives startYear + 2, since (25 - 1) / 12 is 2.
            targYear = startYear + (tempMonth - 1) / 12;
        }else{
            targYear = startYear;
        }
        holder.month.setText(String.valueOf(month));
        holder.year.setText(String.valueOf(targYear) + "年");
        // Display mode draws every cell grey with smaller text and no selection colours;
        // isShowTime is set only in the constructor, so an instance never mixes the two styles.
        if (isShowTime) {
            holder.year.setTextColor(mContext.getResources().getColor(R.color.grayA0));
            holder.month.setTextColor(mContext.getResources().getColor(R.color.gray7F));
            holder.monthTips.setVisibility(View.GONE);
            holder.month.setTextSize(12);
            holder.year.setTextSize(12);
            holder.monthLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {

            // A cell is highlighted when it is an endpoint or lies strictly between them. With
            // nothing selected both ends are -1 and no cell matches; while end is below start,
            // only the two endpoints light up.
            if (position == selectStartPosition
                    || position == selectEndPosition
                    || (position > selectStartPosition && position < selectEndPosition)) {
                holder.monthLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dwork_green));
                holder.month.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.monthTips.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.monthLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.month.setTextColor(mContext.getResources().getColor(R.color.dwork_green));
                holder.monthTips.setTextColor(mContext.getResources().getColor(R.color.dwork_green));
            }
        }
        return convertView;
    }

    /**
     * Selects exactly one month, the one containing startTime, by setting both ends to its offset
     * from the first cell; an unparsable string leaves the selection unchanged.
     */
    public void setStartTime(String startTime) {
        Calendar calendar = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        try {
            calendar.setTime(df.parse(startTime));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            selectEndPosition = selectStartPosition = (year - startYear) * 12 + month - startMonth;
            notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setEndTime(String endTime) {
        Calendar calendar = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        try {
            calendar.setTime(df.parse(endTime));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            // Offset in months from the first cell; it is negative or past the last cell when the
            // date lies outside the grid.
            selectEndPosition = (year - startYear) * 12 + month - startMonth;
            notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getStartDate() {
        if (selectStartPosition == -1) return null;
        // Swaps the two positions in place when the end lies before the start, so both getters see
        // them ordered from then on.
        if (selectEndPosition < selectStartPosition) {
            int temp = selectStartPosition;
            selectStartPosition = selectEndPosition;
            selectEndPosition = temp;
        }
        return getSelectDate(selectStartPosition);
    }

    public String getEndDate() {
        // Returns null only when no end is set; the same in-place swap as in getStartDate runs
        // first.
        if (selectEndPosition == -1) return null;
        if (selectEndPosition < selectStartPosition) {
            int temp = selectStartPosition;
            selectStartPosition = selectEndPosition;
            selectEndPosition = temp;
        }
        return getSelectDate(selectEndPosition);
    }

    /**
     * Turns a cell position into a yyyy-MM-01 string, zero-padding months below 10, and overwrites
     * targYear. Only one year change is handled: with startMonth 11, position 3 gives month 14, so
     * the year becomes startYear + 1 and the month becomes 2.
     */
    public String getSelectDate(int position) {
        int month = position + startMonth;
        if (month > 12) {
            targYear = startYear + 1;
            month -= 12;
        } else {
            targYear = startYear;
        }
        if (month >= 10) {
            return targYear + "-" + month + "-01";
        } else {
            return targYear + "-0" + month + "-01";
        }

    }

    /**
     * Applies one tap. Tapping the only selected month clears it, and tapping the start or end
     * shrinks the range by one from that side. A first tap selects one month; any other tap moves
     * the end if it lies after the start, otherwise the start. Unlike setStartTime and setEndTime,
     * this does not redraw the grid.
     */
    public void setClickPosition(int position) {
        if (position == selectStartPosition) {
            if (selectEndPosition == selectStartPosition){
                selectStartPosition = selectEndPosition = -1;
            }else{
                selectStartPosition = position + 1;
            }
        } else if (position == selectEndPosition) {
            selectEndPosition = position - 1;
        } else if (selectStartPosition == -1) {
            selectStartPosition = selectEndPosition = position;
        } else if (selectStartPosition != -1){
            if (position > selectStartPosition) {
                selectEndPosition = position;
            } else {
                selectStartPosition = position;
            }
        }
    }

    /**
     * Caches a cell's views in the convertView tag so that recycled cells skip findViewById.
     */
    static class ViewHolder{
        TextView month;
        TextView year;
        TextView monthTips;
        View monthLayout;
    }
}
