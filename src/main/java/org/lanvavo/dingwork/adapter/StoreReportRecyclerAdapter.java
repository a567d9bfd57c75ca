/*
 * Shows a list of reports, grouped by creation day, as one row layout per report. setData_Report
 * fills each row: it swaps in local aliases for the poster, copier and handler, and shows a day
 * header and divider by comparing each report's date with its neighbours. It picks colours and the
 * status label from workreport_status, and the headline text from status. The adapter holds its
 * list and alias list by reference and does not refresh itself after setListData or setnote_names.
 * A row click can write read state through ReportDBClient before it opens the report detail
 * screen.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.util.BaseUtil;

public class StoreReportRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected Context mContext;
	private LayoutInflater mInflater;
	private SimpleDateFormat dateFormat;
	/**
	 * Shared by reference with the caller. setListData only swaps the reference, so the caller
	 * must call a notify method afterwards for the change to show.
	 */
	private ArrayList<Report> allreports;
	private static final int VIEWTYPE_WORK_TWO = 0;
	private static final int VIEWTYPE_WORK_THREE = 1;
	/**
	 * Optional uid-to-alias pairs. When this is null or empty, the nicknames stored on each report
	 * are shown unchanged.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * Captured once in the constructor, so an adapter that is still alive after midnight keeps
	 * treating the earlier day as today.
	 */
	private String todaystr;
	private String yestodaystr;
	private String myuid;
	private String nowtime;
	/**
	 * Bound to myuid. It is used only to persist the read flag of copied reports when one is
	 * clicked.
	 */
	private ReportDBClient mreportClient;

	public StoreReportRecyclerAdapter(Context context, ArrayList<Report> arrayList, String myuid) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.myuid = myuid;
		this.allreports = arrayList;
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
		nowtime = BaseUtil.getnowdaytimestr();
		mreportClient = ReportDBClient.get(this.mContext,myuid);
	}

	public void setListData(ArrayList<Report> arrayList) {
		this.allreports = arrayList;
	}

	public void setnote_names(ArrayList<NoteName> arrayList) {
		note_names = arrayList;
	}

	// 创建视图
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every row inflates the same layout and is always a ViewHolder1.
		return new ViewHolder1(mInflater.inflate(R.layout.listitem_daywork_approve, parent, false));

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof ViewHolder1) {
			ViewHolder1 vh = (ViewHolder1) holder;
			setData_Report(vh, position);
		}
	}

	/**
	 * One listener is shared by all rows. It finds the clicked Report through the R.id.TAG tag
	 * that setData_Report sets on work_lay.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Report temp = (Report) v.getTag(R.id.TAG);
			// An unread copy (status "3", workreport_status "0") is marked read in the database
			// and in memory. notifyDataSetChanged then rebinds every row, so this one is redrawn
			// in the read style.
			if (temp.getStatus().equals("3") && temp.getWorkreport_status().equals("0")) {
				mreportClient.setCopyIsRead(temp.id, myuid);
				temp.setWorkreport_status("1");
				notifyDataSetChanged();
			}
			// The detail screen opens on every click, whether or not the report was just marked
			// read.
			Intent intent = new Intent(mContext, ReportInfoNewActivity.class);
			intent.putExtra("report_id", temp.id);
			intent.putExtra("copy_from_uid", temp.getCopy_from_uid());
			mContext.startActivity(intent);

		}
	};

	// 绑定数据
	private void setData_Report(ViewHolder1 holder, final int position) {
		Report temp = allreports.get(position);
		String str_post_uid = temp.getpost_uid();
		String str_post_nickname = temp.getpost_nickname();
		// Linear scan in which the first entry whose uid matches wins. The same scan is repeated
		// below for the copier and the handler.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note_name : note_names) {
				if (note_name.getuid().equals(temp.getpost_uid())) {
					str_post_nickname = note_name.getnote_name();
					break;
				}
			}
		}
		String str_copy_from_nickname = temp.getCopy_nickname();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note_name : note_names) {
				if (note_name.getuid().equals(temp.getCopy_from_uid())) {
					str_copy_from_nickname = note_name.getnote_name();
					break;
				}
			}
		}
		String str_do_nickname = temp.getdo_nickname();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note_name : note_names) {
				if (note_name.getuid().equals(temp.getdo_uid())) {
					str_do_nickname = note_name.getnote_name();
					break;
				}
			}
		}

		boolean isshowdatetxt = false;

		// The day header shows on the first row and wherever the previous report's create_time is
		// not equal_str to this one at length 10. A run of same-day rows therefore shares one
		// header.
		if (position == 0) {
			isshowdatetxt = true;
		} else {
			Report pre_temp = allreports.get(position - 1);
			if (BaseUtil.equal_str(temp.getcreate_time(), pre_temp.getcreate_time(), 10)) {
				isshowdatetxt = false;
			} else {
				isshowdatetxt = true;
			}
		}

		if (isshowdatetxt) {
			holder.datetxt.setVisibility(View.VISIBLE);
		} else {
			holder.datetxt.setVisibility(View.GONE);
		}

		String create_time = temp.getcreate_time();
		// create_time needs at least 16 characters. For "YYYY-MM-DD hh:mm:ss", substring(5,11)
		// gives "MM-DD ", which becomes "MM.DD ", and appending substring(11,16) gives "MM.DD
		// hh:mm".
		create_time = create_time.substring(5, 11).replace('-', '.')
				+ create_time.substring(11, 16);
		String quan_main_date = temp.getcreate_time();
		// For today the header reads "今日" plus the weekday, and the row shows only the last 5
		// characters, "hh:mm". For other days the row shows the first 5 characters, "MM.DD".
		if (BaseUtil.equal_str(quan_main_date, todaystr, 10)) {
			String str = BaseUtil.TransWeek(quan_main_date.substring(0, 10));
			String weekday = "今日" + " " + str;

			holder.datetxt.setTextColor(0xff1cb49d);
			holder.datetxt.setText(weekday);
			holder.time.setText(create_time.substring(
					create_time.length() - 5, create_time.length()));

		} else {
			String date = BaseUtil.TransMothAndDay(quan_main_date);
			holder.datetxt.setTextColor(0xffa3a3a3);
			holder.datetxt.setText(date);
			holder.time.setText(create_time.substring(0, 5));
		}

		// Values other than "-1", "0", "1" and "3" set nothing here, so a recycled row keeps the
		// icon and colours of whatever it showed before.
		String report_status = temp.getWorkreport_status();
		if (report_status.equals("-1")) {
			holder.icon_type.setImageResource(R.drawable.icon_report);
			holder.workcontent.setTextColor(0xff222222);
			holder.secondcontent.setTextColor(0xff8a8a8a);
			holder.time.setTextColor(0xffcccccc);
			holder.task_status.setTextColor(0xfffc686a);
			holder.task_status.setText("未阅");

		} else if (report_status.equals("0")) {
			holder.icon_type.setImageResource(R.drawable.icon_report);
			holder.workcontent.setTextColor(0xff222222);
			holder.secondcontent.setTextColor(0xff8a8a8a);

			holder.time.setTextColor(0xffc3c3c3);
			holder.task_status.setTextColor(0xffc3c3c3);
			holder.task_status.setText("等待阅读");
		} else if (report_status.equals("1")) {
			holder.icon_type.setImageResource(R.drawable.icon_report2);
			holder.workcontent.setTextColor(0xff999999);
			holder.secondcontent.setTextColor(0xffc3c3c3);

			holder.time.setTextColor(0xffc3c3c3);
			holder.task_status.setTextColor(0xffc3c3c3);
			holder.task_status.setText("已阅");
		} else if (report_status.equals("3")) {
			holder.icon_type.setImageResource(R.drawable.icon_report2);
			holder.workcontent.setTextColor(0xff999999);
			holder.secondcontent.setTextColor(0xffc3c3c3);

			holder.time.setTextColor(0xffc3c3c3);
			holder.task_status.setTextColor(0xffc3c3c3);
			holder.task_status.setText("已撤销");
		}

		// status picks the headline. "0" reads "汇报给" plus the handler, with the title on the
		// second line.
		String status = temp.getStatus();
		if (status.equals("0")) {// 汇报
			String report_name = "汇报给" + str_do_nickname;
			holder.workcontent.setText(report_name);
			String report_content = temp.getTitle();
			holder.secondcontent.setText(report_content);
			holder.secondcontent.setVisibility(View.VISIBLE);
			holder.task_status.setVisibility(View.VISIBLE);

		} else if (status.endsWith("1")) {
			String report_name = str_post_nickname + "：" + temp.getTitle();
			holder.workcontent.setText(report_name);
			holder.secondcontent.setVisibility(View.GONE);

			holder.task_status.setVisibility(View.VISIBLE);

		} else if (status.equals("3")) {// 抄送
			if (report_status.equals("0")) {
				holder.icon_type.setImageResource(R.drawable.icon_report);
				holder.workcontent.setTextColor(0xff222222);
				holder.secondcontent.setTextColor(0xff8a8a8a);
			} else if (report_status.equals("1")) {
				holder.icon_type.setImageResource(R.drawable.icon_report2);
				holder.workcontent.setTextColor(0xff999999);
				holder.secondcontent.setTextColor(0xffc3c3c3);
			}
			holder.time.setTextColor(0xffc3c3c3);
			String report_name = "由" + str_copy_from_nickname + "抄送";
			holder.workcontent.setText(report_name);
			String report_info = str_post_nickname + "：" + temp.getTitle();
			holder.secondcontent.setText(report_info);
			holder.secondcontent.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the status label's space in the layout, so copied rows line up with
			// the others.
			holder.task_status.setVisibility(View.INVISIBLE);
		}

		boolean isshowdevider = false;
		// The divider shows only when the next report falls on the same day, so the last row of
		// each day group has none.
		if (position < (allreports.size() - 1)) {
			Report next_temp = allreports.get(position + 1);
			if (BaseUtil.equal_str(temp.getcreate_time(), next_temp.getcreate_time(), 10)) {
				isshowdevider = true;
			}
		}

		if (isshowdevider) {
			holder.work_devide.setVisibility(View.VISIBLE);
		} else {
			holder.work_devide.setVisibility(View.GONE);
		}

		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, temp);
		// A trailing drawable marks reports whose Ma_id is neither empty nor "0". Passing 0 clears
		// it, which a recycled row needs.
		holder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				!isNull(temp.getMa_id()) && !"0".equals(temp.getMa_id()) ? R.drawable.arrive_office_tips : 0, 0);
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Looks up the row's child views once, so binding does not repeat findViewById.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView icon_type;
		TextView workcontent;
		TextView secondcontent;
		TextView time;
		TextView task_status;
		TextView datetxt;
		ImageView work_devide;
		View work_lay;

		public ViewHolder1(View itemView) {
			super(itemView);
			icon_type = (ImageView) itemView.findViewById(R.id.icon_type);
			workcontent = (TextView) itemView.findViewById(R.id.workcontent);
			secondcontent = (TextView) itemView.findViewById(R.id.secondcontent);
			time = (TextView) itemView.findViewById(R.id.time);
			task_status = (TextView) itemView.findViewById(R.id.task_status);
			datetxt = (TextView) itemView.findViewById(R.id.datetxt);
			work_devide = (ImageView) itemView.findViewById(R.id.work_devide);

			work_lay = itemView.findViewById(R.id.work_lay);
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows instead of failing.
		if (allreports != null) {
			return allreports.size();
		} else {
			return 0;
		}
	}

}
