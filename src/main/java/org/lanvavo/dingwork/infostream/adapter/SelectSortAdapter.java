/*
 * Shows a fixed list of sort options as plain strings, marking the selected one with a left line
 * and the selected state. The list is set only in the constructor; just the selection can change,
 * through setSelectSort, which redraws all rows. Taps pass the option text to a listener.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.R;

public class SelectSortAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<String> datas;
    /**
     * Text of the selected option. Matching calls equals on each list entry, so entries must be
     * non-null, while a null selection simply marks nothing.
     */
    String selectSort;
    OnClickItemListener onClickItemListener;

    public SelectSortAdapter(Context context,  ArrayList<String> datas, String selectSort) {
        this.context = context;
        this.datas = datas;
        this.selectSort = selectSort;
    }

    public void setSelectSort(String sort) {
        this.selectSort = sort;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_sort, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // Both branches set the marker and the selected state so recycled holders drop an earlier
        // selection.
        if (datas.get(position).equals(selectSort)) {
            holder.leftLine.setVisibility(View.VISIBLE);
            holder.title.setSelected(true);
        } else {
            holder.leftLine.setVisibility(View.GONE);
            holder.title.setSelected(false);
        }
        holder.title.setText(datas.get(position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemListener != null) {
                    // The listener gets the option string at the bound position, which is also the
                    // value setSelectSort expects for marking it.
                    onClickItemListener.clickItem(position, datas.get(position));
                }
            }
        });

    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View topLine;
        public TextView title;
        public View leftLine;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.topLine = rootView.findViewById(R.id.topLine);
            this.title = (TextView) rootView.findViewById(R.id.title);
            this.leftLine = rootView.findViewById(R.id.leftLine);
        }
    }

    public interface OnClickItemListener {
        public void clickItem(int position, String sort);
    }
}
