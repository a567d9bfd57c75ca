/*
 * Renders CompanyJob rows with name and detail text, each offering two click targets: the usetxt
 * view, wired to userClickListener, and the whole row, wired to itemClickListener. Both targets
 * carry the same job as their tag, so handlers tell the two actions apart by which listener fired,
 * not by the tag. Both listeners come from setters and are read only while binding, so they should
 * be set before rows are bound. setJoblist replaces the list without notifying the RecyclerView,
 * so a refresh by the caller is needed.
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

public class CompanyJobTemplateAdapter extends RecyclerView.Adapter<CompanyJobTemplateAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CompanyJob> joblist;
    private View.OnClickListener userClickListener;
    private View.OnClickListener itemClickListener;

    public CompanyJobTemplateAdapter(Context mContext, ArrayList<CompanyJob> joblist) {
        this.mContext = mContext;
        this.joblist = joblist;
    }

    /**
     * Affects only rows bound after this call.
     */
    public void setUserClickListener(View.OnClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.company_job_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder ,int position) {
        setData(holder ,position);
    }

    @Override
    public long getItemId(int position) {
        // Position-based id, so it does not stay attached to a job when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return joblist == null ? 0 : joblist.size();
    }


    private void setData(final MyViewHolder holder, int position) {
        final CompanyJob jobinfo = joblist.get(position);
        holder.jobname.setText(jobinfo.getName());
        // The same job goes on usetxt and on the row so that either handler can find it from the
        // clicked view.
        holder.usetxt.setTag(jobinfo);
        // usetxt has its own listener, so a tap on it goes to userClickListener rather than to the
        // row's listener.
        holder.usetxt.setOnClickListener(userClickListener);
        holder.itemView.setTag(jobinfo);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.jobdetail.setText(jobinfo.getDetail());
    }

    /**
     * Replaces the reference only; call a notify method afterwards for the rows to change.
     */
    public void setJoblist(ArrayList<CompanyJob> joblist) {
        this.joblist = joblist;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        TextView usetxt;
        TextView jobdetail;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
            usetxt = (TextView) view.findViewById(R.id.usetxt);
            jobdetail = (TextView) view.findViewById(R.id.jobdetail);
        }
    }

}
