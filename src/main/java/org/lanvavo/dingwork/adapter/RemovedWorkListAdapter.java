/*
 * Adapter for a list of removed work items that draws two row layouts: ordinary tasks, and call
 * items whose category is "5". getView asks getItemViewType for the type, inflates a matching
 * layout with its holder only when no recycled view is passed in, and fills it with setData or
 * setData_Call. The data and its count come from the constructor or setListData and are read by
 * position, since First_item_index stays 0. Today's date string is taken once in the constructor
 * and used for deadline colours and for choosing how call times are shown.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class RemovedWorkListAdapter extends XtomAdapter {
	
	private static final int VIEWTYPE_NORMAL_WORK = 0; //普通工作类型
	private static final int VIEWTYPE_NORMAL_CALL = 1; //业务电话工作
	
	/**
	 * Pixel limits for the width of call content: the screen width less 200dp when the voice strip
	 * shows, and less 110dp when it is hidden.
	 */
	private int maxcontent_withaudio, maxcontent_noaudio;
	private List<WorkList> workinfos;
	private int First_item_index = 0;
	private String todaystr; 
	/**
	 * Cached size of workinfos, 0 for a null list; getCount returns it.
	 */
	private int allnum = 0;
	private View.OnLongClickListener longlistener;
	
	public RemovedWorkListAdapter(Context context, List<WorkList> work_infos,
			View.OnLongClickListener longclicklistener) {
		super(context);
		this.longlistener = longclicklistener;
		Calendar c = Calendar.getInstance();
		// Computed once here and never refreshed, so the colours and time formats refer to the day
		// the adapter was created.
		todaystr = BaseUtil.TransTimeAndDate(c);
		if (work_infos != null)
			allnum = work_infos.size();
		else
			allnum = 0;
		workinfos = work_infos;
		First_item_index = 0;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, on a 1080px-wide screen at density 3: 1080 - 600 = 480px with audio, and
		// 1080 - 330 = 750px without.
		int maxwidth = (int) (200 * dm.density);
		int maxwidth_noaudio = (int) (110 * dm.density);
		this.maxcontent_withaudio = dm.widthPixels - maxwidth;
		this.maxcontent_noaudio = dm.widthPixels- maxwidth_noaudio;
		
	}
	
	/**
	 * Replaces the data and count only; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setListData(List<WorkList> work_infos) {
		if (work_infos != null)
			allnum = work_infos.size();
		else
			allnum = 0;
		workinfos = work_infos;
	}

	@Override
	public int getCount() {
		return allnum;
	}


	
	/**
	 * 获取不同视图的类型
	 */
	@Override
	public int getViewTypeCount(){
		// Must match the two VIEWTYPE constants. ListView then recycles each row only into a view
		// of the same type, which keeps the holder casts in setData and setData_Call valid.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewtype = 0;
		
		int in = position - First_item_index;
		WorkList work = workinfos.get(in);
		// Only category "5" gets the call layout; any other value, including null, uses the
		// ordinary work layout.
		if("5".equals(work.category)){
			//业务呼叫类型的视图
			viewtype = VIEWTYPE_NORMAL_CALL;
		}else{
			viewtype = VIEWTYPE_NORMAL_WORK; 
		}
		
		return viewtype;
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
	public View getView(int position, View view, ViewGroup parent) {
		int viewtype = getItemViewType(position);
		
		if(view == null){
			view = get(viewtype);
		} 
		
		if(viewtype == VIEWTYPE_NORMAL_CALL){
			setData_Call(view,position,viewtype);
		}else {
			setData(view, position, viewtype);
		}

		return view;
	}

	
	private static class ViewHolder {
		TextView work_content,work_content2,do_name,tixing_end,tixing_time,tixing_pl,tixing_endtxt;
		ImageView imageview,tixingimg;
		RelativeLayout work_lay,chuli_lay;
		View bottomview,bottomline;
	}
	
	
	private static class ViewHolder_Other {
		TextView content,audiolenth,creat_time,readtxt,notreadtxt;
		ImageView callicon;
		View work_lay;
		View voicelay,voiceiconlay,bottomline,bottomview;
	}
	
	
	
	private void setData(View convertview, int position, int viewtype) {
		ViewHolder mholder = (ViewHolder) convertview.getTag(R.id.TAG); // 明细

		int in = position - First_item_index;
		WorkList work = workinfos.get(in);
		
		// task_status "9" marks a handled task, whose deadline is drawn grey whatever its date.
		boolean deal = "9".equals(work.task_status); //是否处理
		
		boolean nopl = "0".equals(work.period_summary_val); 
		// The reminder time, frequency and icon are always hidden in this list.
		mholder.tixing_pl.setVisibility(View.GONE); 
		mholder.tixingimg.setVisibility(View.GONE);
		mholder.tixing_time.setVisibility(View.GONE);
		
		// A deadline counts only when present and not starting with "00". It is shown as
		// characters 5-6 and 8-9 joined by a dot, so a yyyy-MM-dd... string gives MM.dd.
		if(work.end_time != null && !work.end_time.startsWith("00")){
			String s = work.end_time.substring(5, 7)+"."+work.end_time.substring(8, 10);
			mholder.tixing_end.setText(s);
			mholder.tixing_end.setVisibility(View.VISIBLE);
			mholder.tixing_endtxt.setVisibility(View.VISIBLE);
			
			
			// Handled tasks and code 0 are grey, code 1 (same day) is yellow, and code 2 (before
			// today) is red.
			int col = getcolor(work.end_time);
			if(deal || col == 0){
				mholder.tixing_end.setTextColor(0xffa4a5a5);
				
			}else if(col == 1){
				mholder.tixing_end.setTextColor(0xfff0af00); //黄色
			}else if(col == 2){
				mholder.tixing_end.setTextColor(0xffff6a6a); //红色
			}
		}else{
			mholder.tixing_end.setVisibility(View.INVISIBLE);
			mholder.tixing_endtxt.setVisibility(View.INVISIBLE);
		}
		
		
		
		
		
		mholder.work_content.setText(work.content);
		// Both branches set the strike-through flag; only the text colour differs, 0xff999999 when
		// handled and 0xff585858 otherwise.
		if (deal) { //已处理
			mholder.work_content.setTextColor(0xff999999);
			mholder.work_content.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mholder.work_content.getPaint().setAntiAlias(true);//抗锯齿 

		} else {
			mholder.work_content.setTextColor(0xff585858);
			mholder.work_content.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mholder.work_content.getPaint().setAntiAlias(true);//抗锯齿 
		}

		//处理者
		mholder.do_name.setText(work.do_nickname);
		mholder.do_name.setVisibility(View.VISIBLE);
		mholder.work_content2.setVisibility(View.GONE);
		
		// The last row hides the divider and shows the bottom spacer instead.
		if(position == getCount()-1){
			mholder.bottomline.setVisibility(View.GONE);
			mholder.bottomview.setVisibility(View.VISIBLE);
		}else{
			mholder.bottomline.setVisibility(View.VISIBLE);
			mholder.bottomview.setVisibility(View.GONE);
		}
		
		
		// Ordinary rows keep their WorkList in the plain tag of the row layout.
		mholder.work_lay.setTag(work);
		mholder.work_lay.setBackgroundColor(0xffffffff);
	}
	
	private void setData_Call(View convertview, int position, int viewtype) {
		// Call holders sit in the plain tag, not under R.id.TAG, which matches how get stores
		// them.
		ViewHolder_Other mholder = (ViewHolder_Other) convertview.getTag(); // 明细
		int in = position - First_item_index;
		WorkList work = workinfos.get(in);
		
		String dealline_str = work.create_time;
		String showTime;
		// On the same day as todaystr, characters 11-15 are shown (HH:mm in a yyyy-MM-dd HH:mm
		// layout); otherwise characters 5-9, the month and day part.
		if(BaseUtil.equal_str(dealline_str , todaystr, 10))
			showTime=dealline_str.substring(11, 16);
		else
			showTime=dealline_str.substring(5, 10);
		mholder.creat_time.setText(showTime); //时间
		
		// multi_do_user_num 0 shows the read label, the first call icon and no long-click. Above 0
		// it shows the unread label, dingcallicon2 and the long-click listener passed to the
		// constructor.
		if(work.multi_do_user_num == 0){
			//已读
			mholder.notreadtxt.setVisibility(View.GONE);
			mholder.readtxt.setVisibility(View.VISIBLE);
		}else{
			//未读
			mholder.notreadtxt.setVisibility(View.VISIBLE);
			mholder.readtxt.setVisibility(View.GONE);
		}
		
		
		
		
		// For calls, end_time holds the audio length in seconds; "0" hides the voice strip and
		// lets the text use the wider limit.
		if("0".equals(work.end_time) ){
			mholder.voicelay.setVisibility(View.GONE);
			mholder.content.setMaxWidth(maxcontent_noaudio);
		}else{
			mholder.voicelay.setVisibility(View.VISIBLE);
			mholder.content.setMaxWidth(maxcontent_withaudio);
			// A single digit is padded, so "7" gives 0:07.
			if(work.end_time.length() == 1){
				mholder.audiolenth.setText("0:0"+ work.end_time);
			}else{
				int len = 0;
				try{
					len = Integer.parseInt(work.end_time);
				}catch(NumberFormatException noe){
				}
				// Minutes, then the tens and units of the seconds: 125 gives 2:05. An unparsable
				// value leaves len at 0 and shows 0:00.
				String showtime = 	len/60 + ":"+(len%60/10)+""+(len%10);
				mholder.audiolenth.setText(showtime);
			}
			
		}
		
		// Empty content, or the literal "null", is blanked and made INVISIBLE, so the row keeps
		// its layout space.
		if(isNull(work.content) || "null".equals(work.content)){
			mholder.content.setText( "" );
			mholder.content.setVisibility(View.INVISIBLE);
		}else{
			mholder.content.setText(work.content);
			mholder.content.setVisibility(View.VISIBLE);
			mholder.content.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			mholder.content.getPaint().setAntiAlias(true);// 抗锯齿
		}
		
		
		if(work.multi_do_user_num >0){
			mholder.callicon.setImageResource(R.drawable.dingcallicon2);
		}else{
			mholder.callicon.setImageResource(R.drawable.dingcallicon);
		}
		
		
		if(position == getCount()-1){
			mholder.bottomline.setVisibility(View.GONE);
			mholder.bottomview.setVisibility(View.VISIBLE);
		}else{
			mholder.bottomline.setVisibility(View.VISIBLE);
			mholder.bottomview.setVisibility(View.GONE);
		}
		
		
		if(work.multi_do_user_num == 0){
			mholder.work_lay.setOnLongClickListener(null);
		}else{
			mholder.work_lay.setOnLongClickListener(longlistener);
		}
		

		mholder.work_lay.setBackgroundColor(0xffffffff);
		// Call rows keep their WorkList under R.id.TAG, unlike ordinary rows, which use the plain
		// tag.
		mholder.work_lay.setTag(R.id.TAG,work);
	}
	
	/**
	 * Compares strings, not dates, so both need the same zero-padded layout. The before-today test
	 * runs first: a date sorting below todaystr returns 2, a match per BaseUtil.equal_str over 10
	 * characters returns 1, and anything else returns 0.
	 */
	private int getcolor(String date){
		if(todaystr.compareTo(date) >0){
			//红色
			return 2;
		}else if(BaseUtil.equal_str(todaystr, date, 10)){
			//黄色
			return 1;
		}else{
			return 0;
		}
	}
	
	/**
	 * Inflates the layout for the given type and attaches its holder; a type matching neither
	 * constant returns null.
	 */
	private View get(int vtype) {
		View itemView = null;
		
		if(vtype == VIEWTYPE_NORMAL_WORK){
			ViewHolder viewHolder = new ViewHolder();
			
			itemView = LayoutInflater.from(mContext).inflate(R.layout.daywork2_bottom, null);
			findView(viewHolder, itemView); // 找到并设置view 明细
			itemView.setTag(R.id.TAG,viewHolder);
		}else if(vtype == VIEWTYPE_NORMAL_CALL){
			ViewHolder_Other viewHolder_oher = new ViewHolder_Other();
			itemView = LayoutInflater.from(mContext).inflate(R.layout.daywork_call_wait, null);
			findView_Call(viewHolder_oher, itemView); // 找到并设置view 明细
			itemView.setTag(viewHolder_oher);
		}
		
		return itemView;
	}

	private void findView(ViewHolder mholder, View view) {
		mholder.work_content = (TextView) view.findViewById(R.id.work_content);
		mholder.work_content2 = (TextView) view.findViewById(R.id.work_content2);
		mholder.do_name = (TextView) view.findViewById(R.id.do_name);
		
		mholder.tixing_time = (TextView) view.findViewById(R.id.tixing_time);
		mholder.tixing_pl = (TextView) view.findViewById(R.id.tixing_pl);
		
		mholder.tixing_end = (TextView) view.findViewById(R.id.tixing_end);
		mholder.imageview = (ImageView) view.findViewById(R.id.imageview);
		mholder.tixingimg = (ImageView) view.findViewById(R.id.tixingimg);
		mholder.tixing_endtxt = (TextView) view.findViewById(R.id.tixing_endtxt);
		
		mholder.work_lay = (RelativeLayout) view.findViewById(R.id.work_lay);
		mholder.bottomline = view.findViewById(R.id.bottomline);
		mholder.bottomview = view.findViewById(R.id.bottomview);
	}
	
	
	private void findView_Call(ViewHolder_Other mholder, View view) {
		mholder.content = (TextView) view.findViewById(R.id.content);
		mholder.callicon = (ImageView) view.findViewById(R.id.callicon);
		mholder.work_lay =  view.findViewById(R.id.work_lay);
		mholder.voicelay = view.findViewById(R.id.voicelay);
		mholder.voiceiconlay = view.findViewById(R.id.voiceiconlay);
		
		mholder.audiolenth = (TextView) view.findViewById(R.id.audiolenth);
		mholder.bottomline = view.findViewById(R.id.bottomline);
		mholder.bottomview = view.findViewById(R.id.bottomview);
		mholder.creat_time = (TextView) view.findViewById(R.id.creat_time);
		mholder.readtxt= (TextView) view.findViewById(R.id.readtxt);
		mholder.notreadtxt = (TextView) view.findViewById(R.id.notreadtxt);
		
	}
	
}
