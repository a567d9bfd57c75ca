/*
 * Renders a RecyclerView list of CompanyJob rows, each showing the job name, a member count
 * derived from its comma-separated uids string, and a selected or unselected icon chosen by
 * isSel(). The adapter stores the caller's list reference, so rows reflect that list's current
 * contents whenever they are rebound. Every row shares the one listener given at construction, and
 * each row's tag is set to its bound job so the listener can tell which job was tapped. A change
 * to a job's selection shows only after the caller notifies the adapter and the row is rebound.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.CompanyJob;

public class CompanyJobDeleteAdapter extends RecyclerView.Adapter<CompanyJobDeleteAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CompanyJob> joblist;
    private View.OnClickListener selListener;

    public CompanyJobDeleteAdapter(Context mContext, ArrayList<CompanyJob> joblist, View.OnClickListener selListener) {
        this.mContext = mContext;
        this.joblist = joblist;
        this.selListener = selListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.company_job_delete_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder ,int position) {
        setData(holder ,position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a job if the list is reordered or
        // shrinks.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of throwing.
        return joblist == null ? 0 : joblist.size();
    }


    private void setData(final MyViewHolder holder, int position) {
        final CompanyJob job = joblist.get(position);
        holder.jobname.setText(job.getName());
        String uids = job.getUids();
        int count = 0;
        // Null or empty uids gives 0; splitting an empty string would otherwise yield one empty
        // piece and show 1.
        if (!TextUtils.isEmpty(uids)) {
            // Counts comma-separated pieces, for example "3,7,9" gives 3; trailing empty pieces
            // are dropped by split, so "3,7," gives 2.
            count = uids.split(",").length;
        }
        holder.number.setText("(" + count + "人)");
        // Both branches set the image because holders are recycled, and a reused row would
        // otherwise keep the previous job's icon.
        if (job.isSel()) {
            holder.selimg.setImageResource(R.drawable.sel_y);
        } else {
            holder.selimg.setImageResource(R.drawable.sel_n);
        }

        // The tag is reset on every bind so the shared listener reads the job now shown, not one
        // from an earlier use of this recycled view.
        holder.itemView.setTag(job);
        holder.itemView.setOnClickListener(selListener);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        TextView number;
        ImageView selimg;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
            selimg = (ImageView) view.findViewById(R.id.selimg);
            number = (TextView) view.findViewById(R.id.number);
        }
    }

}
