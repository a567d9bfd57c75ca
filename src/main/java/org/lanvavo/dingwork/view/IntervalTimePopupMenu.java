/*
 * Shows a full-screen popup with a wheel picker that lists the given strings, starting at
 * curindex. Tapping the ensure button or the upview area passes the wheel's current index to the
 * OnInterCompleteListener and closes the popup. setcompltelisener must be called before the user
 * can tap, because both handlers call the listener without a null check.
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

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class IntervalTimePopupMenu extends BaseRequest {
	private Context mContext;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	/**
	 * Labels shown on the wheel; a wheel position is also an index into this array.
	 */
	private String[] parmera;
	private WheelView interval;
	private OnInterCompleteListener listener;
	private TextView title_t;
	private ImageButton btn_ensure;
	private int curindex;
	
	public IntervalTimePopupMenu(Context mContext, int curindex, String[] parmera){
		this.mContext=mContext;
		this.parmera=parmera;
		this.mWindow=new PopupWindow(this.mContext);		
		mWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);		
		mViewGroup=(ViewGroup)LayoutInflater.from(this.mContext).inflate(R.layout.intervalpopup, null);	
		mViewGroup.findViewById(R.id.upview).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// interval is assigned later in the constructor, but it is read only when the
				// click happens, by which time it is set.
				int cur = interval.getCurrentItem();
				listener.onComplete(cur);
				dimiss();
			}});
		this.curindex=curindex;
		mWindow.setContentView(mViewGroup);		
		title_t=(TextView)mViewGroup.findViewById(R.id.title_t);
		btn_ensure=(ImageButton)mViewGroup.findViewById(R.id.btn_ensure);
		btn_ensure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int cur = interval.getCurrentItem();
				listener.onComplete(cur);
				dimiss();
			}});
		
		interval=(WheelView)mViewGroup.findViewById(R.id.interval);
		// The item count is the label count, so for three labels valid positions are 0 to 2 and
		// curindex should fall in that range.
		interval.setViewAdapter(new IntervalAdapter(mContext,parmera.length));
		interval.setCurrentItem(curindex);
	}
	
	public void settitle(int s){
		title_t.setText(s);
	}
	
	public void setcompltelisener(OnInterCompleteListener l){
		listener=l;
	}
	
	public void setondismisslisener(PopupWindow.OnDismissListener l){
		mWindow.setOnDismissListener(l);
	}
	
	public void show(){
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
	}
	public void dimiss(){
		mWindow.dismiss();
	}
	
	private class IntervalAdapter extends AbstractWheelTextAdapter{
		/**
		 * The default of 5 is always replaced by the constructor argument.
		 */
		private int daysCount = 5;

		protected IntervalAdapter(Context context, int daysCount) {
			super(context,R.layout.time2_day, 0);
			this.daysCount=daysCount;
			setItemTextResource(R.id.time2_monthday);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view=super.getItem(index, cachedView, parent);		
			TextView tv=(TextView)view.findViewById(R.id.time2_monthday);
			// The text is set from parmera here, so the base adapter's getItemText result is never
			// shown.
			tv.setText(parmera[index]);
			tv.setTextColor(0xff111111);
			return view;
		}
		
		@Override
		public int getItemsCount() {
			return daysCount;
		}

		@Override
		protected CharSequence getItemText(int index){
			// Returns an empty string because getItem fills each row's text itself.
			return "";
		}

	}
	public static interface OnInterCompleteListener {
	   void onComplete(int index);
   }
}
