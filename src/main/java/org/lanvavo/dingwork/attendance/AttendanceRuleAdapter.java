/*
 * Shows attendance rules as RecyclerView rows and turns taps on a row into EventBus events.
 * setDataList stores the list that getItemCount and onBindViewHolder read. Each bind sets the
 * row's text, location icon, arrow, delete icon, unread dot and bottom line from one
 * AttendanceRuleEntity. The two click listeners change that same entity object, setting its
 * actionType to "delete" or "click", and then post it on the default EventBus, so a subscriber
 * tells the two actions apart by that field.
 */
package org.lanvavo.dingwork.attendance;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.lanvavo.dingwork.R;

/**
 * Holds no copy of the rules. It reads whatever list setDataList last stored.
 */
public class AttendanceRuleAdapter extends RecyclerView.Adapter<AttendanceRuleAdapter.RuleHolder> {
	private AttendanceTypeChooseActivity activity;
	private List<AttendanceRuleEntity> allRulesList;

	public AttendanceRuleAdapter(AttendanceTypeChooseActivity context) {
		activity = context;
	}

	@Override
	public RuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_rule, parent, false);
		return new RuleHolder(view);
	}

	@Override
	public void onBindViewHolder(RuleHolder holder, int position) {
		AttendanceRuleEntity entity = allRulesList.get(position);
		holder.titleView.setText(entity.getTitle());
		holder.contentView.setText(entity.getContent());

		// A null or empty type marks a rule that has no fixed place, so the row gets the location
		// icon and, if content is empty, a default caption.
		if (entity.getType() == null || entity.getType().isEmpty()) {
			//不限打卡位置
			if (entity.getContent().isEmpty()) {
				holder.contentView.setText("不限打卡位置");
			}
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.attendance_location_left_normal, 0, 0, 0);
			holder.arrow.setVisibility(View.GONE);
		} else {
			// Removes the location icon a recycled holder may still show from an earlier rule that
			// had an empty type.
			holder.contentView.setCompoundDrawables(null, null, null, null);
			holder.arrow.setVisibility(View.VISIBLE);
		}

		holder.delImgView.setVisibility(1 == entity.canBeDel() ? View.VISIBLE : View.GONE);
		// This line decides the arrow's final state and overrides the settings made just above.
		// For example, canBeDel 1 with type "x" gives a visible delete icon and no arrow.
		holder.arrow.setVisibility((1 == entity.canBeDel() || entity.getType() == null || entity.getType().isEmpty()) ? View.GONE : View.VISIBLE);
		holder.redPointView.setVisibility(1 == entity.getIsUnread() ? View.VISIBLE : View.GONE);
		holder.container.setTag(entity);

		// The position saved here is the one used when the delete icon is clicked, so it must
		// point into the current list at that time.
		holder.delImgView.setTag(R.id.TAG, position);
		holder.delImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (int) v.getTag(R.id.TAG);
				AttendanceRuleEntity entity = allRulesList.get(position);
				entity.setActionType("delete");
				EventBus.getDefault().post(entity);
			}
		});
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttendanceRuleEntity entity = (AttendanceRuleEntity) v.getTag();
				entity.setActionType("click");
				EventBus.getDefault().post(entity);
			}
		});
		// Only the last row shows the bottom line. With 3 items, only position 2 shows it.
		holder.bottomLine.setVisibility(getItemCount() - 1 == position ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount() {
		return allRulesList == null ? 0 : allRulesList.size();
	}

	/**
	 * Does not call notifyDataSetChanged, so callers must refresh the adapter after they swap the
	 * list.
	 */
	public void setDataList(List<AttendanceRuleEntity> allRulesList) {
		this.allRulesList = allRulesList;
	}

	static class RuleHolder extends RecyclerView.ViewHolder {
		View container, bottomLine;
		TextView titleView, contentView;
		ImageView redPointView, delImgView, arrow;

		public RuleHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			contentView = (TextView) itemView.findViewById(R.id.content);
			redPointView = (ImageView) itemView.findViewById(R.id.red_point);
			delImgView = (ImageView) itemView.findViewById(R.id.del_img);
			arrow = (ImageView) itemView.findViewById(R.id.arrow);
			container = itemView.findViewById(R.id.container_layout);
			bottomLine = itemView.findViewById(R.id.bottom_line);
		}
	}
}
