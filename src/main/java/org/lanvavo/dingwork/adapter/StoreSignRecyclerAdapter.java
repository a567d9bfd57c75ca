/*
 * Shows attendance entries as rows of the same layout as the report list, grouped under day
 * headers. setData_Report compares each entry's getDate with its neighbours to place headers and
 * dividers. It styles each row by isEnabled and shows the schedule name and two text fields. The
 * list and alias list are held by reference, and setListData does not notify. A row click opens
 * AttendanceSignActionActivity with the entry's identifiers.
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
import org.lanvavo.dingwork.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingwork.db.ReportDBClient;
import org.lanvavo.dingwork.entity.AttendanceInfo;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.util.DateUtil;

public class StoreSignRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected Context mContext;
	private LayoutInflater mInflater;
	private SimpleDateFormat dateFormat;
	private ArrayList<AttendanceInfo> allAttendancesList;
	private static final int VIEWTYPE_WORK_TWO = 0;
	private static final int VIEWTYPE_WORK_THREE = 1;
	private ArrayList<NoteName> note_names;
	private String todaystr;
	private String yestodaystr;
	private String myuid;
	private String nowtime;
	private ReportDBClient mreportClient;
	private String entrance;

	public StoreSignRecyclerAdapter(Context context, ArrayList<AttendanceInfo> arrayList, String myuid) {
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		this.myuid = myuid;
		this.allAttendancesList = arrayList;
		// Built with the pattern "yyyy年MM月dd日", so the today comparison below only works when
		// getDate begins in that same format.
		todaystr = DateUtil.getCurrentTime("yyyy年MM月dd日");
		yestodaystr = BaseUtil.getYestodaystr();
		nowtime = BaseUtil.getnowdaytimestr();
		mreportClient = ReportDBClient.get(this.mContext, myuid);
	}

	/**
	 * This only replaces the reference. The caller must notify the adapter for the change to
	 * appear.
	 */
	public void setListData(ArrayList<AttendanceInfo> arrayList) {
		this.allAttendancesList = arrayList;
	}

	public void setnote_names(ArrayList<NoteName> arrayList) {
		note_names = arrayList;
	}

	// 创建视图
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every row uses the report row layout and a ViewHolder1.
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
	 * One listener is shared by all rows. It reads the AttendanceInfo that setData_Report stores
	 * under R.id.TAG.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AttendanceInfo temp = (AttendanceInfo) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, AttendanceSignActionActivity.class);
			// The keys do not follow the getter names: "team_id" carries getId(), "team_name"
			// carries getSchedule(), and "group_id" carries getTeam_id(). The receiving activity
			// relies on these keys.
			intent.putExtra("team_id", temp.getId());
			intent.putExtra("schedule_id", temp.getSchedule_id());
			intent.putExtra("team_name", temp.getSchedule());
			intent.putExtra("group_id", temp.getTeam_id());
			intent.putExtra("from", 1);
			mContext.startActivity(intent);
		}
	};

	// 绑定数据
	private void setData_Report(ViewHolder1 holder, final int position) {
		AttendanceInfo temp = allAttendancesList.get(position);

		boolean isshowdatetxt = false;

		// A header appears on the first row and wherever the previous entry's date is not
		// equal_str to this one at length 10.
		if (position == 0) {
			isshowdatetxt = true;
		} else {
			AttendanceInfo pre_temp = allAttendancesList.get(position - 1);
			if (BaseUtil.equal_str(temp.getDate(), pre_temp.getDate(), 10)) {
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

		String quan_main_date = temp.getDate();

		if (BaseUtil.equal_str(quan_main_date, todaystr, 10)) {
			// The pattern "yyyy年MM月dd" is exactly 10 characters (4+1+2+1+2), so substring(0,10)
			// matches it and drops the trailing 日 that todaystr carries.
			String str = BaseUtil.TransWeekFormat(quan_main_date.substring(0, 10), "yyyy年MM月dd");
			String weekday = "今日" + " " + str;

			holder.datetxt.setTextColor(0xff1cb49d);
			holder.datetxt.setText(weekday);

		} else {
			String date = BaseUtil.TransMothAndDay(quan_main_date);
			holder.datetxt.setTextColor(0xffa3a3a3);
			holder.datetxt.setText(date);
		}

		// The two branches differ only in icon, headline colour and task_status visibility.
		// getTxt2 is visible only on disabled entries, though it is set in both cases.
		if (temp.isEnabled()) {
			holder.icon_type.setImageResource(R.drawable.icon_attendance);
			holder.workcontent.setTextColor(0xff222222);
			holder.workcontent.setText(temp.getSchedule());
			holder.time.setTextColor(mContext.getResources().getColor(R.color.grayC3));
			holder.time.setText(temp.getTxt1());
			holder.secondcontent.setVisibility(View.GONE);
			// INVISIBLE hides the label but keeps its space in the layout, so rows stay aligned.
			holder.task_status.setVisibility(View.INVISIBLE);
			holder.task_status.setTextColor(mContext.getResources().getColor(R.color.grayC3));
			holder.task_status.setText(temp.getTxt2());

		} else {
			holder.icon_type.setImageResource(R.drawable.icon_attendance2);
			holder.workcontent.setTextColor(0xff999999);
			holder.workcontent.setText(temp.getSchedule());
			holder.time.setTextColor(mContext.getResources().getColor(R.color.grayC3));
			holder.time.setText(temp.getTxt1());
			holder.secondcontent.setVisibility(View.GONE);
			holder.task_status.setVisibility(View.VISIBLE);
			holder.task_status.setTextColor(mContext.getResources().getColor(R.color.grayC3));
			holder.task_status.setText(temp.getTxt2());

		}

		boolean isshowdevider = false;
		// The divider appears only between two entries on the same day, so each day group ends
		// without one.
		if (position < (allAttendancesList.size() - 1)) {
			AttendanceInfo next_temp = allAttendancesList.get(position + 1);
			if (BaseUtil.equal_str(temp.getDate(), next_temp.getDate(), 10)) {
				isshowdevider = true;
			}
		}

		if (isshowdevider) {
			holder.work_devide.setVisibility(View.VISIBLE);
		} else {
			holder.work_devide.setVisibility(View.GONE);
		}

		// The tag must hold the current entry because the shared listener reads it. Views are
		// recycled, so it is reset on every bind.
		holder.work_lay.setTag(R.id.TAG, temp);
		holder.work_lay.setOnClickListener(itemclicklistener);
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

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
		// A null list reports zero rows, so the RecyclerView shows an empty list.
		if (allAttendancesList != null) {
			return allAttendancesList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Stored only by this getter and setter. Nothing in the binding logic reads it.
	 */
	public String getEntrance() {
		return entrance;
	}

	public void setEntrance(String entrance) {
		this.entrance = entrance;
	}

}
