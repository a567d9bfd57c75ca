/*
 * Renders a read-only RecyclerView list that shows only each CompanyJob's name. The list is fixed
 * at construction, and rows get no click handling or tag, so tapping a row does nothing through
 * this adapter.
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

public class CompanyJobSelAdapter extends RecyclerView.Adapter<CompanyJobSelAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CompanyJob> joblist;

    public CompanyJobSelAdapter(Context mContext, ArrayList<CompanyJob> joblist) {
        this.mContext = mContext;
        this.joblist = joblist;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.company_job_selitem, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder ,int position) {
        setData(holder ,position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so it identifies a slot rather than a particular
        // job.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return joblist == null ? 0 : joblist.size();
    }


    /**
     * Only the name is bound; nothing else in the row is updated per job, so recycled rows differ
     * only in this text.
     */
    private void setData(final MyViewHolder holder, int position) {
        final CompanyJob jobinfo = joblist.get(position);
        holder.jobname.setText(jobinfo.getName());

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;

        public MyViewHolder(View view) {
            super(view);
            jobname = (TextView) view.findViewById(R.id.jobname);
        }
    }

}
