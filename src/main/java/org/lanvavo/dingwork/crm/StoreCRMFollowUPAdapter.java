/*
 * Draws each CustomerFollowup as a row with an avatar, a title, the next follow-up text coloured
 * by overdue state and the latest follow-up note. Clicking a row opens CRMActivity for that
 * customer. The list is assigned with setAllDatas and read by position at bind time, so in-place
 * changes show after notifyDataSetChanged.
 */
package org.lanvavo.dingwork.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.DingAvatarView;

public class StoreCRMFollowUPAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CustomerFollowup> allDatas;

    public void setAllDatas(ArrayList<CustomerFollowup> allDatas) {
        this.allDatas = allDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_crm_follow_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentHolder) {
            setData_Followup((ContentHolder) holder, position);
        }
    }

    private void setData_Followup(ContentHolder holder, int position) {
        CustomerFollowup data = allDatas.get(position);
        holder.avatarView.setAvatarInfo(data.getAvatar_small(), data.getPhone_nickname(), data.getId(), false);
        // The top spacer appears only above the first row.
        holder.topview.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Both branches show the same text; only the colour differs, red_crm when overdue and
        // gray88 otherwise.
        if (data.is_overdued()) {//已逾期
            holder.time.setTextColor(holder.time.getContext().getResources().getColor(R.color.red_crm));
            holder.time.setText(data.getNext_follow_up_time_content());
        } else {
            holder.time.setTextColor(holder.time.getContext().getResources().getColor(R.color.gray88));
            holder.time.setText(data.getNext_follow_up_time_content());
        }
        holder.title.setText(data.getTitle());
        // Null or empty tips show a placeholder. Otherwise every '-' in follow_up_time becomes
        // '.', followed by a space and the tips, so "x-y" with "note" gives "x.y note".
        if (data.getTips() == null || data.getTips().isEmpty()) {
            holder.tips.setText("暂无跟进记录~");
        } else {
            holder.tips.setText(data.getFollow_up_time().replace("-", ".") + " " + data.getTips());
        }

        // The row's item is stored in the tag so the listener reads the item the view shows at
        // click time, even after recycling.
        holder.contentView.setTag(data);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerFollowup customer = (CustomerFollowup) v.getTag();
                String title = "对" + customer.getPhone_nickname() + "的跟进";
                // A type of "2" opens the "person" view and any other value opens "company". The
                // title is built from the nickname, and the other arguments are fixed values.
                CRMActivity.startAction(v.getContext(), null, title, "1", "9", customer.getType().equals("2") ? "person" : "company", customer.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list never set through setAllDatas gives zero rows instead of a NullPointerException.
        return allDatas != null ? allDatas.size() : 0;
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        DingAvatarView avatarView;
        TextView title;
        TextView time;
        TextView tips;
        View contentView;
        View topview;

        public ContentHolder(View itemView) {
            super(itemView);
            avatarView = (DingAvatarView) itemView.findViewById(R.id.avatar_view);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            tips = (TextView) itemView.findViewById(R.id.tips);
            contentView = itemView.findViewById(R.id.content_layout);
            topview = itemView.findViewById(R.id.top_view);
        }
    }
}
