/*
 * Shows Report items in a RecyclerView grouped by day: a row shows its date only when its
 * create_time prefix differs from the row above, and otherwise shows a divider instead.
 * onCreateViewHolder inflates listitem_approve_jl, and MyViewHolder looks up its views once.
 * onBindViewHolder hands the holder to setData, which fills the title, optional content, sender
 * with an optional workgroup suffix and a colored status label. Each row's work_lay carries its
 * Report as tag, and the shared click listener uses it to open ReportInfoNewActivity with the
 * report id and copy_from_uid.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Report;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

public class ReportjlRecyderAdapter extends
		RecyclerView.Adapter<ReportjlRecyderAdapter.MyViewHolder> {

	/**
	 * Offset subtracted from the adapter position before indexing workinfos; at 0, positions map
	 * directly to list indexes.
	 */
	private int First_item_index = 0;
	private List<Report> workinfos;
	private boolean notshowread = false;
	private boolean showDate = true; // 是否显示日期

	/**
	 * Remark names; the first whose uid matches post_uid replaces the sender nickname.
	 */
	private ArrayList<NoteName> note_names;

	public ReportjlRecyderAdapter(Context context, List<Report> workinfos) {
		activity = context;
		mInflater = LayoutInflater.from(context);
		this.workinfos = workinfos;
	}

	public void setnotshowread(boolean notshowread) {
		this.notshowread = notshowread;
	}

	public void setnote_names(ArrayList<NoteName> namenotes) {
		note_names = namenotes;
	}

	private Context activity;
	private LayoutInflater mInflater;

	/**
	 * Reads the Report that setData stored as the tag of work_lay.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Report work = (Report) v.getTag();
			Intent intent = new Intent(activity.getApplicationContext(),
					ReportInfoNewActivity.class);
			intent.putExtra("report_id", work.getId());
			intent.putExtra("copy_from_uid", work.getCopy_from_uid());
			activity.startActivity(intent);
		}
	};

	@Override
	public int getItemCount() {
		return workinfos == null ? 0 : workinfos.size();
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		setData(holder, position);
	}

	public void isShowDate(boolean isShowDate) {
		this.showDate = isShowDate;
	}

	private void setData(MyViewHolder holder, int position) {
		Report contact = workinfos.get(position - First_item_index);

		// The first ten characters of create_time are treated as the day key; create_time must be
		// at least ten characters long or substring throws.
		String createtime = contact.getcreate_time().substring(0, 10);
		if (position == 0) {
			holder.topview.setVisibility(View.GONE);
			holder.creat_time.setVisibility(View.VISIBLE);
			holder.creat_time.setText(createtime);
		} else {
			// Compares with the previous row's key. If rows 4 and 5 share it, row 5 hides its date
			// and shows topview; if they differ, row 5 starts a new day group and shows its date.
			// Row 0 always shows its date.
			if (contact.getcreate_time()
					.substring(0, 10)
					.equals(workinfos.get(position - 1).getcreate_time()
							.substring(0, 10))) {
				holder.topview.setVisibility(View.VISIBLE);
				holder.creat_time.setVisibility(View.GONE);

			} else {
				holder.topview.setVisibility(View.GONE);
				holder.creat_time.setVisibility(View.VISIBLE);
				holder.creat_time.setText(createtime);
			}
		}

		String approve_title = contact.getTitle();
		holder.approve_title.setText(approve_title);
		String approve_content = contact.getcontent();
		// Empty content hides the content line, so the row collapses around the title.
		boolean isempty = ShowUserAvatarUtil.isNull(approve_content);
		if (isempty) {
			holder.approve_content.setVisibility(View.GONE);
		} else {
			holder.approve_content.setVisibility(View.VISIBLE);
			holder.approve_content.setText(approve_content);
		}

		String post_nickname = contact.getpost_nickname();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				if (note.getuid().equals(contact.getpost_uid())) {
					// 显示备注名称
					post_nickname = note.getnote_name();
					break;
				}
			}
		}

		String gongsiname = contact.getWorkgroup_name();

		// The sender shows as the nickname alone, or as nickname@workgroup when a workgroup name
		// is present.
		if (ShowUserAvatarUtil.isNull(gongsiname)) {
			holder.sendername.setText(post_nickname);
		} else {
			holder.sendername.setText(post_nickname + "@" + gongsiname);
		}

		String status = contact.getWorkreport_status();
		// "-1" is tested before "1" because "-1" also ends with "1"; reversing the order would
		// label unread reports as read. Because matching uses endsWith, any value ending in one of
		// these suffixes takes that branch.
		if (status.endsWith("-1")) {
			holder.status.setText("未阅");
			holder.status.setTextColor(0xffff6767);
		} else if (status.endsWith("0")) {
			holder.status.setText("等待阅读");
			holder.status.setTextColor(0xffa3a3a3);
		} else if (status.endsWith("1")) {
			holder.status.setText("已阅");
			holder.status.setTextColor(0xffa3a3a3);
		} else if (status.endsWith("3")) {
			holder.status.setText("已撤销");
			holder.status.setTextColor(0xffa3a3a3);
		}

		String copy_from_uid = contact.getCopy_from_uid();
		// A copy_from_uid other than "0" or empty marks a copied report; its status is made
		// INVISIBLE, which keeps its space in the layout, unlike GONE.
		if (!copy_from_uid.equals("0") && !copy_from_uid.equals("")) {
			holder.status.setVisibility(View.INVISIBLE);
		} else {
			holder.status.setVisibility(View.VISIBLE);
		}
		// The listener goes on work_lay rather than the root view, so only that area opens the
		// detail screen.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(contact);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(
				R.layout.listitem_approve_jl, parent, false));
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView approve_title, approve_content, status, sendername, creat_time;
		View topview, work_lay;

		public MyViewHolder(View v) {
			super(v);
			topview = v.findViewById(R.id.topview);
			creat_time = (TextView) v.findViewById(R.id.creat_time);
			approve_title = (TextView) v.findViewById(R.id.approve_title);
			approve_content = (TextView) v.findViewById(R.id.approve_content);
			status = (TextView) v.findViewById(R.id.status);
			sendername = (TextView) v.findViewById(R.id.sendername);
			work_lay = v.findViewById(R.id.work_lay);
		}
	}

}
