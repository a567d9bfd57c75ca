/*
 * Shows a single-choice list of ApproveTitle items, with a selection mark on the row whose id
 * matches seledApproveTitle. Each row's click goes to one shared listener, which finds its
 * ApproveTitle in item_layout's tag. The caller updates the choice through setSeledApproveTitle
 * and then notifies the adapter so the marks are redrawn.
 */
package org.lanvavo.dingwork.approve.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.data.ApproveTitle;

public class ApproveTitleAdapter extends RecyclerView.Adapter<ApproveTitleAdapter.MyViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ApproveTitle> approvetypes;
    /**
     * Offset added to each bound position; at 0 the rows map one-to-one onto the list.
     */
    private static final int First_item_index = 0;
    private View.OnClickListener itemclicklistener;
    /**
     * null means no row shows the selection mark.
     */
    private ApproveTitle seledApproveTitle = null;

    class MyViewHolder extends RecyclerView.ViewHolder{
        View selimg;
        TextView approve_name;
        View item_layout;
        public MyViewHolder(View view)
        {
            super(view);
            selimg = (View) view.findViewById(R.id.selimg);
            approve_name = (TextView) view.findViewById(R.id.approve_name);
            item_layout = view.findViewById(R.id.item_layout);
        }
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for rows to change.
     */
    public void setApprovetypes(List<ApproveTitle> approvetypes) {
        this.approvetypes = approvetypes;
    }

    public ApproveTitleAdapter(Context context, List<ApproveTitle> approvetypes)
    {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.approvetypes = approvetypes;

    }

    public void setItemclicklistener(View.OnClickListener itemclicklistener) {
        this.itemclicklistener = itemclicklistener;
    }

    /**
     * Also does not notify; marks update only when rows are rebound.
     */
    public void setSeledApproveTitle(ApproveTitle seledApproveTitle) {
        this.seledApproveTitle = seledApproveTitle;
    }

    /**
     * A null list shows as empty rather than failing.
     */
    public int getItemCount() {
        if (approvetypes == null){return 0;}
        return approvetypes.size();
    }

    @Override
    public ApproveTitleAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView = mInflater.inflate(R.layout.approve_title_item, viewGroup, false);
        ApproveTitleAdapter.MyViewHolder viewHolder = new ApproveTitleAdapter.MyViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ApproveTitleAdapter.MyViewHolder holder, final int position) {
        ApproveTitle approveType = approvetypes.get(position+First_item_index);
        holder.approve_name.setText(approveType.getTitle());

        // Compared by id using equals, so a different instance with the same id still counts as
        // selected; each bound item's id must be non-null.
        if (seledApproveTitle!= null && approveType.getId().equals(seledApproveTitle.getId())){
            holder.selimg.setVisibility(View.VISIBLE);
        }else{
            holder.selimg.setVisibility(View.GONE);
        }

        holder.item_layout.setOnClickListener(itemclicklistener);
        holder.item_layout.setTag(approveType);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
