/*
 * Shows a list of Group entries as rows that display each group's short or nick name. The top view
 * is visible only on the first row and the bottom view only on the last. Each name view keeps its
 * Group under the R.id.TAG tag and shares one click listener set through setOnItemClickListener,
 * so the listener reads the tag to find which group was clicked.
 */
package org.lanvavo.dingwork.authentication.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.Group;

public class SelectCompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener mItemClickListener;
    ArrayList<Group> groups;

    public SelectCompanyAdapter(Context mContext, ArrayList<Group> groups) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used.
        RecyclerView.ViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.company_sel_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder h = (MyViewHolder) holder;

        Group group = groups.get(position);
        h.groupname.setText(group.getShort_nameOrNick_name());

        // With a single item, position 0 is also the last position, so both the top and bottom
        // views are shown.
        if (position == 0)
            h.top.setVisibility(View.VISIBLE);
        else
            h.top.setVisibility(View.GONE);
        if (position == getItemCount() - 1)
            h.bottom.setVisibility(View.VISIBLE);
        else
            h.bottom.setVisibility(View.GONE);

        // The tag is reset on every bind, so a recycled view always carries the group at its
        // current position.
        h.groupname.setTag(R.id.TAG, group);
        // Rows bound before setOnItemClickListener is called keep a null listener until they are
        // bound again.
        h.groupname.setOnClickListener(this.mItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of throwing.
        return groups == null ? 0 : groups.size();
    }


    public void setOnItemClickListener(View.OnClickListener listener) {
        this.mItemClickListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView groupname;
        private View top, bottom;

        public MyViewHolder(View view) {
            super(view);
            groupname = (TextView) view.findViewById(R.id.groupname);
            top = view.findViewById(R.id.top);
            bottom = view.findViewById(R.id.bottom);
        }
    }
}
