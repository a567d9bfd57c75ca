/*
 * Fills a 49-cell, seven-column calendar grid for one month. The first row holds weekday headers,
 * then empty cells pad the days before the 1st, then come one numbered cell per day and empty
 * cells to the end. The constructor and setCalendar both work out the cell of day 1 and the
 * month's length, and getItemViewType classifies each cell from those two fields. getView reuses a
 * recycled view or inflates the right layout through get, then setData writes the day number or
 * header label.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.lanvavo.dingwork.R;

import xtom.frame.XtomAdapter;

public class CalendarGridViewAdapter extends XtomAdapter{

    /**
     * getViewTypeCount returns 3 to match these three kinds, so the grid only hands back a
     * recycled view for a cell of the same kind.
     */
    private static final int VIEWTYPE_NORAML = 0;
    private static final int VIEWTYPE_EMPTY  = 1;
    private static final int VIEWTYPE_WEEK   = 2;
    private List<Integer> nums;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ranges from 7, for a month starting on Monday, to 13, for one starting on Sunday.
     */
    private int firstdate_pos; //第一天显示的位置
    private int dayInmonth;  //本月有多少天

    private View.OnClickListener imglistener;
    private Calendar nowcalendar;
    private Calendar calendar;
    /**
     * Works on a copy of the given date moved to day 1, so the caller's Calendar is not changed.
     */
    public  CalendarGridViewAdapter(Context context,List<Integer> nums,Calendar calendar) {
        this.mContext = context;
        this.nums = nums;
        this.nowcalendar = calendar;
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(nowcalendar.getTime());
        this.calendar.set(Calendar.DATE,1);

        // Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday-first columns,
        // Monday 0 to Sunday 6. Example: a month starting on Wednesday (4) gets 2, so day 1 sits
        // at cell 9.
        int dayInWeek = this.calendar.get(Calendar.DAY_OF_WEEK);
        if(dayInWeek == 1){
            dayInWeek =  6;
        }else{
            dayInWeek = dayInWeek - 2;
        }
        this.firstdate_pos = 7+dayInWeek;
        log_w("dayInWeek ="+dayInWeek);
        dayInmonth = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//获得天数
        log_w("dayInmonth ="+dayInmonth);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }

    /**
     * Repeats the constructor's steps on the same instance; getItemViewType reads the new fields
     * on its next call, so the grid shows the new month once it redraws.
     */
    public void setCalendar(Calendar calendar){
        this.calendar.setTime(calendar.getTime());
        this.calendar.set(Calendar.DATE,1);
        int dayInWeek = this.calendar.get(Calendar.DAY_OF_WEEK);
        if(dayInWeek == 1){
            dayInWeek =  6;
        }else{
            dayInWeek = dayInWeek - 2;
        }
        this.firstdate_pos = 7+dayInWeek;
        log_w("dayInWeek ="+dayInWeek);
        dayInmonth = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//获得天数
        log_w("dayInmonth ="+dayInmonth);
    }

    public void setImgListener(View.OnClickListener listener){
        this.imglistener = listener;
    }

    private static class ViewHolder {
         private TextView date;

    }
    @Override
    public int getViewTypeCount() {
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        if(position<7){
            return VIEWTYPE_WEEK;
        }
        if(position < firstdate_pos){
            return VIEWTYPE_EMPTY;
        }else if(position >= firstdate_pos&&position<(firstdate_pos+dayInmonth)){
            return VIEWTYPE_NORAML;
        }else{
            return VIEWTYPE_EMPTY;
        }
    }
    
    /**
     * 49 is 7 header cells plus six weeks; the latest possible last day, in a 31-day month
     * starting on Sunday, lands on cell 13 + 30 = 43.
     */
    @Override
    public int getCount() {
        return 49;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type=getItemViewType(position);
        View v = null;
        // A recycled view is reused as it is; setData then overwrites its content for this cell.
        if(convertView!=null){
            v=convertView;
        }else{
            //创建实例
             v = get(type);
        }
        setData(position,type,v);
        return v;
    }
   

    
    private View get(int type){
        View v= null;
        switch(type){
            case VIEWTYPE_NORAML:
                v = mInflater.inflate(R.layout.listitem_gridview_calendar_normal,null);
                ViewHolder normal_viewholder = new ViewHolder();
                normal_viewholder.date = (TextView) v.findViewById(R.id.date);
                v.setTag(R.id.TAG,normal_viewholder);
                break;
            case VIEWTYPE_EMPTY:
                v = mInflater.inflate(R.layout.listitem_gridview_calendar_empty,null);
                break;
            case VIEWTYPE_WEEK:
                v = mInflater.inflate(R.layout.listitem_gridview_calendar_week,null);
                break;
        }
        return v;
    }

    private void setData(int position,int type,View v){
        switch(type){
            case VIEWTYPE_NORAML:
                ViewHolder normal_viewholder = (ViewHolder) v.getTag(R.id.TAG);
                // Cell index minus the start cell plus one, e.g. cell 9 with firstdate_pos 9 is
                // day 1 and cell 12 is day 4.
                int date_num = position-firstdate_pos+1;
                normal_viewholder.date.setText(String.valueOf(date_num));
                break;
            case VIEWTYPE_EMPTY:

                break;
            case VIEWTYPE_WEEK:
                TextView week = (TextView)v.findViewById(R.id.week);
                // Header labels follow cell order 0 to 6, which matches the Monday-first columns
                // set in the constructor.
                if(position == 0){
                    week.setText("一");
                }else if(position == 1){
                    week.setText("二");
                }else if(position == 2){
                    week.setText("三");
                }else if(position == 3){
                    week.setText("四");
                }else if(position == 4){
                    week.setText("五");
                }else if(position == 5){
                    week.setText("六");
                }else if(position == 6){
                    week.setText("七");
                }
                break;
        }
    }

}
