/*
 * Shows a month-picker popup with a grid of days from CalendarGridViewAdapter and previous and
 * next buttons. The buttons step a private Calendar by one month, then refresh the year-month
 * label and the grid. show() centres the focusable full-screen window, showAsDropDown places it
 * below a given view, and tapping downview closes it.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CalendarGridViewAdapter;

import xtom.frame.BaseRequest;

public class CalendarPopupMenu extends BaseRequest {

	private PopupWindow mWindow;
	private Context mContext;

	private ViewGroup mViewGroup;
	private GridView gridview; // 日期表格
	private ImageButton prebtn;
	private ImageButton nextbtn;
	private TextView monthtxt;

	private View downview;
	private LinearLayout linerlay;

	private Calendar showcalendar;

	private CalendarGridViewAdapter adapter;

	public CalendarPopupMenu(Context context, Calendar c) {
		this.mContext = context;
		mWindow = new PopupWindow(this.mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.calendarpop, null);
		this.downview = mViewGroup.findViewById(R.id.downview);
		this.prebtn = (ImageButton) mViewGroup.findViewById(R.id.prebtn);
		this.nextbtn=(ImageButton) mViewGroup.findViewById(R.id.nextbtn);
		this.monthtxt=(TextView) mViewGroup.findViewById(R.id.monthtxt);
		gridview = (GridView) mViewGroup.findViewById(R.id.gridview);
		
		// Copies the given date into a new Calendar, so month navigation never changes the
		// caller's object.
		showcalendar = Calendar.getInstance();
		showcalendar.setTime(c.getTime());
		// The adapter receives this same Calendar instance; premonth and nextmonth change it in
		// place, pass it again through setCalendar and then notify the grid.
		adapter = new CalendarGridViewAdapter(mContext, null, showcalendar);
		this.gridview.setAdapter(adapter);
		showmonthtxt();
		
		this.downview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dimiss();
			}
		});

		
		this.prebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				premonth();
			}
		});
		
		this.nextbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextmonth();
			}
		});

		mWindow.setContentView(mViewGroup);
	}

	public void show() {
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
	}

	// 可以指定位置
	public void showAsDropDown(View v) {
		mWindow.showAsDropDown(v);
	}

	/**
	 * 设置窗口消失监听
	 */
	public void setondismisslisener(PopupWindow.OnDismissListener ol) {
		this.mWindow.setOnDismissListener(ol);
	}

	/**
	 * 隐藏窗口
	 */
	public void dimiss() {
		this.mWindow.dismiss();
	}

	public void initlay() {

	}

	
	private void premonth(){
		// Calendar.add carries into the year, so stepping back from MONTH 0 gives MONTH 11 of the
		// previous year, and a day past the new month's end is clamped to its last day.
		this.showcalendar.add(Calendar.MONTH, -1);
		showmonthtxt();
		this.adapter.setCalendar(showcalendar);
		adapter.notifyDataSetChanged();
	}
	
	private void nextmonth(){
		this.showcalendar.add(Calendar.MONTH,1);
		showmonthtxt();
		this.adapter.setCalendar(showcalendar);
		adapter.notifyDataSetChanged();
	}
	
	private void showmonthtxt(){
		int year = this.showcalendar.get(Calendar.YEAR);
		// MONTH is zero-based, so one is added; the label is the year, a hyphen and this number
		// without padding, so MONTH 0 ends in "-1" and MONTH 11 in "-12".
		int month = this.showcalendar.get(Calendar.MONTH) + 1;	
		String yea=String.valueOf(year);
		String mon=String.valueOf(month);
		this.monthtxt.setText(yea+"-"+mon);

	}


}
