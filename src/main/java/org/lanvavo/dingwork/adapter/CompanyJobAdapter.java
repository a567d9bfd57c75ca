/*
 * Shows company job names in a RecyclerView. Unless the type is 1, each row also shows how many
 * people hold the job, counted from a comma-separated uid string. Each row is tagged with its
 * CompanyJob, and the listener set through setJobClickListener handles taps. The type is fixed in
 * the constructor and decides whether the count and arrow views are shown.
 */
package org.lanvavo.dingwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.CompanyJob;

public class CompanyJobAdapter extends RecyclerView.Adapter<CompanyJobAdapter.MyViewHolder> {

    private ArrayList<CompanyJob> joblist;
    private Context mContext;

    private View.OnClickListener jobClickListener;
    /**
     * A type of 1 hides the member count and the arrow on every row, and any other value shows the
     * count.
     */
    private int type;

    public CompanyJobAdapter(Context c,  ArrayList<CompanyJob> companyTreeModels,int type) {
        super();
        mContext = c;
        this.joblist = companyTreeModels;
        this.type = type;
    }

    /**
     * Set this before rows are bound, because each bind attaches the current listener to the row.
     */
    public void setJobClickListener(View.OnClickListener p) {
        this.jobClickListener = p;
    }

    /**
     * Swaps the data without notifying the RecyclerView, so the caller must refresh the adapter.
     */
    public void setJoblist(ArrayList<CompanyJob> companyTreeModels) {
        this.joblist = companyTreeModels;
    }

    @Override
    public int getItemCount() {
        return joblist == null ? 0 : joblist.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.company_job_item, parent, false);
        MyViewHolder view = new MyViewHolder(root);
        return view;
    }

    private void setData(final MyViewHolder holder, int position) {
        CompanyJob models = joblist.get(position);
        holder.jobname.setText(models.getName());
        if(type == 1){
            holder.number.setVisibility(View.GONE);
            holder.arrow_next.setVisibility(View.GONE);
        }else {
            int number = 0;
            String uid = models.getUids();
            if (!TextUtils.isEmpty(uid)) {
                // Counts the people by splitting on commas, so "a,b,c" gives 3, and a null or
                // empty string gives 0. A trailing comma adds nothing, because split drops
                // trailing empty strings.
                number = uid.split(",").length;
            }
            holder.number.setText("(" + number + "人)");
        }
        // Tags the row with its job so the shared click listener knows which job was tapped.
        holder.itemView.setTag(models);
        holder.itemView.setOnClickListener(jobClickListener);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobname;
        TextView number;
        View arrow_next;

        public MyViewHolder(View v) {
            super(v);
            jobname = (TextView) v.findViewById(R.id.jobname);
            number = (TextView) v.findViewById(R.id.number);
            arrow_next = (View)v.findViewById(R.id.arrow_next);
        }
    }

}
