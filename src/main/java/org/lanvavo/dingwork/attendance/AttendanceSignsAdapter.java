/*
 * Lists the day's attendance schedule entries in a RecyclerView, each row showing the schedule
 * name and punch text. The row and its punch icon each share one click listener set from outside,
 * and each view is tagged with its entity so that listener can tell which item was tapped.
 * Listeners are read at bind time, so they must be set before rows are bound, and replacing the
 * list does not notify the adapter.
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

public class AttendanceSignsAdapter extends RecyclerView.Adapter<AttendanceSignsAdapter.RuleHolder> {

    /**
     * May be null; getItemCount then reports 0 rows.
     */
    private List<AttendanceSignIndexScheduleEntity> allSignsList;
    private final Context mContext;
    private View.OnClickListener onClickListener;
    private View.OnClickListener punchClickListener;

    public AttendanceSignsAdapter(Context context, List<AttendanceSignIndexScheduleEntity> signsList) {
        this.mContext = context;
        setDataList(signsList);
    }

    @Override
    public RuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_sign, parent, false);
        return new RuleHolder(view);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setPunchClickListener(View.OnClickListener punchClickListener) {
        this.punchClickListener = punchClickListener;
    }

    @Override
    public void onBindViewHolder(RuleHolder holder, int position) {
        AttendanceSignIndexScheduleEntity attendanceSignIndexScheduleEntity = allSignsList.get(position);
        holder.nameView.setText(attendanceSignIndexScheduleEntity.getSchedule());
        holder.timeView.setText(attendanceSignIndexScheduleEntity.getPunch_txt());
        // Only the first row shows the top view, and every other row hides it, so recycled holders
        // stay right.
        if (position == 0) {
            holder.topview.setVisibility(View.VISIBLE);
        } else {
            holder.topview.setVisibility(View.GONE);
        }
        holder.item_layout.setOnClickListener(onClickListener);
        // The tag carries the bound entity to the shared listener, which reads it from the clicked
        // view.
        holder.item_layout.setTag(attendanceSignIndexScheduleEntity);
        holder.punch_sign.setOnClickListener(punchClickListener);
        holder.punch_sign.setTag(attendanceSignIndexScheduleEntity);

    }

    @Override
    public int getItemCount() {
        return allSignsList == null ? 0 : allSignsList.size();
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setDataList(List<AttendanceSignIndexScheduleEntity> list) {
        this.allSignsList = list;
    }


    /**
     * Caches each row's child views once so binding avoids repeated lookups.
     */
    static class RuleHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView timeView;
        ImageView punch_sign;
        View topview;
        View item_layout;

        public RuleHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            punch_sign = (ImageView) itemView.findViewById(R.id.punch_sign);
            topview = itemView.findViewById(R.id.topview);
            item_layout = itemView.findViewById(R.id.item_layout);
        }
    }
}
