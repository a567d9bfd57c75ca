/*
 * Binds a calendar-style ListView in which each row is a month header, a day with no works, or a
 * day holding works. Each row's type decides which layout is inflated. The day's works go into a
 * nested DayworkAdapter on the row's inner list, and the shared selection sets, note names and
 * click listeners are handed to that adapter. Rows carry their position and date as view tags so
 * the day click listener can find them. The view bound for the current day is kept and exposed
 * through gettodayView.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkCalInfo;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class CalendarWorkAdapter extends XtomAdapter {
	/**
	 * Row source. The item count is copied from it into count_num, so a list changed in place is
	 * not picked up until setListData is called again.
	 */
	private ArrayList<WorkCalInfo> workcalinfo = new ArrayList<WorkCalInfo>();
	/**
	 * Selection sets passed by reference to each nested DayworkAdapter when it is first created on
	 * a row.
	 */
	private HashSet<Integer> multiworkids =  new HashSet<Integer>();
	private HashSet<Integer> multi_finished_workids =  new HashSet<Integer>();
	private HashSet<Long> multisendworkids =  new HashSet<Long>();
	private ListView listview;
	/**
	 * Last row view bound with the current date; it is replaced each time a today row is bound.
	 */
	private View todayview;
	private int list_h;
	/**
	 * Current day string used to detect the today row; it is refreshed only in setListData, not on
	 * every bind.
	 */
	private String nowdatastr = BaseUtil.getnowdaystr();
	private int today_index;
	private OnClickListener dayclicklistener ;
	private OnClickListener newworklisener ;
	private OnClickListener newworklisener_voice ;
	private OnClickListener itemclicklistener ;
	private ArrayList<NoteName> note_names;
	private int count_num;
	private String myuid;
	
	private static final int VIEWTYPE_NORMAL_NEW_NO_WORK = 0;
	private static final int VIEWTYPE_NORMAL_WORKS = 1;
	private static final int VIEWTYPE_NORMAL_MONTH = 2;
	
	public CalendarWorkAdapter(Context context,ArrayList<WorkCalInfo> workcalinfo,ListView listview,String myuid) {
		super(context);
		this.listview = listview;
		this.workcalinfo = workcalinfo;
		this.count_num = workcalinfo.size();
		this.myuid = myuid;
	}
	
	/**
	 * Replaces the rows, resets the count and recomputes today's string, so calling
	 * notifyDataSetChanged afterwards redraws with a fresh "today".
	 */
	public void setListData(ArrayList<WorkCalInfo> workcalinfo) {
		this.workcalinfo = workcalinfo;
		this.count_num = workcalinfo.size();
		this.nowdatastr = BaseUtil.getnowdaystr();
	}
	
	public void setmultiworkids(HashSet<Integer> multiworkids, HashSet<Long> multisendworkids){
		this.multiworkids = multiworkids;
		this.multisendworkids = multisendworkids;
	}
	
	public void setmulti_finished_workids(HashSet<Integer> finished_ids){
		this.multi_finished_workids = finished_ids;
	}
	
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}
	
	public void setlistheight(int l_h){
		this.list_h = l_h;
	}
	
	public void setdayclicklistener(OnClickListener dayclicklistener){
		this.dayclicklistener = dayclicklistener;
	}
	public void setnewworklisener(OnClickListener newworklisener){
		this.newworklisener = newworklisener;
	}
	public void setvoiceworklisener(OnClickListener newworklisener_voice){
		this.newworklisener_voice = newworklisener_voice;
	}
	
	public void setitemworklisener(OnClickListener itemclicklistener){
		this.itemclicklistener = itemclicklistener;
	}
	public View gettodayView(){
		return todayview;
	}

	@Override
	public int getCount() {
		return count_num;
	}

	/**
	 * A non-empty month marks a header row; otherwise a non-null, non-empty calendar_works list
	 * gives a works row, and anything else is a no-work day.
	 */
	@Override
	public int getItemViewType(int position) {
		final WorkCalInfo  mWT = workcalinfo.get(position);
		if (!isNull(mWT.month)) {
			return VIEWTYPE_NORMAL_MONTH;
		}else {
			if (mWT.calendar_works != null && mWT.calendar_works.size() > 0)
				return VIEWTYPE_NORMAL_WORKS;
			return VIEWTYPE_NORMAL_NEW_NO_WORK;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of VIEWTYPE constants (0..2) so ListView keeps a separate recycle
		// pool per type and getView only receives a convertView of the matching layout.
		return 3;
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
		// A recycled convertView already carries its ViewHolder under R.id.TAG from get, so only
		// new views are inflated.
		final int viewType = getItemViewType(position);
		View tv = convertView;
		if (tv == null) {
			tv = get(viewType);
		}
		setData(tv, position, viewType);
		return tv;
	}

	/**
	 * Month rows only set the header text and a date tag. Day rows fill either the today block or
	 * the ordinary date block, bind the works list when present, and then tag the clickable parts
	 * with position and date.
	 */
	private void setData(android.view.View view, int pos, int viewType ) {
		ViewHolder mView = (ViewHolder) view.getTag(R.id.TAG);
		WorkCalInfo mw = workcalinfo.get(pos);
		if(viewType==VIEWTYPE_NORMAL_MONTH ){
			if (!isNull(mw.month)) {
				mView.monthtxt.setText(BaseUtil.getmonthstr(mw.month));
				view.setTag(R.id.date, mw.month);
			}
		}else{
			String olddata = mw.oneday;
			// Compares the row date with the cached current-day string, with 10 passed as the
			// length. A match shows the today block and records the view in todayview.
			if (BaseUtil.equal_str(olddata, nowdatastr, 10)) {
				mView.todaydata.setText(R.string.today2);
				// Dates shorter than 13 characters are expanded by TransADDWeek first, so that the
				// two characters at indexes 11–12 can be shown as the week text.
				if (olddata.length()< 13)
					olddata = BaseUtil.TransADDWeek(olddata);
				mView.todayweek.setText(olddata.subSequence(11, 13));
				todayview = view;
				log_w("setdata todayview");
				mView.onedayinfolay.setVisibility(View.GONE);
				mView.todayinfolay.setVisibility(View.VISIBLE);
			}else{
				// Characters 8–9 are the day number; a leading zero is dropped, so "07" shows as
				// "7".
				String data = olddata.substring(8, 10);
				if (data.startsWith("0")) 
					data = data.substring(1, 2);
				mView.data.setText(data + "\u65e5");
				if (olddata.length() < 13) 
					olddata = BaseUtil.TransADDWeek(olddata);
				mView.week.setText(olddata.subSequence(11, 13));
				mView.onedayinfolay.setVisibility(View.VISIBLE);
				mView.todayinfolay.setVisibility(View.GONE);
			}
			if(viewType==VIEWTYPE_NORMAL_NEW_NO_WORK){
				// Resets the day area to wrap its content, because a recycled view may carry a
				// height set elsewhere.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.dayworklay.getLayoutParams();
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				mView.dayworklay.setLayoutParams(params);
			}
			if(viewType==VIEWTYPE_NORMAL_WORKS){
				if(mView.topemptylay!=null)
					mView.topemptylay.setVisibility(View.GONE);
				if(mView.dayworklay != null) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.dayworklay.getLayoutParams();
					params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
					mView.dayworklay.setLayoutParams(params);
				}
				ArrayList worklist = mw.calendar_works;
				
				ListAdapter mAdapter = null;
				if(mView.list!=null)
					mAdapter =mView.list.getAdapter();
				// A nested adapter already on this inner list only gets its data replaced. The
				// selection sets, note names and listeners it received when created are not passed
				// again.
				if (mAdapter != null && mAdapter instanceof DayworkAdapter) {
					log_w("setdata --- worklist size ="+worklist.size());
					((DayworkAdapter) mAdapter).setListData(worklist);
					((DayworkAdapter) mAdapter).notifyDataSetChanged();
				} else {
					if(mView.list!=null){
						log_w("setdata +++  worklist size ="+worklist.size());
						// The nested adapter is created once per inflated works row and configured
						// with the shared state before new-work listeners are attached.
						DayworkAdapter adapter = new DayworkAdapter(mContext, worklist, false, itemclicklistener,myuid);
						adapter.setmultiworkids(multiworkids,multisendworkids);
						adapter.setmulti_finished_workids(multi_finished_workids);
						adapter.setnote_names(note_names);
						mView.list.setAdapter(adapter);
						adapter.setnewworklisener(newworklisener);
						adapter.setvoiceworklisener(newworklisener_voice);
					}else{
						log_e("setdata --- list ==null  !!!!!!");
					}
				}
				// Lets the day click listener read this day's works from the tapped view.
				mView.dayinfolay.setTag(R.id.dateworks, worklist);
			}
			mView.dayinfolay.setOnClickListener(dayclicklistener);
			// Position tags are stored one-based (pos + 1) on the day area, the no-work image and
			// the row itself.
			mView.dayinfolay.setTag(R.id.index, pos + 1);
			mView.dayinfolay.setTag(R.id.item_view, mView);
			mView.dayinfolay.setTag(R.id.date, olddata);
			if(mView.noworkimg!=null){
				mView.noworkimg.setOnClickListener(dayclicklistener);
				mView.noworkimg.setTag(R.id.index, pos + 1);
				mView.noworkimg.setTag(R.id.item_view, mView);
				mView.noworkimg.setTag(R.id.date, olddata);
			}
			
			view.setTag(R.id.index, pos + 1);
			view.setTag(R.id.date, olddata);
		}
	}

	/**
	 * Inflates the layout for the given type and attaches a ViewHolder under R.id.TAG. An unknown
	 * type returns null, and getView would then fail in setData.
	 */
	private View get(int viewType) {
		View tv = null;
		final ViewHolder mViewHolder = new ViewHolder();
		switch (viewType) {
		case VIEWTYPE_NORMAL_NEW_NO_WORK:
			tv = LayoutInflater.from(mContext).inflate(R.layout.worklist_future_nowork, null);
			findView(mViewHolder, tv);
			tv.setTag(R.id.TAG, mViewHolder);
			break;
		case VIEWTYPE_NORMAL_WORKS:
			tv = LayoutInflater.from(mContext).inflate(R.layout.worklist_cal_list, null);
			findView(mViewHolder, tv);
			tv.setTag(R.id.TAG, mViewHolder);
			break;
		case VIEWTYPE_NORMAL_MONTH:
			tv = LayoutInflater.from(mContext).inflate(R.layout.worklist_future_month, null);
			findView(mViewHolder, tv);
			tv.setTag(R.id.TAG, mViewHolder);
			break;
		default:
			break;
		}
		return tv;
	}

	/**
	 * Each layout holds only some of these ids, so the lookups that do not match stay null. This
	 * is why setData checks topemptylay, dayworklay, list and noworkimg before using them.
	 */
	private void findView(ViewHolder mViewHolder, View tv) {
	    mViewHolder.data = (TextView) tv.findViewById(R.id.data);
		mViewHolder.week = (TextView) tv.findViewById(R.id.week);
		mViewHolder.monthtxt = (TextView) tv.findViewById(R.id.monthtxt);
		mViewHolder.list = (ListView) tv.findViewById(R.id.list);
		mViewHolder.newwork_lay = (RelativeLayout) tv.findViewById(R.id.newwork_lay);
		mViewHolder.voicework = (ImageButton) tv.findViewById(R.id.voicework);
		mViewHolder.dayworklay = (LinearLayout) tv.findViewById(R.id.dayworklay);
		mViewHolder.dayinfolay = tv.findViewById(R.id.dayinfolay);
		mViewHolder.dayworklay_root = (LinearLayout) tv.findViewById(R.id.dayworklay_root);
		mViewHolder.devideview = tv.findViewById(R.id.devideview);
		mViewHolder.topemptylay = tv.findViewById(R.id.topemptylay);
		mViewHolder.noworkimg = tv.findViewById(R.id.noworkimg);
		mViewHolder.onedayinfolay = tv.findViewById(R.id.onedayinfolay);
		mViewHolder.todayinfolay = tv.findViewById(R.id.todayinfolay);
		mViewHolder.todaydata = (TextView) tv.findViewById(R.id.todaydata);
		mViewHolder.todayweek = (TextView) tv.findViewById(R.id.todayweek);
	}

	public static class ViewHolder {
		TextView data;
		TextView week;
		public ListView list;
		public LinearLayout dayworklay;
		public LinearLayout dayworklay_root;
		RelativeLayout newwork_lay;
		View dayinfolay;

		ImageButton voicework;
		View devideview;
		View topemptylay;
		View noworkimg;
		
		TextView monthtxt;

		View onedayinfolay;
		View todayinfolay;
		TextView todaydata;
		TextView todayweek;
		
	}

}
