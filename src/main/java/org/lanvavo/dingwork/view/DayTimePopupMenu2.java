/*
 * Shows a full-screen popup for picking a day, an hour and a ten-minute step, and hands the
 * selected wheel indices to a listener. Tapping upview reports the selection exactly as the
 * confirm button does, and the popup closes only if the listener returns true. The minute wheel
 * holds six entries, so the minute index is the minute divided by ten. The day wheel gives the
 * entry that falls on the current date a fixed label instead of a date, and setCalendar resets all
 * wheels and rebuilds the day list for a new base date.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.TenMinuteWheelAdapter;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class DayTimePopupMenu2 extends BaseRequest
{
	private Context mContext;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private OnCompleteListener listener;
	private TextView title_t;
	private ImageButton btn_ensure;
	private WheelView day;
	private WheelView hours;
	private WheelView mins;
	private NumericWheelAdapter hourAdapter;
	
	private TenMinuteWheelAdapter minAdapter;
	private DayArrayAdapter dayadapter;
	private Calendar calendar;
	private int nums;
	private int curindex;
	
	public DayTimePopupMenu2(Context context,Calendar calendar,int nums,int curindex) 
	{
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.daytimepopup, null);
		View upview = mViewGroup.findViewById(R.id.upview);
		upview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because this runs the same steps as the confirm button, the listener can refuse
				// this tap as well, and the popup then stays open.
				int dayindex = day.getCurrentItem();
				int houindex = hours.getCurrentItem();
				int minindex = mins.getCurrentItem();
				if(listener.onComplete(dayindex,houindex,minindex))
				{
					dimiss();
				}
			}
		});
		this.calendar = calendar;
		this.nums = nums;
		this.curindex = curindex;
		mWindow.setContentView(mViewGroup);
		title_t = (TextView) mViewGroup.findViewById(R.id.title_t);
		btn_ensure = (ImageButton) mViewGroup.findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int dayindex = day.getCurrentItem();
				int houindex = hours.getCurrentItem();
				int minindex = mins.getCurrentItem();
				if(listener.onComplete(dayindex,houindex,minindex))
				{
					dimiss();
				}
			}
		});
		hours = (WheelView) mViewGroup.findViewById(R.id.hour);
		// The range 0..23 makes each item index equal to the hour.
		hourAdapter = new NumericWheelAdapter(mContext, 0, 23,"%02d");
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		
		// Minute wheel in ten-minute steps
		mins = (WheelView) mViewGroup.findViewById(R.id.mins);
		// Six items with indices 0..5, each standing for a block of ten minutes.
		minAdapter = new TenMinuteWheelAdapter(mContext, 0, 5,"%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        mins.setViewAdapter(minAdapter);
        mins.setCyclic(true);
        
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
       	// Integer division maps the minute to its block, e.g. 09:47 selects item 4 and 09:05
       	// selects item 0; the index is turned back into minutes by multiplying by ten.
       	mins.setCurrentItem(calendar.get(Calendar.MINUTE)/10);
       	day = (WheelView) mViewGroup.findViewById(R.id.day);
       	if(dayadapter==null)
       	{
       		dayadapter = new DayArrayAdapter(mContext, calendar,nums);
       	}
		day.setViewAdapter(dayadapter);
       	day.setCurrentItem(curindex);
	}
	
	public void setCalendar(Calendar calendar,int nums,int curindex)
	{
		this.calendar = calendar;
		this.nums = nums;
		this.curindex = curindex;
		
		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
       	mins.setCurrentItem(calendar.get(Calendar.MINUTE)/10);
       	
       	// The rebuilt adapter also recomputes now_index against the new base calendar.
       	dayadapter = new DayArrayAdapter(mContext, calendar,nums);;
		day.setViewAdapter(dayadapter);
       	day.setCurrentItem(curindex);
	}
	
	public void settitle(int resid)
	{
		title_t.setText(resid);
	}
	
	public void setcompltelisener(OnCompleteListener listener)
	{
		this.listener = listener;
	}
	
	public void setondismisslisener(android.widget.PopupWindow.OnDismissListener onclick)
	{
		mWindow.setOnDismissListener(onclick);
	}
	
	
	public void show()
	{
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
	}
	
	public void dimiss()
	{
		mWindow.dismiss();
	}
	
	public interface OnCompleteListener
	{
		// Returns true when the popup should close
		boolean onComplete(int dayindex, int houindex, int minindex);
	}
	
	/**
	 * Lists nums+1 days starting at the base calendar and marks the entry that falls on today's
	 * date.
	 */
	private class DayArrayAdapter  extends AbstractWheelTextAdapter
	{

		// Count of days to be shown
        private int daysCount ;
        
        Calendar calendar;
		Calendar nowcalendar;
		int now_index;
        
        protected DayArrayAdapter(Context context, Calendar calendar,int daysCount) {
            super(context, R.layout.time2_day, 0);
            this.calendar = calendar;
            this.daysCount = daysCount;
            // nowcalendar holds today's date but carries calendar's time fields, so its distance
            // from calendar is a whole number of days; dividing by 86,400,000 ms and rounding
            // absorbs a one-hour daylight-saving shift. E.g. a base two days before today gives 2,
            // while a base after today gives a negative value that matches no item.
            nowcalendar = Calendar.getInstance();
            nowcalendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY));
            nowcalendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE));
            nowcalendar.set(Calendar.SECOND,calendar.get(Calendar.SECOND));
            nowcalendar.set(Calendar.MILLISECOND,calendar.get(Calendar.MILLISECOND));
            // Index of today in the day wheel
            now_index = (int) Math.round((nowcalendar.getTimeInMillis()-calendar.getTimeInMillis())/(1000.0*60*60*24));
            setItemTextResource(R.id.time2_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Cloning leaves the shared base calendar unchanged while index days are added.
            Calendar newCalendar = (Calendar)calendar.clone();
            newCalendar.add(Calendar.DAY_OF_MONTH, index);

            Log.w("mlp", "index ="+index);
            View view = super.getItem(index, cachedView, parent);
            TextView weekday = (TextView) view.findViewById(R.id.time2_monthday);

            // Only the entry whose offset equals now_index gets the fixed label; every other entry
            // shows the month, day and weekday in the default locale.
            if(now_index == index)
            {
            	weekday.setText("今天");
            }else{
            	weekday.setText(new SimpleDateFormat("MMM d").format(newCalendar.getTime())+"日  "+new SimpleDateFormat("EEE").format(newCalendar.getTime()));
            	weekday.setTextColor(0xFF111111);
            }
            return view;
        }

		@Override
		public int getItemsCount()
		{
			// Plus one so that offsets 0 through daysCount are all shown, e.g. nums 6 gives seven
			// entries.
			return daysCount+1;
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			// Item text is set in getItem, so this returns an empty string.
			return "";
		}
		
	}
	

}
