/*
 * Backs a task list view: setListData flattens incoming tasks into one row per single task or per
 * multi-person group, and getView binds each row from that row list plus the group map. Tasks with
 * multi_do_user_num above 1 are grouped by multi_task_id into multi_works_map. Groups that end up
 * with one member are dropped from the map, and each remaining group shows only its first member
 * as the row. getItemViewType picks a two-line or three-line layout, and setData_Task fills it,
 * folding member statuses for group rows and attaching click handlers that read back the view tag.
 * setListData must run before binding so that workinfos and multi_works_map agree, and it also
 * refreshes the date strings used for the time text.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class AllWorkListAdapter extends XtomAdapter {

	/**
	 * Rows in display order, one per single task or per group representative; getView positions
	 * index straight into it because First_item_index stays 0.
	 */
	private List<WorkList> workinfos = null;

	private SimpleDateFormat dateFormat;

	private DisplayImageOptions options;
	
	/**
	 * Compared as a plain string against end_time to flag in-progress tasks as overdue, so both
	 * must share a format that sorts chronologically.
	 */
	private String nowtime;
	/**
	 * todaystr and yestodaystr are handed to BaseUtil.TransTime when formatting each row's
	 * start_time.
	 */
	private String todaystr;
	private String yestodaystr;

	private View.OnLongClickListener longlistener;
	/**
	 * Returned by getItemViewType; Android requires view types to stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int VIEWTYPE_DO_WORK_TWO = 0;
	private static final int VIEWTYPE_DO_WORK_THREE = 1;

	private int First_item_index = 0;
	
	/**
	 * Compared with post_uid and do_uid to class the user as poster, doer or onlooker of each
	 * task.
	 */
	private String myuid;
	/**
	 * Optional remark names matched by uid; while null or empty, nicknames are shown.
	 */
	private ArrayList<NoteName> note_names; 
	
	/**
	 * Keyed by multi_task_id; after setListData each entry holds two or more tasks, and a key
	 * being present is what marks a row as a group row.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map = null;
	
	/**
	 * workinfos is created before setListData because setListData clears it; images are cached on
	 * disk only and drawn with RoundCenterDisplayer(10).
	 */
	public AllWorkListAdapter(Context c, List<WorkList> data, View.OnLongClickListener longlistener, String uid) {
		super(c);
		this.longlistener = longlistener;
		myuid = uid;
		workinfos = new ArrayList<WorkList>();
		setListData(data);
		First_item_index = 0;
		nowtime = BaseUtil.getnowdaytimestr();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisk(true)
		.displayer(new RoundCenterDisplayer(10)).build();
	}

	/**
	 * Takes effect on the next bind; nothing here refreshes rows already shown.
	 */
	public void setnote_names(ArrayList<NoteName> nns){
		note_names = nns;
	}
	
	/**
	 * Example: A(multi_do_user_num 2, mtid 5), B(num 1, mtid 5), C(num 1, mtid 0) in that order
	 * give group 5 = [A, B] and single row C; if B came before A it would be listed alone, so
	 * grouping depends on input order.
	 */
	public void setListData(List<WorkList> data) {
		int worknum = 0;
		// Null data is treated as an empty list, which leaves both the rows and the map empty.
		if (data != null)
			worknum = data.size();
		workinfos.clear();
		// The map is reused across calls, so stale groups from the previous data are cleared
		// first.
		if(multi_works_map != null){
			multi_works_map.clear();
		}else{
			multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
		}
		if(worknum > 0){
			WorkList work;
			for(int i = 0; i < worknum; i++){
				work = data.get(i);
				if(work.multi_do_user_num > 1){
					//如果是 一对多的多人任务
					ArrayList<WorkList> lists = multi_works_map.get(work.multi_task_id);
					if(lists == null){
						lists = new ArrayList<WorkList>();
						lists.add(work);
						multi_works_map.put(work.multi_task_id, lists);
					}else{
						lists.add(work);
					}
					continue;
				}
				
				//单人  任务 或   反向的 多对一的多人任务
				if(work.multi_task_id == 0){// 不是多人任务
					int nkey = work.id;
				}
				if(multi_works_map == null){
					workinfos.add(work);
					continue;
				}
				// A task with one doer joins an existing group only when a grouped task with the
				// same multi_task_id appeared earlier in data.
				ArrayList<WorkList> lists = multi_works_map.get(work.multi_task_id);
				if(lists == null){
					workinfos.add(work);
				}else{
					lists.add(work);
				}
			}
		}
		// Each group contributes its first member as the visible row, and the group gets a row
		// even when it has a single member.
		int map_len = multi_works_map.size();
		ArrayList<Integer> need_remove = new ArrayList<Integer>();
		if(map_len > 0){
			for(int i = 0; i < map_len; i++){
				ArrayList<WorkList> lsts = multi_works_map.valueAt(i);
				if(lsts.size() >= 1){
					workinfos.add(lsts.get(0));
				}
				// Single-member groups are listed as ordinary tasks; their indices are collected
				// here and removed afterwards so this loop's indices stay valid.
				if(lsts.size() == 1){//只有一条的不按多人任务处理
					need_remove.add(i);
				}
			}
		}
		if(need_remove.size() > 0){
			// Removing from the highest index down keeps the collected indices pointing at the
			// right entries even if the array compacts.
			for(int i = need_remove.size() - 1; i >= 0; i--){
				int nkey = need_remove.get(i);
				multi_works_map.removeAt(nkey);
			}
		}
		// Sorting runs after group representatives are appended, so groups are interleaved with
		// single tasks by create_time.
		Collections.sort(workinfos, comparator);
		// Recomputed on every data load so the today and yesterday labels and the overdue check
		// follow the current date.
		nowtime = BaseUtil.getnowdaytimestr();
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed first because a recycled convertView comes from the same type and
		// already carries a matching ViewHolder.
		int type = getItemViewType(position);
		if (convertView == null)
			convertView = get(type);
		setData_Task(convertView, position, type);
		return convertView;
	}

	/**
	 * Both layouts are read into the same ViewHolder, so both must use the ids looked up in
	 * findView.
	 */
	private View get(int type) {
		View view_task = null;
		ViewHolder holder = null;
		LayoutInflater lay = LayoutInflater.from(mContext);
		switch (type) {
			case VIEWTYPE_DO_WORK_TWO:
				holder = new ViewHolder();
				view_task = lay.inflate(
						R.layout.daywork_twoline_constraint, null);
				findView(holder, view_task);
				view_task.setTag(holder);
				break;
			case VIEWTYPE_DO_WORK_THREE:
				holder = new ViewHolder();
				view_task = lay
						.inflate(R.layout.daywork_threeline_constraint, null);
				findView(holder, view_task);
				view_task.setTag(holder);
				break;
		}
		return view_task;
	}

	/**
	 * Any id missing from the inflated layout leaves its field null; the binder checks
	 * secondcontent, and workimg in one branch, before use.
	 */
	private void findView(ViewHolder holder, View view) {
		holder.icon_type = (ImageView) view.findViewById(R.id.icon_type);
		holder.msg_bg = (View)view.findViewById(R.id.msg_bg);
		holder.unread_msg_number = (TextView)view.findViewById(R.id.unread_msg_number);
		holder.wran_txt = (TextView)view.findViewById(R.id.wran_txt);
		holder.workimg = (ImageView) view.findViewById(R.id.workimg);
		holder.work_ignore = (ImageView)view.findViewById(R.id.work_ignore);
		holder.workcontent = (TextView) view.findViewById(R.id.workcontent);
		holder.secondcontent = (TextView)view.findViewById(R.id.secondcontent);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
		holder.repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
		holder.doname = (TextView) view.findViewById(R.id.doname);
		holder.multiimg = (ImageView)view.findViewById(R.id.multiimg);
		holder.task_status2 = (TextView)view.findViewById(R.id.task_status2);

		holder.bottomview = (View)view.findViewById(R.id.bottomview);
		holder.topline = (View)view.findViewById(R.id.topline);
		holder.moreguantxt = (TextView)view.findViewById(R.id.moreguantxt);
		holder.work_lay = (View)view.findViewById(R.id.work_lay);
	}
	
	/**
	 *	获取元素view_type 
	 */
	@Override
	public int getItemViewType(int position) {
		// Needs non-null post_uid and myuid. Example: the user posted a non-group task to someone
		// else, so it goes three-line; had they posted it to themselves, only a voice attachment,
		// a second_line or an image URL would make it three-line.
		int nnm = position - First_item_index;
		WorkList tmp = workinfos.get(nnm);
		boolean p4 = false;//是否为多人任务
		String post_uid = tmp.post_uid;
		String do_uid = tmp.do_uid;
		boolean ispost = post_uid.equals(myuid);
		boolean isdo = myuid.equals(do_uid);
		if(ispost){
			int mtid = tmp.multi_task_id;
			boolean ismult = false;
			if(multi_works_map != null)
				ismult = multi_works_map.indexOfKey(mtid) >= 0;
			if(ismult){
				//多人任务
				p4 = true;
			}else{
				if(isdo){
					//是一对一的myuid发出的,但是却自己是接收者
					p4 = false;
				}else{
					p4 = true;
				}
			}
		}
		
		if(p4){
			return VIEWTYPE_DO_WORK_THREE;
		}
		if(tmp.attachment_type == 2)// 有语音附件
			return VIEWTYPE_DO_WORK_THREE;
		if(!isNull(tmp.second_line))// 有第二行
			return VIEWTYPE_DO_WORK_THREE;
		if(tmp.attachment_type == 1 && !isNull(tmp.attachment_url))	//有附件图片
			return VIEWTYPE_DO_WORK_THREE;
		return VIEWTYPE_DO_WORK_TWO;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two view type constants above.
		return 2;
	}
	
	/**
	 * 给定任务要显示的元素
	 */
	private void setData_Task(View view, int position, int viewtype) {
		ViewHolder holder = (ViewHolder) view.getTag();

		int nnm = position - First_item_index;
		WorkList taskinfo = null;
		boolean isfirsttip = false;
		// Only the first row shows topline.
		if (nnm == 0) {
			isfirsttip = true;
		}
		taskinfo = workinfos.get(nnm);
		if(taskinfo == null)
			return;
		
		// p1 means an image attachment with a URL, and p2 means a voice attachment; both can be
		// cleared later for onlookers who ignored the task.
		boolean p1 = taskinfo.attachment_type == 1 && !isNull(taskinfo.attachment_url);
		boolean p2 = taskinfo.attachment_type == 2;
		String post_uid = taskinfo.post_uid;
		String do_uid = taskinfo.do_uid;
		boolean ispost = post_uid.equals(myuid);
		boolean isdo = myuid.equals(do_uid);
		int mtid = taskinfo.multi_task_id;
		boolean ismult = false;
		boolean p4 = false;//是否为多人任务
		if(multi_works_map != null){
			int nkey = multi_works_map.indexOfKey(mtid);
			if(nkey >= 0){
				ismult = true;
			}
		}
		if(ismult)
			p4 = true;
		boolean isfinish = false;
		boolean isignore = false;
		if(p4){
			holder.multiimg.setVisibility(View.VISIBLE);
			boolean multi_isfinish = true;
			boolean multi_isignore = true;
			ArrayList<WorkList> tasks_tmp = multi_works_map.get(mtid);
			int len = tasks_tmp.size();
			int finishc = 0;
			int ignorec = 0;
			// A group counts as finished only if every member is "9" and as ignored only if every
			// member is "3". Example: statuses 9, 9, 3 give finishc 2 and ignorec 1 out of 3, so
			// the row shows as active.
			for(WorkList tmp : tasks_tmp){
				if(tmp.task_status.equals("1")){
					
				}else if(tmp.task_status.equals("9")){
					finishc++;
				}else if(tmp.task_status.equals("3")){
					ignorec++;
				}
			}
			if(ignorec == len)
				multi_isignore = true;
			else
				multi_isignore = false;
			if(finishc == len)
				multi_isfinish = true;
			else
				multi_isfinish = false;
			isignore = multi_isignore;
			isfinish = multi_isfinish;
			holder.work_lay.setTag(R.id.TAG, tasks_tmp);
		}else{
			holder.multiimg.setVisibility(View.GONE);
			isfinish = "9".equals(taskinfo.task_status);
			isignore = "3".equals(taskinfo.task_status);
		}
		
		/**
		 * taskstatus 
		 */
		if(p4){//多人任务
			holder.task_status2.setVisibility(View.GONE);
		}else{//一对一的
			// Onlookers get no status label; group rows were hidden just above.
			if(!ispost && !isdo){
				holder.task_status2.setVisibility(View.GONE);
			}else{
				String status = taskinfo.task_status;
				if ("9".equals(status)) {
					// A completion is labelled late when finish_time sorts after end_time; an
					// empty end_time or one starting with "0" counts as no deadline.
					boolean isyuqi = !isNull(taskinfo.end_time) && !taskinfo.end_time.startsWith("0") && taskinfo.finish_time.compareTo(taskinfo.end_time) > 0;
					if(isyuqi){
						holder.task_status2.setTextColor(0xffff6b6b);
						holder.task_status2.setText("逾期完成");
					}else{
						holder.task_status2.setTextColor(0xffc3c3c3);
						holder.task_status2.setText("已完成");
					}
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if("8".equals(status)){
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("等待验收");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if("3".equals(status)){
					holder.task_status2.setTextColor(0xffbbbbbb);
					holder.task_status2.setText("已忽略");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if("2".equals(status)){
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("待接受");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else{
					holder.task_status2.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 第一行显示的内容
		 */
		String pa_li = "安排给";
		// True when the user posted the task and it is either a group or assigned to someone else;
		// such rows lead with the assignee name.
		boolean ispost_isdo = false;
		if(ispost){
			if(!ismult && isdo){
				
			}else{
				ispost_isdo = true;
			}
		}
		if(ispost_isdo){
			String content = "";
			if(p4){
				// Group rows name the first member's doer followed by a suffix rather than listing
				// all doers.
				String daoming = multi_works_map.get(mtid).get(0).do_nickname;
				content += daoming + "等";
			}else{
				String doname = taskinfo.do_nickname;
				// A matching remark name replaces the doer's nickname.
				if(note_names != null && note_names.size() > 0){
					for(NoteName tmp : note_names){
						String tmpuid = tmp.getuid();
						if(tmpuid.equals(taskinfo.do_uid)){
							doname = tmp.getnote_name();
							break;
						}
					}
				}
				content += doname;
			}
			content = pa_li + content;
			holder.workcontent.setText(content);
			if(holder.secondcontent != null){
				String txtcontent  = taskinfo.content;
				holder.secondcontent.setText(txtcontent);
			}
		}else{//需要显示的内容总是显示第一行以前的内容
			String content = taskinfo.content;
			// Only text before the first newline is kept, and only when that newline is neither
			// the first nor the last character. Example: "Buy\nmilk" becomes "Buy", while "\nmilk"
			// and "Buy\n" stay whole.
			int p1pos = content.indexOf("\n");
			int len = content.length();
			boolean p10 = p1pos > 0 && p1pos < len - 1;//回车不在最后一个
			if(p10)
				content = content.substring(0, p1pos);
			holder.workcontent.setText(content);
			if(holder.secondcontent != null){
				if(!isNull(taskinfo.second_line)){
					holder.secondcontent.setText(taskinfo.second_line);
				}else{
					// Without a second_line, a placeholder marks an image or voice attachment;
					// otherwise the text is cleared so a recycled row shows nothing stale.
					if(p1){
						holder.secondcontent.setText("[图片]");
					}else if(p2){
						holder.secondcontent.setText("[声音]");
					}else{
						holder.secondcontent.setText("");
					}
				}
			}
		}
		
		/**
		 * 左边第二行显示的内容
		 * 既不是发布者也不是执行者时显示发布者的nickname
		 */
		if(ispost_isdo){
			holder.doname.setVisibility(View.GONE);
		}else{
			// Only onlookers see the poster's name, using a remark name when one matches post_uid.
			if(ispost || isdo){
				holder.doname.setVisibility(View.GONE);
			}else{
				String nickname = taskinfo.post_nickname;
				String post_uid_2 = taskinfo.post_uid;
				//如果有备注名称,显示备注名称
				if(note_names != null && note_names.size() > 0){
					for(NoteName tmp : note_names){
						String tmpuid = tmp.getuid();
						if(tmpuid.equals(post_uid_2)){
							nickname = tmp.getnote_name();
							break;
						}
					}
				}
				holder.doname.setText(nickname);
				holder.doname.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 任务颜色
		 */
		if (isfinish) {
			holder.workcontent.setTextColor(0xff999999);
			if(holder.secondcontent != null){
				holder.secondcontent.setTextColor(0xffc3c3c3);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}else if(isignore){
			holder.workcontent.setTextColor(0xff999999);
			if(holder.secondcontent != null){
				holder.secondcontent.setTextColor(0xffc3c3c3);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}else{
			holder.workcontent.setTextColor(0xff222222);
			if(holder.secondcontent != null){
				holder.secondcontent.setTextColor(0xff222222);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}
		
		String jiezhishijian = taskinfo.end_time;
		/**
		 * 未完成且有截止时间时显示任务状态
		 */
		if(isfinish){
			holder.wran_txt.setVisibility(View.GONE);
		}else{
			if(isNull(jiezhishijian) || jiezhishijian.startsWith("0")){//wran_txt
				holder.wran_txt.setVisibility(View.GONE);
			}else if(p4 || (!ispost && !isdo)){
				// 多人任务或旁观者的状态保持上面的隐藏设置
			}else{
				if(isNull(nowtime))
					nowtime = BaseUtil.getnowdaytimestr();
				String status = taskinfo.task_status;
				if ("9".equals(status)) {
					boolean isyuqi = taskinfo.finish_time.compareTo(taskinfo.end_time) > 0;
					if(isyuqi){
						holder.task_status2.setTextColor(0xffff6b6b);
						holder.task_status2.setText("逾期完成");
					}else{
						holder.task_status2.setTextColor(0xffc3c3c3);
						holder.task_status2.setText("已完成");
					}
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if("8".equals(status)){
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("等待验收");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if("7".equals(status)){
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("等待审核");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if("3".equals(status)){
					holder.task_status2.setTextColor(0xffbbbbbb);
					holder.task_status2.setText("已忽略");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if("2".equals(status)){
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("待接受");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else if(!isNull(jiezhishijian) && !jiezhishijian.startsWith("0") && nowtime.compareTo(jiezhishijian) >= 0){
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("逾期中");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else{
					holder.task_status2.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * 是否已忽略
		 * 既不是发布者也不是执行者时显示
		 */
		boolean isignore2 = false;
		// For onlookers who ignored the task, the attachment thumbnail is suppressed and the
		// ignore marker is shown instead.
		if(!ispost && !isdo && "1".equals(taskinfo.is_ignore)){
			p1 = false;
			p2 = false;
			isignore2 = true;
		}
		
		/**
		 * 图片和声音
		 */
		if (p1) {
			// ImageLoader loads asynchronously into workimg, so the voice branch cancels any
			// pending load before setting its icon, or a recycled row's image could land on top of
			// it.
			ImageLoader.getInstance().displayImage(
					taskinfo.attachment_url,
					holder.workimg, options, null);
			holder.workimg.setVisibility(View.VISIBLE);
		} else if(p2){
			ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
			holder.workimg.setImageResource(R.drawable.voice_list_img);
			holder.workimg.setVisibility(View.VISIBLE);
		}else{
			if (holder.workimg != null) {
				holder.workimg.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 忽略图片显示
		 */
		if(isignore2){
			holder.work_ignore.setVisibility(View.VISIBLE);
		}else{
			holder.work_ignore.setVisibility(View.GONE);
		}
		
		// The time column shows start_time, formatted against the date strings refreshed in
		// setListData.
		String content_show = BaseUtil.TransTime(taskinfo.start_time, todaystr, yestodaystr);
		holder.time.setText(content_show);
		
		// These four indicators are always hidden by this adapter, including on recycled views.
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		
		if (isfirsttip) {
			holder.topline.setVisibility(View.VISIBLE);
		} else {
			holder.topline.setVisibility(View.GONE);
		}

		// The bottom spacer appears only on the last row.
		if (position == getCount() - 1) {
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.bottomview.setVisibility(View.GONE);
		}
		
		// The tag must match what the listener reads back: group rows carry their member list and
		// get no long-press, and single rows carry the WorkList and use the caller's long-press
		// listener.
		if(ismult){
			holder.work_lay.setOnClickListener(itemclicklistener_multi);
			holder.work_lay.setOnLongClickListener(null);
			holder.work_lay.setTag(multi_works_map.get(mtid));
		}else{
			holder.work_lay.setOnClickListener(itemclicklistener);
			holder.work_lay.setOnLongClickListener(longlistener);
			holder.work_lay.setTag(taskinfo);
		}
	}

	/**
	 * The tapped row's id is passed as a string to open that task's detail screen.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkList workinfo = (WorkList) v.getTag();
			String item_code = "";
			item_code = String.valueOf(workinfo.id);
			TaskInfoNewActivity.startAction(mContext, item_code);
		}
	};

	/**
	 * The whole member list of the tapped group is put under the "worklist" extra for
	 * MultiworkListActivity.
	 */
	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			ArrayList<WorkList> workinfo = (ArrayList<WorkList>) v.getTag();
			Intent intent = new Intent(mContext, MultiworkListActivity.class);
			intent.putExtra("worklist", workinfo);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Caches the child views of a row view so rebinding skips findViewById.
	 */
	private static class ViewHolder {
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		TextView wran_txt;
		ImageView workimg;
		ImageView work_ignore;
		TextView workcontent;
		TextView secondcontent;
		TextView time;
		ImageView alarmimg;
		ImageView repeatimg;
		TextView doname;
		ImageView multiimg;
		TextView task_status2;
		View bottomview;
		View topline;
		TextView moreguantxt;
		View work_lay;
	}

	@Override
	public int getCount() {
		if (workinfos == null)
			return 0;
		return workinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 按创建时间倒序排序
	 */
	private Comparator<WorkList> comparator =  new Comparator<WorkList>() {
		@Override
		public int compare(WorkList oj,WorkList oj2) {
			String a = oj.create_time;
			String b = oj2.create_time;
			if(b.compareTo(a) > 0)
				return 1;
			if(b.compareTo(a) == 0)
				return 0;
			return -1;
		}
	};

}
