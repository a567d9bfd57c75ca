/*
 * Shows a full-screen popup with three wheels for picking a day, an hour and a minute, and reports
 * the selected wheel indices to a listener. The constructor inflates the layout, makes a tap on
 * upview close the popup, hands the confirm button's selection to the listener, and sets each
 * wheel from the given Calendar. setCalendar later resets the wheels and rebuilds the day list for
 * a new base date. Day index i means the base calendar plus i days, while the hour and minute
 * indices equal the hour (0-23) and the minute (0-59).
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class DayTimePopupMenu extends BaseRequest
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
	private NumericWheelAdapter minAdapter;
	private NumericWheelAdapter hourAdapter;
	private DayArrayAdapter dayadapter;
	private Calendar calendar;
	private int nums;
	private int curindex;
	
	public DayTimePopupMenu(Context context,Calendar calendar,int nums,int curindex) 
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
		// Tapping upview closes the popup without reporting any selection to the listener.
		upview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dimiss();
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
				// The listener decides whether the popup closes: returning false keeps it open
				// with the wheels unchanged. setcompltelisener must have been called before the
				// user confirms, because listener is used here without a check.
				if(listener.onComplete(dayindex,houindex,minindex))
				{
					dimiss();
				}
			}
		});
		hours = (WheelView) mViewGroup.findViewById(R.id.hour);
		// The range 0..23 makes each item index equal to the hour, so HOUR_OF_DAY can serve
		// directly as the index below; "%02d" pads single digits, e.g. 7 shows as 07.
		hourAdapter = new NumericWheelAdapter(mContext, 0, 23,"%02d");
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		
		mins = (WheelView) mViewGroup.findViewById(R.id.mins);
		minAdapter = new NumericWheelAdapter(mContext, 0, 59,"%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        mins.setViewAdapter(minAdapter);
        // The minute wheel wraps around, so scrolling past 59 continues at 0.
        mins.setCyclic(true);
        
        hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
       	mins.setCurrentItem(calendar.get(Calendar.MINUTE));
       	day = (WheelView) mViewGroup.findViewById(R.id.day);
       	if(dayadapter==null)
       	{
       		dayadapter = new DayArrayAdapter(mContext, calendar,nums);
       	}
		day.setViewAdapter(dayadapter);
       	// curindex is the caller's chosen day offset from calendar and should lie in 0..nums, the
       	// range of the day wheel.
       	day.setCurrentItem(curindex);
	}
	
	/**
	 * The day adapter is rebuilt rather than updated because it keeps its own copy of the base
	 * calendar and the day count.
	 */
	public void setCalendar(Calendar calendar,int nums,int curindex)
	{
		this.calendar = calendar;
		this.nums = nums;
		this.curindex = curindex;
		
		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
       	mins.setCurrentItem(calendar.get(Calendar.MINUTE));
       	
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
	 * Lists nums+1 days starting at the base calendar; item i shows that date plus i days, e.g. a
	 * base on the 3rd with i = 2 shows the 5th with its weekday.
	 */
	private class DayArrayAdapter  extends AbstractWheelTextAdapter
	{

		// Count of days to be shown
        private int daysCount ;
        
        Calendar calendar;
		
        protected DayArrayAdapter(Context context, Calendar calendar,int daysCount) {
            super(context, R.layout.time2_day, 0);
            this.calendar = calendar;
            this.daysCount = daysCount;
            setItemTextResource(R.id.time2_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Cloning leaves the shared base calendar unchanged; add on DAY_OF_MONTH carries over
            // month and year ends.
            Calendar newCalendar = (Calendar)calendar.clone();
            newCalendar.add(Calendar.DAY_OF_MONTH, index);

            View view = super.getItem(index, cachedView, parent);
            TextView weekday = (TextView) view.findViewById(R.id.time2_monthday);

            // The label is built here instead of in getItemText, which only returns an empty
            // string; both formats use the default locale.
            weekday.setText(new SimpleDateFormat("MMM d").format(newCalendar.getTime())+"日  "+new SimpleDateFormat("EEE").format(newCalendar.getTime()));
            weekday.setTextColor(0xFF111111);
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
			return "";
		}
		
	}
	

}
