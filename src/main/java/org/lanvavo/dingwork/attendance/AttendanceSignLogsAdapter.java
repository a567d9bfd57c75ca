/*
 * Shows a person's punch log as RecyclerView rows. Each row gets a title prefix, text color, dot
 * image, status label and connecting line, chosen from the entry's category, type and status.
 * setDataList stores the list that getItemCount and onBindViewHolder read. The status label's look
 * comes from AttendanceSignViewControl.setSignStatusView.
 */
package org.lanvavo.dingwork.attendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;

public class AttendanceSignLogsAdapter extends RecyclerView.Adapter<AttendanceSignLogsAdapter.RuleHolder> {
	private List<AttendanceSignLogEntity> allRulesList;
	private final Context mContext;
	public AttendanceSignLogsAdapter(Context context) {
		mContext = context;
	}

	@Override
	public RuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_log, parent, false);
		return new RuleHolder(view);
	}

	@Override
	public void onBindViewHolder(RuleHolder holder, int position) {
		AttendanceSignLogEntity entity = allRulesList.get(position);

		String title = "";
		// The prefix is chosen only for category 0. Other categories show the title alone.
		if (entity.getcategory() == 0 && entity.getType() == 0) {
			//上班
			title = "上班 ";
		} else if (entity.getcategory() == 0 && entity.getType() == 1) {
			//下班
			title = "下班 ";
		} else if (entity.getcategory() == 0 && entity.getType() == 2) {
			//打卡时间
			title = "打卡时间" + (position + 1) + ": ";
		}
		title += entity.getTitle();
		holder.titleView.setText(title);

		// Category-0 entries other than type 2 are drawn gray. Their status is hidden except for
		// status 3, which is shown using the label for status 0.
		if (entity.getcategory() == 0 && entity.getType() != 2) {
			//灰色
			holder.statusView.setVisibility(View.GONE);
			holder.statusImg.setImageResource(R.drawable.att_sign_log_status);
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.grayAA));
			if (3 == entity.getStatus()) {
				holder.statusView.setVisibility(View.VISIBLE);
				AttendanceSignViewControl.getInstance().setSignStatusView(holder.statusView, 0);
			}
		} else {
			holder.statusImg.setImageResource(R.drawable.att_sign_log_normal);
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.gray44));
			int status=entity.getStatus();
			holder.statusView.setVisibility(View.VISIBLE);
			// All other entries show their own status value.
			AttendanceSignViewControl.getInstance().setSignStatusView(holder.statusView,status);
		}

		// Runs after the branch above, so type 2 hides the status in every category.
		if (entity.getType() == 2) {
			//打卡时间：不显示考勤结果
			holder.statusView.setVisibility(View.GONE);
		}
		// The line links a row to the next one and is hidden on the last row.
		holder.lineImg.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount() {
		return allRulesList == null ? 0 : allRulesList.size();
	}

	/**
	 * Does not notify the adapter, so callers must call notifyDataSetChanged after they set a
	 * list.
	 */
	public void setDataList(List<AttendanceSignLogEntity> allRulesList) {
		this.allRulesList = allRulesList;
	}

	static class RuleHolder extends RecyclerView.ViewHolder {
		View container;
		TextView titleView,statusView;
		ImageView statusImg, lineImg;

		public RuleHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			statusView = (TextView) itemView.findViewById(R.id.log_status);
			statusImg = (ImageView) itemView.findViewById(R.id.point);
			lineImg= (ImageView) itemView.findViewById(R.id.log_line);
			container = itemView.findViewById(R.id.container_layout);
		}
	}

}
