/*
 * Lists Vote records in a RecyclerView as a timeline grouped by day. setData_OKR fills each row's
 * title, status and sender and shows the time of day. It shows a date header only when the day
 * differs from the previous row, and a divider only when the next row is on the same day; days are
 * compared with BaseUtil.equal_str on create_time with length 10. Tapping a row opens
 * TouPiaoActivity for that vote and for the group given to the constructor.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.TouPiaoActivity;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Vote;
import org.lanvavo.dingwork.util.BaseUtil;

public class VoteListRecyclerAdapter extends RecyclerView.Adapter<VoteListRecyclerAdapter.ViewHolder1> {
    private SimpleDateFormat dateFormat;

    protected Context mContext;
    private ArrayList<Vote> allvotes;
    private ArrayList<NoteName> note_names;
    private LayoutInflater mInflater;
    String groupid;
    private String todaystr, yestodaystr, nowtime;

    public VoteListRecyclerAdapter(Context c, ArrayList<Vote> allvotes, String group_id) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        this.allvotes = allvotes;
        groupid = group_id;
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
        nowtime = BaseUtil.getnowdaytimestr();
    }

    public void setListData(ArrayList<Vote> allvotes) {
        this.allvotes = allvotes;
    }
    /**
     * Optional note names. When set, they replace the sender name of any vote whose sender uid
     * matches one of them.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView time, datetxt, vote_title, send_name,status;
        View work_devide;
        public View work_lay;

        public ViewHolder1(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.time);
            datetxt = (TextView) view.findViewById(R.id.datetxt);
            vote_title = (TextView) view.findViewById(R.id.vote_title);
            send_name = (TextView) view.findViewById(R.id.send_name);
            status = (TextView) view.findViewById(R.id.status);
            work_devide = view.findViewById(R.id.work_devide);
            work_lay = view.findViewById(R.id.work_lay);
        }
    }

    @Override
    public VoteListRecyclerAdapter.ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.vote_day_item, parent, false);
        ViewHolder1 vH = new ViewHolder1(v);
        return vH;
    }

    @Override
    public void onBindViewHolder(VoteListRecyclerAdapter.ViewHolder1 holder, int position) {
        setData_OKR(holder, position);
    }

    private void setData_OKR(VoteListRecyclerAdapter.ViewHolder1 holder, int position) {
        Vote vote = allvotes.get(position);
        holder.vote_title.setText(vote.getVote_title());
        String voteStatus = vote.getVote_status();
        // Status is compared as a string: "0" shows pending in red, "1" voted, "8" closed and "9"
        // completed in grey, and any other value shows empty text.
        if ("0".equals(voteStatus)) {
            holder.status.setText("待投票");
            holder.status.setTextColor(0xffff6b6b);
        } else if ("1".equals(voteStatus)) {
            holder.status.setText("已投票");
            holder.status.setTextColor(0xffb0b0b0);
        } else if ("8".equals(voteStatus)) {
            holder.status.setText("已截止");
            holder.status.setTextColor(0xffb0b0b0);
        } else if ("9".equals(voteStatus)) {
            holder.status.setText("已完成");
            holder.status.setTextColor(0xffb0b0b0);
        } else {
            holder.status.setText("");
        }

        String sendname = vote.getSender_name();
        if (note_names != null && note_names.size() > 0) {
            // The first NoteName whose uid equals the sender uid wins. With no match, the vote's
            // own sender name stays.
            for (NoteName nn : note_names) {
                if (nn.getuid().equals(vote.getSender_uid())) {
                    sendname = nn.getnote_name();
                    break;
                }
            }
        }
        holder.send_name.setText(sendname);

        // create_time must have at least 16 characters. Characters 11 to 15 are shown as the time,
        // and the first ten, with each '-' turned into '.', as the date.
        String time = vote.getCreate_time().substring(11, 16);
        holder.time.setText(time);
        int showDate;
        // Dates are compared only between neighbours, so the list must be ordered by day. For
        // example, with rows on days A, A, B the date shows at positions 0 and 2.
        if (position == 0) {
            showDate = 1;
        } else {
            Vote lastvote = allvotes.get(position - 1);
            if (BaseUtil.equal_str(vote.getCreate_time(), lastvote.getCreate_time(), 10)) {
                showDate = 0;
            } else {
                showDate = 1;
            }
        }

        if (showDate == 1) {
            String vote_date = vote.getCreate_time().substring(0, 10).replace('-', '.');
            holder.datetxt.setTextColor(0xffa3a3a3);
            holder.datetxt.setText(vote_date);
            holder.datetxt.setVisibility(View.VISIBLE);
        } else {
            holder.datetxt.setVisibility(View.GONE);
        }
        int hiddenLine = 0;
        // With the same A, A, B rows, only position 0 shows work_devide, since only its next row
        // shares its day. The last row never shows it.
        if (position < allvotes.size() - 1) {
            Vote nextvote = allvotes.get(position + 1);
            if (BaseUtil.equal_str(vote.getCreate_time(), nextvote.getCreate_time(), 10)) {
                hiddenLine = 1;
            }
        }

        if (hiddenLine == 1) {
            holder.work_devide.setVisibility(View.VISIBLE);
        } else {
            holder.work_devide.setVisibility(View.GONE);
        }
        // The Vote is stored under R.id.TAG on work_lay, and itemclicklistener reads it back from
        // the tapped view.
        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setTag(R.id.TAG, vote);
    }

    /**
     * Builds the intent for TouPiaoActivity, passing the vote id as a string and the group id from
     * the constructor, and starts it from the adapter's context.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Vote item = (Vote) v.getTag(R.id.TAG);
            Intent in = new Intent(mContext, TouPiaoActivity.class);
            in.putExtra("vote_id", String.valueOf(item.id));
            in.putExtra("workgroup_id", groupid);
            mContext.startActivity(in);
        }
    };

    @Override
    public int getItemCount() {
        return allvotes != null ? allvotes.size() : 0;
    }
    protected boolean isNull(String s) {
        if (s == null || "".equals(s)) {
            return true;
        } else {
            return false;
        }
    }


}
