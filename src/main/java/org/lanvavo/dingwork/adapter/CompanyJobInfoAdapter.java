/*
 * Renders CompanyJob rows showing the name and detail text, with an extra top view made visible
 * only on the first row. The click listener is supplied through a setter and read only while
 * binding, so rows bound before setJobClickListener keep the earlier listener, possibly null,
 * until they are rebound. Each row is tagged with its job so the listener can identify it.
 * setJoblist swaps the list reference without notifying the RecyclerView, so the caller must
 * trigger a refresh after calling it.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.CompanyJob;

public class CompanyJobInfoAdapter extends RecyclerView.Adapter<CompanyJobInfoAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CompanyJob> joblist;
    private View.OnClickListener jobClickListener;

    public CompanyJobInfoAdapter(Context mContext, ArrayList<CompanyJob> joblist) {
        this.mContext = mContext;
        this.joblist = joblist;
    }

    /**
     * Takes effect only for rows bound after this call.
     */
    public void setJobClickListener(View.OnClickListener jobClickListener) {
        this.jobClickListener = jobClickListener;
    }

    public void setJoblist(ArrayList<CompanyJob> joblist) {
        // Swaps the reference only; the displayed rows change only after the caller notifies the
        // adapter.
        this.joblist = joblist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.company_jobinfo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder ,int position) {
        setData(holder ,position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so setJoblist(null) clears the display once the adapter
        // is refreshed.
        return joblist == null ? 0 : joblist.size();
    }


    private void setData(final MyViewHolder holder, int position) {
        final CompanyJob jobinfo = joblist.get(position);
        holder.jobname.setText(jobinfo.getName());
        holder.jobdetail.setText(jobinfo.getDetail());
        // Only position 0 shows the top view; every other row hides it with GONE so it takes no
        // space.
        if (position == 0) {
            holder.topview.setVisibility(View.VISIBLE);
        } else {
            // This else is required because a holder that once showed row 0 can be recycled for a
            // later row.
            holder.topview.setVisibility(View.GONE);
        }
        // The tag is rebound each time so the listener sees the job now shown in this recycled
        // row.
        holder.itemView.setTag(jobinfo);
        holder.itemView.setOnClickListener(jobClickListener);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        TextView jobdetail;
        View topview;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
            jobdetail = (TextView) view.findViewById(R.id.jobdetail);
            topview = view.findViewById(R.id.topview);
        }
    }

}
