/*
 * Lists export options in a RecyclerView, each showing a record limit and a price, followed by one
 * footer row. getItemCount and getItemViewType agree that the footer sits at position
 * datas.size(). With three tips there are four rows: positions 0 to 2 are tips and 3 is the
 * footer, which gets no binding. The first tip shows a top spacer instead of a divider line.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.infostream.entity.ExportTips;

public class ExportBusinessTipsAdapter extends RecyclerView.Adapter {

    Context context;
    List<ExportTips> datas = new ArrayList<>();

    static final int TYPE_NORMAL = 0;
    static final int TYPE_FOOTER = 1;

    /**
     * Unlike setDatas, this requires an ArrayList. The list is kept by reference, not copied.
     */
    public ExportBusinessTipsAdapter(Context context, ArrayList<ExportTips> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(List<ExportTips> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NORMAL:
                View view = LayoutInflater.from(context).inflate(R.layout.item_export_business_tips, parent, false);
                return new ViewHolder(view);
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(context).inflate(R.layout.item_export_business_footer, parent, false);
                return new RecyclerView.ViewHolder(footerView) {
                };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        if (baseHolder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) baseHolder;
            // The footer holder is an anonymous ViewHolder, so the instanceof check limits this
            // lookup to tip rows, whose positions are always below datas.size().
            final ExportTips exportTips = datas.get(position);
            if (position == 0) {
                viewHolder.topView.setVisibility(View.VISIBLE);
                viewHolder.topLine.setVisibility(View.GONE);
            } else {
                viewHolder.topView.setVisibility(View.GONE);
                viewHolder.topLine.setVisibility(View.VISIBLE);
            }

            viewHolder.content.setText("导出" + exportTips.getEnd() + "条内数据");
            // A fee of exactly zero shows the free label. Any other fee is printed as its number
            // followed by the per-use unit, so a fee of 5 reads as 5 and then that unit.
            if (exportTips.getFee() == 0) {
                viewHolder.money.setText("免费（1次/天）");
            } else {
                viewHolder.money.setText(exportTips.getFee() + "元/次");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null list the count is 1, so position 0 has to resolve to the footer instead of
        // being compared with datas.size().
        if (datas == null) {
            return TYPE_FOOTER;
        }
        if (position == datas.size()) {
            return TYPE_FOOTER;
        }
        else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer
        if (datas == null) {
            return 1;
        }
        return datas.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View topView;
        public TextView content;
        public TextView money;
        public View topLine;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            topView = rootView.findViewById(R.id.topView);
            content = rootView.findViewById(R.id.content);
            money = rootView.findViewById(R.id.money);
            topLine = rootView.findViewById(R.id.topLine);
        }
    }

}
