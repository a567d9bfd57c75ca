/*
 * Builds a RecyclerView list of tasks in two parts. The first msize rows are tasks from the
 * supplied list that are due up to now. After them come 365 rows for the days from tomorrow
 * onward: each day shows its future tasks, or a bare date string when it has none. setListData
 * splits the input into these two parts, and findworkbyposition maps a row position back to a task
 * or to null. getItemViewType picks a two-line, three-line or future-day layout, and the setData_*
 * binders fill the rows. The two multi maps decide whether a row stands for a group of tasks,
 * which changes both how it is drawn and which click listener it gets.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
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
import java.util.Calendar;

import org.litepal.LitePal;
import org.lanvavo.dingwork.DingBackgroundNetter;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.RoundCenterDisplayer;
import org.lanvavo.dingwork.activity.MultiworkListActivity;
import org.lanvavo.dingwork.entity.NewWorkParam;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.task.TaskInfoNewActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.PreferenceUtil;

public class StoreTaskRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View-type codes returned by getItemViewType and matched in onCreateViewHolder; the future
	 * code is used only for date-string rows, while future rows that hold a task get the two- or
	 * three-line codes.
	 */
	private static final int VIEWTYPE_WORK_THREE = 2;
	private static final int VIEWTYPE_WORK_TWO = 1;
	private static final int VIEWTYPE_WORK_FUTURE = 0;
	private LayoutInflater mInflater;
	protected Context mContext;
	private String myuid;
	/**
	 * Current time string, captured once in the constructor. setListData uses it to split past
	 * from future, and the repeat, alarm and overdue checks compare it as a string against other
	 * timestamps.
	 */
	private String nowtime;
	private String yestodaystr;
	private String todaystr;
	/**
	 * Groups of server tasks keyed by multi_task_id; a task with id > 0 whose multi_task_id is a
	 * key here is drawn and clicked as a multi task, using the whole list.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Same role as multi_works_map for tasks without a server id (id <= 0), keyed by
	 * local_create_time instead.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;
	/**
	 * Full input list; only its first msize entries are read directly, and the later ones are
	 * reached through futureinfos.
	 */
	private ArrayList<WorkList> allworkinfos;
	private SimpleDateFormat dateFormat;
	/**
	 * Mix of WorkList entries (future tasks) and String entries (dates of future days with no
	 * task), in day order starting tomorrow.
	 */
	private ArrayList<Object> futureinfos;
	/**
	 * Number of leading rows taken straight from allworkinfos; positions at or above it index
	 * futureinfos at position - msize.
	 */
	private int msize;
	/**
	 * Optional uid-to-name overrides; the first entry whose uid matches replaces the server
	 * nickname wherever a name is shown.
	 */
	private ArrayList<NoteName> note_names;
	private View.OnClickListener futureworklisener;
	/**
	 * Resend action for the fail icon, whose tag is set to the row's WorkList in both binders.
	 */
	private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorkList work_info = (WorkList) v.getTag();
			// Finds the stored creation parameters by the task's local_create_time; if none are
			// found, the click does nothing and the icon stays visible.
			NewWorkParam newWorkParam = LitePal.where("local_create_time = ?", String.valueOf(work_info.local_create_time)).findFirst(NewWorkParam.class);
			if (newWorkParam != null) {
				// The record is saved with stopped set to 0 before addNetRequest, so it is already
				// updated when the new request is queued.
				newWorkParam.setStopped(0);
				newWorkParam.save();
				DingBackgroundNetter.getInstance().addNetRequest();
				// Only "fail" shows the icon, so setting "sending" keeps it hidden on later binds,
				// and hiding v now avoids waiting for a rebind.
				work_info.sendsuccess = "sending";
				v.setVisibility(View.GONE);
			}
		}
	};
	private DisplayImageOptions options;
	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The tag under R.id.TAG is the group list that the binders store when is_multi is
			// true.
			ArrayList<WorkList> worklist = (ArrayList<WorkList>) v.getTag(R.id.TAG);
			Intent intent;
			intent = new Intent(mContext, MultiworkListActivity.class);
			intent.putExtra("worklist", worklist);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Must run before the list is laid out, because getItemCount and findworkbyposition read msize
	 * and futureinfos. It expects works to be sorted by sort_time in ascending order: the scan
	 * runs from the end and stops at the first task that is not in the future, so a future task
	 * placed earlier is kept among the msize rows.
	 */
	public void setListData(ArrayList<WorkList> works, SparseArray<ArrayList<WorkList>> multi_works_map, LongSparseArray<ArrayList<WorkList>>
			multi_sending_works_map) {
		allworkinfos = works;
		this.multi_works_map = multi_works_map;
		this.multi_sending_works_map = multi_sending_works_map;

		int i;
		String sort_time;
		ArrayList<WorkList> unfinished_futureworks = null;
		msize = 0;
		if (works != null && works.size() > 0) {
			// The 10 passed to the BaseUtil helpers matches the length of the yyyy-MM-dd date part
			// that the substrings elsewhere in this class rely on.
			for (i = works.size() - 1; i >= 0; i--) {
				WorkList data = works.get(i);
				if (BaseUtil.compare_str(data.sort_time, nowtime, 10) > 0) {
					if (unfinished_futureworks == null)
						unfinished_futureworks = new ArrayList<WorkList>();
					// Inserting at index 0 while walking backwards keeps the future tasks in their
					// original ascending order.
					unfinished_futureworks.add(0, data);
				} else {
					break;
				}
			}
			// If the loop breaks, i points at the last past task, so for 5 works whose last 2 are
			// future, the loop stops at i = 2 and msize = 3. If every task is future, i ends at -1
			// and msize = 0.
			msize = i + 1;
		}
		// Future rows start tomorrow and cover 365 consecutive days, so future tasks dated beyond
		// that range get no row.
		Calendar nextday = Calendar.getInstance();
		nextday.add(Calendar.DATE, 1);
		futureinfos = new ArrayList<Object>();
		for (i = 0; i < 365; i++) {
			sort_time = BaseUtil.TransTimeAndDate(nextday);
			boolean found = false;
			if (unfinished_futureworks != null && unfinished_futureworks.size() > 0) {
				// Every future task on this day is added, so a day with two tasks yields two
				// WorkList rows and no date string.
				for (WorkList d : unfinished_futureworks) {
					if (BaseUtil.equal_str(d.sort_time, sort_time, 10)) {
						futureinfos.add(d);
						found = true;
					}
				}
			}
			if (!found)
				futureinfos.add(sort_time);
			// Calendar is lenient by default, so raising DATE past the month's end rolls over into
			// the next month and year.
			nextday.set(Calendar.DATE, nextday.get(Calendar.DATE) + 1);
		}
		// Clearing the temporary list does not affect futureinfos, which keeps its own references
		// to the same WorkList objects.
		if (unfinished_futureworks != null)
			unfinished_futureworks.clear();
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	/**
	 * The listener is attached to date-only rows in setData_Future, and the view's tag holds that
	 * day's date string.
	 */
	public void setfutureworklisener(View.OnClickListener futureworklisener) {
		this.futureworklisener = futureworklisener;
	}

	/**
	 * nowtime is assigned before setListData runs, because the split between past and future
	 * compares against it.
	 */
	public StoreTaskRecyclerAdapter(Context mContext, ArrayList<WorkList> works, SparseArray<ArrayList<WorkList>> multi_works_map, LongSparseArray<ArrayList<WorkList>> multi_sending_works_map, String myuid) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.myuid = myuid;
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
		nowtime = BaseUtil.getnowdaytimestr();
		setListData(works, multi_works_map, multi_sending_works_map);

		// Images are cached on disk only and drawn through RoundCenterDisplayer with the argument
		// 10; loadimg uses these options for every task picture.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new RoundCenterDisplayer(10))
				.build();
	}

	/**
	 * The two-line and three-line layouts share ViewHolder1, so the binders must null-check views
	 * such as secondcontent that a layout may lack; an unknown type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// make a new row
		if (viewType == VIEWTYPE_WORK_TWO)
			return new ViewHolder1(mInflater.inflate(R.layout.daywork_twoline_store_re, parent, false));

		if (viewType == VIEWTYPE_WORK_THREE)
			return new ViewHolder1(mInflater.inflate(R.layout.daywork_threeline_store_re, parent, false));

		if (viewType == VIEWTYPE_WORK_FUTURE)
			return new ViewHolder_Future(mInflater.inflate(R.layout.daywork_future_store, parent, false));

		return null;
	}

	/**
	 * Rows for future dates with no task take the future layout. For task rows, a three-line
	 * layout is used when there is more to show than the first line. For the user's own tasks
	 * (do_uid equals myuid), that means a voice attachment, or content that is not empty once img
	 * and audio markup is removed. For other tasks, it means the user posted the task, it has a
	 * voice attachment, a picture with a URL, or a second_line.
	 */
	@Override
	public int getItemViewType(int position) {

		WorkList wd_info = findworkbyposition(position);
		// Only futureinfos entries that are date strings reach this branch; a null from a position
		// below msize falls through to the task checks.
		if (wd_info == null && position >= msize) {
			return VIEWTYPE_WORK_FUTURE;
		}

		boolean is_dotask = false;
		String task_do_uid = wd_info.do_uid;
		if (myuid.equals(task_do_uid)) {
			is_dotask = true;
		}
		if (is_dotask) {
			if (wd_info.attachment_type == 2) {
				return VIEWTYPE_WORK_THREE;
			}
			if (isNull(wd_info.second_line)) {
				boolean has_img;
				if ((wd_info.attachment_type == 1 || wd_info.attachment_type == 2)
						&& !isNull(wd_info.attachment_url))
					has_img = true;
				else
					has_img = false;
				if (has_img) {
					// Non-greedy patterns remove each img tag up to its first "/>" and each audio
					// element up to its closing tag. Because "." does not match a newline by
					// default, markup that spans lines is left in place.
					String content = wd_info.content.replaceAll("<img src.*?/>", "");
					content = content.replaceAll("<audio src.*?</audio>", "");
					if (isNull(content) == true) {
						return VIEWTYPE_WORK_TWO;
					} else if (!isNull(content)) {
						return VIEWTYPE_WORK_THREE;
					}
				}
				return VIEWTYPE_WORK_TWO;
			} else {
				String content = wd_info.content.replaceAll("<img src.*?/>", "");
				content = content.replaceAll("<audio src.*?</audio>", "");
				if (isNull(content) == true) {
					return VIEWTYPE_WORK_TWO;
				} else if (!isNull(content)) {
					return VIEWTYPE_WORK_THREE;
				}
			}
		} else {
			// Tasks the user posted always take three lines, because setData_Cc then puts
			// "arranged to" plus a name on the first line and the content on the second.
			if (wd_info.post_uid.equals(myuid)) {//任务是自己安排的
				return VIEWTYPE_WORK_THREE;
			} else {
				if (wd_info.attachment_type == 2) {
					return VIEWTYPE_WORK_THREE;
				}
				if (isNull(wd_info.second_line)) {
					boolean has_img;
					if (wd_info.attachment_type == 1
							&& !isNull(wd_info.attachment_url))
						has_img = true;
					else
						has_img = false;
					if (has_img) {
						return VIEWTYPE_WORK_THREE;
					}
					return VIEWTYPE_WORK_TWO;
				} else {
					return VIEWTYPE_WORK_THREE;
				}
			}
		}
		return 0;
	}

	/**
	 * Holder type, not the position, chooses the binder, so a future-day row that holds a task is
	 * filled by the same code as past rows.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder1)
			setData_Do_or_Cc((ViewHolder1) holder, position);
		else if (holder instanceof ViewHolder_Future)//将来的日期
			setData_Future((ViewHolder_Future) holder, position);
	}

	@Override
	public int getItemCount() {
		// The total is the msize past rows plus the 365 day slots, where a slot holding k tasks
		// counts k rows.
		int futuresize = futureinfos.size();
		return msize + futuresize;
	}

	/**
	 * Tasks the user must do are filled by setData_Do; all others (posted by the user or sent to
	 * them by someone else) are filled by setData_Cc.
	 */
	private void setData_Do_or_Cc(ViewHolder1 holder1, int position) {
		WorkList wd_info = findworkbyposition(position);
		String task_do_uid = wd_info.do_uid;
		if (myuid.equals(task_do_uid)) {//我做的任务
			setData_Do(holder1, position);
		} else {
			setData_Cc(holder1, position);
		}
	}

	private void setData_Do(ViewHolder1 holder, int position) {
		WorkList wd_info = findworkbyposition(position);
		if (wd_info == null)
			return;

		// A date header is shown on the first row and wherever the previous row is on a different
		// day or is a date-only row, for which findworkbyposition returns null.
		boolean isStatMut = false;
		if (position == 0) {
			isStatMut = true;
		} else {
			WorkList wd_info0 = findworkbyposition(position - 1);
			if (wd_info0 != null && BaseUtil.equal_str(wd_info.sort_time, wd_info0.sort_time, 10)) {
				isStatMut = false;
			} else {
				isStatMut = true;
			}
		}
		if (isStatMut) {
			String day_stample = wd_info.sort_time;//任务时间
			String daystr;
			// Today's header shows a "today" label plus the weekday in a distinct color; other
			// days use BaseUtil's month-and-day text in a grey color.
			if (BaseUtil.equal_str(day_stample, todaystr, 10)) {
				String now_timestamp = day_stample.substring(0, 10);
				String week_str = BaseUtil.TransWeek(now_timestamp);
				daystr = "今日 " + week_str;
				holder.datetxt.setTextColor(0xff1cb49d);
			} else {
				daystr = BaseUtil.TransMothAndDay(day_stample);
				holder.datetxt.setTextColor(0xffa3a3a3);
			}
			holder.datetxt.setText(daystr);
			holder.datetxt.setVisibility(View.VISIBLE);
		} else
			holder.datetxt.setVisibility(View.GONE);

		boolean isNeedDevide = false;
		// The divider shows only when the next row is a task on the same day, so the last task of
		// a day has none.
		WorkList nextinfo = findworkbyposition(position + 1);
		if (nextinfo != null && BaseUtil.equal_str(wd_info.sort_time, nextinfo.sort_time, 10)) {
			isNeedDevide = true;
		} else
			isNeedDevide = false;
		if (isNeedDevide)
			holder.work_devide.setVisibility(View.VISIBLE);
		else holder.work_devide.setVisibility(View.GONE);

		holder.work_ignore.setVisibility(View.GONE);

		if ("fail".equals(wd_info.sendsuccess)) {
			holder.failimg.setVisibility(View.VISIBLE);
			holder.failimg.setOnClickListener(item_resend_clicklistener);
			holder.failimg.setTag(wd_info);
		} else {
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}
		String time_stample = wd_info.start_time;
		// Turns a "yyyy-MM-dd HH:mm..." start time into "MM.dd HH:mm": chars 5-11 give "MM-dd "
		// with dashes replaced by dots, and chars 11-16 give the time.
		String timestr = time_stample.substring(5, 11).replace('-', '.') + time_stample.substring(11, 16);
		holder.time.setText(timestr);
		int multi_task_id = wd_info.multi_task_id;
		boolean is_multi;
		// Server tasks are looked up by multi_task_id and unsent tasks by local_create_time; a
		// missing map means the task is not multi.
		if (wd_info.id > 0) {//从服务器返回的任务多任务才有id
			if (multi_works_map != null){
				int index = multi_works_map.indexOfKey(multi_task_id);
				if (index >=0){
					is_multi = true;
				}else{
					is_multi = false;
				}
			}else{
				is_multi = false;
			}
		} else {
			if (multi_sending_works_map != null){
				int index = multi_sending_works_map.indexOfKey(wd_info.local_create_time);
				if (index >=0){
					is_multi = true;
				}else{
					is_multi = false;
				}
			}else{
				is_multi = false;
			}
		}

		boolean multi_iscompleted = false;
		boolean multi_isignore = false;
		if (is_multi) {
			holder.multiimg.setVisibility(View.VISIBLE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			ArrayList<WorkList> container;
			if (wd_info.id > 0) {
				container = multi_works_map.get(multi_task_id);
			} else {
				container = multi_sending_works_map.get(wd_info.local_create_time);
			}
			int task_num = container.size();
			int cnt_completed = 0;
			int cnt_ignored = 0;
			// Members with status "1" are skipped but still counted in task_num, so any such
			// member prevents the group from counting as completed.
			for (WorkList wd : container) {
				if (wd.task_status.equals("1"))
					continue;
				else if (wd.task_status.equals("9"))//已完成
					cnt_completed++;
				else if (wd.task_status.equals("3"))//忽略
					cnt_ignored++;
			}
			// With 3 members, 2 with status "9" and 1 with "3", the group is completed (2+1 = 3)
			// but not ignored. With all 3 at "3", both flags are true, and the completed branch
			// below wins.
			if (cnt_completed + cnt_ignored == task_num)
				multi_iscompleted = true;
			if (cnt_ignored == task_num)
				multi_isignore = true;
			// The group list is stored for itemclicklistener_multi, which is attached at the end
			// of this method.
			holder.work_lay.setTag(R.id.TAG, container);
		} else {
			holder.multiimg.setVisibility(View.GONE);
			holder.multi_acceptnum.setVisibility(View.GONE);

			if ("9".equals(wd_info.task_status)) {
				multi_iscompleted = true;
				multi_isignore = false;
			} else if ("3".equals(wd_info.task_status)) {
				multi_iscompleted = false;
				multi_isignore = true;
			} else {
				multi_iscompleted = false;
				multi_isignore = false;
			}
		}

		// Only the first line is kept when a newline sits strictly inside the text: "a\nb" becomes
		// "a", while "\nab" (newline at 0) and "ab\n" (newline at the end) are shown unchanged.
		String content = wd_info.content;
		int idx = content.indexOf("\n");
		int contentlen = content.length();
		if (idx > 0 && idx < contentlen - 1) {
			content = content.substring(0, idx);
		}
		holder.workcontent.setText(content);

		// The poster's name is hidden when the user posted the task to themselves, and is
		// otherwise shown with any note-name override applied.
		if (wd_info.post_uid.equals(myuid)) {
			holder.doname.setVisibility(View.GONE);
		} else {
			String nick_res = wd_info.post_nickname;
			if (note_names != null && note_names.size() > 0) {
				for (NoteName noteName : note_names) {
					if (noteName.getuid().equals(wd_info.post_uid)) {
						nick_res = noteName.getnote_name();
						break;
					}
				}
			}
			holder.doname.setText(nick_res);
			holder.doname.setVisibility(View.VISIBLE);
		}
		holder.task_status2.setVisibility(View.GONE);
		boolean hasimg = false;
		boolean hasvoice = false;
		// Finished and ignored rows share the same muted colors and icon; all other rows use the
		// dark color and the normal icon.
		if (multi_iscompleted) {
			holder.workcontent.setTextColor(0xff999999);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xffc3c3c3);
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		} else if (multi_isignore) {
			holder.workcontent.setTextColor(0xff999999);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xffc3c3c3);
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		} else {
			holder.workcontent.setTextColor(0xff222222);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xff222222);
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}
		if (wd_info.attachment_type == 1) {
			String url = wd_info.attachment_url;
			if (!isNull(url)) {
				hasimg = true;
				loadimg(url, holder.workimg, options);
			}
		} else if (wd_info.attachment_type == 2) {
			hasvoice = true;
			// Any pending picture load for this recycled ImageView is cancelled, so it cannot
			// replace the voice icon later.
			ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
			holder.workimg.setImageResource(R.drawable.voice_list_img);
		}
		if (hasimg || hasvoice)
			holder.workimg.setVisibility(View.VISIBLE);
		else
			holder.workimg.setVisibility(View.GONE);
		// When second_line is empty, a placeholder label for a picture or a voice clip fills the
		// second line, so three-line rows never show a blank.
		if (holder.secondcontent != null) {
			if (!isNull(wd_info.second_line)) {
				holder.secondcontent.setText(wd_info.second_line);
			} else {
				if (hasimg)
					holder.secondcontent.setText("[图片]");
				else if (hasvoice)
					holder.secondcontent.setText("[声音]");
				else holder.secondcontent.setText("");
			}
		}

		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		String repeat_str = null;
		repeat_str = wd_info.repeat_name;
		// Non-repeating tasks hide the icon. A repeat end time that is empty or starts with "0" is
		// treated as having no end, and only an end time before now switches to the other
		// drawable.
		if (isNull(repeat_str) || "不重复".equals(repeat_str)) {
			holder.repeatimg.setVisibility(View.GONE);
		} else {
			String repeat_end = null;
			repeat_end = wd_info.repeat_end_time;

			if (isNull(nowtime))
				nowtime = BaseUtil.getnowdaytimestr();
			if (isNull(repeat_end) || repeat_end.startsWith("0")) {
				holder.repeatimg.setVisibility(View.VISIBLE);
				holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
			} else if (nowtime.compareTo(repeat_end) > 0) {
				holder.repeatimg.setVisibility(View.VISIBLE);
				holder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
			} else {
				holder.repeatimg.setVisibility(View.VISIBLE);
				holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
			}
		}

		String alarm_time = wd_info.remind_time;
		// Multi tasks never show an alarm icon. Once the remind time has passed, a per-task
		// preference keyed "alarm_status_" plus the id picks the icon: 1 selects one drawable, and
		// any other stored value leaves the normal one.
		if (is_multi || isNull(alarm_time) || alarm_time.startsWith("0")) {//多人或未设置提醒时间
			holder.alarmimg.setVisibility(View.GONE);
		} else {
			if (isNull(nowtime)) {
				nowtime = BaseUtil.getnowdaytimestr();
			}
			boolean issharealarmed = false;
			if (nowtime.compareTo(alarm_time) > 0) {//提醒时间已过
				String alarm_status_key = "alarm_status_" + wd_info.id;
				int alarm_status = PreferenceUtil.getInt2(mContext, alarm_status_key);
				if (alarm_status == 1)//已经提醒
					issharealarmed = true;
				else//没有提醒
					issharealarmed = false;
			} else
				issharealarmed = false;
			if (issharealarmed) {
				holder.alarmimg.setVisibility(View.VISIBLE);
				holder.alarmimg.setImageResource(R.drawable.alarm_list_yu);
			} else {
				holder.alarmimg.setVisibility(View.VISIBLE);
				holder.alarmimg.setImageResource(R.drawable.alarm_list_n);
			}
		}

		holder.unread_msg_img.setVisibility(View.GONE);
		//任务是否逾期 逾期任务
		if (is_multi == false) {
			String task_status = wd_info.task_status;
			if ("8".equals(task_status)) {
				holder.task_status2.setTextColor(0xffff6b6b);
				holder.task_status2.setText("等待验收");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("9".equals(task_status)) {
				String finish_time = wd_info.finish_time;
				String end_time = wd_info.end_time;
				// The string comparison is only meaningful when both timestamps use the same
				// fixed-width format; an empty end time, or one starting with "0", never counts as
				// late.
				if (!isNull(end_time) && !end_time.startsWith("0") && !isNull(finish_time) && finish_time.compareTo(end_time) > 0) {
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("逾期完成");
				} else {
					holder.task_status2.setTextColor(0xffc3c3c3);
					holder.task_status2.setText("已完成");
				}
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("7".equals(task_status)) {
				holder.task_status2.setTextColor(0xffff6b6b);
				holder.task_status2.setText("等待审核");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("3".equals(task_status)) {
				holder.task_status2.setTextColor(0xffc3c3c3);
				holder.task_status2.setText("已忽略");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("2".equals(task_status)) {
				holder.task_status2.setTextColor(0xffff6b6b);
				holder.task_status2.setText("待接受");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else {
				String end_time = wd_info.end_time;
				if (!isNull(end_time) && !end_time.startsWith("0") && nowtime.compareTo(end_time) >= 0) {
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("逾期中");
					holder.task_status2.setVisibility(View.VISIBLE);
				} else {
					holder.task_status2.setVisibility(View.GONE);
				}
			}
		}
		// Multi rows open the group list; single rows open task details, with the WorkList itself
		// stored as the tag for itemclicklistener.
		if (is_multi) {
			holder.work_lay.setOnClickListener(itemclicklistener_multi);
		} else {
			holder.work_lay.setOnClickListener(itemclicklistener);
			holder.work_lay.setTag(R.id.TAG, wd_info);
		}
	}

	/**
	 * Fills rows the user does not have to do. If the user posted the task, the first line names
	 * the assignee and the content moves to the second line. Otherwise the row shows the content
	 * and the poster, and the task's is_ignore flag can replace the status and attachment with the
	 * ignore icon.
	 */
	private void setData_Cc(ViewHolder1 holder, int position) {
		WorkList wd_info = findworkbyposition(position);
		if (wd_info == null)
			return;

		boolean isStatMut = false;
		if (position == 0) {
			isStatMut = true;
		} else {
			WorkList wd_info0 = findworkbyposition(position - 1);
			if (wd_info0 != null && BaseUtil.equal_str(wd_info.sort_time, wd_info0.sort_time, 10)) {
				isStatMut = false;
			} else {
				isStatMut = true;
			}
		}
		if (isStatMut) {
			String day_stample = wd_info.sort_time;//任务时间
			String daystr;
			if (BaseUtil.equal_str(day_stample, todaystr, 10)) {
				String now_timestamp = day_stample.substring(0, 10);
				String week_str = BaseUtil.TransWeek(now_timestamp);
				daystr = "今日 " + week_str;
				holder.datetxt.setTextColor(0xff1cb49d);
			} else {
				daystr = BaseUtil.TransMothAndDay(day_stample);
				holder.datetxt.setTextColor(0xffa3a3a3);
			}
			holder.datetxt.setText(daystr);
			holder.datetxt.setVisibility(View.VISIBLE);
		} else
			holder.datetxt.setVisibility(View.GONE);
		boolean isNeedDevide = false;
		WorkList nextinfo = findworkbyposition(position + 1);
		if (nextinfo != null && BaseUtil.equal_str(wd_info.sort_time, nextinfo.sort_time, 10)) {
			isNeedDevide = true;
		} else
			isNeedDevide = false;
		if (isNeedDevide)
			holder.work_devide.setVisibility(View.VISIBLE);
		else holder.work_devide.setVisibility(View.GONE);

		if ("fail".equals(wd_info.sendsuccess)) {
			holder.failimg.setVisibility(View.VISIBLE);
			holder.failimg.setOnClickListener(item_resend_clicklistener);
			holder.failimg.setTag(wd_info);
		} else {
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}
		// Attachment flags are worked out before the layout branches because they feed both the
		// second-line placeholder and the picture at the end.
		boolean hasimg = false;
		boolean hasvoice = false;
		if (wd_info.attachment_type == 1) {
			if (!isNull(wd_info.attachment_url)) {
				hasimg = true;
			}
		} else if (wd_info.attachment_type == 2) {
			hasvoice = true;
		}

		int multi_task_id = wd_info.multi_task_id;
		boolean is_multi;
		if (wd_info.id > 0) {//从服务器返回的任务多任务才有id
			if (multi_works_map != null){
				int index = multi_works_map.indexOfKey(multi_task_id);
				if (index >=0){
					is_multi = true;
				}else{
					is_multi = false;
				}
			}else{
				is_multi = false;
			}
		} else {
			if (multi_sending_works_map != null){
				int index = multi_sending_works_map.indexOfKey(wd_info.local_create_time);
				if (index >=0){
					is_multi = true;
				}else{
					is_multi = false;
				}
			}else{
				is_multi = false;
			}
		}

		// Three states: 0 is normal, 1 is completed and 2 is ignored.
		int multi_iscompleted = 0;
		if (is_multi) {
			holder.multiimg.setVisibility(View.VISIBLE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			ArrayList<WorkList> container;
			if (wd_info.id > 0) {
				container = multi_works_map.get(multi_task_id);
			} else {
				container = multi_sending_works_map.get(wd_info.local_create_time);
			}
			int task_num = container.size();
			int cnt_completed = 0;
			int cnt_ignore = 0;
			for (WorkList wd : container) {
				if (wd.task_status.equals("1"))
					continue;
				else if (wd.task_status.equals("9"))//已完成
					cnt_completed++;
				else if (wd.task_status.equals("3"))//已忽略
					cnt_ignore++;
			}
			// Unlike setData_Do, a group with a mix of statuses "9" and "3" stays at 0: with 2
			// completed and 1 ignored out of 3, neither count equals 3.
			if (cnt_ignore == task_num)//全部忽略
				multi_iscompleted = 2;
			else if (cnt_completed == task_num)//全部完成
				multi_iscompleted = 1;
			holder.work_lay.setTag(R.id.TAG, container);
		} else {
			holder.multiimg.setVisibility(View.GONE);
			holder.multi_acceptnum.setVisibility(View.GONE);

			if ("9".equals(wd_info.task_status)) {
				multi_iscompleted = 1;
			} else if ("3".equals(wd_info.task_status)) {
				multi_iscompleted = 2;
			}
		}

		String nickname;
		boolean ignorestate = false;
		if (wd_info.post_uid.equals(myuid) == true) {//任务是自己安排的，显示安排给谁
			String uid;
			if (is_multi) {
				ArrayList<WorkList> container;
				if (wd_info.id > 0) {
					container = multi_works_map.get(multi_task_id);
				} else {
					container = multi_sending_works_map.get(wd_info.local_create_time);
				}

				// A multi task is labelled by its first member's name plus a suffix meaning "and
				// others"; the first member's uid is used for the note-name lookup.
				String res = container.get(0).do_nickname;
				if (note_names != null && note_names.size() > 0) {
					for (NoteName notename : note_names) {
						String note_uid = notename.getuid();
						if (note_uid.equals(container.get(0).do_uid)) {
							res = notename.getnote_name();
							break;
						}
					}
				}
				nickname = res + "等";
				holder.workcontent.setText("安排给" + nickname);
				holder.work_lay.setTag(R.id.TAG, container);
			} else {
				uid = wd_info.do_uid;
				nickname = wd_info.do_nickname;
				if (note_names != null && note_names.size() > 0) {
					for (NoteName noteName : note_names) {
						if (noteName.getuid().equals(uid)) {
							nickname = noteName.getnote_name();
							break;
						}
					}
				}
				holder.workcontent.setText("安排给" + nickname);
			}

			if (holder.secondcontent != null) {
				String content = wd_info.content;
				int idx = content.indexOf("\n");
				int contentlen = content.length();
				if (idx > 0 && idx < contentlen - 1) {
					content = content.substring(0, idx);
				}
				holder.secondcontent.setText(content);
			}
			holder.doname.setVisibility(View.GONE);
		} else {
			String content = wd_info.content;
			int idx = content.indexOf("\n");
			int contentlen = content.length();
			if (idx > 0 && idx < contentlen - 1) {
				content = content.substring(0, idx);
			}
			holder.workcontent.setText(content);
			if (holder.secondcontent != null) {
				if (!isNull(wd_info.second_line)) {
					holder.secondcontent.setText(wd_info.second_line);
				} else {
					if (hasimg)
						holder.secondcontent.setText("[图片]");
					else if (hasvoice)
						holder.secondcontent.setText("[声音]");
					else holder.secondcontent.setText("");
				}
			}

			String nick_res = wd_info.post_nickname;
			if (note_names != null && note_names.size() > 0) {
				for (NoteName noteName : note_names) {
					if (noteName.getuid().equals(wd_info.post_uid)) {
						nick_res = noteName.getnote_name();
						break;
					}
				}
			}
			holder.doname.setText(nick_res);
			holder.doname.setVisibility(View.VISIBLE);

			// Only tasks posted by someone else read is_ignore; a value of "1" later hides the
			// status text and the attachment.
			String ignorestr = wd_info.is_ignore;
			if ("1".equals(ignorestr))
				ignorestate = true;
		}

		"0".equals(wd_info.period_summary_val);
		if (multi_iscompleted == 1) {
			holder.workcontent.setTextColor(0xff999999);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xffc3c3c3);
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		} else if (multi_iscompleted == 2) {
			holder.workcontent.setTextColor(0xff999999);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xffc3c3c3);
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		} else {
			holder.workcontent.setTextColor(0xff222222);
			if (holder.secondcontent != null)
				holder.secondcontent.setTextColor(0xff222222);
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}

		// These rows never show alarm or repeat icons.
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);

		//任务是否逾期 逾期任务
		if (is_multi)
			holder.task_status2.setVisibility(View.GONE);
		else {
			String task_status = wd_info.task_status;
			if ("9".equals(task_status)) {
				String finish_time = wd_info.finish_time;
				String end_time = wd_info.end_time;
				if (!isNull(end_time) && !end_time.startsWith("0") && !isNull(finish_time) && finish_time.compareTo(end_time) > 0) {
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("逾期完成");
				} else {
					holder.task_status2.setTextColor(0xffc3c3c3);
					holder.task_status2.setText("已完成");
				}
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("8".equals(task_status)) {
				holder.task_status2.setTextColor(0xffff6b6b);
				holder.task_status2.setText("等待验收");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("7".equals(task_status)) {
				holder.task_status2.setTextColor(0xffff6b6b);
				holder.task_status2.setText("等待审核");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("3".equals(task_status)) {
				holder.task_status2.setTextColor(0xffbbbbbb);
				holder.task_status2.setText("已忽略");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else if ("2".equals(task_status)) {
				holder.task_status2.setTextColor(0xffff6b6b);
				holder.task_status2.setText("待接受");
				holder.task_status2.setVisibility(View.VISIBLE);
			} else {
				String end_time = wd_info.end_time;
				if (!isNull(end_time) && !end_time.startsWith("0") && nowtime.compareTo(end_time) >= 0) {
					holder.task_status2.setTextColor(0xffff6b6b);
					holder.task_status2.setText("逾期中");
					holder.task_status2.setVisibility(View.VISIBLE);
				} else {
					holder.task_status2.setVisibility(View.GONE);
				}
			}
		}

		// The ignore state overrides what was set above: it hides the status text and clears both
		// attachment flags, so the picture slot is hidden too.
		if (ignorestate) {
			holder.work_ignore.setVisibility(View.VISIBLE);
			holder.task_status2.setVisibility(View.GONE);
			hasvoice = false;
			hasimg = false;
		} else {
			holder.work_ignore.setVisibility(View.GONE);
		}

		if (hasimg) {
			loadimg(wd_info.attachment_url, holder.workimg, options);
			holder.workimg.setVisibility(View.VISIBLE);
		} else if (hasvoice) {
			ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
			holder.workimg.setImageResource(R.drawable.voice_list_img);
			holder.workimg.setVisibility(View.VISIBLE);
		} else {
			holder.workimg.setVisibility(View.GONE);
		}

		String time_stample = wd_info.start_time;
		// Start times of 10 characters or fewer leave the time text as it was on the recycled
		// view.
		if (time_stample.length() > 10) {
			String timestr = time_stample.substring(5, 11).replace('-', '.') + time_stample.substring(11, 16);
			holder.time.setText(timestr);
		}
		if ("7".equals(wd_info.category)) {
			holder.unread_msg_img.setVisibility(View.GONE);
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);
		} else {
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);
			holder.unread_msg_img.setVisibility(View.GONE);
		}
		if (is_multi) {
			holder.work_lay.setOnClickListener(itemclicklistener_multi);
		} else {
			holder.work_lay.setOnClickListener(itemclicklistener);
			holder.work_lay.setTag(R.id.TAG, wd_info);
		}
	}

	/**
	 * Fills a future-day row. Rows that hold a task are not bound here, and only the date-string
	 * entries set any text.
	 */
	private void setData_Future(ViewHolder_Future holder2, int position) {
		Object obj = futureinfos.get(position - msize);
		if (obj instanceof String) {
			String sorttime_str = (String) obj;
			holder2.daytxt.setText(BaseUtil.TransMothAndDay(sorttime_str));
			// On the first day of a month, a year-and-month header is also shown, built from chars
			// 0-4 and 5-7 with a leading zero dropped, so month "07" shows as 7.
			if ("01".equals(sorttime_str.substring(8, 10))) {
				String timestr1 = sorttime_str.substring(0, 4);
				String timestr2 = sorttime_str.substring(5, 7);
				if (timestr2.startsWith("0"))
					timestr2 = timestr2.substring(1);
				holder2.monthtxt.setText(timestr1 + "年" + timestr2 + "月");
				holder2.monthtxt.setVisibility(View.VISIBLE);
			} else holder2.monthtxt.setVisibility(View.GONE);
			// Without a listener set, date rows get no click handler and no tag.
			if (futureworklisener != null) {
				holder2.day_lay.setOnClickListener(futureworklisener);
				holder2.day_lay.setTag(sorttime_str);
			}
		}
	}

	/**
	 * Holds the views of both task layouts; findViewById returns null for any id the inflated
	 * layout lacks, which is why secondcontent is null-checked before each use.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView datetxt, workcontent, secondcontent;
		ImageView workimg, alarmimg, repeatimg, failimg;
		public View work_lay;
		TextView time;
		TextView unread_msg_number;
		ImageView unread_msg_img, icon_type;
		ImageView work_ignore, multiimg;
		TextView doname, multi_acceptnum;
		TextView task_status2;//任务状态
		ImageView work_devide;
		View msg_bg;

		public ViewHolder1(View view) {
			super(view);
			icon_type = (ImageView) view.findViewById(R.id.icon_type);
			msg_bg = view.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) view.findViewById(R.id.unread_msg_img);
			workimg = (ImageView) view.findViewById(R.id.workimg);
			work_ignore = (ImageView) view.findViewById(R.id.work_ignore);
			workcontent = (TextView) view.findViewById(R.id.workcontent);
			secondcontent = (TextView) view.findViewById(R.id.secondcontent);
			time = (TextView) view.findViewById(R.id.time);
			alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
			repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
			doname = (TextView) view.findViewById(R.id.doname);
			multiimg = (ImageView) view.findViewById(R.id.multiimg);
			multi_acceptnum = (TextView) view.findViewById(R.id.multi_acceptnum);
			failimg = (ImageView) view.findViewById(R.id.failimg);
			task_status2 = (TextView) view.findViewById(R.id.task_status2);
			datetxt = (TextView) view.findViewById(R.id.datetxt);
			work_devide = (ImageView) view.findViewById(R.id.work_devide);
			work_lay = view.findViewById(R.id.work_lay);
		}
	}

	class ViewHolder_Future extends RecyclerView.ViewHolder {
		TextView monthtxt, daytxt;
		View day_lay;

		public ViewHolder_Future(View view) {
			super(view);
			monthtxt = (TextView) view.findViewById(R.id.monthtxt);
			daytxt = (TextView) view.findViewById(R.id.daytxt);
			day_lay = view.findViewById(R.id.day_lay);
		}

	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the single WorkList stored by setData_Do or setData_Cc, and its id is
			// passed as a string to open the detail screen.
			WorkList wd_info = (WorkList) v.getTag(R.id.TAG);
			TaskInfoNewActivity.startAction(mContext, String.valueOf(wd_info.id));
		}
	};

	/**
	 * Maps a row position to its task: below msize it reads allworkinfos, and at or above msize it
	 * reads futureinfos, returning null for date strings. A position below msize but past the end
	 * of allworkinfos also gives null.
	 */
	private WorkList findworkbyposition(int position) {
		if (position >= msize) {
			Object obj = futureinfos.get(position - msize);
			if (obj instanceof WorkList)
				return (WorkList) obj;
			else return null;
		} else if (position < allworkinfos.size()) {
			return allworkinfos.get(position);
		} else
			return null;
	}

	private void loadimg(String uripath, ImageView imgview, DisplayImageOptions options) {
		String uri = uripath;
		if (!isNull(uripath) && !isUploadedOssFile(uripath) && !uripath.startsWith("file") && !uripath.startsWith("http:")) {
			uri = "file://" + uripath;
		}

		ImageLoader.getInstance().displayImage(uri, imgview, options, null);
	}

	/**
	 * True for any string of 5 or more characters that does not start with "/", "file:" or
	 * "http:". So "abc/d.jpg" passes, while "/x/a.png" and strings shorter than 5 characters do
	 * not.
	 */
	protected boolean isUploadedOssFile(String imgpath) {
		if (imgpath.length() < 5)
			return false;
		return !imgpath.startsWith("/") && !imgpath.startsWith("file:") && !imgpath.startsWith("http:");
	}

	/**
	 * Treats null and "" the same; whitespace-only strings count as not empty.
	 */
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}
}
