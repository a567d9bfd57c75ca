/*
 * Binds a list of WorkList reports into reused list rows, showing each report's time, sender,
 * summary title and a read or unread style. getView inflates a row once through get, which stores
 * a ViewHolder under the R.id.TAG key. setData then fills that holder on every bind and stores the
 * current WorkList as the row's plain tag. Tapping a row reads that plain tag back, turns a "0"
 * status into "1", removes the report's entry from the array given to setreportmsgnumarray, and
 * opens ReportInfoNewActivity with the report id.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.ReportInfoNewActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.WorkList;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class ReportjlAdapter2 extends XtomAdapter {
	/**
	 * Offset subtracted from the list position before indexing workinfos; at 0, position 3 reads
	 * element 3.
	 */
	private static final int First_item_index = 0;
	private List<WorkList> workinfos;
	/**
	 * Keyed by report id; the click handler deletes the tapped report's key, so
	 * setreportmsgnumarray has to be called before any row can be tapped.
	 */
	private SparseIntArray reportMsgArray;
	private boolean notshowread = false;

	/**
	 * Optional remark names; when one matches a report's post_uid it replaces the sender nickname
	 * shown in the row.
	 */
	private ArrayList<NoteName> note_names;

	public ReportjlAdapter2(Context context, List<WorkList> workinfos) {
		super(context);
		this.workinfos = workinfos;
	}

	public void setnotshowread(boolean notshowread) {
		this.notshowread = notshowread;
	}

	public void setreportmsgnumarray(SparseIntArray mnumarray) {
		reportMsgArray = mnumarray;
	}

	public void setnote_names(ArrayList<NoteName> namenotes) {
		note_names = namenotes;
	}

	/**
	 * One listener shared by every row; it depends on setData having put the row's WorkList in the
	 * view's plain tag. The status is changed on the same object held in workinfos, so
	 * notifyDataSetChanged redraws that row in the read style before the detail screen opens.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorkList work = (WorkList) v.getTag();
			if ("0".equals(work.task_status)) {
				work.task_status = "1";
			}
			notifyDataSetChanged();
			reportMsgArray.delete(work.id);
			Intent intent = new Intent(mContext, ReportInfoNewActivity.class);
			intent.putExtra("report_id", work.id);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Captured once when the adapter is built and passed to BaseUtil.TransTime on every bind, so
	 * all rows are formatted against these stored values rather than recomputed per bind.
	 */
	private final String todaystr = BaseUtil.getnowdaytimestr();
	private final String yestodaystr = BaseUtil.getYestodaystr();

	@Override
	public int getCount() {
		return workinfos == null ? 0 : workinfos.size();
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
		// Only new rows are inflated; a recycled convertView already carries its ViewHolder under
		// R.id.TAG.
		if (convertView == null) {
			convertView = get(position);
		}
		setData(convertView, position);
		return convertView;
	}

	private void setData(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView
				.getTag(org.lanvavo.dingwork.R.id.TAG);
		// Reset before the check because a recycled row may have been position 0 before; only the
		// top row shows the top line.
		holder.topview.setVisibility(View.GONE);
		if (position == 0) {
			holder.topview.setVisibility(View.VISIBLE);
		}
		int count = getCount();
		position = position - First_item_index;

		WorkList workinfo = workinfos.get(position);
		String createtime = BaseUtil.TransTime(workinfo.create_time,
				todaystr, yestodaystr);
		holder.creat_time.setText(createtime);
		String post_nickname = workinfo.post_nickname;
		// Linear scan: the first remark whose uid equals post_uid wins, and with no match the
		// original nickname stays.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				if (note.getuid().equals(workinfo.post_uid)) {
					// 显示备注名称
					post_nickname = note.getnote_name();
					break;
				}
			}
		}
		holder.sendername.setText(post_nickname + ":");
		holder.title.setText(workinfo.period_summary_name);
		convertView.setOnClickListener(itemclicklistener);
		// Any status other than "1", including "0", gets the unread label and colors; both
		// branches set text, icon and all three colors, so a recycled row keeps nothing from its
		// previous report.
		if (workinfo.task_status.equals("1")) {
			holder.readstatus.setText("已阅");
			holder.typeico.setImageResource((R.drawable.icon_report2));
			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.text_remind_title));
			holder.sendername.setTextColor(mContext.getResources().getColor(
					R.color.text_remind_title));
			holder.readstatus.setTextColor(mContext.getResources().getColor(
					R.color.text_remind_title));
		} else {
			holder.readstatus.setText("未阅");
			holder.typeico.setImageResource((R.drawable.icon_report));
			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.gray39));
			holder.sendername.setTextColor(mContext.getResources().getColor(
					R.color.gray39));
			holder.readstatus.setTextColor(mContext.getResources().getColor(
					R.color.orange_68));
		}
		// Plain tag, separate from the keyed R.id.TAG holder; this is what itemclicklistener reads
		// back.
		convertView.setTag(workinfo);
	}

	private View get(int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.daywork_wait_report_list, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, view);
		// Keyed tag so the plain tag stays free for the bound WorkList.
		view.setTag(org.lanvavo.dingwork.R.id.TAG, holder);
		return view;
	}

	private void findView(ViewHolder holder, View view) {
		holder.creat_time = (TextView) view.findViewById(R.id.time);
		holder.sendername = (TextView) view.findViewById(R.id.fromname);
		holder.title = (TextView) view.findViewById(R.id.title_report);
		holder.readstatus = (TextView) view.findViewById(R.id.status);
		holder.topview = view.findViewById(R.id.topline);
		holder.typeico = (ImageView) view.findViewById(R.id.icon_type);
	}

	private static class ViewHolder {
		TextView creat_time, sendername, title, readstatus;
		View topview;
		ImageView typeico;
	}

}
