/*
 * Lists provinces as selectable rows and passes taps to a listener. The selected province is kept
 * as a name and compared with each AreaItem's name while binding. A match shows a left marker line
 * and the selected state. Names are shortened by removing the administrative suffix, and every
 * setter redraws all rows.
 */
package org.lanvavo.dingwork.infostream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirobex.commonview.pictimeview.AreaItem;

import java.util.List;

import org.lanvavo.dingwork.R;

public class SelectProvinceAdapter extends RecyclerView.Adapter {
    Context context;
    List<AreaItem> datas;
    /**
     * Name of the selected province, matched with equals; null marks no row.
     */
    String selectPrivince;
    OnClickItemListener onClickItemListener;

    public SelectProvinceAdapter(Context context, List<AreaItem> datas, String privince) {
        this.context = context;
        this.datas = datas;
        this.selectPrivince = privince;
    }

    public void setDatas(List<AreaItem> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setDatasAndSelect(List<AreaItem> datas, String privince) {
        this.datas = datas;
        this.selectPrivince = privince;
        notifyDataSetChanged();
    }

    public void setSelectPrivince(String privince) {
        this.selectPrivince = privince;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_province, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final AreaItem province = datas.get(position);
        // Both the marker visibility and the selected state are set in each branch because a
        // recycled holder may still show a previous selection.
        if (province.getName().equals(selectPrivince)) {
            holder.leftLine.setVisibility(View.VISIBLE);
            holder.province.setSelected(true);
        } else {
            holder.leftLine.setVisibility(View.GONE);
            holder.province.setSelected(false);
        }
        // "省" or "市" removes one character ("北京市" shows "北京") and "自治区" removes three ("广西壮族自治区"
        // shows "广西壮族"). Any other name is shown whole.
        if (province.getName().endsWith("省") || province.getName().endsWith("市")) {
            holder.province.setText(province.getName().substring(0, province.getName().length() - 1));
        } else if (province.getName().endsWith("自治区")) {
            holder.province.setText(province.getName().substring(0, province.getName().length() - 3));
        } else {
            holder.province.setText(datas.get(position).getName());
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemListener != null) {
                    // Sends the AreaItem captured when this row was bound.
                    onClickItemListener.clickItem(position, province);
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
        public TextView province;
        public View leftLine;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.topLine = rootView.findViewById(R.id.topLine);
            this.province = (TextView) rootView.findViewById(R.id.province);
            this.leftLine = rootView.findViewById(R.id.leftLine);
        }
    }

    public interface OnClickItemListener {
        public void clickItem(int position, AreaItem province);
    }
}
