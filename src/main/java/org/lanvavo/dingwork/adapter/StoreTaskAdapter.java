/*
 * Feeds a ListView of stored tasks followed by a one-year calendar of upcoming days. setListData
 * splits the incoming list: the leading entries, msize of them, become dated task rows, and the
 * trailing run whose sort_time is after nowtime is regrouped into futureinfos. futureinfos holds
 * one slot per day for the next 365 days, filled with that day's tasks or with just the day
 * string. getItemViewType picks a future-day, two-line or three-line row, get inflates the
 * matching layout with a holder tag, and getView fills it through setData_Do (the current user is
 * the assignee), setData_Cc (anyone else) or setData_Future. A task counts as grouped when its key
 * is found in one of the two multi maps, and rows hand taps to three listeners that open task
 * details, open a group, or requeue a failed send.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.activity.TaskInfoActivity;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;
import org.litepal.LitePal;

import xtom.frame.XtomAdapter;
import xtom.frame.util.PreferenceUtil;

public class StoreTaskAdapter extends XtomAdapter {
	/**
	 * View type ids. ListView needs them to stay within 0 to getViewTypeCount()-1, so adding a
	 * fourth type means raising the count returned there.
	 */
	private static final int VIEWTYPE_WORK_FUTURE = 0;
	private static final int VIEWTYPE_WORK_TWO = 1;
	private static final int VIEWTYPE_WORK_THREE = 2;
		
	/**
	 * The list given to setListData. Positions below msize index straight into it.
	 */
	private ArrayList<WorkList> allworkinfos;
	/**
	 * Mixed list behind positions from msize on. Each entry is either a WorkList for a future task
	 * or a String day label for a day with no such task.
	 */
	private ArrayList<Object> futureinfos;
	
	/**
	 * Grouped tasks keyed by multi_task_id, looked up only for rows whose id is positive.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Grouped tasks keyed by local_create_time, looked up only for rows whose id is zero or less.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;
	
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private String myuid;
	
	/**
	 * Set by setListData to the number of leading entries of allworkinfos shown as ordinary rows.
	 * The trailing future run is not counted.
	 */
	private int msize; //allworkinfos的size
	
	private String yestodaystr;
	/**
	 * Captured once in the constructor and compared as a string against sort_time, end_time,
	 * repeat_end_time and remind_time. It is not refreshed on each bind, while the due-soon check
	 * uses the live clock.
	 */
	private String nowtime;
	private String todaystr;
	
	/**
	 * Created on the first deadline that needs parsing and reused for every later row.
	 */
	private SimpleDateFormat dateFormat;
	private OnClickListener futureworklisener; // 点击不重复的一条
	
	private ArrayList<NoteName> note_names;
	
	/**
	 * Stores the three collections, then rebuilds msize and futureinfos from store_works and
	 * nowtime. Nothing here notifies the list, so a caller that swaps data must refresh the view
	 * itself.
	 */
	public void setListData(ArrayList<WorkList> store_works,
			SparseArray<ArrayList<WorkList>> multi_works_map,
			LongSparseArray<ArrayList<WorkList>> multi_sending_works_map){
		allworkinfos = store_works;
		this.multi_works_map = multi_works_map;
		this.multi_sending_works_map = multi_sending_works_map;
		
		ArrayList<WorkList> tws = null;
		msize = 0;
		if(store_works != null && store_works.size() > 0){
			int i = 0;
			// Walks backward and stops at the first entry that is not after nowtime, so only a
			// contiguous tail counts as future, which assumes the list is ordered by sort_time.
			// Example: with five entries where indices 3 and 4 are future and 2 is not, the loop
			// breaks at i = 2 and msize becomes 3.
			for(i = store_works.size() - 1; i>= 0; i--){
				WorkList fo = store_works.get(i);
				if(BaseUtil.compare_str(fo.sort_time, nowtime, 10) > 0  ){
					if(tws == null){
						tws = new ArrayList<WorkList>();
					}
					// Inserting at index 0 while walking backward keeps the tail in its original
					// order.
					tws.add(0, fo);
				}else{
					break;
				}
			}
			
			// If every entry is future, the loop ends with i = -1 and msize is 0. If the last
			// entry is not future, it breaks at once and msize equals the list size.
			msize = i + 1;
		}
		
		//未来时间
		Calendar calendar = Calendar.getInstance();
		// Day slots start tomorrow, so future tasks dated after the 365th slot get no row at all.
		calendar.add(Calendar.DATE, 1);
		futureinfos = new ArrayList<Object>();
		// Each of the 365 days adds every tws entry on that day, or one day string when there is
		// none, so getCount is at least msize + 365.
		for(int i = 0; i < 365; i++){
			String day_time = BaseUtil.TransTimeAndDate(calendar);
			
			boolean has = false;
			if(tws != null && tws.size() > 0){
				for(WorkList fo: tws){
					// A task lands in each slot whose day_time matches its sort_time under
					// equal_str with length 10.
					if(BaseUtil.equal_str(fo.sort_time, day_time, 10)){
						futureinfos.add(fo);
						has = true;
					}
				}
			}
			
			if(! has){
				futureinfos.add(day_time); // 该天没有不重复的时间段
			}
			
			// Calendar is lenient by default, so a day of month past the month's end rolls into
			// the next month instead of failing.
			calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) + 1));
		}
		
		// tws is only a temporary index; its tasks stay referenced from futureinfos.
		if(tws != null){
			tws.clear();
			tws = null;
		}
	}
	
	public StoreTaskAdapter(Context c, ArrayList<WorkList> store_works, 
			SparseArray<ArrayList<WorkList>> multi_works_map, 
			LongSparseArray<ArrayList<WorkList>> multi_sending_works_map, 
			String myuid){
		super(c);
		this.myuid = myuid;
		
		// nowtime must be set before setListData runs, because the future split compares against
		// it.
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
		nowtime = BaseUtil.getnowdaytimestr();
		this.setListData(store_works, multi_works_map, multi_sending_works_map);
		// Images skip the memory cache but are cached on disk, and they are drawn by a
		// RoundCenterDisplayer built with 10.
		options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.displayer(new RoundCenterDisplayer(10))
		.build();
	}


	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

	
	public void setfutureworklisener(OnClickListener l){
		this.futureworklisener = l;
	}
	
	
	@Override
	public int getCount() {
		// Counts the ordinary rows plus every future slot, bare day strings included.
		return msize + futureinfos.size();
	}

	/**
	 * ListView的item类型：未来日期、两行任务或三行任务
	 */
	@Override
	public int getItemViewType(int position) {
		// A future slot holding only a day string gives null here and falls through to
		// VIEWTYPE_WORK_FUTURE.
		WorkList fo = findworkbyposition(position);
		if(fo != null || position < msize){
			String do_uid = fo.do_uid;
			// Assignee rows: with no second_line, a type 1 or 2 attachment with a URL makes the
			// stripped content decide; without one the row is two lines. With a second_line, the
			// stripped content decides directly: empty gives two lines, any text gives three.
			if(myuid.equals(do_uid)){
				//我是接收人do
				if(isNull(fo.second_line)){
					boolean toptwo = false;
					if(fo.attachment_type == 1 || fo.attachment_type == 2){
						String attach_url = fo.attachment_url;
						if(! isNull(attach_url)){
							toptwo = true;
						}
					}
					
					if(toptwo){
						// The non-greedy patterns remove each img or audio tag separately. Content
						// made only of one <img src=.../> tag becomes empty, which yields two
						// lines.
						String content = fo.content.replaceAll("<img src.*?/>", "");
						content = content.replaceAll("<audio src.*?</audio>", "");
						if(isNull(content)){
							//显示成twoline
							return VIEWTYPE_WORK_TWO;
						}else{
							return VIEWTYPE_WORK_THREE;
						}
					}else{
						return VIEWTYPE_WORK_TWO;
					}
				}else{
					String content = fo.content.replaceAll("<img src.*?/>", "");
					content = content.replaceAll("<audio src.*?</audio>", "");
					if(isNull(content)){
						//显示成twoline
						return VIEWTYPE_WORK_TWO;
					}else{
						return VIEWTYPE_WORK_THREE;
					}
				}
			}else{
				//cc
				String post_uid = fo.post_uid;
				if(post_uid.equals(myuid)){
					return VIEWTYPE_WORK_THREE;
				}else{
					// Other people's rows need three lines when there is a second_line, or a type
					// 1 attachment with a URL that will show as "[图片]".
					if(isNull(fo.second_line)){
						boolean toptwo = false;
						if(fo.attachment_type == 1){
							String attach_url = fo.attachment_url;
							if(! isNull(attach_url)){
								toptwo = true;
							}
						}
						if(toptwo){
							return VIEWTYPE_WORK_THREE;
						}else{
							return VIEWTYPE_WORK_TWO;
						}
					}else{
						return VIEWTYPE_WORK_THREE;
					}
				}
			}
		}
		
		return VIEWTYPE_WORK_FUTURE;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, which here is 0, 1 and 2.
		return 3;
	}
	
	@Override
	public Object getItem(int position) {
		// The click listeners read their data from view tags rather than from getItem, which is
		// why this can return null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
        
    	// ListView recycles views per view type, so a reused convertView already has the holder
    	// class that the setData methods cast its tag to.
    	if(convertView==null){
            convertView=get(type);
        }
    	
    	if(type == VIEWTYPE_WORK_TWO || type == VIEWTYPE_WORK_THREE){
    		setData_Do_or_Cc(convertView, position, type);
    	}else if(type == VIEWTYPE_WORK_FUTURE){
    		setData_Future(convertView, position, type);
    	}
    	
      	
		return convertView;
	}
	
	/**
	 * Maps a list position to a task. Below msize it reads allworkinfos; from msize on it reads
	 * futureinfos and gives null for a day string.
	 */
	private WorkList findworkbyposition(int position){
		WorkList fo = null;
		
		if(position >= msize){ 
			int p = position - msize;
			Object obj = futureinfos.get(p);
			if(obj instanceof WorkList){
				fo = (WorkList)obj;
			}
		}else{
			if(fo == null && position < allworkinfos.size()){
				fo = allworkinfos.get(position);
			}
		}
		
		return fo;
	}
	
	private void setData_Do_or_Cc(View view, int p, int type){
		// Uses the same assignee test as getItemViewType, so the branch chosen here matches the
		// layout inflated for the row.
		String do_uid = findworkbyposition(p).do_uid;
		if(myuid.equals(do_uid)){ // 我是接收人
			setData_Do(view, p, type);
		}else{
			setData_Cc(view, p, type);
		}
	}
	
	/**
	 * Only day-string slots are filled here. WorkList slots in futureinfos are typed as task rows
	 * and go through the Do/Cc binders.
	 */
	private void setData_Future(View view, int p, int type){
		ViewHolder_Future viewHolder = (ViewHolder_Future) view.getTag();
		Object obj = futureinfos.get(p-msize);
		
		if(obj instanceof String){
			String day_time = (String)obj;
			viewHolder.daytxt.setText(BaseUtil.TransMothAndDay(day_time));
			// day_time follows the yyyy-MM-dd layout, so characters 8–9 are the day. On the first
			// of a month a year-month header appears, with a leading zero dropped, so month "03"
			// prints as "3".
			String day = day_time.substring(8,10);
			if("01".equals(day)){
				String year = day_time.substring(0, 4);
				String month = day_time.substring(5, 7);
				if(month.startsWith("0")){
					month = month.substring(1);
				}
				viewHolder.monthtxt.setText(year + "年" + month + "月");
				viewHolder.monthtxt.setVisibility(View.VISIBLE);
			}else{
				viewHolder.monthtxt.setVisibility(View.GONE);
			}
			
			// With no listener registered, the day row gets no click handler and its tag is left
			// as it was.
			if(futureworklisener != null){
				viewHolder.day_lay.setOnClickListener(futureworklisener);
				viewHolder.day_lay.setTag(day_time);
			}
			
		}
		
		
	}
	
	/**
	 * Binds a row where the current user is the assignee: date header, divider, send status, group
	 * state, content, deadline label, image, and repeat and alarm icons.
	 */
	private void setData_Do(View view, int p, int type){
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		WorkList fo = findworkbyposition(p);
		if(fo == null){
			return;
		}
		
		//0123456789012345678
		//yyyy-MM-dd HH:mm:ss
		
		//显示datetxt(时间布局)
		boolean show = false;
		// A date header appears above the first row of each day. That is position 0, a row after a
		// day-string slot, or a row whose previous task has a different sort_time under equal_str
		// with length 10.
		if(p == 0){
			show = true;
		}else{
			WorkList lfo = findworkbyposition(p-1);
			
			if(lfo == null){
				show = true;
			}else if(! BaseUtil.equal_str(fo.sort_time, lfo.sort_time, 10)){
				show = true;
			}
		}
		
		if(show){
			String day_time = fo.sort_time;
			String day_date = null;
			// Today's header reads "今日" plus the weekday in green; other days show month and day
			// in grey.
			if(BaseUtil.equal_str(day_time, todaystr, 10)){
				day_date = "今日" + " " + BaseUtil.TransWeek(day_time.substring(0, 10));
				viewHolder.datetxt.setTextColor(0xFF1CB49D);
			}else {
				day_date = BaseUtil.TransMothAndDay(day_time);
				viewHolder.datetxt.setTextColor(0xFFA3A3A3);
			}
			
			viewHolder.datetxt.setText(day_date);
			viewHolder.datetxt.setVisibility(View.VISIBLE);
		}else{
			viewHolder.datetxt.setVisibility(View.GONE);
		}
		
		
		// The divider shows only when the next row is a task on the same day.
		WorkList nfo = findworkbyposition(p+1);
		if(nfo != null && BaseUtil.equal_str(fo.sort_time, nfo.sort_time, 10)){
			viewHolder.work_devide.setVisibility(View.VISIBLE);
		}else{
			viewHolder.work_devide.setVisibility(View.GONE);
		}
		
		// Assignee rows never show the ignore mark. It is reset here because the view may be
		// recycled from a Cc row.
		viewHolder.work_ignore.setVisibility(View.GONE);
		// A failed send shows a retry icon tagged with the task for item_resend_clicklistener.
		// Otherwise the tag is cleared, so a recycled icon cannot carry a stale task.
		if("fail".equals(fo.sendsuccess)){
			viewHolder.failimg.setVisibility(View.VISIBLE);
			viewHolder.failimg.setOnClickListener(item_resend_clicklistener);
			viewHolder.failimg.setTag(fo);
		} else {
			viewHolder.failimg.setVisibility(View.GONE);
			viewHolder.failimg.setTag(null);
		}

		String create_time = fo.create_time;
		//0123456789012345678
		//yyyy-MM-dd HH:mm:ss
		String time = create_time.substring(5, 11).replace('-', '.') + create_time.substring(11, 16);

		viewHolder.time.setText(time);

		int post_task_id = fo.multi_task_id;

		int index = -1;
		// Tasks with a positive id are grouped by multi_task_id, others by local_create_time. If
		// the map is null, index stays -1 and the row is treated as a single task.
		if(fo.id > 0){
			if(multi_works_map != null){
				index = multi_works_map.indexOfKey(post_task_id);
			}
		}else{
			if(multi_sending_works_map  != null){
				index = multi_sending_works_map.indexOfKey(fo.local_create_time);
			}
		}
		
		boolean ismulti = index>=0?true:false;
		boolean isdone = false;
		boolean isignored = false;
		if(ismulti){
			viewHolder.multiimg.setVisibility(View.VISIBLE);
			viewHolder.multi_acceptnum.setVisibility(View.GONE);
			
			ArrayList<WorkList> multi_works = null;
			if(fo.id > 0){
				multi_works = multi_works_map.get(post_task_id);
			}else{
				multi_works = multi_sending_works_map.get(fo.local_create_time);
			}

			int num = multi_works.size();
			int unreadnum = 0;
			int doneNum = 0;
			int ignorenum = 0;
			// Status "9" counts as done and "3" as ignored, while both "1" and "9" also add to
			// unreadnum. Example: statuses 9, 3 and 3 give doneNum 1 and ignorenum 2; their sum
			// equals 3 and not all are ignored, so the group shows as done.
			for(WorkList multi_work: multi_works){
				if(multi_work.task_status.equals("1")){
					unreadnum++;
				}else if(multi_work.task_status.equals("9")){
					unreadnum++;
					doneNum++;
				}else if(multi_work.task_status.equals("3")){
					ignorenum++;
				}
			}
			
			// A grouped task shows as done once every sub-task is status "9" or "3", but not all
			// "3". It shows as ignored only when all of them are "3".
			if(doneNum + ignorenum == num && ignorenum != num){
				isdone = true;
			}
			
			if(ignorenum == num){
				isignored = true;
			}

			// The whole group is stored on work_lay for itemclicklistener_multi.
			viewHolder.work_lay.setTag(R.id.TAG, multi_works);
		}else{
			viewHolder.multiimg.setVisibility(View.GONE);
			viewHolder.multi_acceptnum.setVisibility(View.GONE);
			String task_status = fo.task_status;
			if("9".equals(task_status)){
				isdone = true;
			}else if("3".equals(task_status)){
				isignored = true;
			}
		}

		/**
		 * 上部分的文字
		 */
		
		String content = fo.content;
		int j = content.indexOf("\n");
		int len = content.length();
		
		// Cuts to the first line only when the newline is neither the first nor the last
		// character. "a\nb" becomes "a", while "a\n" stays whole.
		if(j > 0 && j < len-1){
			content = content.substring(0, j);
		}
		
		viewHolder.workcontent.setText(content);
		viewHolder.doname.setVisibility(View.GONE);
		viewHolder.task_status2.setVisibility(View.GONE);
		// Paint flags persist on recycled views, so each branch sets strike-through explicitly.
		if(isdone){
			viewHolder.workcontent.setTextColor(0xFFB0B0B0);
			viewHolder.workcontent.getPaint().setStrikeThruText(true);
			viewHolder.workcontent.getPaint().setAntiAlias(true);

			if(viewHolder.secondcontent != null){
				viewHolder.secondcontent.getPaint().setStrikeThruText(true);
				viewHolder.secondcontent.getPaint().setAntiAlias(true);
			}
			viewHolder.icon_type.setImageResource(R.drawable.icon_task2);
		}else if(isignored){
			viewHolder.workcontent.setTextColor(0xFFB0B0B0);
			viewHolder.workcontent.getPaint().setStrikeThruText(false);
			if(viewHolder.secondcontent != null){
				viewHolder.secondcontent.getPaint().setStrikeThruText(false);
			}
			viewHolder.icon_type.setImageResource(R.drawable.icon_task2);
		}else{
			viewHolder.workcontent.getPaint().setStrikeThruText(false);
			viewHolder.workcontent.setTextColor(0xFF585858);
			if(viewHolder.secondcontent != null){
				viewHolder.secondcontent.getPaint().setStrikeThruText(false);
			}
			viewHolder.icon_type.setImageResource(R.drawable.icon_task);
		}
		
		String end_time = fo.end_time;
		if(isdone){
			viewHolder.wran_txt.setVisibility(View.GONE);
		}else if(isNull(end_time) || end_time.startsWith("0")){
			viewHolder.wran_txt.setVisibility(View.GONE);
		}else{
			// A deadline that nowtime equals or passes, by string comparison, reads "已逾期".
			// Otherwise the deadline is parsed and measured against the current clock.
			if(nowtime.compareTo(end_time) >= 0){
				viewHolder.wran_txt.setVisibility(View.VISIBLE);
				viewHolder.wran_txt.setText("已逾期");
				viewHolder.wran_txt.setBackgroundColor(0xFFFF6A6A);
			}else{
				if(dateFormat == null){
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
				try {
					long o = dateFormat.parse(end_time).getTime() - System.currentTimeMillis();
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, so anything due within a day reads
					// "将到期". An end_time that cannot be parsed hides the label.
					if(o < 24 * 60 * 60 * 1000){
						viewHolder.wran_txt.setVisibility(View.VISIBLE);
						viewHolder.wran_txt.setText("将到期");
						viewHolder.wran_txt.setBackgroundColor(0xFFFF973B);
					}else{
						viewHolder.wran_txt.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					viewHolder.wran_txt.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 中间图标
		 */
		boolean hasimg = false;
		// Only attachment type 1 with a URL shows an image here, though type 2 also affects the
		// row type chosen in getItemViewType.
		if(fo.attachment_type == 1){
			String attach_url = fo.attachment_url;
			if(! isNull(attach_url)){
				hasimg = true;
				loadimg(attach_url, viewHolder.workimg, options);
			}
		}
		
		if(hasimg){
			viewHolder.workimg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.workimg.setVisibility(View.GONE);
		}
		
		/**
		 * 下部分的文字
		 */
		if(viewHolder.secondcontent != null){
			if(! isNull(fo.second_line)){
				viewHolder.secondcontent.setText(fo.second_line);
			} else if (hasimg) {
				viewHolder.secondcontent.setText("[图片]");
			} else {
				viewHolder.secondcontent.setText("");
			}
		}
		
		viewHolder.msg_bg.setVisibility(View.GONE);
		viewHolder.unread_msg_number.setVisibility(View.GONE);
		String repeat_name = fo.repeat_name;
		// A missing repeat_name or "不重复" means no repeat icon.
		if(isNull(repeat_name) || "不重复".equals(repeat_name)){
			/**
			 * 不重复
			 */
			viewHolder.repeatimg.setVisibility(View.GONE);
		}else{
			
			String repeat_end_time = fo.repeat_end_time;
			if(isNull(nowtime)){
				nowtime = BaseUtil.getnowdaytimestr();
			}
			if(isNull(repeat_end_time) || repeat_end_time.startsWith("0")){
				viewHolder.repeatimg.setVisibility(View.VISIBLE);
				viewHolder.repeatimg.setImageResource(R.drawable.repeat_list_n);
			}else{
				// A repeating task whose repeat_end_time sorts before nowtime gets the expired
				// icon. Open-ended or still-running ones get the normal icon.
				if(nowtime.compareTo(repeat_end_time) > 0){
					//已过期
					viewHolder.repeatimg.setVisibility(View.VISIBLE);
					viewHolder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
				}else{
					//循环中
					viewHolder.repeatimg.setVisibility(View.VISIBLE);
					viewHolder.repeatimg.setImageResource(R.drawable.repeat_list_n);
				}
			}
		}
		
		String remind_time = fo.remind_time;
		if(isNull(remind_time) || remind_time.startsWith("0")){
			viewHolder.alarmimg.setVisibility(View.GONE);
		}else{
			boolean isguoqi = false;
			if(isNull(nowtime)){
				nowtime = BaseUtil.getnowdaytimestr();
			}
			// A past remind_time shows the expired alarm icon only when the preference
			// alarm_status_<id> holds 1. In every other case the normal alarm icon is shown.
			if(nowtime.compareTo(remind_time) > 0){
				String alarm_status_key = "alarm_status_" + fo.id;
				int alarm_status = PreferenceUtil.getInt2(mContext, alarm_status_key);
				if(alarm_status == 1){ // 已完成
					isguoqi = true;
				}
			}
			
			if(isguoqi){
				//过期
				viewHolder.alarmimg.setVisibility(View.VISIBLE);
				viewHolder.alarmimg.setImageResource(R.drawable.alarm_list_yu);
			}else{
				viewHolder.alarmimg.setVisibility(View.VISIBLE);
				viewHolder.alarmimg.setImageResource(R.drawable.alarm_list_n);
			}
		}
		
		/**
		 * 有未读消息的
		 */
		viewHolder.unread_msg_img.setVisibility(View.GONE);
		// Single rows set their tag here; grouped rows already carry the group list from above.
		if(ismulti){
			viewHolder.work_lay.setOnClickListener(itemclicklistener_multi);
		}else{
			viewHolder.work_lay.setOnClickListener(itemclicklistener);
			viewHolder.work_lay.setTag(R.id.TAG, fo);
		}
	}
	
	/**
	 * Binds a row where the current user is not the assignee, either because they posted the task
	 * or because they are another recipient.
	 */
	private void setData_Cc(View view, int p, int type){
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		WorkList fo = findworkbyposition(p);
		if(fo == null){
			return;
		}
		
		boolean show = false;
		
		if(p == 0){
			show = true;
		}else{
			WorkList lfo = findworkbyposition(p-1);
			
			if(lfo == null){
				show = true;
			}else if(! BaseUtil.equal_str(fo.sort_time, lfo.sort_time, 10)){
				show = true;
			}
		}
		
		if(show){
			String day_time = fo.sort_time;
			String day_date = null;
			if(BaseUtil.equal_str(day_time, todaystr, 10)){
				day_date = "今日" + " " + BaseUtil.TransWeek(day_time.substring(0, 10));
				viewHolder.datetxt.setTextColor(0xFF1CB49D);
			}else {
				day_date = BaseUtil.TransMothAndDay(day_time);
				viewHolder.datetxt.setTextColor(0xFFA3A3A3);
			}
			
			viewHolder.datetxt.setText(day_date);
			viewHolder.datetxt.setVisibility(View.VISIBLE);
		}else{
			viewHolder.datetxt.setVisibility(View.GONE);
		}
		
		
		WorkList nfo = findworkbyposition(p+1);
		if(nfo != null && BaseUtil.equal_str(fo.sort_time, nfo.sort_time, 10)){
			viewHolder.work_devide.setVisibility(View.VISIBLE);
		}else{
			viewHolder.work_devide.setVisibility(View.GONE);
		}
		
		if("fail".equals(fo.sendsuccess)){
			viewHolder.failimg.setVisibility(View.VISIBLE);
			viewHolder.failimg.setOnClickListener(item_resend_clicklistener);
			viewHolder.failimg.setTag(fo);
		} else {
			viewHolder.failimg.setVisibility(View.GONE);
			viewHolder.failimg.setTag(null);
		}
		boolean isdone = false;
		boolean isignored = false;
		boolean showignore_status = false; // 被标记为忽略时显示忽略图标
		
		boolean hasimg = false;
		if(fo.attachment_type == 1){
			String attach_url = fo.attachment_url;
			if(! isNull(attach_url)){
				hasimg = true;
			}
		}
		
		/**
		 * 上层
		 */
		String do_nickname = null, post_nickname = null;
		do_nickname = fo.do_nickname;
		post_nickname = fo.post_nickname;
		
		int post_task_id = fo.multi_task_id;

		int index = -1;
		if(fo.id > 0){
			if(multi_works_map != null){
				index = multi_works_map.indexOfKey(post_task_id);
			}
		}else{
			if(multi_sending_works_map  != null){
				index = multi_sending_works_map.indexOfKey(fo.local_create_time);
			}
		}
		
		boolean ismulti = index>=0?true:false;
		if(ismulti){
			viewHolder.multiimg.setVisibility(View.VISIBLE);
			viewHolder.multi_acceptnum.setVisibility(View.GONE);

			ArrayList<WorkList> multi_works = null;
			if(fo.id > 0){
				multi_works = multi_works_map.get(post_task_id);
			}else{
				multi_works = multi_sending_works_map.get(fo.local_create_time);
			}
			
			
			int num = multi_works.size();
			int onlynum = 0;
			int disnewnum = 0;
			int ignorenum = 0;
			for(WorkList multi_work: multi_works){
				if(multi_work.task_status.equals("1")){
					onlynum++;
				}else if(multi_work.task_status.equals("9")){
					onlynum++;
					disnewnum++;
				}else if(multi_work.task_status.equals("3")){
					ignorenum++;
				}
			}

			// Stricter than setData_Do: done needs every sub-task at "9", and ignored needs every
			// one at "3". For statuses 9, 3 and 3 neither holds, so the row renders as open.
			if(ignorenum == num){
				isignored = true;
			}
			
			if(disnewnum == num){
				isdone = true; // 分配人都点击完成了，抄送人也可以显示已完成
			}
			
			viewHolder.work_lay.setTag(R.id.TAG, multi_works);
		}else{
			viewHolder.multiimg.setVisibility(View.GONE);
			viewHolder.multi_acceptnum.setVisibility(View.GONE);
			String task_status = fo.task_status;
			if("9".equals(task_status)){
				isdone = true;
			}
			
			if("3".equals(task_status)){
				isignored = true;
			}
		}
		
		String post_uid = fo.post_uid;
		boolean isme = post_uid.equals(myuid);
		if(isme){
			if(ismulti){
				ArrayList<WorkList> multi_works = null;
				if(fo.id > 0){
					multi_works = multi_works_map.get(post_task_id);
				}else{
					multi_works = multi_sending_works_map.get(fo.local_create_time);
				}
				
				// A group shows its first sub-task's do_nickname followed by "等", which relies on
				// the group list not being empty.
				do_nickname = multi_works.get(0).do_nickname + "等";
				viewHolder.workcontent.setText("安排给" + do_nickname);
				viewHolder.work_lay.setTag(R.id.TAG, multi_works);
			}else{
				// A NoteName whose uid matches do_uid replaces the nickname; the first match wins.
				if(note_names != null && note_names.size() > 0){
					for(NoteName notename: note_names){
						if(notename.getuid().equals(fo.do_uid)){
							do_nickname = notename.getnote_name();
							break;
						}
					}
				}
				viewHolder.workcontent.setText("安排给" + do_nickname);
			}

			if(viewHolder.secondcontent != null){
				String content = fo.content;
				int j = content.indexOf("\n");
				int len = content.length();
				
				if(j > 0 && j < len-1){
					content = content.substring(0, j);
				}
				viewHolder.secondcontent.setText(content);
			}
			viewHolder.doname.setVisibility(View.GONE);
		}else{
			//标题（上部分文字） 
			String content = fo.content;
			int j = content.indexOf("\n");
			int len = content.length();
			
			if(j > 0 && j < len-1){
				content = content.substring(0, j);
			}
			viewHolder.workcontent.setText(content);
			
			if(viewHolder.secondcontent != null){
				if(! isNull(fo.second_line)){
					viewHolder.secondcontent.setText(fo.second_line);
				}else if(hasimg){
					viewHolder.secondcontent.setText("[图片]");
				}else{
					viewHolder.secondcontent.setText("");
				}
			}
			
			// Same note-name override, matched on post_uid, for the poster name shown in doname.
			if(note_names != null && note_names.size() > 0){
				for(NoteName notename: note_names){
					if(notename.getuid().equals(fo.post_uid)){
						post_nickname = notename.getnote_name();
						break;
					}
				}
			}
			viewHolder.doname.setText(post_nickname);
			viewHolder.doname.setVisibility(View.VISIBLE);
			
			// is_ignore "1" makes the row show the ignore mark later, replacing the status label
			// and the image.
			if("1".equals(fo.is_ignore)){
				showignore_status = true;
			}
		}
		
		String task_status = fo.task_status;
		
		//字体颜色以及删除线
		if(isdone){
			viewHolder.workcontent.setTextColor(0xFFB0B0B0);
			viewHolder.workcontent.getPaint().setStrikeThruText(true);
			viewHolder.workcontent.getPaint().setAntiAlias(true);

			if(viewHolder.secondcontent != null){
				viewHolder.secondcontent.getPaint().setStrikeThruText(true);
				viewHolder.secondcontent.getPaint().setAntiAlias(true);
			}
			viewHolder.icon_type.setImageResource(R.drawable.icon_task2);
		}else if(isignored){
			viewHolder.workcontent.getPaint().setStrikeThruText(false);

			viewHolder.workcontent.setTextColor(0xFFB0B0B0);

			if(viewHolder.secondcontent != null){
				viewHolder.secondcontent.getPaint().setStrikeThruText(false);
			}
			viewHolder.icon_type.setImageResource(R.drawable.icon_task2);
		}else{
			viewHolder.workcontent.getPaint().setStrikeThruText(false);
			viewHolder.workcontent.setTextColor(0xFF585858);
			if(viewHolder.secondcontent != null){
				viewHolder.secondcontent.getPaint().setStrikeThruText(false);
			}
			viewHolder.icon_type.setImageResource(R.drawable.icon_task);
		}
		
		String end_time = fo.end_time;
		if(isdone){
			viewHolder.wran_txt.setVisibility(View.GONE);
		}else if(isNull(end_time) || end_time.startsWith("0")){
			viewHolder.wran_txt.setVisibility(View.GONE);
		}else{
			if(nowtime.compareTo(end_time) >= 0){
				viewHolder.wran_txt.setVisibility(View.VISIBLE);
				viewHolder.wran_txt.setText("已逾期");
				viewHolder.wran_txt.setBackgroundColor(0xFFFF6A6A);
			}else{
				if(dateFormat == null){
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
				try {
					long o = dateFormat.parse(end_time).getTime() - System.currentTimeMillis();
					if(o < 24 * 60 * 60 * 1000){
						viewHolder.wran_txt.setVisibility(View.VISIBLE);
						viewHolder.wran_txt.setText("将到期");
						viewHolder.wran_txt.setBackgroundColor(0xFFFF973B);
					}else{
						viewHolder.wran_txt.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					viewHolder.wran_txt.setVisibility(View.GONE);
				}
			}
		}
		
		//alarmimg repeatimg img
		viewHolder.alarmimg.setVisibility(View.GONE);
		viewHolder.repeatimg.setVisibility(View.GONE);
		
		// Group rows get no status text. Single rows map "9", "3" and "2" to ended, ignored and
		// awaiting acceptance, and any other status hides the label.
		if(ismulti){
			viewHolder.task_status2.setVisibility(View.GONE);
		}else{
			if("9".equals(task_status)){
				viewHolder.task_status2.setTextColor(0xFFBBBBBB);
				viewHolder.task_status2.setText("已结束");
				viewHolder.task_status2.setVisibility(View.VISIBLE);
			}else if("3".equals(task_status)){
				viewHolder.task_status2.setTextColor(0xFFBBBBBB);
				viewHolder.task_status2.setText("已忽略");
				viewHolder.task_status2.setVisibility(View.VISIBLE);
			}else if ("2".equals(task_status)) {
				viewHolder.task_status2.setTextColor(0xFFFF6B6B);
				viewHolder.task_status2.setText("待接受");
				viewHolder.task_status2.setVisibility(View.VISIBLE);
			}else{
				viewHolder.task_status2.setVisibility(View.GONE);
			}
		}
		
		// The ignore mark replaces both the status label and the image; clearing hasimg stops the
		// image from loading below.
		if(showignore_status){
			viewHolder.work_ignore.setVisibility(View.VISIBLE);
			viewHolder.task_status2.setVisibility(View.GONE);
			hasimg = false;
		}else{
			viewHolder.work_ignore.setVisibility(View.GONE);
		}
		
		/*********************
		 * 中部
		 *********************/
		if(hasimg){
			loadimg(fo.attachment_url, viewHolder.workimg, options);
			viewHolder.workimg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.workimg.setVisibility(View.GONE);
		}
		
		String create_time = fo.create_time;
		//0123456789012345678
		//yyyy-MM-dd HH:mm:ss
		String createtime = create_time.substring(5, 11).replace('-', '.') + create_time.substring(11, 16);

		viewHolder.time.setText(createtime);
		
		
		String category = fo.category;
		if("7".equals(category)){
			viewHolder.unread_msg_img.setVisibility(View.GONE);
			viewHolder.msg_bg.setVisibility(View.GONE);
			viewHolder.unread_msg_number.setVisibility(View.GONE);
		}else{
			viewHolder.msg_bg.setVisibility(View.GONE);
			viewHolder.unread_msg_number.setVisibility(View.GONE);
			viewHolder.unread_msg_img.setVisibility(View.GONE);
		}
		
		if(ismulti){
			viewHolder.work_lay.setOnClickListener(itemclicklistener_multi);
		}else{
			viewHolder.work_lay.setOnClickListener(itemclicklistener);
			viewHolder.work_lay.setTag(R.id.TAG, fo);
		}
	}
	
	
	/**
	 * Returns 2 when work_time sorts before todaystr, 1 when the two match under equal_str with
	 * length 10, and 0 otherwise. The ordering test runs first, so 1 is reached only when
	 * work_time is not ordered before todaystr.
	 */
	private int getcolor(String work_time){
		int color = 0;
		if(todaystr.compareTo(work_time) > 0){
			color = 2;
		}else if(BaseUtil.equal_str(todaystr, work_time, 10)){
			color = 1;
		}
		return color;
	}
	
	/**
	 * Inflates the layout for the given type and stores its holder as the view's tag, which the
	 * setData methods read back. Any other type returns null.
	 */
	private View get(int type){
		View view = null;
		ViewHolder_Future viewHolder = null;
		switch (type) {
		case VIEWTYPE_WORK_FUTURE:{
			viewHolder = new ViewHolder_Future();
			view = LayoutInflater.from(mContext).inflate(R.layout.daywork_future_store, null);
			findView_Future(viewHolder, view);
			view.setTag(viewHolder);
		}
			break;
		case VIEWTYPE_WORK_TWO:{
			ViewHolder viewHolder12 = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.daywork_twoline_store, null);
			findView(viewHolder12, view);
			view.setTag(viewHolder12);
		}
			break;
		case VIEWTYPE_WORK_THREE:{
			ViewHolder viewHolder13 = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.daywork_threeline_store, null);
			findView(viewHolder13, view);
			view.setTag(viewHolder13);
		}
			break;
		default:
			break;
		}
		
		return view;
	}
	
	
	/**
	 * The two-line and three-line layouts share this lookup. An id missing from a layout leaves
	 * its field null, which is why every use of secondcontent is guarded.
	 */
	private void findView(ViewHolder viewHolder1, View view){
		viewHolder1.icon_type = (ImageView) view.findViewById(R.id.icon_type);
		viewHolder1.msg_bg = view.findViewById(R.id.msg_bg);
		viewHolder1.unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
		viewHolder1.unread_msg_img = (ImageView) view.findViewById(R.id.unread_msg_img);
		viewHolder1.wran_txt = (TextView) view.findViewById(R.id.wran_txt);
		viewHolder1.workimg = (ImageView) view.findViewById(R.id.workimg);
		viewHolder1.work_ignore = (ImageView) view.findViewById(R.id.work_ignore);
		viewHolder1.workcontent = (TextView) view.findViewById(R.id.workcontent);
		viewHolder1.secondcontent = (TextView) view.findViewById(R.id.secondcontent);
		viewHolder1.time = (TextView) view.findViewById(R.id.time);
		viewHolder1.alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
		viewHolder1.repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
		viewHolder1.doname = (TextView) view.findViewById(R.id.doname);
		viewHolder1.multiimg = (ImageView) view.findViewById(R.id.multiimg);
		viewHolder1.multi_acceptnum = (TextView) view.findViewById(R.id.multi_acceptnum);
		viewHolder1.failimg = (ImageView) view.findViewById(R.id.failimg);
		viewHolder1.task_status2 = (TextView) view.findViewById(R.id.task_status2);
		viewHolder1.datetxt = (TextView) view.findViewById(R.id.datetxt);
		viewHolder1.work_devide = (ImageView) view.findViewById(R.id.work_devide);
		viewHolder1.work_lay = view.findViewById(R.id.work_lay);
	}
	
	private void findView_Future(ViewHolder_Future viewHolder0, View view){
		viewHolder0.monthtxt = (TextView) view.findViewById(R.id.monthtxt);
		viewHolder0.daytxt = (TextView) view.findViewById(R.id.daytxt);

		viewHolder0.day_lay =  view.findViewById(R.id.day_lay);
	}
	
	public static class ViewHolder{
		ImageView icon_type;
		View msg_bg; // 带小红点的背景
		TextView unread_msg_number; // 有几条消息
		ImageView unread_msg_img; // 红圈提示有未读消息
		TextView wran_txt;
		ImageView workimg; // 中间图片
		ImageView work_ignore; // 已忽略
		
		TextView workcontent; // 第一行文字
		TextView secondcontent;
		
		TextView time;
		ImageView alarmimg, repeatimg;
		TextView doname;
		
		ImageView multiimg;
		TextView multi_acceptnum; // 集合任务点了完成的人数
		
		ImageView failimg;
		
		TextView task_status2;
		
		TextView datetxt;

		
		ImageView work_devide; //日期一样的话横线分割
		
		/**
		 * Tagged under R.id.TAG with a WorkList for single rows or an ArrayList of WorkList for
		 * groups, matching the listener attached to it.
		 */
		public View work_lay;
	}

	private static class ViewHolder_Future{
		TextView monthtxt; //月
		TextView daytxt; //日
		
		View day_lay;
	}
	
	private OnClickListener itemclicklistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the WorkList set by the binder. Its id and local_create_time go to
			// TaskInfoActivity as extras.
			final WorkList fo = (WorkList)v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, TaskInfoActivity.class);
			intent.putExtra("work_id", fo.id);
			intent.putExtra("work_creattime", fo.local_create_time);
			mContext.startActivity(intent);
		}
	};

	private OnClickListener item_resend_clicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the plain view tag that the binder set on the retry icon, not the R.id.TAG
			// slot.
			WorkList fo = (WorkList)v.getTag();
			//找出正在发送的param
			
			NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(fo.local_create_time)).findFirst(NewWorkParam.class);
			if(param != null){
				// Saves the parameter with stopped set to 0 before asking DingBackgroundNetter to
				// add a request, then marks the task as sending and hides the icon.
				param.setStopped(0);
				param.save();
				
				DingBackgroundNetter.getInstance().addNetRequest();
				
				fo.sendsuccess = "sending"; // 在此更改为正在重发
				v.setVisibility(View.GONE);
			}
		}
	};
	
	private OnClickListener itemclicklistener_multi = new OnClickListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The group list comes from the work_lay tag and is passed whole as the "worklist"
			// extra.
			ArrayList<WorkList> multi_works = (ArrayList<WorkList>) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, MultiworkListActivity.class);
			intent.putExtra("worklist", multi_works);
			mContext.startActivity(intent);
		}
	};
	
	private void loadimg(String u, ImageView view,
			com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		if (!isNull(u)) {
			if (!isUploadedOssFile(u) && !u.startsWith("file")
					&& !u.startsWith("http:")) {
				u = "file://" + u;
			}
		}

		ImageLoader.getInstance().displayImage(u, view, options, null);

	}
	
	protected boolean isUploadedOssFile(String path){
		return path.length() >= 5 && !path.startsWith("/") && !(path.startsWith("file:")) && !(path.startsWith("http:"));
	}
}
