/*
 * Builds list rows for reports, with two row layouts chosen by whether the report's poster uid
 * matches the uid given at construction. getView inflates a layout only when no recycled view is
 * passed, keeping a ViewHolder as the view's tag, then setData_Report fills it. Each row gets a
 * name, with a note-name override, plus read or unread colours and icon, a time cut from
 * create_time, a date header when the day differs from the previous row, and a divider when the
 * next row falls on the same day. Tapping a row opens ReportInfoActivity for that report.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ReportInfoActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class StoreReportAdapter extends XtomAdapter {
	/**
	 * These values are both the type ids returned by getItemViewType and the keys for inflating a
	 * layout, so they must stay within 0 to getViewTypeCount() - 1.
	 */
	private static final int VIEWTYPE_WORK_TWO = 0;
	private static final int VIEWTYPE_WORK_THREE = 1;

	/**
	 * Held by reference, not copied; setListData swaps in a new list and getCount reads it, so a
	 * null list shows zero rows.
	 */
	private ArrayList<Report> allreports;
	/**
	 * Stays null until setnote_names is called, and then every row shows the original nicknames.
	 */
	private ArrayList<NoteName> note_names;

	private String todaystr;
	private String yestodaystr;

	private String nowtime;

	private SimpleDateFormat dateFormat;

	private com.nostra13.universalimageloader.core.DisplayImageOptions options;

	/**
	 * Must be non-null, because getItemViewType calls myuid.equals on it for every row.
	 */
	private String myuid;

	public StoreReportAdapter(Context context, ArrayList<Report> allreports,
			String uid) {
		super(context);
		myuid = uid;
		this.allreports = allreports;
		// Captured once at construction, so the "today" header is judged against the day the
		// adapter was created.
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
		nowtime = BaseUtil.getnowdaytimestr();
	}

	public void setListData(ArrayList<Report> allreports) {
		this.allreports = allreports;
	}

	public void setnote_names(ArrayList<NoteName> _n) {
		note_names = _n;
	}

	@Override
	public int getCount() {
		return allreports != null ? allreports.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Reports posted by the current user get the three-line layout, and all others get the
		// two-line layout; setData_Report branches on the same result.
		String _uid = allreports.get(position).getpost_uid();
		boolean isit = myuid.equals(_uid);
		return isit ? VIEWTYPE_WORK_THREE : VIEWTYPE_WORK_TWO;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int layoutID = getItemViewType(position);

		// Only a null convertView is inflated; a recycled view keeps the ViewHolder tag that get
		// attached to it.
		if (convertView == null) {
			convertView = get(layoutID);
		}
		setData_Report(convertView, position, layoutID);
		return convertView;
	}

	private void setData_Report(View convertView, int position, int layoutID) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Report item = allreports.get(position);
		// These views are hidden on every bind, so nothing shown in a recycled view stays visible.
		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.workimg.setVisibility(View.GONE);

		if (layoutID == VIEWTYPE_WORK_TWO) {
			// 备注名，不存在时使用原始名
			String post_name = item.getpost_nickname();
			// Linear search in which the first NoteName whose uid matches post_uid replaces the
			// nickname; with no match, or no note names, the nickname from the report is kept.
			if (note_names != null && note_names.size() > 0) {
				Iterator<NoteName> nt_iter = note_names.iterator();
				while (nt_iter.hasNext()) {
					NoteName nametmp = nt_iter.next();
					if (nametmp.getuid().equals(item.getpost_uid())) {
						post_name = nametmp.getnote_name();
						break;
					}
				}
			}
			// The two-line layout shows the name and content in one text, joined as "name:
			// content".
			String infotxt = post_name + ":  " + item.getcontent();
			holder.workcontent.setText(infotxt);

		} else if (layoutID == VIEWTYPE_WORK_THREE) {
			// 备注名
			String do_name = item.getdo_nickname();
			// For the user's own reports, the lookup keys on do_uid, the recipient, instead of the
			// poster.
			if (note_names != null && note_names.size() > 0) {
				Iterator<org.lanvavo.dingwork.entity.NoteName> nt_iter = note_names
						.iterator();
				while (nt_iter.hasNext()) {
					org.lanvavo.dingwork.entity.NoteName nametmp = nt_iter
							.next();
					if (nametmp.getuid().equals(item.getdo_uid())) {
						do_name = nametmp.getnote_name();
						break;
					}
				}
			}
			holder.secondcontent.setText(item.getcontent());
			String tempstr = "";
			String worktitle = "";
			// With more than one recipient the title gets a trailing marker after the first
			// recipient's name; with one or zero it is the name alone after the prefix.
			if (item.getdo_user_num() > 1) {
				tempstr = "汇报给" + do_name + "等";
			} else {

				tempstr = "汇报给" + do_name;
			}
			worktitle = tempstr;
			holder.workcontent.setText(worktitle);
		}

		// Own reports count as read once every recipient has read them. For example, do_user_num 3
		// and read_num 3 give 0, which is read, while 3 and 2 give 1, which is unread. Other
		// users' reports count as read only when is_read is 1.
		boolean isit = false;
		if (item.getpost_uid().equals(myuid)) {
			if (item.getdo_user_num() - item.getread_num() <= 0) {
				isit = true;
			}

		} else {
			if (item.getis_read() == 1)
				isit = true;
		}

		if (isit) {
			holder.workcontent.setTextColor(0xffb0b0b0);
			holder.icon_type.setImageResource(R.drawable.icon_report2);
		} else {
			holder.workcontent.setTextColor(0xff585858);
			holder.icon_type.setImageResource(R.drawable.icon_report);
		}
		// secondcontent is checked for null because findView leaves a field null when the inflated
		// layout has no view with that id.
		if (holder.secondcontent != null)
			holder.secondcontent.setTextColor(0xffb0b0b0);

		String _time = item.getcreate_time();
		String timestr;
		// Assumes create_time has at least 16 characters. For a value shaped like yyyy-MM-dd
		// HH:mm:ss this yields "MM.dd HH:mm", and a shorter string throws
		// StringIndexOutOfBoundsException.
		timestr = _time.substring(5, 11).replace('-', '.');
		timestr += _time.substring(11, 16);
		holder.time.setText(timestr);
		holder.unread_msg_img.setVisibility(View.GONE);
		holder.alarmimg.setVisibility(View.GONE);

		holder.repeatimg.setVisibility(View.GONE);
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.GONE);

		// 是否要显示日期
		boolean showdate = false;
		// The first row always gets a header. Later rows get one only when equal_str, called with
		// 10, the length of a yyyy-MM-dd prefix, finds the day differs from the previous row.
		if (position == 0) {
			showdate = true;
		} else {

			Report last_item = allreports.get(position - 1);
			showdate = !BaseUtil.equal_str(item.getcreate_time(),
					last_item.getcreate_time(), 10);
		}
		if (showdate) {
			String datestr = item.getcreate_time();
			boolean istoday = BaseUtil.equal_str(datestr, todaystr, 10);
			// Today's header is shown in the accent colour with its weekday, and any other day is
			// shown in grey using TransMothAndDay.
			if (istoday) {
				datestr = "今日 " + BaseUtil.TransWeek(datestr.substring(0, 10));
				holder.datetxt.setTextColor(0xff1cb49d);
			} else {
				datestr = BaseUtil.TransMothAndDay(datestr);
				holder.datetxt.setTextColor(0xffa3a3a3);
			}
			holder.datetxt.setText(datestr);
			holder.datetxt.setVisibility(View.VISIBLE);
		} else {
			holder.datetxt.setVisibility(View.GONE);
		}

		// showdate is reused here as the divider flag.
		showdate = false;
		// 是否要显示分割线
		if (position < allreports.size() - 1) {
			Report next_item = allreports.get(position + 1);
			if (BaseUtil.equal_str(item.getcreate_time(),
					next_item.getcreate_time(), 10)) {
				showdate = true;
			}
		}
		if (showdate) {
			holder.work_devide.setVisibility(View.VISIBLE);
		} else {
			holder.work_devide.setVisibility(View.GONE);
		}
		// One listener is shared by every row and reads the report from the R.id.TAG tag, so the
		// tag has to be reset on each bind to match the current position.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, item);

	}

	/**
	 * re stays null for any id other than the two view types, but getView only passes values from
	 * getItemViewType.
	 */
	private View get(int layoutID) {

		View re = null;
		switch (layoutID) {

		case VIEWTYPE_WORK_TWO: {
			ViewHolder holder_0 = new ViewHolder();
			re = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_twoline_store, null);
			findView(holder_0, re);
			re.setTag(holder_0);
			break;
		}

		case VIEWTYPE_WORK_THREE: {
			ViewHolder holder_0 = new ViewHolder();
			re = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_threeline_store, null);
			findView(holder_0, re);
			re.setTag(holder_0);
			break;
		}
		}
		return re;
	}

	/**
	 * Both layouts must contain every id used without a null check in setData_Report; only
	 * secondcontent may be absent.
	 */
	private void findView(ViewHolder holder_0, View re) {

		holder_0.icon_type = (ImageView) re.findViewById(R.id.icon_type);
		holder_0.msg_bg = re.findViewById(R.id.msg_bg);
		holder_0.unread_msg_number = (TextView) re
				.findViewById(R.id.unread_msg_number);
		holder_0.unread_msg_img = (ImageView) re
				.findViewById(R.id.unread_msg_img);
		holder_0.wran_txt = (TextView) re.findViewById(R.id.wran_txt);
		holder_0.workimg = (ImageView) re.findViewById(R.id.workimg);
		holder_0.work_ignore = (ImageView) re.findViewById(R.id.work_ignore);
		holder_0.workcontent = (TextView) re.findViewById(R.id.workcontent);
		holder_0.secondcontent = (TextView) re.findViewById(R.id.secondcontent);
		holder_0.time = (TextView) re.findViewById(R.id.time);

		holder_0.alarmimg = (ImageView) re.findViewById(R.id.alarmimg);

		holder_0.repeatimg = (ImageView) re.findViewById(R.id.repeatimg);
		holder_0.doname = (TextView) re.findViewById(R.id.doname);
		holder_0.multiimg = (ImageView) re.findViewById(R.id.multiimg);
		holder_0.multi_acceptnum = (TextView) re
				.findViewById(R.id.multi_acceptnum);
		holder_0.failimg = (ImageView) re.findViewById(R.id.failimg);
		holder_0.task_status2 = (TextView) re.findViewById(R.id.task_status2);

		holder_0.datetxt = (TextView) re.findViewById(R.id.datetxt);
		holder_0.work_devide = (ImageView) re.findViewById(R.id.work_devide);

		holder_0.work_lay = re.findViewById(R.id.work_lay);

	}

	public static class ViewHolder {
		ImageView icon_type, workimg, failimg, work_ignore, unread_msg_img,
				alarmimg, repeatimg, multiimg, work_devide;
		TextView workcontent, time, datetxt, secondcontent, task_status2,
				doname, multi_acceptnum, unread_msg_number, wran_txt;
		View msg_bg;
		public View work_lay;

	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in setData_Report supplies the report, whose id and local_create_time
			// are passed as the "id" and "work_creattime" extras.
			Report item = (Report) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, ReportInfoActivity.class);
			intent.putExtra("id", item.id);
			intent.putExtra("work_creattime", item.local_create_time);
			mContext.startActivity(intent);

		}
	};

}
